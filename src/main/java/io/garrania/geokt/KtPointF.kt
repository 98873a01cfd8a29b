/*
 * Mutable float point: negate and offset change its coordinates in place. KtImmutablePointF's
 * toMutable builds one.
 */
package io.garrania.geokt

import kotlin.math.sqrt

data class KtPointF(override var x: Float, override var y: Float) : FloatPointValues,
    MutablePointInterface<Float, KtPointF> {
    override fun negate() {
        x = -x
        y = -y
    }

    override fun offset(dx: Float, dy: Float) {
        x += dx
        y += dy
    }

    /**
     * Distance from the origin, so (3,4) gives 5.0.
     */
    override fun length(): Float = sqrt(x * x + y * y)
}
