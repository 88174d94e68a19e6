/*
 * Gives each RecyclerView grid cell left and right insets worked out from its column, so every gap
 * between neighbouring cells equals spacing. With includeEdge, the outer left, right, top and
 * bottom margins also equal spacing; without it, the outer edges get none.
 */
package ui.grid;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private boolean includeEdge;
    private int spacing;

    /**
     * spanCount must be positive, because the modulo and the divisions in getItemOffsets throw
     * ArithmeticException on zero.
     */
    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % spanCount; // item column

        if (includeEdge) {
            // Example with spanCount 3 and spacing 30: columns get left/right of 30/10, 20/20 and
            // 10/30, so neighbours sum to 30 and both outer edges get 30.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            // top edge
            if (position < spanCount) { outRect.top = spacing; } // item top

            outRect.bottom = spacing; // item bottom
        }
        else {
            // Same numbers without edges: 0/20, 10/10 and 20/0. Integer division truncates, so
            // with spacing 10 some gaps come out one pixel off.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // every row but the first gets a top gap
            if (position >= spanCount) { outRect.top = spacing; } // item top
        }
    }
}
