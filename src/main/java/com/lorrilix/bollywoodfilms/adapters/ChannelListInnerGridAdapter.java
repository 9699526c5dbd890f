/*
 * Shows a grid of channels, each with its name and a logo sized from 90 and 160 dp, and opens the
 * channel's weekly schedule on a tap. The list and the activity are kept as given. The activity
 * supplies the context for pixel sizing and image loading and receives the tap.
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

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.activities.MainActivity;
import com.lorrilix.bollywoodfilms.models.ChannelModel;
import com.lorrilix.bollywoodfilms.utils.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The channels of one letter in the channel browser; a tap opens the channel's schedule.
 */
public class ChannelListInnerGridAdapter extends RecyclerView.Adapter<ChannelListInnerGridAdapter.ViewHolder> {
    private ArrayList<ChannelModel> lists;
    private Activity activity;

    public ChannelListInnerGridAdapter(ArrayList<ChannelModel> lists, Activity activity) {
        this.lists = lists;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_channel_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Declared final so the click listener below can capture it.
        final ChannelModel channel = lists.get(position);
        holder.channelNameTv.setText(channel.channel_name);
        // Both dp sizes are turned into pixels for this device before the image URL is built, and
        // a null URL means there is no image to load.
        String image_url = AppUtils.makeCloudinaryImageUrl(AppUtils.dpToPx(activity, 90), AppUtils.dpToPx(activity, 160), channel.image_public_id);
        if (image_url != null)
            Picasso.with(activity).load(image_url).fit().into(holder.imageView);
        else {
            // A recycled holder may still have a load pending, which would put another channel's
            // logo in this row, so it is cancelled and the old image is cleared.
            Picasso.with(activity).cancelRequest(holder.imageView);
            holder.imageView.setImageDrawable(null);
        }
        // A new listener is set on each bind so a tap opens the channel now bound to this row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity instanceof AppCompatActivity)
                    ((MainActivity) activity).showChannelWeeklySchedule(channel);
            }
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView channelNameTv;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_channel_logo);
            channelNameTv = (TextView) itemView.findViewById(R.id.tv_channel_name);
        }
    }
}
