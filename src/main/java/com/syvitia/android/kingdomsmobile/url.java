/*
 * Opens links in other apps and injects a Back key press; init must supply the activity first.
 */
package com.syvitia.android.kingdomsmobile;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;

public class url {
	static private Activity s_OpenglActivity = null;
	static public void init(Activity activity) {
		s_OpenglActivity = activity;
 	}

	static public void openUrl(String link) {
		// Store links get a new task flag, mail links use SENDTO so a mail app composes a message,
		// and anything else goes to a plain VIEW intent.
		if(link.startsWith("market://")){
			Uri uri = Uri.parse(link);   
			Intent it = new Intent(Intent.ACTION_VIEW, uri);   
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			s_OpenglActivity.startActivity(it);
		}
		else if(link.startsWith("mailto:")){
			Uri uri = Uri.parse(link);   
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);   
			s_OpenglActivity.startActivity(it);
		}
		else{
			Intent intent=new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(link);
			intent.setData(content_url);
			s_OpenglActivity.startActivity(intent);
		}
		
	}
	
	/**
	 * Sends a synthetic Back press and release, so the focused window reacts as if the key were
	 * pressed.
	 */
	static public void postMessageBack(){
		Instrumentation inst=new Instrumentation();
		inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
		Log.d("postMessageDo", "postMessageDo do --------------------------------");
	}
}
