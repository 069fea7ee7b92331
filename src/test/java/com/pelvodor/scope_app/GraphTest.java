/*
 * Checks StaticGraphFragment on its own: a short positive data set must keep its lowest points
 * inside the picture, getBitmap must return null before there is a view, and a graph built with no
 * arguments must survive activity recreation.
 */
package com.pelvodor.scope_app;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import graphPackage.StaticGraphFragment;

/**
 * The graph that Single Capture shows: its range, its picture and its saved state.
 */
@RunWith(RobolectricTestRunner.class)
public class GraphTest {

    @Test
    public void keepsTheLowestPointsOfPositiveDataInView() throws Exception {
        MainActivity a = Screens.launch().get();
        // The first array holds the y values. The first two points sit at y = 2, the data's
        // minimum, which is where clipping would show.
        final StaticGraphFragment graph = StaticGraphFragment.newInstance(
                new double[]{2, 2, 4}, new double[]{0, 0.05, 0.1}, 0);
        a.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, graph).commitNow();
        // Points are added after the fragment attaches, so the test waits until dataSet1 holds all
        // three.
        Screens.waitFor(() -> graph.getDataSet(graph.dataSet1).size() == 3);

        // The flat start at y = 2 is drawn a quarter of the way across.
        Bitmap image = graph.getBitmap();
        boolean line = false;
        for (int y = 0; y < image.getHeight() && !line; y++) {
            // If x spans 0 to 0.1, the column at width / 4 sits at x = 0.025, on the flat segment
            // between the first two points. The line colour anywhere in that column shows y = 2
            // stays on screen.
            line = image.getPixel(image.getWidth() / 4, y) == Color.rgb(239, 113, 20);
        }
        assertTrue("the lowest points are drawn", line);
    }

    @Test
    public void hasNoPictureWithoutAViewAndSurvivesRecreationWithoutPoints() {
        // A fragment that has never been attached has no view, so getBitmap returns null.
        assertNull(StaticGraphFragment.newInstance(new double[]{1}, new double[]{0}, 0).getBitmap());

        ActivityController<MainActivity> c = Screens.launch();
        FragmentManager fm = c.get().getSupportFragmentManager();
        // A fragment built with the no-argument constructor has no points. Recreation must still
        // rebuild it and keep it under its "graph" tag.
        fm.beginTransaction().add(R.id.fragment_container, new StaticGraphFragment(), "graph").commitNow();
        c.recreate();
        Screens.idle();
        assertTrue(c.get().getSupportFragmentManager().findFragmentByTag("graph") instanceof StaticGraphFragment);
    }
}
