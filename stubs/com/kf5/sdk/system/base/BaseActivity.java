// Stand-in for the KF5 help-desk SDK's BaseActivity: lays out the screen, gets its presenter from a
// loader, asks for permissions, takes a photo or picks images (the system's picker; the picked
// images are copied into the cache and handed on as paths under "select_result"), and shows a
// loading dialog while the presenter works if isShowDialog is set.
package com.kf5.sdk.system.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.util.Log;
import android.widget.Toast;

import com.kf5.sdk.R;
import com.kf5.sdk.system.mvp.presenter.BasePresenter;

import java.io.File;
import java.util.ArrayList;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Subclasses supply the layout and get their presenter from the loader with id 0; onLoadFinished
 * attaches this screen as the presenter's view and onLoaderReset detaches it. onActivityResult
 * handles only the gallery.
 */
public abstract class BaseActivity<P extends BasePresenter<V>, V> extends FragmentActivity implements LoaderManager.LoaderCallbacks<P> {
    /** request codes of the camera and the gallery, as the subclasses' onActivityResult reads them */
    private static final int CAMERA = 1;
    private static final int GALLERY = 2;

    protected Activity activity;
    protected P presenter;
    protected boolean isShowDialog;
    protected File cameraFile;
    private int galleryLimit;
    private ProgressDialog loading;

    protected abstract int getLayoutResId();

    protected void initWidgets() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(getLayoutResId());
        initWidgets();
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader<P> loader, P data) {
        presenter = data;
        presenter.attachView((V) this);
    }

    @Override
    public void onLoaderReset(Loader<P> loader) {
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
    }

    public boolean hasPermission(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions; whatever the answer, onActivityResult gets requestCode back, to
     * check hasPermission again. flag: as the SDK's callers pass it (0).
     */
    public void applyPermissions(int requestCode, int flag, String[] permissions) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        onActivityResult(requestCode, RESULT_OK, null);
    }

    public void openCamera() {
        cameraFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, CAMERA);
    }

    /** Picks up to limit images. */
    public void openGallery(int limit) {
        galleryLimit = limit;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, limit > 1);
        startActivityForResult(intent, GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GALLERY && resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            int count = clip != null ? clip.getItemCount() : data.getData() != null ? 1 : 0;
            ArrayList<String> paths = new ArrayList<>();
            // At most galleryLimit images are copied, even if the picker returned more, since
            // ACTION_GET_CONTENT sets no count.
            for (int i = 0; i < count && i < galleryLimit; i++) {
                Uri uri = clip != null ? clip.getItemAt(i).getUri() : data.getData();
                File file = new File(getCacheDir(), System.currentTimeMillis() + "_" + uri.getLastPathSegment());
                try (Source source = Okio.source(getContentResolver().openInputStream(uri));
                     BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                    sink.writeAll(source);
                    paths.add(file.getPath());
                } catch (Exception e) {
                    Log.w("KF5", "can't read " + uri, e);
                }
            }
            // Copies that failed are left out, so the list can be shorter than the pick, or empty.
            data.putStringArrayListExtra("select_result", paths);
        }
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showError(int code, String message) {
        Log.w("KF5", "error " + code + ": " + message);
    }

    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check stops a second dialog when showLoading runs twice before
                // hideLoading.
                if (isShowDialog && loading == null && !isFinishing()) {
                    loading = ProgressDialog.show(activity, null, getString(R.string.kf5_loading));
                }
            }
        });
    }

    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loading != null) {
                    loading.dismiss();
                    loading = null;
                }
            }
        });
    }
}
