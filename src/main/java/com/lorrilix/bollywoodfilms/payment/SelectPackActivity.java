/*
 * Runs the buying flow inside one container. onCreate starts on the pack list, built from the
 * "packs" and "charge_code" extras. switchFragment swaps in the activation code, payment option or
 * store pages, and adds a back-stack entry once a page is already showing. switchFragment reads
 * packModel and skuList, so those must be set before pages 2 to 4 are requested. buyItem finishes
 * with RESULT_OK after a successful purchase.
 */
package com.lorrilix.bollywoodfilms.payment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.PlayStore;
import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.inappbilling.AppProperties;
import com.lorrilix.bollywoodfilms.models.PackModel;
import com.lorrilix.bollywoodfilms.models.Product;
import com.lorrilix.bollywoodfilms.payment.fragment.ActivationCodeFragment;
import com.lorrilix.bollywoodfilms.payment.fragment.GooglePaymentOption;
import com.lorrilix.bollywoodfilms.payment.fragment.SelectPackFragment;
import com.lorrilix.bollywoodfilms.payment.fragment.SelectPaymentOption;
import com.lorrilix.bollywoodfilms.utils.AppUtils;

import java.util.ArrayList;

/**
 * Buying access to an item: its packs, then the activation code, the payment options or the store.
 */
public class SelectPackActivity extends AppCompatActivity {

    public String charge_code;
    public PackModel packModel;
    /**
     * The store product ids whose details pages 3 and 4 show.
     */
    public ArrayList<String> skuList = new ArrayList<>();
    /**
     * Shown by showFirstPage; no code in this class dismisses it.
     */
    public ProgressDialog mProgressDialog;
    private SelectPackFragment selectPackFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pack);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back1);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        charge_code = getIntent().getStringExtra("charge_code");
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.dialog_msg));
        // Only a fresh start adds the pack page. After a restart the fragment manager restores
        // that page, and the reference is looked up again by its tag so page 4 and
        // onActivityResult can still reach it.
        if (savedInstanceState == null)
            showFirstPage();
        else
            selectPackFragment = (SelectPackFragment) getSupportFragmentManager().findFragmentByTag("packs");
    }

    protected void showFirstPage() {
        mProgressDialog.show();
        selectPackFragment = new SelectPackFragment(getIntent().getStringExtra("packs"), charge_code);
        // replace with no back-stack entry makes the pack list the bottom page, so Back from it
        // leaves the activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.pack_container, selectPackFragment, "packs").commit();
    }

    @Override
    public void setTitle(CharSequence title) {
        ((TextView) findViewById(R.id.tv_screen_title)).setText(title);
    }

    /**
     * 1 the activation code, 2 the payment options of packModel, 3 the store's packs of skuList,
     * 4 the store's packs on the pack page, outside India.
     */
    public void switchFragment(int page) {
        Fragment fragment;
        switch (page) {
            case 1:
                fragment = new ActivationCodeFragment();
                break;
            case 2:
                fragment = new SelectPaymentOption(this, packModel);
                break;
            case 4:
                // Page 4 changes the pack page in place, so no transaction or back-stack entry is
                // made.
                selectPackFragment.showOutsideIndiaGooglePacks(storeProducts());
                return;
            default:
                // Page 3, and any number other than 1, 2 or 4, ends up here. If the store returns
                // no product details, a toast is shown and the current page stays.
                ArrayList<Product> products = storeProducts();
                if (products.isEmpty()) {
                    AppUtils.showToast(this, getString(R.string.purchase_not_done));
                    return;
                }
                fragment = new GooglePaymentOption(this, products);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(R.id.pack_container, fragment);
        // The first page added to an empty container gets no back-stack entry, while later pages
        // do, so Back returns to the page before.
        if (getSupportFragmentManager().findFragmentById(R.id.pack_container) != null)
            transaction.addToBackStack(null);
        transaction.commit();
    }

    private ArrayList<Product> storeProducts() {
        ArrayList<Product> products = new ArrayList<>();
        // Each details array is read as id, price and description, in that order.
        for (String[] details : PlayStore.getProductDetails(skuList, AppProperties.BASE_64_KEY))
            products.add(new Product(details[0], details[1], details[2]));
        return products;
    }

    public void buyItem(Product product) {
        // On success the caller receives RESULT_OK and this screen closes. On failure the screen
        // stays open for another try.
        if (PlayStore.purchase(product.getProductId(), AppProperties.BASE_64_KEY)) {
            AppUtils.showToast(this, getString(R.string.purchase_done));
            setResult(RESULT_OK);
            finish();
        } else {
            AppUtils.showToast(this, getString(R.string.purchase_not_done));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1001 with RESULT_OK makes the pack page reload. The null check covers
        // a result that arrives before the pack page exists.
        if (requestCode == 1001 && resultCode == RESULT_OK && selectPackFragment != null)
            selectPackFragment.hitGetPackForCodeService();
    }
}
