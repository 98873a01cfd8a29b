/*
 * Mutable integer rectangle: the concrete rect behind BaseRect's queries, the destination that
 * BaseRectF's round and roundOut write into, and the in-place edits of MutableRectInterface.
 */
package io.garrania.geokt

import kotlin.math.max
import kotlin.math.min

/**
 * All edges default to zero, so KtRect() is an empty rect that is ready to serve as a destination
 * for round or roundOut.
 */
data class KtRect(
    override var left: Int = 0,
    override var top: Int = 0,
    override var right: Int = 0,
    override var bottom: Int = 0
) : BaseRect(), MutableRectInterface<Int, KtRect, IntRectValues> {
    /**
     * Private, so outside code changes edges only through the MutableRectInterface edits.
     */
    private fun set(left: Int, top: Int, right: Int, bottom: Int) {
        this.left = left
        this.top = top
        this.right = right
        this.bottom = bottom
    }

    /**
     * The same amount is used on opposite sides, so positive values shrink the rect: (0,0,10,10)
     * with (2,3) becomes (2,3,8,7).
     */
    override fun inset(dx: Int, dy: Int) = inset(dx, dy, dx, dy)

    override fun inset(left: Int, top: Int, right: Int, bottom: Int) =
        set(this.left + left, this.top + top, this.right - right, this.bottom - bottom)

    /**
     * When there is no overlap the rect is left as it was, not emptied: (0,0,10,10) with
     * (11,0,20,10) stays unchanged.
     */
    override fun intersect(left: Int, top: Int, right: Int, bottom: Int) {
        if (intersects(left, top, right, bottom)) {
            set(max(this.left, left), max(this.top, top), min(this.right, right), min(this.bottom, bottom))
        }
    }

    override fun intersect(other: IntRectValues) {
        if (intersects(other)) intersect(other.left, other.top, other.right, other.bottom)
    }

    override fun offset(dx: Int, dy: Int) = set(left + dx, top + dy, right + dx, bottom + dy)

    /**
     * The delta is taken from the current top-left corner, so the width and height are kept.
     */
    override fun offsetTo(newLeft: Int, newTop: Int) = offset(newLeft - left, newTop - top)

    override fun sort() {
        // also captures the old left before the block sets left to right; that old value then
        // becomes right, which swaps the two. For example, (5,6,1,2) becomes (1,2,5,6).
        if (left > right) right = left.also { left = right }
        if (top > bottom) bottom = top.also { top = bottom }
    }

    /**
     * Each edge only moves outward to reach the point: (0,0,10,10) with (15,5) becomes
     * (0,0,15,10).
     */
    override fun union(x: Int, y: Int) = set(min(left, x), min(top, y), max(right, x), max(bottom, y))

    override fun union(left: Int, top: Int, right: Int, bottom: Int) {
        // An empty or inverted argument is ignored, so (20,20,20,30) leaves the rect as it is.
        if (left >= right || top >= bottom) return
        // An empty receiver is replaced outright rather than merged, so its stale edges do not
        // widen the result.
        if (isEmpty) {
            set(left, top, right, bottom)
        } else {
            // The union grows to take in the top-left and then the bottom-right corner:
            // (0,0,10,10) with (-5,2,3,12) becomes (-5,0,10,10) and then (-5,0,10,12).
            union(left, top)
            union(right, bottom)
        }
    }

    override fun union(other: IntRectValues) = union(other.left, other.top, other.right, other.bottom)
}
