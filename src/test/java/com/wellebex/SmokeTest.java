package com.wellebex;

import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.hybrid.manager.PageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void resumedActivityIsCurrent() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(a, HybridApplication.getInstance().getPageManager().getCurrentActivity());
    }
}
