/*
 * Checks that the static instance MyApplication exposes is, by identity, the application object
 * Robolectric created from the manifest.
 */
package com.meldetra.koilivewallpaper.matrix;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    @Test
    public void theManifestsApplicationIsTheInstance() {
        assertSame(RuntimeEnvironment.getApplication(), MyApplication.getInstance());
    }
}
