/*
 * Shows a list of picture-in-picture choices from MoviesContentModel.result. Each row gets a
 * title, or the name when the title is missing, and an 80dp square thumbnail that Picasso loads
 * from a Cloudinary URL. Tapping a row reports its adapter position to the PipSelectedListener
 * given at construction, which may be null.
 */
package com.lorrilix.bollywoodfilms.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.application.NexgTvApplication;
import com.lorrilix.bollywoodfilms.interfaces.PipSelectedListener;
import com.lorrilix.bollywoodfilms.models.MoviesContentModel;
import com.lorrilix.bollywoodfilms.utils.AppUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class PipAdapter extends RecyclerView.Adapter<PipAdapter.ViewHolder>
{

	/**
	 * Receives row taps; a null listener makes taps do nothing.
	 */
	private PipSelectedListener pipSelectedListener;
	private MoviesContentModel pipModel;
	private Context context;
    ImageLoader imageLoader;

    public PipAdapter(Context context, MoviesContentModel content, PipSelectedListener pipSelectedListener) 
	{
		this.pipSelectedListener = pipSelectedListener;
		this.pipModel = content;
		this.context = context;
        this.imageLoader = NexgTvApplication.getInstance().getImageLoader();
	}

	@Override
	public PipAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) 
	{
        
		// Inflating with a null parent means the inflater does not apply the layout_* attributes
		// of the row's root view.
		View itemLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_pip_item, null);
		ViewHolder viewHolder = new ViewHolder(itemLayoutView);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final PipAdapter.ViewHolder holder, final int position) 
	{
		try 
		{
			// The listener is replaced on every bind, so a recycled row reports the position of
			// its latest bind.
			holder.pipLinearLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (pipSelectedListener != null)
						pipSelectedListener.onPipSelected(position);
				}
			});

			// A null or empty title falls back to name; for example, a result with title "" shows
			// its name instead.
			if (pipModel.result.get(position).title != null && !pipModel.result.get(position).title.equalsIgnoreCase("")) 
			{
				holder.pipItemName.setText(pipModel.result.get(position).title);
			} 
			else 
			{
				holder.pipItemName.setText(pipModel.result.get(position).name);
			}

			// Both sides are 80dp converted to pixels, so a square image is requested at this
			// screen's density.
			int width= AppUtils.dpToPx(context, 80);
			int height = AppUtils.dpToPx(context, 80);
			String image_url = AppUtils.makeCloudinaryImageUrl(width, height, pipModel.result.get(position).image_public_id);
			if(null != image_url && image_url.trim().length() > 0)
			{
				Picasso.with(context).load(image_url).fit().into(holder.pipItemImage, new Callback() {
					@Override
					public void onSuccess() {
					}

					@Override
					public void onError() {
					}
				});
			}
			else
			{
				// With no usable URL, any pending load for this recycled view is cancelled and the
				// old bitmap is cleared, so another row's image cannot appear here.
				Picasso.with(context).cancelRequest(holder.pipItemImage);
				holder.pipItemImage.setImageDrawable(null);
			}


		}
		
		catch (Exception e) 
		{
			// Any failure while binding is only logged, and the row keeps whatever was set before
			// the exception.
			e.printStackTrace();
		}
		
	}

	@Override
	public int getItemCount() 
	{
		// pipModel and its result list must be non-null, or this throws.
		return pipModel.result.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder 
	{
		private ImageView pipItemImage;
		private TextView pipItemName;
		private LinearLayout pipLinearLayout;

		public ViewHolder(View itemLayoutView) 
		{
			super(itemLayoutView);
			pipItemImage = (ImageView) itemLayoutView.findViewById(R.id.iv_pip_item);
			pipItemName = (TextView) itemLayoutView.findViewById(R.id.tv_pip_item);
			pipLinearLayout = (LinearLayout) itemLayoutView.findViewById(R.id.ll_pip_item_container);
		}
	}
}
