/*
 * Bit positions of the matrix type flags: 1 shl shift gives the matching TypeMask value, for
 * example AFFINE_SHIFT 2 gives 0x04.
 */
package io.garrania.geokt

 enum class Shift constructor(val shift: Int) {
    TRANSLATE_SHIFT(0),
    // if the other scale bits are set, this is ignored
    SCALE_SHIFT(1),
    // affine means linear (2x2) plus translate, or AFFINE_MASK bits are set
    AFFINE_SHIFT(2),
    PERSPECTIVE_SHIFT(3),

    // this is not related to its sibling masks above, as this only indicates
    // if a scale+translate fits exactly in an avail space (or not).
    RECT_STAYS_RECT_SHIFT(4)
}
