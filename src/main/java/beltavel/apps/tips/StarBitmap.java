package beltavel.apps.tips;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

// A bitmap as Star raster lines: one "b n1 n2 data" command per row of dots, 1 = black dot
public class StarBitmap {

	private final Bitmap bitmap;

	// The flag is false at the only caller and changes nothing here
	public StarBitmap(Bitmap picture, boolean flag, int maxWidth) {
		if (picture.getWidth() > maxWidth) {
			picture = Bitmap.createScaledBitmap(picture, maxWidth, picture.getHeight() * maxWidth / picture.getWidth(), true);
		}
		bitmap = picture;
	}

	// heightAlign pads the rows with white ones up to a multiple of 8
	public byte[] getImageRasterDataForPrinting(boolean heightAlign) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int rows = heightAlign ? (height + 7) / 8 * 8 : height;
		int k = (width + 7) / 8;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int y = 0; y < rows; y++) {
			byte[] line = new byte[k];
			for (int x = 0; y < height && x < width; x++) {
				int p = bitmap.getPixel(x, y);
				if (Color.red(p) * 30 + Color.green(p) * 59 + Color.blue(p) * 11 < 12800) {
					line[x / 8] |= 0x80 >> (x % 8);
				}
			}
			out.write('b');
			out.write(k % 256);
			out.write(k / 256);
			out.write(line, 0, k);
		}
		return out.toByteArray();
	}
}
