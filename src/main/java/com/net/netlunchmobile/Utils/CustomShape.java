/*
 * Draws an ImageView's bitmap cut to a circle. onDraw passes the drawable's bitmap and the smaller
 * side of the view to DrawNewBitamp, which scales the bitmap into a square of that side and keeps
 * only the pixels inside the inscribed circle.
 */
package com.net.netlunchmobile.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image cut to a circle.
 */
public class CustomShape extends ImageView {

    public CustomShape(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = Math.min(getWidth(), getHeight());
        // Drawables that are not bitmaps, and a view with a zero side, fall back to normal
        // ImageView drawing; createBitmap rejects a zero size.
        if (!(drawable instanceof BitmapDrawable) || width == 0) {
            super.onDraw(canvas);
            return;
        }
        // The square is drawn at the top-left corner, so in a 200x100 view the 100x100 circle sits
        // at the left.
        canvas.drawBitmap(DrawNewBitamp(((BitmapDrawable) drawable).getBitmap(), width), 0, 0, null);
    }

    /**
     * A new width x width bitmap holding the given bitmap, scaled to it and cut to a circle.
     */
    public static Bitmap DrawNewBitamp(Bitmap mask, int width) {
        Bitmap scaled = Bitmap.createScaledBitmap(mask, width, width, true);
        Bitmap output = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(width / 2f, width / 2f, width / 2f, paint);
        // SRC_IN keeps source pixels only where the circle was already drawn: for width 100,
        // pixels farther than 50 from (50,50) stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(scaled, 0, 0, paint);
        return output;
    }
}
