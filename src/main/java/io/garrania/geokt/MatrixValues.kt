/*
 * Gives any type that holds matrix entries in a DoubleArray the full set of matrix queries and
 * mapping operations, each one a single-line delegation to an extension function of the same name
 * on that array. An implementer supplies only values. Every other member is a default that passes
 * values and the caller's arguments unchanged to the array function and returns its result. The
 * Float and Double overloads both read the same double entries, so float and double data mapped
 * through one object use the same matrix. The mapping methods are documented as writing into the
 * caller's rectangle or array, so the caller owns and sizes the destination. isIdentity and
 * isAffine have no backing field and are computed again on every read.
 */
package io.garrania.geokt

/**
 * Every member except values has a body. Overriding one mapping overload in an implementation
 * changes only that overload: the others still call the array functions directly and never route
 * through the override. For example, overriding mapPoints(dst, src) does not affect
 * mapPoints(pts).
 */
interface MatrixValues {
    /**
     * This array is the only state the defaults see, and they read it on each call. Changes made
     * to its contents between calls show up in the next result, and isIdentity or isAffine read
     * earlier can be out of date afterwards. Point and vector arrays are laid out as x, y pairs,
     * so a 6-entry array holds 3 points.
     */
    val values: DoubleArray

    /**
     * Returns true if the matrix is the identity matrix.
     * Bitwise comparison of identity also permitted
     *
     * @return [kotlin.Boolean] True if the matrix is the identity matrix
     * @see .isIdentity
     */
    val isIdentity get() = values.isIdentity()

    /**
     * Returns true if the matrix at the top-left 2x2 portion is the identity matrix.
     * Bitwise comparison of identity also permitted
     *
     * @return True if the top-left 2x2 portion of the matrix is the identity matrix
     * @see .isIdentity
     */
    val isAffine get() = values.isAffine()

    /**
     * Apply this matrix to the given rectangle, writing the resulting bounds
     * back into it.
     *
     * @param rect The rectangle to be transformed
     */
    fun mapRect(rect: KtRectF) = values.mapRect(rect)

    /**
     * Apply this matrix to src and write the resulting bounds into dst.
     *
     * @param dst The resulting mapped rectangle
     * @param src The original rectangle to be transformed
     */
    fun mapRect(dst: KtRectF, src: FloatRectValues) = values.mapRect(dst, src)

    /**
     * Maps the circle defined by center and radius to a new circle described by the radius
     *
     * @return The new radius
     */
    fun mapRadius(radius: Float): Float = values.mapRadius(radius)

    /**
     * Maps the circle defined by center and radius to a new circle described by the radius
     *
     * @return The new radius
     */
    fun mapRadius(radius: Double): Double = values.mapRadius(radius)

    /**
     * Apply this matrix to the array of points.
     */
    fun mapPoints(pts: FloatArray) = values.mapPoints(pts)

    /**
     * Apply this matrix to the array of points.
     */
    fun mapPoints(pts: DoubleArray) = values.mapPoints(pts)

    /**
     * Apply this matrix to the array of points specified by src, and write the
     * transformed points into the array of points specified by dst.
     *
     * @param dst The resulting mapped points
     * @param src The original points to be transformed
     */
    fun mapPoints(dst: FloatArray, src: FloatArray) = values.mapPoints(dst, src)

    /**
     * Apply this matrix to the array of points specified by src, and write the
     * transformed points into the array of points specified by dst.
     *
     * @param dst The resulting mapped points
     * @param src The original points to be transformed
     */
    fun mapPoints(dst: DoubleArray, src: DoubleArray) = values.mapPoints(dst, src)

    /**
     * Apply this matrix to the array of points specified by src, and write the
     * transformed points into the array of points specified by dst.
     * <p>
     *
     * dst[dstIndex] will be the x-coordinate of the first point, and dst[dstIndex+1]
     * will be the y-coordinate of the first point.
     * <p>
     *
     * src[pointCount * 2] is the x-coordinate of the last point, and src[(pointCount * 2) + 1]
     * is the y-coordinate of the last point.
     *
     * @param dst The resulting mapped points
     * @param dstIndex The first index to write into dst
     * @param src The original points to be transformed
     * @param srcIndex The first point to be transformed
     * @param pointCount The number of points to be transformed
     */
    fun mapPoints(
        dst: FloatArray, dstIndex: Int, src: FloatArray, srcIndex: Int,
        pointCount: Int
    ) = values.mapPoints(dst, dstIndex, src, srcIndex, pointCount)

