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

import com.bumptech.glide.f.b.j;
import com.bumptech.glide.f.b.m;
import com.bumptech.glide.g.d_2;
import com.bumptech.glide.l;
import com.bumptech.glide.load.b.c_2;
import com.bumptech.glide.load.resource.b.b_2;
import com.bumptech.glide.load.resource.bitmap.e_2;
import com.lornelia.cloud.R;
import com.lornelia.gamestream.core.utils.PlaceHolderIconFactory;
import com.fennevia.util.Logger;

import java.io.File;

public class ImageLoader {


    public static void loadImage(Activity context, ImageView imageView, String url) {
        try {
            if (context == null || context.isFinishing() || imageView == null || url == null || "".equals(url)) {
                return;
            }
            l.a(context).a(url)
                    .d(R.drawable.shape_default_placeholder)
                    .a(c_2.ALL)
                    .a(imageView);
        } catch (Exception ignored) {
        }
    }

    public static void loadRoundImage(Activity context, ImageView imageView, String url, int radiuDip) {
        try {
            if (context == null || context.isFinishing() || imageView == null || url == null || "".equals(url)) {
                return;
            }
            l.a(context).a(url)
                    .a(new RoundedCornersTransform(context, radiuDip))
                    .d(R.drawable.shape_default_placeholder)
                    .a(c_2.ALL)
                    .a(imageView);
        } catch (Exception ignored) {
        }
    }

    public static void loadRoundImage(Activity context, ImageView imageView, String url, int width, int height, int radiuDip) {
        try {
            if (context == null || context.isFinishing() || imageView == null || url == null || "".equals(url)) {
                return;
            }
            l.a(context).a(url)
                    .e(width, height)
                    .e()
                    .a(new RoundedCornersTransform(context, radiuDip))
                    .d(R.drawable.shape_default_placeholder)
                    .a(c_2.ALL)
                    .a(imageView);
        } catch (Exception ignored) {
        }
    }

    public static void loadRoundImageWithoutPlaceholder(Activity context, ImageView imageView, String url, int width, int height, int radiuDip) {
        try {
            if (context == null || context.isFinishing() || imageView == null || url == null || "".equals(url)) {
                return;
            }
            l.a(context).a(url)
                    .e(width, height)
                    .e()
                    .a(new RoundedCornersTransform(context, radiuDip))
                    .a(c_2.ALL)
                    .a(imageView);
        } catch (Exception ignored) {
        }
    }

    public static void loadImage(Activity context, ImageView imageView, int drawID) {
        try {
            if (context == null || context.isFinishing() || imageView == null || drawID == 0) {
                return;
            }
            l.a(context).a(drawID)
                    .d(R.drawable.shape_default_placeholder)
                    .a(c_2.NONE)
                    .a(imageView);
        } catch (Exception ignored) {
        }
    }

    public static void loadFileImage(Activity context, ImageView imageView, String url) {
        try {
            if (context == null || context.isFinishing() || imageView == null || url == null || "".equals(url)) {
                return;
            }
            l.a(context).a(new File(url))
                    .d(R.drawable.shape_default_placeholder)
                    .a(c_2.NONE)
                    .a(imageView);
        } catch (Exception ignored) {
        }
    }

    public static void loadRoundImage(Activity context, ImageView imageView, int drawID, int radiuDip) {
        try {
            if (context == null || context.isFinishing() || imageView == null || drawID == 0) {
                return;
            }
            l.a(context).a(drawID)
                    .a(new RoundedCornersTransform(context, radiuDip))
                    .d(R.drawable.shape_default_placeholder)
                    .a(c_2.NONE)
                    .a(imageView);
        } catch (Exception ignored) {
        }
    }

    public static void loadCircleImage(Activity context, ImageView imageView, String url) {
        try {
            if (context == null || context.isFinishing() || imageView == null || url == null || "".equals(url)) {
                return;
            }
            l.a(context).a(url)
                    .a(new CircleCropTransform(context))
                    .d(PlaceHolderIconFactory.provideDefCirclePlaceholder())
                    .a(c_2.NONE)
                    .a(imageView);
        } catch (Exception ignored) {
        }
    }

