/*
 * Checks that AppContext.getInstance throws a RuntimeException until initialize is called, and
 * that initialize keeps the application, not the activity, as its context. A second initialize
 * with another activity returns the same instance and leaves the kept application in place.
 */
package com.evdavex;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Activity;

import com.uzmap.pkg.EntranceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * AppContext.
 */
@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

    @Test
    public void getInstanceThrowsUntilInitializeWhichKeepsTheApplication() {
        assertThrows(RuntimeException.class, AppContext::getInstance);
        Activity activity = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        AppContext context = AppContext.initialize(activity);
        assertSame(context, AppContext.getInstance());
        assertSame(RuntimeEnvironment.getApplication(), AppContext.getContext());
        assertSame(context, AppContext.initialize(Robolectric.buildActivity(EntranceActivity.class).get()));
        assertSame(RuntimeEnvironment.getApplication(), AppContext.getContext());
    }
}
