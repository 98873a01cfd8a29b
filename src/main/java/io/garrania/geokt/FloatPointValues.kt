/*
 * Read-only float x and y coordinates exposed by point types.
 */
package io.garrania.geokt

interface FloatPointValues {
    val x: Float
    val y: Float
}
