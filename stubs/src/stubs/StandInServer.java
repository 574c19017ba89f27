// Stands in for the event's servers (images, ads, the remote calendar and the user-profile sync),
// which can't be had here. It serves the files of a folder and keeps the profile items each user
// sends. The JDK's HTTP server with org.json; it listens on 127.0.0.1 only.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInServer
{
	private final File root;
	private final HttpServer server;
	// Users by id, each as the user object of its last sync.
	private final Map<String, JSONObject> users = new LinkedHashMap<>();
	// Items as sent, with the sender ("userid") and the change counter ("seq") added.
	private final List<JSONObject> items = new ArrayList<>();
	private long seq = 0;

	public StandInServer(File root, int port) throws IOException
	{
		this.root = root.getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::ServeFile);
		server.createContext("/sync", this::Sync);
	}

	public void start()
	{
		server.start();
	}

	public void stop()
	{
		server.stop(0);
	}

	private void Answer(HttpExchange exchange, int code, String type, byte[] body) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private void ServeFile(HttpExchange exchange) throws IOException
	{
		File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
		if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile())
		{
			Answer(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		String type = URLConnection.guessContentTypeFromName(file.getName());
		Answer(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
	}

	/**
	 * Request {user, mode, since, items}; answer {ts, items, users}. ts is the server's change
	 * counter; "since" is the ts of the user's last answer of that mode. For "disc" the answer holds
	 * the disc items of other users; for "normal" the "nto" items addressed to the user, as
	 * perm "nfrom", table "message", tid = the sender. Both also hold the user's own items of the
	 * mode (disc: "disc", normal: "priv") that another request changed, for the user's other devices.
	 */
	private synchronized void Sync(HttpExchange exchange) throws IOException
	{
		try
		{
			JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			JSONObject user = request.getJSONObject("user");
			String me = user.getString("id");
			String mode = request.getString("mode");
			long since = request.getLong("since");
			users.put(me, user);

			long posted = seq;
			JSONArray sent = request.getJSONArray("items");
			for (int i = 0; i < sent.length(); i++)
			{
				JSONObject item = sent.getJSONObject(i);
				item.put("userid", me);
				item.put("seq", ++seq);
				items.removeIf(old -> me.equals(old.optString("userid")) && SameKey(old, item));
				items.add(item);
			}

			JSONArray answerItems = new JSONArray();
			for (JSONObject item : items)
			{
				if (item.getLong("seq") <= since)
					continue;
				if (item.getString("userid").equals(me))
				{
					if (item.getLong("seq") <= posted && item.getString("perm").equals(mode.equals("disc") ? "disc" : "priv"))
						answerItems.put(item);
				}
				else if (mode.equals("disc") && item.getString("perm").equals("disc"))
					answerItems.put(item);
				else if (mode.equals("normal") && item.getString("perm").equals("nto") && item.getString("tid").equals(me))
				{
					JSONObject message = new JSONObject(item.toString());
					message.put("perm", "nfrom");
					message.put("table", "message");
					message.put("tid", item.getString("userid"));
					answerItems.put(message);
				}
			}
			JSONObject answer = new JSONObject();
			answer.put("ts", seq);
			answer.put("items", answerItems);
			answer.put("users", new JSONArray(users.values()));
			Answer(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
		}
		catch (JSONException e)
		{
			Answer(exchange, 400, "text/plain", new byte[0]);
		}
	}

	private static boolean SameKey(JSONObject a, JSONObject b)
	{
		for (String key : new String[] {"perm", "table", "type", "tid", "idx"})
		{
			if (!a.optString(key).equals(b.optString(key)))
				return false;
		}
		return true;
	}
}
