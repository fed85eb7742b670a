/*
 * Row holder that caches child views by id, so each id goes through findViewById once per row. The
 * adapter's listener interface lives here too.
 */
package com.fenlerix.blecontrol.base;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        // An id that is not found is stored as null, so every later call searches again.
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        // The unchecked cast fails with ClassCastException at the caller's assignment when the
        // view is not of the expected type; setText therefore needs a TextView id.
        return (V) view;
    }

    public void setText(int id, String text) {
        TextView textView = getView(id);
        textView.setText(text);
    }

    /**
     * Taps and long presses on a row; source is the adapter's presenter.
     */
    public interface OnItemClickListener<T> {
        void onItemClick(BaseViewHolder viewHolder, int position, T data, Object source);

        void onItemLongClick(BaseViewHolder viewHolder, int position, T data, Object source);
    }
}
