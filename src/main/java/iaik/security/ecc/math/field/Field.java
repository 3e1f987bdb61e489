/*
 * Declares the field operations as in-place updates of their first argument, which FieldElement's
 * instance methods wrap and its static methods apply to copies; getSize also fixes how many bytes
 * an element serializes to.
 */
package iaik.security.ecc.math.field;

import java.math.BigInteger;

/**
 * A finite field. The operations change their first element and leave the others unchanged.
 */
public interface Field {

    /**
     * Returns the field id: 1 for a prime field, 2 for a binary field.
     */
    int getFieldId();

    /**
     * Returns the number of elements of the field.
     */
    BigInteger getSize();

    FieldElement getONEelement();

    FieldElement getZEROelement();

    /**
     * Returns a new element from its big-endian byte representation.
     */
    FieldElement newElement(byte[] value);

    void add(FieldElement a, FieldElement b);

    void multiply(FieldElement element, FieldElement element2);

    void square(FieldElement element);

    void invert(FieldElement element);

    void negate(FieldElement element);
}
