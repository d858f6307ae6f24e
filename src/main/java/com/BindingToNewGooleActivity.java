/*
 * Binds the Google Play account whose email arrives in the "account" extra and shows the game's
 * progress dialog until the bind listener answers. Results go to GoogleBindError: 0 on success, 1
 * when the account is already bound, 2 on other failures or a cancelled authorization.
 */
package com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.syvitia.android.kingdomsmobile.R;
import com.syvitia.android.kingdomsmobile.col;
import com.syvitia.sdk.account.IGGAccountBind;

public class BindingToNewGooleActivity extends Activity {

	private static col GameInstance=null;
	public static void init(col callingGame){
		GameInstance = callingGame;
	}

	String emailSelected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_empty);

		emailSelected = getIntent().getStringExtra("account");

		GameInstance.showProgressDialog();

		bindToGoolePlay();
	}

	private void bindToGoolePlay(){

		new IGGAccountBind().bindToGooglePlay(emailSelected, this, new IGGAccountBind.BindListener() {
					@Override
					public void onBindFinished(boolean bindSuccessful, boolean isBoundByUserId, boolean isFirstAuthorize) {
						GameInstance.cancelProgressDialog();

						jniCallback call = GameInstance.getJniCall();
						// There are three outcomes. Success reports 0 and finishes. A failure that
						// is not a first authorization reports 1 or 2 and finishes. A failed first
						// authorization neither reports nor finishes; it waits for
						// onActivityResult.
						if (bindSuccessful)
						{
							call.GoogleBindError(0);//绑定Google账号成功
							finish();
						}
						else if (!isFirstAuthorize)
						{
							if (isBoundByUserId) {
								call.GoogleBindError(1);//该Google账号已被绑定
							} else {
								call.GoogleBindError(2);//内网失败，请重新尝试
							}
							finish();
						}
					}
				}
		);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result of the Google account authorization screen
		if (requestCode == IGGAccountBind.REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR) {
			// RESULT_OK runs the bind again. Any result code other than OK or CANCELED leaves the
			// activity open with the progress dialog still showing.
			if (resultCode == Activity.RESULT_OK) {
				bindToGoolePlay();
			}else if (resultCode == Activity.RESULT_CANCELED) {
				GameInstance.getJniCall().GoogleBindError(2);//内网失败，请重新尝试
				GameInstance.cancelProgressDialog();
				finish();
			}
		}
	}
}
