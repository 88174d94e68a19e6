/*
 * Shows one notice passed in through intent extras and lets the user confirm opening its link.
 * onCreate fills the collapsing toolbar title, a center-cropped backdrop image and the contents
 * followed by the date in parentheses. The floating button opens a confirmation dialog, and for
 * two app numbers the contents text does too. Confirming returns "msg_path" with RESULT_OK and
 * closes the screen. Back returns RESULT_CANCELED and Up just finishes, so NoticeReceiveList acts
 * only on a confirmed link.
 */
package org.welterex.m.notice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;

import com.bumptech.glide.Glide;

import com.bumptech.glide.request.RequestOptions;

import org.welterex.m.R;

import app.util.AlertHelper;

public class NoticeDetailActivity extends AppCompatActivity {

    private AlertHelper dialogHelper;
    private final int requestCode = 100;

    /**
     * msgPath is final so the confirm callback can use it. Confirming hands it back under the same
     * "msg_path" key that onCreate read, which is the key NoticeReceiveList.onActivityResult
     * reads.
     */
    private void showConfirmDialog(final String msgPath) {
        MaterialDialog.SingleButtonCallback okClickListener = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                Intent intent = new Intent();
                intent.putExtra("msg_path", msgPath);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        };
        // This callback has an empty body, so choosing it leaves the result unset and the activity
        // open.
        MaterialDialog.SingleButtonCallback dialogClickListener = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
            }
        };

        // The dialog body is a fixed string resource, not the notice text.
        String contents = getString(R.string.goto_link);

        dialogHelper.alertMessage(
                R.string.notice_title,
                contents,
                R.string.notice_positive,
                R.string.notice_negative,
                okClickListener,
                dialogClickListener);
    }

    private void loadBackdrop(String msgImage) {
        final ImageView imageView = findViewById(R.id.backdrop);

        // Center-crop fills the backdrop view at that view's aspect ratio. The address is whatever
        // the caller put in "msg_image", which the list screen sets to a full address or null.
        Glide.with(this).load(msgImage).apply(RequestOptions.centerCropTransform()).into(imageView);
    }

    @Override
    public void onBackPressed() {
        // The caller handles only RESULT_OK, so this cancel result makes it do nothing.
        super.onBackPressed();

        Intent intent = new Intent();
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_detail);

        getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar_bgcolor));

        dialogHelper = new AlertHelper(NoticeDetailActivity.this);

        Intent intent = getIntent();

        // These are the keys NoticeReceiveList puts when a row is tapped; an extra that was never
        // put comes back as null.
        String title = intent.getStringExtra("title");
        String newDate = intent.getStringExtra("new_date");
        String msgImage = intent.getStringExtra("msg_image");
        String contents = intent.getStringExtra("contents");
        final String msgPath = intent.getStringExtra("msg_path");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        // This relies on the action bar that setSupportActionBar just installed; the Up button it
        // enables is handled in onOptionsItemSelected.
        ab.setDisplayHomeAsUpEnabled(true);

        CollapsingToolbarLayout collapsingToolbar =
                findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(title);

        loadBackdrop(msgImage);

        final TextView textView = findViewById(R.id.tvContents);
        // Example: contents "Sale" and date "D" show as "Sale", then a new line with "(D)".
        // Because of Java string concatenation, a null extra appears as the text null.
        textView.setText(contents + "\n(" + newDate + ")");

        // For these app numbers the app bar starts collapsed and the text itself opens the link dialog
        if ("7412".equals(getString(R.string.app_number))
                ||"7438".equals(getString(R.string.app_number))) {
            AppBarLayout appBarLayout = findViewById(R.id.appbar);
            // Starting collapsed keeps the backdrop out of view until the app bar is expanded.
            appBarLayout.setExpanded(false);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showConfirmDialog(msgPath);
                }
            });
        }

        // The floating button opens the dialog for every app number.
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirmDialog(msgPath);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up finishes without setting a result, so the caller receives the Android
                // default, RESULT_CANCELED.
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
