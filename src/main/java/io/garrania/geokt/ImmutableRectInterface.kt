/*
 * Rectangle operations that each return a result of type T. VT is the coordinate type, and B is
 * the edge-values type accepted by intersect and union.
 */
package io.garrania.geokt

interface ImmutableRectInterface<VT: Number, T, B> {
    fun inset(left: VT, top: VT, right: VT, bottom: VT): T
    fun inset(dx: VT, dy: VT): T
    fun intersect(other: B): T
    fun intersect(left: VT, top: VT, right: VT, bottom: VT): T
    fun offset(dx: VT, dy: VT): T
    fun offsetTo(newLeft: VT, newTop: VT): T
    fun union(other: B): T
    fun union(left: VT, top: VT, right: VT, bottom: VT): T
    fun union(x: VT, y: VT): T
    fun sort(): T
}
