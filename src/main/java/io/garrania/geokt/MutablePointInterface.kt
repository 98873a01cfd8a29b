/*
 * Adds in-place negation and offsetting to PointInterface, for point types whose coordinates can
 * be changed.
 */
package io.garrania.geokt

 interface MutablePointInterface<VT : Number, T> : PointInterface<VT, T> {
     /** Negate the point's coordinates */
     fun negate()
     /**
      * Offset this point's coordinates by dx, dy
      *
      * @param dx The offset for the Point's x-coordinates
      * @param dy The offset for the Point's y-coordinates
      */
     fun offset(dx: VT, dy: VT)
}
