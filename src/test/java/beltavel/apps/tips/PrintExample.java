package beltavel.apps.tips;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The README's example: the app prints a short receipt on a network ESC/POS printer
// (start the stand-in first: java stubs/NetPrinter.java 9100; another port: -Dprinterport=PORT)
@RunWith(RobolectricTestRunner.class)
public class PrintExample {

	@Test
	public void printsAReceipt() throws Exception {
		TIPSActivity activity = Robolectric.buildActivity(TIPSActivity.class).setup().get();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
		pref.edit().putInt("printermod", 6).putInt("printerif", 2).putString("printerip", "127.0.0.1")
				.putString("printerport", System.getProperty("printerport", "9100")).commit();

		Print print = new Print();
		print.addtext(1, "CAFE BELTAVEL");
		print.printbl(1);
		print.addtext(0, "2 x Coffee                      4.80\n1 x Apple pie                   3.10");
		print.addtext(2, "TOTAL 7.90");
		print.PrintBarCode(activity, pref, "5901234123457", false);
		print.cutpaper(activity, pref, true);

		// The send runs on AsyncTask's serial executor: a task queued behind it ends after it
		FutureTask<Void> sent = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(sent);
		sent.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		System.out.println("Printed receipt, kept for a copy:\n" + Print.prevcanvasp);
	}
}
