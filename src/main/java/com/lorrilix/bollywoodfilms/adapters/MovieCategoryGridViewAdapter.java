/*
 * Fills a grid with movie categories, each cell showing the category name and an 80dp square image
 * fetched through Volley's ImageLoader. Tapping a cell opens MovieCategoryWiseFragment for that
 * category on top of the current content, passing in the whole categories model and the position.
 * A cell is built fresh on every getView call.
 */
package com.lorrilix.bollywoodfilms.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.activities.MainActivity;
import com.lorrilix.bollywoodfilms.application.NexgTvApplication;
import com.lorrilix.bollywoodfilms.fragments.MovieCategoryWiseFragment;
import com.lorrilix.bollywoodfilms.models.CategoriesContentModel;
import com.lorrilix.bollywoodfilms.models.CategoriesModel;
import com.lorrilix.bollywoodfilms.utils.AppUtils;

public class MovieCategoryGridViewAdapter extends BaseAdapter {
    CategoriesModel categoriesModel;
    /**
     * Static, so all instances share one inflater, and each constructor replaces it with one from
     * its own context.
     */
    private static LayoutInflater inflater = null;
    Context context;
    ImageLoader imageLoader;
    Fragment fragment;

    public MovieCategoryGridViewAdapter(Context cxt, CategoriesModel categoriesModel, Fragment fragment) {
        this.categoriesModel = categoriesModel;
        context = cxt;
        this.fragment = fragment;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = NexgTvApplication.getInstance().getImageLoader();
    }

    @Override
    public int getCount() {
        return categoriesModel.getResult().size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not a category model.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class Holder {
        TextView tv;
        ImageView img;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder = new Holder();
        View rowView;

        // A new row is inflated on every call and convertView is not used, so each holder is new
        // and image callbacks always target this row's own views.
        rowView = inflater.inflate(R.layout.row_category_grid, null);
        holder.tv = (TextView) rowView.findViewById(R.id.textView1);
        holder.img = (ImageView) rowView.findViewById(R.id.imageView1);
        holder.tv.setText(categoriesModel.getResult().get(position).category_name);
        rowView.setTag(position);
        String image_url = AppUtils.makeCloudinaryImageUrl(AppUtils.dpToPx(context, 80),
                AppUtils.dpToPx(context, 80),
                categoriesModel.getResult().get(position).image_public_id);

        // No request is made when no URL can be built, and the image view keeps whatever the
        // layout gives it.
        if (image_url != null)
        imageLoader.get(image_url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley can first deliver an immediate response with no bitmap yet, so only a
                // response that carries a bitmap is drawn.
                if (response != null) {
                    if (response.getBitmap() != null) {
                        holder.img.setImageBitmap(response.getBitmap());
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the image is hidden but keeps its space in the cell.
                holder.img.setVisibility(View.INVISIBLE);
            }
        });

        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Navigation runs only when the context is an AppCompatActivity. It is then cast
                // to MainActivity for the filter icon and the title, so the grid must be hosted by
                // that activity.
                if (context instanceof AppCompatActivity) {
                    ((MainActivity) context).filterIcon(false);
                    AppCompatActivity mActivity = (AppCompatActivity) context;
                    ((MainActivity) context).setScreenTitle(categoriesModel.getResult().get(position).category_name);
                    // add rather than replace keeps the grid's fragment underneath, and the back
                    // stack entry named movie lets Back return to it. commitAllowingStateLoss lets
                    // the commit go through even after the activity has saved its state.
                    mActivity.getSupportFragmentManager().beginTransaction()
                            .add(R.id.content_frame,
                                    new MovieCategoryWiseFragment(categoriesModel, position))
                            .addToBackStack("movie").commitAllowingStateLoss();
                }
            }
        });


        return rowView;
    }

}
