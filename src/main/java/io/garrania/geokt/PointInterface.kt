/*
 * Read-only point contract exposing its distance from the origin in VT.
 */
package io.garrania.geokt

interface PointInterface<VT : Number, T> {

    /**
     * Returns the length of a point from the origin.
     */
    fun length(): VT

}
