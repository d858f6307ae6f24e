/*
 * Keeps one object for the whole process. Its synchronized initialize and uninitialize update the
 * bookkeeping fields at once and queue the blocking GCM and push-server work. The worker has one
 * thread and an unbounded FIFO queue, so a register, a later unregister and an onDestroy cleanup
 * always run in the order they were queued. registrationId and gcm are touched only by queued
 * tasks, and that keeps them consistent without locks. Push-server answers are only logged;
 * callers never hear the outcome.
 */
package com.syvitia.sdk.push;

import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGService;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Push through Google Cloud Messaging: the device gets a registration id from GCM for the game's
 * sender id, and the IGG push server is told which IGG id that registration id belongs to.
 * Registration and unregistration run one after the other on a worker thread, in call order,
 * because GCM blocks. The worker thread ends when it has been idle for a while.
 */
public class IGGGCMPushNotification extends IGGPushNotification {

	private static final String TAG = "IGGGCMPushNotification";

	/**
	 * Created lazily by sharedInstance under the class lock.
	 */
	private static IGGGCMPushNotification instance;

	/**
	 * Tracks what has been queued, not what succeeded: it is true right after initialize even if
	 * the GCM registration later fails.
	 */
	private boolean isInitialized = false;

	/** The game and IGG id registered by the last initialize. */
	private String gameId;

	private String iggId;

	/** GCM's registration id; written and read on the worker thread only. */
	private String registrationId;

	/** Used on the worker thread only. */
	private GoogleCloudMessaging gcm;

	/**
	 * One core thread, one maximum thread and an unbounded queue. Tasks never run at the same time
	 * and are never rejected for lack of room. After 10 idle seconds the thread may exit, and a
	 * new one starts for the next task.
	 */
	private final ThreadPoolExecutor worker = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());

	private IGGGCMPushNotification() {
		// Lets even the single core thread time out, so an idle process holds no worker thread.
		worker.allowCoreThreadTimeOut(true);
	}

	static synchronized IGGGCMPushNotification sharedInstance() {
		if (instance == null) {
			instance = new IGGGCMPushNotification();
		}
		return instance;
	}

	/** Push needs the game's GCM sender id. */
	@Override
	public boolean isSupported() {
		String senderId = IGGSDK.sharedInstance().getGCMSenderId();
		return senderId != null && !senderId.equals("");
	}

	/**
	 * Registers the IGG id of the current game. A call for the id already registered only returns
	 * this object; a call for another id (or game) first takes the old registration back.
	 */
	@Override
	public synchronized IGGPushNotification initialize(final String IGGID) {
		// Example: registered as A in game 1, then initialize(B), or initialize(A) after the game
		// id changed to 2. A's unregister is queued first, then the new register, and the worker
		// runs them in that order.
		if (this.isInitialized && (!IGGID.equals(this.iggId)
				|| !IGGSDK.sharedInstance().getGameId().equals(this.gameId))) {
			uninitialize();
		}
		if (!this.isInitialized) {
			this.isInitialized = true;
			this.iggId = IGGID;
			this.gameId = IGGSDK.sharedInstance().getGameId();
			// Copied into finals so the task uses this call's values, not fields that a later
			// uninitialize may have cleared by the time the task runs.
			final String gameId = this.gameId;
			final String senderId = IGGSDK.sharedInstance().getGCMSenderId();
			worker.execute(new Runnable() {
				@Override
				public void run() {
					try {
						registrationId = gcm().register(senderId);
					} catch (IOException e) {
						Log.e(TAG, "GCM registration failed: " + e.getMessage());
						// The push server is not contacted. registrationId keeps its earlier
						// value, which is null after a completed unregister, and isInitialized
						// stays true.
						return;
					}
					HashMap<String, String> parameters = new HashMap<String, String>();
					parameters.put("m_game_id", gameId);
					parameters.put("m_iggid", IGGID);
					parameters.put("m_reg_id", registrationId);
					parameters.put("m_platform", "android");
					send("/device/register", parameters);
				}
			});
		}
		return this;
	}

	/** Takes the registered IGG id off the push server and drops the GCM registration. */
	public synchronized void uninitialize() {
		if (this.isInitialized) {
			// Captured before the fields are cleared below, because the queued task runs later.
			final String registeredIggId = this.iggId;
			final String gameId = this.gameId;
			worker.execute(new Runnable() {
				@Override
				public void run() {
					// Nothing was registered if GCM gave no registration id.
					if (registrationId == null) {
						return;
					}
					HashMap<String, String> parameters = new HashMap<String, String>();
					parameters.put("m_game_id", gameId);
					parameters.put("m_iggid", registeredIggId);
					parameters.put("m_reg_id", registrationId);
					// The push server gets the id before GCM unregisters and before the field is
					// cleared.
					send("/device/unregister", parameters);
					try {
						gcm().unregister();
					} catch (IOException e) {
						Log.e(TAG, "GCM unregistration failed: " + e.getMessage());
					}
					// Cleared even when GCM unregistration failed, so the task of a later
					// uninitialize returns early.
					registrationId = null;
				}
			});
			// Cleared at once, so a following initialize registers afresh even though the
			// unregister task has not run yet; queue order still puts that unregister first.
			this.gameId = null;
			this.iggId = null;
			this.isInitialized = false;
		}
	}

	/** The activity is gone: the GCM client is released once the queued work is done. */
	public void onDestroy() {
		// Queued like the other work, so any pending register or unregister is done with the
		// client before it is closed. A later call to gcm() fetches a new client.
		worker.execute(new Runnable() {
			@Override
			public void run() {
				if (gcm != null) {
					gcm.close();
					gcm = null;
				}
			}
		});
	}

	/**
	 * Fetches the client lazily on first use; register and unregister reach it only from worker
	 * tasks.
	 */
	private GoogleCloudMessaging gcm() {
		if (gcm == null) {
			gcm = GoogleCloudMessaging.getInstance(IGGSDK.sharedInstance().getApplication());
		}
		return gcm;
	}

	/** Posts to the push server; the answer is only logged. */
	private void send(final String path, HashMap<String, String> parameters) {
		// The request is asynchronous, and logging is the only effect of its result.
		new IGGService().CGIRequest(IGGURLHelper.getDeviceRegisterAPI(path), parameters,
				new IGGService.CGIRequestListener() {
					@Override
					public void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw) {
						if (error.isNone()) {
							Log.i(TAG, path + " done");
						} else {
							Log.e(TAG, path + " failed: " + responseRaw);
						}
					}
				});
	}
}
