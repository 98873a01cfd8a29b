/*
 * Tests of the immutable points and of the mutable points their toMutable builds.
 */
package io.garrania.geokt

import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals

class PointTest {
    @Test
    fun immutablePoints() {
        val point = KtImmutablePoint(1, 2)
        // offset and negate return new points: (1,2) becomes (4,6) and then (−4,−6), while point
        // itself keeps (1,2).
        assertEquals(KtImmutablePoint(-4, -6), point.offset(3, 4).negate())
        assertEquals(KtImmutablePoint(1, 2), point)
        // sqrt(2) ≈ 1.41 is truncated to 1.
        assertEquals(1, KtImmutablePoint(1, 1).length())
        assertEquals(KtPoint(1, 2), point.toMutable())
        assertContentEquals(intArrayOf(1, 2), point.toIntArray())

        val pointF = KtImmutablePointF(1.5f, 2f)
        assertEquals(KtImmutablePointF(-2f, -2.5f), pointF.offset(0.5f, 0.5f).negate())
        // sqrt(1.5² + 2²) = sqrt(6.25) = 2.5.
        assertEquals(2.5f, pointF.length())
        assertEquals(KtPointF(1.5f, 2f), pointF.toMutable())
        assertContentEquals(floatArrayOf(1.5f, 2f), pointF.toFloatArray())
    }

    @Test
    fun mutablePointsChangeInPlace() {
        val point = KtPoint(1, 2)
        point.offset(2, 3)
        point.negate()
        // (1,2) + (2,3) = (3,5), negated in place to (−3,−5).
        assertEquals(KtPoint(-3, -5), point)
        // sqrt(34) ≈ 5.83 is truncated to 5.
        assertEquals(5, point.length())

        val pointF = KtPointF(1f, 1f)
        pointF.offset(0.5f, 1f)
        pointF.negate()
        assertEquals(KtPointF(-1.5f, -2f), pointF)
        // (1.5, 2) after negation still has length sqrt(6.25) = 2.5.
        assertEquals(2.5f, pointF.length())
    }
}
