package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the IGG app-config servers (config.gamehub.example, cdn-dist.example and
 * config-snd.gamehub.example: GET /appconf/<gameId>/server_config) and the IGG push server
 * (push.gamehub.example: POST /device/register and /device/unregister), not rebuilt.
 * The config answer is a small config text for the game with the header
 * X-IGG: "1,<configId>,<updateAt>,21,SND;ts=<server time in seconds>;ip=<client ip>".
 * setDown(true) makes the config servers answer 503 with no body, as when the servers behind
 * these hosts are down. The push server keeps in memory which registration id each game's IGG id
 * is registered with, and answers in the CGI envelope.
 */
public final class ConfigServer {

	private static final String PREFIX = "/appconf/";

	/** When the config published here was last changed: the start of the stand-in. */
	private static final long UPDATED_AT = System.currentTimeMillis() / 1000;

	private static volatile boolean down = false;

	/** "<gameId>/<iggId>" to registration id. */
	private static final Map<String, String> pushRegistrations = new ConcurrentHashMap<String, String>();

	private ConfigServer() {
	}

	static void register() {
		Servers.route(PREFIX, ConfigServer::appConfig);
		Servers.route("/device/register", ConfigServer::deviceRegister);
		Servers.route("/device/unregister", ConfigServer::deviceUnregister);
	}

	/** Down, the config servers answer every request with 503 and no body. */
	public static void setDown(boolean value) {
		down = value;
	}

	/** The registration id the push server holds for the game's IGG id, null when none. */
	public static String pushRegistration(String gameId, String iggId) {
		return pushRegistrations.get(gameId + "/" + iggId);
	}

	private static String appConfig(Servers.Request request) {
		if (down) {
			request.status = 503;
			return "";
		}
		String[] parts = request.path.substring(PREFIX.length()).split("/");
		if (parts.length != 2 || !parts[1].equals("server_config")) {
			request.status = 404;
			return "";
		}
		long now = System.currentTimeMillis() / 1000;
		// Every client of the stand-ins runs on this machine.
		request.headers.put("X-IGG", "1,1," + UPDATED_AT + ",21,SND;ts=" + now + ";ip=127.0.0.1");
		return "{\"game_id\":\"" + parts[0] + "\",\"maintenance\":false}";
	}

	private static String deviceRegister(Servers.Request request) {
		String gameId = request.params.get("m_game_id");
		String iggId = request.params.get("m_iggid");
		String registrationId = request.params.get("m_reg_id");
		if (gameId == null || iggId == null || registrationId == null || registrationId.isEmpty()) {
			return Servers.cgi("{\"errCode\":\"100001\",\"errStr\":\"missing parameter\"}");
		}
		pushRegistrations.put(gameId + "/" + iggId, registrationId);
		return Servers.cgi("{\"errCode\":\"0\",\"result\":{\"0\":{\"return\":\"1\"}}}");
	}

	private static String deviceUnregister(Servers.Request request) {
		String key = request.params.get("m_game_id") + "/" + request.params.get("m_iggid");
		String registrationId = request.params.get("m_reg_id");
		if (registrationId == null || !registrationId.equals(pushRegistrations.get(key))) {
			return Servers.cgi("{\"errCode\":\"100002\",\"errStr\":\"not registered\"}");
		}
		pushRegistrations.remove(key);
		return Servers.cgi("{\"errCode\":\"0\",\"result\":{\"0\":{\"return\":\"1\"}}}");
	}
}
