/*
 * Shows one level of a category tree and lets the user drill down. The fragment receives a
 * CategoriesModel and an index, pos, into its result list. onCreateView records the visit with the
 * analytics helpers and requests the contents of that entry's category_code. It also sets the
 * action bar title from the same entry. onResponse replaces categoriesModel with the fetched list
 * and shows it through VodCategoryContentItemsAdapter. A row click opens AllChannelFragment for a
 * leaf, or pushes another instance of this fragment for the clicked row.
 */
package com.lorrilix.bollywoodfilms.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.activities.MainActivity;
import com.lorrilix.bollywoodfilms.adapters.BrowseChannelAdapter;
import com.lorrilix.bollywoodfilms.adapters.VodCategoryContentItemsAdapter;
import com.lorrilix.bollywoodfilms.application.NexgTvApplication;
import com.lorrilix.bollywoodfilms.interfaces.ApiResponseListener;
import com.lorrilix.bollywoodfilms.models.CategoriesContentModel;
import com.lorrilix.bollywoodfilms.models.CategoriesModel;
import com.lorrilix.bollywoodfilms.models.ChannelModel;
import com.lorrilix.bollywoodfilms.utils.ApiCall;
import com.lorrilix.bollywoodfilms.utils.ApiConstants;
import com.lorrilix.bollywoodfilms.utils.AppConstants;
import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;
import com.lorrilix.bollywoodfilms.utils.GATracker;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The lint check is suppressed because of the extra constructor. That constructor also copies its
 * values into the arguments bundle, so an instance recreated through the no-arg constructor can
 * recover them.
 */
@SuppressLint("ValidFragment")
public class CategoriesWiseChannelsFragment extends Fragment implements ApiResponseListener {
    private ListView mlistView;
    private BrowseChannelAdapter adapter;
    private ObjectMapper objectMapper;
    private Activity activity;
    ArrayAdapter<String> dataAdapter;
    private VodCategoryContentItemsAdapter mAdapter;

    public List<String> SECTION_HEADER = new ArrayList<String>();
    public HashMap<String, ArrayList<ChannelModel>> SECTION_ITEMS = new HashMap<>();
    private String title = "";
    private CategoriesContentModel categoriesContentModel;
    List<String> categories = new ArrayList<>();
    private CategoriesModel categoriesModel;
    private int pos;

    public CategoriesWiseChannelsFragment() {
    }

    /**
     * The model and position are kept both in fields and in the arguments bundle. The fields serve
     * the live instance and the bundle serves a recreated one.
     */
    public CategoriesWiseChannelsFragment(CategoriesModel categoriesModel, int pos) {

        this.categoriesModel = categoriesModel;
        this.pos = pos;
        Bundle args = new Bundle();
        args.putSerializable("categories", categoriesModel);
        args.putInt("pos", pos);
        setArguments(args);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.category_wise_channel_fragment, container, false);
        activity = getActivity();
        // After recreation the fields are null, so the values are read back from the arguments. A
        // missing "pos" key yields 0.
        if (categoriesModel == null) {
            categoriesModel = (CategoriesModel) getArguments().getSerializable("categories");
            pos = getArguments().getInt("pos");
        }
        if (categoriesModel != null) {
            // Adds this category's name to the application's screen stack, then reports the whole
            // accumulated stack as the screen view, followed by a "Visit" event for the category.
            NexgTvApplication.getInstance().addScreenNameToExistingGAStack(categoriesModel.getResult().get(pos).category_name);
            GATracker.getInstance(activity).trackScreenView(NexgTvApplication.getInstance().getAllScreenVisit());
            GATracker.getInstance(activity).trackScreenEvent(categoriesModel.getResult().get(pos).category_name, "Visit");
            NexgTvApplication.getInstance().sendVisitEventToVizury(activity,NexgTvApplication.getInstance().getAllScreenVisit(),"Visit");


        }


        mlistView = (ListView) view.findViewById(R.id.listView);
        // The request is only started here. Its result arrives later in onResponse, after the
        // click listener and title below are already set.
        getDataForSelectedCategory();

        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are handled only when the host is MainActivity. The new fragment is added
                // over this one rather than replacing it, and the "Category" back-stack entry lets
                // Back return here. commitAllowingStateLoss lets the transaction proceed even
                // after the host has saved its state.
                if (activity instanceof MainActivity) {
                    AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
                    // Leaf categories open their channel list, others drill down one level
                    if (categoriesModel.getResult().get(position).subcategory_count.equalsIgnoreCase("0")) {
                        // A subcategory_count of "0", in any letter case, marks a leaf.
                        appCompatActivity.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new AllChannelFragment(categoriesModel.getResult().get(position).category_code, categoriesModel.getResult().get(position).category_name)).addToBackStack("Category").commitAllowingStateLoss();
                    } else {
                        // The clicked position becomes the new instance's pos, so its own request
                        // fetches that row's category_code, one level deeper.
                        appCompatActivity.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new CategoriesWiseChannelsFragment(categoriesModel, position)).addToBackStack("Category").commitAllowingStateLoss();
                    }

                }

            }
        });


        // The title comes from the model as passed in, before onResponse replaces it. Later
        // setFragmentTitle calls reuse this stored value.
        title = categoriesModel.getResult().get(pos).category_name;
        if (activity instanceof AppCompatActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            mainActivity.setScreenTitle(title);

        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Re-applies the stored title. It does nothing while there is no model or when the host is
     * finishing.
     */
    public void setFragmentTitle() {
        if (categoriesModel != null && !activity.isFinishing()) {
            MainActivity mainActivity = (MainActivity) activity;
            mainActivity.setScreenTitle(title);
        }
    }

    /**
     * Sends a GET to the category path with the "livetv" type and the selected entry's
     * category_code. The authorization header is filled from the OTP session id in shared
     * preferences.
     */
    private void getDataForSelectedCategory() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "livetv");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        params.put("category_code", categoriesModel.getResult().get(pos).category_code);
        Map<String, String> header = new HashMap<String, String>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.CATEGORY.path, params, header, this, "playlist", 1);
    }

    @Override
    public void onDestroyView() {
        // Hides the action bar spinner on MainActivity when this view is torn down.
        super.onDestroyView();
        if (activity instanceof AppCompatActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            mainActivity.getSpinnnerInActionBar().setVisibility(View.GONE);
        }
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // Skips late responses that arrive once the host is finishing or the fragment is detached.
        if (activity.isFinishing() || !isAdded()) {
            return;
        }
        objectMapper = new ObjectMapper();
        try {
            // From here on, row clicks index into the fetched model, which matches the rows the
            // new adapter displays.
            categoriesModel = objectMapper.readValue(response, CategoriesModel.class);
            mAdapter = new VodCategoryContentItemsAdapter(activity, categoriesModel);
            mlistView.setAdapter(mAdapter);

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onError(String error, int requestCode) {

    }
}
