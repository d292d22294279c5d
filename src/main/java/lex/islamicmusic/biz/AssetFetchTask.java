/*
 * Opens the first asset descriptor handed to the task as a stream and reads its tags through
 * TrackInfoLoader, closing the stream afterwards.
 */
package lex.islamicmusic.biz;

import android.content.res.AssetFileDescriptor;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the tags of an asset's file.
 */
public class AssetFetchTask extends TrackInfoLoader<AssetFileDescriptor> {
	public AssetFetchTask(TrackInfoCallback callback) {
		super(callback);
	}

	@Override protected String[] doInBackground(AssetFileDescriptor... files) {
		try (InputStream in = files[0].createInputStream()) {
			return readTags(in);
		} catch (IOException e) {
			// A failed read yields null instead of tags.
			return null;
		}
	}
}