    public static void loadImage(Fragment fragment, ImageView imageView, String url) {
        try {
            if (fragment == null || imageView == null || TextUtils.isEmpty(url) || fragment.getActivity() == null)
                return;
            l.a(fragment).a(url)
                    .d(R.drawable.shape_default_placeholder)
                    .a(c_2.ALL)
                    .a(imageView);
        } catch (Exception ignored) {
        }
    }

    public static void loadRoundImage(Fragment fragment, ImageView imageView, String url, int radiuDip) {
        try {
            if (fragment == null || imageView == null || url == null || "".equals(url) || fragment.getActivity() == null || fragment.getActivity().isFinishing())
                return;
            l.a(fragment).a(url)
                    .a(new RoundedCornersTransform(fragment.getActivity(), radiuDip))
                    .d(R.drawable.shape_default_placeholder)
                    .a(c_2.ALL)
                    .a(imageView);
        } catch (Exception ignored) {
        }
    }

    public static void loadImage(Fragment fragment, ImageView imageView, int drawID) {
        try {
            if (fragment == null || imageView == null || drawID == 0 || fragment.getActivity() == null || fragment.getActivity().isFinishing())
                return;
            l.a(fragment).a(drawID)
                    .d(R.drawable.shape_default_placeholder)
                    .a(c_2.NONE)
                    .a(imageView);
        } catch (Exception ignored) {
        }
    }

    public static void loadRoundImage(Fragment fragment, ImageView imageView, int drawID, int radiuDip) {
        try {
            if (fragment == null || imageView == null || drawID == 0 || fragment.getActivity() == null || fragment.getActivity().isFinishing())
                return;
            l.a(fragment).a(drawID)
                    .a(new RoundedCornersTransform(fragment.getActivity(), radiuDip))
                    .d(R.drawable.shape_default_placeholder)
                    .a(c_2.NONE)
                    .a(imageView);
        } catch (Exception ignored) {
        }
    }

    public static void loadFileImage(Fragment fragment, ImageView imageView, String url) {
        try {
            if (fragment == null || imageView == null || url == null || "".equals(url) || fragment.getActivity() == null || fragment.getActivity().isFinishing())
                return;
            l.a(fragment).a(new File(url))
                    .d(R.drawable.shape_default_placeholder)
                    .a(c_2.NONE)
                    .a(imageView);
        } catch (Exception ignored) {
        }
    }

    public static void loadCircleImage(Fragment fragment, ImageView imageView, String url) {
        try {
            if (fragment == null || imageView == null || url == null || "".equals(url) || fragment.getActivity() == null || fragment.getActivity().isFinishing())
                return;
            l.a(fragment).a(url)
                    .a(new CircleCropTransform(fragment.getActivity()))
                    .d(PlaceHolderIconFactory.provideDefCirclePlaceholder())
                    .a(c_2.NONE)
                    .a(imageView);
        } catch (Exception ignored) {
        }
    }

    public static void loadImage(Context context, ImageView imageView, String url) {
        try {
            if (context == null || imageView == null || url == null || "".equals(url)) {
                return;
            }
            l.c(context).a(url)
                    .d(R.drawable.shape_default_placeholder)
                    .a(c_2.ALL)
                    .a(imageView);
        } catch (Exception ignored) {
        }
    }

    public static void loadRoundImage(Context context, ImageView imageView, String url, int radiuDip) {
        try {
            if (context == null || imageView == null || TextUtils.isEmpty(url)) {
                return;
            }
            l.c(context).a(url)
                    .a(new RoundedCornersTransform(context, radiuDip))
                    .d(R.drawable.shape_default_placeholder)
                    .a(c_2.ALL)
                    .a(imageView);
        } catch (Exception e) {
            Log.i("dev", "loadimg:" + e.getMessage());
        }
    }

    public static void loadImage(Context context, ImageView imageView, int drawID) {
        try {
            if (context == null || imageView == null || drawID == 0) {
                return;
            }
            l.c(context)
                    .a(drawID)
                    .a(c_2.NONE)
                    .a(imageView);
        } catch (Exception ignored) {
        }
    }

