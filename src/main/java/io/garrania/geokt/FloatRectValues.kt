/*
 * Read-only float edges that BaseRectF reads for its rectangle queries, with the size, centre and
 * emptiness derived from them.
 */
package io.garrania.geokt

interface FloatRectValues {
    val left: Float
    val top: Float
    val right: Float
    val bottom: Float
}

val FloatRectValues.width: Float get() = right - left

val FloatRectValues.height: Float get() = bottom - top

val FloatRectValues.centerX: Float get() = (left + right) / 2f

val FloatRectValues.centerY: Float get() = (top + bottom) / 2f

/** True when left >= right or top >= bottom. */
val FloatRectValues.isEmpty: Boolean get() = left >= right || top >= bottom
