package in.emri.india_emri_108;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.Scanner;

/**
 * Starts the server stand-in (stubs/server/StubServer.java) as its own process, once, for the
 * tests and the start command; it ends with this JVM.
 */
public final class StandIn {

	public static synchronized void start() throws Exception {
		if (listening()) {
			return;
		}
		ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/server/StubServer.java", new File("target/stub-keystore.p12").getAbsolutePath(), "changeit");
		builder.redirectErrorStream(true);
		final Process process = builder.start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		for (String line; (line = out.readLine()) != null;) {
			System.out.println("[stand-in] " + line);
			if (line.contains("StubServer ready")) {
				// Draining the rest of the output stops the child from blocking on a full output
				// pipe.
				Thread pipe = new Thread(() -> out.lines().forEach(l -> System.out.println("[stand-in] " + l)));
				pipe.setDaemon(true);
				pipe.start();
				return;
			}
		}
		throw new IllegalStateException("the server stand-in did not start");
	}

	private static boolean listening() {
		try (Socket socket = new Socket("127.0.0.1", 443)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** What the stand-in holds, one line an item. */
	public static String state() throws Exception {
		return request("GET", "/_stub/state", null);
	}

	/** Whether the stand-in holds a line with this text; false when it can't be asked. */
	public static boolean contains(String text) {
		try {
			return state().contains(text);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** POSTs a control request (alert message, ticket closing) to the stand-in. */
	public static String request(String method, String path, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1" + path).openConnection();
		connection.setRequestMethod(method);
		if (body != null) {
			connection.setDoOutput(true);
			connection.getOutputStream().write(body.getBytes("UTF-8"));
		}
		try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
			return scanner.hasNext() ? scanner.next() : "";
		}
	}
}
