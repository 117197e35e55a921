/*
 * Shows one image from the imgUrl extra in a PhotoView loaded by Picasso, with a toolbar whose
 * menu item closes the screen.
 */
package net.brirotix.android.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.sinarostami.photoview.PhotoView;
import com.sinarostami.toolbar.Toolbar;
import com.squareup.picasso.Picasso;

import app.core.SessionActivity;

import net.brirotix.android.R;

public class ViewPhotoActivity extends SessionActivity implements Toolbar.OnMenuItemClickListener {

    //region Fields

    public PhotoView photoView;
    public String imageUrl;

    //endregion

    //region Methods

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_photo);

        imageUrl = getIntent().getStringExtra("imgUrl");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(this);
        photoView = findViewById(R.id.imgPhoto);

        // The load runs asynchronously with no callback, so nothing here reacts to a failed
        // download.
        Picasso.get().load(imageUrl).into(photoView , null);
    }

    /**
     * Any menu item finishes the activity; the item is not inspected.
     */
    @Override
    public final void onMenuItemClick(MenuItem item) {
        finish();
    }

    //endregion

}
