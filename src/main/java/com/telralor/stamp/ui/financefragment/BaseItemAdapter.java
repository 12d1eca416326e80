/*
 * A generic RecyclerView adapter base that holds the item list and counts it. Subclasses supply
 * each row's holder through createItemViewHolder and draw each row through fillItem.
 * RecyclerView's onCreateViewHolder goes to buildViewHolder, which records the context, builds the
 * holder and wires any click listeners already set. onBindViewHolder goes to onBindItem, which
 * looks up the item at that position and hands it to fillItem. The context field is filled only
 * when the first holder is built, so inflateView can be used from createItemViewHolder onward.
 */
package com.telralor.stamp.ui.financefragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseItemAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter {
    private List<T> items;
    public Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The unchecked cast to K holds because every holder this adapter hands out comes from
        // createItemViewHolder.
        onBindItem((K) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return buildViewHolder(viewGroup, viewType);
    }


    public interface OnItemLongClickListener {
        boolean onItemLongClick(BaseItemAdapter adapter, View view, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(BaseItemAdapter adapter, View view, int position);
    }

    private OnItemLongClickListener itemLongClickListener;

    public OnItemLongClickListener getItemLongClickListener() {
        return itemLongClickListener;
    }

    public void setItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    private OnItemClickListener itemClickListener;

    public OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes to it show after
     * notifyDataSetChanged. A null list counts as zero items.
     */
    public BaseItemAdapter(List<T> list) {
        super();
        this.items = list;
    }

    public K buildViewHolder(ViewGroup parent, int viewType) {
        // Overwritten on every holder build. Until the first build it is null, and inflateView has
        // no context to work with.
        context = parent.getContext();

        K holder = createItemViewHolder();

        // Listeners are attached once per holder, and only if they are already set. A listener set
        // after holders exist reaches only holders built later.
        bindClickListeners(holder);

        return holder;
    }

    public void onBindItem(K holder, int position) {
        // position comes from RecyclerView and is below getItemCount. A null list never gets here,
        // because the count is then 0.
        T item = items.get(position);
        fillItem(holder, item, position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public abstract K createItemViewHolder();

    public abstract void fillItem(K holder, T item, int position);

    public View inflateView(int resId) {
        // With a null parent the inflated root gets no layout params from its XML.
        // bindClickListeners later gives each row match-parent width and wrap-content height.
        return LayoutInflater.from(context).inflate(resId, null);
    }

    public View inflateView(int resId, ViewGroup viewGroup) {
        // Passing a parent attaches the inflated view to it, and LayoutInflater then returns that
        // parent rather than the new child.
        return LayoutInflater.from(context).inflate(resId, viewGroup);
    }

    private void bindClickListeners(final K holder) {
        if (holder == null) {
            return;
        }

        View itemView = holder.itemView;
        if (itemView == null) {
            return;
        }

        // Runs for every non-null holder, whether or not any listener is set, so rows always fill
        // the list's width.
        itemView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (getItemClickListener() != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at click time, so the position is the row's
                    // current place, not where it was when the holder was built.
                    getItemClickListener().onItemClick(BaseItemAdapter.this, v, holder.getLayoutPosition());
                }
            });
        }

        if (getItemLongClickListener() != null) {
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The listener's return value is passed back to Android, so returning true
                    // consumes the long press and suppresses the normal click.
                    return getItemLongClickListener().onItemLongClick(BaseItemAdapter.this, v, holder.getLayoutPosition());
                }
            });
        }
    }

    public void setItems(List<T> data) {
        if (items == null) {
            items = new ArrayList<>();
        }

        // A null argument becomes an empty list, so getItemCount and onBindItem never see null
        // after this call.
        this.items = (data == null) ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }
}
