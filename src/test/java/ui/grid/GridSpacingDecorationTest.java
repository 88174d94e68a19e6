/*
 * Lays out a three-column grid of six 100-pixel cells with GridSpacingDecoration at 30-pixel
 * spacing. It then checks the offsets the decoration gives each laid-out cell, with and without
 * edge spacing. The expected values keep every gap between neighbouring cells at the spacing.
 */
package ui.grid;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GridSpacingDecorationTest {

    /** Lays out six cells in three columns and returns each cell's offsets. */
    private Rect[] offsets(boolean includeEdge) {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context);
        // 3 spans over 300 pixels gives 100 pixels per column; six items make two rows.
        list.setLayoutManager(new GridLayoutManager(context, 3));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View cell = new View(parent.getContext());
                cell.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(cell) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 6;
            }
        });
        // The span count given to the decoration matches the layout manager's, 3.
        GridSpacingDecoration decoration = new GridSpacingDecoration(3, 30, includeEdge);
        list.addItemDecoration(decoration);
        // Exact 300 by 1000 specs leave room for both rows, so all six cells become children.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 1000);
        Rect[] result = new Rect[list.getChildCount()];
        for (int i = 0; i < result.length; i++) {
            result[i] = new Rect();
            // Offsets are read after layout, so each child already has its adapter position; a
            // fresh State is enough.
            decoration.getItemOffsets(result[i], list.getChildAt(i), list, new RecyclerView.State());
        }
        return result;
    }

    @Test
    public void withEdgeEveryCellHasOuterSpacingAndOnlyTheFirstRowATopGap() {
        Rect[] r = offsets(true);
        assertEquals(6, r.length);
        // Left offsets run 30, 20, 10 and right offsets run 10, 20, 30. The gap between two
        // neighbours is 10 + 20 = 30, the same as the outer edges.
        assertEquals(new Rect(30, 30, 10, 30), r[0]);
        assertEquals(new Rect(20, 30, 20, 30), r[1]);
        assertEquals(new Rect(10, 30, 30, 30), r[2]);
        // Row 2 gets no top offset; the 30 below row 1 already separates the rows.
        assertEquals(new Rect(30, 0, 10, 30), r[3]);
    }

    @Test
    public void withoutEdgeOnlyInnerGapsAndRowsAfterTheFirstGetATopGap() {
        Rect[] r = offsets(false);
        // Left offsets run 0, 10, 20 and right offsets run 20, 10, 0. The outer edges are 0 and
        // each inner gap is 20 + 10 = 30.
        assertEquals(new Rect(0, 0, 20, 0), r[0]);
        assertEquals(new Rect(10, 0, 10, 0), r[1]);
        assertEquals(new Rect(20, 0, 0, 0), r[2]);
        // Only rows after the first get a 30-pixel top offset, and no cell gets a bottom offset.
        assertEquals(new Rect(0, 30, 20, 0), r[3]);
    }
}
