package beltavel.apps.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UsbPrintTest {

	private TIPSActivity activity;
	private SharedPreferences pref;
	private UsbManager usb;
	private final Print print = new Print();

	@Before
	public void setUp() {
		Print.canvasp = "";
		UsbBRec.pconn = false;
		Psetup.conn = null;
		StarPrinterShadow.received.reset();
		activity = Robolectric.buildActivity(TIPSActivity.class).setup().get();
		pref = PreferenceManager.getDefaultSharedPreferences(activity);
		pref.edit().putInt("printerif", 1).commit();
		usb = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
	}

	// A USB printer: interface 0 of the printer class with a bulk IN and a bulk OUT endpoint
	static UsbDevice usbPrinter(int vendorId) {
		UsbInterface pif = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
		pif.setEndpoints(new UsbEndpoint[] {new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
				new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
		UsbConfiguration config = new UsbConfiguration(1, "config", 0, 50);
		config.setInterfaces(new UsbInterface[] {pif});
		IUsbSerialReader serial = (IUsbSerialReader) Proxy.newProxyInstance(IUsbSerialReader.class.getClassLoader(),
				new Class<?>[] {IUsbSerialReader.class}, (proxy, method, args) -> "getSerial".equals(method.getName()) ? "S1" : null);
		return new UsbDevice.Builder("/dev/bus/usb/001/002", vendorId, 1, 0, 0, 0, "maker", "printer", "1.0",
				new UsbConfiguration[] {config}, "S1", false, false, false, false, false).build(serial);
	}

	private static String sent() throws IOException {
		InputStream in = shadowOf(Psetup.conn).getOutgoingDataStream();
		return new String(in.readNBytes(in.available()), StandardCharsets.UTF_8);
	}

	private Intent answer(UsbDevice printer, boolean granted) {
		return new Intent(activity, UsbBRec.class).putExtra(UsbManager.EXTRA_DEVICE, printer)
				.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted);
	}

	@Test
	public void printsOverUsbOncePermissionIsGranted() throws IOException {
		pref.edit().putInt("printermod", 6).commit();
		print.addtext(0, "Tea");
		print.FlushPrint(activity, pref);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		UsbDevice printer = usbPrinter(0x04b8);
		shadowOf(usb).addOrUpdateUsbDevice(printer, false);
		print.addtext(0, "Tea");
		print.FlushPrint(activity, pref);
		activity.sendBroadcast(answer(printer, false));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(Psetup.conn);
		assertFalse(UsbBRec.pconn);

		shadowOf(usb).addOrUpdateUsbDevice(printer, true);
		activity.sendBroadcast(answer(printer, true));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("\u001b!\u0000\u001ba\u0000Tea\n", sent());
		assertTrue(UsbBRec.pconn);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		print.addtext(0, "Cake");
		print.FlushPrint(activity, pref);
		assertEquals("\u001b!\u0000\u001ba\u0000Cake\n", sent());
		assertTrue(Print.usbready);
	}

	@Test
	@Config(shadows = StarPrinterShadow.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void printsStarRasterOverUsb() {
		pref.edit().putInt("printermod", 3).commit();
		shadowOf(usb).addOrUpdateUsbDevice(usbPrinter(0x0519), true);
		print.addtext(1, "Coffee\nTea\nTotal 7.00");
		String text = Print.canvasp;
		print.opencd(activity, pref, true);
		// StarIO's own status commands come around what Print sends
		String got = new String(StarPrinterShadow.received.toByteArray(), StandardCharsets.ISO_8859_1);
		String begin = "\u001b*rA\u001b*rQ1\u0000\u001b*rT2\u0000\u001b*rP0\u0000\u001b*rml0\u0000\u001b*rmr0\u0000\u001b*rF9\u0000\u001b*rE9\u0000";
		assertTrue(got.contains(begin));
		int i = got.indexOf(begin) + begin.length();
		int rows = 0;
		boolean dots = false;
		for (; got.startsWith("b\u0048\u0000", i); i += 3 + 72, rows++) {
			dots |= got.substring(i + 3, i + 3 + 72).chars().anyMatch(c -> c != 0);
		}
		TextPaint paint = new TextPaint();
		paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
		paint.setTextSize(20);
		int height = new StaticLayout(text, paint, 576, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false).getHeight();
		assertEquals((height + 7) / 8 * 8, rows);
		assertTrue(dots);
		assertTrue(got.startsWith("\u001b\u000c\u0004\u001b*rB\u0007", i));
	}

	@Test
	public void showsStarFailureWithoutAPrinter() {
		pref.edit().putInt("printermod", 3).commit();
		print.addtext(0, "Tea");
		print.FlushPrint(activity, pref);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Failure", shadowOf(dialog).getTitle().toString());
		assertEquals("Cannot find printer", shadowOf(dialog).getMessage().toString());
	}
}
