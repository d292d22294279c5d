package lex.islamicmusic.biz;

import android.os.AsyncTask;

/**
 * Work done off the main thread, with its result delivered on it; it can be cancelled.
 */
public abstract class BackgroundTask<Params, Result> extends AsyncTask<Params, Void, Result> {
}
