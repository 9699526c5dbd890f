/*
 * Binds a list of ReminderModel entries to rows of the weekly-schedule layout, showing each
 * reminder's title, time, date and channel logo. The logo loads through Volley's NetworkImageView
 * with the application's shared ImageLoader. A ViewHolder in each row's tag spares repeated view
 * lookups on recycled rows.
 */
package com.lorrilix.bollywoodfilms.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.application.NexgTvApplication;
import com.lorrilix.bollywoodfilms.models.ReminderModel;

import java.util.List;

public class MyRemindersAdapter extends BaseAdapter {

    LayoutInflater inflater;

    /**
     * The list is held as given. getCount and getItem read it directly, so changes to it appear
     * only after notifyDataSetChanged.
     */
    List<ReminderModel> showList;
    Context mContext;
    ImageLoader imageLoader;


    /**
     * @param mContext current context.
     * @param showList list of shows.
     */
    public MyRemindersAdapter(Context mContext, List<ReminderModel> showList) {

        this.mContext = mContext;
        this.showList = showList;
        this.inflater = LayoutInflater.from(mContext);
        imageLoader = NexgTvApplication.getInstance().getImageLoader();
    }

    @Override
    public int getCount() {
        return showList.size();
    }

    @Override
    public ReminderModel getItem(int position) {
        return showList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Views are looked up only when a row is first inflated; recycled rows take the holder
        // from their tag.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.row_weekly_schedule_list, parent, false);

            holder.reminderIV = (ImageView) convertView.findViewById(R.id.iv_reminder);
            holder.thumbnail = (LinearLayout) convertView.findViewById(R.id.thumbnail);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.tv_alarm_type = (TextView) convertView.findViewById(R.id.tv_alarm_type);
            holder.time = (TextView) convertView.findViewById(R.id.tv_show_timing);
            holder.logo = (NetworkImageView) convertView.findViewById(R.id.list_image);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            // Visibility, text size and style are set on every bind, so a recycled row always
            // shows the reminder form: bell icon hidden, date shown in the alarm-type field.
            holder.reminderIV.setVisibility(View.GONE);
            holder.tv_alarm_type.setVisibility(View.VISIBLE);

            final ReminderModel showModel = getItem(position);
            holder.title.setTextSize(15);
            holder.title.setTypeface(null, Typeface.NORMAL);
            holder.thumbnail.setVisibility(View.VISIBLE);
            holder.thumbnail.setVisibility(View.VISIBLE);
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText(showModel.progtime);
            holder.title.setText(showModel.title);
            // The alarm-type field carries the reminder's date in this list.
            holder.tv_alarm_type.setText(showModel.progdate);
            // When given a new URL, NetworkImageView cancels its earlier request, so a recycled
            // row ends up with the logo of its current reminder.
            holder.logo.setImageUrl(showModel.logo,NexgTvApplication.getInstance().getImageLoader());

        } catch (Exception e) {
            // Any failure, such as a null list entry, is printed, and the row is returned partly
            // bound.
            e.printStackTrace();
        }

        return convertView;
    }


    public static class ViewHolder {
        ImageView reminderIV;
        LinearLayout thumbnail;
        TextView title;
        TextView tv_alarm_type;
        TextView time;
        NetworkImageView logo;

    }

}
