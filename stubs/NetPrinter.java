// A stand-in for a network receipt printer (raw TCP, as on port 9100), written for this project.
// It listens on 127.0.0.1 at the port it is given and, for each connection, prints what arrived:
// control bytes as hex such as <1B>, text as is. Run outside the Maven build: java stubs/NetPrinter.java PORT
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class NetPrinter {

	public static void main(String[] args) throws Exception {
		try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress())) {
			System.out.println("Printer stand-in listening on 127.0.0.1:" + server.getLocalPort());
			while (true) {
				try (Socket client = server.accept()) {
					String data = new String(client.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
					StringBuilder shown = new StringBuilder();
					for (char c : data.toCharArray()) {
						shown.append(c < 0x20 && c != '\n' || c == 0x7f ? String.format("<%02X>", (int) c) : String.valueOf(c));
					}
					System.out.println("--- received " + data.length() + " characters ---\n" + shown);
				}
			}
		}
	}
}
