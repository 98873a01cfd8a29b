/*
 * Read-only integer edges that BaseRect reads for its rectangle queries, with the size, centre and
 * emptiness derived from them.
 */
package io.garrania.geokt

interface IntRectValues {
    val left: Int
    val top: Int
    val right: Int
    val bottom: Int

}

val IntRectValues.width: Int get() = right - left

val IntRectValues.height: Int get() = bottom - top

/** Integer division, so the centre of 0..5 is 2. */
val IntRectValues.centerX: Int get() = (left + right) / 2

val IntRectValues.centerY: Int get() = (top + bottom) / 2

/** True when left >= right or top >= bottom. */
val IntRectValues.isEmpty: Boolean get() = left >= right || top >= bottom
