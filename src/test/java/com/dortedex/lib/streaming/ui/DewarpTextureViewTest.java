/*
 * Checks that a DewarpTextureView built with the context-and-attributes constructor, as layout
 * inflation uses, accepts setDewarpInfo before it has any surface; the test passes when nothing is
 * thrown.
 */
package com.dortedex.lib.streaming.ui;

import com.dortedex.lib.streaming.data.DewarpInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DewarpTextureViewTest {

    @Test
    public void viewFromALayoutTakesItsDewarpInfoBeforeItHasASurface() {
        DewarpTextureView view = new DewarpTextureView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        view.setDewarpInfo(new DewarpInfo(new DewarpInfo.LensParameters(0.1, 0.2, 0.3, 960, 540), 0));
    }
}
