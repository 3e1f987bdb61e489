/*
 * Pairs a coordinate object with its curve and an infinity flag. invert, doublePoint and addPoint
 * pass this point to the curve, which writes the result back into it. The coordinate form, affine
 * or projective, is chosen once by the curve at construction and kept by clone.
 */
package iaik.security.ecc.math.ecgroup;

import iaik.security.ecc.math.field.FieldElement;

/**
 * A point on an elliptic curve. The operations hand on to the curve.
 */
public class ECPoint implements Cloneable {

    private Coordinate coordinates_;

    private final EllipticCurve curve_;

    /**
     * The point at infinity is marked by this flag alone; setInfinity leaves the coordinates as
     * they were.
     */
    private boolean infinity_;

    /**
     * Creates the point (x, y) of the curve, in the coordinates the curve works with.
     */
    public ECPoint(FieldElement x, FieldElement y, EllipticCurve curve) {
        curve_ = curve;
        if (curve.useAffine()) {
            coordinates_ = new AffineCoordinate(x, y);
        } else {
            // A projective point starts with Z = 1, so X and Y equal the affine x and y.
            coordinates_ = new ProjectiveCoordinate(x, y, x.getField().getONEelement());
        }
    }

    /**
     * Used by clone to carry the infinity flag, which the public constructor always leaves false.
     */
    private ECPoint(Coordinate coordinates, EllipticCurve curve, boolean infinity) {
        coordinates_ = coordinates;
        curve_ = curve;
        infinity_ = infinity;
    }

    public Coordinate getCoordinates() {
        return coordinates_;
    }

    public void setCoordinates(Coordinate coordinates) {
        coordinates_ = coordinates;
    }

    public void setInfinity() {
        infinity_ = true;
    }

    public void unsetInfinity() {
        infinity_ = false;
    }

    public boolean isInfinity() {
        return infinity_;
    }

    public void invert() {
        curve_.invert(this);
    }

    public void doublePoint() {
        curve_.doublePoint(this);
    }

    public void addPoint(ECPoint point) {
        curve_.addPoint(this, point);
    }

    public Object clone() {
        // Copies the coordinates deeply but shares the curve, which is final.
        return new ECPoint((Coordinate) coordinates_.clone(), curve_, infinity_);
    }

    public boolean equals(Object other) {
        if (!(other instanceof ECPoint)) {
            return false;
        }
        ECPoint point = (ECPoint) other;
        // Compares the stored coordinates, not the affine point, so two projective forms of one
        // point are unequal; the curves are not compared.
        return infinity_ == point.infinity_ && coordinates_.equals(point.coordinates_);
    }

    public int hashCode() {
        return coordinates_.hashCode() + (infinity_ ? 1 : 0);
    }
}
