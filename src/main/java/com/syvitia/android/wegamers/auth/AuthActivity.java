/*
 * Runs one authorization round on screen: initView fills labels from intent extras and shows a
 * wait dialog, then initData registers a callback and broadcasts a start request. When the result
 * arrives, a success shows the user id and waits for a button, while any other code is sent back
 * at once and the activity closes. The button, cancel and Back paths each end by reporting through
 * WeGamersIMAuth.sendAuthInfo and finishing.
 */
package com.syvitia.android.wegamers.auth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AuthActivity extends Activity {

	private TextView tv_igg_id = null;
	private TextView tv_label = null;
	private TextView tv_content = null;
	private Button btn_auth = null;
	private Button btn_cancel = null;
	protected ProgressDialog mDlgWait;
	private String resIggId;
	/**
	 * Starts as a failure code (2), so pressing the auth button before any result arrives reports
	 * failure.
	 */
	private int mRet = WeGamersConstant.ERR_AUTH_FAILED;
	/**
	 * Starts non-null, so the auth button always reports even without a result.
	 */
	private AuthInfo mAuthInfo = new AuthInfo();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth);
		initView();
		initData();
	}
	
	private void initView(){
		tv_igg_id = (TextView) findViewById(R.id.tv_igg_id);
		tv_label = (TextView) findViewById(R.id.tv_label);
		tv_content = (TextView) findViewById(R.id.tv_content);
		btn_auth = (Button) findViewById(R.id.btn_auth);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		
		btn_auth.setOnClickListener(onClickListener);
		btn_cancel.setOnClickListener(onClickListener);
		Intent intent = getIntent();

		// Kept as a field because the result callback appends the user id to this prefix.
		resIggId = intent.getStringExtra(WeGamersConstant.RES_IGG_ID);
		String resAuthLabel = intent.getStringExtra(WeGamersConstant.RES_AUTH_LABEL);
		String resAuthContent = intent.getStringExtra(WeGamersConstant.RES_AUTH_CONTENT);
		String resAuthButton = intent.getStringExtra(WeGamersConstant.RES_AUTH_BUTTON);
		String resAuthwaitting = intent.getStringExtra(WeGamersConstant.RES_AUTH_WAITTING);
		String resAuthcancel = intent.getStringExtra(WeGamersConstant.RES_AUTH_CANCEL);

		tv_igg_id.setText(resIggId);
		tv_label.setText(resAuthLabel);
		tv_content.setText(resAuthContent);
		btn_auth.setText(resAuthButton);
		btn_cancel.setText(resAuthcancel);
		
		showWaitDlg(resAuthwaitting,true);
	}
	
	private void initData() {		
		// The callback is registered before the broadcast goes out, so a fast response cannot
		// arrive with no listener.
		WeGamersIMAuth.setAuthResponse(new IAuthResponse() {
			public void onComplete(final int iRet, final AuthInfo authInfo) {
				runOnUiThread(new Runnable() {
					public void run() {
						Log.d("AuthActivity", "iRet = " + iRet);
						mAuthInfo = authInfo;
						mRet = iRet;
						showWaitDlg("",false);
						// On success the result is held until the user presses a button; any other
						// code ends the activity right away.
						if(iRet == WeGamersConstant.AUTH_OK && authInfo != null){							
							Log.d("AuthActivity", "iRet = " + authInfo.getGameId());
							Log.d("AuthActivity", "iRet = " + authInfo.getGameUserId());
							Log.d("AuthActivity", "iRet = " + authInfo.getUserIggId());
							tv_igg_id.setText(resIggId + mAuthInfo.getUserIggId());
						}
						else{
							WeGamersIMAuth.sendAuthInfo(AuthActivity.this, iRet, mAuthInfo);
							finish();							
						}
					}
				});
			}

		});

		Intent mIntent = new Intent();
		mIntent.setAction(WeGamersConstant.AUTH_ACTION);
		mIntent.putExtra(WeGamersConstant.AUTH_REQUEST_INTENT_SCHEME, WeGamersConstant.AUTH_REQUEST_INTENT_SCHEME);
		sendBroadcast(mIntent);

	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			
			if(id == R.id.btn_auth){
				if(mAuthInfo != null)
					WeGamersIMAuth.sendAuthInfo(AuthActivity.this, mRet, mAuthInfo);
				finish();
			}
			else if(id == R.id.btn_cancel){
				WeGamersIMAuth.sendAuthInfo(AuthActivity.this, WeGamersConstant.ERR_AUTH_CANCEL, mAuthInfo);
				finish();
			}
		}

	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bIsDown;
		// Back on key down counts as a cancel, reporting -1 like the cancel button.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			WeGamersIMAuth.sendAuthInfo(this, WeGamersConstant.ERR_AUTH_CANCEL, mAuthInfo);
			finish();
			bIsDown = true;
		} else {
			bIsDown = super.onKeyDown(keyCode, event);
		}
		return bIsDown;
	}
	
	public void showWaitDlg(String strMsg, boolean bShow) {
		// Hides the dialog when asked or when the activity is finishing, so no dialog is shown on
		// a closing window.
		if (!bShow || isFinishing()) {
			if (null != mDlgWait) {
				mDlgWait.dismiss();
			}
		} else {
			if (null == mDlgWait) {
				mDlgWait = new ProgressDialog(this);
			}
			mDlgWait.setMessage(strMsg);
			mDlgWait.setCancelable(true);
			// The dialog can be dismissed with Back but not by tapping outside it.
			mDlgWait.setCanceledOnTouchOutside(false);
			mDlgWait.show();
		}
	}

}
