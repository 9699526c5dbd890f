/*
 * Binds each QuickyModel from QuickyContentModel into a list row. A row shows the title, duration
 * text, a coloured type label, an exclusive-style tag, a free or premium badge and a Picasso
 * thumbnail. The thumbnail size is measured once from a drawn row and kept in AppSharedPrefrence,
 * so later rows reuse it. Row actions call into the hosting MainActivity, so the context must be a
 * MainActivity. The trailer link passes a charge code to MainActivity, the menu button stores
 * asset_id and opens an inline menu, and that menu shares the item or adds it to a playlist using
 * the position saved in assetPosition.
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
import com.lorrilix.bollywoodfilms.models.QuickyContentModel;
import com.lorrilix.bollywoodfilms.models.QuickyModel;
import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;
import com.lorrilix.bollywoodfilms.utils.AppUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class QuickyOptionsItemsAdapter extends BaseAdapter
{
    Fragment fragment;
    LayoutInflater inflater;
    /**
     * Scratch copy of the current row's content_type, overwritten on every bind.
     */
    String type = "";

    QuickyContentModel quickyContentModel;
    Context mContext;
    /**
     * Position of the row whose menu button was tapped last; all rows share it, and the
     * add-to-playlist action reads it.
     */
    int assetPosition = 0;
    ImageLoader imageLoader;
    
    /**
     * Thumbnail size in pixels used to build image URLs; all rows share it, and it is filled
     * either by the pre-draw measurement or from preferences.
     */
    private int finalHeight = 0;
    private int finalWidth = 0;


    public QuickyOptionsItemsAdapter(Context context, QuickyContentModel quickyContentModel)
    {
        inflater = LayoutInflater.from(context);
        this.quickyContentModel = quickyContentModel;
        mContext = context;
		this.imageLoader = NexgTvApplication.getInstance().getImageLoader();
    }

    @Override
    public int getCount()
    {
        // The model's result list must be non-null.
        return quickyContentModel.getResult().size();
    }

    @Override
    public QuickyModel getItem(int position)
    {
        return quickyContentModel.getResult().get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final ViewHolder holder;

        // Inflation, view lookups and the badge colouring run outside the try block, so a failure
        // there is not caught by this method.
        if (null == convertView)
         {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.row_quicky_content, parent, false);
            
            holder.thumbnailIV = (ImageView) convertView.findViewById(R.id.thumbnail);
            holder.thumbnailProgressBar = (ProgressBar) convertView.findViewById(R.id.pb_thumbnail);
            holder.paidIV = (ImageView) convertView.findViewById(R.id.iv_play_paid);
            holder.iv_menu = (ImageView) convertView.findViewById(R.id.iv_menu);
			
            holder.tv_trailer = (TextView) convertView.findViewById(R.id.tv_trailer);

            holder.showTitle     = (TextView) convertView.findViewById(R.id.tv_show_title);
            holder.availabilityTypeTv = (TextView) convertView.findViewById(R.id.tv_premium_free);
            holder.duration = (TextView)convertView.findViewById(R.id.duration);
            holder.tv_share = (TextView)convertView.findViewById(R.id.tv_share);
            holder.type = (TextView)convertView.findViewById(R.id.type);
            holder.views = (TextView)convertView.findViewById(R.id.views);
            holder.tvExclusive = (TextView)convertView.findViewById(R.id.tv_exclusive);
            holder.lin_dialog = (LinearLayout)convertView.findViewById(R.id.lin_dialog);
            holder.tvAddPlaylist = (TextView)convertView.findViewById(R.id.tv_add_playlist);
            holder.rel_menu = (RelativeLayout) convertView.findViewById(R.id.rel_menu);

            // Colour the rounded background of the play badge
            GradientDrawable bgShape = (GradientDrawable) holder.paidIV
                    .getBackground();
            // The cast requires the play badge's background to be a GradientDrawable.
            bgShape.setColor(Color.parseColor("#DD0022"));
            convertView.setTag(holder);

         }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
			
            // The position is stored in the tags so the menu click reads the current position from
            // the view it was bound to.
            holder.iv_menu.setTag(position);
            holder.rel_menu.setTag(position);
            final QuickyModel quickyModel = getItem(position);

            // These are reset on every bind, so a recycled row starts with its spinner showing and
            // its inline menu closed.
            holder.thumbnailProgressBar.setVisibility(View.VISIBLE);
            holder.lin_dialog.setVisibility(View.GONE);
            holder.rel_menu.setVisibility(View.GONE);
            holder.showTitle.setText(quickyModel.name);
            holder.duration.setText(quickyModel.getDuration());
            // A blank duration shows the seconds alone, and sec "00" shows the duration alone.
            // Otherwise the two are joined, so duration "2 min" with sec "15" gives "2 min 15
            // secs".
            if(quickyModel.getDuration().trim().equalsIgnoreCase("")){
                holder.duration.setText(quickyModel.sec+" secs");
            }else if(quickyModel.sec.equalsIgnoreCase("00")) {
                holder.duration.setText(quickyModel.getDuration());
            }else{
                holder.duration.setText(quickyModel.getDuration() + " " + quickyModel.sec + " secs");
            }
            // The raw type is shown unless it matches a known value; "tvshow" and "episode" both
            // read "Tv Show".
            holder.type.setText(quickyModel.type);
            if(quickyModel.type.equalsIgnoreCase("vod")){
                holder.type.setText("VoD");
            }else if(quickyModel.type.equalsIgnoreCase("movie")){
                holder.type.setText("Movie");
            }else if(quickyModel.type.equalsIgnoreCase("tvshow") || quickyModel.type.equalsIgnoreCase("episode")){
                holder.type.setText("Tv Show");
            }else if(quickyModel.type.equalsIgnoreCase("livetv")){
                holder.type.setText("Live Tv");
            }else if(quickyModel.type.equalsIgnoreCase("spotlight")){
                holder.type.setText("Spotlight");
            }else if(quickyModel.type.equalsIgnoreCase("mobisode")){
                holder.type.setText("Mobisode");
            }

			// The trailer link appears only when the trailor value is longer than three
			// characters.
			if(quickyModel.trailor.length() > 3)
				holder.tv_trailer.setVisibility(View.VISIBLE);
			else
				holder.tv_trailer.setVisibility(View.GONE);
			
			// Unlike the label above, only "tvshow" gets the TV show colour; "episode", "mobisode"
			// and unknown types use the home tab colour.
			if(quickyModel.type.equalsIgnoreCase("vod")){
				holder.type.setTextColor(mContext.getResources().getColor(R.color.blue));
			}else if(quickyModel.type.equalsIgnoreCase("movie")){
				holder.type.setTextColor(mContext.getResources().getColor(R.color.tab_movies));
			}else if(quickyModel.type.equalsIgnoreCase("tvshow")){
				holder.type.setTextColor(mContext.getResources().getColor(R.color.tab_tv_show));
			}else if(quickyModel.type.equalsIgnoreCase("livetv")){
				holder.type.setTextColor(mContext.getResources().getColor(R.color.tab_live_tv));
			}else if(quickyModel.type.equalsIgnoreCase("spotlight")){
				holder.type.setTextColor(mContext.getResources().getColor(R.color.tab_home));
			}else{
				holder.type.setTextColor(mContext.getResources().getColor(R.color.tab_home));
			}

            // The tag shows fixed text for "exclusive", "original" and "new", and is hidden for
            // "all" or a blank value. Any other value shows the part before its first comma, so
            // "a,b" shows "a".
            type = quickyModel.content_type;
            if(type.equalsIgnoreCase("all")){
                holder.tvExclusive.setVisibility(View.GONE);
            } else if(type.equalsIgnoreCase("exclusive")){
                holder.tvExclusive.setVisibility(View.VISIBLE);
                holder.tvExclusive.setText("EXCLUSIVE");
            }else if(type.equalsIgnoreCase("original")){
                holder.tvExclusive.setVisibility(View.VISIBLE);
                holder.tvExclusive.setText("ORIGINAL");
            }else if(type.equalsIgnoreCase("free")){
                String[] s = quickyModel.content_type.split(",");
                holder.tvExclusive.setVisibility(View.VISIBLE);
                if(s[0].trim().length()>0){
                    holder.tvExclusive.setText(s[0]);
                } else{
                    holder.tvExclusive.setVisibility(View.GONE);
                }
            }else if(type.equalsIgnoreCase("paid")){
                String[] s = quickyModel.content_type.split(",");
                holder.tvExclusive.setVisibility(View.VISIBLE);
                if(s[0].trim().length()>0){
                    holder.tvExclusive.setText(s[0]);
                } else{
                    holder.tvExclusive.setVisibility(View.GONE);
                }
            }else if(type.equalsIgnoreCase("new")){
                holder.tvExclusive.setVisibility(View.VISIBLE);
                holder.tvExclusive.setText("NEW");
            }else if(type.trim().length() > 0){
                String[] s = quickyModel.content_type.split(",");
                holder.tvExclusive.setVisibility(View.VISIBLE);
                holder.tvExclusive.setText(s[0]);
            } else{
                holder.tvExclusive.setVisibility(View.GONE);
            }



            // Any availability other than "free", ignoring case, is treated as premium.
            if (quickyModel.content_availability.equalsIgnoreCase("free")) {
                holder.availabilityTypeTv.setTextColor(mContext.getResources().getColor(R.color.tab_live_tv));
                holder.paidIV.setImageResource(R.drawable.ic_play_free);
                holder.availabilityTypeTv.setText("FREE");
            } else {
                holder.availabilityTypeTv.setTextColor(mContext.getResources().getColor(R.color.red));
                holder.paidIV.setVisibility(View.VISIBLE);
                holder.paidIV.setImageResource(R.drawable.ic_play_paid);
                holder.availabilityTypeTv.setText("PREMIUM");
            }

 // Measure the thumbnail once and cache its size for later rows
 if(AppSharedPrefrence.getImageSize(mContext, "width") == 0)
 {
            // A stored width of 0 means no row has been measured yet. A pre-draw listener then
            // captures this thumbnail's measured size and saves it for later binds.
            ViewTreeObserver vto = holder.thumbnailIV.getViewTreeObserver(); 

            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() { 

            @Override 

            public boolean onPreDraw() { 
                // The listener is removed before reading so it fires only once; returning true
                // lets the draw continue.
                holder.thumbnailIV.getViewTreeObserver().removeOnPreDrawListener(this); 
                finalHeight = holder.thumbnailIV.getMeasuredHeight(); 
                finalWidth = holder.thumbnailIV.getMeasuredWidth();
                
                AppSharedPrefrence.putImageSize(mContext, "width", finalWidth);
                AppSharedPrefrence.putImageSize(mContext, "height", finalHeight);

                return true; 
                } 
             }); 
 } else{
	 // Later binds take the cached size without waiting for layout.
	 finalWidth = AppSharedPrefrence.getImageSize(mContext, "width");
	 finalHeight = AppSharedPrefrence.getImageSize(mContext, "height");
 }

			// On a bind that registers the listener, the listener has not run yet, so this URL
			// uses the values already in finalHeight and finalWidth, which are 0 on a fresh
			// adapter.
			String image_url = AppUtils.makeCloudinaryImageUrl(finalHeight, finalWidth, quickyModel.image_public_id);
			if(null != image_url && image_url.trim().length() > 0)
			{
				// The placeholder shows while loading, and the spinner hides on both success and
				// error.
				Picasso.with(mContext).load(image_url).fit().placeholder(mContext.getResources().getDrawable(R.drawable.bigplaceholder))
						.into(holder.thumbnailIV, new Callback() {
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
			else
			{
				// Without a URL, any pending load is cancelled and the recycled view cleared so an
				// older image does not land here.
				Picasso.with(mContext).cancelRequest(holder.thumbnailIV);
				holder.thumbnailIV.setImageDrawable(null);
				holder.thumbnailProgressBar.setVisibility(View.GONE);
			}



			// Sets MainActivity.charge_code to the trailer value, then calls
			// getVideoUrlFromChargeCode; the field is assigned before the call.
			holder.tv_trailer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((MainActivity) mContext).charge_code = quickyModel.trailor;
					((MainActivity) mContext).getVideoUrlFromChargeCode();
				}
			});

			// Tapping the overlay closes the inline menu.
			holder.rel_menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.lin_dialog.setVisibility(View.GONE);
                	holder.rel_menu.setVisibility(View.GONE);

				}
			});

			// A touch also closes the menu; returning false leaves the event unconsumed, so the
			// click listener above still fires.
			holder.rel_menu.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					holder.lin_dialog.setVisibility(View.GONE);
                    holder.rel_menu.setVisibility(View.GONE);
					return false;
				}
			});

            // Reads the row from the view tag and records it in assetPosition and as asset_id on
            // MainActivity, then opens the inline menu.
            holder.iv_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = Integer.parseInt(v.getTag().toString());
                    assetPosition = pos;
                    ((MainActivity) mContext).asset_id = quickyContentModel.getResult().get(pos)._id;
                    holder.lin_dialog.setVisibility(View.VISIBLE);
                    holder.rel_menu.setVisibility(View.VISIBLE);
                }
            });

            // Sends plain text made of the name plus a share URL built from name and code. A null
            // name becomes an empty string, so the text is a space followed by the URL.
            holder.tv_share.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    holder.rel_menu.setVisibility(View.GONE);
                    holder.lin_dialog.setVisibility(View.GONE);
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    String shareLink = "";
                    if (quickyModel.name != null)
                    {
                        shareLink = quickyModel.name;
                    }
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareLink
                            + " " + AppUtils.makeShareUrl(shareLink, quickyModel.code));

                    Intent chooserIntent = Intent.createChooser(shareIntent, "Choose to share");
                    mContext.startActivity(chooserIntent);
                }
            });

            // Closes the menu and asks MainActivity for playlists using the type of the item at
            // assetPosition, the row whose menu button was tapped last.
            holder.tvAddPlaylist.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    holder.lin_dialog.setVisibility(View.GONE);
                    holder.rel_menu.setVisibility(View.GONE);
                    ((MainActivity)mContext).getPlayList(quickyContentModel.getResult().get(assetPosition).type);
                }
            });

            // Consumes clicks so they do not reach the dismissing overlay
            holder.lin_dialog.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                }
            });

        }
        catch (Exception e)
        {
            // Errors while binding are only logged, and the row is returned with whatever was set
            // before the failure.
            e.printStackTrace();
        }
        return convertView;

    }

    /**
     * Holds the row's views; it is built once per inflated row and reused through the view tag.
     */
    public static class ViewHolder
    {
        private RelativeLayout rel_menu;
        public TextView type, duration, tvAddPlaylist, views, tvExclusive, tv_share;
        public ImageView iv_menu;
        public LinearLayout lin_dialog;
        public ImageView thumbnailIV, paidIV;
        public ProgressBar thumbnailProgressBar, showProgress;
        public TextView showTitle, tv_trailer, availabilityTypeTv;
    }


}
