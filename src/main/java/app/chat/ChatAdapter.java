/*
 * Shows chat messages in a RecyclerView, picking one of two row layouts by each message's fromMe
 * flag and binding text, date and a click callback into one holder type. setItems swaps the list
 * without notifying; insertItem appends and insertItemAll prepends, and each of those two notifies
 * the view.
 */
package app.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.welterex.m.R;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * onCreateViewHolder tests only for viewTypeMe, so any other type gets the other layout.
     */
    private final int viewTypeMe = 100;
    private final int viewTypeYou = 200;

    private Context context;
    private List<ChatMessage> items = new ArrayList<>();
    private OnItemClickListener listener;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if(items.get(position).isFromMe()) return this.viewTypeMe;
        else return viewTypeYou;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, ChatMessage obj, int position);
    }

    /**
     * Both layouts use this holder, so each must contain all three looked-up views or binding hits
     * a null field.
     */
    public class MessageHolder extends RecyclerView.ViewHolder {
        public TextView text_content;
        public TextView text_time;
        public View lyt_parent;

        public MessageHolder(View v) {
            super(v);
            text_content = v.findViewById(R.id.text_content);
            text_time = v.findViewById(R.id.text_time);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }
    }

    public ChatAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == this.viewTypeMe) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notice_chatting_me, parent, false);
            holder = new MessageHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notice_chatting_you, parent, false);
            holder = new MessageHolder(view);
        }
        return holder;
    }

    public void insertItem(ChatMessage o) {
        items.add(o);
        // The index is read after the add: a list of 3 grows to 4 and position 3 is notified.
        notifyItemInserted(getItemCount() - 1);
    }

    public void insertItemAll(List<ChatMessage> o) {
        // Prepends the batch in its given order: 3 new before 5 old take positions 0-2 and shift
        // the old ones to 3-7.
        items.addAll(0, o);
        notifyItemRangeInserted(0, o.size());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MessageHolder) {
            ChatMessage message = items.get(position);
            MessageHolder m_holder = (MessageHolder) holder;
            m_holder.text_content.setText(message.getContent());
            m_holder.text_time.setText(message.getDate());
            m_holder.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after binding still fires;
                    // position is the value from this bind.
                    if (listener != null) listener.onItemClick(v, message, position);
                }
            });
        }
    }

    public void setItems(List<ChatMessage> items) {
        // Stores the caller's list itself and sends no change notice, so the caller must notify;
        // later inserts change that same list.
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.listener = mItemClickListener;
    }


}
