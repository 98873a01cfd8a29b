/*
 * Tests of the matrix functions in KtMatrix.kt and of the MatrixValues defaults: building,
 * combining, inverting, mapping and fitting nine-element DoubleArray matrices.
 */
package io.garrania.geokt

import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNotSame
import kotlin.test.assertNull
import kotlin.test.assertTrue

class MatrixTest {
    /**
     * Supplies only values; every other member under test comes from MatrixValues' defaults.
     */
    private class Transform(override val values: DoubleArray) : MatrixValues

    /**
     * Each call returns a new zero-filled nine-element array with init applied, so tests never
     * share a matrix.
     */
    private fun matrix(init: DoubleArray.() -> Unit) = DoubleArray(THREE_BY_THREE).apply(init)

    /**
     * Only expected's indices are compared, within 1e-9, and a failure names the entry.
     */
    private fun assertNear(expected: DoubleArray, actual: DoubleArray) =
        expected.indices.forEach { assertEquals(expected[it], actual[it], 1e-9, "entry $it") }

    /**
     * The float variant uses a looser 1e-3, since the float results have less precision.
     */
    private fun assertNear(expected: FloatArray, actual: FloatArray) =
        expected.indices.forEach { assertEquals(expected[it], actual[it], 1e-3f, "entry $it") }

    /**
     * Copies the points first, so mapPoints changes the copy and the caller's arguments stay as
     * they were.
     */
    private fun mapped(m: DoubleArray, vararg pts: Double) = pts.copyOf().also { m.mapPoints(it) }

    @Test
    fun buildKeepsPivotsFixed() {
        // A scale of (2, 3) about the pivot (5, 7) keeps the pivot fixed and sends (6, 8) to (5+2,
        // 7+3) = (7, 10).
        assertNear(doubleArrayOf(5.0, 7.0, 7.0, 10.0), mapped(matrix { setScale(2.0, 3.0, 5.0, 7.0) }, 5.0, 7.0, 6.0, 8.0))
        // Compared exactly, not within a tolerance: 450 degrees must give the very same entries as
        // 90.
        assertContentEquals(matrix { setRotate(90.0) }, matrix { setRotate(450.0) })
        // The skew (0.5, 0.25) about (4, 2) keeps the pivot and sends (0, 0) to (0+0.5·(0−2),
        // 0+0.25·(0−4)) = (−1, −1).
        assertNear(doubleArrayOf(4.0, 2.0, -1.0, -1.0), mapped(matrix { setSkew(0.5, 0.25, 4.0, 2.0) }, 4.0, 2.0, 0.0, 0.0))
    }

    @Test
    fun preAndPostMatchConcat() {
        // The last row (0.1, 0.2, 1) is not (0, 0, 1), so the comparisons exercise the perspective
        // terms too.
        val base = doubleArrayOf(1.0, 2.0, 3.0, 4.0, 5.0, 6.0, 0.1, 0.2, 1.0)
        // Each pre variant must equal preConcat with the matrix that set builds, and each post
        // variant must equal postConcat with it.
        fun check(pre: DoubleArray.() -> Unit, post: DoubleArray.() -> Unit, set: DoubleArray.() -> Unit) {
            val step = matrix(set)
            assertNear(base.copyOf().apply { preConcat(step) }, base.copyOf().apply(pre))
            assertNear(base.copyOf().apply { postConcat(step) }, base.copyOf().apply(post))
        }
        check({ preTranslate(3.0, -2.0) }, { postTranslate(3.0, -2.0) }) { setTranslate(3.0, -2.0) }
        check({ preScale(2.0, 3.0) }, { postScale(2.0, 3.0) }) { setScale(2.0, 3.0) }
        check({ preScale(2.0, 3.0, 4.0, 5.0) }, { postScale(2.0, 3.0, 4.0, 5.0) }) { setScale(2.0, 3.0, 4.0, 5.0) }
        check({ preRotate(30.0) }, { postRotate(30.0) }) { setRotate(30.0) }
        check({ preRotate(30.0, 4.0, 5.0) }, { postRotate(30.0, 4.0, 5.0) }) { setRotate(30.0, 4.0, 5.0) }
        check({ preSkew(0.5, 0.25) }, { postSkew(0.5, 0.25) }) { setSkew(0.5, 0.25) }
        check({ preSkew(0.5, 0.25, 4.0, 5.0) }, { postSkew(0.5, 0.25, 4.0, 5.0) }) { setSkew(0.5, 0.25, 4.0, 5.0) }
    }

