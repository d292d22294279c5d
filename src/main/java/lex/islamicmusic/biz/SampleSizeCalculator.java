package lex.islamicmusic.biz;

import android.graphics.BitmapFactory;

/**
 * Picks the largest power-of-two sample size that keeps a decoded image at least as large as the
 * requested width and height.
 */
public class SampleSizeCalculator {
	public static int calculate(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int sampleSize = 1;

		while (((options.outWidth / (sampleSize * 2)) >= reqWidth) && ((options.outHeight / (sampleSize * 2)) >= reqHeight)) {
			sampleSize *= 2;
		}

		return sampleSize;
	}
}
