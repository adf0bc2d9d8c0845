/*
 * Shows appointment start times as buttons in a horizontal RecyclerView and colours each one by
 * whether it is hidden, booked, selected or free. setSelected stores the chosen index under the
 * "position" key of the "timeSlots" shared preferences, and the next call uses that value to
 * deselect the earlier slot, even when the call comes from a new adapter instance. The caller
 * supplies the layout resource that is inflated for every item, and it needs a Button with id
 * titleSlot.
 */
package com.et.fundoospace.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.et.fundoospace.R;
import com.et.fundoospace.entity.AppointmentSlots;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AppointmentHorizontalSlotsAdapter extends RecyclerView.Adapter<AppointmentHorizontalSlotsAdapter.RecyclerHorizontalSlotsViewHolder> {

    //region @instance fileds
    private List<AppointmentSlots> list;
    private final Context mContext;
    private final int layoutType;
    private final Calendar calendar;
    /**
     * This is the same "timeSlots" file that AppointmentSlotsAdapter opens, but that adapter uses
     * its own key, so the two selections do not overwrite each other.
     */
    private SharedPreferences mPref;
    private SharedPreferences.Editor mEditor;
    //endregion

    //region @constructor

    public AppointmentHorizontalSlotsAdapter(Context context, List<AppointmentSlots> list, int layoutType) {
        mContext = context;
        this.list = list;
        this.layoutType = layoutType;
        calendar = Calendar.getInstance(Locale.getDefault());
        mPref = context.getSharedPreferences("timeSlots", Context.MODE_PRIVATE);
        mEditor = mPref.edit();
    }
    //endregion

    //region @Overridden methods

    @Override
    public RecyclerHorizontalSlotsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating against the parent with attachToRoot false applies the parent's layout
        // parameters and leaves attaching the view to the RecyclerView.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(layoutType, viewGroup, false);
        return new RecyclerHorizontalSlotsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerHorizontalSlotsViewHolder holder, int position) {
        // Hidden slots are drawn disabled. The enabled state set here decides which colour branch
        // runs further down.
        if (list.get(position).isVisible()) {
            holder.timeSlotText.setEnabled(true);
        } else {
            holder.timeSlotText.setEnabled(false);
        }

        String strMinute = "" + list.get(position).getMm();
        String hh = "" + list.get(position).getHh();
        // Hour 0 is shown as 12 for a 12-hour clock, and minute 0 becomes "00". Example: hh 0, mm
        // 0, am_pm 1 gives "12:00 PM", and hh 9, mm 30, am_pm 0 gives "9:30 AM".
        if (list.get(position).getHh() == 0) {
            hh = "12";
        }

        if (list.get(position).getMm() == 0) {
            strMinute = "00";
        }

        holder.timeSlotText.setText(hh + ":" + strMinute + " " + (list.get(position).getAm_pm() == 1 ? "PM" : "AM"));
        holder.timeSlotText.setTag(list.get(position));
        if (holder.timeSlotText.isEnabled()) {
            // Colours are chosen in this order: a disabled slot is light grey, an enabled slot
            // with a non-zero isSlotBooked is red, a free selected slot is filled, and a free
            // unselected slot gets an outline.
            if (list.get(position).isSlotBooked == 0) {
                if (list.get(position).isSelected()) {
                    holder.timeSlotText.setBackgroundColor(Color.parseColor("#67c2e3"));
                    holder.timeSlotText.setTextColor(Color.WHITE);
                } else {
                    // outlined background for an unselected free slot
                    ShapeDrawable rectShapeDrawable = new ShapeDrawable();
                    Paint paint = rectShapeDrawable.getPaint();
                    paint.setColor(Color.parseColor("#67c2e3"));
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(5.0f);
                    // setBackground exists only from API level 16, so older versions fall back to
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT < 16) {
                        holder.timeSlotText.setBackgroundDrawable(rectShapeDrawable);
                    } else {
                        holder.timeSlotText.setBackground(rectShapeDrawable);
                    }
                    holder.timeSlotText.setTextColor(Color.parseColor("#67c2e3"));

                }
            } else {
                holder.timeSlotText.setBackgroundColor(Color.RED);
                holder.timeSlotText.setTextColor(Color.WHITE);
            }
        } else {
            holder.timeSlotText.setBackgroundColor(Color.LTGRAY);
            holder.timeSlotText.setTextColor(Color.WHITE);
        }
    }

    /**
     * Selects the given time slot, deselects the previously stored one
     * and saves the new position into shared preferences.
     *
     * @param position
     */
    public void setSelected(int position) {
        try {
            // With one slot or none, preferences are neither read nor written, and the slot is
            // simply marked selected.
            if (list.size() > 1) {
                // The previous index comes from the "position" key of the "timeSlots" preferences,
                // default 0, and it outlives this adapter. If it is past the end of the current
                // list, there is nothing to deselect and the new slot is still selected.
                int previous = mPref.getInt("position", 0);
                if (previous >= 0 && previous < list.size()) {
                    list.get(previous).setSelected(false);
                }
                mEditor.putInt("position", position);
                mEditor.commit();
            }
            // The new slot is marked last, and a full refresh redraws both the old row and the new
            // row.
            list.get(position).setSelected(true);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }
    //endregion

    //region @static inner class

    public static class RecyclerHorizontalSlotsViewHolder extends RecyclerView.ViewHolder {
        private SparseBooleanArray selectedItems;
        public Button timeSlotText;

        public RecyclerHorizontalSlotsViewHolder(View itemView) {
            super(itemView);
            selectedItems = new SparseBooleanArray();
            timeSlotText = (Button) itemView.findViewById(R.id.titleSlot);
        }
    }
    //endregion
}
