/*
 * Immutable float point whose offset and negate build new instances. toMutable copies it into a
 * KtPointF, and toFloatArray returns x then y.
 */
package io.garrania.geokt

import kotlin.math.sqrt

data class KtImmutablePointF(override val x: Float, override val y: Float) : FloatPointValues,
    ImmutablePointInterface<Float, KtImmutablePointF> {
    override fun offset(dx: Float, dy: Float): KtImmutablePointF =
        KtImmutablePointF(x + dx, y + dy)

    override fun negate(): KtImmutablePointF = KtImmutablePointF(-x, -y)
    /**
     * Distance from the origin, so (3,4) gives 5.0.
     */
    override fun length(): Float = sqrt(x * x + y * y)

    fun toFloatArray(): FloatArray = floatArrayOf(x, y)

    companion object {
        val ZERO = KtImmutablePointF(0.0f, 0.0f)
    }

    fun toMutable(): KtPointF {
       return KtPointF(x, y)
    }

}
