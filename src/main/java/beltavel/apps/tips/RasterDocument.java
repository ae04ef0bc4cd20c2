package beltavel.apps.tips;

import java.nio.charset.StandardCharsets;

// Star raster mode commands around a document's raster lines (Star line mode command specification)
public class RasterDocument {

	public enum RasSpeed {
		Medium(1);
		final int n;
		RasSpeed(int n) { this.n = n; }
	}

	public enum RasPageEndMode {
		FeedAndFullCut(9);
		final int n;
		RasPageEndMode(int n) { this.n = n; }
	}

	public enum RasTopMargin {
		Standard(2);
		final int n;
		RasTopMargin(int n) { this.n = n; }
	}

	private final String settings;

	public RasterDocument(RasSpeed speed, RasPageEndMode pageEnd, RasPageEndMode documentEnd, RasTopMargin topMargin,
			int pageLength, int leftMargin, int rightMargin) {
		settings = cmd("Q", speed.n) + cmd("T", topMargin.n) + cmd("P", pageLength) + cmd("ml", leftMargin)
				+ cmd("mr", rightMargin) + cmd("F", pageEnd.n) + cmd("E", documentEnd.n);
	}

	// Enters raster mode and sets speed, margins, page length and the end modes
	public byte[] BeginDocumentCommandData() {
		return ("\u001b*rA" + settings).getBytes(StandardCharsets.US_ASCII);
	}

	// Ends the document (by its end mode) and quits raster mode
	public byte[] EndDocumentCommandData() {
		return "\u001b\u000c\u0004\u001b*rB".getBytes(StandardCharsets.US_ASCII);
	}

	private static String cmd(String name, int n) {
		return "\u001b*r" + name + n + "\u0000";
	}
}
