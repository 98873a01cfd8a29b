/*
 * Tests of the in-place edits of MutableRectInterface on KtRect and KtRectF.
 */
package io.garrania.geokt

import kotlin.test.Test
import kotlin.test.assertEquals

class RectEditTest {
    @Test
    fun intRectMovesAndSorts() {
        // Inset 2 from left and right and 3 from top and bottom.
        assertEquals(KtRect(2, 3, 8, 7), KtRect(0, 0, 10, 10).apply { inset(2, 3) })
        assertEquals(KtRect(5, 5, 15, 15), KtRect(0, 0, 10, 10).apply { offset(5, 5) })
        // offsetTo moves the corner to (1, 1) and keeps the size of 10.
        assertEquals(KtRect(1, 1, 11, 11), KtRect(0, 0, 10, 10).apply { offsetTo(1, 1) })
        // The point (15, 5) lies beyond only the right edge, so only right moves.
        assertEquals(KtRect(0, 0, 15, 10), KtRect(0, 0, 10, 10).apply { union(15, 5) })
        // Both the horizontal and the vertical pair are inverted here, and both are swapped.
        assertEquals(KtRect(1, 2, 5, 6), KtRect(5, 6, 1, 2).apply { sort() })
    }

    @Test
    fun intRectUnionAndIntersect() {
        // The receiver has zero width, so it is replaced by the argument rather than merged with
        // it.
        assertEquals(KtRect(2, 2, 4, 4), KtRect(5, 5, 5, 9).apply { union(KtRect(2, 2, 4, 4)) })
        // A zero-width argument leaves the receiver unchanged.
        assertEquals(KtRect(0, 0, 10, 10), KtRect(0, 0, 10, 10).apply { union(20, 20, 20, 30) })
        // Merged corner by corner: left drops to −5 and bottom grows to 12.
        assertEquals(KtRect(-5, 0, 10, 12), KtRect(0, 0, 10, 10).apply { union(-5, 2, 3, 12) })
        // Clipped to the overlap: top rises to 0 from the receiver and bottom drops to 4 from the
        // argument.
        assertEquals(KtRect(5, 0, 10, 4), KtRect(0, 0, 10, 10).apply { intersect(KtRect(5, -5, 15, 4)) })
        // With no overlap the rect keeps its edges instead of becoming empty.
        assertEquals(KtRect(0, 0, 10, 10), KtRect(0, 0, 10, 10).apply { intersect(11, 0, 20, 10) })
    }

    @Test
    fun floatRectMovesAndSorts() {
        assertEquals(KtRectF(2f, 3f, 8f, 7f), KtRectF(0f, 0f, 10f, 10f).apply { inset(2f, 3f) })
        assertEquals(KtRectF(5f, 5f, 15f, 15f), KtRectF(0f, 0f, 10f, 10f).apply { offset(5f, 5f) })
        assertEquals(KtRectF(1f, 1f, 11f, 11f), KtRectF(0f, 0f, 10f, 10f).apply { offsetTo(1f, 1f) })
        assertEquals(KtRectF(0f, 0f, 15f, 10f), KtRectF(0f, 0f, 10f, 10f).apply { union(15f, 5f) })
        // The float sort swaps both inverted pairs, just as the int sort does.
        assertEquals(KtRectF(1f, 2f, 5f, 6f), KtRectF(5f, 6f, 1f, 2f).apply { sort() })
    }

    @Test
    fun floatRectUnionAndIntersect() {
        // An empty float receiver takes the argument whole.
        assertEquals(KtRectF(2f, 2f, 4f, 4f), KtRectF(5f, 5f, 5f, 9f).apply { union(KtRectF(2f, 2f, 4f, 4f)) })
        assertEquals(KtRectF(0f, 0f, 10f, 10f), KtRectF(0f, 0f, 10f, 10f).apply { union(20f, 20f, 20f, 30f) })
        assertEquals(KtRectF(-5f, 0f, 10f, 12f), KtRectF(0f, 0f, 10f, 10f).apply { union(-5f, 2f, 3f, 12f) })
        assertEquals(KtRectF(5f, 0f, 10f, 4f), KtRectF(0f, 0f, 10f, 10f).apply { intersect(KtRectF(5f, -5f, 15f, 4f)) })
        // The float intersect also leaves the receiver alone when there is no overlap.
        assertEquals(KtRectF(0f, 0f, 10f, 10f), KtRectF(0f, 0f, 10f, 10f).apply { intersect(11f, 0f, 20f, 10f) })
    }
}
