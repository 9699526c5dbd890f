/*
 * Binds the home screen list rows, one row per HomeModel entry in a HomeContentModel's getResult()
 * list. getView reuses rows through a ViewHolder and fills each row from its entry: title,
 * duration, type label, badge and availability. It loads the thumbnail, and for live TV a channel
 * logo, through Picasso, using URLs built by AppUtils.makeCloudinaryImageUrl. The thumbnail size
 * comes from layout measurement and is cached in AppSharedPrefrence under "width" and "height" so
 * later rows can reuse it. The trailer, menu and playlist handlers cast the context to
 * MainActivity, so the adapter must be created with one.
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
import com.lorrilix.bollywoodfilms.models.HomeContentModel;
import com.lorrilix.bollywoodfilms.models.HomeModel;
import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;
import com.lorrilix.bollywoodfilms.utils.AppUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class HomeOptionsItemsAdapter extends BaseAdapter {

    // Declare Variables
    LayoutInflater inflater;
    /**
     * Source of every row; getCount, getItem and the menu and playlist click handlers all index
     * into its getResult() list.
     */
    HomeContentModel homeContentModel;
    Context mContext;
    /**
     * Holds the content_type of the row most recently bound; getView overwrites it on every call
     * and reads it only within that call.
     */
    String type = "";
    Fragment fragment;
    /**
     * Thumbnail size in pixels, shared by all rows. It is filled from the cached preferences or by
     * a layout listener, and read when the thumbnail URL is built.
     */
    private int finalHeight = 0;
    private int finalWidth = 0;
    /**
     * Gates the first layout listener registered in getView. Its body runs only while this is 1
     * and then increments it, so that measure-and-load path runs once per adapter.
     */
    private int count = 1;
    /**
     * Position of the row whose overflow menu was opened last.
     */
    private int assetPosition = 0;
    ImageLoader imageLoader;

    public HomeOptionsItemsAdapter(Context context, HomeContentModel homeContentModel) {
        inflater = LayoutInflater.from(context);
        this.homeContentModel = homeContentModel;
        this.mContext = context;
        imageLoader = NexgTvApplication.getInstance().getImageLoader();
    }

    @Override
    public int getCount() {

        // One row per result entry; the list is read on each call, so changes to it show after
        // notifyDataSetChanged.
        return homeContentModel.getResult().size();
    }

    @Override
    public HomeModel getItem(int position) {

        return homeContentModel.getResult().get(position);
    }


    @Override
    public long getItemId(int position) {

        // The row position doubles as the id, so ids shift when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {

        final ViewHolder holder;

        // Subviews are inflated and looked up only when there is no recycled row; otherwise the
        // holder kept in the view's tag is reused. Every bind therefore has to set each view again
        // to clear the previous row's state.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.row_home_content, parent, false);

            holder.thumbnailIV = (ImageView) view.findViewById(R.id.thumbnail);
            holder.channelThumbnail = (ImageView) view.findViewById(R.id.iv_channel_logo);
            holder.thumbnailProgressBar = (ProgressBar) view.findViewById(R.id.pb_thumbnail);
            holder.paidIV = (ImageView) view.findViewById(R.id.iv_play_paid);
            holder.iv_menu=(ImageView)view.findViewById(R.id.iv_menu);
            holder.tv_share=(TextView)view.findViewById(R.id.tv_share);
            holder.tv_trailer=(TextView)view.findViewById(R.id.tv_trailer);
            holder.showTitle = (TextView) view.findViewById(R.id.tv_show_title);
            holder.availabilityTypeTv = (TextView) view.findViewById(R.id.tv_premium_free);
            holder.duration = (TextView) view.findViewById(R.id.duration);
            holder.type = (TextView) view.findViewById(R.id.type);
            holder.tv_rating=(TextView)view.findViewById(R.id.tv_rating);
            holder.tvExclusive = (TextView) view.findViewById(R.id.tv_exclusive);
            holder.lin_dialog = (LinearLayout) view.findViewById(R.id.lin_dialog);
            holder.lin_rating=(LinearLayout)view.findViewById(R.id.lin_rating);
            holder.tvAddPlaylist = (TextView) view.findViewById(R.id.tv_add_playlist);
            holder.rel_menu =(RelativeLayout) view.findViewById(R.id.rel_background);
            holder.timeline=view.findViewById(R.id.line_time);

            // The cast requires the paid icon's background to be a GradientDrawable. It is
            // recoloured once per inflated row, not on every bind.
            GradientDrawable bgShape = (GradientDrawable) holder.paidIV.getBackground();
            bgShape.setColor(Color.parseColor("#DD0022"));

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        try {
            // The position is stored on the views so the click handlers can read back which row
            // they belong to.
            holder.iv_menu.setTag(position);
            holder.rel_menu.setTag(position);

            final HomeModel homeModel = getItem(position);


            // Per-row visibilities are reset first, hiding the channel logo and collapsing the
            // overflow menu, so a recycled row does not keep the previous row's state.
            holder.channelThumbnail.setVisibility(View.GONE);
            holder.thumbnailProgressBar.setVisibility(View.VISIBLE);
            holder.timeline.setVisibility(View.VISIBLE);
            holder.lin_dialog.setVisibility(View.GONE);
            holder.rel_menu.setVisibility(View.GONE);

            holder.showTitle.setText(homeModel.name);
            // A blank duration shows only seconds, a value containing "hr" is shown as is, and any
            // other value gets the seconds appended. For example, duration "2 mins" with sec 30
            // gives "2 mins 30 secs".
            if(homeModel.getDuration().trim().equalsIgnoreCase("")){
                holder.duration.setText(homeModel.sec+" secs");
            }else if(homeModel.getDuration().contains("hr")){
                holder.duration.setText(homeModel.getDuration());
            }else {
                holder.duration.setText(homeModel.getDuration()+" "+homeModel.sec+" secs");
            }

            // The raw type is shown unless one of the branches below replaces it with a label and
            // colour. Each listed type also hides the rating row.
            holder.type.setText(homeModel.type);

            if(homeModel.type.equalsIgnoreCase("vod")) {
                holder.type.setText("VoD");
                holder.lin_rating.setVisibility(View.GONE);
                holder.type.setTextColor(mContext.getResources().getColor(R.color.blue));
            }else if (homeModel.type.equalsIgnoreCase("movie")) {
                holder.type.setText("Movie");
                holder.lin_rating.setVisibility(View.GONE);
                holder.type.setTextColor(mContext.getResources().getColor(R.color.tab_movies));
            }else if (homeModel.type.equalsIgnoreCase("tvshow") || homeModel.type.equalsIgnoreCase("episode")) {
                holder.type.setText("Tv Show");
                holder.lin_rating.setVisibility(View.GONE);
                holder.type.setTextColor(mContext.getResources().getColor(R.color.tab_tv_show));
            }else if (homeModel.type.equalsIgnoreCase("livetv")){
                holder.type.setText("Live Tv");
                holder.lin_rating.setVisibility(View.GONE);
                holder.type.setTextColor(mContext.getResources().getColor(R.color.tab_live_tv));
                // Live TV uses a non-blank title in place of the name. It shows getShowDuration()
                // only when a duration exists; otherwise it clears the text and hides the
                // timeline.
                if(homeModel.title!=null && homeModel.title.trim().length()!=0){
                    holder.showTitle.setText(homeModel.title);
                }else{
                    holder.showTitle.setText(homeModel.name);
                }
                if(homeModel.duration!=null){
                    holder.duration.setText(homeModel.getShowDuration());
                }else{
                    holder.duration.setText("");
                    holder.timeline.setVisibility(View.GONE);
                }
            }else if (homeModel.type.equalsIgnoreCase("spotlight")){
                holder.type.setText("Spotlight");
                holder.lin_rating.setVisibility(View.GONE);
                holder.type.setTextColor(mContext.getResources().getColor(R.color.tab_home));
            }else if(homeModel.type.equalsIgnoreCase("mobisode")){
                holder.type.setText("Mobisode");
                holder.lin_rating.setVisibility(View.GONE);
                holder.type.setTextColor(mContext.getResources().getColor(R.color.tab_home));
            }
            // The trailer button appears only when the trailor value is longer than three
            // characters.
            if(homeModel.trailor.length()>3){
                holder.tv_trailer.setVisibility(View.VISIBLE);
            }else{
                holder.tv_trailer.setVisibility(View.GONE);
            }
            // The tvExclusive badge depends on content_type, matched case-insensitively. "all"
            // hides it, while "exclusive", "original" and "new" show fixed upper-case labels.
            type =  homeModel.content_type;

            if(type.equalsIgnoreCase("all")){
                holder.tvExclusive.setVisibility(View.GONE);
            }else if (type.equalsIgnoreCase("exclusive")){
                holder.tvExclusive.setVisibility(View.VISIBLE);
                holder.tvExclusive.setText("EXCLUSIVE");
            } else if (type.equalsIgnoreCase("original")){
                holder.tvExclusive.setVisibility(View.VISIBLE);
                holder.tvExclusive.setText("ORIGINAL");
            } else if (type.equalsIgnoreCase("free")){
                // Because content_type equals "free" here, splitting on commas yields the value
                // itself, so the badge shows it in its stored case, for example "Free".
                String title[] = homeModel.content_type.split(",");

                holder.tvExclusive.setVisibility(View.VISIBLE);
                if(title[0].trim().length()>0){
                    holder.tvExclusive.setText(title[0]);
                }else{
                    holder.tvExclusive.setVisibility(View.GONE);
                }
            } else if (type.equalsIgnoreCase("paid")){
                String title[] = homeModel.content_type.split(",");

                holder.tvExclusive.setVisibility(View.VISIBLE);
                if(title[0].trim().length()>0){
                    holder.tvExclusive.setText(title[0]);
                }else{
                    holder.tvExclusive.setVisibility(View.GONE);
                }
            }  else if (type.equalsIgnoreCase("new")){
                holder.tvExclusive.setVisibility(View.VISIBLE);
                holder.tvExclusive.setText("NEW");
            }else if(type.trim().length()>0){
                String title[] = homeModel.content_type.split(",");

                holder.tvExclusive.setVisibility(View.VISIBLE);
                if(title[0].trim().length()>0){
                    holder.tvExclusive.setText(title[0]);
                }else{
                    holder.tvExclusive.setVisibility(View.GONE);
                }
            }
            else{
                // A blank content_type hides the badge.
                holder.tvExclusive.setVisibility(View.GONE);
            }

                // Only an availability of "free" (any case) gets the FREE label and the free play
                // icon. Every other value, including an empty one, is shown as PREMIUM.
                if (homeModel.content_availability.equalsIgnoreCase("free")) {
                    holder.availabilityTypeTv.setTextColor(mContext.getResources().getColor(R.color.tab_live_tv));
                    holder.paidIV.setImageResource(R.drawable.ic_play_free);
                    holder.availabilityTypeTv.setText("FREE");
                } else {
                    holder.availabilityTypeTv.setTextColor(mContext.getResources().getColor(R.color.red));
                    holder.paidIV.setVisibility(View.VISIBLE);
                    holder.paidIV.setImageResource(R.drawable.ic_play_paid);
                    holder.availabilityTypeTv.setText("PREMIUM");
                }

            // This listener removes itself on its first layout pass and does its work only while
            // count is 1. It then measures the thumbnail, caches the size, loads an image sized to
            // it and hides the progress bar.
            ViewTreeObserver vto = holder.thumbnailIV.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    holder.thumbnailIV.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (count == 1) {
                        finalHeight = holder.thumbnailIV.getMeasuredHeight();
                        finalWidth = holder.thumbnailIV.getMeasuredWidth();

                        AppSharedPrefrence.putImageSize(mContext, "width", finalWidth);
                        AppSharedPrefrence.putImageSize(mContext, "height", finalHeight);
                        count++;
                        String new_image_url = null;
                        try {
                            if(homeModel.image_public_id!=null) {
                                // Height is passed before width, the same order as the other
                                // makeCloudinaryImageUrl calls.
                                new_image_url = AppUtils.makeCloudinaryImageUrl(finalHeight, finalWidth, homeModel.image_public_id);
                            }

                            if (new_image_url != null && new_image_url.length() > 0) {
                                Picasso.with(mContext)
                                        .load(new_image_url)
                                        .placeholder(mContext.getResources().getDrawable(R.drawable.bigplaceholder))
                                        .fit()
                                        .into(holder.thumbnailIV);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The progress bar is hidden whether or not an image load was started.
                        holder.thumbnailProgressBar.setVisibility(View.GONE);
                    }
                }
            });

            // When the cached width reads 0, a second one-shot listener records this row's
            // measured size for later rows. Otherwise the cached size is copied into the shared
            // fields at once.
            if (AppSharedPrefrence.getImageSize(mContext, "width") == 0) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        holder.thumbnailIV.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        finalHeight = holder.thumbnailIV.getMeasuredHeight();
                        finalWidth = holder.thumbnailIV.getMeasuredWidth();

                        AppSharedPrefrence.putImageSize(mContext, "width", finalWidth);
                        AppSharedPrefrence.putImageSize(mContext, "height", finalHeight);
                    }
                });
            } else {
                finalWidth = AppSharedPrefrence.getImageSize(mContext, "width");
                finalHeight = AppSharedPrefrence.getImageSize(mContext, "height");
            }

            if (homeModel.type.equalsIgnoreCase("livetv")) {
                try {
                    holder.channelThumbnail.setVisibility(View.VISIBLE);

                    // The channel logo is requested at 45dp by 60dp converted to pixels, in the
                    // same height-then-width order.
                    String channel_url = AppUtils.makeCloudinaryImageUrl(AppUtils.dpToPx(mContext, 45), AppUtils.dpToPx(mContext, 60),
                            homeModel.channel_logo_id);

                    if (channel_url != null && channel_url.trim().length() > 0) {
                        Picasso.with(mContext)
                                .load(channel_url)
                                .fit()
                                .placeholder(mContext.getResources().getDrawable(R.drawable.bigplaceholder))
                                .into(holder.channelThumbnail, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError() {
                                    }
                                });
                    } else {
                        // Without a logo URL, any pending Picasso load into this recycled view is
                        // cancelled and the image cleared, so an older logo cannot land in it.
                        Picasso.with(mContext).cancelRequest(holder.channelThumbnail);
                        holder.channelThumbnail.setImageDrawable(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The URL uses whatever size the shared fields hold now. The layout listeners above
            // run only after getView returns, so on a first bind with nothing cached the size is
            // still 0.
            if (homeModel.image_public_id != null && homeModel.image_public_id.length() > 0) {
                try {
                    String image_url = AppUtils.makeCloudinaryImageUrl(finalHeight, finalWidth,
                            homeModel.image_public_id);

                    Picasso.with(mContext)
                            .load(image_url)
                            .fit()
                            .placeholder(mContext.getResources().getDrawable(R.drawable.bigplaceholder))
                            .into(holder.thumbnailIV, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    // The progress bar is hidden on both success and error, so a
                                    // failed load does not leave it spinning.
                                    holder.thumbnailProgressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    holder.thumbnailProgressBar.setVisibility(View.GONE);
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With no image id, any pending load for this recycled view is cancelled, the
                // image is cleared and the progress bar is hidden.
                Picasso.with(mContext).cancelRequest(holder.thumbnailIV);
                holder.thumbnailIV.setImageDrawable(null);
                holder.thumbnailProgressBar.setVisibility(View.GONE);
            }
            // The row's trailor value goes to MainActivity as charge_code, and then
            // getVideoUrlFromChargeCode is called.
            holder.tv_trailer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) mContext).charge_code=homeModel.trailor;
                    ((MainActivity) mContext).getVideoUrlFromChargeCode();
                }
            });


            // Tapping the overlay closes the overflow menu.
            holder.rel_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.lin_dialog.setVisibility(View.GONE);
                    holder.rel_menu.setVisibility(View.GONE);
                }
            });
            // Any touch on the overlay also closes the menu. Returning false leaves the event
            // unconsumed, so it still reaches click handling.
            holder.rel_menu.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    holder.lin_dialog.setVisibility(View.GONE);
                    holder.rel_menu.setVisibility(View.GONE);
                    return false;
                }
            });
            // Opens this row's overflow menu. The position comes from the tag set during binding,
            // and that row's _id is stored as MainActivity.asset_id.
            holder.iv_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = Integer.parseInt(v.getTag().toString());
                    assetPosition = pos;
                    ((MainActivity)mContext).asset_id = homeContentModel.getResult().get(pos)._id;
                    holder.lin_dialog.setVisibility(View.VISIBLE);
                    holder.rel_menu.setVisibility(View.VISIBLE);

                }
            });
            // Closes the menu, then shares plain text through the system chooser. The text is the
            // name (or the title when name is null), followed by AppUtils.makeShareUrl of that
            // text and the row's code.
            holder.tv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    holder.rel_menu.setVisibility(View.GONE);
                    holder.lin_dialog.setVisibility(View.GONE);

                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    String title;
                    if(homeModel.name!=null){
                        title=homeModel.name;
                    }else{
                        title=homeModel.title;
                    }
                    shareIntent.putExtra(Intent.EXTRA_TEXT, title+" "+AppUtils.makeShareUrl(title,homeModel.code));

                    Intent chooserIntent = Intent.createChooser(shareIntent, "Choose to share");
                    mContext.startActivity(chooserIntent);
                }
            });
            // Closes the menu and calls MainActivity.getPlayList with the type of the row at the
            // position captured when this listener was set.
            holder.tvAddPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.lin_dialog.setVisibility(View.GONE);
                    holder.rel_menu.setVisibility(View.GONE);

                    ((MainActivity)mContext).getPlayList(homeContentModel.getResult().get(position).type);

                }
            });

        } catch (Exception e) {
            // Any exception during binding is only logged, and the partly bound row is still
            // returned.
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Caches a row's subviews so findViewById runs only when a row is inflated.
     */
    public static class ViewHolder {

        public ImageView thumbnailIV;
        public ImageView channelThumbnail;
        public ProgressBar thumbnailProgressBar, showProgress;
        public ImageView paidIV,iv_menu;
        public TextView showTitle, availabilityTypeTv, duration, type,tvExclusive,tv_rating,tv_trailer,tv_share,tvAddPlaylist;
        public LinearLayout lin_dialog,lin_rating;
        private RelativeLayout rel_menu;
        private View timeline;
    }
}
