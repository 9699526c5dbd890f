/*
 * Loads the packs offered for a charge code and lets the user choose one, routing each choice
 * through the host SelectPackActivity. On view creation it posts the charge code. The reply either
 * opens number validation, shows an empty state, or, on success, branches by country. Outside "IN"
 * it copies SKU ids and validities into parallel lists and asks the host for fragment 4; inside it
 * builds one titled grid per group pack. showOutsideIndiaGooglePacks later turns store products
 * into a single pack grid using those lists. The notify methods clear selections in other grids,
 * and Continue reads the adapters' selection flags and selectPayment to pick the next step.
 */
package com.lorrilix.bollywoodfilms.payment.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.activities.NumberValidation;
import com.lorrilix.bollywoodfilms.interfaces.ApiResponseListener;
import com.lorrilix.bollywoodfilms.models.PackModel;
import com.lorrilix.bollywoodfilms.models.PackResponseModel;
import com.lorrilix.bollywoodfilms.models.Product;
import com.lorrilix.bollywoodfilms.payment.SelectPackActivity;
import com.lorrilix.bollywoodfilms.payment.adapter.GroupPackGridAdapter;
import com.lorrilix.bollywoodfilms.payment.adapter.PackGridAdapter;
import com.lorrilix.bollywoodfilms.utils.ApiCall;
import com.lorrilix.bollywoodfilms.utils.ApiConstants;
import com.lorrilix.bollywoodfilms.utils.AppConstants;
import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;
import com.lorrilix.bollywoodfilms.utils.AppUtils;
import com.lorrilix.bollywoodfilms.utils.ScrollHelper;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectPackFragment extends Fragment implements ApiResponseListener {

    private View rootView;
    private GridView gridView;
    private PackGridAdapter packGridAdapter;
    private TextView emptyText;
    private TextView tv_access_label;
    /**
     * Holds the adapter of the last group grid built. Continue and both notify methods treat it
     * being non-null as the sign that group grids exist.
     */
    private GroupPackGridAdapter groupPackGridAdapter;
    private Activity activity;
    private LinearLayout lin_grid;
    private List<GroupPackGridAdapter> groupPackGridAdapters;
    /**
     * Replaced by each successful pack response and again by showOutsideIndiaGooglePacks.
     */
    PackResponseModel packResponseModel;
    public int position;
    private ProgressBar bar;
    public Product selectPayment;
    public Boolean isGoogle = false;
    public ArrayList<String> skuList = new ArrayList<>();
    /**
     * Filled in the same order as the host's skuList, so validity index j belongs to the SKU at
     * host skuList index j.
     */
    public ArrayList<String> validity = new ArrayList<>();
    private String charge_code;
    private String pack_id;



    public SelectPackFragment() {
    }

    /**
     * Only charge_code is put in the bundle; pack_id lives only in the field and is lost on
     * recreation.
     */
    public SelectPackFragment(String pack_id, String charge_code) {
        this.charge_code = charge_code;
        this.pack_id = pack_id;
        Bundle bundle = new Bundle();
        bundle.putString("charge_code", charge_code);
        setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.payment__fragment_select_pack, container, false);

        gridView = rootView.findViewById(R.id.gv_packs);
        emptyText = rootView.findViewById(R.id.emptyText);
        tv_access_label = rootView.findViewById(R.id.tv_access_label);
        lin_grid = rootView.findViewById(R.id.lin_grid);
        bar = rootView.findViewById(R.id.bar);
        activity = getActivity();
        // Restores charge_code when the fragment was recreated through the empty constructor.
        if (charge_code == null && getArguments() != null)
            charge_code = getArguments().getString("charge_code");
        ((SelectPackActivity) activity).setTitle("Select a pack");
        // The pack request goes out on every view creation, before the Continue listener is set.
        hitGetPackForCodeService();

        Button btn_continue = rootView.findViewById(R.id.btn_continue);
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (activity instanceof SelectPackActivity) {

                    // Checks run in order. With no adapter yet, the user gets a toast. A selection
                    // flag of 0 in the single grid, or in the last group grid, switches the host
                    // to fragment 1. Otherwise a chosen store product is bought directly, or the
                    // host's packModel decides between fragment 2 and a toast.
                    if (packGridAdapter == null && groupPackGridAdapter == null) {
                        AppUtils.showToast(activity, "No pack is available.");

                    } else if (packGridAdapter != null && packGridAdapter.mSelected == 0) {
                        ((SelectPackActivity) activity).switchFragment(1);

                    } else if (groupPackGridAdapter != null && groupPackGridAdapter.mGroupSelected == 0) {
                        ((SelectPackActivity) activity).switchFragment(1);
                    } else {
                       // selectPayment is set to null when the India group packs load, so that
                       // path reaches the pack-model branch unless the field is set again
                       // afterwards.
                       if (selectPayment!=null){
                           ((SelectPackActivity) activity).buyItem(selectPayment);
                       }else{
                           ((SelectPackActivity) activity).skuList = skuList;
                           // By this point this fragment's skuList has replaced the host's list;
                           // fragment 2 opens only if the host already holds a packModel.
                           if (((SelectPackActivity) activity).packModel != null) {
                               ((SelectPackActivity) activity).switchFragment(2);
                           } else {
                               AppUtils.showToast(activity, "Please select pack");
                           }
                       }
                    }
                }

            }
        });

        return rootView;
    }

    /**
     * Sends the catalogue and charge code with the stored OTP session id as authorization. Request
     * code 1 is the only code the callbacks below act on.
     */
    public void hitGetPackForCodeService() {

        HashMap<String, String> params = new HashMap<>();
        params.put("catlogue", AppConstants.catlogue);
        params.put("code", charge_code);
        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        ApiCall.getInstance().makePostRequest(activity, ApiConstants.API_ADDRESS.GETPACKS.path,
                params, header, this, "getPack", 1);
    }

    @Override
    public void onResponse(String response, int requestCode) {

        if (isAdded()) {
            if (!activity.isFinishing()) {

                if (requestCode == 1) {
                    try {
                        // error_code is compared as a string, case-insensitively, and the body is
                        // reparsed for each branch. A body without error_code throws
                        // JSONException, which is caught below, and the bar and dialog are still
                        // cleared afterwards.
                        if (new JSONObject(response).getString("error_code").equalsIgnoreCase("220")) {
                            Intent intent = new Intent(activity, NumberValidation.class);
                            // Started from the host activity, so the 1001 result is delivered to
                            // the activity's onActivityResult, not to this fragment's.
                            activity.startActivityForResult(intent, 1001);

                        } else if (new JSONObject(response).getString("error_code").equalsIgnoreCase("213")) {

                            bar.setVisibility(View.GONE);
                            emptyText.setVisibility(View.VISIBLE);
                            ((SelectPackActivity) activity).mProgressDialog.dismiss();
                        } else if (new JSONObject(response).getString("error_code").equalsIgnoreCase("200")) {

                            try {
                                // Jackson maps the whole body. A mapping failure, or a null
                                // country_code in the next check, is caught by the Exception
                                // handler and leaves the screen without grids.
                                packResponseModel = new ObjectMapper().readValue(response, PackResponseModel.class);
                                emptyText.setVisibility(View.GONE);
                                if (!packResponseModel.country_code.equalsIgnoreCase("IN")) {
                                    ((SelectPackActivity)activity).skuList.clear();
                                    validity.clear();
                                    // Example: SKUID entries {a, 30} and {b, 365} give host
                                    // skuList [a, b] and validity [30, 365]. Both lists are
                                    // cleared first, so a repeated response does not append
                                    // duplicates.
                                    for (int i = 0; i < packResponseModel.SKUID.size(); i++) {
                                        ((SelectPackActivity)activity).skuList.add(packResponseModel.SKUID.get(i).skuid);
                                        validity.add(packResponseModel.SKUID.get(i).validity);
                                    }
                                     ((SelectPackActivity) activity).switchFragment(4);

                                } else {
                                    // Clearing selectPayment makes Continue go through the
                                    // pack-model path for India packs.
                                    selectPayment = null;
                                    gridView.setVisibility(View.GONE);
                                    tv_access_label.setVisibility(View.GONE);

                                    if (packResponseModel.groupPack.size() > 0) {
                                        groupPackGridAdapters = new ArrayList<>();
                                        for (int i = 0; i < packResponseModel.groupPack.size(); i++) {
                                            // Slot 0 of each group's record list is replaced by
                                            // null; the list keeps its size, so the adapter sees a
                                            // null first entry.
                                            packResponseModel.groupPack.get(i).record.set(0, null);

                                            // Each adapter gets its group index i and the full
                                            // group list; the field ends up pointing at the last
                                            // group's adapter.
                                            groupPackGridAdapter = new GroupPackGridAdapter(activity, this,
                                                    packResponseModel.groupPack.get(i).record, i, packResponseModel.groupPack);
                                            groupPackGridAdapters.add(groupPackGridAdapter);
                                            GridView grid = new GridView(activity);

                                            TextView tv = new TextView(activity);
                                            tv.setText(packResponseModel.groupPack.get(i).GROUP_DESCRIPTION);
                                            int value = (int) activity.getResources().getDimension(R.dimen.tv_padding);
                                            tv.setPadding(value, value, value, value);
                                            tv.setGravity(Gravity.CENTER);

                                            grid.setNumColumns(3);
                                            int columnWidth = (int) activity.getResources().getDimension(R.dimen.columnWidth);
                                            grid.setColumnWidth(columnWidth);

                                            int spacing = (int) activity.getResources().getDimension(R.dimen.spacing);
                                            grid.setHorizontalSpacing(spacing);
                                            grid.setVerticalSpacing(spacing);
                                            grid.setGravity(Gravity.CENTER);
                                            grid.setPadding(spacing, spacing, spacing, spacing);

                                            grid.setAdapter(groupPackGridAdapter);

                                            // The title is added before its grid so each group
                                            // reads as a header followed by tiles. Views are
                                            // appended to lin_grid, never replaced.
                                            lin_grid.addView(tv);
                                            lin_grid.addView(grid);

                                            // Called after the grid is added, with the same column
                                            // count of 3 set above.
                                            ScrollHelper.setGridViewSize(grid, 3, 120);
                                        }
                                    }
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Runs for every request code once the guards pass, including after the 220 and
                // 213 branches and after caught exceptions.
                bar.setVisibility(View.GONE);
                ((SelectPackActivity) activity).mProgressDialog.dismiss();

            }
        }
    }

    @Override
    public void onError(String error, int requestCode) {

        if (isAdded()) {
            if (!activity.isFinishing()) {
                // Only the pack request (code 1) is handled; an error shows the empty state in
                // place of the grid.
                if (requestCode == 1) {
                    bar.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    ((SelectPackActivity) activity).mProgressDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * position is the group whose selection is kept. The single grid's selection is reset to -1
     * and every other group grid's to -1, then each is redrawn. The groupPackGridAdapter check
     * stands for the list having been built, since both are set in the same loop.
     */
    public void notifyPackGridAdapter(int position) {
        if (packGridAdapter != null) {
            packGridAdapter.mSelected = -1;
            packGridAdapter.notifyDataSetChanged();
        }

        if (groupPackGridAdapter != null) {
            for (int i = 0; i < groupPackGridAdapters.size(); i++) {
                if (i != position) {
                    groupPackGridAdapters.get(i).mGroupSelected = -1;
                    groupPackGridAdapters.get(i).notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Resets the selection of every group grid, with none kept.
     */
    public void notifyGroupPackGridAdapter() {
        if (groupPackGridAdapter != null) {
            for (int i = 0; i < groupPackGridAdapters.size(); i++) {
               groupPackGridAdapters.get(i).mGroupSelected = -1;
                groupPackGridAdapters.get(i).notifyDataSetChanged();

            }
        }
    }

    public  void showOutsideIndiaGooglePacks(ArrayList<Product> productArrayList){
        // A fresh model replaces the server response, so the grid shows only store products.
        packResponseModel = new PackResponseModel();
        PackModel packModel1 = new PackModel();
        packResponseModel.result.add(packModel1);
        // Adding then nulling slot 0 makes result[0] null and puts products from index 1 on; two
        // products give a result of size 3.
        packResponseModel.result.set(0, null);
        if (productArrayList.size()>0){
            // When the first product id contains "monthly", the order is reversed in place, which
            // also reorders the caller's list. For example, [monthly, yearly] becomes [yearly,
            // monthly].
            if (productArrayList.get(0).getProductId().contains("monthly")){
                Collections.reverse(productArrayList);
            }
        }
        for (int i = 0; i < productArrayList.size(); i++) {
            PackModel packModel = new PackModel();
            // Every built pack gets the literal "PK481", the same value SelectPaymentOption's
            // Continue compares packId against.
            packModel.PM_CHARGECODE = "PK481";
            // Validity is found by matching the product id against the host skuList
            // case-insensitively and reading validity at that index j. A later duplicate match
            // wins, and no match leaves PM_VALIDITY at PackModel's default.
            for (int j = 0; j < ((SelectPackActivity)activity).skuList.size(); j++) {
                if (productArrayList.get(i).getProductId().equalsIgnoreCase(((SelectPackActivity)activity).skuList.get(j))){
                    packModel.PM_VALIDITY = validity.get(j);
                }
            }
            packModel.PM_PRICE = productArrayList.get(i).getPrice();
            packResponseModel.result.add(packModel);
        }

        if (packResponseModel != null && packResponseModel.result.size() > 0) {
            // The adapter gets both the model and the product list, which may have been reversed.
            packGridAdapter = new PackGridAdapter(activity, this, packResponseModel,productArrayList);
            gridView.setAdapter(packGridAdapter);

        }
    }
}
