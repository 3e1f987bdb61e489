/*
 * Encodes an affine point as a tag byte followed by x, and rebuilds y on a given curve from x and
 * the tag bit; the tag minus 2 is the yBit that decompress takes.
 */
package iaik.security.ecc.util;

import iaik.security.ecc.math.algorithms.AlgorithmException;
import iaik.security.ecc.math.ecgroup.AffineCoordinate;
import iaik.security.ecc.math.ecgroup.EllipticCurve;
import iaik.security.ecc.math.field.FieldElement;

/**
 * Compresses affine points to x and one bit of y, and decompresses them, on prime and binary
 * fields.
 */
public interface PointCompressor {

    /**
     * Returns 0x02 or 0x03, by the bit of y, followed by the bytes of x.
     */
    byte[] compress(FieldElement x, FieldElement y);

    /**
     * Returns the point of the curve with this x and this bit of y.
     *
     * @exception AlgorithmException if the curve has no such point or yBit is neither 0 nor 1.
     */
    AffineCoordinate decompress(FieldElement x, int yBit, EllipticCurve ec) throws AlgorithmException;

    /**
     * Returns the compressor for prime and binary fields.
     */
    static PointCompressor getInstance() {
        // A new object on each call.
        return new CompressorImpl();
    }
}
