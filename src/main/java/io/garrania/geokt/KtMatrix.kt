/*
 * Treats a nine-element DoubleArray as a row-major 3x3 homogeneous transform and offers extension
 * functions that build, combine, invert and apply it. The set* functions overwrite the matrix with
 * one transform. The pre* functions multiply it on the right, so the new step acts on points
 * first, and the post* functions multiply on the left, so the new step acts last; all of these
 * work in place. determinant, computeInv and invert produce a value or a new array without
 * touching the receiver, while the map* functions read the matrix and write transformed
 * coordinates, dividing by the perspective row for points but not for vectors. setPolyToPoly
 * builds basis maps for the source and destination polygons and joins them through invert and
 * preConcat. Every function expects at least nine elements, laid out by the index constants at the
 * end.
 */
package io.garrania.geokt

import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Union of the translate, scale, affine and perspective bits; computeTypeMask returns it unchanged
 * for any matrix whose bottom row is not (0, 0, 1).
 */
val kORableMasks = TypeMask.TRANSLATE_MASK.mask or
        TypeMask.SCALE_MASK.mask or
        TypeMask.AFFINE_MASK.mask or
        TypeMask.PERSPECTIVE_MASK.mask
const val SCALAR_ONE_INT: Long = 0x3FF0000000000000
/**
 * Returns -0.0 and NaN unchanged, since neither compares below zero; used to compare magnitudes
 * and to test trig results against ZERO_TOLERANCE.
 */
private fun fastAbs(x: Double): Double = if (x < 0) -x else x

/**
 * Writes the identity: all nine entries are cleared first, so earlier values never leak into the
 * result.
 */
fun DoubleArray.reset() {
    fill(0.0)
    this[SCALE_X] = 1.0
    this[SCALE_Y] = 1.0
    this[PERSP_2] = 1.0
}

/**
 * Exact comparison with no tolerance, so a matrix built from snapped trig values passes but one
 * with a rounding residue such as 1e-17 does not; -0.0 entries still count as zero under == on
 * doubles.
 */
fun DoubleArray.isIdentity(): Boolean {
    return this[0] == 1.0 && this[1] == 0.0 && this[2] == 0.0 &&
            this[3] == 0.0 && this[4] == 1.0 && this[5] == 0.0 &&
            this[6] == 0.0 && this[7] == 0.0 && this[8] == 1.0
}

/**
 * True when the bottom row is exactly (0, 0, 1), meaning mapped points need no division by w.
 */
fun DoubleArray.isAffine(): Boolean = this[6] == 0.0 && this[7] == 0.0 && this[8] == 1.0

/**
 * The Float overloads here and below widen to Double and delegate, so all arithmetic runs in
 * double precision.
 */
fun DoubleArray.setTranslate(dx: Float, dy: Float) = setTranslate(dx.toDouble(), dy.toDouble())

/**
 * Starts from reset so the linear and perspective parts are identity before the offsets are
 * written.
 */
fun DoubleArray.setTranslate(dx: Double, dy: Double) {
    reset()
    this[TRANS_X] = dx
    this[TRANS_Y] = dy
}

fun DoubleArray.setScale(sx: Float, sy: Float, px: Float, py: Float) {
    setScale(sx.toDouble(), sy.toDouble(), px.toDouble(), py.toDouble())
}

/**
 * Writes all nine entries, so no prior state survives; the translation keeps the pivot fixed, e.g.
 * sx = 2 and px = 5 give TRANS_X = 5 - 10 = -5, and x = 5 maps to 2*5 - 5 = 5.
 */
fun DoubleArray.setScale(sx: Double, sy: Double, px: Double, py: Double) {
    this[SCALE_X] = sx
    this[SCALE_Y] = sy
    this[TRANS_X] = px - sx * px
    this[TRANS_Y] = py - sy * py
    this[SKEW_X] = 0.0
    this[SKEW_Y] = 0.0
    this[PERSP_0] = 0.0
    this[PERSP_1] = 0.0
    this[PERSP_2] = 1.0
}

fun DoubleArray.setScale(sx: Float, sy: Float) = setScale(sx.toDouble(), sy.toDouble())

/**
 * Pure scale about the origin; every entry is written, so any earlier skew, translation or
 * perspective is cleared.
 */
fun DoubleArray.setScale(sx: Double, sy: Double) {
    this[SCALE_X] = sx
    this[SCALE_Y] = sy
    this[TRANS_X] = 0.0
    this[TRANS_Y] = 0.0
    this[SKEW_X] = 0.0
    this[SKEW_Y] = 0.0
    this[PERSP_0] = 0.0
    this[PERSP_1] = 0.0
    this[PERSP_2] = 1.0
}

fun DoubleArray.setRotate(degrees: Float, px: Float, py: Float) =
    setRotate(degrees.toDouble(), px.toDouble(), py.toDouble())

/**
 * Rotation about the pivot (px, py); writes all nine entries.
 */
fun DoubleArray.setRotate(degrees: Double, px: Double, py: Double) {
    // Folds any angle into [0, 360): -90 gives (-90 + 360) % 360 = 270 and 450 gives 90. Only the
    // trig branch uses this value.
    val modDegrees = (degrees % 360.0 + 360.0) % 360.0

    // The exact-value shortcuts match the raw degrees, not modDegrees, so -90 or 450 go through
    // sin and cos and rely on the snapping below to reach an exact 0.
    val (sin, cos) = when (degrees) {
        0.0 -> Pair(0.0, 1.0)
        90.0 -> Pair(1.0, 0.0)
        180.0 -> Pair(0.0, -1.0)
        270.0 -> Pair(-1.0, 0.0)
        else -> {
            val rad = modDegrees * DEGREES_TO_RADIANS
            val sa = sin(rad)
            val ca = cos(rad)

            // Snaps a component below ZERO_TOLERANCE to exactly 0: for 450 degrees cos(pi/2) is
            // about 6e-17 and becomes 0, giving the same (1, 0) pair as the 90 shortcut.
            if (fastAbs(sa) < ZERO_TOLERANCE) Pair(0.0, ca)
            else if (fastAbs(ca) < ZERO_TOLERANCE) Pair(sa, 0.0)
            else Pair(sa, ca)
        }
    }

    this[SCALE_X] = cos
    this[SKEW_X] = -sin
    this[SKEW_Y] = sin
    this[SCALE_Y] = cos
    // Translation that leaves the pivot in place: for 90 degrees about (10, 0), cos = 0 and sin =
    // 1 give TRANS_X = 10 and TRANS_Y = -10, and the point (10, 0) maps to (0*10 - 1*0 + 10, 1*10
    // + 0 - 10) = (10, 0).
    this[TRANS_X] = px - cos * px + sin * py
    this[TRANS_Y] = py - sin * px - cos * py
    this[PERSP_0] = 0.0
    this[PERSP_1] = 0.0
    this[PERSP_2] = 1.0
}

fun DoubleArray.setRotate(degrees: Float) = setRotate(degrees.toDouble())

/**
 * Same angle handling as the pivot overload, with the rotation centred on the origin.
 */
