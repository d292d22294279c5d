package lex.islamicmusic.biz;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppVersion {
	/**
	 * The package's version name, or "" when the package manager does not know it.
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
