/*
 * Fills a grid with one tile per PackModel, where tile 0 is a fixed "Activation Code" tile and
 * every other tile shows its pack's price and validity. mGroupSelected holds the tapped position
 * and drives the highlight in getView. A tap also writes the position into the fragment's position
 * field, stores the tapped PackModel on the SelectPackActivity, redraws, and calls the fragment's
 * notifyPackGridAdapter with this adapter's adapterPosition; tapping tile 0 also asks the activity
 * to switch to fragment 1.
 */
package com.lorrilix.bollywoodfilms.payment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.models.GroupModel;
import com.lorrilix.bollywoodfilms.models.PackModel;
import com.lorrilix.bollywoodfilms.payment.SelectPackActivity;
import com.lorrilix.bollywoodfilms.payment.fragment.SelectPackFragment;

import java.util.List;

public class GroupPackGridAdapter extends BaseAdapter {

    private Context context;
    /**
     * -1 means no tile is selected; only a non-zero position equal to it is drawn highlighted.
     */
    public int mGroupSelected = -1;
    List<PackModel> packResponseModel;
    private SelectPackFragment fragment;
    List<GroupModel> groupPack;
    /**
     * Index handed back unchanged to fragment.notifyPackGridAdapter on each tap.
     */
    int adapterPosition;

    public GroupPackGridAdapter(Context context, SelectPackFragment fragment, List<PackModel> packResponseModel, int adapterPosition, List<GroupModel> groupPack) {
        this.context = context;
        this.fragment = fragment;
        this.packResponseModel = packResponseModel;
        this.adapterPosition = adapterPosition;
        this.groupPack = groupPack;
    }

    @Override
    public int getCount() {
        return packResponseModel.size();
    }

    @Override
    public PackModel getItem(int position) {
        return packResponseModel.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflator = LayoutInflater.from(context);

        ViewHolder view;
        if (convertView == null) {
            view = new ViewHolder();
            convertView = inflator.inflate(R.layout.payment_grid_row, null);
            view.tv_pack_validity = (TextView) convertView.findViewById(R.id.tv_pack_validity);
            view.tv_pack_days = (TextView) convertView.findViewById(R.id.tv_pack_days);
            view.tv_pack_price = (TextView) convertView.findViewById(R.id.tv_pack_price);
            view.iv_activation = (ImageView) convertView.findViewById(R.id.iv_activation);
            view.rl_pack_name = convertView.findViewById(R.id.rl_pack_name);
            view.rl_pack_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mGroupSelected = (int) v.getTag();
                    if(fragment instanceof SelectPackFragment) {
                        fragment.position = mGroupSelected;
                    }
                    // the tag holds the current position, even for a recycled row
                    ((SelectPackActivity) context).packModel = packResponseModel.get(mGroupSelected);
                    notifyDataSetChanged();
                    fragment.notifyPackGridAdapter(adapterPosition);
                    // Tile 0 is still recorded as selected and its model stored before the switch,
                    // but getView never highlights it.
                    if (mGroupSelected == 0) {
                        ((SelectPackActivity) context).switchFragment(1);
                    }
                }
            });
            convertView.setTag(view);
        } else {
            view = (ViewHolder) convertView.getTag();
        }
        // Updated on every bind because the listener is created only when the row is first
        // inflated.
        view.rl_pack_name.setTag(position);

        PackModel packResult = getItem(position);
        // Tile 0 ignores its PackModel's price and validity and always shows the activation label
        // and image.
        if (position == 0) {

            view.tv_pack_days.setVisibility(View.GONE);
            view.iv_activation.setVisibility(View.VISIBLE);
            view.tv_pack_price.setText("Activation Code");
            view.tv_pack_price.setTextSize(context.getResources().getDimension(R.dimen.activation_code_text_size));
            view.tv_pack_price.setTextColor(Color.parseColor("#666666"));
            view.tv_pack_price.setBackgroundColor(Color.parseColor("#f7f7f7"));
            view.rl_pack_name.setBackground(context.getResources().getDrawable(R.drawable.rounded_activation_solid));
        } else {
            // This branch re-shows the views tile 0 hides, since a recycled row may last have been
            // tile 0.
            view.iv_activation.setVisibility(View.GONE);
            view.tv_pack_validity.setVisibility(View.VISIBLE);
            view.tv_pack_days.setVisibility(View.VISIBLE);
            // The price is prefixed with the R.string.Rs text and a space; for example PM_PRICE
            // "99" shows as that text followed by " 99".
            view.tv_pack_price.setText(context.getResources().getString(R.string.Rs) + " " + packResult.PM_PRICE);

            view.tv_pack_validity.setText(packResult.PM_VALIDITY);

            // The selected tile gets filled backgrounds with white text; the rest get white and
            // grey backgrounds with purple validity and days text.
            if (mGroupSelected == position) {
                view.rl_pack_name.setBackground(context.getResources().getDrawable(R.drawable.rounded_upper_corners_pack));
                view.tv_pack_days.setTextColor(Color.parseColor("#ffffff"));
                view.tv_pack_validity.setTextColor(Color.parseColor("#ffffff"));
                view.tv_pack_price.setTextColor(Color.parseColor("#ffffff"));
                view.tv_pack_price.setBackground(context.getResources().getDrawable(R.drawable.rounded_bottom_corners_pack));

            } else {
                view.rl_pack_name.setBackground(context.getResources().getDrawable(R.drawable.rounded_white_upper_corners_pack));
                view.tv_pack_days.setTextColor(Color.parseColor("#673bb7"));
                view.tv_pack_validity.setTextColor(Color.parseColor("#673bb7"));
                view.tv_pack_price.setTextColor(Color.parseColor("#666666"));
                view.tv_pack_price.setBackground(context.getResources().getDrawable(R.drawable.rounded_grey_bottom_corners_pack));

            }

        }
        return convertView;
    }

    public static class ViewHolder {
        public RelativeLayout rl_pack_name;
        public TextView tv_pack_days;
        public TextView tv_pack_price;
        public TextView tv_pack_validity;
        public ImageView iv_activation;
    }
}
