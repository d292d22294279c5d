package lex.islamicmusic.biz;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.NavUtils;

import com.actionbarsherlock.app.ActionBar;

/**
 * Title and up navigation of the action bar, read from the manifest.
 */
public class ActionBarUtils {
	/**
	 * The activity's label resource, else the application's; 0 when neither is known.
	 */
	public static int getThemeId(Activity activity) {
		try {
			ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);

			return (info.labelRes != 0) ? info.labelRes : info.applicationInfo.labelRes;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * The text of a title resource, "" for id 0 or -1.
	 */
	public static String getTitleText(Context context, int id) {
		return (id > 0) ? context.getString(id) : "";
	}

	/**
	 * The parent activity named in the manifest, or null when none is named or it does not load.
	 */
	public static Class getUpClass(Activity activity) {
		String name = NavUtils.getParentActivityName(activity);

		if (name == null) {
			return null;
		}

		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	public static void setHomeUp(ActionBar actionBar, boolean homeUp) {
		actionBar.setDisplayHomeAsUpEnabled(homeUp);
		actionBar.setHomeButtonEnabled(homeUp);
	}

	/**
	 * True when the class name stands for an up class that this build does not hold, so the
	 * parent has to be looked up again with getUpClass.
	 */
	public static boolean isUpClassName(String className) {
		try {
			Class.forName(className);
			return false;
		} catch (ClassNotFoundException e) {
			return true;
		}
	}

	/**
	 * Up to the dashboard keeps no task of its own in this build.
	 */
	public static boolean shouldKeepTask() {
		return false;
	}
}
