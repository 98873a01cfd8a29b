/*
 * Mutable float rectangle: the concrete rect behind BaseRectF's queries, the one that mapRect
 * writes its mapped bounds into, and the in-place edits of MutableRectInterface.
 */
package io.garrania.geokt

import kotlin.math.max
import kotlin.math.min

data class KtRectF(
    override var left: Float = 0f,
    override var top: Float = 0f,
    override var right: Float = 0f,
    override var bottom: Float = 0f
) : BaseRectF(), MutableRectInterface<Float, KtRectF, FloatRectValues> {
    /**
     * Public, unlike KtRect's, so callers can overwrite all four edges at once.
     */
    fun set(left: Float, top: Float, right: Float, bottom: Float) {
        this.left = left
        this.top = top
        this.right = right
        this.bottom = bottom
    }

    /**
     * Applies one inset to both left and right and another to both top and bottom; a negative
     * value grows the rect.
     */
    override fun inset(dx: Float, dy: Float) = inset(dx, dy, dx, dy)

    override fun inset(left: Float, top: Float, right: Float, bottom: Float) =
        set(this.left + left, this.top + top, this.right - right, this.bottom - bottom)

    /**
     * Both edges of each axis are clipped to the overlap; with no overlap nothing changes.
     */
    override fun intersect(left: Float, top: Float, right: Float, bottom: Float) {
        if (intersects(left, top, right, bottom)) {
            set(max(this.left, left), max(this.top, top), min(this.right, right), min(this.bottom, bottom))
        }
    }

    override fun intersect(other: FloatRectValues) {
        if (intersects(other)) intersect(other.left, other.top, other.right, other.bottom)
    }

    override fun offset(dx: Float, dy: Float) = set(left + dx, top + dy, right + dx, bottom + dy)

    /**
     * The float delta is computed from the current left and top, which moves the rect without
     * resizing it.
     */
    override fun offsetTo(newLeft: Float, newTop: Float) = offset(newLeft - left, newTop - top)

    override fun sort() {
        // The swap is done through also, which keeps the old left; the same is done for top and
        // bottom on the next line.
        if (left > right) right = left.also { left = right }
        if (top > bottom) bottom = top.also { top = bottom }
    }

    /**
     * Grows edges with min and max only as far as the point, so a point that is already inside
     * changes nothing.
     */
    override fun union(x: Float, y: Float) = set(min(left, x), min(top, y), max(right, x), max(bottom, y))

    override fun union(left: Float, top: Float, right: Float, bottom: Float) {
        // A zero-width or zero-height argument adds nothing and is dropped here.
        if (left >= right || top >= bottom) return
        // If the receiver is empty, the argument is copied in whole, so (5,5,5,9) with (2,2,4,4)
        // gives (2,2,4,4) and not (2,2,5,9).
        if (isEmpty) {
            set(left, top, right, bottom)
        } else {
            // A non-empty receiver absorbs the argument's two opposite corners, one after the
            // other.
            union(left, top)
            union(right, bottom)
        }
    }

    override fun union(other: FloatRectValues) = union(other.left, other.top, other.right, other.bottom)
}
