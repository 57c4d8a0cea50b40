/* Stand-in for Glide's GlideModule under its shrunk member name: a is applyOptions. */
package com.bumptech.glide.module;

import com.bumptech.glide.GlideBuilder;

public interface GlideModule {
    void a(GlideBuilder builder);
}
