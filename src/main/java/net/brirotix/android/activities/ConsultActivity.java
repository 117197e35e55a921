/*
 * Shows the consultation screen. Its one button opens the phone dialer with the first contact
 * number filled in, and any toolbar item closes the screen.
 */
package net.brirotix.android.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.sinarostami.toolbar.Toolbar;

import app.core.SessionActivity;

import net.brirotix.android.R;

/**
 * Consultation on psychology, the law of attraction and meditation, and the online meditation and
 * yoga classes: what it offers and a call to book it.
 */
public class ConsultActivity extends SessionActivity implements Toolbar.OnMenuItemClickListener, View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult);
        ((Toolbar) findViewById(R.id.toolbar)).setOnMenuItemClickListener(this);
        findViewById(R.id.btnCall).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // ACTION_DIAL only fills in the dialer, so no call is placed until the user confirms, and
        // no call permission is needed.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.contact_phone_1))));
    }

    @Override
    public void onMenuItemClick(MenuItem item) {
        finish();
    }
}
