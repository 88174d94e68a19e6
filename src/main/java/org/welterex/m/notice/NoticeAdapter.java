/*
 * Binds the notice settings rows to notice_item views and keeps their switches in step with stored
 * state. Row 0 shows the push setting from the PushYn preference and changes only by tapping the
 * row, which calls NoticeMain.AlertPush. Rows below the first header (rowType 2) that have a
 * positive notiType are type switches. Flipping one updates its item and sends the OR of all
 * checked type bits to NoticeMain.saveNotiType. The context must be a NoticeMain, since both calls
 * cast it to that class.
 */
package org.welterex.m.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.welterex.m.R;

import java.util.List;

import app.util.AppUtils;

/**
 * The rows of the notice settings as NoticeMain builds them: the push row (its switch shows
 * PushYn, a tap asks to change it), the header row, one switch row per notice type after the
 * header (a change saves the new mask of checked types through NoticeMain.saveNotiType), and the
 * other rows, whose taps go to the listener.
 */
public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.Holder> {
    public interface OnItemClickListener {
        void onItemClick(View view, NoticeItem obj, int position);
    }

    private final Context context;
    private final List<NoticeItem> items;
    private OnItemClickListener listener;

    public NoticeAdapter(Context context, List<NoticeItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * A type row needs a positive notiType and a header somewhere above it. With rows push,
     * header, A(bit 1), B(bit 4), only A and B count; a row with a bit placed above the header
     * does not.
     */
    private boolean isTypeRow(int position) {
        if (items.get(position).notiType <= 0) return false;
        for (int i = 0; i < position; i++) {
            if (items.get(i).rowType == 2) return true;
        }
        return false;
    }

    /**
     * The whole mask is rebuilt on each change rather than one bit toggled. With A (1) and B (4)
     * checked it gives 5, and unchecking B gives 1.
     */
    private int checkedMask() {
        int mask = 0;
        for (int i = 0; i < items.size(); i++) {
            if (isTypeRow(i) && items.get(i).checked) mask |= items.get(i).notiType;
        }
        return mask;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.notice_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final NoticeItem item = items.get(position);
        holder.title.setText(item.title);
        holder.desc.setText(item.desc);
        holder.desc.setVisibility(item.desc == null || "".equals(item.desc) ? View.GONE : View.VISIBLE);
        // The old listener is cleared first because a recycled holder keeps the previous row's
        // listener. Without this, setChecked below would fire it and save a wrong mask.
        holder.toggle.setOnCheckedChangeListener(null);
        if (position == 0) {
            holder.toggle.setVisibility(View.VISIBLE);
            // The switch is disabled, so it only displays the setting. Any stored value other than
            // "N", including none at all, shows as on.
            holder.toggle.setEnabled(false);
            holder.toggle.setChecked(!"N".equals(AppUtils.GetSharedPreferences(context, "PushYn")));
        } else if (isTypeRow(position)) {
            holder.toggle.setVisibility(View.VISIBLE);
            holder.toggle.setEnabled(true);
            holder.toggle.setChecked(item.checked);
            holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    item.checked = isChecked;
                    ((NoticeMain) context).saveNotiType(checkedMask());
                }
            });
        } else {
            holder.toggle.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, since rows may have moved since binding. Row 0
                // opens the push dialog and still reaches the listener. NO_POSITION means the row
                // is being removed, and the listener is skipped.
                int at = holder.getAdapterPosition();
                if (at == 0) {
                    ((NoticeMain) context).AlertPush(AppUtils.GetSharedPreferences(context, "PushYn"));
                }
                if (listener != null && at != RecyclerView.NO_POSITION) listener.onItemClick(v, items.get(at), at);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView desc;
        final SwitchCompat toggle;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.tvTitle);
            desc = view.findViewById(R.id.tvContents);
            toggle = view.findViewById(R.id.swOnOff);
        }
    }
}
