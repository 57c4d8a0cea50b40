package com.mivorio.dev800077.app987397;

import android.content.res.AssetFileDescriptor;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

/** Reads the tags of a track in the app's assets. */
public class AssetFetchTask extends MetadataFetchTask<AssetFileDescriptor, Void> {
    private final MetadataFetchCallbacks callbacks;

    public AssetFetchTask(MetadataFetchCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Reads only the tag: the ID3v2 tag at the start, whose header gives its length, or else the
     * ID3v1 tag in the last 128 bytes. The stream closes the descriptor.
     */
    @Override
    protected Void doInBackground(AssetFileDescriptor... files) {
        byte[] v2 = null;
        byte[] v1 = null;
        try (DataInputStream in = new DataInputStream(files[0].createInputStream())) {
            byte[] header = new byte[HEADER_LENGTH];
            in.readFully(header);
            int length = tagLength(header);
            if (length > 0) {
                // The copy keeps the header bytes at the front, so v2 ends up holding the whole
                // tag, header included.
                v2 = Arrays.copyOf(header, length);
                in.readFully(v2, HEADER_LENGTH, length - HEADER_LENGTH);
            } else {
                // The header bytes are already consumed, so they are subtracted to land on the
                // last V1_LENGTH bytes.
                in.skipBytes((int) files[0].getLength() - HEADER_LENGTH - V1_LENGTH);
                v1 = new byte[V1_LENGTH];
                in.readFully(v1);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs even after an IOException and reports whatever was read; both arrays may be null.
        report(v2, v1, callbacks);
        return null;
    }
}
