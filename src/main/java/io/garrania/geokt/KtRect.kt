/*
 * Mutable integer rectangle: the concrete rect behind BaseRect's queries, and the destination that
 * BaseRectF's round and roundOut write into.
 */
package io.garrania.geokt

data class KtRect(
    override var left: Int = 0,
    override var top: Int = 0,
    override var right: Int = 0,
    override var bottom: Int = 0
) : BaseRect()
