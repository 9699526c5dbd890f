/*
 * Binds live TV show rows in a list. Each row shows a channel logo, a thumbnail, the title, start
 * and end times, a progress bar, a content badge and a FREE or PREMIUM label, all read from the
 * ShowModel at that position in liveTvContentModel's result list. getView reuses rows through a
 * ViewHolder kept in the view's tag, so every bind has to reset state such as the row's popup menu
 * and pending image loads. The thumbnail size is measured once from a laid-out row and cached in
 * shared preferences, and later binds read it back into finalWidth and finalHeight. The menu and
 * playlist actions cast the context to MainActivity, so the adapter must be built with that
 * activity.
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
import com.lorrilix.bollywoodfilms.models.LiveTvContentModel;
import com.lorrilix.bollywoodfilms.models.ShowModel;
import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;
import com.lorrilix.bollywoodfilms.utils.AppUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class LiveTvOptionItemsAdapter extends BaseAdapter {

    /**
     * Source of all rows: getCount and getItem read its result list directly, so the list view
     * shows whatever that list holds when it next asks for rows.
     */
    LiveTvContentModel liveTvContentModel;
    LayoutInflater inflater;
    ImageLoader imageLoader;
    Context mContext;
    /**
     * Scratch field overwritten with each row's content_type during getView; it carries nothing
     * from one row to the next.
     */
    String type = "";
    /**
     * Filter of the hosting screen. Badges appear only when it is free, paid or all, in any case.
     */
    String parentType = "all";
    /**
     * Thumbnail size in pixels, shared by all rows. Both stay 0 until the measuring step in
     * getView stores a size or reads one back.
     */
    private int finalHeight = 0;
    private int finalWidth = 0;
    Fragment fragment;

    public LiveTvOptionItemsAdapter(Context context, LiveTvContentModel liveTvContentModel,
                                    Fragment fragment, String parentType) {
        this.inflater = LayoutInflater.from(context);
        this.liveTvContentModel = liveTvContentModel;
        mContext = context;
        this.fragment = fragment;
        // A null parentType keeps the default of all.
        if (parentType != null) {
            this.parentType = parentType;
        }
        imageLoader = NexgTvApplication.getInstance().getImageLoader();
    }

    @Override
    public int getCount() {
        return liveTvContentModel.getResult().size();
    }

    @Override
    public ShowModel getItem(int i) {
        return liveTvContentModel.getResult().get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        final ViewHolder holder;

        // Views are found only for a newly inflated row; a recycled view brings its holder back
        // through its tag, so everything below must set each property it can change.
        if (view == null) {
            holder = new ViewHolder();

            // Inflating against the parent with attachToRoot false applies the row XML's layout
            // params without adding the view to the parent twice.
            view = inflater.inflate(R.layout.row_live_tv_content, viewGroup, false);

            holder.thumbnailIV = (ImageView) view.findViewById(R.id.thumbnail);
            holder.channelThumbnail = (ImageView) view.findViewById(R.id.iv_channel_logo);
            holder.thumbnailProgressBar = (ProgressBar) view.findViewById(R.id.pb_thumbnail);
            holder.paidIV = (ImageView) view.findViewById(R.id.iv_play_paid);
            holder.iv_menu = (ImageView) view.findViewById(R.id.iv_menu);
            holder.showTitle = (TextView) view.findViewById(R.id.tv_show_title);
            holder.tv_share = (TextView) view.findViewById(R.id.tv_share);
            holder.availabilityTypeTv = (TextView) view.findViewById(R.id.tv_premium_free);
            holder.tvStartTime = (TextView) view.findViewById(R.id.tv_start_time);
            holder.tvEndTime = (TextView) view.findViewById(R.id.tv_end_time);
            holder.tvPassedDuration = (TextView) view.findViewById(R.id.tv_passed_duration);
            holder.showProgress = (ProgressBar) view.findViewById(R.id.progressBar);
            holder.tvExclusive = (TextView) view.findViewById(R.id.tv_exclusive);
            holder.lin_dialog = (LinearLayout) view.findViewById(R.id.lin_dialog);
            holder.tvAddPlaylist = (TextView) view.findViewById(R.id.tv_add_playlist);
            holder.rel_menu = (RelativeLayout) view.findViewById(R.id.rel_menu);
            holder.rel_duration = (RelativeLayout) view.findViewById(R.id.rel_duration);

            // The play icon's background must be a GradientDrawable or this cast throws. It is
            // tinted once per inflated row, and recycled rows keep the color.
            GradientDrawable bgShape = (GradientDrawable) holder.paidIV.getBackground();
            bgShape.setColor(Color.parseColor("#DD0022"));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        try {
            // Positions are written into the tags on every bind, so the menu listener reads the
            // row's current position rather than the one it had when first inflated.
            holder.iv_menu.setTag(position);
            holder.rel_menu.setTag(position);
            final ShowModel showModel = getItem(position);
            // Closes any popup menu left open on a recycled row.
            holder.lin_dialog.setVisibility(View.GONE);
            holder.rel_menu.setVisibility(View.GONE);
            // Logo request size, converted from dp with AppUtils.dpToPx.
            int width = AppUtils.dpToPx(mContext, 45);
            int height = AppUtils.dpToPx(mContext, 60);
            if (showModel != null) {
                try {
                    holder.thumbnailProgressBar.setVisibility(View.VISIBLE);
                    String image_url = AppUtils.makeCloudinaryImageUrl(width, height, showModel.channel_logo_id);

                    // The logo loads only for a non-blank id. Otherwise the pending request for
                    // this view is cancelled, so a load started for the row's previous show cannot
                    // land here, and the image is cleared.
                    if (showModel.channel_logo_id!=null && showModel.channel_logo_id.trim().length() > 0) {
                        Picasso.with(mContext)
                                .load(image_url)
                                .fit()
                                .into(holder.channelThumbnail, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError() {
                                    }
                                });

                    } else {
                        Picasso.with(mContext).cancelRequest(holder.channelThumbnail);
                        holder.channelThumbnail.setImageDrawable(null);
                    }
                } catch (Exception e) {
                    // A failure while loading the logo is only logged, and the rest of the row is
                    // still bound.
                    e.printStackTrace();
                }
                holder.showTitle.setText(showModel.title);
                // Start time needs progtime. End time and progress need both progtime and
                // duration, and the duration text needs duration. Any missing part shows as blank
                // text or 0 progress.
                if (showModel.progtime != null)
                holder.tvStartTime.setText(showModel.getStartTime());
                else
                holder.tvStartTime.setText("");
                if (showModel.progtime != null && showModel.duration != null) {
                    holder.tvEndTime.setText(showModel.getEndTime());
                    holder.showProgress.setProgress(showModel.getShowProgress());
                } else {
                    holder.tvEndTime.setText("");
                    holder.showProgress.setProgress(0);
                }
                if (showModel.duration != null)
                holder.tvPassedDuration.setText(showModel.getShowDuration());
                else
                holder.tvPassedDuration.setText("");

                // content_type must be non-null: a null value makes the comparisons below throw,
                // and the outer catch then leaves the rest of this row unbound.
                type = showModel.content_type;
                // Badge logic runs only on the free, paid and all screens; any other parent type
                // hides the badge.
                if (parentType.equalsIgnoreCase("free") || parentType.equalsIgnoreCase("paid")
                        || parentType.equalsIgnoreCase("all")) {
                    if (type.equalsIgnoreCase("all")) {
                        holder.tvExclusive.setVisibility(View.GONE);
                    } else if (type.equalsIgnoreCase("exclusive")) {
                        holder.tvExclusive.setVisibility(View.VISIBLE);
                        holder.tvExclusive.setText("EXCLUSIVE");
                    } else if (type.equalsIgnoreCase("original")) {
                        holder.tvExclusive.setVisibility(View.VISIBLE);
                        holder.tvExclusive.setText("ORIGINAL");
                    } else if (type.equalsIgnoreCase("free")) {
                        // Because type equals free here, the split leaves the value whole, so the
                        // badge shows it as stored, for example Free.
                        String[] str = showModel.content_type.split(",");
                        holder.tvExclusive.setVisibility(View.VISIBLE);
                        if (str[0].trim().length() > 0) {
                            holder.tvExclusive.setText(str[0]);
                        } else {
                            holder.tvExclusive.setVisibility(View.GONE);
                        }

                    } else if (type.equalsIgnoreCase("paid")) {
                        String[] str = showModel.content_type.split(",");
                        holder.tvExclusive.setVisibility(View.VISIBLE);
                        if (str[0].trim().length() > 0) {
                            holder.tvExclusive.setText(str[0]);
                        } else {
                            holder.tvExclusive.setVisibility(View.GONE);
                        }
                    } else if (type.equalsIgnoreCase("new")) {
                        holder.tvExclusive.setVisibility(View.VISIBLE);
                        holder.tvExclusive.setText("NEW");
                    } else {
                        // Any other non-empty type shows the text before its first comma, so
                        // drama,comedy gives drama. An empty type hides the badge.
                        if (type.length() > 0) {
                            String[] str = showModel.content_type.split(",");
                            {
                                holder.tvExclusive.setVisibility(View.VISIBLE);
                                holder.tvExclusive.setText(str[0]);
                            }
                        } else {
                            holder.tvExclusive.setVisibility(View.GONE);
                        }

                    }
                } else {
                    holder.tvExclusive.setVisibility(View.GONE);
                }
                // Any availability other than free, in any case, is labeled PREMIUM.
                // content_availability must be non-null. paidIV is made visible only in the
                // premium branch; the free branch leaves its visibility unchanged.
                if (showModel.content_availability.equalsIgnoreCase("free")) {
                    holder.availabilityTypeTv.setTextColor(mContext.getResources().getColor(R.color.tab_live_tv));
                    holder.paidIV.setImageResource(R.drawable.ic_play_free);
                    holder.availabilityTypeTv.setText("FREE");
                } else {
                    holder.availabilityTypeTv.setTextColor(mContext.getResources().getColor(R.color.red));
                    holder.paidIV.setVisibility(View.VISIBLE);
                    holder.paidIV.setImageResource(R.drawable.ic_play_paid);
                    holder.availabilityTypeTv.setText("PREMIUM");
                }

                // Measure the thumbnail once and cache its size in preferences
                if (AppSharedPrefrence.getImageSize(mContext, "width") == 0) {
                    // The pre-draw listener fires after layout, once the thumbnail has its real
                    // size. Until then this bind still uses the current field values, which are 0
                    // for rows bound before the first measurement.
                    ViewTreeObserver vto = holder.thumbnailIV.getViewTreeObserver();

                    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself first, so each registration stores the
                            // size only once, and it returns true so the draw goes ahead.
                            holder.thumbnailIV
                                    .getViewTreeObserver()
                                    .removeOnPreDrawListener(this);
                            finalHeight = holder.thumbnailIV.getMeasuredHeight();
                            finalWidth = holder.thumbnailIV.getMeasuredWidth();
                            AppSharedPrefrence.putImageSize(mContext, "width", finalWidth);
                            AppSharedPrefrence.putImageSize(mContext, "height", finalHeight);
                            return true;
                        }
                    });
                }else {
                    // Once a size is stored, every later bind requests thumbnails at that same
                    // size.
                    finalWidth = AppSharedPrefrence.getImageSize(mContext, "width");
                    finalHeight = AppSharedPrefrence.getImageSize(mContext, "height");
                }

                try {
                    // The channel logo id is the default image. A non-blank logo switches to
                    // image_public_id and shows the duration strip.
                    String epg_logo = AppUtils.makeCloudinaryImageUrl(finalHeight, finalWidth, showModel.channel_logo_id);
                    if (showModel.logo!=null && showModel.logo.trim().length()>0){
                        epg_logo = AppUtils.makeCloudinaryImageUrl(finalHeight, finalWidth, showModel.image_public_id);
                        holder.rel_duration.setVisibility(View.VISIBLE);
                        holder.tvPassedDuration.setVisibility(View.VISIBLE);
                    }else {
                        // INVISIBLE rather than GONE keeps the strip's space, so rows keep the
                        // same layout with or without it.
                        holder.rel_duration.setVisibility(View.INVISIBLE);
                        holder.tvPassedDuration.setVisibility(View.INVISIBLE);
                    }
                    // A null or blank URL, which the check here allows for, clears the thumbnail
                    // instead of loading one.
                    if(epg_logo!=null && epg_logo.trim().length()>0){
                        Picasso.with(mContext)
                                .load(epg_logo)
                                .fit()
                                .placeholder(mContext.getResources().getDrawable(R.drawable.bigplaceholder))
                                .into(holder.thumbnailIV, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        // The spinner is hidden on both outcomes, so a failed load
                                        // does not leave it showing.
                                        holder.thumbnailProgressBar.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError() {
                                        holder.thumbnailProgressBar.setVisibility(View.GONE);
                                    }
                                });
                    } else {
                        // Cancels a load still pending from the view's previous row before
                        // clearing the image.
                        Picasso.with(mContext).cancelRequest(holder.thumbnailIV);
                        holder.thumbnailIV.setImageDrawable(null);
                        holder.thumbnailProgressBar.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Tapping the overlay closes the menu.
                holder.rel_menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.lin_dialog.setVisibility(View.GONE);
                        holder.rel_menu.setVisibility(View.GONE);
                    }
                });

                holder.rel_menu.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        holder.lin_dialog.setVisibility(View.GONE);
                        holder.rel_menu.setVisibility(View.GONE);
                        // Returns false, so the touch is not consumed and click handling still
                        // receives it. The menu already closes on the first touch event.
                        return false;
                    }
                });

                holder.iv_menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the position from the tag set at bind time and stores that show's
                        // _id on MainActivity before opening the menu, so the activity holds the
                        // id of the show whose menu is open.
                        int pos = Integer.parseInt(v.getTag().toString());
                        ((MainActivity) mContext).asset_id = liveTvContentModel.getResult().get(pos)._id;
                        holder.lin_dialog.setVisibility(View.VISIBLE);
                        holder.rel_menu.setVisibility(View.VISIBLE);
                    }
                });

                holder.tv_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.rel_menu.setVisibility(View.GONE);
                        holder.lin_dialog.setVisibility(View.GONE);
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        String msg = "";
                        // Shares name when present, otherwise title, then a space and the link
                        // from makeShareUrl. For example, a name of News gives News followed by
                        // the URL.
                        if (showModel.name != null) {
                            msg = showModel.name;
                        } else {
                            msg = showModel.title;
                        }
                        String message = msg + " " + AppUtils.makeShareUrl(msg, showModel.code);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                        // The chooser asks the user to pick an app each time instead of using a
                        // default handler.
                        Intent chooserIntent = Intent.createChooser(shareIntent, "Choose to share");
                        mContext.startActivity(chooserIntent);
                    }
                });

                holder.tvAddPlaylist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closes the menu, then asks MainActivity for the livetv playlist.
                        holder.lin_dialog.setVisibility(View.GONE);
                        holder.rel_menu.setVisibility(View.GONE);
                        ((MainActivity) mContext).getPlayList("livetv");
                    }
                });

                // An empty listener still makes the dialog clickable, so taps on it are consumed
                // there instead of passing to the views beneath.
                holder.lin_dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

            }
        } catch (Exception e) {
            // Any other failure while binding is logged, and the view is returned as far as it was
            // bound.
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Holds each row's child views, found once at inflation and stored in the row's tag.
     */
    public static class ViewHolder {
        public ImageView thumbnailIV;
        public ImageView channelThumbnail;
        public ImageView paidIV;
        public ImageView iv_menu;
        public TextView showTitle;
        public TextView tv_share;
        public TextView availabilityTypeTv;
        public TextView tvStartTime;
        public TextView tvEndTime;
        public TextView tvPassedDuration;
        public TextView tvExclusive;
        public TextView tvAddPlaylist;
        public ProgressBar showProgress;
        public ProgressBar progressBar;
        public ProgressBar thumbnailProgressBar;
        public LinearLayout lin_dialog;
        private RelativeLayout rel_menu;
        private RelativeLayout rel_duration;

    }
}
