/*
 * Bridges the game's native layer to the account SDK, Google Play, Facebook and AppsFlyer through
 * static methods. init must run first: it stores the game object and hands it to the five login
 * and binding activities, which the login and bind methods then start with intents. Results return
 * asynchronously through the jniCallback taken from the game object, either as LoginGame or as
 * numeric error codes. onGameLogin does its retention check, launch event and stored ids at most
 * once per process, guarded by bInitAF, and starts the sign-up report in sendAfSignUpEvent until
 * the server confirms it.
 */
package com;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.syvitia.android.kingdomsmobile.NetTool;
import com.syvitia.android.kingdomsmobile.PreferencesUtils;
import com.syvitia.android.kingdomsmobile.col;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.GooglePlay;
import com.syvitia.sdk.account.IGGAccountLogin;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.account.IGGFaceBookPlatformAccessToken;
import com.syvitia.sdk.account.LoginDelegate;
import com.syvitia.sdk.account.LoginListener;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGAppConfig;
import com.syvitia.sdk.service.IGGAppConfigService;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LocalStorage;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AccountHelper {

	/**
	 * Game object that every method here relies on; only loginByDeviceInfo and loginByGmail return
	 * early when it is still null.
	 */
	private static col GameInstance=null;
	/**
	 * Set on the first onGameLogin call and never reset, so the retention check, launch event and
	 * stored ids run once per process.
	 */
	private static boolean bInitAF = false;

	/**
	 * Must run before any other method; each launched activity keeps its own static copy of the
	 * game object, because those activities read that copy instead of getting the game through the
	 * intent.
	 */
	public static void init(col callingGame){
		GameInstance = callingGame;

		BindingToNewGooleActivity.init(callingGame);
		SwitchsToGmailLoginActivity.init(callingGame);
		SwitchsToDeviceLoginActivity.init(callingGame);
		SwitchsToFaceBookActivity.init(callingGame);
		BindingToFaceBookActivity.init(callingGame);
	}

	//For Google Play 获取设备上的Gmail账号信息
	public static void getGoogleEmails() {
		// The addresses go to the native side at once through GoogleEmailInfo; this method returns
		// nothing.
		String[] googleEmails = GooglePlay.getLocalRegisteredEmails();
		jniCallback call = GameInstance.getJniCall();
		call.GoogleEmailInfo(googleEmails);
	}

	//For Google Play 绑定google play的新接口
	public static void bindToGooglePlay(final String strEmail) {
		// The bind itself runs in BindingToNewGooleActivity, which reads the address from the
		// "account" extra and answers through GoogleBindError; if starting the activity throws,
		// only a stack trace is printed and the native side gets no callback.
		try
		{
			Intent intent = new Intent();
			intent.setClass(GameInstance, BindingToNewGooleActivity.class);

			//设置账号
			intent.putExtra("account",strEmail);

			GameInstance.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//更新游戏配置文件
	public static void requestGameConfig() {

		// The load starts on the UI thread, and the listener calls onGameConfig in both branches,
		// with an empty string and time 0 when the load failed or returned no config.
		GameInstance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final IGGAppConfigService configService = new IGGAppConfigService();
				configService.load("server_config", IGGSDKConstant.IGGAppConfigContentFormat.DEFAULT, new IGGAppConfigService.AppConfigListener() {
					@Override
					public void onAppConfigLoadFinished(IGGError error, IGGAppConfig appconfig) {
						jniCallback call = GameInstance.getJniCall();

						String strConfigContent="";
						long nServerTime=0;
						// GCM registration happens only after a load with no error, even when
						// appconfig is null.
						if (error.isNone()) {
							if (appconfig != null)
							{
								strConfigContent=appconfig.getRawString();
								nServerTime=appconfig.getServerTimestamp();
							}

							call.onGameConfig(strConfigContent,nServerTime);

							//注册GCM推送
							GameInstance.registerGcm();
						} else {
							call.onGameConfig(strConfigContent,nServerTime);
							Log.e("Game configuration", "Game configuration is null");
						}
					}
				});
			}
		});
	}

	//自动登录接口
	public static void autoLogin() {

		// All the work runs on the UI thread. AutoLoginError codes: 0 no network, 1 null or
		// invalid session, 2 the previous session expired.
		GameInstance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try
				{
					if (GameInstance == null) {
						return;
					}

					if (!DeviceUtil.isNetworkConnected(GameInstance)) {
						jniCallback call = GameInstance.getJniCall();
						call.AutoLoginError(0);
						return;
					}

					LoginListener loginListener = new LoginListener() {
						@Override
						public void onLoginFinished(IGGAccountSession session) {
							if (session == null) {
								//login fail
								jniCallback call = GameInstance.getJniCall();
								call.AutoLoginError(1);
							}
							else if (session.isValid()) {
								String strEmail="";
								// nType is the enum ordinal, so the native side depends on the
								// declaration order of IGGLoginType.
								int nType=session.getLoginType().ordinal();
								jniCallback call = GameInstance.getJniCall();

								if (session.getLoginType() == IGGSDKConstant.IGGLoginType.GOOGLE_PLAY)
								{
									// Only Google Play sessions send an email, read from the
									// session's extra map; every other login type sends an empty
									// string.
									strEmail = (String) session.getExtra().get("email");
								}

								call.LoginGame(session.getIGGId(),session.getAccesskey(),session.isHasBind(),nType,strEmail);
							} else {
								//session is invalid
								jniCallback call = GameInstance.getJniCall();
								call.AutoLoginError(1);
							}
						}

						@Override
						public void onLocalSessionExpired(boolean hasPreviousSession, IGGAccountSession expiredSession) {
							// An expiry with no previous session sends no callback from this
							// method.
							if (hasPreviousSession) {
								//上次登录的Session过期
								jniCallback call = GameInstance.getJniCall();
								call.AutoLoginError(2);
							}
						}
					};


					// A delegate is built only when the current session came from Facebook. It
					// returns the token and user id stored under FACEBOOK_ACCOUNT_FILE, which
					// BindingToFaceBookActivity writes after a successful Graph lookup. For any
					// other login type the delegate stays null.
					LoginDelegate delegate=null;
					IGGAccountSession session=IGGAccountSession.currentSession;
					if (session!=null && session.getLoginType() == IGGSDKConstant.IGGLoginType.FACEBOOK)
					{
					delegate = new LoginDelegate() {
                            @Override
                            public IGGFaceBookPlatformAccessToken thirdPlatformAccessToken() {
                                IGGFaceBookPlatformAccessToken accessTokenInfo = new IGGFaceBookPlatformAccessToken();
                                //获取缓存的FaceBook Tokem
                                LocalStorage accountPreferences = new LocalStorage(IGGSDK.sharedInstance().getApplication(), "FACEBOOK_ACCOUNT_FILE");
                                String token = accountPreferences.readString("facebook_token");
                                String user_id = accountPreferences.readString("facebook_user_id");
                                accessTokenInfo.setTokenString(token);
                                accessTokenInfo.setUserID(user_id);
                                return accessTokenInfo;
                            }
					};
					}

					IGGAccountLogin login = new IGGAccountLogin();
					login.login(loginListener, delegate);

				}catch(Exception e){
					e.printStackTrace();
				}

			}
		});
	}

	//设备登录接口
	public static void loginByDeviceInfo(){

		// Unlike autoLogin, this runs on the caller's thread. With no network it reports
		// onSwitchLoginError(1) and does not start SwitchsToDeviceLoginActivity.
		try
		{
			if (GameInstance == null) {
				return;
			}

			if (!DeviceUtil.isNetworkConnected(GameInstance)) {
				GameInstance.getJniCall().onSwitchLoginError(1);
				return;
			}


			Intent intent = new Intent();
			intent.setClass(GameInstance, SwitchsToDeviceLoginActivity.class);

			GameInstance.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//Gmail登录接口
	public static void loginByGmail(String strGmail){

		// Same checks as loginByDeviceInfo; the chosen address reaches SwitchsToGmailLoginActivity
		// as the "account" extra.
		try
		{
			if (GameInstance == null) {
				return;
			}

			if (!DeviceUtil.isNetworkConnected(GameInstance)) {
				GameInstance.getJniCall().onSwitchLoginError(1);
				return;
			}

			Intent intent = new Intent();
			intent.setClass(GameInstance, SwitchsToGmailLoginActivity.class);

			//设置账号
			intent.putExtra("account",strGmail);
			GameInstance.startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//FaceBook 登录接口
	public static void loginByFaceBook(){

		// Unlike the device and Gmail logins, there is no null or network check here; any
		// exception only prints a trace.
		try
		{
			Intent intent = new Intent();
			intent.setClass(GameInstance, SwitchsToFaceBookActivity.class);

			GameInstance.startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//FaceBook 绑定接口
	public static void bindFaceBook(){

		// The outcome comes back through onFaceBookBindError, sent from BindingToFaceBookActivity.
		try
		{
			Intent intent = new Intent();
			intent.setClass(GameInstance, BindingToFaceBookActivity.class);

			GameInstance.startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//IggSDK配置
	public static void setGameConfig(String gameID, String secretKey, int idc) {

		// The same secretKey is set both as the plain key and as the enhanced key.
		IGGSDK.sharedInstance().setGameId(gameID);
		IGGSDK.sharedInstance().setSecretKey(secretKey);
		IGGSDK.sharedInstance().setEnhancedSecretKey(secretKey);

		// Maps idc 0 to SND, 1 to TW, 2 to SG and 3 to EU. Any other value matches no case and
		// keeps the SND default, so idc 7 selects SND.
		IGGSDKConstant.IGGIDC enumIDC=IGGSDKConstant.IGGIDC.SND;
		switch (idc)
		{
			case 0:
			{
				enumIDC=IGGSDKConstant.IGGIDC.SND;
			}
			break;

			case 1:
			{
				enumIDC=IGGSDKConstant.IGGIDC.TW;
			}
			break;

			case 2:
			{
				enumIDC=IGGSDKConstant.IGGIDC.SG;
			}
			break;

			case 3:
			{
				enumIDC=IGGSDKConstant.IGGIDC.EU;
			}
			break;
		}

		IGGSDK.sharedInstance().setIDC(enumIDC);
	}

	//切换语言
	public static void switchLanguage() {

		// Only unregisters GCM. In this class, GCM is registered again only by a requestGameConfig
		// load that ends with no error.
		GameInstance.unregisterGcm();
	}

	//清空Acesskey
	public static void clearAcesskey() {
		// Expects currentSession to be set; the key is blanked on the live session object itself.
		IGGAccountSession session = IGGAccountSession.currentSession;
		session.setAccesskey("");
	}


	//游戏登录后的额外操作
	public static void onGameLogin() {

		if (!bInitAF) {
			bInitAF = true;

			GameInstance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					IGGAccountSession session = IGGAccountSession.currentSession;//获取session
					LocalStorage accountPreferences = new LocalStorage(IGGSDK.sharedInstance().getApplication(), "appsflyer_event_file");
					// signUpFlag is set only after the server confirms the SIGN_UP report. Until
					// then, each first onGameLogin in a process sends the report again instead of
					// checking retention.
					if (!accountPreferences.readBoolean("signUpFlag")) {
						//尚未上报注册事件, 上传AF
						sendAfSignUpEvent();
					} else {
						Date dtNow = new Date();
						// The sign-up time is written by sendAfSignUpEvent on its first attempt.
						long timesignUp = accountPreferences.readLong("timeSignUp");
						Date convertedDate = null, convertedDate2 = null;
						int year1 = 0;
						int month1 = 0;
						int day1 = 0;
						int year2 = 0;
						int month2 = 0;
						int day2 = 0;
						int year3 = 0;
						int month3 = 0;
						int day3 = 0;

						// Once day2 is true this check is skipped for good. year1/month1/day1 hold
						// today, year2/month2/day2 the sign-up day and year3/month3/day3 the day
						// after sign-up, all read in the default calendar and time zone.
						if (!accountPreferences.readBoolean("day2")) {
							convertedDate = dtNow;
							convertedDate2 = new Date(timesignUp);


							Calendar cal = Calendar.getInstance();
							cal.setTime(convertedDate);
							year1 = cal.get(Calendar.YEAR);
							month1 = cal.get(Calendar.MONTH);
							day1 = cal.get(Calendar.DAY_OF_MONTH);

							cal.setTime(convertedDate2);
							year2 = cal.get(Calendar.YEAR);
							month2 = cal.get(Calendar.MONTH);
							day2 = cal.get(Calendar.DAY_OF_MONTH);

							cal.add(Calendar.DATE, 1);
							year3 = cal.get(Calendar.YEAR);
							month3 = cal.get(Calendar.MONTH);
							day3 = cal.get(Calendar.DAY_OF_MONTH);


							// For a sign-up on the last day of a month and a login on the first
							// day of the next, cal.add rolls the month over, so day three equals
							// today and DAY2_RETENTION is tracked. A login two or more days later
							// only sets day2. A login on the sign-up day leaves day2 false, so a
							// later login can check again.
							if (year1 != year2 || month1 != month2 || day1 != day2) {
								//注册的时间和这次登录的时间不在同一天
								if (year1 == year3 && month1 == month3 && day1 == day3) {
									//注册后的第二天
									Map<String, Object> eventValue = new HashMap<String, Object>();
									eventValue.put("userid", session.getIGGId());
									AppsFlyerLib.trackEvent(GameInstance.getApplicationContext(), "DAY2_RETENTION", eventValue);
									accountPreferences.writeBoolean("day2", true);
									Log.v("AF", "AF DAY2_RETENTION do");
								} else {
									//注册后已超过一天
									accountPreferences.writeBoolean("day2", true);
								}
							}
						}
					}

					// Runs on every first onGameLogin, whichever branch was taken above.
					FBAppEvent.APPLaunch();
				}
			});

			//游戏必须在登录成功后调用这段代码, 才能进行推送(若使用场景令用户必须登进游戏才能进行游戏, 也可在autologinCallback函数内调用)
			IGGAccountSession session = IGGAccountSession.currentSession;
			// This runs on the calling thread right after the runnable is posted, so it can finish
			// first. If no session exists at this moment, nothing is stored, and bInitAF blocks
			// any later attempt.
			if (session != null) {
				Context context = col.getContext();
				PreferencesUtils.putString(context, "IGGID_GAME_ID", IGGSDK.sharedInstance().getGameId());
				PreferencesUtils.putString(context, "IGGID_IGG_ID", session.getIGGId());
				PreferencesUtils.putString(context, "IGGID_IGG_SIGN_ID", session.getAccesskey());
			}
		}
	}

	/////////////////////////////////AppsFlyer////////////////////////////////////////
	static int nSignUpTimes=0;
	/**
	 * Does nothing once signUpFlag is true. nSignUpTimes counts scheduled retries, stops
	 * scheduling at 3 and is never reset here. The sign-up time and day2 = false are written only
	 * when the stored time is 0, so retries and later logins report the first time.
	 */
	public static void sendAfSignUpEvent() {

		LocalStorage accountPreferences = new LocalStorage(IGGSDK.sharedInstance().getApplication(), "appsflyer_event_file");
		boolean signup = accountPreferences.readBoolean("signUpFlag");
		if (!signup) {
			long times = accountPreferences.readLong("timeSignUp");
			if (0 == times) {
				Date TimeSignUp = new Date();
				accountPreferences.writeBoolean("day2", false);
				accountPreferences.writeLong("timeSignUp", TimeSignUp.getTime());
			}
			Log.v("AF", "AF SIGN_UP do start");
			// The AppsFlyer uid is read on the calling thread and captured for the worker.
			final String afid = AppsFlyerLib.getAppsFlyerUID(GameInstance);
			// Report the sign-up event on a worker thread, retrying on failure
			new Thread(new Runnable() {
				@Override
				public void run() {
					// If the lookup throws, the request still goes out with an empty
					// advertising_id.
					String advertisingId = "";
					try {
						AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(GameInstance.getApplicationContext());
						advertisingId = advertisingIdInfo.getId();
					} catch (Exception e) {
						e.printStackTrace();
					}
					LocalStorage accountPreferences = new LocalStorage(IGGSDK.sharedInstance().getApplication(), "appsflyer_event_file");
					IGGAccountSession session = IGGAccountSession.currentSession;
					long times = accountPreferences.readLong("timeSignUp");
					// The GET query carries the game id, the account id, the stored sign-up time,
					// the platform, the advertising id and the AppsFlyer uid.
					String url = "http://collect.example/client_singup_api.php?game_id=" + IGGSDK.sharedInstance().getGameId() + "&igg_id=" + session.getIGGId() + "&event_type=SIGN_UP&time="
							+ times + "&platform=android&advertising_id=" + advertisingId + "&afid=" + afid;

					String result = NetTool.executeHttpGet(url);
					Log.v("AF", "AF url: " + url);
					Log.v("AF", "AF sendAfSignUpEvent: " + result);
					// A null or empty reply is only logged and is not retried. A JSON reply with
					// result false schedules a retry after 10000 ms on a one-shot Timer that
					// cancels itself. A reply that fails to parse is neither flagged nor retried.
					if (result != null && result.length() > 0) {
						try {
							JSONObject json = new JSONObject(result);
							boolean bSignSuc = json.getBoolean("result");
							if (bSignSuc) {
								accountPreferences.writeBoolean("signUpFlag", true);
								Log.v("AF", "AF SIGN_UP do complete");
							} else {
								accountPreferences.writeBoolean("signUpFlag", false);
								if (nSignUpTimes < 3) {
									Timer timer = new Timer();
									timer.schedule(new TimerTask() {
										public void run() {
											timer.cancel();
											nSignUpTimes++;
											Log.v("AF", "AF SIGN_UP do fail Timer.schedule");
											sendAfSignUpEvent();
										}
									}, 10000);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Log.d("AF", "AF sendAfSignUpEvent is null");
					}
				}
			}).start();

		}
	}
}
