/*
 * Holds the x and y elements shared by the affine and projective forms; subclasses supply clone,
 * and equality and hashing compare the stored elements.
 */
package iaik.security.ecc.math.ecgroup;

import iaik.security.ecc.math.field.FieldElement;

/**
 * The coordinates of a point.
 */
public abstract class Coordinate implements Cloneable {

    /**
     * Package-private, so code in this package can reach it without the accessors.
     */
    FieldElement x_;

    FieldElement y_;

    Coordinate(FieldElement x, FieldElement y) {
        x_ = x;
        y_ = y;
    }

    public FieldElement getX() {
        return x_;
    }

    /**
     * Stores the given element itself, not a copy, so later in-place changes to it show through.
     */
    public void setX(FieldElement x) {
        x_ = x;
    }

    public FieldElement getY() {
        return y_;
    }

    public void setY(FieldElement y) {
        y_ = y;
    }

    /**
     * Returns a copy with copies of the elements.
     */
    public abstract Object clone();

    public boolean equals(Object other) {
        // Requires the exact same class, so an affine and a projective coordinate are never equal,
        // even for the same point.
        if (other == null || other.getClass() != getClass()) {
            return false;
        }
        Coordinate coordinate = (Coordinate) other;
        return x_.equals(coordinate.x_) && y_.equals(coordinate.y_);
    }

    public int hashCode() {
        return x_.hashCode() * 31 + y_.hashCode();
    }
}