fun DoubleArray.setRotate(degrees: Double) {
    val modDegrees = (degrees % 360.0 + 360.0) % 360.0

    val (sin, cos) = when (degrees) {
        0.0 -> Pair(0.0, 1.0)
        90.0 -> Pair(1.0, 0.0)
        180.0 -> Pair(0.0, -1.0)
        270.0 -> Pair(-1.0, 0.0)
        else -> {
            val rad = modDegrees * DEGREES_TO_RADIANS
            val sa = sin(rad)
            val ca = cos(rad)

            if (fastAbs(sa) < ZERO_TOLERANCE) Pair(0.0, ca)
            else if (fastAbs(ca) < ZERO_TOLERANCE) Pair(sa, 0.0)
            else Pair(sa, ca)
        }
    }

    this[SCALE_X] = cos
    this[SKEW_X] = -sin
    this[SKEW_Y] = sin
    this[SCALE_Y] = cos
    this[TRANS_X] = 0.0
    this[TRANS_Y] = 0.0
    this[PERSP_0] = 0.0
    this[PERSP_1] = 0.0
    this[PERSP_2] = 1.0
}

fun DoubleArray.setSkew(kx: Float, ky: Float, px: Float, py: Float) =
    setSkew(kx.toDouble(), ky.toDouble(), px.toDouble(), py.toDouble())

/**
 * Skew about the pivot: x' = x + kx*y - kx*py and y' = ky*x + y - ky*px, so the point (px, py)
 * maps to itself.
 */
fun DoubleArray.setSkew(kx: Double, ky: Double, px: Double, py: Double) {
    this[SCALE_X] = 1.0
    this[SKEW_X] = kx
    this[SKEW_Y] = ky
    this[SCALE_Y] = 1.0
    this[TRANS_X] = -kx * py
    this[TRANS_Y] = -ky * px
    this[PERSP_0] = 0.0
    this[PERSP_1] = 0.0
    this[PERSP_2] = 1.0
}

fun DoubleArray.setSkew(kx: Float, ky: Float) = setSkew(kx.toDouble(), ky.toDouble())

fun DoubleArray.setSkew(kx: Double, ky: Double) {
    this[SCALE_X] = 1.0
    this[SKEW_X] = kx
    this[SKEW_Y] = ky
    this[SCALE_Y] = 1.0
    this[TRANS_X] = 0.0
    this[TRANS_Y] = 0.0
    this[PERSP_0] = 0.0
    this[PERSP_1] = 0.0
    this[PERSP_2] = 1.0
}

fun DoubleArray.preTranslate(dx: Float, dy: Float) = preTranslate(dx.toDouble(), dy.toDouble())

/**
 * Computes this = this * T(dx, dy), so the translation acts on points before the existing
 * transform. Only the third column changes: it becomes the current matrix applied to (dx, dy, 1).
 */
fun DoubleArray.preTranslate(dx: Double, dy: Double) {
    // Every entry is read into a local before any write, the pattern all pre* functions follow so
    // each new value comes from the old matrix.
    val z0 = this[SCALE_X]
    val z1 = this[SKEW_X]
    val z2 = this[TRANS_X]
    val z3 = this[SKEW_Y]
    val z4 = this[SCALE_Y]
    val z5 = this[TRANS_Y]
    val z6 = this[PERSP_0]
    val z7 = this[PERSP_1]
    val z8 = this[PERSP_2]

    this[TRANS_X] = z0 * dx + z1 * dy + z2
    this[TRANS_Y] = z3 * dx + z4 * dy + z5
    this[PERSP_2] = z6 * dx + z7 * dy + z8
}

fun DoubleArray.preScale(sx: Float, sy: Float, px: Float, py: Float) =
    preScale(sx.toDouble(), sy.toDouble(), px.toDouble(), py.toDouble())

/**
 * this = this * S, where S scales by (sx, sy) about (px, py): the first two columns are scaled and
 * the third becomes this * (tx, ty, 1).
 */
fun DoubleArray.preScale(sx: Double, sy: Double, px: Double, py: Double) {
    // Offset that keeps the pivot fixed, the same one setScale writes.
    val tx = px - sx * px
    val ty = py - sy * py

    val z0 = this[SCALE_X]
    val z1 = this[SKEW_X]
    val z2 = this[TRANS_X]
    val z3 = this[SKEW_Y]
    val z4 = this[SCALE_Y]
    val z5 = this[TRANS_Y]
    val z6 = this[PERSP_0]
    val z7 = this[PERSP_1]
    val z8 = this[PERSP_2]

    this[SCALE_X] = z0 * sx
    this[SKEW_X] = z1 * sy
    this[TRANS_X] = z0 * tx + z1 * ty + z2
    this[SKEW_Y] = z3 * sx
    this[SCALE_Y] = z4 * sy
    this[TRANS_Y] = z3 * tx + z4 * ty + z5
    this[PERSP_0] = z6 * sx
    this[PERSP_1] = z7 * sy
    this[PERSP_2] = z6 * tx + z7 * ty + z8
}

fun DoubleArray.preScale(sx: Float, sy: Float) = preScale(sx.toDouble(), sy.toDouble())

/**
 * Without a pivot S has no translation, so only the first two columns change and the third column
 * is written back as it was.
 */
fun DoubleArray.preScale(sx: Double, sy: Double) {
    val z0 = this[SCALE_X]
    val z1 = this[SKEW_X]
    val z2 = this[TRANS_X]
    val z3 = this[SKEW_Y]
    val z4 = this[SCALE_Y]
    val z5 = this[TRANS_Y]
    val z6 = this[PERSP_0]
    val z7 = this[PERSP_1]
    val z8 = this[PERSP_2]

    this[SCALE_X] = z0 * sx
    this[SKEW_X] = z1 * sy
    this[TRANS_X] = z2
    this[SKEW_Y] = z3 * sx
    this[SCALE_Y] = z4 * sy
    this[TRANS_Y] = z5
    this[PERSP_0] = z6 * sx
    this[PERSP_1] = z7 * sy
    this[PERSP_2] = z8
}

fun DoubleArray.preRotate(degrees: Float, px: Float, py: Float) =
    preRotate(degrees.toDouble(), px.toDouble(), py.toDouble())

/**
 * this = this * R: new column 0 is cos*col0 + sin*col1, new column 1 is -sin*col0 + cos*col1, and
 * column 2 becomes this * (tx, ty, 1).
 */
fun DoubleArray.preRotate(degrees: Double, px: Double, py: Double) {
    val modDegrees = (degrees % 360.0 + 360.0) % 360.0

    val (sin, cos) = when (degrees) {
        0.0 -> Pair(0.0, 1.0)
        90.0 -> Pair(1.0, 0.0)
        180.0 -> Pair(0.0, -1.0)
        270.0 -> Pair(-1.0, 0.0)
        else -> {
            val rad = modDegrees * DEGREES_TO_RADIANS
            val sa = sin(rad)
            val ca = cos(rad)

            if (fastAbs(sa) < ZERO_TOLERANCE) Pair(0.0, ca)
            else if (fastAbs(ca) < ZERO_TOLERANCE) Pair(sa, 0.0)
            else Pair(sa, ca)
        }
    }

    // Pivot offset of the rotation, equal to the TRANS_X and TRANS_Y that setRotate(degrees, px,
    // py) writes.
    val tx = sin * py + (1 - cos) * px
    val ty = -sin * px + (1 - cos) * py

    val z0 = this[SCALE_X]
    val z1 = this[SKEW_X]
    val z2 = this[TRANS_X]
    val z3 = this[SKEW_Y]
    val z4 = this[SCALE_Y]
    val z5 = this[TRANS_Y]
    val z6 = this[PERSP_0]
    val z7 = this[PERSP_1]
    val z8 = this[PERSP_2]

    this[SCALE_X] = z0 * cos + z1 * sin
    this[SKEW_X] = -z0 * sin + z1 * cos
    this[TRANS_X] = z0 * tx + z1 * ty + z2
    this[SKEW_Y] = z3 * cos + z4 * sin
    this[SCALE_Y] = z3 * -sin + z4 * cos
    this[TRANS_Y] = z3 * tx + z4 * ty + z5
    this[PERSP_0] = z6 * cos + z7 * sin
    this[PERSP_1] = -z6 * sin + z7 * cos
    this[PERSP_2] = z6 * tx + z7 * ty + z8
}

