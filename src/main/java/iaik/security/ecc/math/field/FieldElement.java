/*
 * Wraps a Value together with its Field and routes every operation to that field, which writes the
 * result back into this element. The instance methods therefore mutate and return this for
 * chaining, while the static methods clone their first argument and leave both inputs unchanged.
 * invertSimultaneous builds on these to invert many elements with one field inversion. Equality,
 * hashing and serialization go through the value.
 */
package iaik.security.ecc.math.field;

import java.math.BigInteger;

/**
 * An element of a field: a value and the field it belongs to. The instance operations change
 * this element and return it, so they can be chained; the static ones leave their arguments
 * unchanged and return a new element.
 */
public class FieldElement implements Cloneable {

    /**
     * The only mutable part: field operations store results here through setValue, while field_
     * never changes.
     */
    private Value value_;

    private final Field field_;

    public FieldElement(Value value, Field field) {
        value_ = value;
        field_ = field;
    }

    public Value getValue() {
        return value_;
    }

    public void setValue(Value value) {
        value_ = value;
    }

    public Field getField() {
        return field_;
    }

    public FieldElement add(FieldElement b) {
        field_.add(this, b);
        return this;
    }

    public FieldElement sub(FieldElement b) {
        // negate(b) is the static form, which negates a copy, so b is left as it was.
        return add(negate(b));
    }

    public FieldElement multiply(FieldElement b) {
        field_.multiply(this, b);
        return this;
    }

    public FieldElement square() {
        field_.square(this);
        return this;
    }

    public FieldElement invert() {
        field_.invert(this);
        return this;
    }

    public FieldElement negate() {
        field_.negate(this);
        return this;
    }

    /**
     * Divides this element of a prime field by two.
     */
    public FieldElement half() {
        ((PrimeField) field_).half(this);
        return this;
    }

    public static FieldElement add(FieldElement a, FieldElement b) {
        // Clones a and runs the in-place form on the clone, leaving both arguments unchanged.
        return ((FieldElement) a.clone()).add(b);
    }

    public static FieldElement sub(FieldElement a, FieldElement b) {
        return ((FieldElement) a.clone()).sub(b);
    }

    public static FieldElement multiply(FieldElement a, FieldElement b) {
        return ((FieldElement) a.clone()).multiply(b);
    }

    public static FieldElement square(FieldElement a) {
        return ((FieldElement) a.clone()).square();
    }

    public static FieldElement negate(FieldElement a) {
        return ((FieldElement) a.clone()).negate();
    }

    /**
     * Inverts all elements with a single field inversion (Montgomery's trick).
     *
     * @param elements the non-zero elements to invert; they are left unchanged.
     * @return their inverses, in the same order.
     */
    public static FieldElement[] invertSimultaneous(FieldElement[] elements) {
        FieldElement[] inverses = new FieldElement[elements.length];
        // Needs at least one element, as elements[0] is read; the whole costs one inversion and
        // 3(n-1) multiplications.
        FieldElement product = (FieldElement) elements[0].clone();
        for (int i = 1; i < elements.length; i++) {
            // The product of the elements before i.
            inverses[i] = (FieldElement) product.clone();
            product.multiply(elements[i]);
        }
        // product is now the inverse of all n elements.
        product.invert();
        // For (a, b, c): inverses[1] = a, inverses[2] = ab, product = 1/abc; i = 2 gives 1/c and
        // product 1/ab, i = 1 gives 1/b and product 1/a.
        for (int i = elements.length - 1; i > 0; i--) {
            inverses[i].multiply(product);
            // Now the inverse of the product of the elements before i.
            product.multiply(elements[i]);
        }
        // What remains of product is the inverse of elements[0].
        inverses[0] = product;
        return inverses;
    }

    public boolean isZero() {
        return value_.isZero();
    }

    public boolean isOne() {
        return value_.isOne();
    }

    public boolean testBit(int pos) {
        return value_.testBit(pos);
    }

    /**
     * Returns the value as big-endian bytes, as many as the field's largest element needs.
     */
    public byte[] toByteArray() {
        // The length comes from the largest element, p - 1 or 2^m - 1: for P-256 it is 32 bytes,
        // so small values keep leading zeros.
        return value_.toByteArray((field_.getSize().subtract(BigInteger.ONE).bitLength() + 7) / 8);
    }

    public Object clone() {
        // The value is cloned and the field shared.
        return new FieldElement((Value) value_.clone(), field_);
    }

    public boolean equals(Object other) {
        // Compares values only, not fields.
        return other instanceof FieldElement && value_.equals(((FieldElement) other).value_);
    }

    public int hashCode() {
        return value_.hashCode();
    }
}
