package com.lorrilix.bollywoodfilms.activities;

import com.lorrilix.bollywoodfilms.payment.SelectPackActivity;

/**
 * Redeeming an activation code from Settings: the pack screen's activation code page on its own.
 */
public class ActivationCodeActivity extends SelectPackActivity {

    @Override
    protected void showFirstPage() {
        // Opens straight on page 1, the activation code page, not the pack list.
        switchFragment(1);
    }
}