fun DoubleArray.preRotate(degrees: Float) = preRotate(degrees.toDouble())

/**
 * Origin-centred version; column 2 is kept as it was because R has no translation.
 */
fun DoubleArray.preRotate(degrees: Double) {
    val modDegrees = (degrees % 360.0 + 360.0) % 360.0

    val (sin, cos) = when (degrees) {
        0.0 -> Pair(0.0, 1.0)
        90.0 -> Pair(1.0, 0.0)
        180.0 -> Pair(0.0, -1.0)
        270.0 -> Pair(-1.0, 0.0)
        else -> {
            val rad = modDegrees * DEGREES_TO_RADIANS
            val sa = sin(rad)
            val ca = cos(rad)

            if (fastAbs(sa) < ZERO_TOLERANCE) Pair(0.0, ca)
            else if (fastAbs(ca) < ZERO_TOLERANCE) Pair(sa, 0.0)
            else Pair(sa, ca)
        }
    }

    val z0 = this[SCALE_X]
    val z1 = this[SKEW_X]
    val z2 = this[TRANS_X]
    val z3 = this[SKEW_Y]
    val z4 = this[SCALE_Y]
    val z5 = this[TRANS_Y]
    val z6 = this[PERSP_0]
    val z7 = this[PERSP_1]
    val z8 = this[PERSP_2]

    this[SCALE_X] = z0 * cos + z1 * sin
    this[SKEW_X] = -z0 * sin + z1 * cos
    this[TRANS_X] = z2
    this[SKEW_Y] = z3 * cos + z4 * sin
    this[SCALE_Y] = z3 * -sin + z4 * cos
    this[TRANS_Y] = z5
    this[PERSP_0] = z6 * cos + z7 * sin
    this[PERSP_1] = -z6 * sin + z7 * cos
    this[PERSP_2] = z8
}

fun DoubleArray.preSkew(kx: Float, ky: Float, px: Float, py: Float) =
    preSkew(kx.toDouble(), ky.toDouble(), px.toDouble(), py.toDouble())

/**
 * this = this * K with K = [1 kx tx; ky 1 ty; 0 0 1]: column 0 gains ky times column 1 and column
 * 1 gains kx times column 0, both taken from the snapshot.
 */
fun DoubleArray.preSkew(kx: Double, ky: Double, px: Double, py: Double) {
    // Pivot offset that makes K fix (px, py), matching setSkew.
    val tx = -kx * py
    val ty = -ky * px

    val z0 = this[SCALE_X]
    val z1 = this[SKEW_X]
    val z2 = this[TRANS_X]
    val z3 = this[SKEW_Y]
    val z4 = this[SCALE_Y]
    val z5 = this[TRANS_Y]
    val z6 = this[PERSP_0]
    val z7 = this[PERSP_1]
    val z8 = this[PERSP_2]

    this[SCALE_X] = z0 + z1 * ky
    this[SKEW_X] = z0 * kx + z1
    this[TRANS_X] = z0 * tx + z1 * ty + z2
    this[SKEW_Y] = z3 + z4 * ky
    this[SCALE_Y] = z3 * kx + z4
    this[TRANS_Y] = z3 * tx + z4 * ty + z5
    this[PERSP_0] = z6 + z7 * ky
    this[PERSP_1] = z6 * kx + z7
    this[PERSP_2] = z6 * tx + z7 * ty + z8
}

fun DoubleArray.preSkew(kx: Float, ky: Float) = preSkew(kx.toDouble(), ky.toDouble())

fun DoubleArray.preSkew(kx: Double, ky: Double) {
    val z0 = this[SCALE_X]
    val z1 = this[SKEW_X]
    val z2 = this[TRANS_X]
    val z3 = this[SKEW_Y]
    val z4 = this[SCALE_Y]
    val z5 = this[TRANS_Y]
    val z6 = this[PERSP_0]
    val z7 = this[PERSP_1]
    val z8 = this[PERSP_2]

    this[SCALE_X] = z0 + z1 * ky
    this[SKEW_X] = z0 * kx + z1
    this[TRANS_X] = z2
    this[SKEW_Y] = z3 + z4 * ky
    this[SCALE_Y] = z3 * kx + z4
    this[TRANS_Y] = z5
    this[PERSP_0] = z6 + z7 * ky
    this[PERSP_1] = z6 * kx + z7
    this[PERSP_2] = z8
}

fun DoubleArray.postTranslate(dx: Float, dy: Float) = postTranslate(dx.toDouble(), dy.toDouble())

/**
 * Computes this = T * this, so the translation acts after the existing transform: each of the
 * first two rows gains dx or dy times the perspective row. For an affine matrix that row is (0, 0,
 * 1), so only TRANS_X and TRANS_Y change.
 */
fun DoubleArray.postTranslate(dx: Double, dy: Double) {
    val z0 = this[SCALE_X] + dx * this[PERSP_0]
    val z1 = this[SKEW_X] + dx * this[PERSP_1]
    val z2 = this[TRANS_X] + dx * this[PERSP_2]
    val z3 = this[SKEW_Y] + dy * this[PERSP_0]
    val z4 = this[SCALE_Y] + dy * this[PERSP_1]
    val z5 = this[TRANS_Y] + dy * this[PERSP_2]
    val z6 = this[PERSP_0]
    val z7 = this[PERSP_1]
    val z8 = this[PERSP_2]

    this[SCALE_X] = z0
    this[SKEW_X] = z1
    this[TRANS_X] = z2
    this[SKEW_Y] = z3
    this[SCALE_Y] = z4
    this[TRANS_Y] = z5
    this[PERSP_0] = z6
    this[PERSP_1] = z7
    this[PERSP_2] = z8
}

fun DoubleArray.postScale(sx: Float, sy: Float, px: Float, py: Float) =
    postScale(sx.toDouble(), sy.toDouble(), px.toDouble(), py.toDouble())

/**
 * this = S * this: row 0 becomes sx*row0 + tx*row2 and row 1 becomes sy*row1 + ty*row2, with the
 * perspective row untouched.
 */
fun DoubleArray.postScale(sx: Double, sy: Double, px: Double, py: Double) {
    val tx = px - sx * px
    val ty = py - sy * py

    val z0 = sx * this[SCALE_X] + tx * this[PERSP_0]
    val z1 = sx * this[SKEW_X] + tx * this[PERSP_1]
    val z2 = sx * this[TRANS_X] + tx * this[PERSP_2]
    val z3 = sy * this[SKEW_Y] + ty * this[PERSP_0]
    val z4 = sy * this[SCALE_Y] + ty * this[PERSP_1]
    val z5 = sy * this[TRANS_Y] + ty * this[PERSP_2]
    val z6 = this[PERSP_0]
    val z7 = this[PERSP_1]
    val z8 = this[PERSP_2]

    this[SCALE_X] = z0
    this[SKEW_X] = z1
    this[TRANS_X] = z2
    this[SKEW_Y] = z3
    this[SCALE_Y] = z4
    this[TRANS_Y] = z5
    this[PERSP_0] = z6
    this[PERSP_1] = z7
    this[PERSP_2] = z8
}

