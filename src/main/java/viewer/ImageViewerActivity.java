/*
 * Builds its whole UI in code: a single black ImageView that fits the picture inside the screen
 * and closes the activity on tap. Glide fills it and shows the no_media drawable until loading
 * finishes.
 */
package viewer;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import org.welterex.m.R;

/** Shows the "source" image (a URL or a file path) full screen; a tap closes it. */
public class ImageViewerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setBackgroundColor(Color.BLACK);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(image);
        String source = getIntent().getStringExtra("source");
        // With no source there is nothing to load, so the activity closes right after its content
        // view is set.
        if (source == null || "".equals(source)) {
            finish();
            return;
        }
        Glide.with(this).load(source).placeholder(R.drawable.no_media).into(image);
    }
}
