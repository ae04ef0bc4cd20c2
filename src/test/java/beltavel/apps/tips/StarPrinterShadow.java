package beltavel.apps.tips;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

// Stands in for a Star USB printer under Robolectric: keeps every bulk OUT byte, counts StarIO's
// single ETB writes (ESC RS E n resets the count) and answers bulk IN reads with the status of an
// online printer, cover closed and paper present, that holds that ETB count.
@Implements(UsbDeviceConnection.class)
public class StarPrinterShadow extends ShadowUsbDeviceConnection {

	static final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private int etb;

	@Implementation
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
		if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
			if (length == 1 && buffer[offset] == 0x17) {
				etb++;
			} else if (length >= 3 && buffer[offset] == 0x1b && buffer[offset + 1] == 0x1e && buffer[offset + 2] == 'E') {
				etb = 0;
			}
			received.write(buffer, offset, length);
			return length;
		}
		int counter = (etb & 1) << 1 | (etb & 2) << 1 | (etb & 4) << 1 | (etb & 8) << 2 | (etb & 16) << 2;
		byte[] status = {0x23, (byte) 0x86, 0, 0, 0, 0, 0, (byte) counter, 0};
		int n = Math.min(length, status.length);
		System.arraycopy(status, 0, buffer, offset, n);
		return n;
	}

	@Implementation
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
		return bulkTransfer(endpoint, buffer, 0, length, timeout);
	}
}
