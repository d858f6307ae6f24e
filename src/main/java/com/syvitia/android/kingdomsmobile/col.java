/*
 * Runs the game's main Cocos2d-x activity and holds the Java side of its bridge to other code:
 * static methods reach the live activity through s_Instance and report results through the shared
 * jniCallback. onCreate sets up the helper modules, analytics, the game SDK and local push, then
 * decides whether the expansion (OBB) file must be downloaded. The downloader service reports
 * progress and state back into the static DownloadState fields. The lifecycle callbacks work in
 * pairs: onResume connects the downloader stub, takes the wake lock and clears local pushes, while
 * onPause and onStop release them and schedule pushes again. Device-permission requests from the
 * SDK wait in permissionRunnable until the permission result arrives.
 */
package com.syvitia.android.kingdomsmobile;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.os.PowerManager;
import android.text.ClipboardManager;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.AccountHelper;
import com.AfAppEvent;
import com.DownloadState;
import com.InvokeHelper;
import com.ProductHelper;
import com.XAPKFile;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.syvitia.sdk.IGGDevicePermissionsDelegate;
import com.syvitia.sdk.IGGGameDelegate;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.bean.IGGCharacter;
import com.syvitia.sdk.bean.IGGServerInfo;
import com.syvitia.sdk.push.IGGGCMPushNotification;
import com.syvitia.sdk.push.IGGPushNotification;
import com.jniCallback;
import com.evnoMex.ObbDownloaderService;
import com.evnoMex.localPush;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Also acts as the client for the expansion-file downloader, so the downloader service calls back
 * into onServiceConnected, onDownloadStateChanged and onDownloadProgress.
 */
public class col extends Cocos2dxActivity implements IDownloaderClient {
	public static final String TAG = "LoginGameActivity";

	/**
	 * Path prefix inside the assets; initAf adds getFlag() and ".xml", for example
	 * "resource/local/url_android/url_en.xml".
	 */
	protected static final String LANGUAGE_FILE = "resource/local/url_android/url_";
	
	/**
	 * Set by registerGcm or unregisterGcm; onDestroy tells it to clean up only when the SDK
	 * platform is IGG.
	 */
	IGGGCMPushNotification notification = null;
	
	static {
		// Runs once when the class loads, so the native library libgame.so is in memory before any
		// instance exists.
		System.loadLibrary("game");
	}
	
    /**
     * One callback object shared by every instance and static method; results for the native side
     * go through it instead of return values.
     */
    private static jniCallback m_jniCallback = new jniCallback();
    
    public jniCallback getJniCall()
    {
        return m_jniCallback;
    }
    
    /**
     * Gets this activity as its context in onCreate; autoSendLog also goes through it.
     */
    private static UncaughtExceptionHandler  mUncaughtExceptionHadler = new UncaughtExceptionHandler(); 

    /**
     * Assigned only in onCreate and never cleared here, so static methods that use it need
     * onCreate to have run first, or they throw NullPointerException.
     */
    public static col s_Instance = null;
    
    /**
     * Filled once in onCreate from AppHelp; getDeviceInfo returns its UTF-8 bytes.
     */
    private static String m_strDeviceInfo = "";
    

    /**
     * REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS is a final instance field, so it has to be given its
     * value (10) here.
     */
    public col()
    {
    	REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 10;
    }

    /**
     * Does anything only when the push service reports support, and the flag it sets is what lets
     * unregisterGcm act later.
     */
    public void registerGcm() {
    	if (IGGPushNotification.getCurrent().isSupported()) {
			_bRegisterGcm = true;
			notification = (IGGGCMPushNotification) IGGPushNotification
					.getCurrent().initialize(
							IGGAccountSession.currentSession.getIGGId());
		}
    }

	private boolean _bRegisterGcm = false;
    /**
     * Gets the push instance again through initialize with the current session id, then
     * uninitializes it; without an earlier registerGcm it does nothing.
     */
    public void unregisterGcm() {
    	if (_bRegisterGcm) {
			notification = (IGGGCMPushNotification) IGGPushNotification
					.getCurrent().initialize(
							IGGAccountSession.currentSession.getIGGId());

			notification.uninitialize();
		}
    }
	