    /**
     * Apply this matrix to the array of points specified by src, and write the
     * transformed points into the array of points specified by dst.
     * <p>
     *
     * dst[dstIndex] will be the x-coordinate of the first point, and dst[dstIndex+1]
     * will be the y-coordinate of the first point.
     * <p>
     *
     * src[pointCount * 2] is the x-coordinate of the last point, and src[(pointCount * 2) + 1]
     * is the y-coordinate of the last point.
     *
     * @param dst The resulting mapped points
     * @param dstIndex The first index to write into dst
     * @param src The original points to be transformed
     * @param srcIndex The first point to be transformed
     * @param pointCount The number of points to be transformed
     */
    fun mapPoints(
        dst: DoubleArray, dstIndex: Int, src: DoubleArray, srcIndex: Int,
        pointCount: Int
    ) = values.mapPoints(dst, dstIndex, src, srcIndex, pointCount)

    /**
     * Apply this matrix to the array of vectors specified by src, and write the
     * transformed vectors into the array of vectors specified by dest.
     * <p>
     *
     * This does not apply translation. If used with any perspective component
     * the z-component will be 0
     *
     * Note: this method is not defined for perspective matrices.
     *
     * @param dest The resulting mapped vectors
     * @param src The original vectors to be transformed
     */
    fun mapVectors(dest: FloatArray, src: FloatArray) = values.mapVectors(dest, src)

    /**
     * Apply this matrix to the array of vectors specified by src, and write the
     * transformed vectors into the array of vectors specified by dest.
     * <p>
     *
     * This does not apply translation. If used with any perspective component
     * the z-component will be zero.
     *
     * Note: this method is not defined for perspective matrices.
     *
     * @param dest The resulting mapped vectors
     * @param src The original vectors to be transformed
     */
    fun mapVectors(dest: DoubleArray, src: DoubleArray) = values.mapVectors(dest, src)

    /**
     * Apply this matrix to the array of vectors specified by src, and write the
     * transformed vectors into the array of vectors specified by dst.
     * <p>
     *
     * This does not apply translation. If used with any perspective component
     * the z-component will be zero.
     *
     * dst[i] will be the x-coordinate of the first point, and dst[i+1]
     * will be the y-coordinate of the first point.
     * <p>
     *
     * Note: this method is not defined for perspective matrices.
     *
     * @param dst The resulting mapped vectors
     * @param dstIndex The first index to write into dst
     * @param src The original vectors to be transformed
     * @param srcIndex The first vector to be transformed
     * @param vectorCount The number of vectors to be transformed
     */
    open fun mapVectors(
        dst: FloatArray, dstIndex: Int, src: FloatArray, srcIndex: Int,
        vectorCount: Int
    ) = values.mapVectors(dst, dstIndex, src, srcIndex, vectorCount)

    /**
     * Apply this matrix to the array of vectors specified by src, and write the
     * transformed vectors into the array of vectors specified by dst.
     * <p>
     *
     * This does not apply translation. If used with any perspective component
     * the z-component will be zero.
     *
     * dst[i] will be the x-coordinate of the first point, and dst[i+1]
     * will be the y-coordinate of the first point.
     * <p>
     *
     * Note: this method is not defined for perspective matrices.
     *
     * @param dst The resulting mapped vectors
     * @param dstIndex The first index to write into dst
     * @param src The original vectors to be transformed
     * @param srcIndex The first vector to be transformed
     * @param vectorCount The number of vectors to be transformed
     */
    fun mapVectors(
        dst: DoubleArray, dstIndex: Int, src: DoubleArray, srcIndex: Int,
        vectorCount: Int
    ) = values.mapVectors(dst, dstIndex, src, srcIndex, vectorCount)

    /**
     * Apply this matrix to the array of vectors in place.
     * <p>
     *
     * This does not apply translation.
     *
     * Note: this method is not defined for perspective matrices.
     *
     * @param vecs The vectors to be transformed
     */
    fun mapVectors(vecs: FloatArray) = values.mapVectors(vecs)

    /**
     * Apply this matrix to the array of vectors in place.
     * <p>
     *
     * This does not apply translation.
     *
     * Note: this method is not defined for perspective matrices.
     *
     * @param vecs The vectors to be transformed
     */
    fun mapVectors(vecs: DoubleArray) = values.mapVectors(vecs)
}
