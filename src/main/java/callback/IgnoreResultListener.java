/*
 * Retrofit callback that ignores both outcomes, so a fire-and-forget request still has a Callback
 * to pass to enqueue.
 */
package callback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * For a request whose answer nobody waits for.
 */
public final class IgnoreResultListener implements Callback<Object> {

    @Override
    public void onResponse(Call<Object> call, Response<Object> response) {
    }

    @Override
    public void onFailure(Call<Object> call, Throwable t) {
    }
}
