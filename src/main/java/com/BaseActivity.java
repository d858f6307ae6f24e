/*
 * Base activity that starts its children with request code 10 and handles only their
 * RESULT_REST_PSD result. When onResetPsd accepts the data (it returns true unless a subclass
 * overrides it), the activity passes that result and intent on to its own caller and finishes. A
 * reset can therefore close a whole stack of activities started this way.
 */
package com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class BaseActivity extends Activity {
    protected static final int REQUEST_CODE = 10;
    protected static final int RESULT_REST_PSD = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void startResultActivity(Intent intent) {
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            switch (resultCode) {
                case RESULT_REST_PSD:
                    if (onResetPsd(data)) {
                        setResult(RESULT_REST_PSD, data);
                        Log.e("BaseActivity", "resetPsd->finish:" + getClass().getName());
                        finish();
                    }
                    break;

            }

        }
    }

    protected boolean onLogout(Intent data) {
        return true;
    }

    protected boolean onResetPsd(Intent data) {
        return true;
    }
}
