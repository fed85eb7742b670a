/*
 * Implements PictureSelector's image-loading hooks with Glide and hands out one eagerly built
 * shared instance. All four loads first pass the context to ImageLoaderUtils.assertValidRequest
 * and do nothing when it returns false. The plain load goes straight into the ImageView. The
 * folder and grid loads decode to fixed square sizes and centre-crop. The preview load decodes a
 * Bitmap, and a custom target routes it to one of two views.
 */
package com.fenlerix.blecontrol.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * PictureSelector's image loading, done with Glide. Loads for a closing screen are skipped.
 */
public class GlideEngine implements ImageEngine {
    /**
     * Built when the class loads, so every createGlideEngine call returns this same object.
     */
    private static final GlideEngine instance = new GlideEngine();

    public static GlideEngine createGlideEngine() {
        return instance;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        if (ImageLoaderUtils.assertValidRequest(context)) {
            Glide.with(context).load(url).into(imageView);
        }
    }

    /**
     * The preview shows a long image in longImageView (then visible) and any other in imageView.
     */
    @Override
    public void loadImage(Context context, String url, ImageView imageView, SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        if (!ImageLoaderUtils.assertValidRequest(context)) {
            return;
        }
        // asBitmap makes the target receive a decoded Bitmap, which either view can take; the
        // target is still bound to imageView, so Glide's own placeholder and clear calls go there.
        Glide.with(context).asBitmap().load(url).into(new ImageViewTarget<Bitmap>(imageView) {
            @Override
            protected void setResource(Bitmap resource) {
                if (resource == null) {
                    return;
                }
                // The caller must have set longImageView's visibility before the load finishes,
                // because that visibility alone picks the view that gets the image.
                if (longImageView.getVisibility() == View.VISIBLE) {
                    longImageView.setImage(ImageSource.cachedBitmap(resource));
                } else {
                    imageView.setImageBitmap(resource);
                }
            }
        });
    }

    @Override
    public void loadFolderImage(Context context, String url, ImageView imageView) {
        if (ImageLoaderUtils.assertValidRequest(context)) {
            // Folder covers are requested at 180 x 180 and centre-cropped, so a 4000 x 3000 photo
            // is decoded small instead of at full size.
            Glide.with(context).asBitmap().load(url).override(180, 180).centerCrop().into(imageView);
        }
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        if (ImageLoaderUtils.assertValidRequest(context)) {
            // Grid cells use 200 x 200, slightly larger than folder covers, with the same centre
            // crop.
            Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView);
        }
    }
}
