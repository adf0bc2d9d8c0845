/*
 * Lists a video's steps from a list held by reference, one row per WidText showing its start time
 * and its text, with rows recycled through a ViewHolder kept in each view's tag. Positions serve
 * as item ids, since steps are only ever looked up by index. The time is formatted with Locale.US,
 * so its digits stay ASCII whatever the device language.
 */
package com.et.fundoospace.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.et.fundoospace.R;
import com.et.fundoospace.http.vo.WidText;

import java.util.List;
import java.util.Locale;

/**
 * The steps of a promo video: each row shows where its step starts in the video (m:ss) and the
 * step's text.
 */
public class StepsLvAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<WidText> arrLstSteps;

    public StepsLvAdapter(Context mContext, List<WidText> arrLstSteps) {
        this.arrLstSteps = arrLstSteps;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return arrLstSteps.size();
    }

    @Override
    public Object getItem(int position) {
        return arrLstSteps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view == null) {
            // Inflated with the parent for its layout params but left unattached, since the list
            // view adds it itself.
            view = inflater.inflate(R.layout.each_steps_lv_item, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        WidText step = arrLstSteps.get(position);
        // Start times are in seconds: 75 shows as "1:15".
        holder.textStepTime.setText(String.format(Locale.US, "%d:%02d", step.getStartTime() / 60, step.getStartTime() % 60));
        // Time and text are both set on every bind, so a recycled row shows only the current step.
        holder.textStepName.setText(step.getText());

        return view;
    }

    static class ViewHolder {
        TextView textStepTime;
        TextView textStepName;

        public ViewHolder(View view) {
            textStepTime = (TextView) view.findViewById(R.id.textStepTime);
            textStepName = (TextView) view.findViewById(R.id.textStepName);
        }
    }
}
