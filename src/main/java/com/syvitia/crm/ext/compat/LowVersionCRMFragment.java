/*
 * Shows a web CRM page inside a WebView, as a menu fragment with a fixed title and no menu view.
 * onCreateView inflates the layout once and wires a client that keeps link navigation inside the
 * WebView. It also adds a progress handler that hides the spinner at 100 percent, then loads the
 * page URL built from the access key, device and locale. onResume and onPause switch JavaScript on
 * and off, and both rely on onCreateView having already set crmContentView.
 */
package com.syvitia.crm.ext.compat;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.syvitia.crm.IGGCRM;
import com.syvitia.crm.R;
import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.crm.module.IGGMenuFragment;

import java.util.Locale;

public class LowVersionCRMFragment extends IGGMenuFragment {


    /**
     * String.format fills the placeholders in order: signed_key, dev_ver, game_ver, then the
     * language code.
     */
    private static final String WEB_CRM_URL = "https://crm-portal.example/game/service/1030029902?signed_key=%s&mobile=1&dev_ver=%s&game_ver=%s&l=%s&login";

    private View lowVersionCRMView = null;
    private WebView crmContentView;
    private ProgressBar loadState;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateMenu() {
        return null;
    }

    @Override
    public String onCreateTitleContent() {
        return "IGGCRM";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the cached view, so recreating the view keeps the loaded page instead of
        // inflating and loading again.
        if (lowVersionCRMView != null) {
            return lowVersionCRMView;
        }

        lowVersionCRMView = inflater.inflate(R.layout.low_version_crm_fragment, container, false);

        loadState = (ProgressBar) lowVersionCRMView.findViewById(R.id.pb_load_crm_content);
        crmContentView = (WebView) lowVersionCRMView.findViewById(R.id.wv_crm_content);

        crmContentView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every link inside this WebView.
                view.loadUrl(url);
                return true;
            }
        });

        crmContentView.setWebChromeClient(new WebChromeClient() {


            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                IGGLogUtils.printInfo("progress:"+newProgress);
                if (newProgress==100) {
                    loadState.setVisibility(View.GONE);
                }
            }
        });

        String sessionKey = IGGCRM.getIGGCRMDelegate().getAccesskey();



        // dev_ver is the manufacturer, brand and model joined with no separator, game_ver is
        // empty, and l is the language code such as "en".
        crmContentView.loadUrl(String.format(WEB_CRM_URL,sessionKey, Build.MANUFACTURER+Build.BRAND+Build.MODEL, "", Locale.getDefault().getLanguage()));
        return lowVersionCRMView;
    }

    @Override
    public void onResume() {
        super.onResume();
        crmContentView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        crmContentView.getSettings().setJavaScriptEnabled(false);
    }



}
