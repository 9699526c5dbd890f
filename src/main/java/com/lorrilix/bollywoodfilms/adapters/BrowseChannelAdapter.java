/*
 * Supplies a sectioned channel grid whose section headers come from a header list and whose items
 * come from a map of header key to channel list. The overridden counting and lookup methods turn
 * one flat item position into a section index and a channel. getItem and getTypeFor both walk the
 * map's entries in its iteration order, subtracting or adding up each list's size, while
 * getCountInSection and getHeaderForSection index through the header list. bindView loads each
 * channel logo through the application's shared Volley image loader and tags the logo with its
 * channel for the click handler.
 */
package com.lorrilix.bollywoodfilms.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.application.NexgTvApplication;
import com.lorrilix.bollywoodfilms.models.ChannelModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrowseChannelAdapter extends SectionAdapter implements View.OnClickListener{

    private Activity activity;
    String url;

    public BrowseChannelAdapter(List<String> HEADER, HashMap<String, ArrayList<ChannelModel>> ITEMS, Activity activity, LayoutInflater inflater, int rowLayoutID, int headerID, int itemHolderID, int resizeMode,String url) {
        super(HEADER, ITEMS, inflater, rowLayoutID, headerID, itemHolderID, resizeMode);
        this.activity = activity;
        this.SECTION_HEADER=HEADER;
        this.SECTION_ITEMS=ITEMS;
        this.url = url;
    }

    @Override
    public Object getItem(int position) {
        try {
            // Lists sized 3 and 4 with position 5: 5 is not below 3, so position becomes 2 and the
            // second list's item 2 is returned. A position of 7 or more runs past every list and
            // falls through to null.
            for (Map.Entry<String, ArrayList<ChannelModel>> pair : SECTION_ITEMS.entrySet()) {
                ArrayList<ChannelModel> values = SECTION_ITEMS.get(pair.getKey());
                if (position < values.size())
                    return values.get(position);
                else
                    position -= values.size();
            }
        }catch (IndexOutOfBoundsException e){e.printStackTrace();}
        return null;
    }

    @Override
    protected int getDataCount() {

        // Sums every section's list size, so an empty map gives 0.
        int catgCount = 0;
        for (Map.Entry<String, ArrayList<ChannelModel>> pair : SECTION_ITEMS.entrySet()) {
            ArrayList<ChannelModel> values = pair.getValue();
            catgCount += values.size();
        }
        return catgCount;
    }

    @Override
    protected int getSectionsCount() {
        return SECTION_ITEMS.size();
    }

    @Override
    protected int getCountInSection(int sectionIndex) {
        // The header string is the map key, so a header with no entry in the map has no list to
        // size.
        return SECTION_ITEMS.get(SECTION_HEADER.get(sectionIndex)).size();
    }

    @Override
    protected  int getTypeFor(int position){

        // typeFor counts sections passed and arrayLenCount the items before the current one. With
        // sizes 3 and 4, position 4 fails 4 < 3, sets arrayLenCount to 3 and typeFor to 1, then
        // passes 4 < 7 and returns 1.
        int typeFor = 0;
        int arrayLenCount = 0;
        for (Map.Entry<String, ArrayList<ChannelModel>> pair : SECTION_ITEMS.entrySet()) {
            ArrayList<ChannelModel> values = pair.getValue();
            if (position < arrayLenCount+values.size())
                return typeFor;
            else
                arrayLenCount += values.size();
            typeFor++;
        }

        // Reached only when the position lies beyond the last section's items.
        return -1;
    }

    @Override
    protected String getHeaderForSection(int sectionIndex) {
        return SECTION_HEADER.get(sectionIndex);
    }

    @Override
    protected void bindView(View rootView, int position) {

        try {
            // getItem can return null for an out-of-range position, and such a row is left
            // unbound.
            final ChannelModel channel = (ChannelModel) getItem(position);
            if (channel != null) {

                NetworkImageView channelLogo = (NetworkImageView) rootView.findViewById(R.id.iv_channel_logo);
                channelLogo.setImageUrl(channel.channel_image, NexgTvApplication.getInstance().getImageLoader());
                // The tag carries the channel so that onClick can read it back from this same logo
                // view.
                channelLogo.setTag(channel);
                rootView.setOnClickListener(this);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Finds the logo inside the clicked row and reads back the channel that bindView tagged
        // onto it.
        NetworkImageView imageView = (NetworkImageView) v.findViewById(R.id.iv_channel_logo);
        ChannelModel channel=(ChannelModel)imageView.getTag();
    }
}
