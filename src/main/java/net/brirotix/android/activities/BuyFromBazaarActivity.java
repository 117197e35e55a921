/*
 * Shows the four subscription plans with prices fetched from the server, starts a billing purchase
 * when a plan is tapped, and reports a finished purchase to the server. onCreate reads the four
 * SKUs from resources and calls retry, which fires the access-date and product requests together;
 * showPrices matches products to plan rows by SKU. onClick builds a plan listener with an MD5 of
 * the stored api key. onIabPurchaseFinished sends the purchase details and then calls retry again,
 * so prices and status refresh.
 */
package net.brirotix.android.activities;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.farsitel.bazaar.billing.IabHelper;
import com.sinarostami.toolbar.Toolbar;

import java.util.List;

import api.ApiService;
import api.OrderResponse;
import api.PlannerDetailResponse;
import app.core.ApiFactory;
import app.core.AppUtils;
import app.core.SessionActivity;
import app.listeners.BazaarPlanClickListener;
import app.listeners.BazaarSubscriptionCallback;
import app.listeners.DismissDialogClickListener;
import models.Product;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import net.brirotix.android.R;
import net.brirotix.android.ui.IranSansTextViewNormal;

/**
 * The subscription plans bought through Cafe Bazaar's in-app billing. A finished purchase is
 * reported to the server, which then grants the access.
 */