fun DoubleArray.postScale(sx: Float, sy: Float) = postScale(sx.toDouble(), sy.toDouble())

/**
 * Scales rows 0 and 1 by sx and sy; the perspective row is left as it was.
 */
fun DoubleArray.postScale(sx: Double, sy: Double) {
    val z0 = sx * this[SCALE_X]
    val z1 = sx * this[SKEW_X]
    val z2 = sx * this[TRANS_X]
    val z3 = sy * this[SKEW_Y]
    val z4 = sy * this[SCALE_Y]
    val z5 = sy * this[TRANS_Y]
    val z6 = this[PERSP_0]
    val z7 = this[PERSP_1]
    val z8 = this[PERSP_2]

    this[SCALE_X] = z0
    this[SKEW_X] = z1
    this[TRANS_X] = z2
    this[SKEW_Y] = z3
    this[SCALE_Y] = z4
    this[TRANS_Y] = z5
    this[PERSP_0] = z6
    this[PERSP_1] = z7
    this[PERSP_2] = z8
}

fun DoubleArray.postRotate(degrees: Float, px: Float, py: Float) =
    postRotate(degrees.toDouble(), px.toDouble(), py.toDouble())

/**
 * this = R * this: row 0 becomes cos*row0 - sin*row1 + tx*row2 and row 1 becomes sin*row0 +
 * cos*row1 + ty*row2.
 */
fun DoubleArray.postRotate(degrees: Double, px: Double, py: Double) {
    val modDegrees = (degrees % 360.0 + 360.0) % 360.0

    val (sin, cos) = when (degrees) {
        0.0 -> Pair(0.0, 1.0)
        90.0 -> Pair(1.0, 0.0)
        180.0 -> Pair(0.0, -1.0)
        270.0 -> Pair(-1.0, 0.0)
        else -> {
            val rad = modDegrees * DEGREES_TO_RADIANS
            val sa = sin(rad)
            val ca = cos(rad)

            if (fastAbs(sa) < ZERO_TOLERANCE) Pair(0.0, ca)
            else if (fastAbs(ca) < ZERO_TOLERANCE) Pair(sa, 0.0)
            else Pair(sa, ca)
        }
    }

    val tx = sin * py + (1 - cos) * px
    val ty = -sin * px + (1 - cos) * py

    // Both new rows read the old rows 0 and 1, so they must be computed into locals before any
    // entry is overwritten; writing SCALE_X first would corrupt z3.
    val z0 = cos * this[SCALE_X] - sin * this[SKEW_Y] + tx * this[PERSP_0]
    val z1 = cos * this[SKEW_X] - sin * this[SCALE_Y] + tx * this[PERSP_1]
    val z2 = cos * this[TRANS_X] - sin * this[TRANS_Y] + tx * this[PERSP_2]
    val z3 = sin * this[SCALE_X] + cos * this[SKEW_Y] + ty * this[PERSP_0]
    val z4 = sin * this[SKEW_X] + cos * this[SCALE_Y] + ty * this[PERSP_1]
    val z5 = sin * this[TRANS_X] + cos * this[TRANS_Y] + ty * this[PERSP_2]
    val z6 = this[PERSP_0]
    val z7 = this[PERSP_1]
    val z8 = this[PERSP_2]

    this[SCALE_X] = z0
    this[SKEW_X] = z1
    this[TRANS_X] = z2
    this[SKEW_Y] = z3
    this[SCALE_Y] = z4
    this[TRANS_Y] = z5
    this[PERSP_0] = z6
    this[PERSP_1] = z7
    this[PERSP_2] = z8
}

fun DoubleArray.postRotate(degrees: Float) = postRotate(degrees.toDouble())

fun DoubleArray.postRotate(degrees: Double) {
    val modDegrees = (degrees % 360.0 + 360.0) % 360.0

    val (sin, cos) = when (degrees) {
        0.0 -> Pair(0.0, 1.0)
        90.0 -> Pair(1.0, 0.0)
        180.0 -> Pair(0.0, -1.0)
        270.0 -> Pair(-1.0, 0.0)
        else -> {
            val rad = modDegrees * DEGREES_TO_RADIANS
            val sa = sin(rad)
            val ca = cos(rad)

            if (fastAbs(sa) < ZERO_TOLERANCE) Pair(0.0, ca)
            else if (fastAbs(ca) < ZERO_TOLERANCE) Pair(sa, 0.0)
            else Pair(sa, ca)
        }
    }

    val z0 = cos * this[SCALE_X] - sin * this[SKEW_Y]
    val z1 = cos * this[SKEW_X] - sin * this[SCALE_Y]
    val z2 = cos * this[TRANS_X] - sin * this[TRANS_Y]
    val z3 = sin * this[SCALE_X] + cos * this[SKEW_Y]
    val z4 = sin * this[SKEW_X] + cos * this[SCALE_Y]
    val z5 = sin * this[TRANS_X] + cos * this[TRANS_Y]
    val z6 = this[PERSP_0]
    val z7 = this[PERSP_1]
    val z8 = this[PERSP_2]

    this[SCALE_X] = z0
    this[SKEW_X] = z1
    this[TRANS_X] = z2
    this[SKEW_Y] = z3
    this[SCALE_Y] = z4
    this[TRANS_Y] = z5
    this[PERSP_0] = z6
    this[PERSP_1] = z7
    this[PERSP_2] = z8
}

fun DoubleArray.postSkew(kx: Float, ky: Float, px: Float, py: Float) =
    postSkew(kx.toDouble(), ky.toDouble(), px.toDouble(), py.toDouble())

/**
 * this = K * this: row 0 becomes row0 + kx*row1 + tx*row2 and row 1 becomes ky*row0 + row1 +
 * ty*row2.
 */
fun DoubleArray.postSkew(kx: Double, ky: Double, px: Double, py: Double) {
    val tx = -kx * py
    val ty = -ky * px

    val z0 = this[SCALE_X] + kx * this[SKEW_Y] + tx * this[PERSP_0]
    val z1 = this[SKEW_X] + kx * this[SCALE_Y] + tx * this[PERSP_1]
    val z2 = this[TRANS_X] + kx * this[TRANS_Y] + tx * this[PERSP_2]
    val z3 = ky * this[SCALE_X] + this[SKEW_Y] + ty * this[PERSP_0]
    val z4 = ky * this[SKEW_X] + this[SCALE_Y] + ty * this[PERSP_1]
    val z5 = ky * this[TRANS_X] + this[TRANS_Y] + ty * this[PERSP_2]
    val z6 = this[PERSP_0]
    val z7 = this[PERSP_1]
    val z8 = this[PERSP_2]

    this[SCALE_X] = z0
    this[SKEW_X] = z1
    this[TRANS_X] = z2
    this[SKEW_Y] = z3
    this[SCALE_Y] = z4
    this[TRANS_Y] = z5
    this[PERSP_0] = z6
    this[PERSP_1] = z7
    this[PERSP_2] = z8
}

