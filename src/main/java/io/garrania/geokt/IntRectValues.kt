/*
 * Read-only integer edges that BaseRect reads for its rectangle queries.
 */
package io.garrania.geokt

interface IntRectValues {
    val left: Int
    val top: Int
    val right: Int
    val bottom: Int

}
