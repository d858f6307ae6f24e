package standin;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the IGG account server (the cgi host's login and bind paths) and the collect
 * server's sign-up path (not rebuilt), which accepts the IGG ids issued here. Accounts live in
 * memory: a guest id gets the same IGG id each time; an access key resolves to the account it was
 * issued to until its keep_time runs out (or expireKeys); a third-party id (Google e-mail, Facebook
 * user id, read from its token, see the Google and Facebook stand-ins) logs in to the account it is
 * bound to, a new account bound to it when unbound, and binding it to another account answers
 * errCode 10023. Answers follow the SDK's CGI rules: the JSON, then the 32-character trailer;
 * result or result["0"] as the caller reads it.
 */
public final class AccountServer {

	private static final class Key {
		String iggId;
		String loginType;
		String platformUid;
		int keepTime;
		long expiresAt;
	}

	private static final Map<String, String> guests = new HashMap<String, String>();
	private static final Map<String, String> thirdParty = new HashMap<String, String>();
	private static final Map<String, Key> keys = new HashMap<String, Key>();
	private static final SecureRandom random = new SecureRandom();
	private static long lastIggId = 100000000L;

	private AccountServer() {
	}

	static void register() {
		Servers.route("/public/guest_user_login_igg", AccountServer::guestLogin);
		Servers.route("/iggaccount/CheckHasBind", AccountServer::checkHasBind);
		Servers.route("/public/get_iggid_by_key", AccountServer::keyLogin);
		Servers.route("/public/google_plus_login_igg", AccountServer::googleLogin);
		Servers.route("/public/3rd_guest_login_igg_by_key", AccountServer::facebookLogin);
		Servers.route("/public/GuestBind3rdByKey", AccountServer::bind);
		Servers.route("/client_singup_api.php", AccountServer::signUp);
	}

	/** The IGG id an issued access key belongs to; null for a key unknown or expired. */
	public static synchronized String iggIdForKey(String accessKey) {
		Key key = keys.get(accessKey);
		return key == null || key.expiresAt < System.currentTimeMillis() ? null : key.iggId;
	}

	/** Test switch: every access key issued so far expires now. */
	public static synchronized void expireKeys() {
		for (Key key : keys.values()) {
			key.expiresAt = 0;
		}
	}

	private static synchronized String guestLogin(Servers.Request request) {
		String guest = request.params.get("m_guest");
		if (guest == null || guest.isEmpty()) {
			return error("100007", "Error parameter:m_guest");
		}
		String iggId = guests.get(guest);
		if (iggId == null) {
			iggId = String.valueOf(++lastIggId);
			guests.put(guest, iggId);
		}
		return Servers.cgi("{\"errCode\":\"0\",\"result\":{\"0\":" + login(iggId, "guest", guest, request) + "}}");
	}

	/** The collect server's sign-up event: true for an IGG id this server issued, else false. */
	private static synchronized String signUp(Servers.Request request) {
		String iggId = request.params.get("igg_id");
		return "{\"result\":" + (guests.containsValue(iggId) || thirdParty.containsValue(iggId)) + "}";
	}

	private static synchronized String checkHasBind(Servers.Request request) {
		String iggId = request.params.get("m_id");
		return Servers.cgi("{\"errCode\":\"0\",\"result\":{\"0\":{\"return\":\"" + (thirdParty.containsValue(iggId) ? "1" : "0") + "\"}}}");
	}

	private static synchronized String keyLogin(Servers.Request request) {
		Key key = keys.get(request.params.get("signed_key"));
		if (key == null) {
			return error("100001", "Error parameter:signed_key");
		}
		if (key.expiresAt < System.currentTimeMillis()) {
			return error("100010", "signed_key expired");
		}
		return Servers.cgi("{\"errCode\":\"0\",\"result\":{\"iggid\":\"" + key.iggId + "\",\"login_type\":\"" + key.loginType
				+ "\",\"platformUid\":\"" + key.platformUid + "\",\"keep_time\":\"" + key.keepTime + "\"}}");
	}

	private static synchronized String googleLogin(Servers.Request request) {
		String email = subject(request.params.get("m_google_plus_token"), "ya29");
		if (email == null) {
			return error("100005", "Error parameter:m_google_plus_token");
		}
		String iggId = boundAccount("googleplus", email);
		return Servers.cgi("{\"errCode\":\"0\",\"result\":{\"0\":" + login(iggId, "googleplus", email, request) + "}}");
	}

	private static synchronized String facebookLogin(Servers.Request request) {
		String userId = request.params.get("platform_id");
		if (!"Facebook".equals(request.params.get("s_type")) || userId == null
				|| !userId.equals(subject(request.params.get("platform_key"), "EAA"))) {
			return error("100005", "Error parameter:platform_key");
		}
		String iggId = boundAccount("Facebook", userId);
		return Servers.cgi("{\"errCode\":\"0\",\"result\":{\"iggid\":\"" + iggId + "\",\"access_key\":\""
				+ issue(iggId, "Facebook", userId, request) + "\",\"platformUid\":\"" + userId + "\"}}");
	}

	private static synchronized String bind(Servers.Request request) {
		Key key = keys.get(request.params.get("access_key"));
		if (key == null || key.expiresAt < System.currentTimeMillis()) {
			return error("100001", "Error parameter:access_key");
		}
		String type = request.params.get("s_type");
		String id = subject(request.params.get("3rd_access_key"), "Facebook".equals(type) ? "EAA" : "ya29");
		if (id == null || !("Facebook".equals(type) || "googleplus".equals(type))) {
			return error("100005", "Error parameter:3rd_access_key");
		}
		String owner = thirdParty.get(type + ":" + id);
		if (owner != null && !owner.equals(key.iggId)) {
			return error("10023", "The account is bound to another IGG id");
		}
		thirdParty.put(type + ":" + id, key.iggId);
		return Servers.cgi("{\"errCode\":\"0\",\"result\":{\"0\":{\"return\":\"1\"}}}");
	}

	/** The account bound to the third-party id; a new account bound to it when there is none. */
	private static String boundAccount(String type, String id) {
		String iggId = thirdParty.get(type + ":" + id);
		if (iggId == null) {
			iggId = String.valueOf(++lastIggId);
			thirdParty.put(type + ":" + id, iggId);
		}
		return iggId;
	}

	/** The login fields of result["0"], with a new key of the account. */
	private static String login(String iggId, String loginType, String platformUid, Servers.Request request) {
		return "{\"iggid\":\"" + iggId + "\",\"login\":\"1\",\"access_key\":\"" + issue(iggId, loginType, platformUid, request) + "\",\"platformUid\":\""
				+ platformUid + "\",\"hasbind\":\"" + (thirdParty.containsValue(iggId) ? "1" : "0") + "\"}";
	}

	/** Issues a new access key to the account, valid for the request's keep_time seconds. */
	private static String issue(String iggId, String loginType, String platformUid, Servers.Request request) {
		Key key = new Key();
		key.iggId = iggId;
		key.loginType = loginType;
		key.platformUid = platformUid;
		try {
			key.keepTime = Integer.parseInt(request.params.get("keep_time"));
		} catch (NumberFormatException e) {
			key.keepTime = 0;
		}
		key.expiresAt = key.keepTime > 0 ? System.currentTimeMillis() + key.keepTime * 1000L : Long.MAX_VALUE;
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder text = new StringBuilder();
		for (byte b : bytes) {
			text.append(String.format("%02x", b & 0xff));
		}
		keys.put(text.toString(), key);
		return text.toString();
	}

	/** The third-party id a stand-in token "<prefix>.<id, URL-safe Base64>.<random>" carries; null if none. */
	private static String subject(String token, String prefix) {
		String[] parts = token == null ? new String[0] : token.split("\\.");
		if (parts.length != 3 || !parts[0].equals(prefix)) {
			return null;
		}
		try {
			return new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static String error(String errCode, String errStr) {
		return Servers.cgi("{\"errCode\":\"" + errCode + "\",\"errStr\":\"" + errStr + "\"}");
	}
}
