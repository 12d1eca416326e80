package com.telralor.stamp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.github.mikephil.charting.charts.LineChart;
import com.telralor.stamp.R;
import com.telralor.stamp.ui.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Job 38: the home feed of main tab 0, its seven-day index drawn as a line (NATIVE graphics). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeFeedTest extends CoreTestBase {

    @Test
    public void feedShowsBannerMessagesIndexNoticeAndLists() throws Exception {
        MainActivity a = start(MainActivity.class, null);
        LineChart chart = a.findViewById(R.id.mLineChart);
        ViewFlipper flipper = a.findViewById(R.id.flipper);
        RecyclerView recent = a.findViewById(R.id.mRVRecent);
        RecyclerView forecasts = a.findViewById(R.id.mRVPrediaction);
        RecyclerView recommends = a.findViewById(R.id.mRVRecommend);
        // All five conditions are polled together, so no assertion below runs before its part of
        // the feed is filled.
        waitFor(() -> chart.getData() != null && flipper.getChildCount() == 2
                && recent.getAdapter().getItemCount() > 0 && forecasts.getAdapter().getItemCount() > 0
                && recommends.getAdapter().getItemCount() > 0);

        assertEquals(7, ((com.github.mikephil.charting.data.LineDataSet) chart.getData().getDataSetByIndex(0)).getEntryCount());
        assertTrue(text(flipper).contains("2020年生肖邮票预售开始"));
        assertTrue(((TextView) a.findViewById(R.id.tv_foreShowContent)).getText().toString().contains("庚子年"));
        waitFor(() -> findPager(a.findViewById(R.id.banner)).getAdapter().getCount() > 0);

        // the chart draws its line in the data set's colour
        chart.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
        // An exact measure and layout give a fixed 480x240 area, so the pixel count does not
        // depend on the window size.
        chart.layout(0, 0, 480, 240);
        Bitmap bmp = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bmp));
        // Only exact colour matches count, so antialiased edge pixels in other shades are left
        // out.
        int line = 0;
        for (int y = 0; y < bmp.getHeight(); y++)
            for (int x = 0; x < bmp.getWidth(); x++)
                if (bmp.getPixel(x, y) == Color.parseColor("#0A674A")) line++;
        assertTrue("line pixels: " + line, line > 60);
        new java.io.File("target/screenshots").mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/screenshots/home-index-chart.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static ViewPager findPager(View v) {
        // Returns the first ViewPager in depth-first order, or null when the tree has none.
        if (v instanceof ViewPager) return (ViewPager) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ViewPager p = findPager(((ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        return null;
    }
}