fun DoubleArray.postSkew(kx: Float, ky: Float) = postSkew(kx.toDouble(), ky.toDouble())

fun DoubleArray.postSkew(kx: Double, ky: Double) {
    val z0 = this[SCALE_X] + kx * this[SKEW_Y]
    val z1 = this[SKEW_X] + kx * this[SCALE_Y]
    val z2 = this[TRANS_X] + kx * this[TRANS_Y]
    val z3 = ky * this[SCALE_X] + this[SKEW_Y]
    val z4 = ky * this[SKEW_X] + this[SCALE_Y]
    val z5 = ky * this[TRANS_X] + this[TRANS_Y]
    val z6 = this[PERSP_0]
    val z7 = this[PERSP_1]
    val z8 = this[PERSP_2]

    this[SCALE_X] = z0
    this[SKEW_X] = z1
    this[TRANS_X] = z2
    this[SKEW_Y] = z3
    this[SCALE_Y] = z4
    this[TRANS_Y] = z5
    this[PERSP_0] = z6
    this[PERSP_1] = z7
    this[PERSP_2] = z8
}

/**
 * this = this * other, so other acts on points first; preConcat with a translation matrix gives
 * the same result as preTranslate.
 */
fun DoubleArray.preConcat(other: DoubleArray) {
    // The product goes to a temporary and is copied back at the end, because every entry reads old
    // values of this; this also keeps the result right when other is the same array as this.
    val mat = DoubleArray(THREE_BY_THREE)
    val a = this
    val b = other

    val a0 = a[SCALE_X]
    val a1 = a[SKEW_X]
    val a2 = a[TRANS_X]
    val a3 = a[SKEW_Y]
    val a4 = a[SCALE_Y]
    val a5 = a[TRANS_Y]
    val a6 = a[PERSP_0]
    val a7 = a[PERSP_1]
    val a8 = a[PERSP_2]

    val b0 = b[SCALE_X]
    val b1 = b[SKEW_X]
    val b2 = b[TRANS_X]
    val b3 = b[SKEW_Y]
    val b4 = b[SCALE_Y]
    val b5 = b[TRANS_Y]
    val b6 = b[PERSP_0]
    val b7 = b[PERSP_1]
    val b8 = b[PERSP_2]

    mat[SCALE_X] = a0 * b0 + a1 * b3 + a2 * b6
    mat[SKEW_X] = a0 * b1 + a1 * b4 + a2 * b7
    mat[TRANS_X] = a0 * b2 + a1 * b5 + a2 * b8
    mat[SKEW_Y] = a3 * b0 + a4 * b3 + a5 * b6
    mat[SCALE_Y] = a3 * b1 + a4 * b4 + a5 * b7
    mat[TRANS_Y] = a3 * b2 + a4 * b5 + a5 * b8
    mat[PERSP_0] = a6 * b0 + a7 * b3 + a8 * b6
    mat[PERSP_1] = a6 * b1 + a7 * b4 + a8 * b7
    mat[PERSP_2] = a6 * b2 + a7 * b5 + a8 * b8

    mat.copyInto(this)
}

/**
 * this = other * this, so other acts on points after the current transform; the product code is
 * the same as preConcat with the operands swapped.
 */
fun DoubleArray.postConcat(other: DoubleArray) {
    val mat = DoubleArray(THREE_BY_THREE)
    val a = other
    val b = this

    val a0 = a[SCALE_X]
    val a1 = a[SKEW_X]
    val a2 = a[TRANS_X]
    val a3 = a[SKEW_Y]
    val a4 = a[SCALE_Y]
    val a5 = a[TRANS_Y]
    val a6 = a[PERSP_0]
    val a7 = a[PERSP_1]
    val a8 = a[PERSP_2]

    val b0 = b[SCALE_X]
    val b1 = b[SKEW_X]
    val b2 = b[TRANS_X]
    val b3 = b[SKEW_Y]
    val b4 = b[SCALE_Y]
    val b5 = b[TRANS_Y]
    val b6 = b[PERSP_0]
    val b7 = b[PERSP_1]
    val b8 = b[PERSP_2]

    mat[SCALE_X] = a0 * b0 + a1 * b3 + a2 * b6
    mat[SKEW_X] = a0 * b1 + a1 * b4 + a2 * b7
    mat[TRANS_X] = a0 * b2 + a1 * b5 + a2 * b8
    mat[SKEW_Y] = a3 * b0 + a4 * b3 + a5 * b6
    mat[SCALE_Y] = a3 * b1 + a4 * b4 + a5 * b7
    mat[TRANS_Y] = a3 * b2 + a4 * b5 + a5 * b8
    mat[PERSP_0] = a6 * b0 + a7 * b3 + a8 * b6
    mat[PERSP_1] = a6 * b1 + a7 * b4 + a8 * b7
    mat[PERSP_2] = a6 * b2 + a7 * b5 + a8 * b8

    mat.copyInto(this)
}

// A NaN or infinite element turns the product into NaN, which is the only value not equal to itself.
fun DoubleArray.isFinite(): Boolean {
    var prod = 0.0

    // Stays 0 while every element is finite, so large values cannot overflow the running product.
    this.forEach { value ->
        prod *= value
    }

    return prod == prod
}

/**
 * Builds a bit set from the TypeMask values describing which parts of the matrix differ from
 * identity; invert uses it to choose between its translate and scale shortcuts and the general
 * inverse.
 */
fun DoubleArray.computeTypeMask(): Int {
    var mask = 0
    // Any bottom row other than (0, 0, 1) short-circuits with every bit set.
    if (this[PERSP_0] != 0.0 || this[PERSP_1] != 0.0 || this[PERSP_2] != 1.0) {
        return kORableMasks
    }

    if (this[TRANS_X] != 0.0 || this[TRANS_Y] != 0.0) {
        mask = mask.or(TypeMask.TRANSLATE_MASK.mask)
    }

    // These compare raw bit patterns, so -0.0 has nonzero bits and counts as nonzero here, unlike
    // the == tests above.
    val m00 = this[SCALE_X].toBits()
    val m01 = this[SKEW_X].toBits()
    val m10 = this[SKEW_Y].toBits()
    val m11 = this[SCALE_Y].toBits()

    // A nonzero bit pattern in either skew entry sets both the affine and scale bits.
    if ((m01 or m10) != 0L) {
        mask = mask.or(TypeMask.AFFINE_MASK.mask)
        mask = mask.or(TypeMask.SCALE_MASK.mask)
        val dp0 = if (0L == m00 or m11) 1 else 0
        val ds1 = if (m01 != 0L && m10 != 0L) 1 else 0
        mask = mask.or((dp0 and ds1).shl(Shift.RECT_STAYS_RECT_SHIFT.shift))
    } else {
        val need1 = (m00 xor SCALAR_ONE_INT) or (m11 xor SCALAR_ONE_INT)
        val scaleXNonZero = if (m00 != 0L) 1 else 0
        val scaleYNonZero = if (m11 != 0L) 1 else 0
        val d = scaleXNonZero and scaleYNonZero
        mask = if (need1 != 0L) {
            mask.or(TypeMask.SCALE_MASK.mask).or(d.shl(Shift.RECT_STAYS_RECT_SHIFT.shift))
        } else {
            mask.or(d.shl(Shift.RECT_STAYS_RECT_SHIFT.shift))
        }
    }
    return mask
}

