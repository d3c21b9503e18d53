/*
 * Turns taps on a RecyclerView's children into item clicks. addTo builds an instance that puts one
 * shared click handler on each child as it is attached. That handler forwards the tapped child's
 * adapter position to whichever listener setOnItemClickListener stored last. Taps made before a
 * listener is set do nothing.
 */
package com.dorririx.withname;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gives a RecyclerView item clicks: each attached child reports its adapter position.
 */
public class ItemClickSupport {
    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is looked up at tap time rather than bound to the view, because
                    // a recycled child view can show a different item than it did when it was
                    // attached.
                    int position = ItemClickSupport.this.recyclerView.getChildViewHolder(v).getAdapterPosition();
                    onItemClickListener.onItemClicked(ItemClickSupport.this.recyclerView, position, v);
                }
            }
        };
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            public void onChildViewAttachedToWindow(View view) {
                // Setting the handler on each attach also covers views created or recycled after
                // addTo, and it replaces any click listener that view had before.
                view.setOnClickListener(onClickListener);
            }

            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public static ItemClickSupport addTo(RecyclerView recyclerView) {
        return new ItemClickSupport(recyclerView);
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }
}
