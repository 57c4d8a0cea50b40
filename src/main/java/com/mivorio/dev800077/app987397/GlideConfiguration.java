/*
 * Glide module that fixes the image decode format app-wide and adds no components.
 */
package com.mivorio.dev800077.app987397;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        // Decode images with full ARGB_8888 colour depth
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    /**
     * Empty, so Glide keeps its default component registrations.
     */
    @Override
    public final void registerComponents(Context context, Glide glide) {
    }
}
