// Stand-in for the umeng share SDK's image holder, which no registry serves. The stand-in's
// ShareAction shares plain text, so the picture is not kept.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    public UMImage(Context context, Bitmap bitmap) {
    }
}
