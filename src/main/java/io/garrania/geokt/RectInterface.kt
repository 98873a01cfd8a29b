/*
 * Declares the read-only view of an axis-aligned rectangle with edges of type VT, queried for
 * size, centre, emptiness, intersection and containment. B is the rectangle type taken by the
 * intersects and contains overloads. Nothing here changes the rectangle; in-place edits are
 * declared separately in MutableRectInterface.
 */
package io.garrania.geokt

interface RectInterface<VT : Number, B> {

    /**
     * No ordering among the edges is enforced here. A rectangle with left >= right, such as left 5
     * and right 5, counts as empty, and an empty rectangle never contains another.
     */
    val left: VT

    val top: VT

    val right: VT

    val bottom: VT

    /**
     * Size and centre come back in VT, the same type as the edges, so an integer VT cannot return
     * a half-unit centre.
     */
    fun height(): VT

    fun centerX(): VT

    fun centerY(): VT

    fun width(): VT

    /**
     * Return true if the rectangle is empty (left >= right or top >= bottom)
     */
    fun isEmpty(): Boolean

    /**
     * @return true iff the rectangle intersects the specified rectangle.
     * In no event is this rectangle modified.
     * To record the intersection, use intersect().
     *
     * @param left      The left side of the rectangle being tested for
     * intersection
     * @param top       The top of the rectangle being tested for intersection
     * @param right     The right side of the rectangle being tested for
     * intersection
     * @param bottom    The bottom of the rectangle being tested for
     * intersection
     */
    fun intersects(left: VT, top: VT, right: VT, bottom: VT): Boolean

    /**
     * @return true if this rectangle intersects the specified rectangle.
     * In no event is this rectangle modified.
     * To record the intersection, use intersect().
     *
     * @param other     The rectangle being tested for intersection
     */
    fun intersects(other: B): Boolean

    /**
     * @return true iff this rectangle contains the specified x,y
     * In no event is this rectangle modified.
     *
     * @param x -- The X coordinate of the point being tested for containment
     * @param y -- The Y coordinate of the point being tested for containment
     */
    fun contains(x: VT, y: VT): Boolean

    /**
     * @return true iff the 4 specified sides of a rectangle are inside or equal
     * to this rectangle. i.e. is this rectangle a superset of the
     * specified rectangle. An empty rectangle never contains another
     * rectangle.
     * In no event is this rectangle modified.
     *
     * @param left -- The left side of the rectangle being tested for containment
     * @param top -- The top of the rectangle being tested for containment
     * @param right -- The right side of the rectangle being tested for containment
     * @param bottom -- The bottom of the rectangle being tested for containment
     */
    fun contains(left: VT, top: VT, right: VT, bottom: VT): Boolean

    /**
     * @param rect -- The rectangle being tested for containment
     * @return true iff the 4 specified sides of a rectangle are inside or equal
     * to this rectangle. i.e. is this rectangle a superset of the
     * specified rectangle. An empty rectangle never contains another
     * rectangle.
     * In no event is this rectangle modified.
     */
    fun contains(rect: B): Boolean
}
