/*
 * Builds library curves and points from the JDK's named-curve parameters and provides an
 * independent affine addition and multiplication on BigIntegers, so tests can compare the
 * library's results against them. Affine points are two-element arrays, with null standing for
 * infinity throughout. affine() converts a library point into that form by dividing out Z.
 */
package iaik.security.ecc;

import iaik.security.ecc.math.ecgroup.ECPoint;
import iaik.security.ecc.math.ecgroup.EllipticCurve;
import iaik.security.ecc.math.ecgroup.EllipticCurveImpl;
import iaik.security.ecc.math.ecgroup.ProjectiveCoordinate;
import iaik.security.ecc.math.field.FieldElement;
import iaik.security.ecc.math.field.PrimeField;
import iaik.security.ecc.math.field.PrimeFieldFactory;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.spec.ECFieldFp;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;

/**
 * Test helpers: named curves' parameters from the JDK, and affine points as {x, y} (null for
 * infinity) with their arithmetic on plain BigIntegers, independent of the library.
 */
public class Reference {

    public static ECParameterSpec spec(String name) throws Exception {
        // The JDK's EC AlgorithmParameters map a curve name such as secp256r1 to its domain
        // parameters.
        AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
        parameters.init(new ECGenParameterSpec(name));
        return parameters.getParameterSpec(ECParameterSpec.class);
    }

    public static BigInteger modulus(ECParameterSpec spec) {
        // Only prime curves work here, as the field is cast to ECFieldFp.
        return ((ECFieldFp) spec.getCurve().getField()).getP();
    }

    /**
     * The library's curve of the spec, over the field that the factory gives for modulus.
     */
    public static EllipticCurve curve(ECParameterSpec spec, BigInteger modulus) {
        // modulus is taken apart from the spec, so a test can pass the factory's own constant,
        // such as PrimeFieldFactory.p256_, or an equal value from modulus(spec).
        PrimeField field = PrimeFieldFactory.getField(modulus);
        return EllipticCurveImpl.getInstance(field.newElement(spec.getCurve().getA()), field.newElement(spec.getCurve().getB()), spec.getOrder());
    }

    public static BigInteger[] generator(ECParameterSpec spec) {
        return new BigInteger[]{spec.getGenerator().getAffineX(), spec.getGenerator().getAffineY()};
    }

    public static ECPoint point(EllipticCurve curve, BigInteger[] xy) {
        PrimeField field = (PrimeField) curve.getField();
        // newElement reduces the coordinates modulo p.
        return new ECPoint(field.newElement(xy[0]), field.newElement(xy[1]), curve);
    }

    public static BigInteger value(FieldElement element) {
        // An unsigned big-endian read of the element's bytes.
        return new BigInteger(1, element.toByteArray());
    }

    /**
     * Reads a point as a caller does: (X/Z^2, Y/Z^3), with Z = 0 as infinity.
     */
    public static BigInteger[] affine(ECPoint point) {
        ProjectiveCoordinate c = (ProjectiveCoordinate) point.getCoordinates();
        // Infinity is either the flag or Z = 0; both give null before any inversion is tried.
        if (point.isInfinity() || c.getZ().isZero()) {
            return null;
        }
        FieldElement zInv = ((FieldElement) c.getZ().clone()).invert();
        FieldElement zInv2 = FieldElement.square(zInv);
        // Array initializer elements are evaluated left to right, so x uses Z^-2 before zInv2
        // becomes Z^-3 in place.
        return new BigInteger[]{value(FieldElement.multiply(c.getX(), zInv2)), value(FieldElement.multiply(c.getY(), zInv2.multiply(zInv)))};
    }

    public static BigInteger[] add(ECParameterSpec spec, BigInteger[] p1, BigInteger[] p2) {
        BigInteger p = modulus(spec);
        if (p1 == null || p2 == null) {
            // Infinity is the identity: adding it returns the other point, or null when both are
            // null.
            return p1 == null ? p2 : p1;
        }
        BigInteger slope;
        if (p1[0].equals(p2[0])) {
            // Equal x with y1 + y2 = 0 mod p means inverse points, whose sum is infinity; equal x
            // otherwise is a doubling.
            if (p1[1].add(p2[1]).mod(p).signum() == 0) {
                return null;
            }
            // The tangent slope (3x^2 + a) / (2y), with the division done as a modular inverse.
            slope = p1[0].pow(2).multiply(BigInteger.valueOf(3)).add(spec.getCurve().getA()).multiply(p1[1].shiftLeft(1).modInverse(p));
        } else {
            // The chord slope (y2 - y1) / (x2 - x1); x1 != x2 here, so the inverse exists.
            slope = p2[1].subtract(p1[1]).multiply(p2[0].subtract(p1[0]).modInverse(p));
        }
        // The slope is not reduced first; the final mod p brings x3 = s^2 - x1 - x2 and y3 = s(x1
        // - x3) - y1 into range.
        BigInteger x = slope.pow(2).subtract(p1[0]).subtract(p2[0]).mod(p);
        return new BigInteger[]{x, slope.multiply(p1[0].subtract(x)).subtract(p1[1]).mod(p)};
    }

    public static BigInteger[] multiply(ECParameterSpec spec, BigInteger[] point, BigInteger k) {
        if (k.signum() < 0) {
            // -k*P is k*(-P), and -P = (x, p - y).
            return multiply(spec, new BigInteger[]{point[0], modulus(spec).subtract(point[1])}, k.negate());
        }
        BigInteger[] result = null;
        // Double-and-add from the top bit: k = 5 (101) passes through P, 2P, 4P and ends at 5P; k
        // = 0 returns null.
        for (int i = k.bitLength() - 1; i >= 0; i--) {
            result = add(spec, result, result);
            if (k.testBit(i)) {
                result = add(spec, result, point);
            }
        }
        return result;
    }
}
