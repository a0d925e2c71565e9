/*
 * Builds one ImageView per URL in the "photosUrl" string list extra and appends the views to
 * photosLayout in list order. Picasso fills each view asynchronously, and the Up arrow closes the
 * screen.
 */
package com.dorvetia.dorvetia;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * A company's photos: each URL of the "photosUrl" extra in its own image view.
 */
public class GalleryActivity extends AppCompatActivity {
    LinearLayout photosLayout;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Photos");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        photosLayout = (LinearLayout) findViewById(R.id.photosLayout);

        ArrayList<String> photosUrl = getIntent().getStringArrayListExtra("photosUrl");
        // The caller must supply the list; an empty one leaves the layout with no photos.
        for (String url : photosUrl) {
            ImageView photo = new ImageView(this);
            // Lets the view resize to the bitmap's aspect ratio once Picasso delivers it.
            photo.setAdjustViewBounds(true);
            // The view is added before loading starts, so the order on screen follows the list
            // even when later photos arrive first.
            photosLayout.addView(photo);
            Picasso.with(this).load(url).into(photo);
        }
    }
}
