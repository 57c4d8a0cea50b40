/* Stand-in for Glide's DecodeFormat. */
package com.bumptech.glide.load;

public enum DecodeFormat { PREFER_ARGB_8888 }
