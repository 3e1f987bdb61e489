/*
 * Converts a non-negative BigInteger to a fixed-length big-endian byte string, padded on the left
 * with zeros.
 */
package iaik.security.ecc.util;

import java.math.BigInteger;

/**
 * Conversions between integers and byte strings.
 */
public class Transforms {

    /**
     * Integer to octet string: the non-negative integer as big-endian bytes of the given length.
     *
     * @param x      the integer, below 256^length.
     * @param length the number of bytes.
     * @return the bytes, with leading zeros where the integer is shorter.
     */
    public static byte[] i2osp(BigInteger x, int length) {
        byte[] bytes = x.toByteArray();
        byte[] result = new byte[length];
        // toByteArray may add a leading zero sign byte, which is dropped here.
        int n = Math.min(bytes.length, length);
        System.arraycopy(bytes, bytes.length - n, result, length - n, n);
        return result;
    }
}
