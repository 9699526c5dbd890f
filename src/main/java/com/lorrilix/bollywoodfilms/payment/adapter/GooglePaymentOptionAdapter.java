/*
 * Shows each charge option of one pack as a row with a radio button, and reports the tapped
 * option's packid to the SelectPaymentOption fragment through its public packId field. Selection
 * lives in each PackType's isSelect flag: a tap sets the flag on that row, clears the rest, and
 * calls notifyDataSetChanged so getView redraws every radio button from its flag. The constructor
 * seeds packId with the first option's id, so a value exists before any tap.
 */
package com.lorrilix.bollywoodfilms.payment.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.models.PackModel;
import com.lorrilix.bollywoodfilms.models.PackType;
import com.lorrilix.bollywoodfilms.payment.fragment.SelectPaymentOption;

/**
 *This class acts as Google Payment Option Adapter
 */
public class GooglePaymentOptionAdapter extends BaseAdapter {
    private PackModel packModel;
    private Context context;
    private Fragment fragment;

    /**
     * The fragment must be a SelectPaymentOption and pack_type_charge must hold at least one
     * entry, or the constructor throws on the cast or on get(0).
     */
    public GooglePaymentOptionAdapter(Context context, Fragment fragment, PackModel packModel) {
        this.fragment = fragment;
        this.packModel = packModel;
        this.context = context;
        ((SelectPaymentOption) fragment).packId = packModel.pack_type_charge.get(0).packid;
    }

    //region Get Count
    @Override
    public int getCount() {
        return packModel.pack_type_charge.size();
    }
    //endregion

    //region Get Item
    @Override
    public PackType getItem(int position) {
        return packModel.pack_type_charge.get(position);
    }
    //endregion

    //region Get Id
    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }
    //endregion

    //region Get View
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder clickHolder;
        // Views are looked up and the click listener attached only when a row is inflated;
        // recycled rows reuse the holder stored in the tag.
        if (convertView == null) {
            clickHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.payment_options_selection, parent, false);
            clickHolder.description = convertView.findViewById(R.id.description);
            clickHolder.type = convertView.findViewById(R.id.type);
            clickHolder.price = convertView.findViewById(R.id.price);
            clickHolder.radioButton = convertView.findViewById(R.id.rb_payment);
            clickHolder.lin_payment = convertView.findViewById(R.id.lin_payment);
            clickHolder.lin_payment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((SelectPaymentOption) fragment).packId = packModel.pack_type_charge.get(position).packid;
                    // After this loop exactly one isSelect flag is true, the tapped one.
                    for (int i = 0; i < packModel.pack_type_charge.size(); i++) {
                        if (i == position) {
                            packModel.pack_type_charge.get(i).isSelect = true;
                            clickHolder.radioButton.setChecked(true);
                        } else {
                            packModel.pack_type_charge.get(i).isSelect = false;
                            clickHolder.radioButton.setChecked(false);
                        }
                    }
                    notifyDataSetChanged();
                }
            });

            convertView.setTag(clickHolder);
        } else {
            clickHolder = (ViewHolder) convertView.getTag();
        }

        PackType packType = getItem(position);
        // The radio state is reset from the model on every bind, since a recycled row still shows
        // the check state of its previous item.
        if (packModel.pack_type_charge.get(position).isSelect) {
            packType.isSelect = true;
            clickHolder.radioButton.setChecked(true);
        } else {
            packType.isSelect = false;
            clickHolder.radioButton.setChecked(false);
        }

        clickHolder.type.setText(packType.pack_type);

        // Only a non-null, blank description hides the view; for example "  " trims to length 0
        // and is hidden, while null falls to the else branch. The text comes from the pack, so
        // every row shows the same description.
        if (packModel.PM_DESCRIPTION != null && packModel.PM_DESCRIPTION.trim().length() == 0) {
            clickHolder.description.setVisibility(View.GONE);
        } else {
            clickHolder.description.setVisibility(View.VISIBLE);
            clickHolder.description.setText(packModel.PM_DESCRIPTION);
        }
        return convertView;
    }
    //endregion

    public static class ViewHolder {
        public TextView description;
        public TextView type;
        public TextView price;
        public RadioButton radioButton;
        public LinearLayout lin_payment;
    }
}
