/*
 * Loads an image from a URL with Glide and sets the decoded Drawable as the background of a
 * layout, through five static methods that build the same request and differ only in the layout
 * type they accept. Each call returns at once, and the background changes later, on the main
 * thread, when Glide delivers the image. Glide.with ties the request to the Context passed in, so
 * when that Context is an Activity the load follows that Activity's lifecycle.
 */
package app.media;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.bumptech.glide.Glide;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Utility class for loading Glide backgrounds into layouts.
 */
public class BackgroundLoader {

    public static void loadIntoFrameLayout(Context context, String url, FrameLayout frame) {
        // A CustomTarget built with no size asks Glide for the image at its original size, not
        // scaled to the frame. A failed load, including a null url, sets no background here,
        // because only the ready and cleared callbacks are overridden.
        Glide.with(context)
                .asDrawable()
                .load(url)
                .into(new CustomTarget<Drawable>() {
                    // Left empty, so when Glide clears the request the drawable already set stays
                    // as the background.
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }

                    @Override
                    public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                        frame.setBackground(drawable);
                    }
                });
    }

    public static void loadIntoLinearLayout(Context context, String url, LinearLayout layout) {
        Glide.with(context)
                .asDrawable()
                .load(url)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }

                    @Override
                    public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                        layout.setBackground(drawable);
                    }
                });
    }

    public static void loadIntoRelativeLayout(Context context, String url, RelativeLayout layout) {
        Glide.with(context)
                .asDrawable()
                .load(url)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }

                    @Override
                    public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                        layout.setBackground(drawable);
                    }
                });
    }

    public static void loadIntoConstraintLayout(Context context, String url, ConstraintLayout layout) {
        Glide.with(context)
                .asDrawable()
                .load(url)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }

                    @Override
                    public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                        layout.setBackground(drawable);
                    }
                });
    }

    /**
     * Same request and callbacks as loadIntoFrameLayout; only the view that receives the
     * background differs.
     */
    public static void loadIntoCoordinatorLayout(Context context, String url, CoordinatorLayout coordinator) {
        Glide.with(context)
                .asDrawable()
                .load(url)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }

                    @Override
                    public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                        coordinator.setBackground(drawable);
                    }
                });
    }
}