/**
 * Returns a*b - c*d, the form of every 2x2 minor in determinant and computeInv.
 */
fun dcross(a: Double, b: Double, c: Double, d: Double): Double {
    return a * b - c * d
}

/**
 * With isPerspective, expands along the first row by cofactors; otherwise the bottom row is taken
 * as (0, 0, 1) and the result reduces to m0*m4 - m1*m3, e.g. a scale of (2, 3) gives 6.
 */
fun DoubleArray.determinant(isPerspective: Boolean): Double {
    if (isPerspective) {
        return this[0] * dcross(this[4], this[8], this[5], this[7]) +
                this[1] * dcross(this[5], this[6], this[3], this[8]) +
                this[2] * dcross(this[3], this[7], this[4], this[6])
    } else {
        return dcross(this[0], this[4], this[1], this[3])
    }
}


/**
 * Returns 0 as a sentinel for a singular or near-singular matrix, using a tolerance tighter than
 * the default of nearlyZero; invert checks for exactly this 0.
 */
fun DoubleArray.invDeterminant(isPerspective: Boolean): Double {
    val det = determinant(isPerspective)

    if (nearlyZero(det, 3.552713678800501e-15)) {
        return 0.0
    }
    return 1.0 / det
}

/**
 * Strict bounds: a value equal to the tolerance is not nearly zero, and NaN fails both comparisons
 * and returns false.
 */
fun nearlyZero(
    value: Double,
    tolerance: Double = ZERO_TOLERANCE,
): Boolean {
    return value < tolerance && value > -tolerance
}

fun dCrossDScale(a: Double, b: Double, c: Double, d: Double, scale: Double): Double {
    return dcross(a, b, c, d) * scale
}

/**
 * Returns the adjugate times invDet in a new array. In the affine branch, [2 0 3; 0 1 0; 0 0 1]
 * has invDet 0.5, so dst[0] = 0.5 and dst[2] = (0*0 - 1*3)*0.5 = -1.5, and x = 7 (= 2*2 + 3) maps
 * back to 3.5 - 1.5 = 2.
 */
fun DoubleArray.computeInv(invDet: Double, isPersp: Boolean): DoubleArray {
    val dst = DoubleArray(THREE_BY_THREE)
    val src = this

    if (isPersp) {
        dst[0] = dCrossDScale(src[4], src[8], src[5], src[7], invDet)
        dst[1] = dCrossDScale(src[2], src[7], src[1], src[8], invDet)
        dst[2] = dCrossDScale(src[1], src[5], src[2], src[4], invDet)

        dst[3] = dCrossDScale(src[5], src[6], src[3], src[8], invDet)
        dst[4] = dCrossDScale(src[0], src[8], src[2], src[6], invDet)
        dst[5] = dCrossDScale(src[2], src[3], src[0], src[5], invDet)

        dst[6] = dCrossDScale(src[3], src[7], src[4], src[6], invDet)
        dst[7] = dCrossDScale(src[1], src[6], src[0], src[7], invDet)
        dst[8] = dCrossDScale(src[0], src[4], src[1], src[3], invDet)
    } else {
        dst[0] = src[4] * invDet
        dst[1] = -src[1] * invDet
        dst[2] = dCrossDScale(src[1], src[5], src[4], src[2], invDet)

        dst[3] = -src[3] * invDet
        dst[4] = src[0] * invDet
        dst[5] = dCrossDScale(src[3], src[2], src[0], src[5], invDet)

        // The affine branch writes the bottom row as (0, 0, 1) directly instead of computing it.
        dst[6] = 0.0
        dst[7] = 0.0
        dst[8] = 1.0
    }
    return dst
}

/**
 * Returns a new matrix or null; the receiver is never modified.
 */
fun DoubleArray.invert(): DoubleArray? {
    val mask = computeTypeMask()

    if (isIdentity()) {
        return DoubleArray(THREE_BY_THREE).apply { reset() }
    } else if (mask.and((TypeMask.SCALE_MASK.mask).or(TypeMask.TRANSLATE_MASK.mask).inv()) == 0
    ) {
        // Reached only when the mask holds no bits besides scale and translate. With the scale bit
        // set, each diagonal entry is inverted by reciprocal, and null is returned when either
        // comes out infinite or NaN, e.g. for a zero scale.
        if ((mask.and(TypeMask.SCALE_MASK.mask)) != 0) {
            val invSX = 1.0 / this[SCALE_X]
            val invSY = 1.0 / this[SCALE_Y]

            if (!doubleArrayOf(invSX, invSY).isFinite()) {
                return null
            }

            val invTX = -this[TRANS_X] * invSX
            val invTY = -this[TRANS_Y] * invSY

            if (!doubleArrayOf(invTX, invTY).isFinite()) {
                return null
            }

            return doubleArrayOf(
                invSX, 0.0, invTX,
                0.0, invSY, invTY,
                0.0, 0.0, 1.0
            )
        } else {
            // A pure translation inverts by negating the offsets; non-finite offsets return null.
            if (!doubleArrayOf(this[TRANS_X], this[TRANS_Y]).isFinite()) {
                return null
            }

            val dst = DoubleArray(THREE_BY_THREE)
            dst.setTranslate(-this[TRANS_X], -this[TRANS_Y])
            return dst

        }

    } else {
        // General path: the perspective bit decides between the full 3x3 adjugate and the affine
        // shortcut in computeInv.
        val isPersp = mask.and(TypeMask.PERSPECTIVE_MASK.mask) != 0
        val invDet = invDeterminant(isPersp)

        // Zero is the sentinel from invDeterminant for a determinant within its tolerance of zero.
        if (invDet == 0.0) {
            return null
        }

        val inv = computeInv(invDet, isPersp)
        // Rejects results that overflowed when the adjugate was scaled by a large invDet.
        if (inv.isFinite()) {
            return inv
        } else {
            return null
        }
    }
}

/**
 * Maps one point with the homogeneous divide, computing in double and narrowing the quotient to
 * Float. A w of 0 is not checked, so the result is then infinite or NaN.
 */
fun DoubleArray.mapX(x: Float, y: Float): Float {
    val w = this[6] * x + this[7] * y + this[8]
    return ((this[0] * x + this[1] * y + this[2]) / w).toFloat()
}

fun DoubleArray.mapY(x: Float, y: Float): Float {
    val w = this[6] * x + this[7] * y + this[8]
    return ((this[3] * x + this[4] * y + this[5]) / w).toFloat()
}

/**
 * Replaces rect with the axis-aligned bounds of its four mapped corners. All corners are mapped
 * before any field is written, because the assignments below overwrite the inputs. With
 * setRotate(90), (0, 0, 2, 1) has corners (0, 0), (0, 2), (-1, 2), (-1, 0), giving left -1, top 0,
 * right 0, bottom 2.
 */
fun DoubleArray.mapRect(rect: KtRectF) {
    val x1 = mapX(rect.left, rect.top)
    val y1 = mapY(rect.left, rect.top)

    val x2 = mapX(rect.right, rect.top)
    val y2 = mapY(rect.right, rect.top)

    val x3 = mapX(rect.right, rect.bottom)
    val y3 = mapY(rect.right, rect.bottom)

    val x4 = mapX(rect.left, rect.bottom)
    val y4 = mapY(rect.left, rect.bottom)

    rect.left = min(x1, min(x2, min(x3, x4)))
    rect.top = min(y1, min(y2, min(y3, y4)))
    rect.right = max(x1, max(x2, max(x3, x4)))
    rect.bottom = max(y1, max(y2, max(y3, y4)))
}