    @Test
    fun invert() {
        val affine = matrix { setRotate(30.0); postScale(2.0, 3.0); postTranslate(4.0, 5.0) }
        val perspective = doubleArrayOf(1.0, 2.0, 3.0, 0.0, 1.0, 4.0, 0.1, 0.2, 1.0)
        for (m in listOf(affine, perspective)) {
            // A round trip through m and then its inverse must give back the original points, for
            // the affine matrix and for the perspective one.
            assertNear(doubleArrayOf(1.0, 2.0, -3.0, 7.0), mapped(m.invert()!!, *mapped(m, 1.0, 2.0, -3.0, 7.0)))
        }
        // A zero x scale makes the matrix singular, so invert gives null.
        assertNull(matrix { setScale(0.0, 2.0) }.invert())
        val identity = matrix { reset() }
        assertContentEquals(identity, identity.invert())
        // invert returns a new array even when the contents are equal.
        assertNotSame(identity, identity.invert())
        assertEquals(6.0, matrix { setScale(2.0, 3.0) }.determinant(false))
        // The full 3×3 determinant is 1·(0−24) − 2·(0−20) + 3·(0−5) = −24 + 40 − 15 = 1.
        assertEquals(1.0, doubleArrayOf(1.0, 2.0, 3.0, 0.0, 1.0, 4.0, 5.0, 6.0, 0.0).determinant(true))
    }

    @Test
    fun computeTypeMask() {
        // The rect-stays-rect flag is built as a bit from its shift, while the other flags come as
        // ready masks.
        val rectStaysRect = 1 shl Shift.RECT_STAYS_RECT_SHIFT.shift
        val scale = TypeMask.SCALE_MASK.mask
        val affine = TypeMask.AFFINE_MASK.mask or scale
        assertEquals(scale or rectStaysRect, matrix { setScale(2.0, 3.0) }.computeTypeMask())
        assertEquals(TypeMask.TRANSLATE_MASK.mask or rectStaysRect, matrix { setTranslate(3.0, 4.0) }.computeTypeMask())
        // A 30-degree turn tilts axis-aligned rects, so the rect-stays-rect bit is absent.
        assertEquals(affine, matrix { setRotate(30.0) }.computeTypeMask())
        val turn = matrix { setRotate(90.0); postTranslate(1.0, 2.0) }
        // A 90-degree turn still maps axis-aligned rects to axis-aligned ones, so that bit is
        // present alongside the translate and affine bits.
        assertEquals(TypeMask.TRANSLATE_MASK.mask or affine or rectStaysRect, turn.computeTypeMask())
    }

    @Test
    fun map() {
        val rect = KtRectF(0f, 0f, 2f, 1f)
        matrix { setRotate(90.0) }.mapRect(rect)
        // A 90-degree turn sends (x, y) to (−y, x), so the corners of (0,0,2,1) bound to
        // (−1,0,0,2).
        assertEquals(KtRectF(-1f, 0f, 0f, 2f), rect)
        // sqrt(2·8) = 4, and the translation has no effect on a radius.
        assertEquals(4.0, matrix { setScale(2.0, 8.0); postTranslate(5.0, 5.0) }.mapRadius(1.0))
        val perspective = doubleArrayOf(1.0, 0.0, 1.0, 0.0, 1.0, 0.0, 1.0, 0.0, 1.0)
        // This matrix gives x' = x+1, y' = y and w = x+1, so (1, 2) becomes (2, 2)/2 = (1, 1).
        assertNear(floatArrayOf(1f, 1f), floatArrayOf(1f, 2f).also { perspective.mapPoints(it) })
        val shift = matrix { setScale(2.0, 2.0); postTranslate(5.0, 5.0) }
        // Vectors skip the translation, so only the scale of 2 applies.
        assertNear(floatArrayOf(2f, 4f), floatArrayOf(1f, 2f).also { shift.mapVectors(it) })
        val dst = FloatArray(6) { -1f }
        shift.mapPoints(dst, 2, floatArrayOf(0f, 0f, 1f, 1f, 2f, 2f), 2, 1)
        // Only the single point at offset 2 is written: (1,1)·2 + 5 = 7; the −1 entries around it
        // show nothing else was touched.
        assertContentEquals(floatArrayOf(-1f, -1f, 7f, 7f, -1f, -1f), dst)
    }

