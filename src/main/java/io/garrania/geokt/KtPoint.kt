/*
 * Mutable integer point: negate and offset change its coordinates in place. KtImmutablePoint's
 * toMutable builds one.
 */
package io.garrania.geokt

import kotlin.math.sqrt

data class KtPoint(override var x: Int, override var y: Int) : IntPointValues,
    MutablePointInterface<Int, KtPoint> {
    override fun negate() {
        x = -x
        y = -y
    }

    override fun offset(dx: Int, dy: Int) {
        x += dx
        y += dy
    }

    /**
     * Truncated like KtImmutablePoint's, so (1,1) gives 1.
     */
    override fun length(): Int = sqrt((x * x + y * y).toDouble()).toInt()
}
