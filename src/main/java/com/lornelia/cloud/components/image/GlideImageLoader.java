/*
 * Implements the IDLImageLoader interface over the Glide API of GlideDrawable and
 * DrawableRequestBuilder. The shorter url overloads all pass a size of 0 and/or a null listener
 * into the five-argument version, which holds the real logic. The resource-id overloads and
 * loadAsBitmap build their own requests. Each request starts from the stored application context
 * rather than a screen's.
 */
package com.lornelia.cloud.components.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.lornelia.gamestream.core.loader.IDLImageCallback;
import com.lornelia.gamestream.core.loader.IDLImageLoader;

/**
 * DLImageLoader's image library: Glide. A size of 0 loads the image at its own size.
 */
public class GlideImageLoader implements IDLImageLoader {
    private final Context context;

    public GlideImageLoader(Context context) {
        // Using the application context keeps no reference to a screen. It also ties requests to
        // the app's lifecycle, so they are not paused or cleared when an activity stops.
        this.context = context.getApplicationContext();
    }

    @Override
    public void displayImage(ImageView imageView, String imageUrl) {
        displayImage(imageView, imageUrl, 0, 0, null);
    }

    @Override
    public void displayImage(ImageView imageView, String imageUrl, int reqWidth, int reqHeight) {
        displayImage(imageView, imageUrl, reqWidth, reqHeight, null);
    }

    @Override
    public void displayImage(ImageView imageView, String imageUrl, IDLImageCallback listener) {
        displayImage(imageView, imageUrl, 0, 0, listener);
    }

    @Override
    public void displayImage(ImageView imageView, String imageUrl, int reqWidth, int reqHeight, final IDLImageCallback listener) {
        DrawableRequestBuilder<String> request = Glide.with(context).load(imageUrl);
        // Both sides must be positive. For 200 by 0 no override is applied, and the request uses
        // Glide's default sizing.
        if (reqWidth > 0 && reqHeight > 0) {
            request = request.override(reqWidth, reqHeight);
        }
        if (listener != null) {
            request = request.listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    listener.onFail(e);
                    // Returning false lets Glide go on with its normal failure handling on the
                    // ImageView after the callback runs.
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                               boolean isFromMemoryCache, boolean isFirstResource) {
                    listener.onSuccess();
                    // Returning false lets Glide still set the drawable into the ImageView.
                    // Returning true would stop that.
                    return false;
                }
            });
        }
        request.into(imageView);
    }

    @Override
    public void displayImage(ImageView imageView, int resId) {
        Glide.with(context).load(resId).into(imageView);
    }

    @Override
    public void displayImage(ImageView imageView, int resId, int reqWidth, int reqHeight) {
        // Unlike the url overload, the sizes go to override without the positivity check.
        Glide.with(context).load(resId).override(reqWidth, reqHeight).into(imageView);
    }

    @Override
    public void loadAsBitmap(Context context, final String imageUrl, int reqWidth, int reqHeight, final IDLImageCallback listener) {
        boolean sized = reqWidth > 0 && reqHeight > 0;
        // For 0 by 300 the target asks for Target.SIZE_ORIGINAL on both sides, so the bitmap is
        // decoded at the image's own size.
        Glide.with(this.context).load(imageUrl).asBitmap().into(new SimpleTarget<Bitmap>(
                sized ? reqWidth : Target.SIZE_ORIGINAL, sized ? reqHeight : Target.SIZE_ORIGINAL) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // The url is passed back with the bitmap so one listener can tell apart results
                // from several loads. A null listener just drops the result.
                if (listener != null) listener.onSuccess(imageUrl, resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                if (listener != null) listener.onFail(e);
            }
        });
    }
}
