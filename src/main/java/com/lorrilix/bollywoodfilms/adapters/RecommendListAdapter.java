/*
 * Lists the movies in a MoviesContentModel's result as rows showing title, duration and a
 * thumbnail, reusing the row views the ListView hands back. Each row's menu icon calls back into
 * the owning RecommendFragment with the row's position, and the fragment decides what the options
 * do. Positions double as item ids, so an id follows its row's place in the list rather than the
 * movie.
 */
package com.lorrilix.bollywoodfilms.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.fragments.RecommendFragment;
import com.lorrilix.bollywoodfilms.models.MoviesContentModel;
import com.lorrilix.bollywoodfilms.models.MoviesModel;
import com.lorrilix.bollywoodfilms.utils.AppUtils;
import com.squareup.picasso.Picasso;

/**
 * The player's recommended items; each row's menu opens the fragment's share and playlist options.
 */
public class RecommendListAdapter extends BaseAdapter {
    private RecommendFragment fragment;
    private Activity activity;
    private MoviesContentModel moviesContentModel;

    public RecommendListAdapter(RecommendFragment fragment, Activity activity, MoviesContentModel moviesContentModel) {
        this.fragment = fragment;
        this.activity = activity;
        this.moviesContentModel = moviesContentModel;
    }

    @Override
    public int getCount() {
        return moviesContentModel.result.size();
    }

    @Override
    public MoviesModel getItem(int position) {
        return moviesContentModel.result.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row if there is one; every row comes from the same layout, so no
        // type check is needed.
        View row = convertView != null ? convertView : LayoutInflater.from(activity).inflate(R.layout.row_recommend, parent, false);
        MoviesModel item = getItem(position);
        ((TextView) row.findViewById(R.id.tv_show_title)).setText(item.title != null && item.title.length() > 0 ? item.title : item.name);
        ((TextView) row.findViewById(R.id.tv_duration)).setText(item.getDuration());
        // Builds the image URL from the row's thumbnail size (68 and 120 dp, converted to pixels)
        // and the item's image id; the helper may return null, and the else branch handles that
        // case.
        String image_url = AppUtils.makeCloudinaryImageUrl(AppUtils.dpToPx(activity, 68), AppUtils.dpToPx(activity, 120), item.image_public_id);
        if (image_url != null)
            Picasso.with(activity).load(image_url).fit().into((ImageView) row.findViewById(R.id.thumbnail));
        else {
            // When there is no image, this cancels any load still pending from the row's earlier
            // use and clears the picture, so a recycled row never shows another item's thumbnail.
            Picasso.with(activity).cancelRequest((ImageView) row.findViewById(R.id.thumbnail));
            ((ImageView) row.findViewById(R.id.thumbnail)).setImageDrawable(null);
        }
        // A new listener is set on every bind, so the menu acts on the position this row shows
        // now, not the one it was first inflated for.
        row.findViewById(R.id.iv_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.openOptionDialog(position);
            }
        });
        return row;
    }
}
