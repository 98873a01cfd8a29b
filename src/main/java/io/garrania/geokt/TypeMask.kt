/*
 * Matrix type bit flags; IDENTITY_MASK is zero, meaning no flag is set.
 */
package io.garrania.geokt

enum class TypeMask constructor(val mask: Int) {
    IDENTITY_MASK(0),
    TRANSLATE_MASK(0x01),
    SCALE_MASK(0x02), //  if this bit is set, then the 1st 4 elements are valid
    AFFINE_MASK(0x04),
    PERSPECTIVE_MASK(0x08);
}
