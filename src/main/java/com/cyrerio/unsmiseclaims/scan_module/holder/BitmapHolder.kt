/*
 * Static slot that passes one Bitmap between screens; setting null clears the held picture.
 */
package com.cyrerio.unsmiseclaims.scan_module.holder

import android.graphics.Bitmap

class BitmapHolder {
    companion object {
        private var bitmap: Bitmap? = null
        fun getBitmap(): Bitmap? {
            return bitmap
        }

        fun setBitmap(bitmap: Bitmap?) {
            this.bitmap = bitmap
        }
    }
}
