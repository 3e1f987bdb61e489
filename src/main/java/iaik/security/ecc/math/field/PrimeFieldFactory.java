/*
 * Holds the NIST moduli as shared constants and builds a prime field for any modulus through
 * FastPrimeFieldFactory, handing the modulus over in modulus_ before getField is called.
 */
package iaik.security.ecc.math.field;

import java.math.BigInteger;

/**
 * Creates prime fields. The NIST primes of FIPS 186 get a fast reduction when passed as these
 * very BigInteger objects.
 */
public abstract class PrimeFieldFactory extends FieldFactory {

    /**
     * 2^192 - 2^64 - 1
     */
    public static final BigInteger p192_ = new BigInteger("fffffffffffffffffffffffffffffffeffffffffffffffff", 16);

    /**
     * 2^224 - 2^96 + 1
     */
    public static final BigInteger p224_ = new BigInteger("ffffffffffffffffffffffffffffffff000000000000000000000001", 16);

    /**
     * 2^256 - 2^224 + 2^192 + 2^96 - 1
     */
    public static final BigInteger p256_ = new BigInteger("ffffffff00000001000000000000000000000000ffffffffffffffffffffffff", 16);

    /**
     * 2^384 - 2^128 - 2^96 + 2^32 - 1
     */
    public static final BigInteger p384_ = new BigInteger("fffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffeffffffff0000000000000000ffffffff", 16);

    /**
     * 2^521 - 1
     */
    public static final BigInteger p521_ = BigInteger.ONE.shiftLeft(521).subtract(BigInteger.ONE);

    /**
     * the modulus of the field to create
     */
    BigInteger modulus_;

    /**
     * Returns the prime field with the given modulus.
     *
     * @param modulus an odd prime.
     * @return the field of integers modulo the prime.
     */
    public static PrimeField getField(BigInteger modulus) {
        // A new factory per call, so separate calls never share modulus_.
        PrimeFieldFactory factory = new FastPrimeFieldFactory();
        factory.modulus_ = modulus;
        // The cast relies on FastPrimeFieldFactory returning a PrimeField.
        return (PrimeField) factory.getField();
    }
}
