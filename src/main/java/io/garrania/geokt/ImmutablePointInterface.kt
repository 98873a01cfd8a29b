/*
 * Point operations whose results are of type T, with VT the coordinate type.
 */
package io.garrania.geokt

interface ImmutablePointInterface<VT : Number, T> : PointInterface<VT, T> {
    fun negate(): T
    fun offset(dx: VT, dy: VT): T
}
