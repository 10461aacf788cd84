package com.daimajia.swipe.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daimajia.swipe.SwipeLayout;

// TODO(issue 7)
public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Manager mItemManger = new Manager();

    public abstract int getSwipeLayoutResourceId(int position);

    public class Manager {
        public void bind(View view, int position) {
        }

        public void removeShownLayouts(SwipeLayout layout) {
        }

        public void closeAllItems() {
        }
    }
}
