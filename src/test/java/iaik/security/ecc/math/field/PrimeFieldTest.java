/*
 * Checks the prime-field classes against BigInteger arithmetic modulo p. The factory must return
 * its specialised NIST classes for its own modulus constants and the generic FastPrimeFieldImpl
 * for any other modulus, including an equal copy of a NIST prime. Each field it returns is run
 * through checkArithmetic. The last test reads the P-256 field's ASN.1 parameters.
 */
package iaik.security.ecc.math.field;

import static iaik.security.ecc.Reference.value;
import static java.math.BigInteger.ONE;
import static java.math.BigInteger.ZERO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import iaik.asn1.ASN1Object;
import iaik.asn1.INTEGER;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;

public class PrimeFieldTest {

    /**
     * A fixed seed keeps the random values and the 97-bit prime the same on every run.
     */
    private static final Random RANDOM = new Random(1);

    /**
     * Checks each operation against BigInteger mod p on edge values (0, 1, p - 1, values whose
     * words are all ones, single words, whose products fold to negative sums in the NIST fields)
     * and random ones; the static operations must leave their arguments alone.
     */
    private static void checkArithmetic(PrimeField field) {
        BigInteger p = field.getModulus();
        // A mutable list is needed because List.of is immutable and more values are added below;
        // p.shiftRight(1) is (p - 1) / 2.
        List<BigInteger> values = new ArrayList<>(List.of(ZERO, ONE, p.subtract(ONE), p.shiftRight(1)));
        for (int bits = 32; bits < p.bitLength(); bits += 32) {
            // For P-192 this adds 2^k - 1 and 2^k for k = 32, 64, 96, 128 and 160, which are ten
            // values on word boundaries.
            values.add(ONE.shiftLeft(bits).subtract(ONE));
            values.add(ONE.shiftLeft(bits));
        }
        for (int i = 0; i < 8; i++) {
            // A random number of p's bit length, reduced into [0, p).
            values.add(new BigInteger(p.bitLength(), RANDOM).mod(p));
        }
        for (BigInteger a : values) {
            FieldElement x = field.newElement(a);
            assertEquals(a.negate().mod(p), value(FieldElement.negate(x)));
            assertEquals(a.multiply(a).mod(p), value(FieldElement.square(x)));
            // Half of a is a·(p + 1)/2, since 2·(p + 1)/2 ≡ 1; for p = 7, half of 3 is 3·4 mod 7 =
            // 5, and 2·5 = 10 ≡ 3. half and invert change their receiver, hence the clones.
            assertEquals(a.multiply(p.add(ONE).shiftRight(1)).mod(p), value(((FieldElement) x.clone()).half()));
            // Zero has no inverse, so it is skipped.
            if (a.signum() != 0) {
                assertEquals(a.modInverse(p), value(((FieldElement) x.clone()).invert()));
            }
            for (BigInteger b : values) {
                FieldElement y = field.newElement(b);
                assertEquals(a.add(b).mod(p), value(FieldElement.add(x, y)));
                assertEquals(a.subtract(b).mod(p), value(FieldElement.sub(x, y)));
                assertEquals(a.multiply(b).mod(p), value(FieldElement.multiply(x, y)));
            }
            assertEquals(a, value(x));
            // The byte encoding must turn back into an equal element.
            assertEquals(x, field.newElement(x.toByteArray()));
        }
    }

    @Test
    public void genericFieldAgreesWithBigInteger() {
        // 2^160 - 2^31 - 1 is not one of the factory's constants, so it must get the generic
        // class.
        BigInteger p160 = ONE.shiftLeft(160).subtract(ONE.shiftLeft(31)).subtract(ONE);
        for (BigInteger p : new BigInteger[]{p160, BigInteger.probablePrime(97, RANDOM)}) {
            PrimeField field = PrimeFieldFactory.getField(p);
            assertSame(FastPrimeFieldImpl.class, field.getClass());
            checkArithmetic(field);
        }
    }

    @Test
    public void nistFieldsUseFastReduction() {
        BigInteger[] primes = {PrimeFieldFactory.p192_, PrimeFieldFactory.p224_, PrimeFieldFactory.p256_, PrimeFieldFactory.p384_, PrimeFieldFactory.p521_};
        Class<?>[] classes = {P192FieldImpl.class, P224FieldImpl.class, P256FieldImpl.class, P384FieldImpl.class, P521FieldImpl.class};
        for (int i = 0; i < primes.length; i++) {
            PrimeField field = PrimeFieldFactory.getField(primes[i]);
            assertSame(classes[i], field.getClass());
            checkArithmetic(field);
            // An equal BigInteger that is a different instance gets the generic class, so the
            // factory chooses by identity, not by value.
            assertSame(FastPrimeFieldImpl.class, PrimeFieldFactory.getField(new BigInteger(primes[i].toByteArray())).getClass());
        }
    }

    @Test
    public void primeFieldParametersAreAsn1() {
        ASN1Object asn1 = PrimeFieldFactory.getField(PrimeFieldFactory.p256_).toASN1Object();
        ASN1Object[] components = ((SEQUENCE) asn1).getComponents();
        assertEquals(2, components.length);
        // The field type identifier comes first, then the modulus.
        assertEquals("1.2.840.10045.1.1", ((ObjectID) components[0]).getID());
        assertEquals(PrimeFieldFactory.p256_, ((INTEGER) components[1]).getValue());
    }
}
