/*
 * Fills an info screen with the title, release date, synopsis and languages of one asset. The
 * model comes from the constructor, or from the "model" argument when the fragment was built
 * through the no-arg constructor. Each of date, synopsis and languages hides both of its text
 * views when its value is null or empty.
 */
package com.lorrilix.bollywoodfilms.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.models.AssetModel;

/**
 * This class handles the show info for asset
 */
@SuppressLint("ValidFragment")
public class InfoFragment extends Fragment {
    private AssetModel showModel;
    private TextView tv_title;
    private TextView tv_synopsis,text_synopsis;
    private TextView text_language,tv_language,tv_year;
    private View view;
    private LinearLayout lin_count;
    private TextView tv_count,tv_released_year;


    @SuppressLint("ValidFragment")
    public InfoFragment(AssetModel showModel) {
        // The model is also placed in the arguments under "model" so onCreateView can find it when
        // this field is null.
        this.showModel = showModel;
        Bundle args = new Bundle();
        args.putSerializable("model", showModel);
        setArguments(args);
    }

    public InfoFragment(){

    }

    /*
 * function to initiate the view
 * */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_info, container, false);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_synopsis = (TextView) view.findViewById(R.id.tv_synopsis);
        text_synopsis = (TextView) view.findViewById(R.id.text_synopsis);
        text_language = (TextView) view.findViewById(R.id.text_language);
        tv_language = (TextView) view.findViewById(R.id.tv_language);
        tv_year = (TextView) view.findViewById(R.id.tv_year);
        tv_released_year = (TextView) view.findViewById(R.id.tv_released_year);
        tv_count = (TextView) view.findViewById(R.id.tv_count);
        lin_count = (LinearLayout) view.findViewById(R.id.lin_count);
        // Falls back to the argument copy when the no-arg constructor left showModel null.
        if (showModel == null)
            showModel = (AssetModel) getArguments().getSerializable("model");

        // Any exception is printed and the view is still returned; if showModel is null here, the
        // title is skipped, the date check throws, and the remaining views keep their layout
        // defaults.
        try {
            // A non-null name wins over title, even when the name is empty; title is used only
            // when name is null.
            if (showModel!= null && showModel.name != null){
                tv_title.setText(showModel.name);
            }else if (showModel!= null && showModel.title != null){
                tv_title.setText(showModel.title);
            }

            // An empty or missing date hides both tv_released_year and tv_year together.
            if (showModel.release_date != null && showModel.release_date.length()>0){
                tv_released_year.setVisibility(View.VISIBLE);
                tv_year.setVisibility(View.VISIBLE);
                tv_year.setText(showModel.release_date);
            }else {
                tv_released_year.setVisibility(View.GONE);
                tv_year.setVisibility(View.GONE);
            }

            if (showModel.synopsis != null && showModel.synopsis.length()>0){
                tv_synopsis.setVisibility(View.VISIBLE);
                text_synopsis.setVisibility(View.VISIBLE);
                tv_synopsis.setText(showModel.synopsis);
            }else {
                tv_synopsis.setVisibility(View.GONE);
                text_synopsis.setVisibility(View.GONE);
            }

            if (showModel.languages != null && showModel.languages.length()>0){
                tv_language.setVisibility(View.VISIBLE);
                text_language.setVisibility(View.VISIBLE);
                tv_language.setText(showModel.languages);
            }else {
                tv_language.setVisibility(View.GONE);
                text_language.setVisibility(View.GONE);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return view;
    }

}
