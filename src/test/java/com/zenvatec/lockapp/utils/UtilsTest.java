/*
 * Robolectric tests pinning down three utility contracts. encryptedString gives a stable,
 * case-sensitive 64-digit lowercase hex digest, isEmailValid rejects input without an @ or a
 * domain, and fastblur returns a blurred copy.
 */
package com.zenvatec.lockapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Bitmap and Color are Android classes, so the tests run on Robolectric's implementations of them.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void encryptedStringIsAFixedOneWayHexDigest() {
        String digest = Utils.encryptedString("secret");
        assertTrue(digest.matches("[0-9a-f]{64}"));
        assertEquals(digest, Utils.encryptedString("secret"));
        assertNotEquals(digest, Utils.encryptedString("secreT"));
    }

    @Test
    public void emailMustHaveANameAndADomain() {
        assertTrue(Utils.isEmailValid("ana@example.com"));
        assertFalse(Utils.isEmailValid("ana.example.com"));
        assertFalse(Utils.isEmailValid("ana@"));
        assertFalse(Utils.isEmailValid(""));
    }

    @Test
    public void fastblurAveragesNeighboursAndKeepsTheSource() {
        Bitmap source = Bitmap.createBitmap(5, 1, Bitmap.Config.ARGB_8888);
        source.setPixel(2, 0, Color.WHITE);
        Bitmap blurred = ImageUtils.fastblur(source, 1);
        assertEquals(Color.WHITE, source.getPixel(2, 0));
        // Radius 1 averages each pixel with its two neighbours: (255 + 0 + 0) / 3 = 85 on every
        // channel, alpha included, because a new bitmap's pixels start fully transparent.
        assertEquals(255 / 3, Color.alpha(blurred.getPixel(2, 0)));
        assertEquals(255 / 3, Color.red(blurred.getPixel(1, 0)));
        assertEquals(255 / 3, Color.red(blurred.getPixel(3, 0)));
        // Pixel 0 lies two pixels from the white one, beyond radius 1, so it stays zero.
        assertEquals(0, Color.red(blurred.getPixel(0, 0)));
    }
}
