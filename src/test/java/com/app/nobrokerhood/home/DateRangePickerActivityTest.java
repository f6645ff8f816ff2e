/*
 * Drives the date range picker through Robolectric and checks that pressing its button with
 * nothing picked finishes the activity with result code 100 and a range from today to tomorrow.
 */
package com.app.nobrokerhood.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.DateRangePickerActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The range picker returns its range under result code 100; one picked day becomes a one-day span. */
@RunWith(RobolectricTestRunner.class)
public class DateRangePickerActivityTest {

    @Test
    public void doneReturnsTodayToTomorrow() {
        DateRangePickerActivity activity = Robolectric.buildActivity(DateRangePickerActivity.class,
                new Intent().putExtra("PAST", true)).setup().get();
        // No date is picked before this click, so the returned range is a single day starting
        // today.
        activity.findViewById(R.id.button).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(100, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), result.getStringExtra("START_DATE"));
        // Only the date prefix of END_DATE is compared, so any text after the dd/MM/yyyy part
        // still passes.
        assertTrue(result.getStringExtra("END_DATE").startsWith(new SimpleDateFormat("dd/MM/yyyy").format(tomorrow.getTime())));
        // 24 × 3600 × 1000 = 86,400,000 ms, so the two range longs must lie exactly one day apart.
        assertEquals(24L * 3600 * 1000, result.getLongExtra("END_DATE_RANGE", 0) - result.getLongExtra("START_DATE_RANGE", 0));
    }
}
