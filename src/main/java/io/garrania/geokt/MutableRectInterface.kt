/*
 * Declares the in-place edits for a rectangle whose edges have type VT, with B the rectangle type
 * taken by the intersect and union overloads. It does not extend RectInterface, so code that both
 * reads and edits a rectangle needs a type implementing both. Every method changes the receiver
 * and returns nothing, so a caller that needs the old bounds must copy them first.
 */
package io.garrania.geokt

/**
 * The documented contracts give these results on a rectangle (0, 0, 10, 10): inset(2, 3) gives (2,
 * 3, 8, 7); offset(5, 5) gives (5, 5, 15, 15); offsetTo(1, 1) gives (1, 1, 11, 11), keeping width
 * and height; union(15, 5) gives (0, 0, 15, 10). A rectangle with left >= right or top >= bottom
 * counts as empty, and union replaces an empty receiver outright. So call sort on a rectangle
 * built with reversed edges before unioning into it, or it is overwritten rather than grown.
 */
interface MutableRectInterface<VT : Number, T, B> {

    /**
     * Insets the rectangle by (dx,dy).
     *
     * If dx is positive, then the sides are moved inwards, making the rectangle narrower.
     * If dx is negative, then the sides are moved outwards, making the rectangle wider.
     * The same holds true for dy and the top and bottom.
     *
     * @param dx The amount to add(subtract) from the rectangle's left(right)
     * @param dy The amount to add(subtract) from the rectangle's top(bottom)
     */
    fun inset(dx: VT, dy: VT)

    /**
     * Inset the rectangle by the given amount on each side.
     *
     * Positive values move the sides inwards, negative values move them outwards.
     *
     * @param left The amount to add to the rectangle's left
     * @param top The amount to add to the rectangle's top
     * @param right The amount to subtract from the rectangle's right
     * @param bottom The amount to subtract from the rectangle's bottom
     */
    fun inset(
        left: VT, top: VT, right: VT,
        bottom: VT
    )

    /**
     * If the rectangle specified by left,top,right,bottom intersects this rectangle,
     * set this rectangle to that intersection, otherwise do not change this rectangle.
     *
     * @param left   The left side of the rectangle being intersected with this rectangle
     * @param top    The top of the rectangle being intersected with this rectangle
     * @param right  The right side of the rectangle being intersected with this
     * rectangle.
     * @param bottom The bottom of the rectangle being intersected with this
     * rectangle.
     */
    fun intersect(left: VT, top: VT, right: VT, bottom: VT)

    /**
     * If the specified rectangle intersects this rectangle, set this rectangle
     * to that intersection, otherwise do not change this rectangle.
     *
     * @param other The rectangle being intersected with this rectangle.
     */
    fun intersect(other: B)

    /**
     * Offset the rectangle by adding dx to its left and right coordinates, and adding
     * dy to its top and bottom coordinates.
     *
     * @param dx The amount to add to the rectangle's left and right coordinates
     * @param dy The amount to add to the rectangle's top and bottom coordinates
     */
    fun offset(dx: VT, dy: VT)

    /**
     * Offset the rectangle to a specific (left, top) position,
     *
     * @param newLeft   The new "left" coordinate for the rectangle
     * @param newTop    The new "top" coordinate for the rectangle
     */
    fun offsetTo(newLeft: VT, newTop: VT)

    /**
     * Make sure this rectangle always holds left < right and top < bottom by swapping the
     * values if needed.
     */
    fun sort()

    /**
     * Update this rectangle to enclose itself and the point (x, y).
     *
     * @param x      The point's x coordinate
     * @param y      The point's y coordinate
     */
    fun union(x: VT, y: VT)

    /**
     * Update this rectangle to enclose itself and the specified rectangle. If the
     * specified rectangle is empty, nothing is done. If this rectangle is empty
     * it is set to the specified rectangle.
     *
     * @param left The left edge being unioned with this rectangle
     * @param top The top edge being unioned with this rectangle
     * @param right The right edge being unioned with this rectangle
     * @param bottom The bottom edge being unioned with this rectangle
     */
    fun union(left: VT, top: VT, right: VT, bottom: VT)

    /**
     * Update this rectangle to enclose itself and the specified rectangle. If the
     * specified rectangle is empty, nothing is done. If this rectangle is empty
     * it is set to the specified rectangle.
     *
     * @param other The given rectangle to update this rectangle with
     */
    fun union(other: B)
}
