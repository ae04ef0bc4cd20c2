package beltavel.apps.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.InputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BtPrintTest {

	private TIPSActivity activity;
	private SharedPreferences pref;
	private BluetoothAdapter adapter;
	private Application app;
	private final Print print = new Print();

	@Before
	public void setUp() {
		Print.canvasp = "";
		activity = Robolectric.buildActivity(TIPSActivity.class).setup().get();
		pref = PreferenceManager.getDefaultSharedPreferences(activity);
		pref.edit().putInt("printermod", 7).putInt("printerif", 3).commit();
		app = activity.getApplication();
		adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
	}

	// Prints through Print and plays the system for the start it recorded
	private ServiceController<BtService> printAndStart(String text) {
		print.addtext(0, text);
		print.FlushPrint(activity, pref);
		ServiceController<BtService> service = Robolectric.buildService(BtService.class, shadowOf(app).getNextStartedService());
		service.create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return service;
	}

	@Test
	public void keepsTheConnectionToThePairedPrinterUntilDestroyed() throws Exception {
		BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:AA:BB");
		shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
		pref.edit().putBoolean("btchop", false).commit();
		ServiceController<BtService> service = printAndStart("Tea");
		print.addtext(0, "Cake");
		print.FlushPrint(activity, pref);
		service.startCommand(0, 2);
		assertNull(shadowOf(app).getNextStoppedService());
		BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		InputStream sink = shadowOf(socket).getOutputStreamSink();
		assertEquals("\u001b!\u0000\u001ba\u0000Tea\n\u001b!\u0000\u001ba\u0000Cake\n", new String(sink.readNBytes(sink.available()), "UTF-8"));
		assertTrue(socket.isConnected());
		service.destroy();
		assertFalse(socket.isConnected());
	}

	@Test
	public void sendsNothingWithNothingPairedAndStops() throws Exception {
		BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:AA:BB");
		ServiceController<BtService> service = printAndStart("Tea");
		assertNotNull(shadowOf(app).getNextStoppedService());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		assertEquals(0, shadowOf(socket).getOutputStreamSink().available());
	}
}
