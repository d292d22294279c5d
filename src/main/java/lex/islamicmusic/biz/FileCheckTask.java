package lex.islamicmusic.biz;

import java.io.File;

/**
 * Checks in the background whether a file exists and hands the answer to a CachedFileCallback.
 */
public class FileCheckTask extends BackgroundTask<String, Boolean> {
	private final CachedFileCallback callback;

	public FileCheckTask(CachedFileCallback callback) {
		this.callback = callback;
	}

	@Override protected Boolean doInBackground(String... paths) {
		return new File(paths[0]).exists();
	}

	@Override protected void onPostExecute(Boolean exists) {
		callback.onFileChecked(exists);
	}
}