	private ProgressDialog progressDialog = null;
	/**
	 * The null check stops a second dialog from stacking on the first; cancelProgressDialog clears
	 * the field so the next call shows a fresh one.
	 */
	public void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, null,
					getString(R.string.submitting_settings), false);
		}
	}
	
	public void cancelProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Maps the device locale to the suffix of the asset file: zh with country CN gives "cn", any
	 * other zh gives "tw", ko gives "kr", Java's legacy "in" code for Indonesian gives "id", and
	 * any other language is used as is, for example "en".
	 */
	public String getFlag() {
		String strFlag = "";
		String strCurLanguage = Locale.getDefault().getLanguage();
		if (strCurLanguage.equals("zh")) {
			if (Locale.getDefault().getCountry().equals("CN")) {
				strFlag = "cn";
			} else {
				strFlag = "tw";
			}
		} else if (strCurLanguage.equals("ko")) {
			strFlag = "kr";
		} else if (strCurLanguage.equals("in")) {
			strFlag = "id";
		} else {
			strFlag = strCurLanguage;
		}
		return strFlag;
	}
	
	public void initAf() {
		// Default game id; it is kept when the localized asset or its attribute cannot be read.
		String iggGameId = "YOUR_IGG_GAME_ID";
		String strFile = LANGUAGE_FILE + getFlag() + ".xml";

		// try-with-resources closes the asset stream whether or not parsing succeeds.
		try (InputStream in = getApplicationContext().getAssets().open(strFile)) {
			DocumentBuilder db = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
			Document dt = db.parse(in, "utf-8");
			
			// Only the first <setting> element is read. A missing GameID attribute makes
			// getNamedItem return null, and the NullPointerException that follows is swallowed by
			// the catch below.
			Node node1 = dt.getDocumentElement().getElementsByTagName("setting")
					.item(0);
			if (node1 != null) {
				NamedNodeMap nnm = node1.getAttributes();
				iggGameId = nnm.getNamedItem("GameID").getNodeValue();
			}
		} catch (Exception e) {

		}

		String flyerKey = "YOUR_APPSFLYER_DEV_KEY";
		AppsFlyerLib.setAppsFlyerKey(flyerKey);

		// The customer user id becomes a small JSON string such as {"g_id":"<game id>"}; if
		// building it fails, an empty string is sent.
		JSONObject jsonObject = new JSONObject();
		String customerUserData = "";
		try {
			jsonObject.put("g_id", iggGameId);
			customerUserData = jsonObject.toString();
		} catch (Exception d) {
			
		}
		// setCustomerUserID
		AppsFlyerLib.setCustomerUserId(customerUserData);

		// Key and customer id are set first, so this tracking call carries them.
		AppsFlyerLib.sendTracking(getApplicationContext());
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	// The helper modules get this activity before anything else in onCreate runs.
    	super.onCreate(savedInstanceState);
        
    	url.init(this);
    	gem_webview.init(this);
    	
    	DeviceUuidFactory.init(this);
    	CommonUtility.init(this);
    	AccountHelper.init(this);
    	AfAppEvent.init(this);
    	productHelper = ProductHelper.init(this);
    	
    	
    	mUncaughtExceptionHadler.setContext(this);
        
    	autoSendLog();
    	
    	// Assigned only after autoSendLog and the helper setup, so code those steps reach must not
    	// rely on s_Instance yet; the calls after this line can.
    	s_Instance = this;
    	
    	 m_powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
         // FULL_WAKE_LOCK keeps the screen and keyboard lit; onResume acquires it and onPause
         // releases it.
         m_wakeLock = m_powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
         initAf();
         ColService.init(s_Instance);
         
         InvokeHelper.init(s_Instance);
         
         AppHelp appHelp = new AppHelp();
         appHelp.init(this);
         appHelp.createShortCut();
         // Collected once here; getDeviceInfo returns this string later without collecting it
         // again.
         m_strDeviceInfo = appHelp.getCollectDeviceInfo();
         
         // The game and permission delegates are installed here, before the SDK is initialized.
         setupForIGGPlatform();
         
         FacebookSdk.sdkInitialize(getApplicationContext());
         
         localPush.init(s_Instance);
         
         InvokeHelper.initMsgHandler();
         
         // Comes last, so the download check happens after every other subsystem has been set up.
         initObbInfo();
    }

    
    /**
     * Logs a Base64 SHA-1 digest of each signing certificate of the named package, the key-hash
     * form Facebook login expects. Base64.DEFAULT ends each value with a newline, and any failure
     * is ignored silently.
     */
    public void createKey(Activity context){

    	PackageInfo info;
    	try {
    	    info = context.getPackageManager().getPackageInfo("com.syvitia.android.kingdomsmobile", PackageManager.GET_SIGNATURES);
    	    for (Signature signature : info.signatures) {
    	        MessageDigest md = MessageDigest.getInstance("SHA");
    	        md.update(signature.toByteArray());
    	        String sign=Base64.encodeToString(md.digest(), Base64.DEFAULT);
    	        Log.v("might", "hash key: " + sign);
    	    }
    	} catch (Exception e) {

    	}
    }
    
    /**
     * Returns the installed versionCode, or 0 if the package manager or the package info cannot be
     * read.
     */
    public int getIntegerVersion() { 
        int nVersion = 0;
        try { 
            PackageManager pm = getPackageManager(); 
            if (pm != null) { 
                PackageInfo pi = pm.getPackageInfo( getPackageName(),0); 
                if (pi != null) {
                	nVersion = pi.versionCode;

                } 
            } 
        } catch (Exception e) { 
        } 
        return nVersion; 
    } 


    /**
     * Static, so the expansion-file descriptor is built once per process and reused if the
     * activity is created again.
     */
    private static XAPKFile m_sXAPKFile = null;
    private void initObbInfo() {
    	System.out.println("=----------------------------initObbInfo");
    	if (m_sXAPKFile == null) {	
        	boolean bMain = true;
        	int nVersion = 0;
        	try {
        		nVersion = getIntegerVersion();
        	} catch (Exception e) {
    			Log.w("MyApp",e.getMessage());
    		}
        	String strApkSize = getString(R.string.xapk_size);
        	// The xapk_size string resource must hold a decimal value that fits in an int;
        	// otherwise parseInt throws, and nothing in onCreate catches it.
        	long lFileSize = Integer.parseInt(strApkSize);
        	DownloadState.setObbSize((int)lFileSize);
        	m_sXAPKFile = new XAPKFile(bMain, nVersion, lFileSize);		
    	}
    	
    	
    	// A download starts only when DownloadState allows OBB use and the expected file is
    	// missing. In every other case the download counts as finished, so waiting code can go on.
    	if (DownloadState.getOpenObb() && !expansionFilesDelivered()) {
    		beginDownloadObb();
    	} else {
    		DownloadState.setDownloadFinished(true);
    	}

	}

	private void beginDownloadObb() {
		System.out.println("=----------------------------beginDownloadObb");

        // The notification intent copies the launch intent's action and categories and reopens
        // this activity. NEW_TASK together with CLEAR_TOP brings an existing instance to the front
        // instead of stacking a new one.
        Intent launchIntent = getIntent();
        Intent intentToLaunchThisActivityFromNotification = new Intent(this, getClass());
        intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
        Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());

        if (launchIntent.getCategories() != null) {
            for (String category : launchIntent.getCategories()) {
                intentToLaunchThisActivityFromNotification.addCategory(category);
            }
        }

        PendingIntent pendingIntent =
            PendingIntent.getActivity(this, 0, intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT);

        try {
            // Returns NO_DOWNLOAD_REQUIRED when the file is already valid. Any other result means
            // the service is working, so the stub is created and the finished flag is left for
            // onDownloadStateChanged to set.
            int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this,
                pendingIntent,
                ObbDownloaderService.class);
        	
            if(startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
            	initObbDownloadInfo();
            	return;
            }
            
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("beginDownloadObb", "Cannot find own package! MAYDAY!");
            e.printStackTrace();
        }
        // Reached when no download is needed or when the package lookup fails; either way the game
        // is let through.
        DownloadState.setDownloadFinished(true);
	}

	private void initObbDownloadInfo(){
		// The stub is only created here; onResume connects it and onStop disconnects it.
		m_DownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, ObbDownloaderService.class);
	}
	
	/**
	 * Returns false while m_sXAPKFile is null. Otherwise it builds the expected OBB path from the
	 * main flag and version code and counts the file as delivered when a file exists at that path.
	 */
	private boolean expansionFilesDelivered() {
		boolean bExist = false;
		if (m_sXAPKFile != null) {
			String fileName = Helpers.getExpansionAPKFileName(this,
	                    m_sXAPKFile.mIsMain, m_sXAPKFile.mFileVersion);
	        File fileForNewFile = new File(Helpers.generateSaveFileName(this, fileName));

	        bExist = fileForNewFile.exists();
	        
		}
		return bExist;
	}
	
	@Override
	public void onStart()
	{
		// An exception from the base onStart is printed rather than allowed to end the activity.
		try {
			super.onStart();
		} catch (Exception e) {
            e.printStackTrace();
        }
	}
    
	@Override
	public void onStop()
	{
		// Matches the connect in onResume; the stub exists only after a download was started.
		if (m_DownloaderClientStub != null) {
			m_DownloaderClientStub.disconnect(this);
		}
		super.onStop();
	}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Purchase results reach ProductHelper after the base class has handled the result,
            // and exceptions from either call are only logged.
            productHelper.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            Log.e("onActivityResult", e.toString());
        }
    }
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
	
	@Override
    protected void onDestroy() {
		Log.v("col","onDestroy() \ufffd\ufffd\u03f7\ufffd\u02f3\ufffd" );
		super.onDestroy();
		
		// The push instance is cleaned up only on the IGG platform and only if registerGcm or
		// unregisterGcm created one.
		if(IGGSDK.sharedInstance().getPlatform() == IGGSDKConstant.IGGPlatform.IGG){
			if(notification != null) {
				notification.onDestroy();
			}
		}
		// s_Instance is set in onCreate and never reset, so this schedules local pushes again as
		// the activity goes away.
		if(null != col.s_Instance) {
			s_Instance.starColService();
		}
    }
	
	@Override
    public void finish() {
		Log.v("col","finish() \ufffd\ufffd\u03f7finish\ufffd\u02f3\ufffd" );
		super.finish();
    }
	
	/**
	 * Static entry point that schedules local pushes through the live instance; failures are
	 * printed, not thrown.
	 */
	public static void closeGameActive() {
		try {
			 Log.v("col","closeGameActive() \ufffd\ufffd\u03f7closeGameActive\ufffd\u02f3\ufffd" );
		     if(null != col.s_Instance) {
				s_Instance.starColService();
		     }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	public static void autoSendLog() {
		mUncaughtExceptionHadler.autoSendLog();
	}
	
	
	/**
	 * Posts its work to the UI thread of the live instance. The "firstlogin" flag in the
	 * preferences named after the Cocos2d-x package lets the body past the check only once per
	 * install; later calls only log.
	 */
	public static void adxFirstLogin() {
		s_Instance.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Log.v("sendEventToAdx","adxFirstLogin begin");
				
				SharedPreferences settings = s_Instance.getSharedPreferences(Cocos2dxHelper.getCocos2dxPackageName(),Context.MODE_PRIVATE);
				boolean flag = settings.getBoolean("firstlogin", false);
				
				if(!flag) {
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("firstlogin", true);
					editor.commit();
					
					UUID uuidDevice = DeviceUuidFactory.getDeviceUuid();
					String strUUID = uuidDevice.toString();
					       
					Log.v("sendEventToAdx","adxFirstLogin success");
				}
				
			}
		});
		
	}
	
	/**
	 * Moves the music stream one step per volume key press and shows the system volume UI.
	 * Returning true marks every key as handled, so no key reaches the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){  
	    AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE); 
	    int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);  
	    switch (keyCode) {  
	        case KeyEvent.KEYCODE_VOLUME_UP:  
	            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume + 1,AudioManager.FLAG_SHOW_UI);  
	            break;  
	        case KeyEvent.KEYCODE_VOLUME_DOWN:  
	            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume - 1,AudioManager.FLAG_SHOW_UI);  
	            break;  
	        default:;  
	    }  
	    return true;  
	} 
	
	private PowerManager m_powerManager = null;
	private PowerManager.WakeLock m_wakeLock = null;
	/**
	 * The downloader stub is connected before super.onResume, so progress messages can arrive
	 * while the activity is in front.
	 */
	@Override
	protected void onResume()
	{
		if (m_DownloaderClientStub != null) {
			m_DownloaderClientStub.connect(this);
		}
		
		super.onResume();
		// Must stay paired with the release in onPause: the wake lock counts references by
		// default, and releasing it when not held throws.
		m_wakeLock.acquire();
		
		runInstallReport(null);
		
		try {
			Log.v("facebook","facebook publishInstallAsync finish");
			
			Log.v("col","try to stopColService");
			// Clears local pushes while the game is in front; onPause schedules them again.
			downColService();
        } catch (Exception e) {
            e.printStackTrace();
        }
		
		AppEventsLogger.activateApp(this);
		
		try {
			// Reports a conversion once per versionCode. The stored value starts at -1, so the
			// first run of any version reports. For example, stored 41 and current 42 report "42"
			// and store 42, while a later resume at 42 skips it.
			SharedPreferences settings = s_Instance.getSharedPreferences(
					getPackageName(), Context.MODE_PRIVATE);

			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);

			int currentAppVersion = packageInfo.versionCode;

			int lastRecordedAppVersion = settings.getInt(
					LAST_RECORDED_VERSION_KEY, -1);

			if (currentAppVersion > lastRecordedAppVersion) {
				String strVerson = String.valueOf(currentAppVersion);
				AdWordsConversionReporter.reportWithConversionId(
						getApplicationContext(), "YOUR_CONVERSION_ID", "YOUR_CONVERSION_LABEL",
						strVerson, true);

				SharedPreferences.Editor editor = settings.edit();
				editor.putInt(LAST_RECORDED_VERSION_KEY, currentAppVersion);
				editor.commit();
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.w("MyApp",e.getMessage());
		}
	}
	
	/**
	 * super.onPause runs before the wake lock is released and before pushes are scheduled for the
	 * time the game is in the background.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		m_wakeLock.release();
		Log.v("col","try to starColService");
		starColService();

		AppEventsLogger.deactivateApp(this);
	}

	public void starColService() {
		localPush.pushBeg();
	}
	
	private void downColService() {
		localPush.pushClear();
    }
	
    public void runInstallReport(View v) {
    	
    }
    
    /**
     * Decodes the bytes as UTF-8 into the static s_strContent, which the UI-thread runnable then
     * reads and puts on the clipboard.
     */
    public static void setClipboard(byte[] utf8Text) {
    	s_strContent = new String(utf8Text, Charset.forName("UTF-8")); 
        
    	s_Instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.v("col", "1 Clipboard context: " + s_strContent);
		        ClipboardManager cmb = (ClipboardManager)s_Instance.getSystemService(CLIPBOARD_SERVICE);
		        cmb.setText(s_strContent);
		        Log.v("col", "2 Clipboard context: " + s_strContent);
			}
		});
    }
    
    /**
     * Reports 1 through the callback when the package is known and 0 when the lookup throws. A
     * null or empty name returns before any callback, so the native side gets no answer then.
     */
    public static void checkApkExist(String packageName)
    {
        
        if (null == packageName || "".equals(packageName))
            return;
        
        boolean bExist = true;
        
        //得到PackageManager对象
        PackageManager packageManager = s_Instance.getPackageManager();
        try {
            // GET_UNINSTALLED_PACKAGES also matches apps that were uninstalled but kept their
            // data.
            packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            // 没有安装
            e.printStackTrace();
            bExist = false;
        }

        if(!bExist) {
            m_jniCallback.checkApkExist(0);
        } else {
            m_jniCallback.checkApkExist(1);	
        }
    }
    
    /**
     * Returns the UTF-8 bytes of the info collected in onCreate, or an empty array if onCreate has
     * not run yet; UTF-8 support is guaranteed, so the catch does not run in practice.
     */
    public static byte[] getDeviceInfo() {
    	byte[] strRet = null;
    	try {
    		strRet = m_strDeviceInfo.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	return strRet;
    }

	/**
	 * Reads the three identifiers from AppHelp and pushes them through the JNI callback instead of
	 * returning them.
	 */
	public static void getDiviceInfo() {
		String strAid = AppHelp.getAid(s_Instance.getApplicationContext());
		String strMac = AppHelp.getLocalMacAddress(s_Instance.getApplicationContext());
		String strImei = AppHelp.getIMEI(s_Instance.getApplicationContext());
		Log.v("col", "aid:" + strAid + " mac:" + strMac + " imei:"+ strImei);
		m_jniCallback.getDeviceInfo(strAid, strMac, strImei);
	}
	
	private static String s_strCurrentGMail = null;
	public static String getCurrentGMail()
	{
		return s_strCurrentGMail;
	}

    ProductHelper productHelper = null;
    static String s_strContent;
    
    /**
     * These dialog helpers call show() directly, so they must run on the UI thread;
     * onPurchaseSuccess posts its toast there itself.
     */
    private void onUnknowError()
    {
    	getDialog(R.string.billing_unknow_error).show();
    }
    
    private void onNotSupport()
    {
    	getDialog(R.string.billing_support).show();
    }
    
    private void onTryAgainLater()
    {
    	Toast.makeText(this, getString(R.string.billing_try_later), Toast.LENGTH_LONG).show();
    }
    
    /**
     * Builds an alert with the common title and one button; the null listener means the button
     * just dismisses the dialog.
     */
    private Dialog getDialog(int strRes)
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(R.string.alert_title);
    	builder.setNegativeButton(R.string.alert_btn, null);
    	builder.setMessage(getString(strRes));
    	return builder.create();
    }
    
    private void onPurchaseSuccess()
    {
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(col.this, getString(R.string.billing_success), Toast.LENGTH_LONG).show();
			}
		});
    }

    /**
     * valText is a format string that receives eight values: the time with a leading space, the
     * device model, the OS release, then five empty strings. A format that asks for more values
     * throws MissingFormatArgumentException, while unused values are ignored.
     */
    public static void sendMailForIgg(String totalAdd, String titleText, String valText) {
    	String[] receivers = new String[] {totalAdd};
         
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, receivers);
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, titleText);
        SimpleDateFormat formatter = new SimpleDateFormat(" yyyy-MM-dd HH:mm:ss");

		Date curDate = new Date(System.currentTimeMillis());

		String mailText = String.format(valText, formatter.format(curDate),Build.MODEL, Build.VERSION.RELEASE,  "", "", "", "","");
         
        intent.putExtra(android.content.Intent.EXTRA_TEXT, mailText);
        intent.setType("text/plain");
        
 		// Started without a chooser on the live instance; if no app handles ACTION_SEND,
 		// startActivity throws ActivityNotFoundException.
 		s_Instance.startActivity(intent);
    }
    
    private GameDelegate m_gameDelegate = null;
    
    
    /**
     * The delegates and keys are set before initialize, which comes last, so the SDK starts fully
     * configured; InitFinish is called when it is done.
     */
    private void setupForIGGPlatform(){
    	m_gameDelegate = new GameDelegate();
    	IGGSDK.sharedInstance().setGameDelegate(m_gameDelegate);
    	
    	GamePermissionsDelegate gamePermissionsDelegate = new GamePermissionsDelegate();
		IGGSDK.sharedInstance().setDevicePermissionsDelegate(gamePermissionsDelegate);    	
		
		IGGSDK.sharedInstance().setPlatform(IGGSDKConstant.IGGPlatform.IGG);
		IGGSDK.sharedInstance().setFamily(IGGSDKConstant.IGGFamily.IGG);
		
		IGGSDK.sharedInstance().setGameId("YOUR_IGG_GAME_ID");
		IGGSDK.sharedInstance().setSecretKey("YOUR_IGG_SECRET_KEY");
		IGGSDK.sharedInstance().setEnhancedSecretKey("YOUR_IGG_SECRET_KEY");
		
		//@format:off
		//Set PAY_KEY here
	    IGGSDK.sharedInstance().setPaymentKey("YOUR_PAYMENT_PUBLIC_KEY");
	    //@format:on
		
		//@format:off
        //Set GCM_SENDER_ID here
        IGGSDK.sharedInstance().setGCMSenderId("YOUR_GCM_SENDER_ID");
        //@format:on
		
		//@format:off
		//Set IDC here
		IGGSDK.sharedInstance().setIDC(IGGSDKConstant.IGGIDC.SND);
		
		//@format:on
		IGGSDK.sharedInstance().setChinaMainland(false);
	    IGGSDK.sharedInstance().setUseExternalStorage(true);
	    IGGSDK.sharedInstance().setApplication(this.getApplication());
	    IGGSDK.sharedInstance().initialize(new InitFinish());
    }
    
    /**
     * Same sequence as setupForIGGPlatform, but with the mainland flag set, the EU IDC, internal
     * storage, and no enhanced secret key or GCM sender id.
     */
    private void setupForMChinaMainlandPlatform(){
    	m_gameDelegate = new GameDelegate();
    	IGGSDK.sharedInstance().setGameDelegate(m_gameDelegate);
    	
    	GamePermissionsDelegate gamePermissionsDelegate = new GamePermissionsDelegate();
		IGGSDK.sharedInstance().setDevicePermissionsDelegate(gamePermissionsDelegate);    	
		
		IGGSDK.sharedInstance().setPlatform(IGGSDKConstant.IGGPlatform.IGG);
		IGGSDK.sharedInstance().setFamily(IGGSDKConstant.IGGFamily.IGG);
		
		//@format:off
		//Set PAY_KEY here
	    IGGSDK.sharedInstance().setPaymentKey("YOUR_PAYMENT_PUBLIC_KEY");
	    //@format:on
		IGGSDK.sharedInstance().setGameId("YOUR_IGG_GAME_ID");
		IGGSDK.sharedInstance().setSecretKey("YOUR_IGG_SECRET_KEY");
		
		//@format:off
		//Set IDC here
		IGGSDK.sharedInstance().setIDC(IGGSDKConstant.IGGIDC.EU);
		
		//@format:on
		IGGSDK.sharedInstance().setChinaMainland(true);
	    IGGSDK.sharedInstance().setUseExternalStorage(false);
	    IGGSDK.sharedInstance().setApplication(this.getApplication());
	    IGGSDK.sharedInstance().initialize(new InitFinish());
    }
	
	/**
	 * Answers the SDK's questions about the current player; the character data is fixed, and the
	 * server id comes from setServerId.
	 */
	public class GameDelegate implements IGGGameDelegate {
		
		private String m_strServerId;

		@Override
		public IGGCharacter getCharacter() {
			// @format:off
			// Please get information of player character here
			IGGCharacter character = new IGGCharacter();
			//If you have already have character id, please input it here
			character.setCharId("2");
			//If you have already have character name, please input it here
			character.setCharName("name");
			//If you have already have character level, please input it here
			character.setLevel("" + 1);
			// @format:on
			return character;
		}

		@Override
		public IGGServerInfo getServerInfo() {
			// @format:off
			// Please get server information from your server
			 
			IGGServerInfo serverInfo = new IGGServerInfo();
			// Stays null until setServerId is called, so the SDK gets a server info object with no
			// id before then.
			serverInfo.setServerId(m_strServerId);
	
			return serverInfo;
			// @format:on
		}
		
		public void setServerId(String strServerId)
		{
			m_strServerId = strServerId;
		}
	}
	
	
	/**
	 * Empty callback; nothing here waits for SDK initialization to finish.
	 */
	public class InitFinish implements IGGSDK.IGGSDKinitFinishListener {

		@Override
		public void finish() {
		}
	}
	
	public GameDelegate getGameDelegate(){
		return m_gameDelegate;
	}

    /**
     * Preference key under which onResume stores the last versionCode it reported.
     */
    private static final String LAST_RECORDED_VERSION_KEY = "last_recorded_app_version";

	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	private IDownloaderService m_RemoteService = null;
	/**
	 * Created only in initObbDownloadInfo; while it is null, the connect and disconnect steps in
	 * the lifecycle are skipped.
	 */
	private IStub m_DownloaderClientStub = null;

	/**
	 * Sends the stub's messenger to the service through the proxy, so the service knows where to
	 * send state and progress. This only runs after the stub has been connected, so the stub is
	 * set.
	 */
	@Override
	public void onServiceConnected(Messenger m) {
		m_RemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		m_RemoteService.onClientUpdated(m_DownloaderClientStub.getMessenger());
	}



	/**
	 * Stores every state with a change flag in DownloadState for other code to read. Only
	 * STATE_COMPLETED also marks the download as finished.
	 */
	@Override
	public void onDownloadStateChanged(int newState) {
		DownloadState.setState(newState);
		DownloadState.setStateChange(true);
		System.out.println("------------------- newState ="+newState);
		switch (newState) {
		case STATE_COMPLETED:
			onDownLoadFinished();
			break;
		
		default:
			break;
		}
		
	}
	
	private void onDownLoadFinished() {
		DownloadState.setDownloadFinished(true);
		System.out.println("------------------- onDownLoadFinished");
	}

	/**
	 * Shifting the byte counts right by 8 divides them by 256 so they fit the int progress bar.
	 * For example, 1,048,576 bytes total gives a maximum of 4096, and files below 2^39 bytes stay
	 * within int range.
	 */
	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		float fSpeed = progress.mCurrentSpeed;
		int nTimeRemain = (int)progress.mTimeRemaining;
		int nProgressBarMax = (int)(progress.mOverallTotal>>8);
		int nCurrentProgress = (int)(progress.mOverallProgress>>8);
		DownloadState.setSpeed(fSpeed);
		DownloadState.setRemainTime(nTimeRemain);		
		DownloadState.setProgressBarMax(nProgressBarMax);
		DownloadState.setProgressBarCurrent(nCurrentProgress);
		DownloadState.setHasDownloadInfo(true);		
		String strSpeed = Helpers.getSpeedString(progress.mCurrentSpeed);
		String strRemainTime = Helpers.getTimeRemaining(progress.mTimeRemaining);
		
		System.out.println("------------------- onDownloadProgressspeed="+strSpeed + "remaintime=" + strRemainTime);
		
	}
	
	/**
	 * Keeps the SDK's continuation in the activity's permissionRunnable, so
	 * onRequestPermissionsResult can run it once the system answers.
	 */
	public class GamePermissionsDelegate implements IGGDevicePermissionsDelegate{
		private int tmpSdkVersion;

		@TargetApi(Build.VERSION_CODES.M)
		@Override
		public void requestDeviceIdPermissions(Runnable runnable){
	 
            //since 6.0
            try {
                tmpSdkVersion = Build.VERSION.SDK_INT;
                Log.e("LoginGameActivity", "tmpSdkVersion:" + tmpSdkVersion);
            } catch (NumberFormatException e) {
                tmpSdkVersion = 0;
            }

            // On API 23 and above, the runnable is kept for the permission result and storage
            // write permission is requested. Below 23 the permissions come with the install, so
            // the runnable runs at once.
            if (tmpSdkVersion >= Build.VERSION_CODES.M) {
                permissionRunnable = runnable;
                String[] permissions = new String[1];
                permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                requestPermissions(permissions, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                
                return;
            }

            runnable.run();
		}
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granted or not, the answer lets the SDK's waiting step go on.
        if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS && permissionRunnable != null) {
            permissionRunnable.run();
            permissionRunnable = null;
        }
    }

    /**
     * Holds one waiting continuation at a time; a second request before the answer replaces the
     * first.
     */
    private Runnable permissionRunnable;
    /**
     * The permission request and its result are matched on this code, set to 10 in the
     * constructor.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS;

}
