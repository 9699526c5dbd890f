/*
 * Fills a list with one row per video in a VodContentModel, showing title, duration, a rating out
 * of five, a content-type badge, a free or premium marker and a thumbnail, plus a small per-row
 * menu for sharing or adding to a playlist. getView inflates row_vod_content only when no recycled
 * view is given, keeps its views in a ViewHolder tag and rebinds them each time. Thumbnail size is
 * measured when no size is stored yet and kept in shared preferences, so later binds can request
 * an image URL of that size. The menu icon stores the chosen item's id on the hosting MainActivity
 * before the share or playlist action is picked.
 */
package com.lorrilix.bollywoodfilms.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.activities.MainActivity;
import com.lorrilix.bollywoodfilms.application.NexgTvApplication;
import com.lorrilix.bollywoodfilms.models.VodContentModel;
import com.lorrilix.bollywoodfilms.models.VodModel;
import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;
import com.lorrilix.bollywoodfilms.utils.AppUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class VodOptionsItemsAdapter extends BaseAdapter {


    ImageLoader imageLoader;

    VodContentModel vodContentModel;

    LayoutInflater inflater;

    Context mContext;
    /**
     * Holds the content type of the row most recently bound; it is overwritten on every getView
     * call.
     */
    String type = "";
    /**
     * Filter the list was opened with; only "free", "paid" or "all" (any case) let the
     * content-type badge appear.
     */
    String parentType = "all";
    /**
     * Thumbnail size in pixels, shared by all rows; filled either from shared preferences or by
     * the pre-draw listener in getView.
     */
    private int finalHeight = 0;
    private int finalWidth = 0;

    Fragment fragment;

    public VodOptionsItemsAdapter(Context context, VodContentModel vodContentModel, Fragment fragment, String _type) {

        inflater = LayoutInflater.from(context);
        this.vodContentModel = vodContentModel;
        this.mContext = context;
        this.fragment = fragment;

        // A null type keeps the default "all", so badges are still shown.
        if (_type != null) {
            this.parentType = _type;
        }
        imageLoader = NexgTvApplication.getInstance().getImageLoader();
    }

    @Override
    public int getCount() {
        return vodContentModel.getResult().size();
    }

    @Override
    public VodModel getItem(int position) {
        return vodContentModel.getResult().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.row_vod_content, parent, false);

            holder.thumbnailIV = (ImageView) convertView.findViewById(R.id.thumbnail);
            holder.thumbnailProgressBar = (ProgressBar) convertView.findViewById(R.id.pb_thumbnail);
            holder.paidIV = (ImageView) convertView.findViewById(R.id.iv_play_paid);
            holder.iv_menu = (ImageView) convertView.findViewById(R.id.iv_menu);
            holder.showTitle = (TextView) convertView.findViewById(R.id.tv_show_title);
            holder.availabilityTypeTv = (TextView) convertView.findViewById(R.id.tv_premium_free);
            holder.tvPassedDuration = (TextView) convertView.findViewById(R.id.tv_passed_duration);
            holder.tv_rating = (TextView) convertView.findViewById(R.id.tv_rating);
            holder.tvExclusive = (TextView) convertView.findViewById(R.id.tv_exclusive);
            holder.lin_dialog = (LinearLayout) convertView.findViewById(R.id.lin_dialog);
            holder.tvAddPlaylist = (TextView) convertView.findViewById(R.id.tv_add_playlist);
            holder.rel_menu = (RelativeLayout) convertView.findViewById(R.id.rel_menu);
            holder.tv_share = (TextView) convertView.findViewById(R.id.tv_share);

            // Tints the play icon's background shape once at inflation; the cast requires that
            // background to be a GradientDrawable.
            GradientDrawable backgroundGradient = (GradientDrawable) holder.paidIV.getBackground();
            backgroundGradient.setColor(Color.parseColor("#DD0022"));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        try {

            // Both menu views carry the row position so click handlers can look up the item even
            // after the view is recycled for another row.
            holder.iv_menu.setTag(position);
            holder.rel_menu.setTag(position);

            final VodModel vodModel = getItem(position);
            holder.thumbnailProgressBar.setVisibility(View.VISIBLE);
            // The menu and its overlay start hidden on every bind so a menu left open on a
            // recycled row does not carry over.
            holder.lin_dialog.setVisibility(View.GONE);
            holder.rel_menu.setVisibility(View.GONE);
            holder.showTitle.setText(vodModel.name);
            // An empty duration shows only seconds, e.g. sec "45" gives "45 sec"; otherwise the
            // duration text comes first, then the seconds.
            if (vodModel.getDuration().trim().equalsIgnoreCase("")) {
                holder.tvPassedDuration.setText(vodModel.sec + " sec");
            } else {
                holder.tvPassedDuration.setText(vodModel.getDuration() + " " + vodModel.sec + " sec");
            }

            if (vodModel.rating != null && vodModel.rating.trim().length() > 0) {

                try {
                    // Ratings are whole numbers clamped at five: "3" shows "3/5", "8" shows "5/5",
                    // and a value that does not parse as an integer, such as "4.5", falls into the
                    // catch and shows "0/5".
                    if (Integer.parseInt(vodModel.rating)>5){
                        holder.tv_rating.setText("5/5");
                    }else{
                        holder.tv_rating.setText(vodModel.rating+"/5");
                    }
                } catch (Exception e) {
                    holder.tv_rating.setText("0/5");
                    e.printStackTrace();
                }
            } else {
                holder.tv_rating.setText("");
            }

            type = vodModel.content_type;

            // Badges appear only under the free, paid or all filters; any other parent type hides
            // the badge.
            if (parentType.equalsIgnoreCase("free") || parentType.equalsIgnoreCase("paid")  || parentType.equalsIgnoreCase("all")){

                if (type.equalsIgnoreCase("all")) {
                    holder.tvExclusive.setVisibility(View.GONE);

                } else if (type.equalsIgnoreCase("exclusive")) {
                    holder.tvExclusive.setVisibility(View.VISIBLE);
                    holder.tvExclusive.setText("EXCLUSIVE");

                } else if (type.equalsIgnoreCase("original")) {
                    holder.tvExclusive.setVisibility(View.VISIBLE);
                    holder.tvExclusive.setText("ORIGINAL");

                } else if (type.equalsIgnoreCase("free")) {

                    // Since the whole type matched "free", splitting on commas yields that same
                    // word, so the badge shows it as stored, e.g. "Free".
                    String[] arr = vodModel.content_type.split(",");
                    holder.tvExclusive.setVisibility(View.VISIBLE);
                    if (arr[0].trim().length() > 0){
                        holder.tvExclusive.setText(arr[0]);
                    }else{
                        holder.tvExclusive.setVisibility(View.GONE);
                    }

                } else if (type.equalsIgnoreCase("paid")) {

                    String[] arr = vodModel.content_type.split(",");
                    holder.tvExclusive.setVisibility(View.VISIBLE);
                    if (arr[0].trim().length() > 0){
                        holder.tvExclusive.setText(arr[0]);
                    }else{
                        holder.tvExclusive.setVisibility(View.GONE);
                    }

                } else if (type.equalsIgnoreCase("new")) {
                    holder.tvExclusive.setVisibility(View.VISIBLE);
                    holder.tvExclusive.setText("NEW");

                } else {

                    // Any other non-empty type shows its first comma-separated piece, e.g.
                    // "trending,hd" shows "trending"; an empty type hides the badge.
                    if (type.length() > 0){
                        String[] arr = vodModel.content_type.split(",");
                        holder.tvExclusive.setVisibility(View.VISIBLE);
                        holder.tvExclusive.setText(arr[0]);
                    }else{
                        holder.tvExclusive.setVisibility(View.GONE);
                    }

                }
            }else{
                holder.tvExclusive.setVisibility(View.GONE);
            }

            // Availability other than "free" (any case) is treated as premium, with red text and
            // the paid play icon.
            if (vodModel.content_availability.equalsIgnoreCase("free")){
                holder.availabilityTypeTv.setTextColor(mContext.getResources().getColor(R.color.tab_live_tv));
                holder.paidIV.setImageResource(R.drawable.ic_play_free);
                holder.availabilityTypeTv.setText("FREE");
            }else{
                holder.availabilityTypeTv.setTextColor(mContext.getResources().getColor(R.color.red));
                holder.paidIV.setVisibility(View.VISIBLE);
                holder.paidIV.setImageResource(R.drawable.ic_play_paid);
                holder.availabilityTypeTv.setText("PREMIUM");
            }



            // A stored width of zero means no size has been saved yet, so a one-shot pre-draw
            // listener measures the thumbnail once it is laid out and saves width and height for
            // later binds.
            if (AppSharedPrefrence.getImageSize(mContext,"width")==0){

                ViewTreeObserver viewTreeObserver = holder.thumbnailIV.getViewTreeObserver();
                final ViewHolder capturedHolder = holder;
                viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself first so the measurement runs only once per
                        // registration; returning true lets the frame draw.
                        capturedHolder.thumbnailIV.getViewTreeObserver().removeOnPreDrawListener(this);
                        finalHeight = capturedHolder.thumbnailIV.getMeasuredHeight();
                        finalWidth = capturedHolder.thumbnailIV.getMeasuredWidth();

                        AppSharedPrefrence.putImageSize(mContext,"width",finalWidth);
                        AppSharedPrefrence.putImageSize(mContext,"height",finalHeight);
                        return true;
                    }
                });
            }else{
                finalWidth = AppSharedPrefrence.getImageSize(mContext,"width");
                finalHeight = AppSharedPrefrence.getImageSize(mContext,"height");
            }

            // The URL is built from whatever the size fields hold at this moment, which on the
            // first bind may still be the zero defaults because the listener only runs at the next
            // draw.
            String tempImageUrl = AppUtils.makeCloudinaryImageUrl(finalHeight,finalWidth,vodModel.image_public_id);
            if (tempImageUrl != null
                    && tempImageUrl.trim().length() > 0) {

                final ViewHolder capturedHolder = holder;
                Picasso.with(mContext)
                        .load(tempImageUrl)
                        .fit()
                        .placeholder(mContext.getResources().getDrawable(R.drawable.bigplaceholder))
                        .into(holder.thumbnailIV, new Callback() {
                            @Override
                            public void onSuccess() {
                                capturedHolder.thumbnailProgressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                // On failure the placeholder is set explicitly and the spinner
                                // hidden, so the row never stays in the loading state.
                                capturedHolder.thumbnailIV.setImageResource(R.drawable.bigplaceholder);
                                capturedHolder.thumbnailProgressBar.setVisibility(View.GONE);
                            }
                        });


            } else {
                // Without a URL any pending load for this recycled ImageView is cancelled so an
                // earlier row's image cannot appear, then the image is cleared.
                Picasso.with(mContext).cancelRequest(holder.thumbnailIV);
                holder.thumbnailIV.setImageDrawable(null);
                holder.thumbnailProgressBar.setVisibility(View.GONE);
            }

            final ViewHolder capturedHolder = holder;
            holder.rel_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    capturedHolder.lin_dialog.setVisibility(View.GONE);
                    capturedHolder.rel_menu.setVisibility(View.GONE);
                }
            });
            // Touching the overlay hides the menu at once; returning false leaves the event
            // unconsumed so the click listener above can still run.
            holder.rel_menu.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    capturedHolder.lin_dialog.setVisibility(View.GONE);
                    capturedHolder.rel_menu.setVisibility(View.GONE);
                    return false;
                }
            });

            holder.iv_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the row position from the tag and stores that item's id on the
                    // MainActivity; the context must be a MainActivity for the cast to succeed.
                    int pos = Integer.parseInt(v.getTag().toString());
                    ((MainActivity) mContext).asset_id = vodContentModel.getResult().get(pos)._id;
                    capturedHolder.lin_dialog.setVisibility(View.VISIBLE);
                    capturedHolder.rel_menu.setVisibility(View.VISIBLE);
                }
            });

            holder.tv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    capturedHolder.rel_menu.setVisibility(View.GONE);
                    capturedHolder.lin_dialog.setVisibility(View.GONE);

                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    // Shares plain text made of the video name followed by a link built from its
                    // name and code, offered through the system chooser.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, vodModel.name+" "+ AppUtils.makeShareUrl(vodModel.name,vodModel.code));
                    Intent chooser = Intent.createChooser(shareIntent, "Choose to share");
                    mContext.startActivity(chooser);
                }
            });

            holder.tvAddPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the menu and asks MainActivity for the "vod" playlist; the asset id
                    // saved by the menu icon tap is already on MainActivity at this point.
                    capturedHolder.lin_dialog.setVisibility(View.GONE);
                    capturedHolder.rel_menu.setVisibility(View.GONE);

                    ((MainActivity) mContext).getPlayList("vod");
                }
            });

            // Swallows clicks so taps inside the menu do not reach the overlay behind it
            holder.lin_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } catch (Exception e) {
            // Any binding failure is only logged; the row is returned partly bound.
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Caches the row's views; getView fills only some of these fields, and the rest stay null.
     */
    public static class ViewHolder {


        public TextView showTitle, tvExclusive, availabilityTypeTv, tvPassedDuration;
        public TextView tvAddPlaylist, tv_rating,tv_share;
        public ProgressBar showProgress;
        public ImageView  paidIV, thumbnailIV;
        public ProgressBar thumbnailProgressBar;
        public ImageView iv_menu;
        public LinearLayout lin_dialog;
        /**
         * Private yet reachable from getView, since a nested class's private members are visible
         * to its enclosing class.
         */
        private RelativeLayout rel_menu;
    }

}
