package app.view.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Space after each item: to its right in mode 1 (a horizontal list), below it otherwise.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    public int space;
    public int mode;

    public SpaceItemDecoration(int space, int mode) {
        this.space = space;
        this.mode = mode;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the right or bottom offset is set; the other sides stay 0. The last item gets the
        // space too.
        if (mode == 1) {
            outRect.right = space;
        } else {
            outRect.bottom = space;
        }
    }
}