    public static void loadFileImage(Context context, ImageView imageView, String url) {
        try {
            if (context == null || imageView == null || url == null || "".equals(url)) {
                return;
            }
            l.c(context).a(new File(url))
                    .d(R.drawable.shape_default_placeholder)
                    .a(c_2.NONE)
                    .a(imageView);
        } catch (Exception ignored) {
        }
    }

    public static void loadIntoDrawable(Context context, ImageView imageView, String url) {
        try {
            if (context == null || imageView == null || url == null || "".equals(url)) {
                return;
            }
            l.c(context).a(url).a(c_2.ALL).b(new j<b_2>() {
                @Override
                public void a(@NonNull b_2 resource, @Nullable com.bumptech.glide.f.a.c_2<? super b_2> transition) {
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
            l.c(context).a(url).a(c_2.ALL).b(new j<b_2>() {
                @Override
                public void a(@NonNull b_2 resource, @Nullable com.bumptech.glide.f.a.c_2<? super b_2> transition) {
                    imageView.setImageDrawable(resource);
                }
            });
        } catch (Exception ignored) {
        }
    }

    public static void loadImageWithoutCatch(Activity context, ImageView imageView, String url) {
        if (context == null || context.isFinishing() || imageView == null || url == null || "".equals(url)) {
            return;
        }
        l.a(context).a(url)
                .d(R.drawable.shape_default_placeholder)
                .a(c_2.ALL)
                .a(imageView);
    }

    public static void loadCircleImageSkipCache(Activity context, ImageView imageView, String url) {
        try {
            if (context == null || context.isFinishing() || imageView == null || url == null || "".equals(url)) {
                return;
            }
            l.a(context).a(url)
                    .g()
                    .a(new CircleCropTransform(context))
                    .a(c_2.NONE)
                    .a(new d_2("" + System.currentTimeMillis()))
                    .a(imageView);
        } catch (Exception ignored) {
        }
    }

    public static void preloadImage(Context context, String path, int width, int height) {
        try {
            l.c(context)
                    .a(path)
                    .a(width, height);
        } catch (Exception ignored) {
        }
    }


    public static void loadImage(Context context, String path, j<b_2> target) {
        try {
            l.c(context)
                    .a(path)
                    .a(c_2.ALL)
                    .b(target);
        } catch (Exception ignored) {
        }
    }

    public static void loadBitmap(Context context, String path, m<Bitmap> target) {
        try {
            l.c(context)
                    .a(path)
                    .j()
                    .a(c_2.ALL)
                    .b(target);
        } catch (Exception e) {
            Logger.error("cz_tag", e.getMessage());
        }
    }


    static class CircleCropTransform extends e_2 {

        public CircleCropTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap a(@Nullable com.bumptech.glide.load.b.a.c_2 pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            return circleCrop(pool, toTransform);
        }

        private Bitmap circleCrop(com.bumptech.glide.load.b.a.c_2 pool, Bitmap source) {
            if (source == null) return null;

            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

            Bitmap result = pool.a(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }

        @Override
        public String a() {
            return getClass().getName();
        }

    }

    public static class RoundedCornersTransform extends e_2 {
        private float radius = 0f;

        public RoundedCornersTransform(Context context) {
            this(context, 5);
        }

        public RoundedCornersTransform(Context context, int radiuDip) {
            super(context);
            radius = Resources.getSystem().getDisplayMetrics().density * radiuDip;
        }

        @Override
        protected Bitmap a(@Nullable com.bumptech.glide.load.b.a.c_2 pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            return roundCorners(pool, toTransform);
        }

        private Bitmap roundCorners(com.bumptech.glide.load.b.a.c_2 pool, Bitmap source) {
            if (source == null) return null;

            Bitmap result = pool.a(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
            canvas.drawRoundRect(rectF, radius, radius, paint);
            return result;
        }

        @Override
        public String a() {
            return getClass().getName() + Math.round(radius);
        }
    }

}
