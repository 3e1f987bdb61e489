/*
 * Checks the P-256 curve's point arithmetic against affine results computed by Reference, which is
 * independent of the curve code under test. It covers group-law cases with mixed projective
 * scalings, a point of order two, scalar multiplication at edge exponents and against the JDK's
 * ECDH, the comb with a precomputed table, and simultaneous multiplication. The fixtures are the
 * secp256r1 spec, its curve and its generator. Every curve operation works in place, so each test
 * clones a point before changing it, and the static precomputation width is reset after each test.
 */
package iaik.security.ecc.math.ecgroup;

import static iaik.security.ecc.Reference.affine;
import static iaik.security.ecc.Reference.curve;
import static iaik.security.ecc.Reference.generator;
import static iaik.security.ecc.Reference.modulus;
import static iaik.security.ecc.Reference.point;
import static iaik.security.ecc.Reference.spec;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import iaik.security.ecc.Reference;
import iaik.security.ecc.math.field.PrimeField;
import iaik.security.ecc.math.field.PrimeFieldFactory;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.util.Random;

import javax.crypto.KeyAgreement;

import org.junit.After;
import org.junit.Test;

public class PrimeCurveTest {

    /**
     * A fixed seed gives the same random exponents on every run, so any failure reproduces.
     */
    private static final Random RANDOM = new Random(2);

    private final ECParameterSpec p256_;

    private final EllipticCurve curve_;

    private final ECPoint g_;

    public PrimeCurveTest() throws Exception {
        p256_ = spec("secp256r1");
        // The factory's own constant is passed, not an equal copy; PrimeFieldTest shows that the
        // factory picks its P-256 class only for this very instance.
        curve_ = curve(p256_, PrimeFieldFactory.p256_);
        g_ = point(curve_, generator(p256_));
    }

    @After
    public void dropComb() {
        // The width is static state of FastPrimeCurve and fixedPointComb changes it, so each test
        // restores 0 for the tests that follow.
        FastPrimeCurve.setPrecompWindowSize(0);
    }

    /**
     * Gives the expected k·G as an affine pair from Reference, or null where the result is
     * infinity.
     */
    private BigInteger[] times(BigInteger k) {
        return Reference.multiply(p256_, generator(p256_), k);
    }

    private ECPoint multiply(ECPoint point, BigInteger k) {
        // multiply overwrites its point, so working on a clone keeps the shared generator intact
        // for later cases.
        ECPoint result = (ECPoint) point.clone();
        curve_.multiply(result, k);
        return result;
    }

    private BigInteger random() {
        // Uniform in [0, 2^256), which can exceed the group order, so exponents that need reducing
        // also occur.
        return new BigInteger(256, RANDOM);
    }

    @Test
    public void groupLaw() {
        ECPoint p = (ECPoint) g_.clone();
        p.doublePoint();
        assertArrayEquals(times(BigInteger.TWO), affine(p));
        // 2G + G, with Z != 1 on the left.
        ECPoint three = (ECPoint) p.clone();
        three.addPoint(g_);
        assertArrayEquals(times(BigInteger.valueOf(3)), affine(three));
        // 2G + 3G, with Z != 1 on both sides.
        ECPoint five = (ECPoint) p.clone();
        five.addPoint(three);
        assertArrayEquals(times(BigInteger.valueOf(5)), affine(five));
        // 2G in two scalings: Z != 1 and Z = 1.
        ECPoint four = (ECPoint) p.clone();
        // Addition must see these two representations as the same point and double, giving 4G
        // rather than a chord through equal points.
        four.addPoint(point(curve_, times(BigInteger.TWO)));
        assertArrayEquals(times(BigInteger.valueOf(4)), affine(four));
        // P + P doubles.
        ECPoint six = (ECPoint) three.clone();
        six.addPoint(three);
        assertArrayEquals(times(BigInteger.valueOf(6)), affine(six));
        // P + (-P) is infinity.
        ECPoint minusThree = (ECPoint) three.clone();
        minusThree.invert();
        // invert negates y in place, giving -3G.
        assertArrayEquals(times(BigInteger.valueOf(-3)), affine(minusThree));
        minusThree.addPoint(three);
        // affine gives null for the point at infinity.
        assertNull(affine(minusThree));
        // Adding infinity on either side changes nothing.
        ECPoint infinity = (ECPoint) g_.clone();
        infinity.setInfinity();
        ECPoint sum = (ECPoint) three.clone();
        sum.addPoint(infinity);
        assertArrayEquals(times(BigInteger.valueOf(3)), affine(sum));
        // addPoint changes its receiver, so infinity itself now holds 3G.
        infinity.addPoint(three);
        assertArrayEquals(times(BigInteger.valueOf(3)), affine(infinity));
    }

