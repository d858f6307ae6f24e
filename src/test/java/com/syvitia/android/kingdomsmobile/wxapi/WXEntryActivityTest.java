/*
 * Builds WXEntryActivity from an intent holding a sign-in reply with the given error code, code
 * "wx-code" and state "s1". It then checks what GlobalApplication keeps and whether the screen
 * closes. OK and user cancel are kept and finish the activity, while any other code keeps nothing
 * and leaves it open.
 */
package com.syvitia.android.kingdomsmobile.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.syvitia.android.kingdomsmobile.GlobalApplication;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelbase.ConstantsAPI;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** WeChat starts WXEntryActivity with its sign-in answer. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	private static WXEntryActivity answer(int errCode) {
		Intent intent = new Intent().putExtra(WXAPIFactory.EXTRA_TYPE, ConstantsAPI.COMMAND_SENDAUTH)
				.putExtra(WXAPIFactory.EXTRA_ERR_CODE, errCode).putExtra(WXAPIFactory.EXTRA_CODE, "wx-code")
				.putExtra(WXAPIFactory.EXTRA_STATE, "s1");
		// setup() runs onCreate through onResume, so the reply has been handled before any
		// assertion.
		return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
	}

	@Test
	public void okIsStoredAndCloses() {
		WXEntryActivity activity = answer(BaseResp.ErrCode.ERR_OK);
		// The cast holds because the intent's type is COMMAND_SENDAUTH, so the stored reply is a
		// SendAuth.Resp.
		assertEquals("wx-code", ((SendAuth.Resp) GlobalApplication.getInstance().getResp()).code);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void userCancelIsStoredAndCloses() {
		WXEntryActivity activity = answer(BaseResp.ErrCode.ERR_USER_CANCEL);
		assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, GlobalApplication.getInstance().getResp().errCode);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void otherCodeLeavesItOpen() {
		// Any code other than the two handled ones takes this path.
		WXEntryActivity activity = answer(-4);
		assertNull(GlobalApplication.getInstance().getResp());
		assertFalse(activity.isFinishing());
	}
}
