/*
 * Lists the payment methods for one chosen pack and starts the purchase. The pack arrives through
 * the constructor and is mirrored into the arguments bundle for recreation. The button shows the
 * pack price, and the list adapter receives this fragment, whose public packId records the chosen
 * method. Continue either asks the host SelectPackActivity for fragment 3, or fetches a purchase
 * URL with a GET request. On a 200 reply it opens that URL in PackPurchaseWebViewActivity and
 * finishes the host.
 */
package com.lorrilix.bollywoodfilms.payment.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.adapters.PaymentOptionAdapter;
import com.lorrilix.bollywoodfilms.interfaces.ApiResponseListener;
import com.lorrilix.bollywoodfilms.models.PackModel;
import com.lorrilix.bollywoodfilms.payment.PackPurchaseWebViewActivity;
import com.lorrilix.bollywoodfilms.payment.SelectPackActivity;
import com.lorrilix.bollywoodfilms.utils.ApiCall;
import com.lorrilix.bollywoodfilms.utils.ApiConstants;
import com.lorrilix.bollywoodfilms.utils.AppConstants;
import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;
import com.lorrilix.bollywoodfilms.utils.AppUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectPaymentOption extends Fragment implements ApiResponseListener {
    private View rootView;
    private Button btn_continue;
    private Context context;
    private Activity activity;
    private ListView mListView;
    private PackModel packModel;
    public String packId;


    /**
     * Same pattern as the other payment fragments: the field serves the first creation, and the
     * bundle copy serves recreation.
     */
    public SelectPaymentOption(Context context, PackModel packModel) {

        this.packModel = packModel;
        this.context = context;
        Bundle bundle = new Bundle();
        bundle.putSerializable("packModel", packModel);
        setArguments(bundle);
    }

    public SelectPaymentOption() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.payment_selcet_option, container, false);
        activity = getActivity();
        // The model is null only after recreation through the empty constructor; context then
        // falls back to the host activity.
        if (packModel == null) {
            packModel = (PackModel) getArguments().getSerializable("packModel");
            context = activity;
        }
        ((SelectPackActivity) activity).setTitle("Select payment option");
        mListView = rootView.findViewById(R.id.lv_payment_option);
        btn_continue = rootView.findViewById(R.id.btn_continue);
        // The label is the R.string.pay text, a space, then the raw PM_PRICE string.
        btn_continue.setText(context.getResources().getString(R.string.pay)+" "+packModel.PM_PRICE);
        mListView.setAdapter(new PaymentOptionAdapter(context, this, packModel));

        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A packId of "PK481" (any case) goes to fragment 3 without a request. A null
                // packId means no option was picked and only produces a toast.
                if (packId != null && packId.equalsIgnoreCase("PK481")) {
                    ((SelectPackActivity) activity).switchFragment(3);
                } else {
                    if (packId != null) {
                        hitGetPackPurchaseURL();
                    } else {
                        AppUtils.showToast(context, "Please select payment type");
                    }
                }
            }
        });
        return rootView;
    }

    public void hitGetPackPurchaseURL() {

        HashMap<String, String> params = new HashMap<>();
        // context is cast to SelectPackActivity, so the constructor's context must be that host;
        // after recreation it is the host itself.
        params.put("charge_code", ((SelectPackActivity) context).charge_code);
        params.put("amount", packModel.PM_PRICE);
        params.put("validity", packModel.PM_VALIDITY);
        params.put("pack_code", packId);
        params.put("catlogue", AppConstants.catlogue);
        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(context, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        // A GET with request code 2. Only onResponse acts on the reply, and onError does nothing.
        ApiCall.getInstance().makeGetRequest(context, ApiConstants.API_ADDRESS.PURCHASE_URL.path,
                params, header, this, "getPack", 2);
    }

    @Override
    public void onResponse(String response, int requestCode) throws IOException {

        // Both guards must pass before the reply is parsed.
        if (!activity.isFinishing()) {
            if (isAdded()) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // error_code is compared as a string. With 200 the "result" field is taken as
                    // the URL; any other code leaves the screen unchanged with no message.
                    if (jsonObject.getString("error_code").equalsIgnoreCase("200")) {
                        String url = jsonObject.getString("result");
                        Intent webActivity = new Intent(activity, PackPurchaseWebViewActivity.class);
                        webActivity.putExtra("url", url);
                        // The host activity is finished right after the web view activity is
                        // launched, ending the pack selection flow.
                        startActivity(webActivity);
                        ((SelectPackActivity) context).finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
    }

    @Override
    public void onError(String error, int requestCode) {

    }
}
