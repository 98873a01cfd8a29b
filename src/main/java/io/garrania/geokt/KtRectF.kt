/*
 * Mutable float rectangle: the concrete rect behind BaseRectF's queries, and the one that mapRect
 * writes its mapped bounds into.
 */
package io.garrania.geokt

data class KtRectF(
    override var left: Float = 0f,
    override var top: Float = 0f,
    override var right: Float = 0f,
    override var bottom: Float = 0f
) : BaseRectF() {
    fun set(left: Float, top: Float, right: Float, bottom: Float) {
        this.left = left
        this.top = top
        this.right = right
        this.bottom = bottom
    }
}
