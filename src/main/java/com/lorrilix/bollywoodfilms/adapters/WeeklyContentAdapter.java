/*
 * Fills a weekly schedule list from a list of ShowModel items, showing each show's time, title,
 * logo and a reminder toggle. When the list is for today, position 0 is drawn as a large bold
 * "next" header instead of its show. getView reuses rows through a ViewHolder tag, and a reminder
 * tap hands the chosen show back to the hosting fragment when it is a WeeklyContentFragment.
 */
package com.lorrilix.bollywoodfilms.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.application.NexgTvApplication;
import com.lorrilix.bollywoodfilms.fragments.WeeklyContentFragment;
import com.lorrilix.bollywoodfilms.models.ShowModel;
import com.lorrilix.bollywoodfilms.utils.AppUtils;

import java.util.List;

public class WeeklyContentAdapter extends BaseAdapter {

    LayoutInflater inflater;
    /**
     * True when the list shows today's schedule, which turns the first row into a header.
     */
    boolean isToday;
    List<ShowModel> showList;

    private Context context;
    private Fragment fragment;

    public WeeklyContentAdapter(Context context, Fragment _fragment, List<ShowModel> _showList, boolean isToday) {

        inflater = LayoutInflater.from(context);
        this.isToday = isToday;
        showList = _showList;
        this.context = context;
        this.fragment = _fragment;
    }

    @Override
    public int getCount() {
        return showList.size();
    }

    @Override
    public ShowModel getItem(int position) {
        return showList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.row_weekly_schedule_list, parent, false);

            holder.reminderIV = (ImageView) convertView.findViewById(R.id.iv_reminder);
            holder.thumbnail = (LinearLayout) convertView.findViewById(R.id.thumbnail);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.time = (TextView) convertView.findViewById(R.id.tv_show_timing);
            holder.logo = (NetworkImageView) convertView.findViewById(R.id.list_image);

            convertView.setTag(holder);
        }
        else {

            holder = (ViewHolder) convertView.getTag();
        }

        try {

            // The position is stored on the icon so the click handler reads the current row even
            // after recycling.
            holder.reminderIV.setTag(position);
            // For today the first item's show data is never displayed: the thumbnail and reminder
            // are gone, and the time is made invisible rather than gone so it still takes up
            // space.
            if (position == 0 && isToday) {

                holder.thumbnail.setVisibility(View.GONE);
                holder.time.setVisibility(View.INVISIBLE);
                holder.reminderIV.setVisibility(View.GONE);


                holder.title.setText("next");
                holder.title.setTextSize(30);
                holder.title.setTypeface(null, Typeface.BOLD);
            } else {

                final ShowModel showModel = getItem(position);
                // Size and typeface are reset here because a recycled view may have been the bold
                // header row.
                holder.title.setTextSize(15);
                holder.title.setTypeface(null, Typeface.NORMAL);

                // The thumbnail container is hidden for ordinary rows as well.
                holder.thumbnail.setVisibility(View.GONE);
                holder.time.setVisibility(View.VISIBLE);
                holder.reminderIV.setVisibility(View.VISIBLE);

                holder.time.setText(showModel.getShowTime());
                holder.title.setText(showModel.title);
                holder.logo.setImageUrl(showModel.logo,NexgTvApplication.getInstance().getImageLoader());
                // Only "0" shows the reminder as off; any other value shows it on.
                if (showModel.isReminded.equalsIgnoreCase("0")) {
                    holder.reminderIV.setImageResource(R.drawable.ic_reminder_off);
                } else {
                    holder.reminderIV.setImageResource(R.drawable.ic_reminder_on);
                }

                // A listener set here stays on the icon when the view is later reused as the
                // header, but the icon is gone there and cannot be tapped.
                holder.reminderIV.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // A show already marked "1" only gets a toast; otherwise the fragment adds
                        // the reminder, and nothing happens if the fragment is of another type.
                        int pos = (int) v.getTag();
                        if (showList.get(pos).isReminded.equalsIgnoreCase("1")) {
                            AppUtils.showToast(context,"You have already added");
                        } else {
                            if (fragment instanceof WeeklyContentFragment) {
                                ((WeeklyContentFragment) fragment).addReminderInAndroidCalendar(showList.get(pos), pos);
                            }
                        }
                    }
                });
            }

        } catch (Exception e) {
            // Binding errors are only logged.
            e.printStackTrace();
        }

        return convertView;
    }


    public static class ViewHolder {

        /**
         * Fields are package-private, set once at inflation and reused on every bind.
         */
        ImageView reminderIV;
        LinearLayout thumbnail;
        TextView title, time;
        NetworkImageView logo;

    }
}
