package com.mivorio.dev800077.app987397;

/** Reads the tags of a remote track over HTTP. */
public class HtmlTrackInfoTask extends MetadataFetchTask<String, Void> {
    public HtmlTrackInfoTask(MetadataFetchCallbacks callbacks) { throw new UnsupportedOperationException("SKELETON"); }

    @Override protected Void doInBackground(String... urls) { throw new UnsupportedOperationException("SKELETON"); }
}
