/*
 * Shows a list of ready-made strings, one inflated row per entry. The holder styles its text view
 * once when it is created, onBindViewHolder only swaps the text, and the item count follows the
 * list size.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

import java.util.List;

/**
 * Lists the option lines of one past order item (already formatted by the caller, with price and
 * offer text), one text row each.
 */
public class OrderSubItemRecyclerViewAdaptor extends RecyclerView.Adapter<OrderSubItemRecyclerViewAdaptor.SubItemViewHolder> {

    private Context context;
    private List<String> subItems;

    public OrderSubItemRecyclerViewAdaptor(Context context, List<String> subItems) {
        this.context = context;
        this.subItems = subItems;
    }

    @Override
    public SubItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.order_sub_item_list_item, parent, false);
        return new SubItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SubItemViewHolder holder, int position) {
        holder.subItemTextView.setText(subItems.get(position));
    }

    @Override
    public int getItemCount() {
        return subItems.size();
    }

    /**
     * This is an inner, non-static class because its constructor reads the adapter's context to
     * apply the text style.
     */
    class SubItemViewHolder extends RecyclerView.ViewHolder {

        TextView subItemTextView;

        SubItemViewHolder(View itemView) {
            super(itemView);
            subItemTextView = (TextView) itemView.findViewById(R.id.order_sub_item_text_view);
            // Styling here rather than in onBindViewHolder means a recycled row is styled only
            // once.
            CommonUtils.setTextViewStyle(context, subItemTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        }
    }
}
