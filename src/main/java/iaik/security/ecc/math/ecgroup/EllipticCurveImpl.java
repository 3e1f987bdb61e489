/*
 * Stores a, b, the field and the order for its subclasses; the getInstance factory always builds a
 * FastPrimeCurve, whatever the field of a and b.
 */
package iaik.security.ecc.math.ecgroup;

import iaik.security.ecc.math.field.Field;
import iaik.security.ecc.math.field.FieldElement;

import java.math.BigInteger;

/**
 * Base of the curve implementations, holding the curve's parameters.
 */
public abstract class EllipticCurveImpl implements EllipticCurve {

    /**
     * the coefficients of y^2 = x^3 + a*x + b
     */
    FieldElement a_;

    /**
     * The constant term b of the curve equation.
     */
    FieldElement b_;

    /**
     * The field the coefficients and coordinates belong to.
     */
    Field field_;

    /**
     * the order of the group, or null where it is not known
     */
    BigInteger order_;

    public FieldElement getA() {
        return a_;
    }

    public FieldElement getB() {
        return b_;
    }

    /**
     * Creates the curve y^2 = x^3 + a*x + b over a prime field.
     *
     * @param a     the coefficient a, an element of a prime field.
     * @param b     the coefficient b, an element of the same field.
     * @param order the order of the group, or null.
     * @return the curve.
     */
    public static EllipticCurve getInstance(FieldElement a, FieldElement b, BigInteger order) {
        // Only a prime-field curve is built here; order may be null.
        return new FastPrimeCurve(a, b, order);
    }
}
