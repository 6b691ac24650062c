/*
 * Loads images into views through Glide from a url, a drawable resource id or a local file path,
 * with overloads that bind the request to an Activity, a support Fragment or a plain Context.
 * Every ImageView method first returns quietly on a null view, a null or empty source or a zero
 * resource id. The Activity overloads and most Fragment overloads also return early when the
 * activity is finishing, and all but one method catch any exception. Url loads mostly keep both
 * source and result in the disk cache, while resource, file and circle loads skip it. Two nested
 * BitmapTransformation classes cut the decoded bitmap into a circle or give it rounded corners,
 * and their getId values become part of Glide's cache keys.
 */
package com.lornelia.cloud.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.lornelia.cloud.R;
import com.lornelia.gamestream.core.utils.PlaceHolderIconFactory;
import com.fennevia.util.Logger;

import java.io.File;

public class ImageLoader {


    /**
     * Activity overload: the request follows this activity's lifecycle, so Glide pauses it when
     * the activity stops and clears it when the activity is destroyed.
     */
    public static void loadImage(Activity context, ImageView imageView, String url) {
        try {
            // A finishing activity is skipped before Glide.with is reached, because Glide rejects
            // a destroyed activity; if that throw happens anyway, the catch below silences it.
            if (context == null || context.isFinishing() || imageView == null || url == null || "".equals(url)) {
                return;
            }
            // DiskCacheStrategy.ALL stores both the downloaded source and the transformed result,
            // so the same url shown at another size can be decoded again from disk without another
            // download.
            Glide.with(context).load(url)
                    .placeholder(R.drawable.shape_default_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        } catch (Exception ignored) {
        }
    }

    /**
     * radiuDip is in dp; RoundedCornersTransform turns it into pixels once, in its constructor.
     */
    public static void loadRoundImage(Activity context, ImageView imageView, String url, int radiuDip) {
        try {
            if (context == null || context.isFinishing() || imageView == null || url == null || "".equals(url)) {
                return;
            }
            // Without override or an explicit crop, the corners are cut on the bitmap at the size
            // Glide decoded it for the view, so the visible radius equals radiuDip only when the
            // view shows that bitmap unscaled.
            Glide.with(context).load(url)
                    .transform(new RoundedCornersTransform(context, radiuDip))
                    .placeholder(R.drawable.shape_default_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        } catch (Exception ignored) {
        }
    }

    public static void loadRoundImage(Activity context, ImageView imageView, String url, int width, int height, int radiuDip) {
        try {
            if (context == null || context.isFinishing() || imageView == null || url == null || "".equals(url)) {
                return;
            }
            // CenterCrop runs first and fills the width×height result, and the corners are then
            // rounded on the cropped bitmap, so cropping cannot cut a rounded corner away. For
            // example, override(200, 100) on a 400×400 image keeps its middle 400×200 band scaled
            // to 200×100 and rounds that.
            Glide.with(context).load(url)
                    .override(width, height)
                    .transform(new CenterCrop(context), new RoundedCornersTransform(context, radiuDip))
                    .placeholder(R.drawable.shape_default_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        } catch (Exception ignored) {
        }
    }

    public static void loadRoundImageWithoutPlaceholder(Activity context, ImageView imageView, String url, int width, int height, int radiuDip) {
        try {
            if (context == null || context.isFinishing() || imageView == null || url == null || "".equals(url)) {
                return;
            }
            // Same request as the overload above, but with no placeholder drawable.
            Glide.with(context).load(url)
                    .override(width, height)
                    .transform(new CenterCrop(context), new RoundedCornersTransform(context, radiuDip))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        } catch (Exception ignored) {
        }
    }

    public static void loadImage(Activity context, ImageView imageView, int drawID) {
        try {
            // Resource id 0 names no resource on Android, so it is treated like an empty url.
            if (context == null || context.isFinishing() || imageView == null || drawID == 0) {
                return;
            }
            // A packaged resource is decoded locally, so nothing is written to the disk cache.
            Glide.with(context).load(drawID)
                    .placeholder(R.drawable.shape_default_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imageView);
        } catch (Exception ignored) {
        }
    }

    public static void loadFileImage(Activity context, ImageView imageView, String url) {
        try {
            if (context == null || context.isFinishing() || imageView == null || url == null || "".equals(url)) {
                return;
            }
            // url is a filesystem path here and is wrapped in a File; disk caching is off because
            // the bytes are already on the device.
            Glide.with(context).load(new File(url))
                    .placeholder(R.drawable.shape_default_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imageView);
        } catch (Exception ignored) {
        }
    }

    public static void loadRoundImage(Activity context, ImageView imageView, int drawID, int radiuDip) {
        try {
            if (context == null || context.isFinishing() || imageView == null || drawID == 0) {
                return;
            }
            // Rounds a packaged drawable with the same dp-to-pixel radius rule as the url variant.
            Glide.with(context).load(drawID)
                    .transform(new RoundedCornersTransform(context, radiuDip))
                    .placeholder(R.drawable.shape_default_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imageView);
        } catch (Exception ignored) {
        }
    }

    public static void loadCircleImage(Activity context, ImageView imageView, String url) {
        try {
            if (context == null || context.isFinishing() || imageView == null || url == null || "".equals(url)) {
                return;
            }
            // The circle placeholder comes from PlaceHolderIconFactory instead of the shared shape
            // drawable. With the disk cache off, any request the memory cache cannot serve
            // downloads the url again.
            Glide.with(context).load(url)
                    .transform(new CircleCropTransform(context))
                    .placeholder(PlaceHolderIconFactory.provideDefCirclePlaceholder())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imageView);
        } catch (Exception ignored) {
        }
    }

    public static void loadImage(Fragment fragment, ImageView imageView, String url) {
        try {
            // Unlike the other Fragment overloads, this guard checks only that the fragment has an
            // activity, not whether that activity is finishing; TextUtils.isEmpty covers both a
            // null and an empty url.
            if (fragment == null || imageView == null || TextUtils.isEmpty(url) || fragment.getActivity() == null)
                return;
            // Glide.with(fragment) ties the request to the fragment's own lifecycle rather than
            // the whole activity's.
            Glide.with(fragment).load(url)
                    .placeholder(R.drawable.shape_default_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        } catch (Exception ignored) {
        }
    }

    public static void loadRoundImage(Fragment fragment, ImageView imageView, String url, int radiuDip) {
        try {
            // getActivity() returns null once the fragment is detached, so this guard must run
            // before the transform below uses it as a Context.
            if (fragment == null || imageView == null || url == null || "".equals(url) || fragment.getActivity() == null || fragment.getActivity().isFinishing())
                return;
            Glide.with(fragment).load(url)
                    .transform(new RoundedCornersTransform(fragment.getActivity(), radiuDip))
                    .placeholder(R.drawable.shape_default_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        } catch (Exception ignored) {
        }
    }

    public static void loadImage(Fragment fragment, ImageView imageView, int drawID) {
        try {
            if (fragment == null || imageView == null || drawID == 0 || fragment.getActivity() == null || fragment.getActivity().isFinishing())
                return;
            Glide.with(fragment).load(drawID)
                    .placeholder(R.drawable.shape_default_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imageView);
        } catch (Exception ignored) {
        }
    }

    public static void loadRoundImage(Fragment fragment, ImageView imageView, int drawID, int radiuDip) {
        try {
            if (fragment == null || imageView == null || drawID == 0 || fragment.getActivity() == null || fragment.getActivity().isFinishing())
                return;
            Glide.with(fragment).load(drawID)
                    .transform(new RoundedCornersTransform(fragment.getActivity(), radiuDip))
                    .placeholder(R.drawable.shape_default_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imageView);
        } catch (Exception ignored) {
        }
    }

    public static void loadFileImage(Fragment fragment, ImageView imageView, String url) {
        try {
            if (fragment == null || imageView == null || url == null || "".equals(url) || fragment.getActivity() == null || fragment.getActivity().isFinishing())
                return;
            Glide.with(fragment).load(new File(url))
                    .placeholder(R.drawable.shape_default_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imageView);
        } catch (Exception ignored) {
        }
    }

    public static void loadCircleImage(Fragment fragment, ImageView imageView, String url) {
        try {
            if (fragment == null || imageView == null || url == null || "".equals(url) || fragment.getActivity() == null || fragment.getActivity().isFinishing())
                return;
            Glide.with(fragment).load(url)
                    .transform(new CircleCropTransform(fragment.getActivity()))
                    .placeholder(PlaceHolderIconFactory.provideDefCirclePlaceholder())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imageView);
        } catch (Exception ignored) {
        }
    }

    public static void loadImage(Context context, ImageView imageView, String url) {
        try {
            // A plain Context offers no finishing check. If context is an Activity, Glide still
            // binds to it; otherwise the request follows the application lifecycle.
            if (context == null || imageView == null || url == null || "".equals(url)) {
                return;
            }
            Glide.with(context).load(url)
                    .placeholder(R.drawable.shape_default_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        } catch (Exception ignored) {
        }
    }

    public static void loadRoundImage(Context context, ImageView imageView, String url, int radiuDip) {
        try {
            if (context == null || imageView == null || TextUtils.isEmpty(url)) {
                return;
            }
            Glide.with(context).load(url)
                    .transform(new RoundedCornersTransform(context, radiuDip))
                    .placeholder(R.drawable.shape_default_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        } catch (Exception e) {
            // Here a failure is logged at info level with its message instead of being dropped
            // silently.
            Log.i("dev", "loadimg:" + e.getMessage());
        }
    }

    public static void loadImage(Context context, ImageView imageView, int drawID) {
        try {
            if (context == null || imageView == null || drawID == 0) {
                return;
            }
            // No placeholder is set, unlike the Activity and Fragment resource overloads.
            Glide.with(context)
                    .load(drawID)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imageView);
        } catch (Exception ignored) {
        }
    }

    public static void loadFileImage(Context context, ImageView imageView, String url) {
        try {
            if (context == null || imageView == null || url == null || "".equals(url)) {
                return;
            }
            Glide.with(context).load(new File(url))
                    .placeholder(R.drawable.shape_default_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imageView);
        } catch (Exception ignored) {
        }
    }

    public static void loadIntoDrawable(Context context, ImageView imageView, String url) {
        try {
            if (context == null || imageView == null || url == null || "".equals(url)) {
                return;
            }
            // A SimpleTarget built without a size loads the image at its original dimensions, and
            // the drawable is set by hand in onResourceReady. Because the target is not the
            // ImageView itself, Glide does not cancel an earlier request made for the same view,
            // and a failed load leaves the view as it was.
            Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(@NonNull GlideDrawable resource, @Nullable GlideAnimation<? super GlideDrawable> transition) {
                    imageView.setImageDrawable(resource);
                }
            });
        } catch (Exception ignored) {
        }
    }

    public static void loadIconIntoDrawable(Context context, ImageView imageView, String url) {
        try {
            if (context == null || imageView == null || url == null || "".equals(url)) {
                return;
            }
            // Same body as loadIntoDrawable.
            Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(@NonNull GlideDrawable resource, @Nullable GlideAnimation<? super GlideDrawable> transition) {
                    imageView.setImageDrawable(resource);
                }
            });
        } catch (Exception ignored) {
        }
    }

