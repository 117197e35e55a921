/*
 * Shows four subscription plans with prices loaded from the server, and separately requests the
 * user's current access through BuyDirectlySubscriptionCallback. Tapping a plan opens the payment
 * page for that plan's SKU and the stored API key. When isSubscribed is true, a tap first shows a
 * confirmation dialog whose buy button is handed the tapped view. loadPlans and its callback
 * switch between the loading and failure layouts, and the retry button runs loadPlans again.
 */
package net.brirotix.android.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.sinarostami.toolbar.Toolbar;

import java.util.List;
import java.util.Objects;

import app.listeners.BuyDirectlySubscriptionCallback;
import app.listeners.DialogClickListener;
import app.listeners.PlanSelectClickListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.core.ApiFactory;
import app.core.AppUtils;
import app.core.SessionActivity;

import api.ApiService;
import api.PlannerDetailResponse;

import net.brirotix.android.R;
import net.brirotix.android.ui.IranSansTextViewMedium;
import net.brirotix.android.ui.IranSansTextViewNormal;

import models.Product;

public class BuyDirectlyActivity extends SessionActivity implements View.OnClickListener, Toolbar.OnMenuItemClickListener {

    public static final int defaultCode = 0;

    public RelativeLayout loadingLayout, failedConnectionLayout;
    public IranSansTextViewMedium monthlyPrice,
            triMonthPrice,
            sixMonthPrice,
            annualPrice;

    public IranSansTextViewNormal
            userSubscription,
            monthlyPerMonth,
            triMonthPerMonth,
            sixMonthPerMonth,
            annualPerMonth;

    /**
     * Starts false and is only read in this file; while false, taps go straight to the plan
     * switch.
     */
    public boolean isSubscribed = false;

