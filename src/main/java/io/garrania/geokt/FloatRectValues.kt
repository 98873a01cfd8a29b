/*
 * Read-only float edges that BaseRectF reads for its rectangle queries.
 */
package io.garrania.geokt

interface FloatRectValues {
    val left: Float
    val top: Float
    val right: Float
    val bottom: Float
}
