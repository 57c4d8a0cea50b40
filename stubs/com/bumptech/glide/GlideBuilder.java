/* Stand-in for Glide's GlideBuilder: g is the decode format. */
package com.bumptech.glide;

import com.bumptech.glide.load.DecodeFormat;

public class GlideBuilder {
    public DecodeFormat g;
}