    public static void loadImageWithoutCatch(Activity context, ImageView imageView, String url) {
        // Same as the Activity url loadImage but without the try/catch, so any Glide exception,
        // such as the one for a destroyed activity, reaches the caller.
        if (context == null || context.isFinishing() || imageView == null || url == null || "".equals(url)) {
            return;
        }
        Glide.with(context).load(url)
                .placeholder(R.drawable.shape_default_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    public static void loadCircleImageSkipCache(Activity context, ImageView imageView, String url) {
        try {
            if (context == null || context.isFinishing() || imageView == null || url == null || "".equals(url)) {
                return;
            }
            // dontAnimate shows the result without a cross-fade. The signature from the current
            // time makes the cache key differ for calls in different milliseconds, so the memory
            // cache is never reused across them and, with the disk cache off, the url is fetched
            // on each such call. No placeholder is set.
            Glide.with(context).load(url)
                    .dontAnimate()
                    .transform(new CircleCropTransform(context))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .signature(new StringSignature("" + System.currentTimeMillis()))
                    .into(imageView);
        } catch (Exception ignored) {
        }
    }

    public static void preloadImage(Context context, String path, int width, int height) {
        try {
            // Nothing is checked first; a null context makes Glide throw and the catch swallows
            // it. The result is decoded into the caches at width×height without any view, so a
            // later request with the same size and transformations can be served from cache.
            Glide.with(context)
                    .load(path)
                    .preload(width, height);
        } catch (Exception ignored) {
        }
    }


    public static void loadImage(Context context, String path, SimpleTarget<GlideDrawable> target) {
        try {
            // The caller supplies and owns the target that receives the drawable; no argument is
            // checked first.
            Glide.with(context)
                    .load(path)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(target);
        } catch (Exception ignored) {
        }
    }

    public static void loadBitmap(Context context, String path, Target<Bitmap> target) {
        try {
            // asBitmap makes the target receive a decoded Bitmap instead of a GlideDrawable; on
            // failure the message is logged at error level.
            Glide.with(context)
                    .load(path)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(target);
        } catch (Exception e) {
            Logger.error("cz_tag", e.getMessage());
        }
    }


    /**
     * Cuts the largest centred square out of the bitmap and paints it as a circle whose diameter
     * is that square's side.
     */
    static class CircleCropTransform extends BitmapTransformation {

        public CircleCropTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(@Nullable BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            // outWidth and outHeight are not used; the circle size comes only from the decoded
            // bitmap.
            return circleCrop(pool, toTransform);
        }

        private Bitmap circleCrop(BitmapPool pool, Bitmap source) {
            if (source == null) return null;

            // For example, a 300×200 bitmap gives size 200, x = 50 and y = 0, so the square starts
            // 50 pixels from the left; for an odd difference, integer division drops the half
            // pixel.
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

            // A pooled size×size ARGB_8888 bitmap is reused when Glide has one, and a new one is
            // allocated otherwise; ARGB_8888 keeps an alpha channel for the area outside the
            // circle.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // The shader bitmap matches the canvas size and starts at its origin, so CLAMP matters
            // only at the very edges.
            paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            float r = size / 2f;
            // The centre and the radius are both size / 2, so the circle touches all four edges:
            // 100 for a 200-pixel square.
            canvas.drawCircle(r, r, r, paint);
            return result;
        }

        @Override
        public String getId() {
            // Glide puts this id into its cache keys; every instance returns the same class name,
            // and since the transform takes no parameters, all instances produce identical output.
            return getClass().getName();
        }

    }

    /**
     * Paints the whole bitmap, at its own size, as a rounded rectangle with the same corner radius
     * on both axes.
     */
    public static class RoundedCornersTransform extends BitmapTransformation {
        /**
         * Corner radius in pixels, fixed in the constructor.
         */
        private float radius = 0f;

        public RoundedCornersTransform(Context context) {
            // Defaults to a 5 dp radius.
            this(context, 5);
        }

        public RoundedCornersTransform(Context context, int radiuDip) {
            super(context);
            // Converts dp to pixels with the system display density, not the passed context's
            // resources: radiuDip 8 at density 2.0 gives 16 px.
            radius = Resources.getSystem().getDisplayMetrics().density * radiuDip;
        }

        @Override
        protected Bitmap transform(@Nullable BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            // As with the circle transform, the requested output size is ignored.
            return roundCorners(pool, toTransform);
        }

        private Bitmap roundCorners(BitmapPool pool, Bitmap source) {
            if (source == null) return null;

            // Reuses a pooled bitmap of the source's exact size when available, and allocates one
            // otherwise.
            Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            // The rectangle spans the full bitmap, so only the four corners are cut.
            RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
            canvas.drawRoundRect(rectF, radius, radius, paint);
            return result;
        }

        @Override
        public String getId() {
            // The id carries the rounded pixel radius so that transforms with different radii keep
            // separate cache entries; radii of 15.6 and 16.4 px both round to 16 and share an id.
            return getClass().getName() + Math.round(radius);
        }
    }

}
