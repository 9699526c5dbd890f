/*
 * Walks the subscription flow under Robolectric against the stub server: verifying a mobile number
 * in NumberValidation, choosing a pack and a payment option in SelectPackActivity, then reaching
 * the web payment page, the activation-code entry or the in-app store. newUser switches to a fresh
 * device, verifyNumber completes the number check as a user would, and paymentOptionChosen chains
 * both with a pack choice. Several tests recreate activities to check that the operator list, pack
 * groups and payment pages come back. A system country property selects the store-only pack grid
 * and is cleared in finally blocks.
 */
package com.lorrilix.bollywoodfilms.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.vending.billing.PlayStore;
import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.StubServerTest;
import com.lorrilix.bollywoodfilms.payment.PackPurchaseWebViewActivity;
import com.lorrilix.bollywoodfilms.payment.SelectPackActivity;
import com.lorrilix.bollywoodfilms.payment.fragment.ActivationCodeFragment;
import com.lorrilix.bollywoodfilms.payment.fragment.GooglePaymentOption;
import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PaymentTest extends StubServerTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A new Android ID makes registerDevice register a different device, so each test that calls
     * this starts as a new user with no verified number.
     */
    private static void newUser(String device) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, device);
        registerDevice();
    }

    /** Verifies the mobile number the way NumberValidation lets the user do it. */
    static NumberValidation verifyNumber(Intent intent) {
        NumberValidation validation = Robolectric.buildActivity(NumberValidation.class, intent).setup().get();
        ((EditText) validation.findViewById(R.id.et_mobile)).setText("9876543210");
        // The operator picker may not open on the first tap, so the tap and idle are repeated
        // inside the waitFor condition, which needs a showing AlertDialog.
        waitFor(() -> {
            validation.findViewById(R.id.tv_operator).performClick();
            idle();
            return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
        });
        AlertDialog operators = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checks the second operator in the dialog and confirms with the positive button. The
        // number entered is ten digits, unlike the five-digit one that the first test shows being
        // refused.
        operators.getListView().setItemChecked(1, true);
        operators.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        validation.findViewById(R.id.btn_verify).performClick();
        waitFor(validation::isFinishing);
        assertEquals(NumberValidation.RESULT_OK, shadowOf(validation).getResultCode());
        return validation;
    }

    /**
     * Builds SelectPackActivity with the charge code and a comma-separated list of pack ids as
     * extras.
     */
    private static SelectPackActivity packsFor(String code, String packs) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPackActivity.class)
                .putExtra("charge_code", code).putExtra("packs", packs);
        return Robolectric.buildActivity(SelectPackActivity.class, intent).setup().get();
    }

    /**
     * Waits for four children in the lin_grid container and returns child 1, which the tests use
     * as the first group's GridView.
     */
    private static GridView firstGroup(SelectPackActivity packs) {
        LinearLayout groups = packs.findViewById(R.id.lin_grid);
        waitFor(() -> groups.getChildCount() == 4);
        return (GridView) groups.getChildAt(1);
    }

    /**
     * Idles first, so a page swap posted by the preceding click is committed before the pack
     * container is read.
     */
    private static Fragment page(SelectPackActivity packs) {
        idle();
        return packs.getSupportFragmentManager().findFragmentById(R.id.pack_container);
    }

    /** A new verified user's packs for MOV002, with the first group's pack and the payment option at position chosen. */
    private static SelectPackActivity paymentOptionChosen(String device, int position) {
        newUser(device);
        verifyNumber(new Intent(RuntimeEnvironment.getApplication(), NumberValidation.class));
        SelectPackActivity packs = packsFor("MOV002", "PK100,PK300");
        GridView group = firstGroup(packs);
        // Picks the pack at position 1 of the group. Position 0 is the activation-code tile, as
        // theActivationCodeTileOpensTheCodeEntry shows.
        group.getAdapter().getView(1, null, group).findViewById(R.id.rl_pack_name).performClick();
        packs.findViewById(R.id.btn_continue).performClick();
        ListView options = page(packs).getView().findViewById(R.id.lv_payment_option);
        options.getAdapter().getView(position, null, options).findViewById(R.id.lin_payment).performClick();
        return packs;
    }

    /**
     * Playing MOV008 as an unverified user must start NumberValidation for request 7004. A
     * five-digit number is refused with the enter_valid_mobile toast. After verification the
     * number is stored in preferences, and RESULT_OK for that request makes MainActivity start
     * SelectPackActivity with the same request code.
     */
    @Test
    public void aNumberIsVerifiedFromPlayAndThePlayGoesOnToThePacks() throws Exception {
        newUser("verify-device");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.charge_code = "MOV008";
        main.getVideoUrlFromChargeCode();
        Intent verify = startedForResult(main, 7004);
        assertEquals(NumberValidation.class.getName(), verify.getComponent().getClassName());
        NumberValidation shortNumber = Robolectric.buildActivity(NumberValidation.class, verify).setup().get();
        ((EditText) shortNumber.findViewById(R.id.et_mobile)).setText("98765");
        shortNumber.findViewById(R.id.btn_verify).performClick();
        assertEquals(shortNumber.getString(R.string.enter_valid_mobile), ShadowToast.getTextOfLatestToast());
        verifyNumber(verify);
        assertEquals("9876543210", AppSharedPrefrence.getString(main, AppSharedPrefrence.PREF_KEY.MOBILE_NUMBER));
        shadowOf(main).receiveResult(verify, NumberValidation.RESULT_OK, null);
        assertEquals(SelectPackActivity.class.getName(), startedForResult(main, 7004).getComponent().getClassName());
    }

    /**
     * Without a verified number, opening packs starts NumberValidation for request 1001. Once the
     * number is verified, MOV001 with an empty pack list shows the empty text.
     */
    @Test
    public void packsWantAVerifiedNumberAndAFreeItemHasNone() {
        newUser("unverified-packs-device");
        SelectPackActivity unverified = packsFor("MOV002", "PK100,PK300");
        assertEquals(NumberValidation.class.getName(), startedForResult(unverified, 1001).getComponent().getClassName());

        verifyNumber(new Intent(RuntimeEnvironment.getApplication(), NumberValidation.class));
        SelectPackActivity free = packsFor("MOV001", "");
        waitFor(() -> free.findViewById(R.id.emptyText).getVisibility() == android.view.View.VISIBLE);
    }

    /**
     * Payment option 0 followed by continue must finish the pack screen and open
     * PackPurchaseWebViewActivity with a url containing "/api/page/pay?".
     */
    @Test
    public void aPackChosenForTheWebPaymentOpensTheServersPaymentPage() {
        SelectPackActivity packs = paymentOptionChosen("web-pay-device", 0);
        page(packs).getView().findViewById(R.id.btn_continue).performClick();
        waitFor(packs::isFinishing);
        Intent web = shadowOf(packs).getNextStartedActivity();
        assertEquals(PackPurchaseWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").contains("/api/page/pay?"));
    }

    @Test
    public void theActivationCodeTileOpensTheCodeEntry() {
        newUser("tile-device");
        verifyNumber(new Intent(RuntimeEnvironment.getApplication(), NumberValidation.class));
        SelectPackActivity packs = packsFor("MOV002", "PK100,PK300");
        GridView group = firstGroup(packs);
        group.getAdapter().getView(0, null, group).findViewById(R.id.rl_pack_name).performClick();
        assertTrue(page(packs) instanceof ActivationCodeFragment);
    }

    /**
     * Option 2 leads to the store. With no store product registered, continue shows
     * purchase_not_done and the same page stays. After one product is added, continue opens
     * GooglePaymentOption listing exactly that product, and buying it ends with purchase_not_done
     * again.
     */
    @Test
    public void storePacksAreShownAndBuyingThemEndsUnpaid() {
        SelectPackActivity packs = paymentOptionChosen("store-device", 2);
        Fragment choice = page(packs);
        choice.getView().findViewById(R.id.btn_continue).performClick();
        assertEquals(packs.getString(R.string.purchase_not_done), ShadowToast.getTextOfLatestToast());
        assertTrue(page(packs) == choice);
        PlayStore.addProductForTest("nexgtv_premium_monthly", "₹119", "Premium Monthly");
        choice.getView().findViewById(R.id.btn_continue).performClick();
        Fragment store = page(packs);
        assertTrue(store instanceof GooglePaymentOption);
        assertEquals(1, ((ListView) store.getView().findViewById(R.id.lv_payment_option)).getAdapter().getCount());
        store.getView().findViewById(R.id.btn_continue).performClick();
        assertEquals(packs.getString(R.string.purchase_not_done), ShadowToast.getTextOfLatestToast());

        // With the country property set to "US", the pack screen shows the gv_packs grid with two
        // packs. The property is cleared in finally so that later tests run without it.
        System.setProperty("nexgtv.country", "US");
        try {
            SelectPackActivity abroad = packsFor("MOV002", "PK100,PK300");
            GridView storePacks = abroad.findViewById(R.id.gv_packs);
            waitFor(() -> storePacks.getAdapter() != null && storePacks.getAdapter().getCount() == 2);
        } finally {
            System.clearProperty("nexgtv.country");
        }
    }

    /**
     * The operator dialog must be showing again after recreate and must list as many operators as
     * it did before.
     */
    @Test
    public void theOperatorsStayListedWhenTheScreenIsRecreated() {
        newUser("operators-device");
        ActivityController<NumberValidation> screen = Robolectric.buildActivity(NumberValidation.class).setup();
        waitFor(() -> {
            screen.get().findViewById(R.id.tv_operator).performClick();
            idle();
            return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
        });
        int operators = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount();
        screen.recreate();
        idle();
        AlertDialog recreated = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(recreated.isShowing());
        assertEquals(operators, recreated.getListView().getAdapter().getCount());
    }

    /**
     * Recreates at each stage (pack groups, payment options and the store page) and checks that
     * each stage comes back and can still be used. The last block repeats the "US" store grid
     * check on a screen that has been recreated.
     */
    @Test
    public void thePackAndPaymentPagesOutliveARecreate() {
        newUser("recreate-packs-device");
        verifyNumber(new Intent(RuntimeEnvironment.getApplication(), NumberValidation.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPackActivity.class)
                .putExtra("charge_code", "MOV002").putExtra("packs", "PK100,PK300");
        org.robolectric.android.controller.ActivityController<SelectPackActivity> controller = Robolectric.buildActivity(SelectPackActivity.class, intent).setup();
        firstGroup(controller.get());
        GridView group = firstGroup(controller.recreate().get());
        group.getAdapter().getView(1, null, group).findViewById(R.id.rl_pack_name).performClick();
        controller.get().findViewById(R.id.btn_continue).performClick();
        page(controller.get());
        ListView options = page(controller.recreate().get()).getView().findViewById(R.id.lv_payment_option);
        options.getAdapter().getView(2, null, options).findViewById(R.id.lin_payment).performClick();
        PlayStore.addProductForTest("nexgtv_premium_monthly", "₹119", "Premium Monthly");
        page(controller.get()).getView().findViewById(R.id.btn_continue).performClick();
        assertTrue(page(controller.get()) instanceof GooglePaymentOption);
        Fragment store = page(controller.recreate().get());
        assertEquals(1, ((ListView) store.getView().findViewById(R.id.lv_payment_option)).getAdapter().getCount());

        System.setProperty("nexgtv.country", "US");
        try {
            controller = Robolectric.buildActivity(SelectPackActivity.class, intent).setup();
            GridView storePacks = controller.recreate().get().findViewById(R.id.gv_packs);
            waitFor(() -> storePacks.getAdapter() != null && storePacks.getAdapter().getCount() == 2);
        } finally {
            System.clearProperty("nexgtv.country");
        }
    }
}
