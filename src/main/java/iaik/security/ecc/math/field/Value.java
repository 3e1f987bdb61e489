/*
 * Abstracts the stored form of an element, so FieldElement can test bits, compare with zero and
 * one, serialize and copy it without knowing the representation.
 */
package iaik.security.ecc.math.field;

/**
 * The value of a field element, in the representation of its field.
 */
public interface Value {

    boolean testBit(int pos);

    boolean isZero();

    boolean isOne();

    /**
     * Returns the value as big-endian bytes of the given length.
     */
    byte[] toByteArray(int length);

    Object clone();
}
