/*
 * Decodes image bytes at a reduced size. It reads the bounds first, then picks a power-of-two
 * sample size for the requested dimensions.
 */
package com.net.netlunchmobile.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageRezize {

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width> reqWidth){
            final int halfHeight = height/2;
            final int halfWidth = width/2;

            // Doubles while both halved sides still exceed the request. For 1000x800 at 250x250:
            // 500 and 400 exceed at 1 and give 2, then 200 fails, so the image decodes at 500x400.
            while ((halfHeight / inSampleSize)>reqHeight
                    &&(halfWidth/inSampleSize) >reqWidth){
                inSampleSize *=2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromBitmap(byte[] res, int reqWidth, int reqHeight){
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Fills only outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(res, 0, res.length,options);

        options.inSampleSize = calculateInSampleSize(options,reqWidth,reqHeight);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(res,0,res.length,options);
    }
}
