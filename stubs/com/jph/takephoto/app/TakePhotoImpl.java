// Stand-in for TakePhoto (com.jph.takephoto), a photo picker. The pick goes to whatever app
// answers ACTION_PICK for images (its own gallery and crop screens are not kept: a run or a test
// supplies the picked file as the result); the picked image is turned upright when asked,
// centre-cropped and scaled to the crop size into outPutUri, then compressed into the cache dir,
// and handed to takeSuccess(); a pick left without an image is takeCancel().
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TakePhotoImpl implements TakePhoto {
    public static final int PICK_REQUEST = 1002;
    private final Activity activity;
    private final TakeResultListener listener;
    private CompressConfig compressConfig;
    private TakePhotoOptions options;
    private CropOptions cropOptions;
    private Uri outPutUri;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) return;
        outPutUri = savedInstanceState.getParcelable("takephoto_out");
        cropOptions = (CropOptions) savedInstanceState.getSerializable("takephoto_crop");
        compressConfig = (CompressConfig) savedInstanceState.getSerializable("takephoto_compress");
        options = (TakePhotoOptions) savedInstanceState.getSerializable("takephoto_options");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("takephoto_out", outPutUri);
        outState.putSerializable("takephoto_crop", cropOptions);
        outState.putSerializable("takephoto_compress", compressConfig);
        outState.putSerializable("takephoto_options", options);
    }

    /** Compressing here is quick and synchronous, so no progress dialog is shown. */
    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        compressConfig = config;
    }

    @Override
    public void setTakePhotoOptions(TakePhotoOptions options) {
        this.options = options;
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        cropOptions = options;
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), PICK_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this pick request code is handled; TakePhoto's camera and crop screens, and the
        // results they return, do not exist in this stub.
        if (requestCode != PICK_REQUEST) return;
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            listener.takeCancel();
            return;
        }
        try {
            Bitmap picked = upright(data.getData());
            String outPath = outPutUri.getPath();
            Bitmap cropped = crop(picked);
            write(cropped, outPath);
            String compressPath = outPath;
            if (compressConfig != null) {
                compressPath = compress(cropped);
                if (!compressConfig.isEnableReserveRaw()) new File(outPath).delete();
            }
            listener.takeSuccess(new TResult(new TImage(outPath, compressPath)));
        } catch (IOException | RuntimeException e) {
            listener.takeFail(new TResult(null), String.valueOf(e.getMessage()));
        }
    }

    private Bitmap upright(Uri uri) throws IOException {
        Bitmap bitmap;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) throw new IOException("not an image: " + uri);
        if (options == null || !options.isCorrectImage() || !"file".equals(uri.getScheme())) return bitmap;
        int orientation = new ExifInterface(uri.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private Bitmap crop(Bitmap bitmap) {
        if (cropOptions == null) return bitmap;
        int outX = cropOptions.getOutputX(), outY = cropOptions.getOutputY();
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        // The largest centred part with the output's proportions.
        int cropWidth = Math.min(width, height * outX / outY);
        int cropHeight = Math.min(height, width * outY / outX);
        Bitmap part = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
        return Bitmap.createScaledBitmap(part, outX, outY, true);
    }

    /** At most maxPixel on the longer side, then lower JPEG quality until it fits in maxSize bytes. */
    private String compress(Bitmap bitmap) throws IOException {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > compressConfig.getMaxPixel()) {
            float scale = compressConfig.getMaxPixel() / (float) longer;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }
        int quality = 90;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (bytes.size() > compressConfig.getMaxSize() && quality > 10) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        File file = new File(activity.getCacheDir(), "takephoto_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bytes.writeTo(out);
        }
        return file.getPath();
    }

    private static void write(Bitmap bitmap, String path) throws IOException {
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }
}
