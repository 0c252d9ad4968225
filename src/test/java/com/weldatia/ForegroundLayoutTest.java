package com.weldatia;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.google.android.material.internal.ForegroundLinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForegroundLayoutTest {

    /** Draws the foreground into a 100x100 layout with 20px left padding; returns where it went. */
    private static List<Rect> draw(Activity activity, String insidePadding) {
        ForegroundLinearLayout layout = new ForegroundLinearLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.foreground, "@drawable/modfav")
                .addAttribute(android.R.attr.foregroundGravity, "center")
                .addAttribute(R.attr.foregroundInsidePadding, insidePadding).build());
        assertNotNull(layout.getForeground());
        List<Rect> drawn = new ArrayList<>();
        layout.setForeground(new ColorDrawable(0xffcc3333) {
            @Override public int getIntrinsicWidth() { return 20; }
            @Override public int getIntrinsicHeight() { return 20; }
            @Override public void draw(Canvas canvas) { drawn.add(new Rect(getBounds())); }
        });
        layout.setPadding(20, 0, 0, 0);
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 100, 100);
        layout.draw(new Canvas());
        return drawn;
    }

    @Test
    public void drawsItsForegroundWhereItsAttributesPlaceIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(List.of(new Rect(40, 40, 60, 60)), draw(activity, "true"));
        assertEquals(List.of(new Rect(50, 40, 70, 60)), draw(activity, "false"));
    }

    @Test
    public void aForegroundSetAfterLayoutIsPlacedOnTheNextDraw() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ForegroundLinearLayout layout = new ForegroundLinearLayout(activity, Robolectric.buildAttributeSet().addAttribute(android.R.attr.foreground, "@drawable/modfav")
                .addAttribute(android.R.attr.foregroundGravity, "center").build());
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 100, 100);
        layout.draw(new Canvas());
        ColorDrawable foreground = new ColorDrawable(0xffcc3333) {
            @Override public int getIntrinsicWidth() { return 20; }
            @Override public int getIntrinsicHeight() { return 20; }
        };
        layout.setForeground(foreground);
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 100, 100);
        layout.draw(new Canvas());
        assertEquals(new Rect(40, 40, 60, 60), foreground.getBounds());
    }
}
