package beltavel.apps.tips;

import android.app.Activity;

public class TIPSActivity extends Activity {

	// Receipt width in characters: 40, 42 or 48 (any other value wraps at 48).
	public static int pcolumns = 48;
}
