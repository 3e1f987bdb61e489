/*
 * Declares the group law, scalar multiplications and precomputation on ECPoints, each writing into
 * its first argument, so callers clone a point they still need afterwards.
 */
package iaik.security.ecc.math.ecgroup;

import iaik.security.ecc.math.field.Field;
import iaik.security.ecc.math.field.FieldElement;

import java.math.BigInteger;

/**
 * An elliptic curve group. The operations write their result to the first point.
 */
public interface EllipticCurve {

    FieldElement getA();

    FieldElement getB();

    Field getField();

    /**
     * Adds p2 to p1.
     */
    void addPoint(ECPoint p1, ECPoint p2);

    void doublePoint(ECPoint point);

    void invert(ECPoint point);

    /**
     * Multiplies the point by the exponent.
     */
    void multiply(ECPoint point, BigInteger exponent);

    /**
     * Computes exponent*point + exponent2*point2 into point.
     */
    void multiply2(ECPoint point, BigInteger exponent, ECPoint point2, BigInteger exponent2);

    /**
     * Builds the table that speeds up later multiplications of the point.
     */
    void precomputePoints(ECPoint point);

    boolean isPrecomputationEnabled();

    /**
     * Tells whether points of this curve hold affine rather than projective coordinates.
     */
    boolean useAffine();
}
