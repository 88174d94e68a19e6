/*
 * Builds and shows MaterialDialog alerts for the browser screen from the Context given at
 * construction. Most public methods are overloads that turn string resource ids into text, fill in
 * defaults such as the notice title and positive label, and pass everything to one of the three
 * full alertMessage versions near the end. Those versions copy whichever values are non-null onto
 * a Builder and show the dialog. Other methods build custom content: an explicit-notice layout, a
 * banner layout whose image comes from the "Banner" preference, a bookmark name prompt and a
 * swipe-to-delete bookmark list. The bookmark prompt and the banner tap cast the stored Context to
 * MainWeb.
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface.OnDismissListener;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.Builder;
import com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

import org.welterex.m.R;
import org.welterex.m.browser.MainWeb;

/**
 * Holds no dialog state between calls, so each call builds an independent dialog. The only shared
 * value is the Context. Methods whose callbacks cast it to MainWeb fail with a ClassCastException
 * when run on any other Context.
 */
public class AlertHelper {
    /**
     * Used for string lookup, resources, dialog builders, Glide and, in some callbacks, as the
     * MainWeb host. It is kept for as long as the helper lives.
     */
    private Context context;

    public AlertHelper(Context ctx) {
        this.context = ctx;
    }

    public void alertMessage(String content) {
        // One-button notice: notice_title as the title and notice_positive as the only button,
        // with a listener that dismisses. A null negative text means the full version adds no
        // negative button.
        alertMessage(
                this.context.getString(R.string.notice_title),
                content,
                this.context.getString(R.string.notice_positive),
                null,
                new SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction dialogAction) {
                dialog.dismiss();
            }
        },
                null);
    }

    /**
     * In landscape the layout is also wrapped in a scroll view. title and content are not shown:
     * the texts come from the explicit_* strings. The dialog has no builder buttons and is not
     * cancelable, so onClickListener on tvYes must dismiss the returned dialog.
     */
    public MaterialDialog alertMessageWithExplicit(String title, String content, OnClickListener onClickListener, int layoutRes) {
        // Passed as the wrapInScrollView flag, so only landscape gets an outer scroll view. The
        // orientation is read once, when the dialog is built.
        boolean isLandScape = this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        Builder builder = new Builder(this.context);
        builder.customView(layoutRes, isLandScape);
        builder.cancelable(false);
        MaterialDialog dialog = builder.build();
        View view = dialog.getCustomView();
        if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // These minimum sizes are raw pixel values and are not converted from dp, unlike the
            // GetPx sizes used elsewhere in this class.
            view.setMinimumWidth(642);
            view.setMinimumHeight(300);
        } else {
            view.setMinimumHeight(642);
            view.setMinimumWidth(538);
        }
        TextView tvHead = view.findViewById(R.id.tvHead);
        TextView tvContents = view.findViewById(R.id.tvContents);
        TextView tvTail = view.findViewById(R.id.tvTail);
        TextView tvYes = view.findViewById(R.id.tvYes);
        // The explicit_* strings are parsed as HTML, so markup in those resources is shown as
        // styled text rather than as literal tags.
        tvHead.setText(Html.fromHtml(this.context.getString(R.string.explicit_head)));
        tvContents.setText(Html.fromHtml(this.context.getString(R.string.explicit_contents)));
        // Lets tvContents scroll its own text inside its bounds. Portrait has no outer scroll
        // view, so this is the only way to reach long contents there.
        tvContents.setMovementMethod(new ScrollingMovementMethod());
        tvTail.setText(Html.fromHtml(this.context.getString(R.string.explicit_tail)));
        // The caller's listener is the only way out, because the dialog has no buttons and is not
        // cancelable.
        tvYes.setOnClickListener(onClickListener);
        dialog.show();
        // Replaces the window background with black at alpha 11 out of 255, which is almost fully
        // transparent. It is set on the window of the dialog that was just shown.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(11, 0, 0, 0)));
        return dialog;
    }

    public MaterialDialog alertMessageWithImage(int titleRes, String content, OnClickListener onClickListener, int layoutRes) {
        // Only resolves the title resource and delegates. The String version does not display the
        // title.
        return alertMessageWithImage(this.context.getString(titleRes), content, onClickListener, layoutRes);
    }

    public MaterialDialog alertMessageWithExplicit(int titleRes, String content, OnClickListener onClickListener, int layoutRes) {
        return alertMessageWithExplicit(this.context.getString(titleRes), content, onClickListener, layoutRes);
    }

    /**
     * Resolves the resource ids and forwards cancelable false, so only the two buttons can close
     * the dialog.
     */
    public void alertMessage_notcancel(int titleRes, String content, int positiveRes, int negativeRes, SingleButtonCallback positiveListener, SingleButtonCallback negativeListener) {
        // All four text arguments are string resource ids.
        alertMessage(this.context.getString(titleRes), content, this.context.getString(positiveRes), this.context.getString(negativeRes), positiveListener, negativeListener, false);
    }

    /**
     * Bookmark name prompt. The context must be a MainWeb, since Add passes the entered text to
     * addBookmark.
     */
    public void alertMessage_input(String title, String hint) {
        final EditText editText = new EditText(this.context);
        // Single-line plain text input, which suits a bookmark name.
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        // The side margins are 16 dp converted to pixels.
        ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = AppUtils.GetPx(this.context, 16);
        layoutParams.setMargins(margin, 0, margin, 0);
        editText.setLayoutParams(layoutParams);
        SingleButtonCallback positiveListener = new SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction dialogAction) {
                ((MainWeb) AlertHelper.this.context).addBookmark(editText.getText().toString());
                dialog.dismiss();
            }
        };
        SingleButtonCallback negativeListener = new SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction dialogAction) {
                dialog.dismiss();
            }
        };
        Builder builder = new Builder(this.context);
        builder.title(title);
        // False means no scroll wrapper, because a single EditText needs none.
        builder.customView(editText, false);
        builder.negativeText(R.string.notice_close);
        builder.onNegative(negativeListener);
        builder.positiveText(R.string.notice_add);
        builder.onPositive(positiveListener);
        builder.build();
        builder.show();
        // The hint and focus are applied to the same EditText instance after show, so they take
        // effect on the visible field.
        editText.setHint(hint);
        editText.requestFocus();
    }

    public void alertMessage_notcancel(String content, SingleButtonCallback positiveListener) {
        // Same defaults as the one-argument notice, but the caller supplies the positive callback
        // and the dialog is not cancelable.
        alertMessage(this.context.getString(R.string.notice_title), content, this.context.getString(R.string.notice_positive), null, positiveListener, null, false);
    }

    /**
     * Banner dialog. The "Banner" preference holds an image URL. A file with that URL's filename
     * in getFilesDir() only decides whether to load; Glide is still given the URL itself. title and
     * content are not shown.
     */
    public MaterialDialog alertMessageWithImage(final String title, final String content, OnClickListener onClickListener, final int layoutRes) {
        final MaterialDialog dialog;
        View view;
        final ImageView ivImage;
        final LinearLayout layTitle;
        final TextView tvClose;
        final TextView tvYes;
        Builder builder = new Builder(this.context);
        // False here, unlike the explicit dialog, so the banner layout is never wrapped in a
        // scroll view. In landscape, only the title row is dropped.
        builder.customView(layoutRes, false);
        dialog = builder.build();
        view = dialog.getCustomView();
        view.setMinimumHeight(642);
        view.setMinimumWidth(538);
        ivImage = view.findViewById(R.id.ivImage);
        layTitle = view.findViewById(R.id.layerTitle);
        tvClose = view.findViewById(R.id.tvNo);
        tvYes = view.findViewById(R.id.tvYes);
        if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Only landscape hides the title row, which gives the image more vertical room.
            // Portrait keeps the layout as inflated.
            layTitle.setVisibility(View.GONE);
        }
        tvClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button only dismisses. tvYes gets the caller's listener instead, and
                // that listener must dismiss the returned dialog itself if it should close.
                dialog.dismiss();
            }
        });
        tvYes.setOnClickListener(onClickListener);
        String sImageUrl = AppUtils.GetSharedPreferences(this.context, "Banner");
        // Null and empty are treated alike. In both this case and the missing-file case, the
        // preference is reset to "" and the built-in bn drawable is shown.
        if (sImageUrl != null && !"".equals(sImageUrl)) {
            String sImageName = AppUtils.GetFilename(sImageUrl);
            File downloaded = new File(this.context.getFilesDir(), sImageName);
            if (downloaded.exists()) {
                int width = AppUtils.GetPx(this.context, 259);
                int height = AppUtils.GetPx(this.context, 201);
                // no_media shows while loading. fitCenter scales the image to fit inside ivImage
                // without cropping. A 10 percent size thumbnail is requested first, and the full
                // image cross-fades in over it.
                Glide.with(this.context).load(sImageUrl)
                        .apply(new RequestOptions().placeholder(R.drawable.no_media).fitCenter())
                        .transition(new DrawableTransitionOptions().crossFade())
                        .thumbnail(0.1f)
                        .into(ivImage);
            } else {
                //Image not yet downloaded...
                AppUtils.SetSharedPreferences(this.context, "Banner", "");
                // Clearing "Banner" means later calls skip the file check and go straight to the
                // bn drawable until something stores a URL again.
                ivImage.setImageResource(R.drawable.bn);
            }
        } else {
            AppUtils.SetSharedPreferences(this.context, "Banner", "");
            ivImage.setImageResource(R.drawable.bn);
        }
        ivImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before navigating, so the banner does not stay over the page that
                // loads next.
                dialog.dismiss();
                String sImageLink = AppUtils.GetSharedPreferences(AlertHelper.this.context, "Banner_link");
                if (sImageLink == null || "".equals(sImageLink)) {
                    // An empty or missing "Banner_link" falls back to the site URL from AppUtils,
                    // so a tap on the banner always loads some page.
                    sImageLink = AppUtils.getSiteUrl(AlertHelper.this.context);
                }
                ((MainWeb) AlertHelper.this.context).loadUrl(sImageLink);
            }
        });
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(11, 0, 0, 0)));
        return dialog;
    }

    public void alertMessage(int titleRes, String content) {
        // Same as the one-argument notice, except that the title comes from the given resource id.
        alertMessage(
                this.context.getString(titleRes),
                content,
                this.context.getString(R.string.notice_positive),
                null,
                new SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction dialogAction) {
                dialog.dismiss();
            }
        },
                null);
    }

    public void alertMessage(String content, SingleButtonCallback positiveListener) {
        // notice_title with notice_positive as the only button. Passing a null positiveListener
        // leaves the button without a callback.
        alertMessage(this.context.getString(R.string.notice_title), content, this.context.getString(R.string.notice_positive), null, positiveListener, null);
    }

    public void alertMessage(int titleRes, String content, SingleButtonCallback positiveListener) {
        alertMessage(this.context.getString(titleRes), content, this.context.getString(R.string.notice_positive), null, positiveListener, null);
    }

    public void alertMessage(String content, SingleButtonCallback positiveListener, SingleButtonCallback negativeListener) {
        // Two-button form. Both labels come from the notice_* resources and the caller supplies
        // both callbacks.
        alertMessage(this.context.getString(R.string.notice_title), content, this.context.getString(R.string.notice_positive), this.context.getString(R.string.notice_negative), positiveListener, negativeListener);
    }

    public void alertMessage(String content, SingleButtonCallback positiveListener, boolean cancelable) {
        // The caller decides whether back press and outside touches may close this single-button
        // notice.
        alertMessage(this.context.getString(R.string.notice_title), content, this.context.getString(R.string.notice_positive), null, positiveListener, null, cancelable);
    }

    public void alertMessage(int titleRes, String content, int positiveRes, SingleButtonCallback positiveListener) {
        alertMessage(this.context.getString(titleRes), content, this.context.getString(positiveRes), null, positiveListener, null);
    }

    public void alertMessage(int titleRes, String content, int positiveRes, int negativeRes, SingleButtonCallback positiveListener) {
        // A negative label is set but its listener is null, so that button gets no callback of its
        // own.
        alertMessage(this.context.getString(titleRes), content, this.context.getString(positiveRes), this.context.getString(negativeRes), positiveListener, null);
    }

    public void alertMessage(int titleRes, String content, int positiveRes, int negativeRes, SingleButtonCallback positiveListener, OnDismissListener onDismissListener) {
        // Goes to the version that sets accent button colors and a dismiss listener. The negative
        // listener is passed as null here.
        alertMessage(this.context.getString(titleRes), content, this.context.getString(positiveRes), this.context.getString(negativeRes), positiveListener, null, onDismissListener);
    }

    public void alertMessage(int titleRes, String content, int positiveRes, int negativeRes, SingleButtonCallback positiveListener, SingleButtonCallback negativeListener) {
        alertMessage(this.context.getString(titleRes), content, this.context.getString(positiveRes), this.context.getString(negativeRes), positiveListener, negativeListener);
    }

    public void alertMessage(int titleRes, String content, int positiveRes, int negativeRes, SingleButtonCallback positiveListener, SingleButtonCallback negativeListener, boolean cancelable) {
        // Fully resource-based form of the cancelable version. Every label id is resolved before
        // delegating.
        alertMessage(this.context.getString(titleRes), content, this.context.getString(positiveRes), this.context.getString(negativeRes), positiveListener, negativeListener, cancelable);
    }

    /**
     * positiveRes and negativeRes are string resource ids for the button labels. The title is
     * always notice_title.
     */
    public void alertMessage(String content, int positiveRes, int negativeRes, SingleButtonCallback positiveListener, SingleButtonCallback negativeListener) {
        // Unlike the three full versions, this one applies every value without null checks and
        // does not set cancelable.
        Builder builder = new Builder(this.context);
        builder.title(this.context.getString(R.string.notice_title));
        builder.content(content);
        builder.positiveText(this.context.getString(positiveRes));
        builder.negativeText(this.context.getString(negativeRes));
        builder.onPositive(positiveListener);
        builder.onNegative(negativeListener);
        builder.show();
    }

    public void alertMessage(String title, String content, String positiveText, String negativeText, SingleButtonCallback positiveListener, SingleButtonCallback negativeListener) {
        Builder builder = new Builder(this.context);
        // Each null argument is skipped, leaving the library default. For example, a null
        // negativeText produces a single-button dialog.
        if (title != null) {
            builder.title(title);
        }
        if (content != null) {
            builder.content(content);
        }
        if (positiveText != null) {
            builder.positiveText(positiveText);
        }
        if (negativeText != null) {
            builder.negativeText(negativeText);
        }
        if (positiveListener != null) {
            builder.onPositive(positiveListener);
        }
        if (negativeListener != null) {
            builder.onNegative(negativeListener);
        }
        // Cancelable and button colors are not set, so they keep the library and theme defaults.
        builder.show();
    }

    public void alertMessage(String title, String content, String positiveText, String negativeText, SingleButtonCallback positiveListener, SingleButtonCallback negativeListener, OnDismissListener onDismissListener) {
        Builder builder = new Builder(this.context);
        if (title != null) {
            builder.title(title);
        }
        if (content != null) {
            builder.content(content);
        }
        if (positiveText != null) {
            builder.positiveText(positiveText);
        }
        if (negativeText != null) {
            builder.negativeText(negativeText);
        }
        if (positiveListener != null) {
            builder.onPositive(positiveListener);
        }
        if (negativeListener != null) {
            builder.onNegative(negativeListener);
        }
        if (onDismissListener != null) {
            // Runs however the dialog closes, whether by a button, back press or an outside touch.
            builder.dismissListener(onDismissListener);
        }
        // Only this version tints both buttons with colorAccent. The other versions keep the
        // default button colors.
        builder.positiveColorRes(R.color.colorAccent);
        builder.negativeColorRes(R.color.colorAccent);
        builder.show();
    }

    /**
     * cancelable false stops back press and outside touches from closing the dialog, leaving only
     * the buttons.
     */
    public void alertMessage(String title, String content, String positiveText, String negativeText, SingleButtonCallback positiveListener, SingleButtonCallback negativeListener, boolean cancelable) {
        Builder builder = new Builder(this.context);
        if (title != null) {
            builder.title(title);
        }
        if (content != null) {
            builder.content(content);
        }
        if (positiveText != null) {
            builder.positiveText(positiveText);
        }
        if (negativeText != null) {
            builder.negativeText(negativeText);
        }
        if (positiveListener != null) {
            builder.onPositive(positiveListener);
        }
        if (negativeListener != null) {
            builder.onNegative(negativeListener);
        }
        // Always applied, even when the text arguments are null, unlike the optional values above.
        builder.cancelable(cancelable);
        builder.show();
    }

    /**
     * Bookmark list dialog. The swipe callback passes 0 as drag directions, so rows cannot be
     * reordered. The dialog is returned so the caller can dismiss it from its own button
     * callbacks.
     */
    public MaterialDialog alertMessage(final BookmarkAdapter mAdapter, SingleButtonCallback positiveListener, SingleButtonCallback negativeListener) {
        // Swiping an entry to the right removes it from the list
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder viewHolder2) {
                // Returning false refuses every move. The drag directions of 0 already mean no
                // drag starts.
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // The row's current adapter position is read at swipe time, so it matches the
                // adapter's present data rather than the position the row was bound with.
                int position = viewHolder.getAdapterPosition();
                mAdapter.removeData(position);
                // Refreshes the whole list rather than notifying a single removal, so every row is
                // rebound after each swipe.
                mAdapter.notifyDataSetChanged();
            }
        };
        RecyclerView recyclerView = new RecyclerView(this.context);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        recyclerView.setAdapter(mAdapter);
        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(simpleCallback);
        // Attaching is what makes swipes on the RecyclerView reach simpleCallback.
        itemTouchhelper.attachToRecyclerView(recyclerView);
        Builder builder = new Builder(this.context);
        builder.title(R.string.menu_bookmark);
        // With auto-dismiss off, pressing Add or Close does not close the dialog. Each callback
        // must dismiss it, through the dialog it receives or the one returned here.
        builder.autoDismiss(false);
        // True wraps the list in a scroll view.
        builder.customView(recyclerView, true);
        builder.negativeText(R.string.notice_close);
        builder.onNegative(negativeListener);
        builder.positiveText(R.string.notice_add);
        builder.onPositive(positiveListener);
        // Together with autoDismiss(false), back press and outside touches do nothing, so the
        // dialog stays open until a callback dismisses it.
        builder.cancelable(false);
        builder.build();
        // The returned dialog is the one shown by show().
        return builder.show();
    }
}
