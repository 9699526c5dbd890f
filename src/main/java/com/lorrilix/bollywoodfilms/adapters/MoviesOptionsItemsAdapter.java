/*
 * Binds a list of movie entries to reusable list rows: each row shows a thumbnail, title,
 * duration, an optional badge, a free or premium marker, a trailer link and a pop-up menu with
 * share and add-to-playlist actions. getView inflates a row once, caches its child views in a
 * ViewHolder tag, then on every bind fills the row from the MoviesModel at that position and
 * attaches fresh listeners. The thumbnail size is measured once, stored through AppSharedPrefrence
 * and reused to build each image URL. Trailer, menu and playlist actions pass data to the hosting
 * MainActivity through its public fields before calling its methods.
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
import com.lorrilix.bollywoodfilms.models.MoviesContentModel;
import com.lorrilix.bollywoodfilms.models.MoviesModel;
import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;
import com.lorrilix.bollywoodfilms.utils.AppUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Row data comes from moviesContentModel.getResult(), so the model and its result list must be
 * non-null for getCount, getItem and getView to work.
 */
public class MoviesOptionsItemsAdapter extends BaseAdapter {
    ImageLoader imageLoader;
    LayoutInflater inflater;
    MoviesContentModel moviesContentModel;
    Context mContext;
    Fragment fragment;
    /**
     * Overwritten with each row's content_type on every bind, so it only holds the value of the
     * row bound most recently.
     */
    String type = "";
    /**
     * Shared by all rows: the thumbnail size loaded from preferences or measured, used for the
     * next image URL that any row builds.
     */
    private int finalHeight = 0;
    private int finalWidth = 0;
    String parentType = "all";


    public MoviesOptionsItemsAdapter(Context context, MoviesContentModel moviesContents, Fragment fragment, String parentType) {
        this.inflater = LayoutInflater.from(context);
        this.moviesContentModel = moviesContents;
        this.mContext = context;
        this.fragment = fragment;
        // A null parentType keeps the default "all", which still lets badges show.
        if (parentType != null)
            this.parentType = parentType;
        this.imageLoader = NexgTvApplication.getInstance().getImageLoader();
    }

    @Override
    public int getCount() {
        return this.moviesContentModel.getResult().size();
    }

