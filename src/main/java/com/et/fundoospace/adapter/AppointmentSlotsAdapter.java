/*
 * Shows appointment time ranges, each a start and an end time, on buttons in a RecyclerView. The
 * selected slot is filled, other available slots are outlined and hidden slots are grey.
 * setSelected records the chosen index in the "timeSlots" shared preferences under "position1",
 * and the next call reads it back to deselect the earlier slot. Unlike the horizontal slot list,
 * this adapter does not check booking state; only visibility and selection decide how a slot
 * looks.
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
import com.et.fundoospace.entity.AppointmentSlots;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AppointmentSlotsAdapter extends RecyclerView.Adapter<AppointmentSlotsAdapter.RecyclerViewHolder> {

	//region @instance fileds
	private List<AppointmentSlots> list;
	private final Context mContext;
	private final int layoutType;
	private final Calendar calendar;
	private SharedPreferences mPref;
	private SharedPreferences.Editor mEditor;
	//endregion

	//region @constructor

	public AppointmentSlotsAdapter(Context context, List<AppointmentSlots> list, int layoutType) {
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
	public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(layoutType, viewGroup, false);
		return new RecyclerViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerViewHolder holder, int position) {
		if (list.get(position).isVisible()) {
			holder.timeSlotText.setEnabled(true);
		} else {
			holder.timeSlotText.setEnabled(false);
		}

		// All four time parts use the same rule: hour 0 becomes "12" and minute 0 becomes "00".
		// Example: hh 10, mm 0, am_pm 0, hh1 0, mm1 0, am_pm1 1 gives "10:00 AM - 12:00 PM".
		String strHour = ""+list.get(position).getHh();
		if(list.get(position).getHh()==0)
		{
			strHour = "12";
		}

		String strHh1 = ""+list.get(position).getHh1();
		if(list.get(position).getHh1()==0)
		{
			strHh1 = "12";
		}

		String strMinute = ""+list.get(position).getMm();
		if(list.get(position).getMm()==0)
		{
			strMinute = "00";
		}

		String strMm1 = ""+list.get(position).getMm1();
		if(list.get(position).getMm1()==0)
		{
			strMm1 = "00";
		}

		holder.timeSlotText.setText(strHour + ":" + strMinute + " " + (list.get(position).getAm_pm() == 1 ? "PM" : "AM") + " - " + strHh1 + ":" + strMm1 + " " + (list.get(position).getAm_pm1() == 1 ? "PM" : "AM"));
		// The enabled state set at the top of the method picks the grey branch, so it has to be
		// set before this check.
		if (holder.timeSlotText.isEnabled()) {
			if (list.get(position).isSelected()) {
				holder.timeSlotText.setBackgroundColor(Color.parseColor("#67c2e3"));
				holder.timeSlotText.setTextColor(Color.WHITE);
			} else {
				// outlined background for an unselected slot
				ShapeDrawable rectShapeDrawable = new ShapeDrawable();
				Paint paint = rectShapeDrawable.getPaint();
				paint.setColor(Color.parseColor("#67c2e3"));
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(5.0f);
				// setBackground exists only from API level 16, so older versions take
				// setBackgroundDrawable instead.
				if (Build.VERSION.SDK_INT < 16) {
					holder.timeSlotText.setBackgroundDrawable(rectShapeDrawable);
				} else {
					holder.timeSlotText.setBackground(rectShapeDrawable);
				}
				holder.timeSlotText.setTextColor(Color.parseColor("#67c2e3"));
			}
		} else {
			holder.timeSlotText.setBackgroundColor(Color.LTGRAY);
			holder.timeSlotText.setTextColor(Color.WHITE);
		}
	}

	public void setSelected(int position) {
		try {
			// A list of one slot or none skips the preference read and write and just marks the
			// slot.
			if (list.size() > 1) {
				// The "position1" key is separate from the "position" key the horizontal slot list
				// uses in the same preferences file. The two selections are therefore tracked
				// independently. A stored index outside the current list is skipped, so the new
				// slot is still selected.
				int previous = mPref.getInt("position1", 0);
				if (previous >= 0 && previous < list.size()) {
					list.get(previous).setSelected(false);
				}
				mEditor.putInt("position1", position);
				mEditor.commit();
			}
			// The new slot is marked after the earlier one is cleared, and notifyDataSetChanged
			// redraws both rows.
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

	public static class RecyclerViewHolder extends RecyclerView.ViewHolder {

		public Button timeSlotText;

		public RecyclerViewHolder(View itemView) {
			super(itemView);
			timeSlotText = (Button) itemView.findViewById(R.id.titleSlot);
		}
	}
	//endregion
}