    @Test
    public void pointOfOrderTwoDoublesToInfinity() {
        // y^2 = x^3 + x: T = (0, 0) has order 2, so 2T + Q = Q.
        PrimeField field = (PrimeField) curve_.getField();
        BigInteger p = PrimeFieldFactory.p256_;
        EllipticCurve curve = EllipticCurveImpl.getInstance(field.getONEelement(), field.getZEROelement(), null);
        BigInteger x = BigInteger.ONE;
        BigInteger rhs;
        // Steps x up from 1 until x^3 + x is a square mod p by Euler's criterion: p.shiftRight(1)
        // is (p - 1) / 2 because p is odd, and a zero right-hand side gives 0, not 1, so it also
        // keeps the loop going.
        while (!(rhs = x.pow(3).add(x).mod(p)).modPow(p.shiftRight(1), p).equals(BigInteger.ONE)) {
            x = x.add(BigInteger.ONE);
        }
        // p = 3 mod 4, so rhs^((p+1)/4) is a square root.
        BigInteger[] q = {x, rhs.modPow(p.add(BigInteger.ONE).shiftRight(2), p)};
        ECPoint t = point(curve, new BigInteger[]{BigInteger.ZERO, BigInteger.ZERO});
        // T has y = 0, so doubling it must give infinity; adding Q then checks that an infinity
        // produced by doubling is handled like any other.
        t.doublePoint();
        t.addPoint(point(curve, q));
        assertArrayEquals(q, affine(t));
    }

    @Test
    public void scalarMultiplication() throws Exception {
        BigInteger n = p256_.getOrder();
        BigInteger k = random();
        // 0 and n must give infinity, n - 1 gives -G and n + 1 gives G, so reduction modulo the
        // order is checked at both ends, along with a negative exponent.
        for (BigInteger e : new BigInteger[]{BigInteger.ZERO, BigInteger.ONE, n.subtract(BigInteger.ONE), n, n.add(BigInteger.ONE), k, k.negate()}) {
            assertArrayEquals(times(e), affine(multiply(g_, e)));
        }
        // The JDK's own key agreement gives the x-coordinate of k*G.
        KeyFactory factory = KeyFactory.getInstance("EC");
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        // The private key is reduced into [0, n) because k may exceed n; k and k mod n give the
        // same multiple of G.
        agreement.init(factory.generatePrivate(new ECPrivateKeySpec(k.mod(n), p256_)));
        agreement.doPhase(factory.generatePublic(new ECPublicKeySpec(p256_.getGenerator(), p256_)), true);
        // The secret is read as an unsigned big-endian number, so a leading byte with its high bit
        // set still compares as positive.
        assertEquals(new BigInteger(1, agreement.generateSecret()), affine(multiply(g_, k))[0]);
    }

    @Test
    public void scalarMultiplicationWithGenericAEqualsZero() throws Exception {
        ECParameterSpec k256 = spec("secp256k1");
        // The modulus is read from the spec rather than taken from a factory constant, so the
        // curve has a = 0 over the generic field.
        EllipticCurve curve = curve(k256, modulus(k256));
        ECPoint g = point(curve, generator(k256));
        BigInteger k = random();
        ECPoint result = (ECPoint) g.clone();
        curve.multiply(result, k);
        assertArrayEquals(Reference.multiply(k256, generator(k256), k), affine(result));
        // The binary NAF multiplication, with a negative exponent.
        result = (ECPoint) g.clone();
        ((FastPrimeCurve) curve).multiplyBNAF(result, BigInteger.valueOf(-7));
        // A negative exponent such as -7 must give the negation of 7G.
        assertArrayEquals(Reference.multiply(k256, generator(k256), BigInteger.valueOf(-7)), affine(result));
    }

    @Test
    public void fixedPointComb() {
        BigInteger[] exponents = {random(), p256_.getOrder().subtract(BigInteger.ONE), BigInteger.valueOf(-5)};
        FastPrimeCurve.setPrecompWindowSize(4);
        // Builds the table for g_ at width 4; the exponents then include a random one, n - 1 and a
        // negative one.
        curve_.precomputePoints(g_);
        for (BigInteger e : exponents) {
            assertArrayEquals(times(e), affine(multiply(g_, e)));
        }
        // A new width drops the table built for the old one.
        FastPrimeCurve.setPrecompWindowSize(5);
        // The same exponents must still give the same points after the width changes.
        for (BigInteger e : exponents) {
            assertArrayEquals(times(e), affine(multiply(g_, e)));
        }
    }

    @Test
    public void simultaneousMultiplication() {
        ECPoint q = multiply(g_, random());
        BigInteger[] qAffine = affine(q);
        BigInteger[][] pairs = {{random(), random()}, {BigInteger.ZERO, random()}, {random(), BigInteger.ZERO}, {random().negate(), random()}, {random(), random().negate()}};
        for (BigInteger[] pair : pairs) {
            ECPoint result = (ECPoint) g_.clone();
            // Puts a·result + b·q into result; the pairs cover a zero on either side and a
            // negative on either side.
            curve_.multiply2(result, pair[0], q, pair[1]);
            // The expected value is a·G + b·Q, with each part computed by Reference.
            BigInteger[] expected = Reference.add(p256_, times(pair[0]), Reference.multiply(p256_, qAffine, pair[1]));
            assertArrayEquals(expected, affine(result));
            // The second point is the caller's and stays as it was.
            assertArrayEquals(qAffine, affine(q));
        }
    }
}
