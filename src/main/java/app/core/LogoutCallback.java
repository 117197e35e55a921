/*
 * Handles the reply to a logout request made through Retrofit, and dismisses the caller's loading
 * dialog in both callbacks. On a successful HTTP response it blanks the stored session fields in
 * the app's default preferences file, empties both offline cache tables kept by OfflineDatabase,
 * finishes the recorded home screen and starts the app's launch activity again. A 403 reply shows
 * the server's error body, and any other failure shows a network-error toast.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;


import net.brirotix.android.R;
import net.brirotix.android.activities.HomeActivity;

import androidx.appcompat.app.AppCompatActivity;

import dialogs.LoadingDialog;

public final class LogoutCallback implements Callback<Object> {
    public final AppCompatActivity activity;
    public final LoadingDialog loadingDialog;

    public LogoutCallback(LoadingDialog loadingDialog, AppCompatActivity activity) {
        this.loadingDialog = loadingDialog;
        this.activity = activity;
    }

    @Override
    public final void onFailure(Call<Object> call, Throwable throwable) {
        // onFailure runs when no HTTP response arrived at all, for example with no connection, so
        // the dialog is dismissed before the toast appears.
        loadingDialog.dismiss();
        AppCompatActivity activity = this.activity;
        AppUtils.showInfoToast(activity, activity.getString(R.string.error_network_failure));
    }

    @Override
    public final void onResponse(Call<Object> call, Response<Object> response) {
        loadingDialog.dismiss();
        okhttp3.Response rawResponse = response.raw();
        // isSuccessful covers every status from 200 to 299, so a 204 reply also logs the user out
        // here.
        if (rawResponse.isSuccessful()) {

            // The file name is the package name plus "_preferences", which is the name
            // PreferenceManager uses for default shared preferences, so these are the same values
            // read elsewhere through the default preferences. Keys are set to "" rather than
            // removed, so readers get an empty string and not their own fallback value.
            final SharedPreferences.Editor edit4=activity.getSharedPreferences(activity.getPackageName()+"_preferences", Context.MODE_PRIVATE).edit();
            edit4.apply();
            edit4.putString("api_key","");
            edit4.apply();
            edit4.commit();

            final SharedPreferences.Editor edit1=activity.getSharedPreferences(activity.getPackageName()+"_preferences", Context.MODE_PRIVATE).edit();
            edit1.apply();
            edit1.putString("name","");
            edit1.apply();
            edit1.commit();

            final SharedPreferences.Editor edit2=activity.getSharedPreferences(activity.getPackageName()+"_preferences", Context.MODE_PRIVATE).edit();
            edit2.apply();
            edit2.putString("mobile","");
            edit2.apply();
            edit2.commit();

            final SharedPreferences.Editor edit3=activity.getSharedPreferences(activity.getPackageName()+"_preferences", Context.MODE_PRIVATE).edit();
            edit3.apply();
            edit3.putString("birthday","");
            edit3.apply();
            edit3.commit();

            final SharedPreferences.Editor edit5=activity.getSharedPreferences(activity.getPackageName()+"_preferences", Context.MODE_PRIVATE).edit();
            edit5.apply();
            edit5.putString("gre_birthday","");
            edit5.apply();
            edit5.commit();

            final SharedPreferences.Editor edit6=activity.getSharedPreferences(activity.getPackageName()+"_preferences", Context.MODE_PRIVATE).edit();
            edit6.apply();
            edit6.putBoolean("gregorian_date",false);
            edit6.apply();
            edit6.commit();

            final SharedPreferences.Editor edit=activity.getSharedPreferences(activity.getPackageName()+"_preferences", Context.MODE_PRIVATE).edit();
            edit.apply();
            // Clearing "login" marks the session as ended for any screen that checks it at
            // startup.
            edit.putBoolean("login",false);
            edit.commit();
            edit.apply();

            // Only the rows are deleted, so the tables created in onCreate remain and later
            // saveData or saveArticle calls work without rebuilding the database.
            final OfflineDatabase offlineDatabase=new OfflineDatabase(activity);
            offlineDatabase.getWritableDatabase().execSQL("delete from offline_data");
            offlineDatabase.getWritableDatabase().execSQL("delete from offline_article");
            offlineDatabase.close();

            // homeInstance is a static reference that can be null when no home screen exists,
            // hence the check before finishing it.
            Activity homeActivity = HomeActivity.homeInstance;
            if ( homeActivity != null )  homeActivity.finish();
            // getLaunchIntentForPackage can return null, so FLAG_ACTIVITY_CLEAR_TOP is added only
            // to a real intent.
            Intent mStartActivity = activity.getPackageManager().getLaunchIntentForPackage( activity.getPackageName() );
            if (mStartActivity != null) {
                mStartActivity.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
            }
            activity.startActivity(mStartActivity);

        } else {
            // Only a 403 has its error body shown to the user; another non-2xx code such as 500
            // gets the generic network message.
            if(rawResponse.code()==403){
                AppUtils.showResponseMessage(activity, response.errorBody());
            }else{
                AppUtils.showInfoToast(activity, activity.getString(R.string.error_network_failure));
            }
        }
    }

}
