/*
 * Stand-in for the device's CPM agent, the server that ComPort's document base points at. It is not
 * the agent: it keeps one port value in memory (COM1 at start) and the standard list COM1..COM4, and
 * serves only what ComPort asks for. Start: java CpmAgent <port> [readonly]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class CpmAgent {

	static final List<String> STANDARD = Arrays.asList("COM1", "COM2", "COM3", "COM4");

	private String value = "COM1";

	/**
	 * Serves on loopback at the given port (0 picks a free one); a read-only agent refuses the
	 * write probe with 403. The returned server tells its port and is stopped with stop(0).
	 */
	public static HttpServer start(int port, boolean readOnly) throws IOException {
		CpmAgent agent = new CpmAgent();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> agent.handle(exchange, readOnly));
		server.start();
		return server;
	}

	void handle(HttpExchange exchange, boolean readOnly) throws IOException {
		String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
		String answer = "";
		int status = 200;
		if (request.equals("GET /CPMAGENT/COMPORT.CPM")) {
			answer = (STANDARD.contains(value) ? "STANDARD" : "CUSTOM") + "\n" + value + "\n"
					+ String.join("\n", STANDARD) + "\nEOF\n";
		} else if (request.equals("POST /CPMAGENT/COMPORT.CPM")) {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1).trim();
			if (body.isEmpty())
				status = 400;
			else
				value = body;
		} else if (request.equals("POST /CPMAGENT/CONFIGURATION.CPM")) {
			status = readOnly ? 403 : 200;
		} else {
			status = 404;
		}
		byte[] bytes = answer.getBytes(StandardCharsets.ISO_8859_1);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		boolean readOnly = args.length > 1 && args[1].equals("readonly");
		HttpServer server = start(Integer.parseInt(args[0]), readOnly);
		System.out.println("CPM agent stand-in on http://localhost:" + server.getAddress().getPort() + "/"
				+ (readOnly ? " (read-only)" : ""));
	}
}
