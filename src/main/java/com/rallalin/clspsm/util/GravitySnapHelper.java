package com.rallalin.clspsm.util;

import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Snaps the item nearest the start edge to that edge after a scroll or fling. Any other gravity
 * snaps to the centre, as LinearSnapHelper does.
 */
public class GravitySnapHelper extends LinearSnapHelper {
    private final int gravity;

    public GravitySnapHelper(int gravity) {
        this.gravity = gravity;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        if (gravity != Gravity.START) {
            return super.calculateDistanceToFinalSnap(layoutManager, targetView);
        }
        int[] out = new int[2];
        OrientationHelper helper = helper(layoutManager);
        int distance = helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
        out[layoutManager.canScrollHorizontally() ? 0 : 1] = distance;
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (gravity != Gravity.START || !(layoutManager instanceof LinearLayoutManager)) {
            return super.findSnapView(layoutManager);
        }
        LinearLayoutManager linear = (LinearLayoutManager) layoutManager;
        int first = linear.findFirstVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION) return null;
        // At the end of the list the last item stays, since nothing can scroll further.
        if (linear.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) return null;
        View view = layoutManager.findViewByPosition(first);
        OrientationHelper helper = helper(layoutManager);
        // More than half of the first item gone: the next one snaps to the start instead.
        if (helper.getDecoratedEnd(view) >= helper.getDecoratedMeasurement(view) / 2) return view;
        return layoutManager.findViewByPosition(first + 1);
    }

    private OrientationHelper helper(RecyclerView.LayoutManager layoutManager) {
        return layoutManager.canScrollHorizontally()
                ? OrientationHelper.createHorizontalHelper(layoutManager)
                : OrientationHelper.createVerticalHelper(layoutManager);
    }
}
