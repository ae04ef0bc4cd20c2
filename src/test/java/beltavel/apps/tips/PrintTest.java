package beltavel.apps.tips;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrintTest {

	private TIPSActivity activity;
	private SharedPreferences pref;
	private final Print print = new Print();

	@Before
	public void setUp() {
		Print.canvasp = "";
		Print.prevcanvasp = "";
		Print.multic = false;
		TIPSActivity.pcolumns = 48;
		activity = Robolectric.buildActivity(TIPSActivity.class).setup().get();
		pref = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	private ServerSocket printer(int model) throws IOException {
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		server.setSoTimeout(2000);
		pref.edit().putInt("printermod", model).putInt("printerif", 2).putString("printerip", "127.0.0.1")
				.putString("printerport", "" + server.getLocalPort()).commit();
		return server;
	}

	private static String received(ServerSocket server) throws IOException {
		try (Socket s = server.accept()) {
			return new String(s.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void composesWrappedAlignedLines() {
		TIPSActivity.pcolumns = 40;
		print.addtext(0, "Tea\n" + "x".repeat(45));
		assertEquals("Tea\n" + "x".repeat(40) + "\nxxxxx\n", Print.canvasp);
		print.clearcp();
		TIPSActivity.pcolumns = 42;
		print.addtext(1, "Menu");
		print.addtext(2, "3.50");
		print.printbl(2);
		assertEquals(" ".repeat(19) + "Menu\n" + " ".repeat(38) + "3.50\n\r\n\r\n", Print.canvasp);
		print.clearcp();
		TIPSActivity.pcolumns = 30;
		print.addtext(0, "y".repeat(49));
		assertEquals("y".repeat(48) + "\ny\n", Print.canvasp);
	}

	@Test
	public void addsBarcodeCutAndDrawerByModel() {
		pref.edit().putInt("printermod", 6).commit();
		print.PrintBarCode(activity, pref, "123", false);
		print.cutpaper(activity, pref, false);
		print.opencd(activity, pref, false);
		assertEquals("\u001ba\u0001\u001dH\u0002\u001dk\u0002123\u0000\u001ba\u0000\u001bm\u001bp0\nd", Print.canvasp);
		print.clearcp();
		pref.edit().putInt("printermod", 10).commit();
		print.cutpaper(activity, pref, false);
		print.opencd(activity, pref, false);
		assertEquals("", Print.canvasp);
	}

	@Test
	public void printsOverTheNetworkAndKeepsTheText() throws IOException {
		try (ServerSocket server = printer(6)) {
			print.addtext(0, "Total 3.50");
			print.cutpaper(activity, pref, true);
			String sent = received(server);
			assertEquals("\u001b!\u0000\u001ba\u0000Total 3.50\n\u001bm", sent);
			print.addtext(0, "Next");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			assertEquals(sent, Print.prevcanvasp);
			assertEquals("Next\n", Print.canvasp);
			print.clearcp();

			Print.multic = true;
			Print.canvasporig = "original";
			print.PrintBarCode(activity, pref, "42", true);
			received(server);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			assertEquals("original", Print.prevcanvasp);
			assertFalse(Print.multic);
		}
	}

	@Test
	public void unsupportedInterfaceShowsToastAndSendsNothing() throws IOException {
		try (ServerSocket server = printer(7)) {
			print.addtext(0, "Tea");
			print.FlushPrint(activity, pref);
			assertEquals(activity.getString(R.string.ifnotsup), ShadowToast.getTextOfLatestToast());
			assertThrows(SocketTimeoutException.class, server::accept);
		}
	}

	@Test
	public void printingOffKeepsTextAndOpensDrawerOnly() throws IOException {
		try (ServerSocket server = printer(6)) {
			pref.edit().putBoolean("printdocs", false).commit();
			print.addtext(0, "Soup");
			print.FlushPrint(activity, pref);
			assertEquals("\u001b!\u0000\u001ba\u0000\u001bp0\nd", received(server));
			assertEquals("Soup\n", Print.prevcanvasp);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			assertEquals("", Print.canvasp);
			assertEquals("Soup\n", Print.prevcanvasp);
		}
	}

	@Test
	public void splitsPartsAndParsesNumbers() {
		assertArrayEquals(new String[] {"abc", "def", "g"}, print.splitInParts("abcdefg", 3));
		assertEquals(1.5, print.getdvalue("1.5", 0.0), 0);
		assertEquals(2.5, print.getdvalue("x", 2.5), 0);
	}
}
