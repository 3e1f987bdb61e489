/*
 * Implements GF(2^m) by converting each element's value to a BigInteger, doing the polynomial
 * operation there and storing a new value back into the first element. Addition is XOR,
 * multiplication is shift-and-XOR followed by reduction by the polynomial, squaring reuses
 * multiplication, and inversion is repeated squaring and multiplying, so no division is needed.
 */
package iaik.security.ecc.math.field;

import java.math.BigInteger;

/**
 * The field GF(2^m) in polynomial basis: bit i of a value is the coefficient of x^i, and
 * products are reduced modulo the field's polynomial of degree m.
 */
public class BinaryFieldImpl extends FieldImpl implements BinaryField {

    /**
     * the reduction polynomial
     */
    private final BigInteger polynomial_;

    /**
     * m, the degree of the polynomial
     */
    private final int order_;

    /**
     * the number of int values of an element
     */
    private final int intLength_;

    /**
     * Creates the field of the given irreducible polynomial.
     *
     * @param polynomial the reduction polynomial, for example x^163 + x^7 + x^6 + x^3 + 1 as
     *                   2^163 + 2^7 + 2^6 + 2^3 + 1.
     */
    public BinaryFieldImpl(BigInteger polynomial) {
        polynomial_ = polynomial;
        // The degree is one less than the bit length: the degree-163 polynomial has 164 bits, so m
        // = 163.
        order_ = polynomial.bitLength() - 1;
        // Rounds up to whole 32-bit ints: m = 163 needs (163 + 31) / 32 = 6.
        intLength_ = (order_ + 31) / 32;
    }

    private static BigInteger get(FieldElement element) {
        // The cast throws ClassCastException for a value of any other class.
        return ((FastPrimeFieldValueImpl) element.getValue()).toBigInt();
    }

    private Value toValue(BigInteger value) {
        return new FastPrimeFieldValueImpl(value, intLength_);
    }

    /**
     * Carry-less product of a and b, reduced modulo the polynomial.
     */
    private BigInteger multiply(BigInteger a, BigInteger b) {
        BigInteger product = BigInteger.ZERO;
        // Adds a shifted copy of a for each set bit of b, with XOR in place of addition, giving
        // degree up to 2m-2.
        for (int i = 0; i < b.bitLength(); i++) {
            if (b.testBit(i)) {
                product = product.xor(a.shiftLeft(i));
            }
        }
        // Each pass XORs the polynomial shifted under the top bit, clearing it; in the field of
        // x^2 + x + 1 (7), x*x is 4, and 4 XOR 7 = 3, that is x + 1.
        while (product.bitLength() > order_) {
            product = product.xor(polynomial_.shiftLeft(product.bitLength() - 1 - order_));
        }
        return product;
    }

    public int getOrder() {
        return order_;
    }

    public int getFieldId() {
        return 2;
    }

    public BigInteger getSize() {
        // 2^m elements, so getSize() minus one has m bits and elements take (m + 7) / 8 bytes.
        return BigInteger.ONE.shiftLeft(order_);
    }

    public FieldElement getONEelement() {
        return new FieldElement(toValue(BigInteger.ONE), this);
    }

    public FieldElement getZEROelement() {
        return new FieldElement(toValue(BigInteger.ZERO), this);
    }

    public FieldElement newElement(byte[] value) {
        return new FieldElement(new FastPrimeFieldValueImpl(value, intLength_), this);
    }

    public void add(FieldElement a, FieldElement b) {
        // Coefficients add modulo 2, so addition is XOR with no carry and no reduction.
        a.setValue(toValue(get(a).xor(get(b))));
    }

    public void multiply(FieldElement element, FieldElement element2) {
        element.setValue(toValue(multiply(get(element), get(element2))));
    }

    public void square(FieldElement element) {
        multiply(element, element);
    }

    /**
     * Inverts the element as a^(2^m - 2), computed as (a^(2^(m-1) - 1))^2.
     */
    public void invert(FieldElement element) {
        BigInteger a = get(element);
        BigInteger power = a;
        // After j passes power is a^(2^(j+1) - 1); for m = 3 one pass gives a^3, squared to a^6 =
        // a^(2^3 - 2), and a^6 times a is a^7 = 1. Zero stays zero.
        for (int i = 1; i < order_ - 1; i++) {
            power = multiply(multiply(power, power), a);
        }
        element.setValue(toValue(multiply(power, power)));
    }

    /**
     * In characteristic 2 every element is its own negative.
     */
    public void negate(FieldElement element) {
    }
}
