package com.syvitia.sdk;

import android.app.Application;
import android.util.Log;

import com.syvitia.sdk.IGGSDKConstant.IGGFamily;
import com.syvitia.sdk.IGGSDKConstant.IGGIDC;
import com.syvitia.sdk.IGGSDKConstant.IGGPlatform;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.push.IGGGeTuiPushStorageService;
import com.syvitia.sdk.push.IGGNotificationMessageCenter;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.EmulatorDetector;
import com.syvitia.util.EmulatorDetector.OnEmulatorDetectorListener;
import com.syvitia.util.FilterAndroidId;
import com.syvitia.util.FilterMacAddress;
import com.syvitia.util.UUIDUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The IGGSDK holds the global SDK configuration.
 *
 */
public class IGGSDK {

	/**
	 * The IGGSDKinitFinishListener adds callback into the sdk
	 **/
	public static interface IGGSDKinitFinishListener {
		/**
		 * Called by detectDeviceRegisterId once the device register id has been settled on one of
		 * its paths. It may be invoked from the emulator detector's callback rather than from
		 * inside initialize, and on a first run without a stored UID from the advertising-id
		 * callback on the main thread, after initialize has returned.
		 */
		void finish();
	}

	/** The shared instance. */
	private static IGGSDK instance;

	/** The list of observers notified of value changes. */
	private List<IGGSDKObservior> iggSdkObserversList = new ArrayList<IGGSDKObservior>();

	/**
	 * The current game id.
	 */
	private String gameId;

	/**
	 * The device registration id.
	 */
	private String deviceRegisterId;

	/** The platform. */
	private IGGPlatform platform;

	/** The application identifier. */
	private String appId;

	/** The secret key. */
	private String secretKey;

	/** The GCM sender id. */
	private String GCMSenderId;

	/** The application for extracting from android application context. */
	private Application application;

	/** Internal use */
	private String paymentKey;

	/**
	 * IDC.
	 */
	private IGGIDC IDC;
	/**
	 * Family.
	 */
	private IGGFamily family;

	/** China mainland flag */
	private boolean chinaMainland;

	/** Enhanced secret key. */
	private String enhancedSecretKey;

	/** useExternalStorage */
	private boolean useExternalStorage;

	private IGGGameDelegate gameDelegate;

	private IGGDevicePermissionsDelegate devicePermissionsDelegate;

	/** Notification definition */
	public class Notification {

		/** The Constant FIRST_START_UP. */
		public static final String FIRST_START_UP = "FIRST_START_UP";

		/** The Constant FIRST_LOGIN. */
		public static final String FIRST_LOGIN = "FIRST_LOGIN";
	}

	/**
	 * Instantiates a new iggsdk.
	 */
	private IGGSDK() {
		/** Default */
		this.setPlatform(IGGPlatform.IGG);
	}

	/* static methods */

	/**
	 * Shared instance.
	 * 
	 * @return the iggsdk
	 */
	public synchronized static IGGSDK sharedInstance() {
		// Lazily created. The method is synchronized on the class, so concurrent first calls still
		// share one instance.
		if (instance == null) {
			instance = new IGGSDK();
		}
		return instance;
	}

