/*
 * Checks PointCompressor on prime and binary curves. On a prime curve, compression gives a prefix
 * of 2 or 3 followed by x, and decompression must rebuild y for both parities. It must also reject
 * an x that has no point and a parity bit outside 0 and 1. For the binary curve K-163, binaryCurve
 * builds a proxy curve; the test checks both y choices, the x = 0 case and an x for which no y
 * exists.
 */
package iaik.security.ecc.util;

import static iaik.security.ecc.Reference.curve;
import static iaik.security.ecc.Reference.generator;
import static iaik.security.ecc.Reference.modulus;
import static iaik.security.ecc.Reference.spec;
import static iaik.security.ecc.Reference.value;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import iaik.security.ecc.Reference;
import iaik.security.ecc.math.algorithms.AlgorithmException;
import iaik.security.ecc.math.ecgroup.AffineCoordinate;
import iaik.security.ecc.math.ecgroup.EllipticCurve;
import iaik.security.ecc.math.field.BinaryFieldImpl;
import iaik.security.ecc.math.field.FieldElement;
import iaik.security.ecc.math.field.PrimeField;
import iaik.security.ecc.math.field.PrimeFieldFactory;

import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.security.spec.ECParameterSpec;
import java.util.Arrays;

import org.junit.Test;

public class PointCompressorTest {

    private final PointCompressor compressor_ = PointCompressor.getInstance();

    @Test
    public void primeCompression() throws Exception {
        String[] names = {"secp256r1", "secp224r1"};
        BigInteger[] moduli = {PrimeFieldFactory.p256_, PrimeFieldFactory.p224_};
        for (int i = 0; i < names.length; i++) {
            ECParameterSpec spec = spec(names[i]);
            EllipticCurve curve = curve(spec, moduli[i]);
            PrimeField field = (PrimeField) curve.getField();
            // The byte length of p, rounded up: 32 for P-256 and 28 for P-224, so the encodings
            // are 33 and 29 bytes.
            int length = (moduli[i].bitLength() + 7) / 8;
            // 5G and -5G: one of each parity of y.
            for (BigInteger k : new BigInteger[]{BigInteger.valueOf(5), BigInteger.valueOf(-5)}) {
                BigInteger[] point = Reference.multiply(spec, generator(spec), k);
                FieldElement x = field.newElement(point[0]);
                byte[] encoded = compressor_.compress(x, field.newElement(point[1]));
                assertEquals(length + 1, encoded.length);
                // The prefix is 2 for even y and 3 for odd y.
                assertEquals(point[1].testBit(0) ? 3 : 2, encoded[0]);
                assertEquals(point[0], new BigInteger(1, Arrays.copyOfRange(encoded, 1, encoded.length)));
                // Subtracting 2 from the prefix gives the parity bit, 0 or 1, that decompress
                // takes.
                AffineCoordinate decompressed = compressor_.decompress(x, encoded[0] - 2, curve);
                assertEquals(point[0], value(decompressed.getX()));
                assertEquals(point[1], value(decompressed.getY()));
            }
            // An x whose x^3 + ax + b is no square has no point.
            BigInteger p = modulus(spec);
            BigInteger x = BigInteger.ONE;
            // Steps x up until x^3 + ax + b mod p no longer passes Euler's criterion.
            while (x.pow(3).add(spec.getCurve().getA().multiply(x)).add(spec.getCurve().getB()).mod(p).modPow(p.shiftRight(1), p).equals(BigInteger.ONE)) {
                x = x.add(BigInteger.ONE);
            }
            FieldElement noPoint = field.newElement(x);
            assertThrows(AlgorithmException.class, () -> compressor_.decompress(noPoint, 0, curve));
            FieldElement gx = field.newElement(generator(spec)[0]);
            // An x that has points must still be refused when the bit is 2.
            assertThrows(AlgorithmException.class, () -> compressor_.decompress(gx, 2, curve));
        }
    }

    /**
     * The caller's curve y^2 + xy = x^3 + ax^2 + b over a binary field: the library holds none.
     */
    private static EllipticCurve binaryCurve(FieldElement a, FieldElement b) {
        // Every method except getA returns b, so the proxy answers only getA and getB
        // meaningfully.
        return (EllipticCurve) Proxy.newProxyInstance(EllipticCurve.class.getClassLoader(), new Class<?>[]{EllipticCurve.class},
            (proxy, method, args) -> method.getName().equals("getA") ? a : b);
    }

    @Test
    public void binaryCompression() throws Exception {
        // K-163 of FIPS 186: GF(2^163) with x^163 + x^7 + x^6 + x^3 + 1, a = b = 1, and its base point.
        BinaryFieldImpl field = new BinaryFieldImpl(BigInteger.ONE.shiftLeft(163).or(BigInteger.valueOf(0xc9)));
        EllipticCurve curve = binaryCurve(field.getONEelement(), field.getONEelement());
        BigInteger gx = new BigInteger("2fe13c0537bbc11acaa07d793de4e6d5e5c94eee8", 16);
        BigInteger gy = new BigInteger("289070fb05d38ff58321f2e800536d538ccdaa3d9", 16);
        FieldElement x = field.newElement(gx.toByteArray());
        byte[] encoded = compressor_.compress(x, field.newElement(gy.toByteArray()));
        // 1 prefix byte plus ceil(163 / 8) = 21 bytes of x.
        assertEquals(22, encoded.length);
        int bit = encoded[0] - 2;
        assertEquals(gy, value(compressor_.decompress(x, bit, curve).getY()));
        // The other bit gives -G = (x, x + y).
        AffineCoordinate minusG = compressor_.decompress(x, 1 - bit, curve);
        // Field addition is XOR, so -G = (x, x + y) has y equal to gx XOR gy.
        assertEquals(gx.xor(gy), value(minusG.getY()));
        // -G must compress with the other prefix: 2 + (1 - bit) = 3 - bit.
        assertEquals(3 - bit, compressor_.compress(x, minusG.getY())[0]);
        // x = 0: y is the square root of b.
        FieldElement b = field.newElement(gy.toByteArray());
        FieldElement y = compressor_.decompress(field.getZEROelement(), 0, binaryCurve(field.getONEelement(), b)).getY();
        assertEquals(b, FieldElement.square(y));
        // x = 1 gives z^2 + z = 1 + a + b = 1, which has no solution for odd m.
        assertThrows(AlgorithmException.class, () -> compressor_.decompress(field.getONEelement(), 0, curve));
    }
}
