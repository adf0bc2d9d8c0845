/*
 * Shows bookable time slots as buttons in a RecyclerView. Each TableSlots entry supplies
 * availability, hour, minute, an am/pm flag and a selected state. onBindViewHolder turns these
 * into a label such as "12:05 PM" and one of three looks: grey for unavailable, solid blue for
 * selected, or a blue outline. setSelected keeps a single selection by remembering the last chosen
 * position in the "tableTimeSlots" preferences under "tPosition1". Because that value outlives the
 * adapter, a stored position is cleared only when it lies inside the current list.
 */
package com.et.fundoospace.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.et.fundoospace.R;
import com.et.fundoospace.entity.TableSlots;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Class to display the table booking Slot RecyclerView Adapter
 */
public class TableBookingSlotsAdapter extends RecyclerView.Adapter<TableBookingSlotsAdapter.RecyclerViewHolder> {

    private final Context mContext;
    private final int layoutType;

    private final Calendar calendar;
    private List<TableSlots> list;
    private SharedPreferences mPref;
    private SharedPreferences.Editor mEditor;

    public TableBookingSlotsAdapter(Context context, List<TableSlots> list, int layoutType) {
        this.mContext = context;
        this.list = list;
        this.layoutType = layoutType;
        calendar = Calendar.getInstance(Locale.getDefault());
        // Preferences are private to the app, and the editor is created once and reused by
        // setSelected.
        mPref = context.getSharedPreferences("tableTimeSlots", Context.MODE_PRIVATE);
        mEditor = mPref.edit();
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_single_slot, viewGroup, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {

        // disable the slots which are not available
        if (list.get(position).isVisible()) {
            // The enabled state is set first because the colouring below reads it back through
            // isEnabled.
            holder.timeSlotText.setEnabled(true);
        } else {
            holder.timeSlotText.setEnabled(false);
        }

        //Setting time for slot
        int hour = list.get(position).getHh();
        String hours = "" + list.get(position).getHh();
        // Hour 0 is shown as "12"; every other hour is shown as stored, with no 12-hour conversion
        // here.
        if (hour == 0) {
            hours = "12";
        }

        int min = list.get(position).getMm();
        String mins = "" + list.get(position).getMm();
        // Minutes are padded to two digits, so 0 gives "00", 5 gives "05" and 30 stays "30".
        if (min == 0) {
            mins = "00";
        } else if (min < 10) {
            mins = "0" + mins;
        }

        // An am/pm flag of 1 shows PM and any other value shows AM. For example, hh 0, mm 5 and
        // flag 1 show "12:05 PM".
        holder.timeSlotText.setText(hours + ":" + mins + " " + (list.get(position).getAm_pm() == 1 ? "PM" : "AM"));
        if(holder.timeSlotText.isEnabled()) {
            if(list.get(position).isSelected()) {
                holder.timeSlotText.setBackgroundColor(Color.parseColor("#67c2e3"));
                holder.timeSlotText.setTextColor(Color.WHITE);
            } else {
                    // An available but unselected slot gets a fresh drawable whose paint only
                    // strokes, so just a 5-pixel blue border is drawn.
                    ShapeDrawable rectShapeDrawable = new ShapeDrawable();

                    // get paint
                    Paint paint = rectShapeDrawable.getPaint();

                    // set border color, stroke and stroke width
                    paint.setColor(Color.parseColor("#67c2e3"));
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(5);

                    // setBackground exists only from API 16, so older devices use
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT < 16) {
                        holder.timeSlotText.setBackgroundDrawable(rectShapeDrawable);
                    } else {
                        holder.timeSlotText.setBackground(rectShapeDrawable);
                    }
                    holder.timeSlotText.setTextColor(Color.parseColor("#67c2e3"));
            }
        } else {
            // Unavailable slots are grey whether or not they are marked selected.
            holder.timeSlotText.setBackgroundColor(Color.LTGRAY);
            holder.timeSlotText.setTextColor(Color.WHITE);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Moves the single selection to pos. The previous index is read from preferences (default 0)
     * and cleared if it is still within the list, then pos is stored and marked.
     */
    public void setSelected(int pos) {

        // A failure such as pos outside the list is caught and printed. In that case, with more
        // than one slot, pos has already been written to preferences.
        try {

            // With a single slot, preferences are left alone and that slot is just marked.
            if (list.size() > 1) {
                // The default of 0 means the first call clears slot 0, which does nothing if it
                // was not selected.
                int previous = mPref.getInt("tPosition1", 0);
                if (previous >= 0 && previous < list.size()) {
                    list.get(previous).setSelected(false);
                }
                // commit writes synchronously, so the next call reads this position.
                mEditor.putInt("tPosition1", pos);
                mEditor.commit();
            }

            list.get(pos).setSelected(true);
            // Rebinds every row, so both the old and the new slot redraw.
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public Button timeSlotText;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            timeSlotText = (Button) itemView.findViewById(R.id.titleSlot);
        }

    }
}
