/*
 * Shows tables in a RecyclerView, each with a coloured table icon and its id as the table number.
 * Booked tables get a white background and the red icon whatever their selection. Free tables get
 * the green icon and a grey background when selected. Selection follows the same single-choice
 * scheme as the time slots. Its key "tPosition1" sits in the separate "tableImageSlots"
 * preferences, so the two adapters never overwrite each other's stored position.
 */
package com.et.fundoospace.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.et.fundoospace.R;
import com.et.fundoospace.entity.ImageTableSlots;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Class to display the table image list RecyclerView Adapter
 */
public class TableListAdapter extends RecyclerView.Adapter<TableListAdapter.RecyclerViewHolder> {

    private final Context mContext;
    private final int layoutType;

    private final Calendar calendar;
    private List<ImageTableSlots> list;
    private SharedPreferences mPref;
    private SharedPreferences.Editor mEditor;

    public TableListAdapter(Context context, List<ImageTableSlots> list, int layoutType) {
        this.mContext = context;
        this.list = list;
        this.layoutType = layoutType;
        calendar = Calendar.getInstance(Locale.getDefault());
        // This is a different preference file from the slot adapter, even though both use the same
        // key name.
        mPref = context.getSharedPreferences("tableImageSlots", Context.MODE_PRIVATE);
        mEditor = mPref.edit();
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_single_table_slot, viewGroup, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {

        // The booked check comes first, so a booked table looks the same whether selected or not.
        if(list.get(position).isBooked()) {
            holder.linTableSlotLayout.setBackgroundColor(Color.parseColor("#ffffffff"));
            holder.imageTableSlotView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_red_table_slot));

        } else {
            if(list.get(position).isSelected()) {
                holder.linTableSlotLayout.setBackgroundColor(Color.parseColor("#B0B0B0"));
            } else {
                holder.linTableSlotLayout.setBackgroundColor(Color.parseColor("#ffffffff"));
            }
            holder.imageTableSlotView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_green_table_slot));
        }

        // The id is shown as text, so id 7 displays "7".
        holder.tableNo.setText(""+list.get(position).getId());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Moves the selection to pos. For example, with 6 tables, a stored 2 and a call with 4: table
     * 2 is cleared, 4 is stored and marked, and the list redraws. Exceptions are caught and
     * printed.
     */
    public void setSelected(int pos) {

        try {

            // A single-table list skips the stored position entirely.
            if (list.size() > 1) {
                int prev = mPref.getInt("tPosition1", 0);
                // The stored value may come from an earlier, longer list, hence the bounds check
                // before clearing.
                if (prev >= 0 && prev < list.size()) {
                    list.get(prev).setSelected(false);
                }
                mEditor.putInt("tPosition1", pos);
                mEditor.commit();
            }

            list.get(pos).setSelected(true);
            // A full refresh redraws both the cleared and the newly selected table.
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout linTableSlotLayout;
        public ImageView imageTableSlotView;
        public TextView tableNo;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            // Finds the three row views once per inflated item.
            linTableSlotLayout = (LinearLayout) itemView.findViewById(R.id.linTableSlotLayout);
            imageTableSlotView = (ImageView) itemView.findViewById(R.id.tableSlotImageView);
            tableNo = (TextView) itemView.findViewById(R.id.tableSlotNumberTextView);

        }

    }
}
