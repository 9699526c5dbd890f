/*
 * Lists the charge options of one pack as radio rows and marks the chosen option selected. The
 * constructor preselects the first option and pushes its packid into the SelectPaymentOption
 * fragment. Tapping a row pushes that row's packid, resets the isSelect flags and redraws, and
 * getView sets each radio button from its flag. For pack id PK481, the option's SKUID is also
 * placed as a one-element list in SelectPackActivity's skuList.
 */
package com.lorrilix.bollywoodfilms.adapters;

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
import com.lorrilix.bollywoodfilms.payment.SelectPackActivity;
import com.lorrilix.bollywoodfilms.payment.fragment.SelectPaymentOption;

import java.util.ArrayList;

/**
 * Adapter for showing the payment options of a pack.
 */
public class PaymentOptionAdapter extends BaseAdapter {


    /**
     * The fragment must be a SelectPaymentOption. The context must be a SelectPackActivity
     * whenever a PK481 option is preselected or tapped, or the casts below fail.
     */
    private Context context;
    private PackModel packModel;
    private Fragment fragment;

    public PaymentOptionAdapter(Context context, Fragment fragment, PackModel packModel) {
        this.fragment = fragment;
        this.packModel = packModel;
        this.context = context;
        // At least one option is required, since an empty pack_type_charge throws here. Flagging
        // the first option makes it the default choice shown as checked.
        packModel.pack_type_charge.get(0).isSelect = true;
        ((SelectPaymentOption) fragment).packId = packModel.pack_type_charge.get(0).packid;
        // Only a PK481 option (case ignored) sends a SKU list to the activity; other packs leave
        // skuList as it was.
        if(packModel.pack_type_charge.get(0).packid.equalsIgnoreCase("PK481")){
            ArrayList<String> skuId=new ArrayList<>();
            skuId.add(packModel.pack_type_charge.get(0).SKUID);
            ((SelectPackActivity) context).skuList=skuId;
        }
    }

    @Override
    public int getCount() {
        return packModel.pack_type_charge.size();
    }

    @Override
    public PackType getItem(int i) {
        return packModel.pack_type_charge.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.payment_options_selection, parent, false);

            holder.description = (TextView) convertView.findViewById(R.id.description);
            holder.type = (TextView) convertView.findViewById(R.id.type);
            holder.radioButton = (RadioButton) convertView.findViewById(R.id.rb_payment);
            holder.lin_payment = (LinearLayout) convertView.findViewById(R.id.lin_payment);

            // The click listener is attached once, when the row is inflated, and captures the
            // position and holder of that first bind.
            holder.lin_payment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((SelectPaymentOption) fragment).packId = packModel.pack_type_charge.get(position).packid;
                    // For PK481, the activity's previous list is emptied and then replaced by a
                    // new list holding this option's SKUID.
                    if(packModel.pack_type_charge.get(position).packid.equalsIgnoreCase("PK481")){
                        ArrayList<String> skuId=new ArrayList<>();
                        skuId.add(packModel.pack_type_charge.get(position).SKUID);
                        ((SelectPackActivity) context).skuList.clear();
                        ((SelectPackActivity) context).skuList=skuId;
                    }
                    // Leaves only the tapped index flagged; with three options, tapping index 1
                    // gives false, true, false.
                    for (int i = 0; i < packModel.pack_type_charge.size(); i++) {
                        if (i == position) {
                            packModel.pack_type_charge.get(i).isSelect = true;
                            holder.radioButton.setChecked(true);
                        } else {
                            packModel.pack_type_charge.get(i).isSelect = false;
                            holder.radioButton.setChecked(false);
                        }
                    }
                    // The redraw makes getView set every visible radio button from the flags.
                    notifyDataSetChanged();
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final PackType item = getItem(position);
        try {
            // The radio state follows the model flag, so a recycled row never keeps a stale check.
            if (packModel.pack_type_charge.get(position).isSelect) {
                item.isSelect = true;
                holder.radioButton.setChecked(true);
            } else {
                item.isSelect = false;
                holder.radioButton.setChecked(false);
            }
            holder.type.setText(item.pack_type);

            // The description shows only for non-null, non-blank text; otherwise it is removed
            // from the layout.
            if (packModel.pack_type_charge.get(position).pack_description != null && packModel.pack_type_charge.get(position).pack_description.trim().length() != 0) {
                holder.description.setVisibility(View.VISIBLE);
                holder.description.setText(packModel.pack_type_charge.get(position).pack_description);
            } else {
                holder.description.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    public static class ViewHolder {
        public RadioButton radioButton;
        public TextView type;
        public TextView description;
        public LinearLayout lin_payment;

    }
}
