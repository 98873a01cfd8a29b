/*
 * Tests of the rect queries in BaseRect and BaseRectF, reached through KtRect and KtRectF, and of
 * rounding a float rect into an integer one.
 */
package io.garrania.geokt

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class RectTest {
    @Test
    fun intRectQueries() {
        val rect = KtRect(0, 0, 10, 6)
        // The centers are exact here: 10/2 = 5 and 6/2 = 3.
        assertEquals(listOf(10, 6, 5, 3), listOf(rect.width(), rect.height(), rect.centerX(), rect.centerY()))
        // Rects that share only the corner (10, 6) still count as intersecting.
        assertTrue(rect.intersects(KtRect(10, 6, 20, 20)))
        assertTrue(rect.intersects(10, 0, 20, 6))
        // An empty argument never intersects, even when it lies inside.
        assertFalse(rect.intersects(KtRect(2, 2, 2, 4)))
        // An empty receiver does not intersect either.
        assertFalse(KtRect(5, 0, 5, 6).intersects(0, 0, 10, 6))
        assertTrue(rect.contains(0, 0))
        // The left and top edges contain points, but a point on the right edge x = 10 is outside.
        assertFalse(rect.contains(10, 5))
        assertTrue(rect.contains(KtRect(0, 0, 10, 6)))
        // An empty rect is not contained, even though it lies inside.
        assertFalse(rect.contains(KtRect(1, 1, 1, 1)))
        assertTrue(rect.contains(2, 2, 8, 6))
        // A float rect within the int edges is contained; reaching 10.5 is not.
        assertTrue(rect.contains(KtRectF(0.5f, 0.5f, 9.5f, 6f)))
        assertFalse(rect.contains(KtRectF(0.5f, 0.5f, 10.5f, 6f)))
        assertTrue(KtRect(3, 0, 3, 6).isEmpty())
    }

    @Test
    fun floatRectQueries() {
        val rect = KtRectF(0f, 0f, 5f, 3f)
        assertEquals(listOf(5f, 3f, 2.5f, 1.5f), listOf(rect.width(), rect.height(), rect.centerX(), rect.centerY()))
        // Float rects also intersect when they touch only at a corner.
        assertTrue(rect.intersects(KtRectF(5f, 3f, 6f, 4f)))
        assertFalse(rect.intersects(5.1f, 0f, 6f, 3f))
        assertFalse(rect.intersects(KtRectF(1f, 1f, 1f, 2f)))
        assertTrue(rect.contains(0f, 2.9f))
        // A point on the bottom edge y = 3 is outside.
        assertFalse(rect.contains(1f, 3f))
        assertTrue(rect.contains(KtRectF(1f, 1f, 5f, 3f)))
        assertFalse(rect.contains(0f, 0f, 5f, 3.5f))
        assertTrue(rect.contains(KtRect(0, 0, 5, 3)))
        assertFalse(rect.contains(KtRect(0, 0, 6, 3)))
        // An inverted receiver (top 4 > bottom 3) contains nothing.
        assertFalse(KtRectF(0f, 4f, 5f, 3f).contains(KtRect(1, 1, 2, 2)))
    }

    @Test
    fun roundAndRoundOut() {
        val dst = KtRect()
        KtRectF(1.5f, -1.5f, 2.4f, 3.6f).round(dst)
        // The expected rounding sends halves upward: 1.5 → 2 and −1.5 → −1, while 2.4 → 2 and 3.6
        // → 4.
        assertEquals(KtRect(2, -1, 2, 4), dst)
        // roundOut floors left and top and ceils right and bottom: 0.2 → 0, 0.7 → 0, 3.1 → 4 and
        // 4.0 → 4.
        KtRectF(0.2f, 0.7f, 3.1f, 4.0f).roundOut(dst)
        assertEquals(KtRect(0, 0, 4, 4), dst)
    }
}
