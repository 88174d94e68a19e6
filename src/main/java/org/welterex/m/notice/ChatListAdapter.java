/*
 * Binds ChatMessage rows into a RecyclerView. Each row shows the message text, the other party's
 * id and a rounded image loaded from the server URL plus the message's picture path. Taps on a row
 * go to an optional ChatItemClickListener, along with the message and its position. Each row is
 * animated at most once, in order of first appearance going down the list, and a flag that the
 * scroll listener clears decides what the animator is given.
 */
package org.welterex.m.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.Utils;
import chat.ViewAnimator;

import java.util.ArrayList;
import java.util.List;

import org.welterex.m.R;

import app.util.AppUtils;

public class ChatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Replaced by the list passed to the constructor, so binding and getItemCount follow whatever
     * the caller puts in that list.
     */
    private List<ChatMessage> items = new ArrayList<>();

    private ChatItemClickListener itemClickListener;

    private Context context;
    /**
     * Highest position animated so far. It starts at -1 so that position 0 qualifies on the first
     * bind, and it only grows.
     */
    private int lastAnimatedPosition = -1;
    private boolean animationEnabled = true;
    private int animationDuration;

    public interface ChatItemClickListener {
        void onItemClick(View view, ChatMessage obj, int pos);
    }

    public void setOnItemClickListener(ChatItemClickListener listener) {
        itemClickListener = listener;
    }

    public ChatListAdapter(Context context, List<ChatMessage> items, int animationDuration) {
        this.items = items;
        this.context = context;
        this.animationDuration = animationDuration;
    }

    /**
     * A row is animated only when its position is above every position animated before, so rows
     * bound again while scrolling back up stay still. Example: binds of 0, 1 and 2 animate all
     * three and leave 2 here; a later bind of 1 does nothing. Once animationEnabled is false, the
     * animator gets -1 instead of the position.
     */
    private void animateItem(View itemView, int position) {
        if (position > lastAnimatedPosition) {
            ViewAnimator.animate(itemView, (animationEnabled) ? position : -1, animationDuration);
            lastAnimatedPosition = position;
        }
    }

    public class ChatViewHolder extends RecyclerView.ViewHolder {
        public TextView contents;
        public TextView nickname;
        public ImageView image;
        public View lyt_parent;

        public ChatViewHolder(View v) {
            super(v);
            contents = v.findViewById(R.id.contents);
            nickname = v.findViewById(R.id.nickname);
            image = v.findViewById(R.id.image);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notice_chat_list_row, parent, false);
        ChatViewHolder vh = new ChatViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof ChatViewHolder) {
            final ChatViewHolder vItem = (ChatViewHolder) holder;
            final ChatMessage p = items.get(position);
            vItem.contents.setText(p.contents);

            // An isSender of "Y" shows the receiver's id. Any other value, null included, shows
            // the sender's id. Comparing from the literal keeps a null isSender from throwing.
            String nickname = "Y".equals(p.isSender) ? p.receiveUserId : p.sendUserId;

            // Every occurrence of the mark is removed before display.
            vItem.nickname.setText(nickname.replace("※",""));

            // The image address is the server URL with picPath appended as is, with no separator
            // added.
            Utils.displayImageRound(context, vItem.image, AppUtils.getServerUrl(context) + p.picPath);

            vItem.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view,items.get(position),position);
                    }
                }
            });

            // Animation runs last, after every view in the row has been filled.
            animateItem(vItem.itemView, position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Per-position animation is turned off for good after the first scroll state change. The one
    // listener is added on attach and removed on detach.
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            animationEnabled = false;
            super.onScrollStateChanged(view, newState);
        }
    };

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(scrollListener);
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        recyclerView.removeOnScrollListener(scrollListener);
        super.onDetachedFromRecyclerView(recyclerView);
    }
}
