package com.mivorio.dev800077.app987397;

import android.content.res.AssetFileDescriptor;

/** Reads the tags of a track in the app's assets. */
public class AssetFetchTask extends MetadataFetchTask<AssetFileDescriptor, Void> {
    public AssetFetchTask(MetadataFetchCallbacks callbacks) { throw new UnsupportedOperationException("SKELETON"); }

    @Override protected Void doInBackground(AssetFileDescriptor... files) { throw new UnsupportedOperationException("SKELETON"); }
}
