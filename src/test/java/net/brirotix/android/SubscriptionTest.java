/*
 * Tests the subscription screens: the plan prices and per-month prices, the user's subscription
 * status, the payment link or ask-first dialog, the Bazaar in-app purchase flow, and the upgrade
 * popup. Tests run with the token from SignedInTest, which the backend treats as a current
 * subscriber, and switch users by storing a new api_key from signInAs. Every check first waits
 * until a screen field shows that the backend's answer has been applied.
 */
package net.brirotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static support.AppHost.*;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.farsitel.bazaar.billing.IabHelper;
import net.brirotix.android.activities.BuyDirectlyActivity;
import net.brirotix.android.activities.BuyFromBazaarActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import support.AppHost;
import support.SignedInTest;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest extends SignedInTest {

    /**
     * Reads a TextView's text by id; the price fields show - until prices load.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void plansShowTheirPricesAndPricesPerMonth() {
        BuyDirectlyActivity buy = launch(BuyDirectlyActivity.class);
        waitUntil(() -> !text(buy, R.id.txtAnnualPrice).equals("-"));
        // Per-month lines divide a plan's price by its months: 360,000 over twelve gives 30,000,
        // and the three-month plan shows 40,000 a month.
        assertEquals("50,000 تومان", text(buy, R.id.txtMonthlyPrice));
        assertEquals("ماهانه 40,000 تومان", text(buy, R.id.txtTreeMonthPerMonth));
        assertEquals("360,000 تومان", text(buy, R.id.txtAnnualPrice));
        assertEquals("ماهانه 30,000 تومان", text(buy, R.id.txtAnnualPerMonth));
    }

    @Test
    public void theStatusIsNoneCurrentOrExpiredWithItsDate() {
        BuyDirectlyActivity current = launch(BuyDirectlyActivity.class);
        waitUntil(() -> current.isSubscribed);
        assertEquals("اشتراک شما تا 2099-12-31 فعال است", text(current, R.id.txtUserSubscription));

        // Signing in with other numbers switches to an expired subscriber and then to a user with
        // no subscription; each gets a freshly launched screen.
        store("api_key", signInAs(backend, "09120000003"));
        BuyDirectlyActivity expired = launch(BuyDirectlyActivity.class);
        waitUntil(() -> text(expired, R.id.txtUserSubscription).length() > 0);
        assertEquals("اشتراک شما در 2020-01-01 به پایان رسیده است", text(expired, R.id.txtUserSubscription));

        store("api_key", signInAs(backend, "09120000002"));
        BuyDirectlyActivity none = launch(BuyDirectlyActivity.class);
        waitUntil(() -> text(none, R.id.txtUserSubscription).length() > 0);
        assertEquals(none.getString(R.string.no_subscription), text(none, R.id.txtUserSubscription));
    }

    @Test
    public void aPlanOpensThePaymentLinkAndASubscriberIsAskedFirst() {
        store("api_key", signInAs(backend, "09120000002"));
        BuyDirectlyActivity buy = launch(BuyDirectlyActivity.class);
        waitUntil(() -> text(buy, R.id.txtUserSubscription).length() > 0);
        // A non-subscriber's plan tap goes straight to an ACTION_VIEW payment link that carries
        // the plan code and the current api token.
        click(buy.findViewById(R.id.sixMonthLayout));
        Intent payment = nextStarted(buy);
        assertEquals(Intent.ACTION_VIEW, payment.getAction());
        assertEquals("https://www.shop.example/order/request?code=aph_six_month_subscription&api_token="
                + preferences().getString("api_key", ""), payment.getDataString());

        store("api_key", "demo-token-1");
        BuyDirectlyActivity subscriber = launch(BuyDirectlyActivity.class);
        waitUntil(() -> subscriber.isSubscribed);
        click(subscriber.findViewById(R.id.monthlyLayout));
        // A subscriber is asked first: nothing starts until the dialog's buy button is tapped.
        assertNull(nextStarted(subscriber));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(subscriber.getString(R.string.you_have_subscription), ((TextView) ask.findViewById(R.id.txtTitle)).getText().toString());
        click(ask.findViewById(R.id.btnBuySubscription));
        assertTrue(nextStarted(subscriber).getDataString().contains("code=aph_monthly_subscription"));
    }

    @Test
    public void bazaarAnswersUnpaidAndOnlyAPaidAnswerReportsTheOrder() throws Exception {
        String token = signInAs(backend, "09120000002");
        store("api_key", token);
        BuyFromBazaarActivity bazaar = launch(BuyFromBazaarActivity.class);
        waitUntil(() -> !text(bazaar, R.id.txtMonthlyPrice).equals("-"));
        click(bazaar.findViewById(R.id.monthlyLayout));
        // With no paid answer primed, the purchase reports not completed, and the server status
        // stays 0.
        assertEquals(bazaar.getString(R.string.purchase_not_completed), lastToast());
        assertEquals(0, api().fetchAccessDate(token).execute().body().getData().getStatus());

        // Primes the billing helper to answer the next purchase as paid. Only then does the
        // three-month tap set hasSubscription and report the order, raising the server status to
        // 1.
        IabHelper.answerPaidForTest(new IabHelper.Purchase("order-1", "net.brirotix.android",
                "aph_tree_month_subscription", "purchase-token", 1700000000000L));
        click(bazaar.findViewById(R.id.treeMonthLayout));
        waitUntil(() -> bazaar.hasSubscription);
        assertEquals(bazaar.getString(R.string.purchase_successful), lastToast());
        assertEquals(1, api().fetchAccessDate(token).execute().body().getData().getStatus());
    }

    @Test
    public void theUpgradePopupLeadsToBazaarWhenItIsInstalled() {
        // Installing a package under Bazaar's name makes the upgrade popup's buy button open
        // BuyFromBazaarActivity instead of the direct purchase.
        android.content.pm.PackageInfo bazaarApp = new android.content.pm.PackageInfo();
        bazaarApp.packageName = "com.farsitel.bazaar";
        org.robolectric.Shadows.shadowOf(context().getPackageManager()).installPackage(bazaarApp);
        BuyDirectlyActivity screen = launch(BuyDirectlyActivity.class);
        app.core.AppUtils.showUpgradePopup(screen);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnBuySubscription));
        assertEquals(BuyFromBazaarActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
    }
}
