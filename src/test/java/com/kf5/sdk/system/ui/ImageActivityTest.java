/*
 * Opens ImageActivity through Robolectric with three image paths and start index 1, then checks
 * the page indicator text.
 */
package com.kf5.sdk.system.ui;

import android.content.Intent;
import android.widget.TextView;

import com.kf5.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ImageActivityTest {

    @Test
    public void showsTheOpenedImageOfAll() {
        // The index is zero-based, so index 1 is the second path and the indicator reads index + 1
        // over the list size: 2/3.
        Intent intent = new Intent()
                .putStringArrayListExtra("image_urls", new ArrayList<>(Arrays.asList("/sdcard/a.png", "/sdcard/b.png", "/sdcard/c.png")))
                .putExtra("image_index", 1);
        // setup runs the activity through create, start and resume, so its layout exists before it
        // is queried.
        ImageActivity activity = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();

        assertEquals("2/3", ((TextView) activity.findViewById(R.id.kf5_indicator)).getText().toString());
    }
}
