/*
 * Shows one intro picture, loaded with Picasso from a URL built for a 640 by 360 dp area from the
 * id set through setImagePublicId. The id has to be set before the view is created. When the URL
 * helper returns null, nothing is loaded and the image view stays empty.
 */
package com.lorrilix.bollywoodfilms.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.utils.AppUtils;
import com.squareup.picasso.Picasso;

/**
 * One page of the intro: the picture with the given image id.
 */
public class AppIntroFragment extends Fragment {

    private String imagePublicId;

    public void setImagePublicId(String imagePublicId) {
        this.imagePublicId = imagePublicId;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_intro, container, false);
        // The sizes are converted to pixels, so the requested image matches the screen density.
        String url = AppUtils.makeCloudinaryImageUrl(AppUtils.dpToPx(getActivity(), 640), AppUtils.dpToPx(getActivity(), 360), imagePublicId);
        if (url != null)
            Picasso.with(getActivity()).load(url).fit().into((ImageView) view.findViewById(R.id.iv_intro));
        return view;
    }
}