	/**
	 * This API being used to initialize IGG SDK
	 */
	public void initialize(final IGGSDKinitFinishListener listener) {
        // setApplication must be called before this. The message center and the device id
        // detection both read the application field.
        IGGAppProfile.sharedInstance().initialize();


		IGGNotificationMessageCenter.sharedInstance().init(this.getApplication());
		// Device id detection runs last, so the app profile and message center are set up before
		// the listener can fire.
		detectDeviceRegisterId(listener);

	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	/** Get app id */
	public String getAppId() {
		return this.appId;
	}

	/** Get game id */
	public String getGameId() {
		return this.gameId;
	}

	/** Set game id */
	public void setGameId(String gameId) {

		// The push storage gets the game id only when an application is already set.
		// setApplication does the reverse, so either call order leaves the game id in push
		// storage.
		this.gameId = gameId;

		if (this.application != null) {
			IGGGeTuiPushStorageService storageService = new IGGGeTuiPushStorageService(
					this.application);
			storageService.setGameId(this.gameId);
		}
		// Observers are told after storage is updated, on the caller's thread and in the order
		// they were added.
		onValueChanged("gameId", gameId);
	}

	/**
	 * This API being used to detect value changed
	 */
	private void onValueChanged(String keyPath, String newValue) {
		// The size is re-read on each pass, so an observer added during notification is called in
		// the same pass.
		for (int i = 0; i < iggSdkObserversList.size(); i++) {
			IGGSDKObservior observor = iggSdkObserversList.get(i);
			observor.SDKValueChanged(keyPath, newValue);
		}
	}

	/** This API being used to add observer object */
	public void addValueObservor(IGGSDKObservior observor) {
		// There is no duplicate check. An observer added twice is notified twice.
		iggSdkObserversList.add(observor);
	}

	/**
	 * Gets the device register id.
	 * 
	 * @return the device register id
	 */
	public String getDeviceRegisterId() {
		return deviceRegisterId;
	}

	/**
	 * Sets the device register id.
	 * 
	 * @param value
	 *            the new device register id
	 */
	public void setDeviceRegisterId(String value) {
		deviceRegisterId = value;
	}

	/**
	 * Gets the platform.
	 * 
	 * @return the platform
	 */
	public IGGPlatform getPlatform() {
		return platform;
	}

	/**
	 * Sets the platform.
	 * 
	 * @param value
	 *            the new platform
	 */
	public void setPlatform(IGGPlatform value) {
		platform = value;
	}

	/**
	 * Gets the secret key.
	 * 
	 * @return the secret key
	 */
	public String getSecretKey() {
		return secretKey;
	}

	/**
	 * Sets the secret key.
	 * 
	 * @param value
	 *            the new secret key
	 */
	public void setSecretKey(String value) {
		secretKey = value;
		// The enhanced key follows the secret key only while it is unset. Once set, by either
		// setter, a later setSecretKey leaves it unchanged.
		if (getEnhancedSecretKey() == null) {
			setEnhancedSecretKey(value);
		}
	}

	/**
	 * Gets the application.
	 * 
	 * @return the application
	 */
	public Application getApplication() {
		return this.application;
	}

	/**
	 * Sets the application.
	 * 
	 * @param app
	 *            the new application
	 */
	public void setApplication(Application app) {
		this.application = app;

		if (this.gameId != null) {
			IGGGeTuiPushStorageService storageService = new IGGGeTuiPushStorageService(
					this.application);
			storageService.setGameId(this.gameId);
		}

		// This replaces any earlier setAppId value with the package name, so setAppId must come
		// after this call to take effect. app must be non-null.
		this.appId = app.getPackageName();
	}

	/**
	 * Gets the gcm sender id.
	 * 
	 * @return the gcm sender id
	 */
	public String getGCMSenderId() {
		return GCMSenderId;
	}

	/**
	 * Sets the gcm sender id.
	 * 
	 * @param value
	 *            the new gcm sender id
	 */
	public void setGCMSenderId(String value) {
		GCMSenderId = value;
	}

	/* payment key */
	/**
	 * Gets the payment key.
	 * 
	 * @return the payment key
	 */
	public String getPaymentKey() {
		return this.paymentKey;
	}

	/**
	 * Sets the payment key.
	 * 
	 * @param value
	 *            the new payment key
	 */
	public void setPaymentKey(String value) {
		this.paymentKey = value;
	}

	/**
	 * Gets the IDC.
	 * 
	 * @return the IDC
	 */
	public IGGIDC getIDC() {
		return IDC;
	}

	/**
	 * Sets the current IDC node.
	 * 
	 * 
	 */
	public void setIDC(IGGIDC IDC) {
		this.IDC = IDC;
	}

	/**
	 * Gets the family.
	 * 
	 * @return the family
	 */
	public IGGFamily getFamily() {
		// An unset family reads as IGG. IGGURLBundle reads this once, when it is first created.
		if (this.family == null) {
			return IGGFamily.IGG;
		}
		return this.family;
	}

	/**
	 * Set family.
	 * 
	 * 
	 */
	public void setFamily(IGGFamily family) {
		this.family = family;
	}

	/**
	 * Gets the enhanced secret key.
	 * 
	 * @return the enhanced secret key
	 * 
	 */
	public String getEnhancedSecretKey() {
		return this.enhancedSecretKey;
	}

	/**
	 * Sets the enhanced secret key.
	 * 
	 * 
	 */
	public void setEnhancedSecretKey(String enhancedSecretKey) {
		this.enhancedSecretKey = enhancedSecretKey;
	}

	/**
	 * @return the chinaMainland
	 */
	public boolean isChinaMainland() {
		return chinaMainland;
	}

	/**
	 * @param chinaMainland
	 *            set China mainland flag
	 */
	public void setChinaMainland(boolean chinaMainland) {
		this.chinaMainland = chinaMainland;
	}

	/**
	 * @return the useExternalStorage
	 */
	public boolean isUseExternalStorage() {
		return useExternalStorage;
	}

	/**
	 * @param useExternalStorage
	 *            the useExternalStorage to set
	 */
	public void setUseExternalStorage(boolean useExternalStorage) {
		this.useExternalStorage = useExternalStorage;
	}

	/**
	 * @return the gameDelegate
	 */
	public IGGGameDelegate getGameDelegate() {
		return gameDelegate;
	}

	/**
	 * @param gameDelegate
	 *            the gameDelegate to set
	 */
	public void setGameDelegate(IGGGameDelegate gameDelegate) {
		this.gameDelegate = gameDelegate;
	}

	/**
	 * @return the devicePermissionsDelegate
	 */
	public IGGDevicePermissionsDelegate getDevicePermissionsDelegate() {
		return devicePermissionsDelegate;
	}

	/**
	 * @param devicePermissionsDelegate
	 *            the devicePermissionsDelegate to set
	 */
	public void setDevicePermissionsDelegate(
			IGGDevicePermissionsDelegate devicePermissionsDelegate) {
		this.devicePermissionsDelegate = devicePermissionsDelegate;
	}

	/**
	 * This API being used to detect DeviceRegisterId
	 */
	private void detectDeviceRegisterId(final IGGSDKinitFinishListener listener) {

        // A valid restored session reuses the stored device UID. Otherwise the id is rebuilt from
        // emulator detection, the SD-card UUID, or hardware ids.
        final IGGDeviceStorage deviceStorage = new IGGDeviceStorage(application);
        IGGAccountSession session = IGGAccountSession.restoreAsCurrent();
        if (!session.isValid()) {
			EmulatorDetector.with(IGGSDK.sharedInstance().getApplication())
					.addPackageName("com.bluestacks").setDebug(true)
					.detect(new OnEmulatorDetectorListener() {

						@Override
						public void onResult(boolean isEmulator) {
							// On an emulator the id takes the form "uuid=<value>". Only the
							// emulator flag is persisted, not the device UID.
							if (isEmulator) {
								Log.i("loginAsGuest", "uuid as deviceid");

								// On emulators the generated UUID is the device id.
								String uuid = UUIDUtil.getUUID(IGGSDK.sharedInstance().getApplication());
								if (uuid != null) {
									IGGSDK.this.setDeviceRegisterId("uuid=" + uuid);
									Log.i("loginAsGuest", "uuid=" + uuid);
                                    deviceStorage.setEmulatorFlag(true);
                                    listener.finish();
                                }

							} else {
								String uuid = UUIDUtil.getSDUUID(IGGSDK
										.sharedInstance().getApplication());
								// A non-empty SD-card UUID wins over every hardware id and is
								// persisted in the same "uuid=" form. An unreadable one (null)
								// counts as none, so the hardware ids below are used.
								if (uuid == null) {
									uuid = "";
								}
								if (uuid != null) {
									if (!uuid.equals("")) {
                                        deviceStorage.setDeviceUID("uuid=" + uuid);
                                        IGGSDK.this.setDeviceRegisterId("uuid=" + uuid);
                                        listener.finish();
									} else {
                                        // currentDeviceUID must not return null, because equals is
                                        // called on its result.
                                        String oldDeviceUID = deviceStorage
												.currentDeviceUID();
										// First run with nothing stored. The aid is tried first,
										// and a valid MAC then replaces it with "mac=M,aid=A", or
										// "mac=M" when there is no aid.
										if (oldDeviceUID.equals("")) {
											String androidId = DeviceUtil
													.getFilterAndroidId(IGGSDK.this.application);
											if (androidId != null
													&& !androidId.equals("")) {
                                                deviceStorage.setDeviceUID("aid=" + androidId);
                                                IGGSDK.this
														.setDeviceRegisterId("aid=" + androidId);
											}
											// MAC address
											String macAdress = DeviceUtil
													.getFilterLocalMacAddress(IGGSDK.this.application);
											if (macAdress != null
													&& !macAdress.equals("")) {
												if (androidId != null
														&& !androidId
																.equals("")) {
                                                    deviceStorage
															.setDeviceUID("mac="
																	+ macAdress
																	+ ",aid="
																	+ androidId);
                                                    IGGSDK.this
															.setDeviceRegisterId("mac="
																	+ macAdress
																	+ ",aid="
																	+ androidId);
												} else {
                                                    deviceStorage
															.setDeviceUID("mac="
																	+ macAdress);
                                                    IGGSDK.this
															.setDeviceRegisterId("mac="
																	+ macAdress);
												}
											}

											// Google advertising id
											DeviceUtil
													.getAdvertisingId(new DeviceUtil.getAdvertisingIdListener() {
														// When an advertising id arrives, it replaces
														// whatever the steps above stored. MAC and aid parts
														// are kept only if the filters accept them, e.g.
														// "gaid=G,mac=M,aid=A", "gaid=G,aid=A" or "gaid=G".
														@Override
														public void onRequestFinished(
																String AdId) {
															if (AdId != null
																	&& !AdId.equals("")) {
																String newDeviceId = "gaid="
																		+ AdId
																		+ ",mac="
																		+ macAdress
																		+ ",aid="
																		+ androidId;
																if (macAdress != null
																		&& !macAdress
																				.equals("")
																		&& !FilterMacAddress
																				.isInvalidMacAdress(macAdress)) {
																	if (androidId != null
																			&& !androidId
																					.equals("")) {
																		
																		newDeviceId = "gaid="
																				+ AdId
																				+ ",mac="
																				+ macAdress
																				+ ",aid="
																				+ androidId;
																	} else {
																		newDeviceId = "gaid="
																				+ AdId
																				+ ",mac="
																				+ macAdress;
																	}
																} else {
																	if (androidId != null
																			&& !androidId
																					.equals("")
																			&& !FilterAndroidId
																					.isInvalidAndroidId(androidId)) {
																		newDeviceId = "gaid="
																				+ AdId
																				+ ",aid="
																				+ androidId;
																	} else {
																		newDeviceId = "gaid="
																				+ AdId;
																	}
																}
                                                                deviceStorage
																		.setDeviceUID(newDeviceId);
                                                                IGGSDK.this
																		.setDeviceRegisterId(newDeviceId);
															}
															// The first run finishes here, with or
															// without an advertising id.
															listener.finish();
														}
													});
											// This logs the stored UID at this point, which can
											// differ from the value the advertising-id callback
											// later writes.
											Log.i("IGGSDK",
													" first currentDeviceUID:"
                                                            + deviceStorage.currentDeviceUID());
										} else { // old DeviceUID not empty
											// A bare value with no ',' or '=' is treated as a MAC
											// and rewritten with the "mac=" prefix, e.g. "M"
											// becomes "mac=M".
											if (!oldDeviceUID.equals("")
													&& oldDeviceUID
															.indexOf(",") == -1
													&& oldDeviceUID
															.indexOf("=") == -1) { // only mac deviceId
												if (oldDeviceUID
														.indexOf("mac=") == -1) { // eg: deviceId:xxxxxxx
													oldDeviceUID = "mac="
                                                            + oldDeviceUID;
                                                    deviceStorage
															.setDeviceUID(oldDeviceUID);
												} else {
													oldDeviceUID = "mac="
															+ oldDeviceUID
																	.replaceAll(
																			"mac=",
                                                                            "");
                                                    deviceStorage
															.setDeviceUID(oldDeviceUID);
												}
												IGGSDK.this
														.setDeviceRegisterId(oldDeviceUID);
											} else if (oldDeviceUID.indexOf(",") == -1) { // one part: "aid=A", "mac=M", "gaid=G" or "uuid=U"
												IGGSDK.this.setDeviceRegisterId(oldDeviceUID);
											}

											// Multi-part ids are rebuilt in the fixed order gaid,
											// mac, aid. MAC and aid pass through their filters,
											// and a part whose filter returns "" is dropped. For
											// example, "aid=A,gaid=G" becomes "gaid=G,aid=A".
											if (!oldDeviceUID.equals("")
													&& oldDeviceUID
															.indexOf(",") != -1
													&& oldDeviceUID
															.indexOf("=") != -1) { // deviceId = gaid+mac+aid or mac+aid

												String gaidStr = "", macStr = "", aidStr = "";
												String[] ary = oldDeviceUID
														.split(",");
												for (int i = 0; i < ary.length; i++) {
													if (ary[i].split("=")[0]
															.equals("gaid")) {
														gaidStr = ary[i];
													}
													if (ary[i].split("=")[0]
															.equals("mac")) {
														macStr = FilterMacAddress
																.filterIsInvalidMacAdress(ary[i]);
													}
													if (ary[i].split("=")[0]
															.equals("aid")) {
														aidStr = FilterAndroidId
																.filterIsInvalidAndroidId(ary[i]);
													}
												}
												String resultStr = "";
												if (!gaidStr.equals("")) {
													resultStr += gaidStr + ",";
												}
												if (!macStr.equals("")) {
													resultStr += macStr + ",";
												}
												if (!aidStr.equals("")) {
													resultStr += aidStr + ",";
												}
												// Each kept part was appended with a trailing comma.
												// This removes the last one.
												resultStr = resultStr
														.substring(
																0,
																resultStr
																		.length() - 1);
                                                deviceStorage
														.setDeviceUID(resultStr);
												IGGSDK.this
														.setDeviceRegisterId(resultStr);
											}
											// The stored-UID branch finishes here; the first run
											// finishes in the advertising-id callback.
											listener.finish();
										}
										Log.e("IGGSDK",
												" two currentDeviceUID:"
                                                        + deviceStorage.currentDeviceUID());
										Log.e("IGGSDK",
												"FISRST IGGSDK.sharedInstance().getDeviceRegisterId():"
														+ IGGSDK.sharedInstance()
																.getDeviceRegisterId());
									}
                                }
							}
						}

					});
		} else { // auto login
            // Auto login keeps the stored UID, only normalising a bare legacy value.
            String storedDeviceUID = deviceStorage.currentDeviceUID();
			if (!storedDeviceUID.equals("") //deviceId  !=  gaid+mac+aid or mac+aid
					&& storedDeviceUID.indexOf(",") == -1
					&& storedDeviceUID.indexOf("=") == -1) {
				// The MAC filter runs before the prefix is added. If it returns "", nothing is
				// written and the device register id stays as it was.
				storedDeviceUID = FilterMacAddress
						.filterIsInvalidMacAdress(storedDeviceUID);
				if(!storedDeviceUID.equals("")){
					if(storedDeviceUID.indexOf("mac=")==-1){
						storedDeviceUID = "mac=" + storedDeviceUID ;
                        deviceStorage .setDeviceUID(storedDeviceUID);
						this.setDeviceRegisterId(storedDeviceUID);
					}else{
						storedDeviceUID = "mac=" +  storedDeviceUID.replaceAll("mac=", "");
                        deviceStorage .setDeviceUID(storedDeviceUID);
						this.setDeviceRegisterId(storedDeviceUID);
					}
				}
			} else {// gaid+mac+aid or gaid+aid or gaid 
				// An empty stored value also lands here and is set as is.
				this.setDeviceRegisterId(storedDeviceUID);
			}
			listener.finish();
			Log.e("IGGSDK",  "IGGSDK.sharedInstance().getDeviceRegisterId():"+ sharedInstance().getDeviceRegisterId());
			Log.i("IGGSDK", "auto login currentDeviceUID:"+ deviceStorage.currentDeviceUID());
		}

	}
}
