package com.mivorio.dev800077.app987397;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
    /**
     * Called while Glide is built, so it applies to every image load.
     */
    @Override
    public final void a(GlideBuilder builder) {
        // Decode images with full ARGB_8888 colour depth
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
