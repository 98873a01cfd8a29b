/*
 * Read-only integer x and y coordinates exposed by point types.
 */
package io.garrania.geokt

interface IntPointValues {
    val x: Int
    val y: Int
}
