package com.lorrilix.bollywoodfilms.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * Verifying the mobile number: its screen comes with the packs and payment issue.
 */
public class NumberValidation extends AppCompatActivity {
}
