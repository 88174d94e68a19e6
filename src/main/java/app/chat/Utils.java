/*
 * Static helpers for chat screens: loading a picture into an ImageView as a circle, formatting a
 * millisecond time as month/day hour:minute, and colouring the status bar.
 */
package app.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.welterex.m.R;

public class Utils {
    public static void displayImageRound(final Context ctx, final ImageView img, String image_name) {
        try {
            // A null name shows a local placeholder cropped circular; otherwise Glide loads the
            // picture asynchronously, center-crops it and rounds it in setResource.
            if (image_name == null) {
                Bitmap icon = ((BitmapDrawable) ctx.getResources().getDrawable(R.drawable.no_media)).getBitmap();

                RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(ctx.getResources(), icon);
                roundDrawable.setCircular(true);
                img.setImageDrawable(roundDrawable);
            } else {

                Glide.with(ctx)
                        .asBitmap()
                        .load(image_name )
                        .apply(RequestOptions.centerCropTransform())
                        .into(new BitmapImageViewTarget(img) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                // Runs once the bitmap is ready, replacing the target's default
                                // plain bitmap with a circular drawable.
                                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(ctx.getResources(), resource);
                                drawable.setCircular(true);
                                img.setImageDrawable(drawable);
                            }
                        });
            }
        } catch (Exception e) {
        }
    }

    public static String getFormattedTimeEvent(Long time) {
        // Uses the default locale and time zone; for example 0 ms with a UTC zone gives 01/01
        // 00:00. A null time throws when unboxed.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd HH:mm");
        return format.format(new Date(time));
    }

    public static void setSystemBarColorInt(final Activity act, int color) {
        Window window = act.getWindow();
        // The status bar colour only takes effect with this flag set and translucent status
        // cleared; setStatusBarColor needs API 21 or later.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(color);
    }
}
