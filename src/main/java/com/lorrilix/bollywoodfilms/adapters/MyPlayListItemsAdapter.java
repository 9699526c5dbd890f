/*
 * Binds the shows of one playlist to list rows. Each row shows a title, a FREE or PREMIUM badge, a
 * type label in its own color, a duration, a rating out of five, an optional content tag and a
 * thumbnail fetched through the application's shared Volley ImageLoader. The thumbnail size is
 * measured once from a laid-out row, stored through AppSharedPrefrence and reused to build later
 * image URLs. A delete icon opens a confirmation dialog whose Yes button asks MainActivity to
 * remove the show from the playlist given to the constructor. Rows are recycled through a
 * ViewHolder kept in each row's tag.
 */
package com.lorrilix.bollywoodfilms.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.activities.MainActivity;
import com.lorrilix.bollywoodfilms.application.NexgTvApplication;
import com.lorrilix.bollywoodfilms.models.LiveTvContentModel;
import com.lorrilix.bollywoodfilms.models.ShowModel;
import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;
import com.lorrilix.bollywoodfilms.utils.AppUtils;

/**
 * Adapter for showing the items of a playlist.
 */
public class MyPlayListItemsAdapter extends BaseAdapter {

    LayoutInflater inflater;
    /**
     * Source of all rows. getCount and getItem read its result list directly, so the model and its
     * result must be non-null.
     */
    LiveTvContentModel liveTvContentModel;
    Context mContext;

    /**
     * Playlist the rows belong to; it is sent along with the show id when a row is deleted.
     */
    String playlistid = "";
    /**
     * Thumbnail size in pixels, shared by all rows. It stays 0 until a size is read from
     * preferences or measured, so a row bound before that builds its URL with 0 values.
     */
    private int finalHeight = 0, finalWidth = 0;
    ImageLoader imageLoader;


    /**
     * @param mContext             current context.
     * @param liveTvContent        list of shows.
     */
    public MyPlayListItemsAdapter(Context mContext, LiveTvContentModel liveTvContent, String playlistid) {

        this.inflater = LayoutInflater.from(mContext);
        this.liveTvContentModel = liveTvContent;
        this.mContext = mContext;
        this.playlistid = playlistid;
        // The loader comes from the application singleton, so the adapter must be built once
        // NexgTvApplication's instance exists.
        imageLoader = NexgTvApplication.getInstance().getImageLoader();

    }

    @Override
    public int getCount() {
        // The row count follows the model's result list. After updateContent, the list shows the
        // new count only once notifyDataSetChanged is called.
        return liveTvContentModel.getResult().size();
    }

