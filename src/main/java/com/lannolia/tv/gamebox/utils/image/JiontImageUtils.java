/*
 * Draws one bitmap over a copy of another at a given pixel offset.
 */
package com.lannolia.tv.gamebox.utils.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * 拼接图片工具类
 */
public class JiontImageUtils {

    public static Bitmap jiontImage(int x, int y, Bitmap bitmapBg, Bitmap bitmapJiont) {
        // The mutable ARGB_8888 copy lets the canvas draw on it while bitmapBg stays unchanged.
        Bitmap newBitmap = bitmapBg.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas( newBitmap);
        canvas.drawBitmap( bitmapJiont, x, y, null);
        canvas.save( Canvas.ALL_SAVE_FLAG);
        // 存储新合成的图片
        canvas.restore();
        return newBitmap;
    }

}
