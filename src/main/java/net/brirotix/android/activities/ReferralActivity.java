/*
 * Reads the promotion code once in onCreate from the default-named preferences file and shows it.
 * A click builds a plain-text ACTION_SEND whose text is invite_text formatted with that code, and
 * opens it through a chooser.
 */
package net.brirotix.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.sinarostami.toolbar.Toolbar;

import app.core.SessionActivity;

import net.brirotix.android.R;
import net.brirotix.android.ui.IranSansTextViewMedium;

/**
 * Invite friends: shows the user's promotion code and shares it.
 */
public class ReferralActivity extends SessionActivity implements Toolbar.OnMenuItemClickListener, View.OnClickListener {

    /**
     * Kept from onCreate so the shared text uses the same code that is shown; it is empty when no
     * code is stored.
     */
    public String promotionCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral);
        ((Toolbar) findViewById(R.id.toolbar)).setOnMenuItemClickListener(this);
        promotionCode = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE).getString("user_promotion_code", "");
        ((IranSansTextViewMedium) findViewById(R.id.txtPromotionCode)).setText(promotionCode);
        findViewById(R.id.btnShare).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the share button registers this listener, so no id check is needed.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_text, promotionCode));
        startActivity(Intent.createChooser(share, getString(R.string.invite_friends)));
    }

    @Override
    public void onMenuItemClick(MenuItem item) {
        // Any toolbar item closes the screen.
        finish();
    }
}