    @Override
    public MoviesModel getItem(int position) {
        return this.moviesContentModel.getResult().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the movies
        // themselves.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.row_movies_content, parent, false);
            holder.thumbnailIV = (ImageView) convertView.findViewById(R.id.thumbnail);
            holder.thumbnailProgressBar = (ProgressBar) convertView.findViewById(R.id.pb_thumbnail);
            holder.paidIV = (ImageView) convertView.findViewById(R.id.iv_play_paid);
            holder.iv_menu = (ImageView) convertView.findViewById(R.id.iv_menu);
            holder.showTitle = (TextView) convertView.findViewById(R.id.tv_show_title);
            holder.tv_trailer = (TextView) convertView.findViewById(R.id.tv_trailer);
            holder.tv_share = (TextView) convertView.findViewById(R.id.tv_share);
            holder.availabilityTypeTv = (TextView) convertView.findViewById(R.id.tv_premium_free);
            holder.tvPassedDuration = (TextView) convertView.findViewById(R.id.tv_passed_duration);
            holder.tvExclusive = (TextView) convertView.findViewById(R.id.tv_exclusive);
            holder.tv_rating = (TextView) convertView.findViewById(R.id.tv_rating);
            holder.lin_dialog = (LinearLayout) convertView.findViewById(R.id.lin_dialog);
            holder.tvAddPlaylist = (TextView) convertView.findViewById(R.id.tv_add_playlist);
            holder.rel_menu = (RelativeLayout) convertView.findViewById(R.id.rel_menu);

            // The paid icon's background must be a GradientDrawable; its colour is set only at
            // inflation because a recycled view keeps it.
            GradientDrawable bgShape = (GradientDrawable) holder.paidIV.getBackground();
            bgShape.setColor(Color.parseColor("#DD0022"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            // The position is stored as a tag so the menu click handler reads the row's current
            // position even after the view has been recycled.
            holder.iv_menu.setTag(position);
            holder.rel_menu.setTag(position);

            final MoviesModel moviesModel = getItem(position);
            // Every visible state is reset here because a recycled view still shows the previous
            // row's progress, menu and dialog state.
            holder.thumbnailProgressBar.setVisibility(View.VISIBLE);
            holder.lin_dialog.setVisibility(View.GONE);
            holder.rel_menu.setVisibility(View.GONE);
            holder.showTitle.setText(moviesModel.name);
            if (moviesModel.getDuration() != null)
                holder.tvPassedDuration.setText(moviesModel.getDuration());

            // The trailer link shows only when the trailor value is longer than three characters;
            // with three or fewer it is hidden.
            if (moviesModel.trailor.length() > 3) {
                holder.tv_trailer.setVisibility(View.VISIBLE);
            } else {
                holder.tv_trailer.setVisibility(View.GONE);
            }
            type = moviesModel.content_type;

            // Badges appear only when parentType is free, paid or all, compared without case; for
            // any other parentType the badge is always hidden.
            if (parentType.equalsIgnoreCase("free") || parentType.equalsIgnoreCase("paid") || parentType.equalsIgnoreCase("all")) {

                if (type.equalsIgnoreCase("all")) {
                    holder.tvExclusive.setVisibility(View.GONE);
                } else if (type.equalsIgnoreCase("exclusive")) {
                    holder.tvExclusive.setVisibility(View.VISIBLE);
                    holder.tvExclusive.setText("EXCLUSIVE");
                } else if (type.equalsIgnoreCase("original")) {
                    holder.tvExclusive.setVisibility(View.VISIBLE);
                    holder.tvExclusive.setText("ORIGINAL");
                } else if (type.equalsIgnoreCase("free")) {
                    // Here content_type matched "free" as a whole, so the split yields that text
                    // alone and the badge shows it with its original casing, for example "Free".
                    String moviesType[] = moviesModel.content_type.split(",");
                    holder.tvExclusive.setVisibility(View.VISIBLE);
                    if (moviesType[0].trim().length() > 0) {
                        holder.tvExclusive.setText(moviesType[0]);
                    } else {
                        holder.tvExclusive.setVisibility(View.GONE);
                    }
                } else if (type.equalsIgnoreCase("paid")) {
                    String moviesType[] = moviesModel.content_type.split(",");
                    holder.tvExclusive.setVisibility(View.VISIBLE);
                    if (moviesType[0].trim().length() > 0) {
                        holder.tvExclusive.setText(moviesType[0]);
                    } else {
                        holder.tvExclusive.setVisibility(View.GONE);
                    }
                } else if (type.equalsIgnoreCase("new")) {
                    holder.tvExclusive.setVisibility(View.VISIBLE);
                    holder.tvExclusive.setText("NEW");

                } else if (type.length() > 0) {
                    String moviesType[] = moviesModel.content_type.split(",");
                    holder.tvExclusive.setVisibility(View.VISIBLE);
                    holder.tvExclusive.setText(moviesType[0]);
                } else {
                    holder.tvExclusive.setVisibility(View.GONE);
                }

            } else {
                holder.tvExclusive.setVisibility(View.GONE);
            }


            // Only "free", compared without case, counts as free; every other value, including an
            // empty one, is shown as PREMIUM in red. The free branch leaves the paid icon's
            // visibility unchanged.
            if (moviesModel.content_availability.equalsIgnoreCase("free")) {
                holder.availabilityTypeTv.setTextColor(mContext.getResources().getColor(R.color.tab_live_tv));

                holder.paidIV.setImageResource(R.drawable.ic_play_free);
                holder.availabilityTypeTv.setText("FREE");
            } else {
                holder.availabilityTypeTv.setTextColor(mContext.getResources().getColor(R.color.red));

                holder.paidIV.setVisibility(View.VISIBLE);
                holder.paidIV.setImageResource(R.drawable.ic_play_paid);
                holder.availabilityTypeTv.setText("PREMIUM");
            }

            // A stored width of 0 means no size has been saved yet. The listener removes itself
            // before reading the size, so it runs once, and returns true so drawing goes ahead.
            if (AppSharedPrefrence.getImageSize(mContext, "width") == 0) {
                // Measure the thumbnail once and cache its size for later rows
                ViewTreeObserver vto = holder.thumbnailIV.getViewTreeObserver();
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        holder.thumbnailIV.getViewTreeObserver().removeOnPreDrawListener(this);
                        finalHeight = holder.thumbnailIV.getMeasuredHeight();
                        finalWidth = holder.thumbnailIV.getMeasuredWidth();

                        AppSharedPrefrence.putImageSize(mContext, "width", finalWidth);
                        AppSharedPrefrence.putImageSize(mContext, "height", finalHeight);
                        return true;
                    }
                });
            } else {
                // Once a size has been saved, every later bind reads it from preferences instead
                // of measuring.
                finalWidth = AppSharedPrefrence.getImageSize(mContext, "width");
                finalHeight = AppSharedPrefrence.getImageSize(mContext, "height");
            }
            // The URL uses whatever the shared fields hold at this moment: for rows bound before
            // any measurement has finished, both are still 0.
            String image_url = AppUtils.makeCloudinaryImageUrl(finalHeight, finalWidth, moviesModel.image_public_id);