    private fun assertFits(src: FloatArray, dst: FloatArray) {
        // Starts from a scale of 3, so a fit that failed to overwrite the matrix would show up in
        // the mapped points.
        val m = matrix { setScale(3.0, 3.0) }
        assertTrue(m.setPolyToPoly(src, 0, dst, 0, src.size / 2))
        assertNear(dst, FloatArray(src.size).also { m.mapPoints(it, src) })
    }

    @Test
    fun setPolyToPoly() {
        val m = matrix { setScale(3.0, 3.0) }
        // Zero point pairs count as a success and reset the matrix to the identity.
        assertTrue(m.setPolyToPoly(FloatArray(0), 0, FloatArray(0), 0, 0))
        assertTrue(m.isIdentity())
        // A single pair gives a fit that moves (1, 2) onto (4, 6).
        assertFits(floatArrayOf(1f, 2f), floatArrayOf(4f, 6f))
        assertFits(floatArrayOf(1f, 1f, 1f, 3f), floatArrayOf(10f, 10f, 14f, 10f))
        assertFits(floatArrayOf(0f, 0f, 0f, 1f, 1f, 0f), floatArrayOf(2f, 3f, 5f, 7f, 4f, -1f))
        assertFits(floatArrayOf(0f, 0f, 0f, 1f, 1f, 1f, 1f, 0f), floatArrayOf(10f, 10f, 12f, 30f, 40f, 35f, 30f, 5f))
        assertFits(floatArrayOf(1f, 1f, 1f, 3f, 4f, 3f, 4f, 1f), floatArrayOf(10f, 10f, 12f, 30f, 40f, 35f, 30f, 5f))
        // Five pairs are rejected with IllegalArgumentException.
        assertFailsWith<IllegalArgumentException> { m.setPolyToPoly(FloatArray(10), 0, FloatArray(10), 0, 5) }
        // Rebuilt, so the comparison after the failed fit starts from a known matrix.
        m.setScale(3.0, 3.0)
        // The three collinear source points cannot be fitted, so the call returns false and the
        // matrix is left unchanged.
        assertFalse(m.setPolyToPoly(floatArrayOf(0f, 0f, 1f, 1f, 2f, 2f), 0, floatArrayOf(0f, 0f, 0f, 1f, 1f, 0f), 0, 3))
        assertContentEquals(matrix { setScale(3.0, 3.0) }, m)
    }

    @Test
    fun matrixValuesDefaults() {
        val transform = Transform(matrix { reset() })
        assertTrue(transform.isIdentity)
        transform.values.setScale(2.0, 3.0)
        // isIdentity follows edits made directly to values after construction.
        assertFalse(transform.isIdentity)
        assertTrue(transform.isAffine)
        val rect = KtRectF(1f, 1f, 2f, 2f).also { transform.mapRect(it) }
        assertEquals(KtRectF(2f, 3f, 4f, 6f), rect)
        assertContentEquals(floatArrayOf(2f, 3f), floatArrayOf(1f, 1f).also { transform.mapPoints(it) })
        // A non-zero perspective entry, 0.5, is enough to make the matrix not affine.
        assertFalse(Transform(doubleArrayOf(1.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.5, 0.0, 1.0)).isAffine)
    }

    @Test
    fun isFinite() {
        // Huge but finite values still pass, and an empty array counts as finite.
        assertTrue(doubleArrayOf(1e300, -1e300, 1e300).isFinite())
        assertFalse(doubleArrayOf(1.0, Double.NaN).isFinite())
        assertFalse(doubleArrayOf(Double.POSITIVE_INFINITY, 1.0).isFinite())
        assertTrue(DoubleArray(0).isFinite())
    }
}
