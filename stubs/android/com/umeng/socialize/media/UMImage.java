// Stand-in for Umeng social's UMImage: an image to share, given as a drawable resource id.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}
