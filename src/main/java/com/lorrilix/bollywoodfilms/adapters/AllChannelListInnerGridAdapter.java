/*
 * Two-column grid of the shows for one channel. Each cell gets the show's EPG image, title and
 * start time. The first cell is labelled "Now @" and the rest "Next @", so the list order decides
 * which show counts as current. Tapping an image reads the show stored in the view's tag and opens
 * MainActivity's weekly schedule for that channel.
 */
package com.lorrilix.bollywoodfilms.adapters;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.activities.MainActivity;
import com.lorrilix.bollywoodfilms.application.NexgTvApplication;
import com.lorrilix.bollywoodfilms.models.ChannelModel;
import com.lorrilix.bollywoodfilms.models.ShowModel;
import com.lorrilix.bollywoodfilms.utils.AppUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AllChannelListInnerGridAdapter extends RecyclerView.Adapter<AllChannelListInnerGridAdapter.ViewHolder> {
    /**
     * Held by reference from the outer adapter; its size is the item count.
     */
    private ArrayList<ShowModel> lists;
    private Activity activity;
    private ImageLoader imageLoader;

    public AllChannelListInnerGridAdapter(ArrayList<ShowModel> map, Activity activity) {
        lists = map;
        this.activity = activity;
        imageLoader = NexgTvApplication.getInstance().getImageLoader();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_channel_current_next_schedule, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        try {

            // Images are requested at 120 by 160 dp, converted to pixels.
            String image_url = AppUtils.makeCloudinaryImageUrl(AppUtils.dpToPx(activity, 120), AppUtils.dpToPx(activity, 160), lists.get(position).epg_image_public_id);
            if (image_url != null && image_url.length() > 0) {
                Picasso.with(activity).load(image_url).fit()
                        .placeholder(activity.getResources().getDrawable(R.drawable.placeholder))
                        .into(holder.imageView, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {

                            }
                        });
            } else {
                // Cancels any pending load from a recycled row so it cannot fill this view later,
                // then clears the image.
                Picasso.with(activity).cancelRequest(holder.imageView);
                holder.imageView.setImageDrawable(null);
            }

            // The tag carries the bound show, so the click handler reads the current item rather
            // than a captured position.
            holder.imageView.setTag(lists.get(position));
            holder.showNameTv.setText(lists.get(position).title);
            if (position == 0) {
                holder.showTimeTv.setText("Now @ " + lists.get(position).getStartTime());
            } else {
                holder.showTimeTv.setText("Next @ " + lists.get(position).getStartTime());
            }

            holder.imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The tapped show's channel fields are copied into a ChannelModel for the
                    // weekly schedule.
                    if (activity instanceof AppCompatActivity) {
                        ShowModel model = (ShowModel) v.getTag();
                        MainActivity appCompatActivity = (MainActivity) activity;
                        ChannelModel channelModel = new ChannelModel();
                        channelModel.channel_code = model.channel_code;
                        channelModel.code = model.code;
                        channelModel.channel_name = model.channel_name;
                        channelModel.epg_id = model.epg_id;
                        channelModel.livetv_content_availability = model.content_availability;
                        channelModel.livetv_type = model.livetv_type;
                        appCompatActivity.showChannelWeeklySchedule(channelModel);
                    }

                }
            });

        } catch (Exception e) {
            // Binding errors are only logged; the cell keeps whatever it showed before.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView showNameTv;
        private TextView showTimeTv;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_channel_logo);
            showNameTv = (TextView) itemView.findViewById(R.id.tv_show_name);
            showTimeTv = (TextView) itemView.findViewById(R.id.tv_show_time);

        }
    }
}
