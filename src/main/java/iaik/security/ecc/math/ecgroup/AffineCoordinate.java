/*
 * Holds a point as plain (x, y); clone copies both elements so the copy can be changed in place
 * independently.
 */
package iaik.security.ecc.math.ecgroup;

import iaik.security.ecc.math.field.FieldElement;

/**
 * Affine coordinates (x, y).
 */
public class AffineCoordinate extends Coordinate {

    public AffineCoordinate(FieldElement x, FieldElement y) {
        super(x, y);
    }

    public Object clone() {
        return new AffineCoordinate((FieldElement) x_.clone(), (FieldElement) y_.clone());
    }
}
