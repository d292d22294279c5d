package lex.islamicmusic.biz;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a device would: the playlist screen is created, started and resumed, its
 * services run, and what it shows is printed and drawn to target/start.png. Run by the README's
 * start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test public void start() throws Exception {
		Audio46029 activity = new Host().start();
		ListView list = activity.getListView();

		System.out.println("Title: " + activity.getSupportActionBar().getTitle());

		for (int i = 0; i < list.getChildCount(); ++i) {
			View row = list.getChildAt(i);

			System.out.println("Row " + i + ": " + ((TextView)row.findViewById(R.id.row_mark)).getText() + " "
				+ ((TextView)row.findViewById(R.id.row_title)).getText());
		}

		System.out.println("Track: " + ((TextView)activity.findViewById(R.id.track_title)).getText());

		View window = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);

		window.draw(new Canvas(bitmap));

		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
