/*
 * Binds received notices to notice_list_item rows, loads each picture with Glide and passes taps
 * to an optional listener. The adapter reads the caller's list directly, so the caller changes the
 * list and then notifies.
 */
package org.welterex.m.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import org.welterex.m.R;

import java.util.List;

/** The received notices: title, date, text and picture per row; a tap goes to the listener. */
public class NoticeListAdapter extends RecyclerView.Adapter<NoticeListAdapter.Holder> {
    public interface NoticeItemClickListener {
        void onItemClick(View view, NoticeEntry obj, int position);
    }

    private final Context context;
    private final List<NoticeEntry> items;
    /** Lines of the text shown per row. */
    private final int contentLines;
    private NoticeItemClickListener listener;

    public NoticeListAdapter(Context context, List<NoticeEntry> items, int contentLines) {
        this.context = context;
        this.items = items;
        this.contentLines = contentLines;
    }

    public void setOnItemClickListener(NoticeItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.notice_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        NoticeEntry item = items.get(position);
        holder.title.setText(item.title);
        holder.date.setText(item.newDate);
        holder.contents.setText(item.contents);
        // This is set on every bind, so all rows share the limit given at construction.
        holder.contents.setMaxLines(contentLines);
        // A null image hides the picture view; any other value, empty text included, is handed to
        // Glide.
        if (item.image == null) {
            holder.image.setVisibility(View.GONE);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            // The picture is center-cropped, with no_media shown until it loads. The view is made
            // visible again here because a recycled row may have hidden it.
            Glide.with(context).load(item.image).apply(RequestOptions.centerCropTransform().placeholder(R.drawable.no_media)).into(holder.image);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so inserts or removals since binding don't
                // send the wrong entry. NO_POSITION means the row is going away, and the tap is
                // dropped.
                int at = holder.getAdapterPosition();
                if (listener != null && at != RecyclerView.NO_POSITION) listener.onItemClick(v, items.get(at), at);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the row's views once when it is created, so binding only sets their values.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView date;
        final TextView contents;
        final ImageView image;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.tvTitle);
            date = view.findViewById(R.id.text_time);
            contents = view.findViewById(R.id.tvContents);
            image = view.findViewById(R.id.ivImage);
        }
    }
}
