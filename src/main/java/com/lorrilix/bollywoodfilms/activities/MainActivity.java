package com.lorrilix.bollywoodfilms.activities;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorrilix.bollywoodfilms.R;

/**
 * The home of the app: the toolbar with the screen's title and its drop-down, the drawer,
 * the frame every screen is shown in, and the bottom tabs.
 */
public class MainActivity extends AppCompatActivity {

    public DrawerLayout drawerLayout;
    public Toolbar toolbar;
    private TextView screenTitle;
    private Spinner spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        screenTitle = (TextView) findViewById(R.id.tv_screen_title);
        spinner = (Spinner) findViewById(R.id.spinner_nav);
        setScreenTitle(getString(R.string.app_name));
    }

    public Spinner getSpinnnerInActionBar() {
        return spinner;
    }

    public void setScreenTitle(String title) {
        screenTitle.setText(title);
    }
}
