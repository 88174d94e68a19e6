/*
 * Exercises ChatAdapter through its RecyclerView calls without a RecyclerView. Each row is created
 * for the view type the adapter reports, bound by hand, and its text, layout gravity and click
 * callback are read back. A second test registers an observer to see where insertItem and
 * insertItemAll announce their new rows.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welterex.m.R;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChatAdapterTest {

    @Test
    public void bindsMyRowAndTheOtherPartysRowFromTheirLayoutsAndReportsClicks() {
        Context context = RuntimeEnvironment.getApplication();
        // Rows are inflated from this context, so it gets the app theme first.
        context.setTheme(R.style.AppTheme);
        ChatAdapter adapter = new ChatAdapter(context);
        // The third argument marks the message as mine (true) or the other party's (false),
        // matching the two rows checked below.
        ChatMessage mine = new ChatMessage(1, "hello", true, "03/15 14:05");
        ChatMessage theirs = new ChatMessage(2, "hi there", false, "03/15 14:06");
        adapter.setItems(new ArrayList<>(Arrays.asList(mine, theirs)));
        // Array slots let the lambda record the clicked item and position, since a lambda can only
        // capture effectively final locals.
        final Object[] clicked = new Object[2];
        adapter.setOnItemClickListener((view, obj, position) -> {
            clicked[0] = obj;
            clicked[1] = position;
        });
        FrameLayout parent = new FrameLayout(context);

        // The holder is created for the view type the adapter reports for that position, as
        // RecyclerView itself would do.
        RecyclerView.ViewHolder me = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        adapter.onBindViewHolder(me, 0);
        RecyclerView.ViewHolder you = adapter.onCreateViewHolder(parent, adapter.getItemViewType(1));
        adapter.onBindViewHolder(you, 1);

        ChatAdapter.MessageHolder meRow = (ChatAdapter.MessageHolder) me;
        ChatAdapter.MessageHolder youRow = (ChatAdapter.MessageHolder) you;
        assertEquals("hello", meRow.text_content.getText().toString());
        assertEquals("03/15 14:05", meRow.text_time.getText().toString());
        assertEquals("hi there", youRow.text_content.getText().toString());
        // The two rows come from different layouts: mine sits at the right, the other party's at the left.
        assertEquals(android.view.Gravity.RIGHT, ((android.widget.LinearLayout) meRow.itemView).getGravity() & android.view.Gravity.RIGHT);
        assertEquals(android.view.Gravity.LEFT, ((android.widget.LinearLayout) youRow.itemView).getGravity() & android.view.Gravity.LEFT);

        // Clicking the row's lyt_parent must pass the very message bound to it (same instance) and
        // its position, 1.
        youRow.lyt_parent.performClick();
        assertSame(theirs, clicked[0]);
        assertEquals(1, clicked[1]);
    }

    @Test
    public void insertionsTellTheListWhichRowsWereAdded() {
        ChatAdapter adapter = new ChatAdapter(RuntimeEnvironment.getApplication());
        adapter.setItems(new ArrayList<>(Arrays.asList(new ChatMessage(1, "a", true, "t"))));
        final java.util.List<int[]> inserted = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(new int[]{positionStart, itemCount});
            }
        });
        // With one item already present, appending one more is announced at position 1 with count
        // 1.
        adapter.insertItem(new ChatMessage(2, "b", true, "t"));
        // The two-item batch is announced from position 0, so insertItemAll puts the older page in
        // front of the existing rows.
        adapter.insertItemAll(Arrays.asList(new ChatMessage(3, "c", false, "t"), new ChatMessage(4, "d", false, "t")));
        assertEquals("appended at the end", 1, inserted.get(0)[0]);
        assertEquals(1, inserted.get(0)[1]);
        assertEquals("an older page goes on top", 0, inserted.get(1)[0]);
        assertEquals(2, inserted.get(1)[1]);
    }
}