/**
 * Same corner bounds as the in-place overload, read from src and written to dst in a single set
 * call.
 */
fun DoubleArray.mapRect(dst: KtRectF, src: FloatRectValues) {
    val x1 = mapX(src.left, src.top)
    val y1 = mapY(src.left, src.top)
    val x2 = mapX(src.right, src.top)
    val y2 = mapY(src.right, src.top)
    val x3 = mapX(src.right, src.bottom)
    val y3 = mapY(src.right, src.bottom)
    val x4 = mapX(src.left, src.bottom)
    val y4 = mapY(src.left, src.bottom)

    dst.set(
        min(x1, min(x2, min(x3, x4))),
        min(y1, min(y2, min(y3, y4))),
        max(x1, max(x2, max(x3, x4))),
        max(y1, max(y2, max(y3, y4))),
    )
}

fun DoubleArray.mapRadius(radius: Float): Float {
    return mapRadius(radius.toDouble()).toFloat()
}

/**
 * Maps the vectors (radius, 0) and (0, radius) through the linear part only and returns the
 * geometric mean of their lengths, so translation has no effect. A scale of (2, 8) with radius 1
 * gives lengths 2 and 8 and a result of sqrt(16) = 4.
 */
fun DoubleArray.mapRadius(radius: Double): Double {
    val tmp = DoubleArray(4).apply {
        this[0] = radius
        this[1] = 0.0
        this[2] = 0.0
        this[3] = radius
    }
    mapVectors(tmp)
    val d1 = distance(0.0, 0.0, tmp[0], tmp[1])
    val d2 = distance(0.0, 0.0, tmp[2], tmp[3])
    return sqrt(d1 * d2)
}

/**
 * Euclidean distance; mapRadius uses it to measure vector lengths from the origin.
 */
fun distance(x1: Double, y1: Double, x2: Double, y2: Double): Double {
    val vX = x1 - x2
    val vY = y1 - y2
    return sqrt((vX * vX) + (vY * vY))
}

/**
 * The whole-array overloads map size / 2 points from index 0; a trailing odd element is left
 * untouched.
 */
fun DoubleArray.mapPoints(pts: FloatArray) {
    mapPoints(pts, 0, pts, 0, pts.size / 2)
}

fun DoubleArray.mapPoints(dst: FloatArray, src: FloatArray) {
    mapPoints(dst, 0, src, 0, src.size / 2)
}

fun DoubleArray.mapPoints(pts: DoubleArray) {
    mapPoints(pts, 0, pts, 0, pts.size / 2)
}

fun DoubleArray.mapPoints(dst: DoubleArray, src: DoubleArray) {
    mapPoints(dst, 0, src, 0, src.size / 2)
}

/**
 * Each point's x and y are read before its outputs are written, so mapping in place at the same
 * index works. When src and dst are one array with dstIndex above srcIndex, writes can land on
 * points not yet read.
 */
fun DoubleArray.mapPoints(
    dst: FloatArray, dstIndex: Int,
    src: FloatArray, srcIndex: Int,
    pointCount: Int
) {
    for (i in 0 until pointCount) {
        val srcPt = srcIndex + (i * 2)
        val dstPt = dstIndex + (i * 2)
        val x = src[srcPt]
        val y = src[srcPt + 1]

        // Perspective divide; for an affine matrix w is 1.
        val w = this[6] * x + this[7] * y + this[8]
        val nX = (this[0] * x + this[1] * y + this[2]) / w
        dst[dstPt] = nX.toFloat()

        val nY = (this[3] * x + this[4] * y + this[5]) / w
        dst[dstPt + 1] = nY.toFloat()
    }
}

fun DoubleArray.mapPoints(
    dst: DoubleArray, dstIndex: Int,
    src: DoubleArray, srcIndex: Int,
    pointCount: Int
) {
    for (i in 0 until pointCount) {
        val srcPt = srcIndex + (i * 2)
        val dstPt = dstIndex + (i * 2)
        val x = src[srcPt]
        val y = src[srcPt + 1]

        val w = this[6] * x + this[7] * y + this[8]
        val nX = (this[0] * x + this[1] * y + this[2]) / w
        dst[dstPt] = nX

        val nY = (this[3] * x + this[4] * y + this[5]) / w
        dst[dstPt + 1] = nY
    }
}

/**
 * The vector overloads use only the 2x2 linear part: no translation and no division by w, so a
 * perspective row is ignored.
 */
fun DoubleArray.mapVectors(vecs: FloatArray) {
    mapVectors(vecs, 0, vecs, 0, vecs.size / 2)
}

fun DoubleArray.mapVectors(vecs: DoubleArray) {
    mapVectors(vecs, 0, vecs, 0, vecs.size / 2)
}

fun DoubleArray.mapVectors(dest: FloatArray, src: FloatArray) {
    mapVectors(dest, 0, src, 0, src.size / 2)
}

fun DoubleArray.mapVectors(dest: DoubleArray, src: DoubleArray) {
    mapVectors(dest, 0, src, 0, src.size / 2)
}

fun DoubleArray.mapVectors(
    dst: FloatArray, dstIndex: Int,
    src: FloatArray, srcIndex: Int,
    vectorCount: Int
) {
    for (i in 0 until vectorCount) {
        val srcPt = srcIndex + (i * 2)
        val dstPt = dstIndex + (i * 2)
        val x = src[srcPt]
        val y = src[srcPt + 1]
        val nX = (this[0] * x + this[1] * y)
        dst[dstPt] = nX.toFloat()

        val nY = (this[3] * x + this[4] * y)
        dst[dstPt + 1] = nY.toFloat()
    }
}

fun DoubleArray.mapVectors(
    dst: DoubleArray, dstIndex: Int,
    src: DoubleArray, srcIndex: Int,
    vectorCount: Int
) {
    for (i in 0 until vectorCount) {
        val srcPt = srcIndex + (i * 2)
        val dstPt = dstIndex + (i * 2)
        val x = src[srcPt]
        val y = src[srcPt + 1]
        val nX = (this[0] * x + this[1] * y)
        dst[dstPt] = nX

        val nY = (this[3] * x + this[4] * y)
        dst[dstPt + 1] = nY
    }
}

/**
 * Fits this to map up to four src points onto the matching dst points. Returns false, leaving this
 * unchanged, when no such matrix is found, because the result is copied in only on success.
 */
fun DoubleArray.setPolyToPoly(
    src: FloatArray, srcIndex: Int,
    dst: FloatArray, dstIndex: Int,
    pointCount: Int
): Boolean {
    // Counts outside 0..4 throw IllegalArgumentException before anything is written.
    require(pointCount <= 4 && pointCount >= 0) { "pointCount must be between 0 and 4" }
    if (pointCount == 0) {
        this.reset()
        return true
    }
    // A single point pair needs only the translation between them, e.g. (1, 2) to (4, 6) gives
    // offsets (3, 4).
    if (pointCount == 1) {
        this.setTranslate(
            dst[dstIndex] - src[srcIndex],
            dst[dstIndex + 1] - src[srcIndex + 1]
        )
        return true
    }
    // Copies the 2 * pointCount coordinates into double arrays; an index range past the end of
    // either array throws.
    val srcPoints = src.slice(srcIndex until srcIndex + (pointCount * 2))
        .map { it.toDouble() }

    val dstPoints = dst.slice(dstIndex until dstIndex + (pointCount * 2))
        .map { it.toDouble() }

    val result =
        polyToPoly(srcPoints.toDoubleArray(), dstPoints.toDoubleArray(), pointCount)
    if (result != null) {
        result.copyInto(this)
        return true
    }
    return false
}