            // With a null URL, any pending Picasso request for this recycled view is cancelled and
            // the image cleared, so an earlier row's image cannot land in it.
            if (image_url != null) {
                try {
                    if (image_url.trim().length() > 0) {
                        // fit() sizes the bitmap to the ImageView's laid-out bounds. Both
                        // callbacks hide the progress bar, so it goes away whether the load
                        // succeeds or fails.
                        Picasso.with(this.mContext).load(image_url).placeholder(this.mContext.getResources().getDrawable(R.drawable.bigplaceholder)).fit().into(holder.thumbnailIV, new Callback() {

                            @Override
                            public void onSuccess() {
                                holder.thumbnailProgressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                holder.thumbnailProgressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (OutOfMemoryError e) {
                    // An out-of-memory error during the load request is swallowed after asking for
                    // garbage collection; the row is still bound and returned.
                    System.gc();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } else {
                Picasso.with(this.mContext).cancelRequest(holder.thumbnailIV);
                holder.thumbnailIV.setImageDrawable(null);
                holder.thumbnailProgressBar.setVisibility(View.GONE);
            }

            // Listeners are set again on every bind so they capture this row's moviesModel.
            // charge_code is set before getVideoUrlFromChargeCode is called, and nothing happens
            // unless the context is a MainActivity.
            holder.tv_trailer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mContext instanceof MainActivity) {
                        ((MainActivity) mContext).charge_code = moviesModel.trailor;
                        ((MainActivity) mContext).getVideoUrlFromChargeCode();
                    }
                }
            });

            holder.rel_menu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    holder.lin_dialog.setVisibility(View.GONE);
                    holder.rel_menu.setVisibility(View.GONE);
                }
            });

            // Returning false leaves the touch unconsumed, so the view can still receive the click
            // after the overlay is hidden.
            holder.rel_menu.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    holder.lin_dialog.setVisibility(View.GONE);
                    holder.rel_menu.setVisibility(View.GONE);

                    return false;
                }
            });


            // The context must be a MainActivity here, because the cast is unconditional. The
            // row's _id is stored in asset_id before the menu and its overlay are shown.
            holder.iv_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = Integer.parseInt(v.getTag().toString());

                    ((MainActivity) mContext).asset_id = moviesContentModel.getResult().get(pos)._id;
                    holder.lin_dialog.setVisibility(View.VISIBLE);
                    holder.rel_menu.setVisibility(View.VISIBLE);
                }
            });


            // The shared text is the movie name, a space, then the URL built from the name and
            // code. A chooser always lets the user pick the target app.
            holder.tv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.rel_menu.setVisibility(View.GONE);
                    holder.lin_dialog.setVisibility(View.GONE);
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, moviesModel.name + " " + AppUtils.makeShareUrl(moviesModel.name, moviesModel.code));
                    Intent chooserIntent = Intent.createChooser(shareIntent, "Choose to share");
                    mContext.startActivity(chooserIntent);

                }
            });


            // Hides the menu, then asks MainActivity for playlists with the fixed type "movie";
            // like the menu, it needs a MainActivity context.
            holder.tvAddPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.lin_dialog.setVisibility(View.GONE);
                    holder.rel_menu.setVisibility(View.GONE);
                    ((MainActivity) mContext).getPlayList("movie");
                }
            });


            // Consume clicks so they don't reach the dismissing overlay
            holder.lin_dialog.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });

        } catch (Exception e) {
            // Any exception while binding is only printed, and the partly filled row is still
            // returned so the list keeps working.
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Holds the child views found at inflation so recycled rows skip repeated findViewById calls;
     * it travels with the row as its tag.
     */
    public static class ViewHolder {
        public TextView availabilityTypeTv;
        public ImageView iv_menu;
        public LinearLayout lin_dialog;
        public ImageView paidIV;
        private RelativeLayout rel_menu;
        public ProgressBar showProgress;
        public TextView showTitle;
        public TextView tvAddPlaylist;
        public TextView tvExclusive;
        public TextView tvPassedDuration;
        public TextView tv_rating;
        public TextView tv_share;
        public TextView tv_trailer;
        public ImageView thumbnailIV;
        public ProgressBar thumbnailProgressBar;


    }

}
