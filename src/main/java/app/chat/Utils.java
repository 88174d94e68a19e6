package app.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import b0.k_2;
import b0.l_2;

import f2.h_2;

import g2.b_2;

import i1.c_2;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.welterex.m.R;

public class Utils {
    /**
     * A null name shows the no_media drawable, and the cast requires that drawable to be a
     * BitmapDrawable. Any exception is swallowed, leaving the ImageView as it was.
     */
    public static void displayImageRound(final Context ctx, final ImageView img, String image_name) {
        try {
            if (image_name == null) {
                Bitmap icon = ((BitmapDrawable) ctx.getResources().getDrawable(R.drawable.no_media)).getBitmap();

                k_2 roundDrawable = l_2.create(ctx.getResources(), icon);
                roundDrawable.setCircular(true);
                img.setImageDrawable(roundDrawable);
            } else {

                c_2.with(ctx)
                        .asBitmap()
                        .load(image_name )
                        .apply(h_2.centerCropTransform())
                        .into(new b_2(img) {
                            @Override
                            protected void h(Bitmap resource) {
                                k_2 drawable = l_2.create(ctx.getResources(), resource);
                                drawable.setCircular(true);
                                img.setImageDrawable(drawable);
                            }
                        });
            }
        } catch (Exception e) {
        }
    }

    public static String getFormattedTimeEvent(Long str_time) {
        // SimpleDateFormat is not thread-safe, so one is built per call. It uses the default time
        // zone and drops the year, e.g. "03/15 14:05". A null argument throws on unboxing.
        SimpleDateFormat input_format = new SimpleDateFormat("MM/dd HH:mm");
        return input_format.format(new Date(str_time));
    }

    public static void setSystemBarColorInt(final Activity act, int color) {
        Window window = act.getWindow();
        // The status bar color only takes effect with this flag set and translucent status
        // cleared.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(color);
    }
}
