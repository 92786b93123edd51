// Stand-in for the learning platform's server, which can't be had here: it answers the two calls the app makes.
// Run: java stubs/LmsStandIn.java PORT [EMAIL:PASSWORD:USERID ...]
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LmsStandIn
{
	static final List<String> ACTIONS = Arrays.asList("getPathwayURL", "getPathwayInternationalURL", "getPathwayLicenseeURL", "getPathwayInternationalPartnersURL");

	public static void main(String[] args) throws IOException
	{
		HttpServer server = start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
		System.out.println("LmsStandIn on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	// Accounts are EMAIL:PASSWORD:USERID; port 0 takes a free one.
	public static HttpServer start(int port, String... accounts) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
			if (path.equals("/mobile/saml.php"))
			{
				String action = query.getOrDefault("action", "");
				answer(exchange, 200, ACTIONS.contains(action) ? "{\"urls\":[\"" + base + "signin/" + action + "\"]}" : "{\"urls\":[]}");
			}
			else if (path.equals("/mobile/login.php") && exchange.getRequestMethod().equals("POST"))
			{
				Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				String reply = "{\"error\":\"Wrong email or password\"}";
				for (String account : accounts)
				{
					String[] a = account.split(":", 3);
					if (a[0].equals(form.get("email")) && a[1].equals(form.get("password"))) reply = "{\"userid\":\"" + a[2] + "\"}";
				}
				answer(exchange, 200, reply);
			}
			else if (path.startsWith("/signin/"))
			{
				answer(exchange, 200, "<html><body>Sign-in page stand-in: " + path.substring(8) + "</body></html>");
			}
			else
			{
				answer(exchange, 404, "{}");
			}
		});
		server.start();
		return server;
	}

	private static Map<String, String> parse(String encoded)
	{
		Map<String, String> values = new HashMap<>();
		if (encoded == null) return values;
		for (String pair : encoded.split("&"))
		{
			String[] kv = pair.split("=", 2);
			values.putIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return values;
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
