/*
 * A RecyclerView adapter that shows one titled card per list entry and marks a single row as
 * chosen with a raised card and a checked radio button. The chosen row is held as an index in
 * selectedPosition. It starts from the constructor's checked value and is replaced on each click,
 * which first reports the index to the listener and then refreshes every row. The check and
 * elevation styling is applied when a row is attached to the window, while binding only sets the
 * title.
 */
package com.galtanex.drawerapp.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.entity.ListIconEntity;
import com.galtanex.drawerapp.utility.Utils;

import java.util.List;

public class SimpleListAdapter extends RecyclerView.Adapter<SimpleListAdapter.PlainContextHolder> {

    private final Context mContext;
    List<ListIconEntity> mItems;
    /**
     * Adapter index of the marked row. It is not range-checked, so a value outside 0..size-1 marks
     * no row.
     */
    int selectedPosition;
    ItemInteractionListener mListener;

    public SimpleListAdapter(Context context, List<ListIconEntity> items, int checked, ItemInteractionListener listener) {
        this.mContext = context;
        this.mItems = items;
        this.selectedPosition = checked;
        this.mListener = listener;
    }

    @Override
    public void onViewAttachedToWindow(PlainContextHolder holder) {
        super.onViewAttachedToWindow(holder);
        // This is the holder's current index, not the one it was created for, so a recycled card
        // is styled for the row it now shows.
        int position = holder.getAdapterPosition();
        if (selectedPosition == position) {
            ((CardView)holder.itemView).setCardElevation(Utils.DPToPixels(holder.itemView.getContext(), 8));
            holder.radioButton.setChecked(true);
            selectedPosition = position;
        } else {
            ((CardView)holder.itemView).setCardElevation(Utils.DPToPixels(holder.itemView.getContext(), 2));
            holder.radioButton.setChecked(false);
        }
    }

    @Override
    public PlainContextHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.grid_size_list_item, viewGroup, false);
        final PlainContextHolder holder = new PlainContextHolder(view);
        // The listener is set once per holder and reads the position at click time, so it stays
        // correct after recycling.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                // The listener is called before the index is stored and even when the clicked row
                // is already the marked one.
                mListener.gridSizeChanged(position);
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(PlainContextHolder plainContextHolder, int i) {
        // Only the title is bound here; the selection look is set on attach.
        plainContextHolder.label.setText(mItems.get(i).getTitle());
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * The row layout's root must be a CardView, because the attach step casts itemView to it.
     */
    public static class PlainContextHolder extends RecyclerView.ViewHolder {
        TextView label;
        RadioButton radioButton;

        public PlainContextHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.label);
            radioButton = (RadioButton) itemView.findViewById(R.id.radio);
        }
    }

    public interface ItemInteractionListener {
        void gridSizeChanged(int position);
    }
}
