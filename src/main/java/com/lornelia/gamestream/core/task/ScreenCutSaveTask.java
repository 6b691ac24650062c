/*
 * Runs as an AsyncTask. onPreExecute tells the callback a save is starting. doInBackground copies
 * the first plane of the given Image into a bitmap, closes the image and writes a PNG.
 * onPostExecute hands the result to the callback. The saved file passes from the background step
 * to the result step through a field.
 */
package com.lornelia.gamestream.core.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.Image;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Turns a captured frame into a bitmap and saves it as a PNG in the pictures folder.
 */
public class ScreenCutSaveTask extends AsyncTask<Image, Void, Bitmap> {
    private final Context context;
    private final ScreenCutCallback callback;
    private File file;

    public ScreenCutSaveTask(Context context, ScreenCutCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStartSave();
    }

    @Override
    protected Bitmap doInBackground(Image... images) {
        Image image = images[0];
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        // A row in the plane can be longer than width×pixelStride. For example, width 1080, pixel
        // stride 4 and row stride 4352 give 32 bytes of padding, so the padded bitmap is 1088
        // pixels wide and its rows line up with the buffer's.
        int rowPadding = plane.getRowStride() - plane.getPixelStride() * image.getWidth();
        Bitmap padded = Bitmap.createBitmap(image.getWidth() + rowPadding / plane.getPixelStride(),
                image.getHeight(), Bitmap.Config.ARGB_8888);
        padded.copyPixelsFromBuffer(buffer);
        // Crops the padding columns away, keeping the image's own width.
        Bitmap bitmap = Bitmap.createBitmap(padded, 0, 0, image.getWidth(), image.getHeight());
        // Closed only after its pixels are copied, since the buffer belongs to the image.
        image.close();
        file = saveBitmap(context, bitmap, "screenshot_" + System.currentTimeMillis());
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A failed save still passes the bitmap, with success false and a null path and uri.
        callback.onSavePic(file != null, file == null ? null : file.getAbsolutePath(),
                file == null ? null : Uri.fromFile(file), bitmap);
    }

    /**
     * Saves bitmap as name.png in the app's pictures folder; null if that failed.
     */
    static File saveBitmap(Context context, Bitmap bitmap, String name) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // A missing external pictures dir, or one that can't be created, ends the save with null.
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            return null;
        }
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect; try-with-resources closes the
            // stream on both outcomes.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    public interface ScreenCutCallback {
        void onSavePic(boolean success, String path, Uri uri, Bitmap bitmap);

        void onStartSave();
    }
}
