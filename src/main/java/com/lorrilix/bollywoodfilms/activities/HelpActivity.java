package com.lorrilix.bollywoodfilms.activities;

import android.os.Bundle;

import com.lorrilix.bollywoodfilms.R;

/**
 * The server's help page, in the privacy page's screen.
 */
public class HelpActivity extends PrivacyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key "help" picks which of the server's pages this screen shows.
        showPage(R.string.help, "help");
    }
}
