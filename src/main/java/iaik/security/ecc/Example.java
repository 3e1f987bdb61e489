/*
 * Runs P-256 arithmetic end to end and prints each result: a scalar multiple of the base point,
 * the same multiple after a precomputed table is built, a double multiplication, a compress and
 * decompress round trip, and the field's ASN.1 parameters. Every curve operation overwrites its
 * first point, so g is cloned before each one. affine() casts to ProjectiveCoordinate, so it
 * relies on this curve not using affine points. The first k*G is computed before any table exists
 * for g.
 */
package iaik.security.ecc;

import iaik.asn1.INTEGER;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.security.ecc.math.ecgroup.AffineCoordinate;
import iaik.security.ecc.math.ecgroup.ECPoint;
import iaik.security.ecc.math.ecgroup.EllipticCurve;
import iaik.security.ecc.math.ecgroup.EllipticCurveImpl;
import iaik.security.ecc.math.ecgroup.FastPrimeCurve;
import iaik.security.ecc.math.ecgroup.ProjectiveCoordinate;
import iaik.security.ecc.math.field.FieldElement;
import iaik.security.ecc.math.field.PrimeField;
import iaik.security.ecc.math.field.PrimeFieldFactory;
import iaik.security.ecc.util.PointCompressor;

import java.math.BigInteger;
import java.util.HexFormat;

/**
 * Uses the library as a caller does, on the NIST curve P-256, and prints what it computes.
 */
public class Example {

    /**
     * Reads the bytes as an unsigned big-endian number; toString(16) drops leading zeros, so
     * printed values vary in length.
     */
    private static String hex(FieldElement element) {
        return new BigInteger(1, element.toByteArray()).toString(16);
    }

    /**
     * The affine coordinates (X/Z^2, Y/Z^3) of a point.
     */
    private static AffineCoordinate affine(ECPoint point) {
        ProjectiveCoordinate c = (ProjectiveCoordinate) point.getCoordinates();
        // Z is cloned first because invert() works in place and would otherwise overwrite the
        // point's own Z.
        FieldElement zInv = ((FieldElement) c.getZ().clone()).invert();
        FieldElement zInv2 = FieldElement.square(zInv);
        // Java evaluates arguments left to right, so X is scaled by Z^-2 before
        // zInv2.multiply(zInv) turns zInv2 into Z^-3 in place; swapped, X would be scaled by Z^-3.
        return new AffineCoordinate(FieldElement.multiply(c.getX(), zInv2), FieldElement.multiply(c.getY(), zInv2.multiply(zInv)));
    }

    private static void print(String name, ECPoint point) {
        AffineCoordinate a = affine(point);
        System.out.println(name + " = (" + hex(a.getX()) + ", " + hex(a.getY()) + ")");
    }

    public static void main(String[] args) throws Exception {
        PrimeField field = PrimeFieldFactory.getField(PrimeFieldFactory.p256_);
        // newElement takes -3 modulo p; the third argument is the order of the group.
        EllipticCurve curve = EllipticCurveImpl.getInstance(field.newElement(BigInteger.valueOf(-3)),
            field.newElement(new BigInteger("5ac635d8aa3a93e7b3ebbd55769886bc651d06b0cc53b0f63bce3c3e27d2604b", 16)),
            new BigInteger("ffffffff00000000ffffffffffffffffbce6faada7179e84f3b9cac2fc632551", 16));
        ECPoint g = new ECPoint(field.newElement(new BigInteger("6b17d1f2e12c4247f8bce6e563a440f277037d812deb33a0f4a13945d898c296", 16)),
            field.newElement(new BigInteger("4fe342e2fe1a7f9b8ee7eb4a7c0f9e162bce33576b315ececbb6406837bf51f5", 16)), curve);
        BigInteger k = new BigInteger("c51e4753afdec1e6b6c6a5b992f43f8dd0c7a8933072708b6522468b2ffb06fd", 16);
        BigInteger l = new BigInteger("1234567890abcdef", 16);
        System.out.println("k = " + k.toString(16));
        System.out.println("l = " + l.toString(16));

        // multiply writes its result into its first point, so g is cloned to stay the base point
        // for the later steps.
        ECPoint kG = (ECPoint) g.clone();
        curve.multiply(kG, k);
        print("k*G", kG);

        // The window size is set before precomputePoints builds the table for g; kGComb must come
        // out equal to kG.
        FastPrimeCurve.setPrecompWindowSize(4);
        curve.precomputePoints(g);
        ECPoint kGComb = (ECPoint) g.clone();
        curve.multiply(kGComb, k);
        print("k*G by the comb", kGComb);

        // q = 7G, so the double multiplication below yields (k + 7l)G.
        ECPoint q = (ECPoint) g.clone();
        curve.multiply(q, BigInteger.valueOf(7));
        ECPoint sum = (ECPoint) g.clone();
        // sum starts as a copy of g and is overwritten with k*G + l*Q.
        curve.multiply2(sum, k, q, l);
        print("k*G + l*Q, Q = 7G", sum);

        PointCompressor compressor = PointCompressor.getInstance();
        // compress takes affine x and y, so the projective kG is converted first.
        AffineCoordinate point = affine(kG);
        byte[] encoded = compressor.compress(point.getX(), point.getY());
        System.out.println("compressed k*G = " + HexFormat.of().formatHex(encoded));
        // encoded[0] is 0x02 or 0x03, so subtracting 2 gives the bit 0 or 1 that decompress
        // expects; x is passed as the element, not read back from the bytes.
        AffineCoordinate decompressed = compressor.decompress(point.getX(), encoded[0] - 2, curve);
        // Coordinate.equals compares class, x and y, and both sides are AffineCoordinate, so a
        // match means the same y was recovered.
        System.out.println("decompressed y = " + hex(decompressed.getY()) + (decompressed.equals(point) ? " (the same point)" : " (another point)"));

        // By the PrimeField contract, component 0 is the prime field OID and component 1 the
        // modulus.
        SEQUENCE parameters = (SEQUENCE) field.toASN1Object();
        System.out.println("field parameters: SEQUENCE { " + ((ObjectID) parameters.getComponents()[0]).getID()
            + ", " + ((INTEGER) parameters.getComponents()[1]).getValue().toString(16) + " }");
    }
}
