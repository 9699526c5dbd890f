package com.lorrilix.bollywoodfilms.payment;

import android.support.v7.app.AppCompatActivity;

/**
 * Choosing a pack to buy: its screen comes with the packs and payment issue.
 */
public class SelectPackActivity extends AppCompatActivity {
}
