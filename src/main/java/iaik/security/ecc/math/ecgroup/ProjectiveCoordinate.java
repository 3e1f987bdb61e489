/*
 * Adds Z to the inherited X and Y; equality and hashing include Z, so they compare the
 * representation rather than the affine point.
 */
package iaik.security.ecc.math.ecgroup;

import iaik.security.ecc.math.field.FieldElement;

/**
 * Jacobian projective coordinates (X, Y, Z), standing for the affine point (X/Z^2, Y/Z^3).
 */
public class ProjectiveCoordinate extends Coordinate {

    FieldElement z_;

    public ProjectiveCoordinate(FieldElement x, FieldElement y, FieldElement z) {
        super(x, y);
        z_ = z;
    }

    public FieldElement getZ() {
        return z_;
    }

    public void setZ(FieldElement z) {
        z_ = z;
    }

    public Object clone() {
        return new ProjectiveCoordinate((FieldElement) x_.clone(), (FieldElement) y_.clone(), (FieldElement) z_.clone());
    }

    public boolean equals(Object other) {
        // super.equals has already matched the class, so the cast cannot fail; (1, 1, 1) and (4,
        // 8, 2) stand for the same affine point yet are unequal.
        return super.equals(other) && z_.equals(((ProjectiveCoordinate) other).z_);
    }

    public int hashCode() {
        return super.hashCode() * 31 + z_.hashCode();
    }
}
