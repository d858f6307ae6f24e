package standin;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the IGG pay server (not rebuilt). GET /api/get_game_card.php answers the game's
 * product list {"<id>":"<CUR>:<price>",...} from game_card.json beside this file (read from the
 * project directory). POST /google_play/submit.php is the payment gateway: it takes a paid Google
 * Play order of a listed product for an IGG id once, answering in the CGI envelope
 * {"errCode":"0","result":{"0":{"return":"1"}}}; "return" is "0" for an order it refuses.
 */
final class PayServer {

	private static final File CARDS = new File(System.getProperty("user.dir"), "stubs/host/standin/game_card.json");
	private static final Set<String> delivered = new HashSet<String>();

	private PayServer() {
	}

	static void register() {
		Servers.route("/api/get_game_card.php", PayServer::gameCards);
		Servers.route("/google_play/submit.php", PayServer::submit);
	}

	private static String gameCards(Servers.Request request) throws Exception {
		return new String(Files.readAllBytes(CARDS.toPath()), StandardCharsets.UTF_8);
	}

	private static synchronized String submit(Servers.Request request) throws Exception {
		String sku = request.params.get("sku");
		String orderId = request.params.get("order_id");
		boolean taken = "POST".equals(request.method) && !isEmpty(request.params.get("m_id"))
				&& !isEmpty(request.params.get("token")) && !isEmpty(orderId) && sku != null
				&& new JSONObject(gameCards(request)).has(sku) && delivered.add(orderId);
		return Servers.cgi("{\"errCode\":\"0\",\"result\":{\"0\":{\"return\":\"" + (taken ? 1 : 0) + "\"}}}");
	}

	private static boolean isEmpty(String text) {
		return text == null || text.isEmpty();
	}
}
