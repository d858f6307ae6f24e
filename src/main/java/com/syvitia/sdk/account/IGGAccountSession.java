/*
 * A session lives in two places: the static currentSession and a LocalStorage file under fixed
 * keys. saveAsCurrent writes every field and sets currentSession. restoreAsCurrent reads the same
 * keys back and replaces currentSession, without checking the values against the server.
 */
package com.syvitia.sdk.account;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant.IGGLoginType;
import com.syvitia.util.LocalStorage;

import java.util.HashMap;
import java.util.Map;

/**
 * The IGG account session: IGG id, access key, bind flag, login type and extras ("email" for
 * Google Play sessions). Every login saves its session and makes it current; restoreAsCurrent
 * reads the saved one back.
 */
public class IGGAccountSession {

	private static final String SESSION_FILE = "IGG_ACCOUNT_SESSION_FILE";

	/** The session of the player logged in now. Null until restored or logged in. */
	public static IGGAccountSession currentSession = null;

	private String iggId;
	private String accesskey;
	private boolean hasBind;
	private IGGLoginType loginType;
	private Map<String, Object> extra;

	IGGAccountSession(String iggId, String accesskey, boolean hasBind, IGGLoginType loginType, Map<String, Object> extra) {
		// Null becomes "", so isValid and the callers that compare with "" never meet null.
		this.iggId = iggId == null ? "" : iggId;
		this.accesskey = accesskey == null ? "" : accesskey;
		this.hasBind = hasBind;
		this.loginType = loginType;
		this.extra = extra;
	}

	/**
	 * Restores the last saved session and makes it current. Never null: with nothing saved the
	 * session is empty and invalid.
	 */
	public static IGGAccountSession restoreAsCurrent() {
		LocalStorage storage = new LocalStorage(IGGSDK.sharedInstance().getApplication(), SESSION_FILE);
		String type = storage.readString("login_type");
		String email = storage.readString("email");
		Map<String, Object> extra = new HashMap<String, Object>();
		// Only a non-empty stored e-mail goes into extras; saveAsCurrent stores "" when there is
		// none, so a round trip keeps extras empty.
		if (email != null && !email.equals("")) {
			extra.put("email", email);
		}
		currentSession = new IGGAccountSession(storage.readString("igg_id"), storage.readString("access_key"),
				storage.readBoolean("has_bind"),
				type == null || type.equals("") ? IGGLoginType.NONE : IGGLoginType.valueOf(type), extra);
		return currentSession;
	}

	/** Saves this session for the next start and makes it current. */
	void saveAsCurrent() {
		LocalStorage storage = new LocalStorage(IGGSDK.sharedInstance().getApplication(), SESSION_FILE);
		storage.writeString("igg_id", iggId);
		storage.writeString("access_key", accesskey);
		storage.writeBoolean("has_bind", hasBind);
		storage.writeString("login_type", loginType.name());
		storage.writeString("email", extra.containsKey("email") ? (String) extra.get("email") : "");
		currentSession = this;
	}

	/** True when the session has an IGG id and an access key. */
	public boolean isValid() {
		// Only the stored fields are tested; a valid session can still be rejected by the server,
		// which is what keyLogin checks.
		return !iggId.equals("") && !accesskey.equals("");
	}

	public String getIGGId() {
		return iggId;
	}

	public String getAccesskey() {
		return accesskey;
	}

	/** Changes the key of this session object only; the saved session keeps its key. */
	public void setAccesskey(String accesskey) {
		this.accesskey = accesskey;
	}

	public boolean isHasBind() {
		return hasBind;
	}

	public void setHasBind(boolean hasBind) {
		// Like setAccesskey, this changes the object only, until saveAsCurrent runs.
		this.hasBind = hasBind;
	}

	public IGGLoginType getLoginType() {
		return loginType;
	}

	public Map<String, Object> getExtra() {
		return extra;
	}
}
