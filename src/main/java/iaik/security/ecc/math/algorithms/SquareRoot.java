/*
 * Computes square roots modulo a prime by Tonelli-Shanks and solves z^2 + z = c in binary fields
 * by the half-trace; both return null rather than throwing where no solution exists, so callers
 * must check.
 */
package iaik.security.ecc.math.algorithms;

import iaik.security.ecc.math.field.BinaryField;
import iaik.security.ecc.math.field.FieldElement;
import iaik.security.ecc.math.field.PrimeField;

import java.math.BigInteger;

/**
 * The root finding that point decompression rests on.
 */
public class SquareRoot {

    /**
     * Returns a square root of c in a prime field.
     *
     * @param c the element.
     * @return the root, or null where there is none.
     */
    public static FieldElement calcSQRT(FieldElement c) {
        // The cast means only elements of a prime field are accepted.
        PrimeField field = (PrimeField) c.getField();
        BigInteger p = field.getModulus();
        BigInteger a = new BigInteger(1, c.toByteArray());
        // For odd p this shift is (p-1)/2, the exponent of Euler's criterion.
        BigInteger halfOrder = p.shiftRight(1);
        // Zero is handled first because its power (p-1)/2 is 0, not 1, and the test below would
        // report no root.
        if (a.signum() == 0) {
            return field.getZEROelement();
        }
        // Euler's criterion: a is a square exactly where a^((p-1)/2) = 1.
        if (!a.modPow(halfOrder, p).equals(BigInteger.ONE)) {
            return null;
        }
        // Tonelli-Shanks, with p - 1 = q * 2^s and q odd. For p = 3 mod 4, s = 1 and the root is
        // a^((p+1)/4) at once.
        int s = p.subtract(BigInteger.ONE).getLowestSetBit();
        BigInteger q = p.shiftRight(s);
        BigInteger z = BigInteger.TWO;
        // Finds the least z from 2 whose power (p-1)/2 is not 1, a non-square; one exists for
        // every odd prime, so the loop ends.
        while (z.modPow(halfOrder, p).equals(BigInteger.ONE)) {
            z = z.add(BigInteger.ONE);
        }
        // Example p = 13, a = 10: s = 2, q = 3, z = 2, cc = 8, r = 10^2 = 9, t = 10^3 = 12; one
        // pass finds i = 1, b = 8, r = 72 mod 13 = 7, t = 1, and 7^2 = 49 = 10 mod 13.
        BigInteger cc = z.modPow(q, p);
        BigInteger r = a.modPow(q.add(BigInteger.ONE).shiftRight(1), p);
        BigInteger t = a.modPow(q, p);
        int m = s;
        while (!t.equals(BigInteger.ONE)) {
            // The least i with t^(2^i) = 1.
            int i = 0;
            for (BigInteger t2 = t; !t2.equals(BigInteger.ONE); i++) {
                t2 = t2.multiply(t2).mod(p);
            }
            // Multiplying r by b and t by b^2 keeps r^2 = a*t, which holds from the start since
            // r^2 = a^(q+1), while the order of t drops to 2^i.
            BigInteger b = cc.modPow(BigInteger.ONE.shiftLeft(m - i - 1), p);
            r = r.multiply(b).mod(p);
            cc = b.multiply(b).mod(p);
            t = t.multiply(cc).mod(p);
            m = i;
        }
        return field.newElement(r);
    }

    /**
     * Solves z^2 + z = c in GF(2^m) for odd m by the half-trace, the sum of c^(4^i) for i from 0
     * to (m-1)/2.
     *
     * @param c the element.
     * @return a solution, or null where there is none.
     */
    public static FieldElement solveQuadratic(FieldElement c) {
        int m = ((BinaryField) c.getField()).getOrder();
        // z is a copy because the chained calls below change it in place and c must stay as it
        // was.
        FieldElement z = (FieldElement) c.clone();
        for (int i = 1; i <= (m - 1) / 2; i++) {
            // Each pass sets z to z^4 + c; for m = 3 the single pass gives c + c^4.
            z.square().square().add(c);
        }
        // Where the trace of c is 1 there is no solution, and z^2 + z comes out as c + 1.
        if (!FieldElement.square(z).add(z).equals(c)) {
            return null;
        }
        return z;
    }
}