public class BuyFromBazaarActivity extends SessionActivity implements View.OnClickListener,
        Toolbar.OnMenuItemClickListener, IabHelper.OnIabPurchaseFinishedListener {

    /**
     * Bazaar's key for this app; none is bundled here.
     */
    public static String publicKey = "";

    public IabHelper billingHelper;
    /**
     * Read once in onCreate; showPrices relies on their order, monthly to annual, to line them up
     * with the months and view ids.
     */
    public String monthlySku, threeMonthSku, sixMonthSku, annualSku;
    public IranSansTextViewNormal userSubscriptionText;
    /**
     * Read by onClick; while it is false, a plan tap goes straight to the purchase with no popup.
     */
    public boolean hasSubscription = false;
    public RelativeLayout loadingLayout, failedConnectionLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_subscription);
        monthlySku = getString(R.string.sku_monthly);
        threeMonthSku = getString(R.string.sku_three_month);
        sixMonthSku = getString(R.string.sku_six_month);
        annualSku = getString(R.string.sku_annual);
        // The helper takes this activity as its purchase-finished listener, so results arrive in
        // onIabPurchaseFinished.
        billingHelper = new IabHelper(this, publicKey, this);
        ((Toolbar) findViewById(R.id.toolbar)).setOnMenuItemClickListener(this);
        loadingLayout = findViewById(R.id.loadingLayout);
        failedConnectionLayout = findViewById(R.id.failedInternetConnectionLayout);
        userSubscriptionText = findViewById(R.id.txtUserSubscription);
        // The retry button shares this handler with the four plan rows, so onClick has to tell
        // them apart.
        for (int id : new int[]{R.id.monthlyLayout, R.id.treeMonthLayout, R.id.sixMonthLayout, R.id.annualLayout, R.id.btnRetry}) {
            findViewById(id).setOnClickListener(this);
        }
        // Starts the first load; the layouts it shows and hides must already be found before this
        // call.
        retry();
    }

    private String apiKey() {
        // Reads the api key from the app's default preferences file, the same file the other
        // screens read.
        SharedPreferences preferences = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
        return preferences.getString("api_key", "");
    }

    /**
     * Loads the plans and the user's status again.
     */
    public final void retry() {
        loadingLayout.setVisibility(View.VISIBLE);
        failedConnectionLayout.setVisibility(View.GONE);
        ApiService service = ApiFactory.createRetrofit().create(ApiService.class);
        // Runs alongside the product request and nothing waits for it; here only the product
        // callback hides the loading layout.
        service.fetchAccessDate(apiKey()).enqueue(new BazaarSubscriptionCallback(this));
        service.fetchProducts().enqueue(new Callback<PlannerDetailResponse>() {
            @Override
            public void onResponse(Call<PlannerDetailResponse> call, Response<PlannerDetailResponse> response) {
                loadingLayout.setVisibility(View.GONE);
                // A 2xx reply with no body counts as a failure, as does any network error below.
                if (response.isSuccessful() && response.body() != null) {
                    showPrices(response.body().getData().getProducts());
                } else {
                    failedConnectionLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<PlannerDetailResponse> call, Throwable t) {
                loadingLayout.setVisibility(View.GONE);
                failedConnectionLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showPrices(List<Product> products) {
        String[] skus = {monthlySku, threeMonthSku, sixMonthSku, annualSku};
        int[] months = {1, 3, 6, 12};
        int[] priceIds = {R.id.txtMonthlyPrice, R.id.txtTreeMonthPrice, R.id.txtSixMonthPrice, R.id.txtAnnualPrice};
        int[] perMonthIds = {R.id.txtMonthlyPerMonth, R.id.txtTreeMonthPerMonth, R.id.txtSixMonthPerMonth, R.id.txtAnnualPerMonth};
        // Each product is checked against every plan. A product whose SKU matches none is skipped,
        // and a plan that no product matches keeps the layout's text.
        for (Product product : products) {
            for (int i = 0; i < skus.length; i++) {
                // The per-month figure uses whole-number division: an annual price of 1200000
                // shows 100000 a month, and 100000 for three months shows 33333.
                if (skus[i].equals(product.getSku())) {
                    ((TextView) findViewById(priceIds[i])).setText(getString(R.string.tooman, AppUtils.formatNumber(product.getPrice())));
                    ((TextView) findViewById(perMonthIds[i])).setText(getString(R.string.tooman_per_month,
                            AppUtils.formatNumber(product.getPrice() / months[i])));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The payload ties the purchase to this user.
        String planId = AppUtils.md5(apiKey());
        Dialog dialog = new Dialog(this);
        // Built before the branch because both the direct path and the popup's buy button use the
        // same listener.
        BazaarPlanClickListener planClick = new BazaarPlanClickListener(this, v, planId, dialog);
        // Non-subscribers and the retry button skip the popup and go straight to the plan
        // listener.
        if (!hasSubscription || v.getId() == R.id.btnRetry) {
            planClick.onClick(v);
            return;
        }
        // A subscriber is asked first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_upgrade);
        ((IranSansTextViewNormal) dialog.findViewById(R.id.txtTitle)).setText(getString(R.string.you_have_subscription));
        // Only the popup's buy button goes on to the plan listener; cancel just dismisses the
        // popup.
        dialog.findViewById(R.id.btnBuySubscription).setOnClickListener(planClick);
        dialog.findViewById(R.id.btnCancel).setOnClickListener(new DismissDialogClickListener(dialog));
        dialog.show();
    }

    @Override
    public void onIabPurchaseFinished(boolean paid, IabHelper.Purchase purchase) {
        // A failed or cancelled purchase only shows a toast; nothing is sent to the server.
        if (!paid) {
            AppUtils.showInfoToast(this, getString(R.string.purchase_not_completed));
            return;
        }
        // Sends the purchase's fields, with state and time as strings, plus an MD5 of orderId
        // followed by purchaseToken.
        ApiFactory.createRetrofit().create(ApiService.class).addOrder(apiKey(), purchase.orderId,
                purchase.purchaseToken, purchase.developerPayload, purchase.packageName,
                String.valueOf(purchase.purchaseState), String.valueOf(purchase.purchaseTime), purchase.sku,
                AppUtils.md5(purchase.orderId + purchase.purchaseToken)).enqueue(new Callback<OrderResponse>() {
            @Override
            public void onResponse(Call<OrderResponse> call, Response<OrderResponse> response) {
                // A 2xx reply reloads plans and status through retry; any other reply shows the
                // server's error body.
                if (response.isSuccessful()) {
                    AppUtils.showInfoToast(BuyFromBazaarActivity.this, getString(R.string.purchase_successful));
                    retry();
                } else {
                    AppUtils.showResponseMessage(BuyFromBazaarActivity.this, response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<OrderResponse> call, Throwable t) {
                AppUtils.showInfoToast(BuyFromBazaarActivity.this, getString(R.string.error_network_failure));
            }
        });
    }

    @Override
    public void onMenuItemClick(MenuItem item) {
        // Any toolbar item closes the screen.
        finish();
    }
}
