/*
 * Shows a list of purchasable products and passes the chosen one to the host SelectPackActivity's
 * buyItem when Continue is tapped. The product list arrives through the constructor and is also
 * put in the arguments bundle, so a fragment recreated through the empty constructor rebuilds it
 * from there. The list adapter is given this fragment, and selectPayment starts as the first
 * product.
 */
package com.lorrilix.bollywoodfilms.payment.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.adapters.ProductListAdapter;
import com.lorrilix.bollywoodfilms.models.PackModel;
import com.lorrilix.bollywoodfilms.models.Product;
import com.lorrilix.bollywoodfilms.payment.SelectPackActivity;

import java.util.ArrayList;

public class GooglePaymentOption extends Fragment {
    private View rootView;
    private Button btn_continue;
    ArrayList<Product> productArrayList;
    private Context context;
    private Activity activity;
    private ListView mListView;
    private PackModel packModel;
    public String packId;
    public Product selectPayment;


    public GooglePaymentOption() {
    }

    /**
     * Fields set here are not kept when the system recreates the fragment; only the serialized
     * copy in the arguments bundle survives.
     */
    public GooglePaymentOption(Context context, ArrayList<Product> productArrayList) {

        this.productArrayList = productArrayList;
        this.context = context;
        Bundle bundle = new Bundle();
        bundle.putSerializable("products", productArrayList);
        setArguments(bundle);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.payment_selcet_option, container, false);
        activity = getActivity();
        // The list is null only when the fragment was made through the empty constructor, so both
        // list and context are then restored, with context taken from the host activity.
        if (productArrayList == null) {
            productArrayList = (ArrayList<Product>) getArguments().getSerializable("products");
            context = activity;
        }
        ((SelectPackActivity) activity).setTitle("Google payment option");
        mListView = rootView.findViewById(R.id.lv_payment_option);
        btn_continue = rootView.findViewById(R.id.btn_continue);
        btn_continue.setText("Continue");

        // With an empty list, selectPayment stays null and Continue passes null to buyItem.
        if (productArrayList.size() > 0) {
            selectPayment = productArrayList.get(0);
        }

        // The adapter receives this fragment as well as the list, so it can reach the public
        // selectPayment field.
        mListView.setAdapter(new ProductListAdapter(context, this, productArrayList));

        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SelectPackActivity) activity).buyItem(selectPayment);
            }
        });
        return rootView;
    }
}
