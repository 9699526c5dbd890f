/*
 * Fetches the intro pages from the server's instruction API, pages through them, then opens
 * MainActivity and finishes. The request goes out in onCreate. The pager gets an adapter only when
 * onResponse parses a non-empty result; until then both buttons act as if the last page were
 * showing.
 */
package com.lorrilix.bollywoodfilms.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.adapters.InstructionScreenAdapter;
import com.lorrilix.bollywoodfilms.interfaces.ApiResponseListener;
import com.lorrilix.bollywoodfilms.models.InstructionModel;
import com.lorrilix.bollywoodfilms.utils.ApiCall;
import com.lorrilix.bollywoodfilms.utils.ApiConstants;
import com.lorrilix.bollywoodfilms.utils.AppConstants;
import com.lorrilix.bollywoodfilms.utils.AppUtils;

import java.io.IOException;
import java.util.HashMap;

/**
 * The intro shown on the first launch: the server's pages one by one, then the home screen.
 */
public class AppintroActivity extends AppCompatActivity implements View.OnClickListener, ApiResponseListener {

    private ViewPager pager;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appintro);
        pager = (ViewPager) findViewById(R.id.pager);
        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        findViewById(R.id.btn_skip).setOnClickListener(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("catlogue", AppConstants.catlogue);
        // The answer comes back in onResponse or onError under request code 1, with the catalogue
        // sent as the only parameter.
        ApiCall.getInstance().makeGetRequest(this, ApiConstants.API_ADDRESS.INSTRUCTION.path, params, this, "intro", 1);
    }

    @Override
    public void onClick(View view) {
        // Next moves one page forward only while there is an adapter and a page after the current
        // one. With three pages, Next on index 0 or 1 advances, and on index 2 it goes home. Skip,
        // and Next on the last page or before any pages loaded, open MainActivity; finish keeps
        // the intro out of the back stack.
        if (view.getId() == R.id.btn_next && pager.getAdapter() != null && pager.getCurrentItem() < pager.getAdapter().getCount() - 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onResponse(String response, int requestCode) throws IOException {
        InstructionModel model = new ObjectMapper().readValue(response, InstructionModel.class);
        // An answer that lands after the activity began finishing is dropped, and an empty result
        // sets no adapter, so Next then goes straight home.
        if (!isFinishing() && model.getResult().size() > 0)
            pager.setAdapter(new InstructionScreenAdapter(getSupportFragmentManager(), model));
    }

    @Override
    public void onError(String error, int requestCode) {
        // A failed request only shows the message; either button still leads on to the home
        // screen.
        AppUtils.showToast(this, error);
    }
}