    /**
     * The SKUs sent to the payment page come from string resources in onCreate, not from the
     * literal SKU strings matched in loadPlans.
     */
    public String monthlySku,
            triMonthSku,
            sixMonthSku,
            annualSku;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_buy_subscription);

        monthlySku = getString(R.string.sku_monthly);
        triMonthSku = getString(R.string.sku_three_month);
        sixMonthSku = getString(R.string.sku_six_month);
        annualSku = getString(R.string.sku_annual);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(this);

        loadingLayout = findViewById(R.id.loadingLayout);
        failedConnectionLayout = findViewById(R.id.failedInternetConnectionLayout);

        userSubscription = findViewById(R.id.txtUserSubscription);
        monthlyPrice = findViewById(R.id.txtMonthlyPrice);
        triMonthPrice = findViewById(R.id.txtTreeMonthPrice);
        sixMonthPrice = findViewById(R.id.txtSixMonthPrice);
        annualPrice = findViewById(R.id.txtAnnualPrice);
        monthlyPerMonth = findViewById(R.id.txtMonthlyPerMonth);
        triMonthPerMonth = findViewById(R.id.txtTreeMonthPerMonth);
        sixMonthPerMonth = findViewById(R.id.txtSixMonthPerMonth);
        annualPerMonth = findViewById(R.id.txtAnnualPerMonth);

        findViewById(R.id.monthlyLayout).setOnClickListener(this);
        findViewById(R.id.treeMonthLayout).setOnClickListener(this);
        findViewById(R.id.sixMonthLayout).setOnClickListener(this);
        findViewById(R.id.annualLayout).setOnClickListener(this);
        findViewById(R.id.btnRetry).setOnClickListener(this);

        // The price request and the access request below run at the same time, and their replies
        // may arrive in either order.
        loadPlans();

        ApiService app = ApiFactory.createRetrofit().create(ApiService.class);

        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName() + "_preferences", 0);
        sharedPreferences.edit().apply();
        // The key is empty when none has been stored.
        String apiKey = sharedPreferences.getString("api_key", "");

        app.fetchAccessDate(apiKey).enqueue(new BuyDirectlySubscriptionCallback(BuyDirectlyActivity.this));
    }

    @Override
    public final void onMenuItemClick(MenuItem item) {
        finish();
    }

    /**
     * Shows the spinner and hides the failure view before each request, so a retry starts from the
     * loading state. On a successful reply, each product is matched by its SKU string to one
     * plan's two text views; products with other SKUs are skipped, and a plan with no matching
     * product keeps its layout text.
     */
    public final void loadPlans() {
        loadingLayout.setVisibility(View.VISIBLE);
        failedConnectionLayout.setVisibility(View.GONE);

        Call<PlannerDetailResponse> call = ApiFactory
                .createRetrofit()
                .create(ApiService.class)
                .fetchProducts();

        call.enqueue(new Callback<PlannerDetailResponse>() {
            @Override
            public final void onResponse(Call<PlannerDetailResponse> call,
                                Response<PlannerDetailResponse> response) {
                loadingLayout.setVisibility(View.GONE);

                if (response.isSuccessful()) {
                    // A successful reply with no body throws here.
                    Objects.requireNonNull(response.body());

                    List<Product> products = response.body().getData().getProducts();

                    // The per-month figure is the total divided by the plan's months: a six-month
                    // price of 120 shows 20 per month, and the monthly plan shows its price
                    // unchanged.
                    for (int i = 0; i < products.size(); i++) {
                        switch (products.get(i).getSku()) {
                            case "aph_six_month_subscription":
                                sixMonthPrice.setText(getString(R.string.tooman,
                                        AppUtils.formatNumber(products.get(i).getPrice())));
                                sixMonthPerMonth.setText(getString(R.string.tooman_per_month,
                                        AppUtils.formatNumber(products.get(i).getPrice() / 6)));
                                break;
                            case "aph_tree_month_subscription":
                                triMonthPrice.setText(getString(R.string.tooman,
                                        AppUtils.formatNumber(products.get(i).getPrice())));
                                triMonthPerMonth.setText(getString(R.string.tooman_per_month,
                                        AppUtils.formatNumber(products.get(i).getPrice() / 3)));
                                break;
                            case "aph_monthly_subscription":
                                monthlyPrice.setText(getString(R.string.tooman,
                                        AppUtils.formatNumber(products.get(i).getPrice())));
                                monthlyPerMonth.setText(getString(R.string.tooman_per_month,
                                        AppUtils.formatNumber(products.get(i).getPrice())));
                                break;
                            case "aph_annual_subscription":
                                annualPrice.setText(getString(R.string.tooman,
                                        AppUtils.formatNumber(products.get(i).getPrice())));
                                annualPerMonth.setText(getString(R.string.tooman_per_month,
                                        AppUtils.formatNumber(products.get(i).getPrice() / 12)));
                                break;
                        }
                    }
                } else {
                    // A non-successful HTTP status shows the failure layout with its retry button.
                    failedConnectionLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public final void onFailure(Call<PlannerDetailResponse> call, Throwable t) {
                // Network errors and failures while handling the response end up here and show the
                // same failure layout.
                loadingLayout.setVisibility(View.GONE);
                failedConnectionLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The subscribed check comes before the switch, so a plan tap never reaches openPaymentUrl
        // directly while it is true; the dialog's buy button gets the tapped view to act on.
        if (isSubscribed) {
            Dialog dialog = new Dialog(BuyDirectlyActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(R.layout.popup_upgrade);
            dialog.setCancelable(true);

            IranSansTextViewNormal title = dialog.findViewById(R.id.txtTitle);

            title.setText(getString(R.string.you_have_subscription));

            dialog.findViewById(R.id.btnBuySubscription).setOnClickListener(new PlanSelectClickListener(BuyDirectlyActivity.this, v, dialog));
            // The cancel listener receives the dialog itself.
            dialog.findViewById(R.id.btnCancel).setOnClickListener(new DialogClickListener(dialog, 0));

            dialog.show();
        } else {
            switch (v.getId()) {
                case R.id.btnRetry:
                    loadPlans();
                    break;
                case R.id.monthlyLayout:
                    openPaymentUrl(monthlySku);
                    break;
                case R.id.treeMonthLayout:
                    openPaymentUrl(triMonthSku);
                    break;
                case R.id.sixMonthLayout:
                    openPaymentUrl(sixMonthSku);
                    break;
                case R.id.annualLayout:
                    openPaymentUrl(annualSku);
                    break;
            }
        }
    }

    /**
     * Appends the SKU and the stored API key as query values to the payment address, then starts
     * an ACTION_VIEW intent for it while this screen stays open underneath.
     */
    public final void openPaymentUrl(String sku) {
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName() + "_preferences", 0);
        sharedPreferences.edit().apply();

        String url = "https://www.shop.example/order/request?code="
                + sku
                + "&api_token="
                + sharedPreferences.getString("api_key", "");

        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));
        startActivity(browserIntent);
    }
}
