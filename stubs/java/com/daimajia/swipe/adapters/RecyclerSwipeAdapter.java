// Stand-in of the swipe library (not served), written for this app from its callers.
package com.daimajia.swipe.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daimajia.swipe.SwipeLayout;

import java.util.HashSet;

public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Manager mItemManger = new Manager();

    public abstract int getSwipeLayoutResourceId(int position);

    /**
     * Keeps the swipe layouts of the bound rows, so they can all be closed.
     */
    public class Manager {
        HashSet<SwipeLayout> mShownLayouts = new HashSet<>();

        public void bind(View itemView, int position) {
            SwipeLayout swipeLayout = (SwipeLayout) itemView.findViewById(getSwipeLayoutResourceId(position));
            // A bound row may be a recycled one that was left open.
            swipeLayout.close();
            mShownLayouts.add(swipeLayout);
        }

        public void removeShownLayouts(SwipeLayout layout) {
            mShownLayouts.remove(layout);
        }

        public void closeAllItems() {
            for (SwipeLayout swipeLayout : mShownLayouts) {
                swipeLayout.close();
            }
        }
    }
}
