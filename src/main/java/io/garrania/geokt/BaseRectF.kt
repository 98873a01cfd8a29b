/*
 * Supplies shared geometry queries for float rectangles, mirroring the integer version. It also
 * converts a float rect to integer edges, writing them into a caller-supplied KtRect either by
 * rounding each edge or by expanding outward.
 */
package io.garrania.geokt

import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToInt

abstract class BaseRectF : FloatRectValues, RectInterface<Float, FloatRectValues> {
    override fun height(): Float = this.height

    override fun width(): Float = this.width

    override fun centerX(): Float = this.centerX

    override fun centerY(): Float = this.centerY

    override fun intersects(other: FloatRectValues): Boolean {
        // This is the negation of any separating gap; equal edges leave no gap, so touching rects
        // intersect.
        return (!isEmpty && !other.isEmpty) && (!(right < other.left || left > other.right || bottom < other.top || top > other.bottom)
                )
    }

    override fun intersects(left: Float, top: Float, right: Float, bottom: Float): Boolean {
        return if (isEmpty) {
            false
        } else {
            !(this.right < left || this.left > right || this.bottom < top || this.top > bottom)
        }
    }

    override fun contains(x: Float, y: Float): Boolean {
        if (isEmpty) return false
        // The point test is half-open, as in the integer version: a point with x equal to right or
        // y equal to bottom is excluded.
        return x in left..<right && y >= top && y < bottom
    }

    override fun contains(left: Float, top: Float, right: Float, bottom: Float): Boolean {
        return !this.isEmpty && (this.left <= left && this.top <= top && this.right >= right && this.bottom >= bottom)
    }

    override fun contains(rect: FloatRectValues): Boolean {
        return !this.isEmpty && (!rect.isEmpty && (left <= rect.left && top <= rect.top && right >= rect.right && bottom >= rect.bottom
                ))
    }

    public fun contains(other: IntRectValues): Boolean {
        // Float edges of the receiver are compared against the Int edges of the other rect, and
        // both must be non-empty.
        return !isEmpty && (!other.isEmpty && (left <= other.left && top <= other.top && right >= other.right
                && bottom >= other.bottom))
    }

    /**
     * Rounds each edge to the nearest integer.
     *
     * The result is a rect with left being the rounded
     * value of the original left, top being the rounded original top, right being
     * the rounded original right and bottom being the rounded original bottom.
     *
     * @param dst where the result is stored.
     */
    public fun round(dst: KtRect) {
        // roundToInt rounds ties toward positive infinity, so 1.5 becomes 2 and -1.5 becomes -1.
        dst.left = left.roundToInt()
        dst.top = top.roundToInt()
        dst.right = right.roundToInt()
        dst.bottom = bottom.roundToInt()
    }

    /**
     * Floors left and top and ceils right and bottom, so the integer edges cover the float rect.
     * For example, 0.2,0.7,3.1,4.0 becomes 0,0,4,4, and dst is overwritten in place.
     */
    public fun roundOut(dst: KtRect) {
        dst.left = floor(left).toInt()
        dst.top = floor(top).toInt()
        dst.right = ceil(right).toInt()
        dst.bottom = ceil(bottom).toInt()
    }

    override fun isEmpty(): Boolean = this.isEmpty
}
