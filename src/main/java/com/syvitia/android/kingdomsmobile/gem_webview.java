/*
 * Shows one web page in a fixed rectangle over the activity's content, driven by static calls that
 * each hand their work to the UI thread with runOnUiThread. The activity, the full-screen
 * transparent layout and the web view live in static fields shared by all methods. Call init
 * first, then setWebView to build the view, then updateURL to load pages, and removeWebView to
 * tear everything down and clear cookies.
 */
package com.syvitia.android.kingdomsmobile;

import android.graphics.Color;
import android.graphics.Paint;
import android.net.http.SslError;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class gem_webview {
	/**
	 * Set by init; every other method dereferences it, so none of them may run before init.
	 */
	public static col s_OpenglActivity = null;

	public static WebView m_webView = null;
	public static LinearLayout m_webLayout = null;

	/**
	 * Stores the activity and starts the cookie sync manager, which must exist before cookies are
	 * used on older platforms.
	 */
	static public void init(col activity) {
		s_OpenglActivity = activity;
		
		if (s_OpenglActivity == null) {
			Log.e("init", "s_OpenglActivity is null");
		}
		
		if(s_OpenglActivity != null){
			CookieSyncManager.createInstance(s_OpenglActivity).sync(); 
		}
	}

	/**
	 * Removal is queued before creation on the same UI thread, so any old view is gone before the
	 * new one is built.
	 */
	static public void setWebView(final int x, final int y, final int width, final int height) {
		Log.d("webView", "showWebView");
		
		removeWebView();

		s_OpenglActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("webView", "showWebView----x:" + Integer.toString(x));
				Log.d("webView", "showWebView----y:" + Integer.toString(y));
				Log.d("webView", "showWebView----width:" + Integer.toString(width));
				Log.d("webView", "showWebView----height:" + Integer.toString(height));

				if (s_OpenglActivity == null) {
					Log.e("webview", "s_OpenglActivity is null");
				}

				// Only one layout is created; it is reused while it exists and cleared by
				// removeWebView.
				if (m_webLayout == null) {
					m_webLayout = new LinearLayout(s_OpenglActivity);
					m_webLayout.requestFocus();
				}
				m_webLayout.setBackgroundColor(Color.TRANSPARENT);
				// MATCH_PARENT both ways, so the transparent layout covers the whole content area.
				s_OpenglActivity.addContentView(m_webLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

				if (m_webView != null) {
					Log.e("webView", "sorry you should remove pre webview");
					return;
				}
				
				if(m_webLayout == null){
					Log.e("webView", "oh, no! m_webLayout is null");
				}else{			
					m_webView = new WebView(s_OpenglActivity);
					m_webView.setScrollContainer(true);

					// Focus is requested on press and release so text fields in the page can take
					// keyboard input; returning false leaves the touch to the web view.
					m_webView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
							case MotionEvent.ACTION_UP:
								if (!v.hasFocus()) {
									v.requestFocus();
								}
								break;
							}
							return false;
						}
					});
					m_webLayout.addView(m_webView);
					// The view was just added to a LinearLayout, so its params are LinearLayout
					// params; x=100, y=50, width=400, height=300 places a 400x300 box 100 px from
					// the left and 50 px from the top.
					LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) m_webView.getLayoutParams();
					p.leftMargin = x;
					p.topMargin = y;
					p.width = width;
					p.height = height;
					m_webView.setLayoutParams(p);
					m_webView.setBackgroundColor(Color.TRANSPARENT);
					
					m_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
					m_webView.getSettings().setAppCacheEnabled(false);
					m_webView.getSettings().setJavaScriptEnabled(true);
					m_webView.getSettings().setSavePassword(false);
					m_webView.getSettings().setSaveFormData(false);
					// software layer type, looked up by reflection
					try {
						Method m = m_webView.getClass().getMethod("setLayerType", int.class, Paint.class);
						m.invoke(m_webView, View.LAYER_TYPE_SOFTWARE, null);
					} catch (NoSuchMethodException e) {

					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
					m_webView.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							// Returning false keeps link navigation inside this web view instead
							// of handing it to another app.
							return false;
						}
						
						@Override
						public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
							super.onReceivedSslError(view, handler, error);
							// Pages with certificate errors are cancelled, so they never load.
							handler.cancel();
						}
					});
				}
			}
		});

	
	}
	
	

	/**
	 * Needs a prior setWebView so that the view exists when this runs on the UI thread.
	 */
	static public void updateURL(final String url) {
		s_OpenglActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {			
				m_webView.loadUrl(url);
			}
		});
		
	}

	
	static public void removeWebView() {
		s_OpenglActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Does nothing when no view exists, so repeated calls are harmless.
				if (m_webView != null) {
					
					CookieManager cmr = CookieManager.getInstance();
					cmr.removeAllCookie();
					
					m_webLayout.removeView(m_webView);
					
 					m_webView.destroyDrawingCache();
					
					m_webView.destroy();
					m_webView = null;
			
					m_webLayout.destroyDrawingCache();
					((ViewGroup) m_webLayout.getParent()).removeView(m_webLayout);
					m_webLayout = null;
					Log.d("webView", "removeWebView secces");
				} 
			}
		});
		
	}
}
