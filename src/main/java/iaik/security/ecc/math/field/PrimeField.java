/*
 * Extends Field with construction from a BigInteger, the modulus, halving and an ASN.1 form of the
 * parameters.
 */
package iaik.security.ecc.math.field;

import iaik.asn1.ASN1Object;

import java.math.BigInteger;

/**
 * A field of integers modulo a prime.
 */
public interface PrimeField extends Field {

    /**
     * Returns a new element with the given value modulo the field's modulus.
     */
    FieldElement newElement(BigInteger value);

    BigInteger getModulus();

    /**
     * Divides the element by two.
     */
    void half(FieldElement element);

    /**
     * Returns the field's parameters: a SEQUENCE of the prime field OID and the modulus.
     */
    ASN1Object toASN1Object();
}
