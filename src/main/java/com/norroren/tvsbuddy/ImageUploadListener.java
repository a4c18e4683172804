/*
 * Callback handing an implementer a bitmap alongside a support-library fragment.
 */
package com.norroren.tvsbuddy;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;

public interface ImageUploadListener
{
    void handleImageSuccess(Bitmap bitmap, Fragment fragment);
}