    @Override
    public ShowModel getItem(int position) {
        return liveTvContentModel.getResult().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids change when items are removed or reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // Views are inflated and looked up only for a new row; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.row_my_playlist_content, parent, false);

            holder.thumbnailIV = (ImageView) convertView.findViewById(R.id.thumbnail);
            holder.channelThumbnail = (NetworkImageView) convertView.findViewById(R.id.iv_channel_logo);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            holder.thumbnailProgressBar = (ProgressBar) convertView.findViewById(R.id.pb_thumbnail);
            holder.paidIV = (ImageView) convertView.findViewById(R.id.iv_play_paid);
            holder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
            holder.showTitle = (TextView) convertView.findViewById(R.id.tv_show_title);
            holder.availabilityTypeTv = (TextView) convertView.findViewById(R.id.tv_premium_free);
            holder.showTitle = (TextView) convertView.findViewById(R.id.tv_show_title);
            holder.availabilityTypeTv = (TextView) convertView.findViewById(R.id.tv_premium_free);
            holder.duration = (TextView) convertView.findViewById(R.id.duration);
            holder.type = (TextView) convertView.findViewById(R.id.type);
            holder.tv_rating = (TextView) convertView.findViewById(R.id.tv_rating);
            holder.tvExclusive = (TextView) convertView.findViewById(R.id.tv_exclusive);
            holder.lin_dialog = (LinearLayout) convertView.findViewById(R.id.lin_dialog);
            holder.lin_rating = (LinearLayout) convertView.findViewById(R.id.lin_rating);
            holder.line = convertView.findViewById(R.id.line);

            // Tints the paid icon's shape background once per inflated row. The background must be
            // a GradientDrawable, and this cast runs outside the try block below.
            GradientDrawable bgShape = (GradientDrawable) holder.paidIV.getBackground();
            bgShape.setColor(Color.parseColor("#DD0022"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // All binding runs inside one try block. A null field such as content_availability or type
        // throws, the trace is printed, and the row is returned with only the fields set before
        // the failure.
        try {

            holder.iv_delete.setTag(position);
            final ShowModel showModel = getItem(position);

            // The thumbnail spinner stays visible until the image listener or a null URL hides it.
            holder.thumbnailProgressBar.setVisibility(View.VISIBLE);

            // The title falls back from name to title to channel_name. If all three are null, a
            // recycled row keeps its previous title text.
            if (showModel.name != null) {
                holder.showTitle.setText(showModel.name);
            } else if (showModel.title != null) {
                holder.showTitle.setText(showModel.title);
            } else if (showModel.channel_name != null) {
                holder.showTitle.setText(showModel.channel_name);
            }

            // Any availability other than "free" (case ignored), for example "paid", gets the red
            // PREMIUM style and the paid icon.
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

            holder.duration.setVisibility(View.VISIBLE);
            holder.line.setVisibility(View.VISIBLE);
            holder.type.setText(showModel.type);

            // Sets a first duration text by type: vod shows the duration plus seconds, livetv
            // hides the field, and other types show the duration alone.
            if (showModel.type.equalsIgnoreCase("vod")) {
                if (showModel.getDuration().trim().equalsIgnoreCase("")) {
                    holder.duration.setText(showModel.sec + " sec");
                } else {
                    holder.duration.setText(showModel.getDuration() + " " + showModel.sec + " sec");
                }
            } else if (showModel.type.equalsIgnoreCase("livetv")) {
                holder.duration.setVisibility(View.GONE);
            } else {
                holder.duration.setText(showModel.getDuration());
            }


            // Sets the duration text again for every type. A blank duration with sec 30 gives "30
            // sec"; a duration containing "hr" is shown alone; otherwise seconds are appended, so
            // "12 min" with sec 30 gives "12 min 30 sec". For livetv the field stays hidden from
            // the earlier step.
            if (showModel.getDuration().trim().equalsIgnoreCase("")) {
                holder.duration.setText(showModel.sec + " sec");
            } else {
                if (showModel.getDuration().contains("hr")) {
                    holder.duration.setText(showModel.getDuration());
                } else {
                    holder.duration.setText(showModel.getDuration() + " " + showModel.sec + " sec");
                }
            }

            // Maps the type code to a display label. A type not listed here keeps the raw value
            // set above.
            if (showModel.type.equalsIgnoreCase("vod")) {
                holder.type.setText("VoD");
            } else if (showModel.type.equalsIgnoreCase("movie")) {
                holder.type.setText("Movie");
            } else if (showModel.type.equalsIgnoreCase("tvshow") || showModel.type.equalsIgnoreCase("episode")) {
                holder.type.setText("Tv Show");
            } else if (showModel.type.equalsIgnoreCase("livetv")) {
                holder.type.setText("Live Tv");
            } else if (showModel.type.equalsIgnoreCase("spotlight")) {
                holder.type.setText("Spotlight");
            } else if (showModel.type.equalsIgnoreCase("mobisode")) {
                holder.type.setText("Mobisode");
            }


            // The rating is shown out of five. "3" gives "3/5" and anything above 5, such as "8",
            // is capped to "5/5". Null, blank or a non-integer such as "4.5" gives "0/5", and a
            // negative number is shown as is.
            if (showModel.rating != null) {
                if (showModel.rating.trim().length() > 0) {
                    try {
                        if (Integer.parseInt(showModel.rating) > 5) {
                            holder.tv_rating.setText("5/5");
                        } else {
                            holder.tv_rating.setText(showModel.rating + "/5");
                        }
                    } catch (Exception e) {
                        holder.tv_rating.setText("0/5");
                        e.printStackTrace();
                    }
                } else {
                    holder.tv_rating.setText("0/5");
                }
            } else {
                holder.tv_rating.setText("0/5");
            }

            // Sets the final label, color and rating visibility for each type. Only movie and
            // unlisted types such as mobisode show the rating; livetv also hides the separator
            // line. Unlisted types keep the label set earlier.
            if (showModel.type.equalsIgnoreCase("vod")) {
                holder.type.setText("Vod");
                holder.lin_rating.setVisibility(View.GONE);
                holder.type.setTextColor(mContext.getResources().getColor(R.color.blue));
            } else if (showModel.type.equalsIgnoreCase("movie")) {
                holder.type.setText("Movie");
                holder.lin_rating.setVisibility(View.VISIBLE);
                holder.type.setTextColor(mContext.getResources().getColor(R.color.tab_movies));
            } else if (showModel.type.equalsIgnoreCase("tvshow") || showModel.type.equalsIgnoreCase("episode")) {
                holder.type.setText("Tv Shows");
                holder.lin_rating.setVisibility(View.GONE);
                holder.type.setTextColor(mContext.getResources().getColor(R.color.tab_tv_show));
            } else if (showModel.type.equalsIgnoreCase("livetv")) {
                holder.type.setText("Live Tv");
                holder.line.setVisibility(View.GONE);
                holder.lin_rating.setVisibility(View.GONE);
                holder.type.setTextColor(mContext.getResources().getColor(R.color.tab_live_tv));
            } else if (showModel.type.equalsIgnoreCase("spotlight")) {
                holder.type.setText("Spotlight");
                holder.lin_rating.setVisibility(View.GONE);
                holder.type.setTextColor(mContext.getResources().getColor(R.color.tab_home));
            } else {
                holder.lin_rating.setVisibility(View.VISIBLE);
                holder.type.setTextColor(mContext.getResources().getColor(R.color.tab_movies));
            }


            // A null content_type is treated as an empty string, which falls to the last branch
            // and hides the tag.
            String type = "";

            if (showModel.content_type != null) {
                type = showModel.content_type;
            }

            if (type.equalsIgnoreCase("all")) {
                holder.tvExclusive.setVisibility(View.GONE);
            } else {
                if (type.equalsIgnoreCase("exclusive")) {
                    holder.tvExclusive.setVisibility(View.VISIBLE);
                    holder.tvExclusive.setText("EXCLUSIVE");
                } else if (type.equalsIgnoreCase("original")) {
                    holder.tvExclusive.setVisibility(View.VISIBLE);
                    holder.tvExclusive.setText("ORIGINAL");
                } else if (type.equalsIgnoreCase("free")) {
                    // Here the whole content_type equals "free", ignoring case, so the split
                    // yields that single word and the tag shows it as stored, e.g. "Free".
                    String type_split[] = showModel.content_type.split(",");
                    holder.tvExclusive.setVisibility(View.VISIBLE);
                    if (type_split[0].trim().length() > 0) {
                        holder.tvExclusive.setText(type_split[0]);
                    } else {
                        holder.tvExclusive.setVisibility(View.GONE);
                    }
                } else if (type.equalsIgnoreCase("paid")) {
                    // As in the free case, the tag shows the stored word itself, e.g. "PAID"; a
                    // blank first part hides the tag.
                    String type_split[] = showModel.content_type.split(",");
                    holder.tvExclusive.setVisibility(View.VISIBLE);
                    if (type_split[0].trim().length() > 0) {
                        holder.tvExclusive.setText(type_split[0]);
                    } else {
                        holder.tvExclusive.setVisibility(View.GONE);
                    }
                } else if (type.equalsIgnoreCase("new")) {
                    holder.tvExclusive.setVisibility(View.VISIBLE);
                    holder.tvExclusive.setText("NEW");
                }else {
                    holder.tvExclusive.setVisibility(View.GONE);
                }
            }

            // A stored width of 0 means no size is known yet. A one-shot pre-draw listener then
            // measures the thumbnail after layout and saves its width and height for later rows.
            // This row's URL is still built from the field values held now.
            if (AppSharedPrefrence.getImageSize(mContext, "width") == 0) {
                ViewTreeObserver vto = holder.thumbnailIV.getViewTreeObserver();
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself first, so each registered listener measures
                        // and saves only once.
                        holder.thumbnailIV.getViewTreeObserver().removeOnPreDrawListener(this);
                        finalHeight = holder.thumbnailIV.getMeasuredHeight();
                        finalWidth = holder.thumbnailIV.getMeasuredWidth();
                        AppSharedPrefrence.putImageSize(mContext, "width", finalWidth);
                        AppSharedPrefrence.putImageSize(mContext, "height", finalHeight);
                        // Returning true lets the pending draw go ahead.
                        return true;
                    }
                });
            } else {
                finalWidth = AppSharedPrefrence.getImageSize(mContext, "width");
                finalHeight = AppSharedPrefrence.getImageSize(mContext, "height");
            }

            String image_url = AppUtils.makeCloudinaryImageUrl(finalHeight, finalWidth, showModel.image_public_id);

            // a recycled row drops its earlier item's request and picture
            if (holder.imageContainer != null)
                holder.imageContainer.cancelRequest();
            holder.thumbnailIV.setImageDrawable(null);
            // With no URL no request is made and the spinner is hidden at once.
            if (image_url == null)
                holder.thumbnailProgressBar.setVisibility(View.INVISIBLE);
            // imageContainer becomes null when there is no URL, so the next bind of this row has
            // no request to cancel.
            holder.imageContainer = image_url == null ? null : imageLoader.get(image_url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // When the image is not cached, Volley can first call back with an empty
                    // container. The spinner stays until a call carries a bitmap.
                    if (response != null) {
                        if (response.getBitmap() != null) {
                            holder.thumbnailIV.setImageBitmap(response.getBitmap());
                            holder.thumbnailProgressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the row shows the placeholder image instead of an empty
                    // thumbnail.
                    holder.thumbnailIV.setImageResource(R.drawable.bigplaceholder);
                    holder.thumbnailProgressBar.setVisibility(View.INVISIBLE);
                }
            });

            // A new listener is set on every bind, so it captures the show currently bound to this
            // row.
            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mContext);
                    builder.setMessage("Do you want to remove this asset ?");
                    // The dialog cannot be cancelled by tapping outside it, so it closes only
                    // through Yes or Cancel.
                    builder.setCancelable(false);
                    // Yes passes the show's _id and this adapter's playlist id to MainActivity.
                    // mContext must be a MainActivity, or the cast fails when the button is
                    // tapped.
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {

                            ((MainActivity) mContext).deleteVideoFromPlayList(showModel._id, playlistid);
                            dialog.cancel();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //  Action for "Cancel".
                            dialog.cancel();
                        }
                    });
                    android.support.v7.app.AlertDialog alert = builder.create();
                    alert.show();

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }


    /**
     * Views of one row, kept in the row's tag. imageContainer holds the pending thumbnail request
     * so that a later bind can cancel it.
     */
    public static class ViewHolder {
        public NetworkImageView channelThumbnail;
        public ImageView thumbnailIV;
        public ImageView iv_delete;
        public ImageView paidIV;
        public TextView showTitle;
        public TextView tvAddPlaylist;
        public TextView availabilityTypeTv;
        public TextView duration;
        public TextView type;
        public TextView tv_rating;
        public ProgressBar progressBar;
        public ProgressBar thumbnailProgressBar;
        public TextView tv_share;
        public TextView tv_trailer;
        public TextView tvExclusive;
        public ProgressBar showProgress;
        public LinearLayout lin_rating;
        public LinearLayout lin_dialog;
        public View line;
        public ImageLoader.ImageContainer imageContainer;
    }

    /**
     * Replaces only the data source; the caller must call notifyDataSetChanged for the rows to
     * redraw.
     */
    public void updateContent(LiveTvContentModel liveTvContentModel) {
        this.liveTvContentModel = liveTvContentModel;
    }

}
