package beltavel.apps.tips;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

public class Psetup {

	static UsbDeviceConnection conn;
	private static UsbEndpoint pout;

	// Finds the attached USB printer: opens it and prints when permission is held, asks for it otherwise
	static void GetPdev(Context ctx, SharedPreferences pref) {
		UsbManager um = (UsbManager) ctx.getSystemService(Context.USB_SERVICE);
		for (UsbDevice dev : um.getDeviceList().values()) {
			if (printerIf(dev) == null) continue;
			if (um.hasPermission(dev)) {
				if (open(ctx, dev)) flush();
			} else {
				um.requestPermission(dev, PendingIntent.getBroadcast(ctx, 0, new Intent(ctx, UsbBRec.class), PendingIntent.FLAG_MUTABLE));
			}
			return;
		}
	}

	// Opens the printer: connection, claimed printer interface and its bulk OUT endpoint
	static boolean open(Context ctx, UsbDevice dev) {
		UsbInterface pif = printerIf(dev);
		if (pif == null) return false;
		UsbDeviceConnection c = ((UsbManager) ctx.getSystemService(Context.USB_SERVICE)).openDevice(dev);
		if (c == null) return false;
		if (!c.claimInterface(pif, true)) {
			c.close();
			return false;
		}
		conn = c;
		pout = bulkOut(pif);
		UsbBRec.pconn = true;
		return true;
	}

	// Sends what Print.canvasp holds now to the printer
	static void flush() {
		byte[] data = Print.canvasp.getBytes();
		Print.usbready = false;
		conn.bulkTransfer(pout, data, data.length, 5000);
		Print.usbready = true;
	}

	private static UsbInterface printerIf(UsbDevice dev) {
		for (int i = 0; i < dev.getInterfaceCount(); i++) {
			UsbInterface pif = dev.getInterface(i);
			if (pif.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER && bulkOut(pif) != null) return pif;
		}
		return null;
	}

	private static UsbEndpoint bulkOut(UsbInterface pif) {
		for (int i = 0; i < pif.getEndpointCount(); i++) {
			UsbEndpoint ep = pif.getEndpoint(i);
			if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == UsbConstants.USB_DIR_OUT) return ep;
		}
		return null;
	}
}
