/*
 * Builds its vertical list in code, without a layout file. Each entry is a padded TextView bound
 * to one MainWeb method. A tap first asks MainWeb to close the sheet, then runs the action. The
 * fragment must be shown from a MainWeb.
 */
package menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.welterex.m.R;
import org.welterex.m.browser.MainWeb;

/** The "more" menu of the bottom bar: each entry runs one of MainWeb's actions and closes the sheet. */
public class MoreMenuSheet extends BottomSheetDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a MainWeb; any other activity makes this cast throw ClassCastException.
        final MainWeb mainWeb = (MainWeb) requireActivity();
        LinearLayout sheet = new LinearLayout(mainWeb);
        sheet.setOrientation(LinearLayout.VERTICAL);
        // Entries appear top to bottom in this order. The method references are bound to this
        // MainWeb instance when the view is created.
        addEntry(sheet, R.string.share_current_webpage, mainWeb::openShareDialog);
        addEntry(sheet, R.string.menu_bookmark, mainWeb::openBookmark);
        addEntry(sheet, R.string.notice, mainWeb::appSetting);
        addEntry(sheet, R.string.permission_positive, mainWeb::AppFinish);
        return sheet;
    }

    private void addEntry(LinearLayout sheet, int label, final Runnable action) {
        TextView entry = new TextView(sheet.getContext());
        // 16 dp converted with the screen density; for example, it gives 32 px at density 2.0.
        int padding = (int) (16 * sheet.getResources().getDisplayMetrics().density);
        entry.setPadding(padding, padding, padding, padding);
        entry.setTextSize(16);
        entry.setText(label);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainWeb) requireActivity()).closeBottomView();
                // The close is requested before the action runs. An action that opens a dialog or
                // finishes the activity therefore starts after the sheet is already closing.
                action.run();
            }
        });
        sheet.addView(entry);
    }
}
