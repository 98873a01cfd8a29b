/*
 * A short tour of geokt: a rect rotated and rounded out, points, a fitted matrix, and MatrixValues.
 */
package io.garrania.geokt.example

import io.garrania.geokt.*

class Transform(override val values: DoubleArray) : MatrixValues

fun main() {
    // A nine-element DoubleArray holding a 30-degree rotation, matching the printed label.
    val rotate = DoubleArray(THREE_BY_THREE).apply { setRotate(30.0) }
    val rect = KtRectF(0f, 0f, 4f, 2f)
    // mapRect overwrites rect in place with the bounds of its mapped corners, so its old values
    // are gone after this call.
    rotate.mapRect(rect)
    val bounds = KtRect().also { rect.roundOut(it) }
    println("(0, 0, 4, 2) rotated 30 degrees: $rect, rounded out: $bounds")

    // (3, 4) offset by (1, 1) gives a new (4, 5); toMutable then gives a KtPoint, which is negated
    // in place to (-4, -5); its length is sqrt(41) ≈ 6.4, truncated to 6.
    val point = KtImmutablePoint(3, 4).offset(1, 1).toMutable().apply { negate() }
    println("(3, 4) offset by 1 and negated: $point, length ${point.length()}")

    val fit = DoubleArray(THREE_BY_THREE)
    val src = floatArrayOf(1f, 1f, 1f, 3f, 4f, 3f, 4f, 1f)
    val dst = floatArrayOf(10f, 10f, 12f, 30f, 40f, 35f, 30f, 5f)
    // The template is evaluated left to right, so the fit has run before contentToString reads the
    // matrix.
    println("fitted: ${fit.setPolyToPoly(src, 0, dst, 0, 4)}, matrix ${fit.contentToString()}")

    val transform = Transform(fit)
    // (4, 3) is the third source point, so it should land near the third destination point, (40,
    // 35).
    val corner = floatArrayOf(4f, 3f).also { transform.mapPoints(it) }
    println("(4, 3) maps to ${corner.contentToString()}, affine: ${transform.isAffine}")
}
