/*
 * launchForGalleryActivity packs the path, a local flag and a title into the Intent, and onCreate
 * reads them back. Glide loads the image as a File when the local flag is set, or as a url string
 * otherwise.
 */
package com.lornelia.gamestream.core.ui.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lornelia.gamestream.core.R;

import java.io.File;

/**
 * Shows one picture (a web address, or a file when local) over the whole screen under a title;
 * a tap closes it.
 */
public class GalleryActivity extends Activity {

    /**
     * These extra keys are shared by the launcher and onCreate; changing one without the other
     * loses that value.
     */
    private static final String EXTRA_PATH = "gallery_path";
    private static final String EXTRA_LOCAL = "gallery_local";
    private static final String EXTRA_TITLE = "gallery_title";

    public static void launchForGalleryActivity(Context context, String path, boolean local, String title) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_LOCAL, local);
        intent.putExtra(EXTRA_TITLE, title);
        // No new-task flag is added here, unlike launchForGameStreamActivity, so the caller is
        // expected to pass an Activity context.
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        ((TextView) findViewById(R.id.gallery_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        ImageView image = (ImageView) findViewById(R.id.gallery_image);
        String path = getIntent().getStringExtra(EXTRA_PATH);
        // The local flag defaults to false, so an Intent without it is loaded as a url.
        if (getIntent().getBooleanExtra(EXTRA_LOCAL, false)) {
            // new File(path) throws if path is null, so a local launch needs a path.
            Glide.with(this).load(new File(path)).into(image);
        } else {
            Glide.with(this).load(path).into(image);
        }
        // The listener is set on the image, so only taps on the picture close the screen.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
