package lex.islamicmusic.biz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Does the device's part for the app under Robolectric: one instance of each service, the two
 * bound services handed to bindService, and each started intent delivered to onStartCommand.
 */
class Host {
	final Application app = RuntimeEnvironment.getApplication();
	private final Map<Class<?>, Service> services = new HashMap<>();
	final AudioService audio = service(AudioService.class);
	final AudioCacheService cache = service(AudioCacheService.class);
	private int startId;
	ActivityController<Audio46029> controller;

	Host() {
		// The device's media player: every track plays for 90 seconds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
			new Intent("lex.islamicmusic.biz.audio.action.START", null, app, AudioService.class),
			new ComponentName(app, AudioService.class), audio.onBind(null));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
			new ComponentName(app, AudioCacheService.class), cache.onBind(null));
	}

	@SuppressWarnings("unchecked")
	<T extends Service> T service(Class<T> type) {
		return (T)services.computeIfAbsent(type, t -> Robolectric.buildService(type).create().get());
	}

	/**
	 * Saves the screen's playlist file with the given items (a JSON array's contents), as the
	 * playlist manager would.
	 */
	void savePlaylist(String items) throws IOException {
		Files.write(app.getFileStreamPath("Audio46029_playlist.json").toPath(),
			("{\"key\":\"Audio46029/playlist_383911_271569_46029\",\"source\":\"AUTOMATIC\",\"mode\":\"SEQUENTIAL\","
			+ "\"repeat\":\"OFF\",\"items\":[" + items + "]}").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Creates, starts and resumes the playlist screen, and lets its services answer.
	 */
	Audio46029 start() {
		controller = Robolectric.buildActivity(Audio46029.class).setup();
		pump();

		return controller.get();
	}

	/**
	 * Runs the main looper, then delivers the next started intent, if any, and returns it.
	 */
	Intent step() {
		Intent intent;

		shadowOf(Looper.getMainLooper()).idle();

		do {
			intent = shadowOf(app).getNextStartedService();
		} while ((intent != null) && isBind(intent));

		if (intent != null) {
			deliver(intent);
			shadowOf(Looper.getMainLooper()).idle();
		}

		return intent;
	}

	void deliver(Intent intent) {
		try {
			service(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class)).onStartCommand(intent, 0, ++startId);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Runs the main looper and every started service until nothing is left to do.
	 */
	void pump() {
		while (step() != null) {
		}
	}

	/**
	 * Pumps until the condition holds, for work done on other threads; fails after ten seconds.
	 */
	void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			pump();

			if (condition.getAsBoolean()) {
				return;
			}
		}

		throw new AssertionError("condition not met");
	}

	/**
	 * Robolectric lists bindService intents among the started ones; a device does not start them.
	 */
	private static boolean isBind(Intent intent) {
		String name = intent.getComponent().getClassName();
		String action = intent.getAction();

		return (name.equals(AudioService.class.getName()) || name.equals(AudioCacheService.class.getName()))
			&& ((action == null) || action.endsWith(".action.START"));
	}
}
