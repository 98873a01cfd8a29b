/*
 * Immutable integer point whose offset and negate build new instances. toMutable copies the point
 * into a KtPoint.
 */
package io.garrania.geokt

import kotlin.math.sqrt

data class KtImmutablePoint(override val x: Int, override val y: Int) : IntPointValues,
    ImmutablePointInterface<Int, KtImmutablePoint> {
    override fun offset(dx: Int, dy: Int): KtImmutablePoint = KtImmutablePoint(x + dx, y + dy)
    override fun negate(): KtImmutablePoint = KtImmutablePoint(-x, -y)

    companion object {
        val ZERO = KtImmutablePoint(0, 0)
    }

    fun toIntArray() = intArrayOf(x, y)
    fun toMutable() = KtPoint(x, y)
    /**
     * The square root is taken as a Double and then truncated, so (3,4) gives 5 and (1,1) gives 1.
     */
    override fun length(): Int = sqrt((x * x + y * y).toDouble()).toInt()


}
