/*
 * RecyclerView adapter that inflates one row layout for every item and hands each row to the
 * subclass's bind(). Taps and long presses are looked up at event time and go to one listener,
 * together with the row's data and the presenter given to the constructor. The data list is
 * replaced through refreshAdapter, and getItemCount and binding read it directly.
 */
package com.fenlerix.blecontrol.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over one row layout. refreshAdapter keeps the list it is given, so a caller that
 * clears and refills that same list only needs notifyDataSetChanged().
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    protected Context mContext;
    private final int layoutId;
    private final Object presenter;
    /**
     * Starts empty, so the list shows no rows until refreshAdapter is called.
     */
    private List<T> list = new ArrayList<>();
    private BaseViewHolder.OnItemClickListener<T> onItemClickListener;

    public BaseAdapter(Context context, int layoutId, Object presenter) {
        this.mContext = context;
        this.layoutId = layoutId;
        this.presenter = presenter;
    }

    public abstract void bind(BaseViewHolder holder, T data, int position);

    public void refreshAdapter(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(BaseViewHolder.OnItemClickListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent gives the row the parent's layout params; attachToRoot is
        // false because RecyclerView attaches the row itself.
        BaseViewHolder holder = new BaseViewHolder(LayoutInflater.from(mContext).inflate(layoutId, parent, false));
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the click happens, not when the holder is created, because
            // holders are reused for other rows. NO_POSITION, seen during layout changes, is
            // skipped so list.get never receives -1.
            int position = holder.getAdapterPosition();
            if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(holder, position, list.get(position), presenter);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemLongClick(holder, position, list.get(position), presenter);
            }
            // Returning true consumes the long press, even with no listener, so a plain click does
            // not follow it.
            return true;
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // position comes from RecyclerView and is always below getItemCount, which is list.size().
        bind(holder, list.get(position), position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
