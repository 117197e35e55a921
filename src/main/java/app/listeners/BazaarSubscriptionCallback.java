/*
 * Shows the user's subscription state on BuyFromBazaarActivity from an AccessDateResponse and sets
 * the activity's hasSubscription flag to match. Only a successful reply changes anything. A
 * failing reply or a network failure leaves the text and the flag as they were.
 */
package app.listeners;

import java.util.Objects;

import api.AccessDateResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import net.brirotix.android.R;
import net.brirotix.android.activities.BuyFromBazaarActivity;

public final class BazaarSubscriptionCallback implements Callback<AccessDateResponse> {

    public final BuyFromBazaarActivity activity;

    public BazaarSubscriptionCallback(BuyFromBazaarActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onResponse(Call<AccessDateResponse> call,
                           Response<AccessDateResponse> response) {
        if (response.isSuccessful()) {
            // Status -1 shows the expired text with the access date and clears the flag. Status 0
            // shows the no-subscription text and clears it. Status 1 shows the current text with
            // the access date and sets it. Any other status changes nothing. A successful reply
            // with no body throws NullPointerException here.
            switch (Objects.requireNonNull(response.body()).getData().getStatus()) {
                case -1:
                    activity.userSubscriptionText.setText(activity.getString(R.string.expired_subscription, Objects.requireNonNull(response.body()).getData().getAccessDate()));
                    activity.hasSubscription = false;
                    break;

                case 0:
                    activity.userSubscriptionText.setText(activity.getString(R.string.no_subscription));
                    activity.hasSubscription = false;
                    break;

                case 1:
                    activity.userSubscriptionText.setText(activity.getString(R.string.current_subscription, Objects.requireNonNull(response.body()).getData().getAccessDate()));
                    activity.hasSubscription = true;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void onFailure(Call<AccessDateResponse> call, Throwable throwable) {

    }
}
