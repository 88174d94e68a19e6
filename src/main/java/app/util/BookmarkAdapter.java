/*
 * Binds each CheckableItem's strValue[0] and strValue[1] into the platform's two-line row and
 * passes a tapped item to the listener. The list is held by reference, so changes by the caller or
 * by removeData show up at the next bind. Rows only redraw when the caller notifies the adapter.
 */
package app.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.chat.CheckableItem;

/**
 * The bookmark list: one row of title and url per bookmark. A removed bookmark is also dropped
 * from the stored bm_title_N / bm_url_N entries, which are renumbered so the list reads back whole.
 */
public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.Holder> {
    public interface OnItemClickListener {
        void onItemClick(CheckableItem item);
    }

    private final Context context;
    private List<CheckableItem> items;
    private final OnItemClickListener listener;

    public BookmarkAdapter(Context context, List<CheckableItem> items, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Only swaps the reference; the caller must notify the adapter before the rows change.
     */
    public void changeData(List<CheckableItem> items) {
        this.items = items;
    }

    public void removeData(int position) {
        if (position < 0 || position >= items.size()) return;
        // The old size is the number of the last stored slot, which must be blanked after the
        // shift. Example: with 3 bookmarks, removing position 0 makes items 2 and 3 into 1 and 2,
        // and bm_title_3 and bm_url_3 become "".
        int stored = items.size();
        items.remove(position);
        // Every remaining item is rewritten, not just those after the gap. item.no is changed in
        // place, so the caller's objects carry the new numbers.
        for (int i = 0; i < items.size(); i++) {
            CheckableItem item = items.get(i);
            item.no = i + 1;
            AppUtils.SetSharedPreferences(context, "bm_title_" + item.no, item.strValue[0]);
            AppUtils.SetSharedPreferences(context, "bm_url_" + item.no, item.strValue[1]);
        }
        AppUtils.SetSharedPreferences(context, "bm_title_" + stored, "");
        AppUtils.SetSharedPreferences(context, "bm_url_" + stored, "");
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final CheckableItem item = items.get(position);
        holder.title.setText(item.strValue[0]);
        holder.url.setText(item.strValue[1]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView url;

        Holder(View view) {
            super(view);
            title = view.findViewById(android.R.id.text1);
            url = view.findViewById(android.R.id.text2);
        }
    }
}