/**
 * Builds B_src, the map from the unit basis to the src points, inverts it, then builds B_dst and
 * returns B_dst * inverse(B_src), which sends src points to the basis and on to dst. Returns null
 * when any step fails.
 */
private fun polyToPoly(
    src: DoubleArray,
    dst: DoubleArray,
    pointCount: Int
): DoubleArray? {
    val tempMap = DoubleArray(THREE_BY_THREE)
    if (polyToPolyProc(src, tempMap)) {
        // invert returns a new array, so tempMap can be refilled with the dst map below; the
        // inverse has to be taken before that overwrite.
        val inverse = tempMap.invert()
        // The return inside this let is a non-local return from polyToPoly, since let is inline.
        return inverse?.let { inverse ->
            if (polyToPolyProc(dst, tempMap)) {
                tempMap.preConcat(inverse)
                return tempMap
            } else {
                null
            }
        }
    } else {
        return null
    }
}

/**
 * Chooses the builder by coordinate count: 4, 6 or 8 values for 2, 3 or 4 points; any other length
 * fails.
 */
private fun polyToPolyProc(
    src: DoubleArray,
    dst: DoubleArray
): Boolean {
    return when (src.size) {
        4 -> {
            poly2Proc(src, dst)
        }

        6 -> {
            poly3Proc(src, dst)
        }

        8 -> {
            poly4Proc(src, dst)
        }

        else -> false
    }
}

/**
 * Builds a rotation with uniform scale and translation sending (0, 0) to the first point and (0,
 * 1) to the second; column 0 is that edge turned a quarter turn, with the same length. Points (0,
 * 0) and (0, 2) give [2 0 0; 0 2 0; 0 0 1]. It always returns true.
 */
private fun poly2Proc(src: DoubleArray, dst: DoubleArray): Boolean {
    dst[SCALE_X] = src[3] - src[1]
    dst[SKEW_Y] = src[0] - src[2]
    dst[PERSP_0] = 0.0

    dst[SKEW_X] = src[2] - src[0]
    dst[SCALE_Y] = src[3] - src[1]
    dst[PERSP_1] = 0.0

    dst[TRANS_X] = src[0]
    dst[TRANS_Y] = src[1]
    dst[PERSP_2] = 1.0
    return true
}

/**
 * Affine map sending (0, 0) to point 0, (0, 1) to point 1 and (1, 0) to point 2: column 0 is point
 * 2 minus point 0 and column 1 is point 1 minus point 0. Collinear points still return true.
 */
private fun poly3Proc(src: DoubleArray, dst: DoubleArray): Boolean {
    dst[SCALE_X] = src[4] - src[0]
    dst[SKEW_Y] = src[5] - src[1]
    dst[PERSP_0] = 0.0

    dst[SKEW_X] = src[2] - src[0]
    dst[SCALE_Y] = src[3] - src[1]
    dst[PERSP_1] = 0.0

    dst[TRANS_X] = src[0]
    dst[TRANS_Y] = src[1]
    dst[PERSP_2] = 1.0

    return true
}

/**
 * Projective map from the unit square: (0, 0) to point 0, (0, 1) to point 1, (1, 1) to point 2 and
 * (1, 0) to point 3. a1 and a2 become the perspective terms PERSP_1 and PERSP_0, solved from edge
 * vectors taken relative to point 2.
 */
private fun poly4Proc(src: DoubleArray, dst: DoubleArray): Boolean {
    val x0 = src[4] - src[0]
    val y0 = src[5] - src[1]
    val x1 = src[4] - src[2]
    val y1 = src[5] - src[3]
    val x2 = src[4] - src[6]
    val y2 = src[5] - src[7]

    val a1: Double
    val a2: Double

    // Divides by whichever of x2 and y2 has the larger magnitude, keeping the quotient small; a
    // zero denominator returns false. For the unit square listed as (0, 0), (0, 1), (1, 1), (1,
    // 0), both a1 and a2 come out 0 and the matrix is the identity.
    if (fastAbs(x2) > fastAbs(y2)) {
        val denom = ieeeDivide(x1 * y2, x2) - y1
        if (checkForZero(denom)) return false
        a1 = ((x0 - x1) * y2 / x2 - y0 + y1) / denom
    } else {
        val denom = x1 - ieeeDivide(y1 * x2, y2)
        if (checkForZero(denom)) return false
        a1 = (x0 - x1 - ieeeDivide((y0 - y1) * x2, y2)) / denom
    }

    if (fastAbs(x1) > fastAbs(y1)) {
        val denom = y2 - ieeeDivide(x2 * y1, x1)
        if (checkForZero(denom)) return false
        a2 = (y0 - y2 - ieeeDivide((x0 - x2) * y1, x1)) / denom
    } else {
        val denom = ieeeDivide(y2 * x1, y1) - x2
        if (checkForZero(denom)) return false
        a2 = (ieeeDivide((y0 - y2) * x1, y1) - x0 + x2) / denom
    }

    // Scaling each edge by (a + 1) cancels that corner's w: (1, 0) maps to ((a2 + 1)*x3 - x0 + x0)
    // / (a2 + 1) = x3.
    dst[SCALE_X] = a2 * src[6] + src[6] - src[0]
    dst[SKEW_Y] = a2 * src[7] + src[7] - src[1]
    dst[PERSP_0] = a2

    dst[SKEW_X] = a1 * src[2] + src[2] - src[0]
    dst[SCALE_Y] = a1 * src[3] + src[3] - src[1]
    dst[PERSP_1] = a1

    dst[TRANS_X] = src[0]
    dst[TRANS_Y] = src[1]
    dst[PERSP_2] = 1.0

    return true
}

/**
 * Plain IEEE division: zero divisors give Infinity or NaN rather than an exception.
 */
fun ieeeDivide(a: Double, b: Double): Double = a / b

/**
 * Also true for tiny nonzero values whose square underflows, e.g. 1e-200 squared is 0.0; NaN gives
 * false.
 */
fun checkForZero(a: Double): Boolean = a * a == 0.0


/**
 * Element count of every matrix array here.
 */
const val THREE_BY_THREE = 9

/**
 * Row-major layout: indices 0-2 produce x', 3-5 produce y' and 6-8 produce w.
 */
const val SCALE_X = 0 // Horizontal scale factor.
const val SKEW_X = 1 // Horizontal skew factor.
const val TRANS_X = 2 // Horizontal translation.

const val SKEW_Y = 3 // Vertical skew factor.
const val SCALE_Y = 4 // Vertical scale factor.
const val TRANS_Y = 5 // Vertical translation.

const val PERSP_0 = 6 // Input x perspective factor.
const val PERSP_1 = 7 // Input y perspective factor.
const val PERSP_2 = 8 // Perspective scale factor.

/**
 * Magnitude below which rotation sines and cosines are snapped to exactly 0.
 */
const val ZERO_TOLERANCE = 1.52587890625e-05

const val DEGREES_TO_RADIANS = kotlin.math.PI / 180.0
