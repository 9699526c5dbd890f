/*
 * Fills a list with one row per category held by a CategoriesModel, showing each category's name,
 * a video count and a thumbnail. getCount and getItem both read the model's result list. getView
 * inflates a row only when no recycled view is given, caches its views in a ViewHolder stored as
 * the view's tag, and rebinds that holder for whatever position the view is reused at. Thumbnails
 * load through Picasso, and the row's progress bar is shown at the start of each bind and hidden
 * once the load succeeds, fails or is skipped.
 */
package com.lorrilix.bollywoodfilms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.application.NexgTvApplication;
import com.lorrilix.bollywoodfilms.models.CategoriesContentModel;
import com.lorrilix.bollywoodfilms.models.CategoriesModel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class VodCategoryContentItemsAdapter extends BaseAdapter {


    ImageLoader imageLoader;

    CategoriesModel categoriesModel;

    LayoutInflater inflater;

    Context mContext;

    public VodCategoryContentItemsAdapter(Context context, CategoriesModel categoriesModel) {

        this.mContext = context;
        this.categoriesModel = categoriesModel;
       // Volley image loader taken from the application singleton; the rows in this adapter load
       // their thumbnails through Picasso.
       imageLoader = NexgTvApplication.getInstance().getImageLoader();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return categoriesModel.getResult().size();
    }

    @Override
    public CategoriesContentModel getItem(int position) {
        return categoriesModel.getResult().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids follow list order rather than item identity.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A new row is inflated only when the list offers no recycled view; otherwise the holder
        // saved in the tag is reused, so every view set below must be reset on each bind.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.row_subcategory_content, parent, false);

            holder.thumbnailIV = (ImageView) convertView.findViewById(R.id.thumbnail);
            holder.thumbnailProgressBar = (ProgressBar) convertView.findViewById(R.id.pb_thumbnail);
            holder.iv_menu = (ImageView) convertView.findViewById(R.id.iv_menu);
            holder.showTitle = (TextView) convertView.findViewById(R.id.tv_show_title);

            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            final CategoriesContentModel categoriesContentModel = getItem(position);

            // Shown again on every bind because a recycled row may still have it hidden from an
            // earlier item.
            holder.thumbnailProgressBar.setVisibility(View.VISIBLE);
            // Concatenating with an empty string turns the name into text, so a null name appears
            // as the word null.
            holder.showTitle.setText(""+categoriesContentModel.category_name);

            // Picks singular or plural: a count of "1" gives "1 video", while "12" gives "12
            // videos".
            if (categoriesContentModel.videoCount.equalsIgnoreCase("1")){
                holder.tv_count.setText(categoriesContentModel.videoCount+" video");
            }else{
                holder.tv_count.setText(categoriesContentModel.videoCount+" videos");
            }

            // Only a non-blank image URL starts a load; the holder is copied to a final local so
            // the Picasso callback can reach it.
            if (categoriesContentModel.category_image != null
                    && categoriesContentModel.category_image.trim().length() > 0) {

                final ViewHolder capturedHolder = holder;
                Picasso.with(mContext)
                        .load(categoriesContentModel.category_image)
                        .fit()
                        .placeholder(mContext.getResources().getDrawable(R.drawable.bigplaceholder))
                        .into(holder.thumbnailIV, new Callback() {
                            @Override
                            public void onSuccess() {
                                capturedHolder.thumbnailProgressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                capturedHolder.thumbnailProgressBar.setVisibility(View.GONE);
                            }
                        });

            } else {
                // With no URL, any load still pending for this recycled ImageView is cancelled so
                // an earlier item's image cannot arrive later, then the image is cleared.
                Picasso.with(mContext).cancelRequest(holder.thumbnailIV);
                holder.thumbnailIV.setImageDrawable(null);
                holder.thumbnailProgressBar.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // Any failure while binding is only logged, and the row is returned with whatever was
            // bound before the error.
            e.printStackTrace();
        }

        return convertView;
    }


    public static class ViewHolder {

        public TextView availabilityTypeTv;
        public NetworkImageView channelThumbnail;
        public TextView  showTitle, tvExclusive,  tvPassedDuration, tv_count,tvEndTime,tvAddPlaylist;
        public ProgressBar showProgress,progressBar;
        public ImageView thumbnailIV, paidIV;
        public ProgressBar thumbnailProgressBar;
        public ImageView iv_menu;
    }
}
