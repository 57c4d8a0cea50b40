package com.mivorio.dev800077.app987397;

import android.os.AsyncTask;

/** Base of the background tasks that fetch a track's details. */
public abstract class MetadataFetchTask<Params, Result> extends AsyncTask<Params, Void, Result> {
}
