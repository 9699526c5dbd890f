/*
 * Outer list of channel sections: each header string keys a list of shows in map. Each row shows
 * the header, plus a FREE/PREMIUM label and a logo taken from the section's first show. It also
 * holds a two-column inner grid whose height is set from its item count. Both the View All text
 * and inner grid taps send a ChannelModel to MainActivity's weekly schedule. Headers also supply
 * first letters for fast-scroll sections.
 */
package com.lorrilix.bollywoodfilms.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.activities.MainActivity;
import com.lorrilix.bollywoodfilms.models.ChannelModel;
import com.lorrilix.bollywoodfilms.models.ShowModel;
import com.lorrilix.bollywoodfilms.utils.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class AllChannelListAdapter extends RecyclerView.Adapter<AllChannelListAdapter.ViewHolder> implements SectionIndexer {
    private List<String> SECTION_HEADER;
    /**
     * Values are cast to ArrayList when bound, so each list must be an ArrayList with at least one
     * show.
     */
    private HashMap<String, List<ShowModel>> map;
    private Activity activity;

    public AllChannelListAdapter(Activity activity, List<String> HEADER, HashMap<String, List<ShowModel>> map) {
        // Sorts the caller's list in place, case-insensitively, so positions follow alphabetical
        // order.
        Collections.sort(HEADER, new Comparator<String>() {
            @Override
            public int compare(final String object1, final String object2) {
                return object1.compareToIgnoreCase(object2);
            }
        });
        this.SECTION_HEADER = HEADER;
        this.activity = activity;
        this.map = map;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.extra_nested_recycler_view, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Any exception, such as a header with no list, is only logged, and the holder keeps its
        // previous content.
        try {
            final ArrayList<ShowModel> lists = (ArrayList<ShowModel>) map.get(SECTION_HEADER.get(position));
            holder.header.setText(SECTION_HEADER.get(position));
            // The first show's availability labels the whole section.
            if (lists.get(0).content_availability.equalsIgnoreCase("free")) {
                holder.type.setTextColor(activity.getResources().getColor(R.color.tab_live_tv));
                holder.type.setText("FREE");
            } else {
                holder.type.setTextColor(activity.getResources().getColor(R.color.red));
                holder.type.setText("PREMIUM");
            }
            holder.channelLogoIv.setVisibility(View.VISIBLE);

            // The logo is requested at 45 by 60 dp, converted to pixels.
            String image_url = AppUtils.makeCloudinaryImageUrl(AppUtils.dpToPx(activity, 45), AppUtils.dpToPx(activity, 60), lists.get(0).image_public_id);
            Picasso.with(activity).load(image_url).fit().into(holder.channelLogoIv);
            // A fresh two-column layout manager and inner adapter are created on every bind.
            holder.recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
            AllChannelListInnerGridAdapter adapter = new AllChannelListInnerGridAdapter(lists, activity);
            holder.recyclerView.setAdapter(adapter);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.linearLayout.getLayoutParams();
            // The card height is set explicitly from the item count so the nested grid gets room
            // for all its rows.
            params.height = getRowHeight(adapter);
            holder.linearLayout.requestLayout();
            holder.viewAll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (activity instanceof AppCompatActivity) {
                        MainActivity appCompatActivity = (MainActivity) activity;
                        ChannelModel channelModel = new ChannelModel();
                        // Channel fields are copied from the section's first show.
                        channelModel.code = lists.get(0).code;
                        channelModel.channel_code = lists.get(0).channel_code;
                        channelModel.channel_name = lists.get(0).channel_name;
                        channelModel.epg_id = lists.get(0).epg_id;
                        channelModel.livetv_content_availability = lists.get(0).content_availability;
                        channelModel.livetv_type = lists.get(0).content_type;
                        appCompatActivity.showChannelWeeklySchedule(channelModel);
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return SECTION_HEADER.size();
    }

    @Override
    public Object[] getSections() {
        String[] header = new String[SECTION_HEADER.size()];
        for (int i = 0; i < SECTION_HEADER.size(); i++) {
            header[i] = SECTION_HEADER.get(i).trim().substring(0, 1);
        }

        return header;
    }

    @Override
    public int getPositionForSection(int i) {
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return position >= SECTION_HEADER.size() ? SECTION_HEADER.size() - 1 : position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private RecyclerView recyclerView;
        private TextView header;
        private LinearLayout linearLayout;
        private ImageView channelLogoIv;
        private TextView viewAll;
        private TextView type;

        public ViewHolder(View itemView) {
            super(itemView);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.exclusive_cardview);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.extra_inner_recycler_view);
            header = (TextView) itemView.findViewById(R.id.tv_header);
            channelLogoIv = (ImageView) itemView.findViewById(R.id.iv_channel_logo);
            viewAll = (TextView) itemView.findViewById(R.id.tv_view_all);
            type = (TextView) itemView.findViewById(R.id.tv_type);
            // View All is always shown; the card click handler below does nothing.
            viewAll.setVisibility(View.VISIBLE);
            linearLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }

    //........converter
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    //............... get inner recyclerview height
    private int getRowHeight(RecyclerView.Adapter adapter) {

        //............... height of channel logo + text
        int hChannelLogo = (int) (activity.getResources().getDimension(R.dimen.h_channel_logo) / activity.getResources().getDisplayMetrics().density);
        int hRecycler = (int) ((adapter.getItemCount() / 2 + adapter.getItemCount() % 2) * convertDpToPixel(hChannelLogo, activity));

        //.............height of header
        int hTextSize = (int) (activity.getResources().getDimension(R.dimen.ts_actionbar_title) / activity.getResources().getDisplayMetrics().density);
        int hTextSizeH = (int) convertDpToPixel(hTextSize, activity);

        //.............height of channel logo margin
        int mChannel = (int) (activity.getResources().getDimension(R.dimen.m_channel) / activity.getResources().getDisplayMetrics().density);
        int mChannelH = (int) convertDpToPixel(mChannel, activity);

        //.............total height for 4 margin and channel logo bottom text
        int totalMH = (int) (activity.getResources().getDimension(R.dimen.h_channel_logo) / activity.getResources().getDisplayMetrics().density);
        int totalMHH = (int) convertDpToPixel(totalMH, activity);

        //.............total height for the inner recycler view
        return hRecycler + hTextSizeH + 4 * mChannelH + totalMHH;
    }
}
