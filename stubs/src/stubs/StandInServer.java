// Stands in for the event's servers (images, ads, the remote calendar and the user-profile sync),
// which can't be had here. It serves the files of a folder and keeps the profile items each user
// sends. JDK only; it listens on 127.0.0.1 only.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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
	private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
	// Items as sent, with the sender ("userid") and the change counter ("seq") added.
	private final List<Map<String, Object>> items = new ArrayList<>();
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
	 * perm "nfrom", table "message", tid = the sender.
	 */
	@SuppressWarnings("unchecked")
	private synchronized void Sync(HttpExchange exchange) throws IOException
	{
		Map<String, Object> request;
		try
		{
			request = (Map<String, Object>) new Json(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).Value();
		}
		catch (RuntimeException e)
		{
			Answer(exchange, 400, "text/plain", new byte[0]);
			return;
		}
		Map<String, Object> user = (Map<String, Object>) request.get("user");
		String me = String.valueOf(user.get("id"));
		String mode = String.valueOf(request.get("mode"));
		long since = Long.parseLong(String.valueOf(request.get("since")));
		users.put(me, user);

		for (Object o : (List<Object>) request.get("items"))
		{
			Map<String, Object> item = (Map<String, Object>) o;
			item.put("userid", me);
			item.put("seq", ++seq);
			items.removeIf(old -> me.equals(old.get("userid")) && SameKey(old, item));
			items.add(item);
		}

		List<Object> answerItems = new ArrayList<>();
		for (Map<String, Object> item : items)
		{
			if ((Long) item.get("seq") <= since || item.get("userid").equals(me))
				continue;
			if (mode.equals("disc") && item.get("perm").equals("disc"))
				answerItems.add(item);
			else if (mode.equals("normal") && item.get("perm").equals("nto") && item.get("tid").equals(me))
			{
				Map<String, Object> message = new LinkedHashMap<>(item);
				message.put("perm", "nfrom");
				message.put("table", "message");
				message.put("tid", item.get("userid"));
				answerItems.add(message);
			}
		}
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("ts", seq);
		answer.put("items", answerItems);
		answer.put("users", new ArrayList<Object>(users.values()));
		Answer(exchange, 200, "application/json", Json.Write(answer).getBytes(StandardCharsets.UTF_8));
	}

	private static boolean SameKey(Map<String, Object> a, Map<String, Object> b)
	{
		for (String key : new String[] {"perm", "table", "type", "tid", "idx"})
		{
			if (!String.valueOf(a.get(key)).equals(String.valueOf(b.get(key))))
				return false;
		}
		return true;
	}

	/** Just enough JSON: objects, arrays, strings, numbers (kept as text), true, false, null. */
	private static class Json
	{
		private final String s;
		private int i = 0;

		Json(String s)
		{
			this.s = s;
		}

		private char Next()
		{
			while (Character.isWhitespace(s.charAt(i)))
				i++;
			return s.charAt(i);
		}

		Object Value()
		{
			char c = Next();
			if (c == '{')
			{
				Map<String, Object> map = new LinkedHashMap<>();
				i++;
				while (Next() != '}')
				{
					String key = (String) Value();
					Next();
					i++; // ':'
					map.put(key, Value());
					if (Next() == ',')
						i++;
				}
				i++;
				return map;
			}
			if (c == '[')
			{
				List<Object> list = new ArrayList<>();
				i++;
				while (Next() != ']')
				{
					list.add(Value());
					if (Next() == ',')
						i++;
				}
				i++;
				return list;
			}
			if (c == '"')
			{
				StringBuilder sb = new StringBuilder();
				for (i++; s.charAt(i) != '"'; i++)
				{
					char ch = s.charAt(i);
					if (ch == '\\')
					{
						ch = s.charAt(++i);
						if (ch == 'u')
						{
							ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
							i += 4;
						}
						else if ("bfnrt".indexOf(ch) >= 0)
							ch = "\b\f\n\r\t".charAt("bfnrt".indexOf(ch));
					}
					sb.append(ch);
				}
				i++;
				return sb.toString();
			}
			int start = i;
			while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0)
				i++;
			String word = s.substring(start, i);
			if (word.equals("null"))
				return null;
			if (word.equals("true") || word.equals("false"))
				return Boolean.valueOf(word);
			if (word.isEmpty())
				throw new IllegalArgumentException("JSON at " + i);
			return word;
		}

		@SuppressWarnings("unchecked")
		static String Write(Object value)
		{
			StringBuilder sb = new StringBuilder();
			if (value instanceof Map)
			{
				sb.append('{');
				for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet())
					sb.append(sb.length() > 1 ? "," : "").append(Write(e.getKey())).append(':').append(Write(e.getValue()));
				return sb.append('}').toString();
			}
			if (value instanceof List)
			{
				sb.append('[');
				for (Object o : (List<Object>) value)
					sb.append(sb.length() > 1 ? "," : "").append(Write(o));
				return sb.append(']').toString();
			}
			if (value instanceof String)
			{
				sb.append('"');
				for (char c : ((String) value).toCharArray())
				{
					if (c == '"' || c == '\\')
						sb.append('\\').append(c);
					else if (c < 0x20)
						sb.append(String.format("\\u%04x", (int) c));
					else
						sb.append(c);
				}
				return sb.append('"').toString();
			}
			return String.valueOf(value);
		}
	}
}
