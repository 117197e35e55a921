/*
 * Shows the about screen, where any toolbar menu item closes it and the contact button opens a
 * bottom sheet of contact options. onClick builds a fresh sheet through AppUtils on every tap,
 * attaches a listener to each of its six buttons and then shows it, so each listener is bound to
 * this activity.
 */
package net.brirotix.android.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sinarostami.toolbar.Toolbar;

import app.core.AppUtils;
import app.core.SessionActivity;

import app.listeners.AboutCallClickListener;
import app.listeners.AboutDialClickListener;
import app.listeners.DialogClickListener;
import app.listeners.InstagramLinkClickListener;
import app.listeners.TelegramLinkClickListener;
import listeners.WhatsappLinkClickListener;

import net.brirotix.android.R;

public class AboutActivity extends SessionActivity implements Toolbar.OnMenuItemClickListener, View.OnClickListener {

    public static final int defaultCode = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_about);

        ((Toolbar) findViewById(R.id.toolbar)).setOnMenuItemClickListener(this);

        findViewById(R.id.btnContactWays).setOnClickListener(this);
    }

    @Override
    public final void onMenuItemClick(MenuItem item) {
        // Closes the screen whichever menu item was tapped.
        finish();
    }

    @Override
    public void onClick(View v) {
        // The sheet must contain every button id looked up below, or findViewById returns null and
        // setting its listener throws.
        BottomSheetDialog contactInfoSheet = AppUtils.createContactInfoSheet(this);

        contactInfoSheet.findViewById(R.id.btnTelegram)
                .setOnClickListener(new TelegramLinkClickListener(this));

        contactInfoSheet.findViewById(R.id.btnInstagram)
                .setOnClickListener(new InstagramLinkClickListener(this));

        contactInfoSheet.findViewById(R.id.btnWebsite)
                .setOnClickListener(new DialogClickListener(this, 3));

        contactInfoSheet.findViewById(R.id.btnWhatsapp)
                .setOnClickListener(new WhatsappLinkClickListener(this));

        contactInfoSheet.findViewById(R.id.btnCall1)
                .setOnClickListener(new AboutDialClickListener(this, 0));

        contactInfoSheet.findViewById(R.id.btnCall2)
                .setOnClickListener(new AboutCallClickListener(this));

        // Shown only after all six listeners are attached.
        contactInfoSheet.show();

    }
}
