package beltavel.apps.tips;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class UsbBRec extends BroadcastReceiver {

	public static boolean pconn = false;

	// The answer to Psetup's USB permission request
	@Override
	public void onReceive(Context ctx, Intent intent) {
		UsbDevice dev = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
		if (dev != null && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) && Psetup.open(ctx, dev)) {
			Psetup.flush();
		}
	}
}
