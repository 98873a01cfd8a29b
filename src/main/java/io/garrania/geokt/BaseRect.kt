/*
 * Supplies shared geometry queries for integer rectangles. The intersection and containment tests
 * read the four edges from IntRectValues, and the interface accessors return the receiver's own
 * properties.
 */
package io.garrania.geokt

abstract class BaseRect : IntRectValues, RectInterface<Int, IntRectValues> {
    override fun height(): Int = this.height

    override fun width(): Int = this.width

    override fun centerX(): Int = this.centerX

    override fun centerY(): Int = this.centerY

    override fun intersects(other: IntRectValues): Boolean {
        // Edges compare inclusively, so rects that only touch along an edge count as intersecting.
        // For example, 0..10 and 10..20 give 10 >= 10 and 0 <= 20, which is true.
        return (!this.isEmpty && !other.isEmpty) && (this.right >= other.left && this.left <= other.right && this.bottom >= other.top
                && this.top <= other.bottom)
    }

    override fun intersects(left: Int, top: Int, right: Int, bottom: Int): Boolean {
        return if (isEmpty) {
            false
        } else {
            // Only the receiver's emptiness is checked, and the given edges are compared with the
            // same inclusive test.
            this.right >= left && this.left <= right && this.bottom >= top && this.top <= bottom
        }
    }

    override fun contains(x: Int, y: Int): Boolean {
        if (isEmpty) return false
        // Ranges are half-open: a rect 0,0,10,10 contains (0,0) but not (10,5), because until
        // excludes the right and bottom edges.
        return x in left until right && y in top until bottom
    }

    override fun contains(left: Int, top: Int, right: Int, bottom: Int): Boolean {
        return (!this.isEmpty) && (this.left <= left && this.top <= top && this.right >= right && this.bottom >= bottom)
    }

    public fun contains(rect: FloatRectValues): Boolean {
        // Each Int edge is compared against the Float edge of the other rect, with empty rects on
        // either side rejected.
        return (!isEmpty) && (!rect.isEmpty) && (left <= rect.left && top <= rect.top && right >= rect.right && bottom >= rect.bottom
                )
    }

    override fun contains(rect: IntRectValues): Boolean {
        return (!isEmpty) && (!rect.isEmpty) && (left <= rect.left && top <= rect.top && right >= rect.right && bottom >= rect.bottom
                )
    }

    override fun isEmpty(): Boolean = this.isEmpty
}
