package iaik.security.ecc.math.field;

import iaik.asn1.ASN1Object;
import iaik.asn1.ConstructedType;
import iaik.asn1.INTEGER;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;

import java.math.BigInteger;

/**
 * This class implements fast operations on prime fields.
 */
class FastPrimeFieldImpl extends FieldImpl implements PrimeField {
    /**
     * modulus of the prime field
     */
    FastPrimeFieldValueImpl modulusValue_;

    /**
     * modulus of the prime field as BigInteger
     */
    BigInteger modulus_;

    /**
     * the number of bits required to represent the modulus
     */
    int bitLength_;

    /**
     * This mask should be used everywhere, where integers of type long
     * get bit-wise "anded" to ensure correct operation.
     */
    private final long INTMASK = 0x00000000ffffffffL;

    /**
     * Square the given parameter.
     *
     * @param x the parameter to be squared.
     */
    protected void square(FastPrimeFieldValueImpl x) {
        // Cross products value[i]*value[j] with i<j are summed once, then all words are doubled
        // and the diagonal squares added. The result array holds twice the modulus word count, and
        // the product is left unreduced.
        FastPrimeFieldValueImpl xsq = new FastPrimeFieldValueImpl(modulusValue_.intLength_);
        int xlen = x.intLength_;
        int[] value = x.intValue_;
        int[] rm = xsq.intValue_;

        for (int i = 0; i < xlen; i++) {
            long carry = 0;

            for (int j = i + 1; j < xlen; j++) {
                long product = (value[i] & INTMASK) * (value[j] & INTMASK);
                long digit = (rm[i + j] & INTMASK) + product;
                digit += carry;
                rm[i + j] = (int) digit;
                carry = digit >>> 32;
            }
            // Row i writes only up to word i+xlen-1, so its last carry goes into the next word,
            // which is still free.
            rm[i + xlen] = (int) carry;
        }

        long carry = 0;
        // Second pass: each step doubles the word pair at i and i+1 and adds the square of
        // value[i/2] there. For example, i=2 adds value[1]^2 at words 2 and 3.
        for (int i = 0; i < xlen + xlen; i += 2) {
            long factor = value[i >> 1] & INTMASK;
            long digit0 = factor * factor;
            // The low word of the square is summed apart, so the sum cannot pass 2^64.
            long low = (digit0 & INTMASK) + ((rm[i] & INTMASK) << 1) + carry;
            rm[i] = (int) low;
            long digit1 = (digit0 >>> 32) + (low >>> 32) + ((rm[i + 1] & INTMASK) << 1);
            rm[i + 1] = (int) digit1;
            carry = digit1 >>> 32;
        }
        // x now refers to the double-length product array, so callers must reduce before using it
        // as a field element.
        x.intValue_ = xsq.intValue_;
    }

    /**
     * simple subtraction of two elements to two elements which do not reduce the given modulus.
     *
     * @param x The first summand of the subtraction operation.
     * @param y The second summand of the subtraction operation.
     */
    protected void simpleSubtract(FastPrimeFieldValueImpl x, FastPrimeFieldValueImpl y) {
        // Runs one word past intLength_ so the carry word left by add takes part. The borrow is
        // kept as -1 or 0. x must be at least y, otherwise the result wraps.
        long sum = 0;

        for (int i = 0; i < x.intLength_ + 1; i++) {
            long digitX = x.intValue_[i] & INTMASK;
            long digitY = y.intValue_[i] & INTMASK;
            sum = digitX - digitY + sum;
            x.intValue_[i] = (int) sum;
            sum = sum < 0 ? -1 : 0;
        }
    }

    /**
     * Performs a simple comparison of two FastPrimeFieldValueImpls.
     * The compared elements do not need to reduce the modulus.
     *
     * @param x The first operand.
     * @param y The second operand.
     * @return The function returns -1 if the first value is lower than the right one.
     * If equal, the function returns 0. Otherwise, it returns 1.
     */
    protected int simpleCompareTo(FastPrimeFieldValueImpl x, FastPrimeFieldValueImpl y) {
        // Starts at word intLength_, the carry word, and compares words as unsigned values from
        // most to least significant.
        for (int i = x.intLength_; i >= 0; i--) {
            if ((x.intValue_[i] & INTMASK) > (y.intValue_[i] & INTMASK)) {
                return 1;
            } else if ((x.intValue_[i] & INTMASK) < (y.intValue_[i] & INTMASK)) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * Reduces the given FastPrimeFieldValueImpl according to the modulus of this field.
     *
     * @param x the value to be reduced.
     */
    protected void reduce(FastPrimeFieldValueImpl x) {
        // Generic reduction through BigInteger. toBigInt reads the whole double-length array, so a
        // full unreduced product is taken into account.
        FastPrimeFieldValueImpl resultValue = new FastPrimeFieldValueImpl(x.toBigInt().mod(this.modulus_), this.modulusValue_.intLength_);
        x.intValue_ = resultValue.intValue_;
    }

    /**
     * Multiplies two elements.
     *
     * @param x the first value to be multiplied.
     * @param y the second value to be multiplied.
     */
    protected void multiply(FastPrimeFieldValueImpl x, FastPrimeFieldValueImpl y) {
        long resultInt = 0;
        // Schoolbook product of x.intLength_ words per operand into an array twice the modulus
        // word count.
        FastPrimeFieldValueImpl result = new FastPrimeFieldValueImpl(this.modulusValue_.intLength_);

        for (int i = 0; i < x.intLength_; i++) {
            long carry = 0;
            long yInt = y.intValue_[i] & INTMASK;
            for (int j = 0; j < x.intLength_; j++) {
                resultInt = (result.intValue_[i + j] & INTMASK) + ((x.intValue_[j] & INTMASK) * yInt) + carry;
                result.intValue_[i + j] = (int) resultInt;
                carry = resultInt >>> 32;
            }
            // Row i's final carry goes to the word just above those the row wrote, with x taken to
            // have the modulus word count.
            result.intValue_[i + result.intLength_] = (int) carry;
        }
        x.intValue_ = result.intValue_;
    }

    /**
     * Inverts the element.
     *
     * @param x the element operand.
     */
    protected void invert(FastPrimeFieldValueImpl x) {
        // BigInteger.modInverse throws ArithmeticException when the value shares a factor with the
        // modulus, so inverting zero fails here.
        FastPrimeFieldValueImpl resultValue = new FastPrimeFieldValueImpl(x.toBigInt().modInverse(this.modulus_), x.intLength_);
        x.intValue_ = resultValue.intValue_;
    }

    /**
     * Adds to two elements.
     * The result should reduce the modulus.
     *
     * @param x the first operand.
     * @param y the second operand.
     */
    protected void add(FastPrimeFieldValueImpl x, FastPrimeFieldValueImpl y) {
        // Adds over intLength_+1 words so the top carry lands in the extra word above the element.
        // Nothing is reduced, so the sum may reach twice the modulus.
        int idx = 0;
        long sum = 0;

        while (idx < x.intLength_ + 1) {
            sum = (x.intValue_[idx] & INTMASK) + (y.intValue_[idx] & INTMASK) + (sum >>> 32);
            x.intValue_[idx] = (int) sum;
            idx++;
        }
    }

    /**
     * Returns a string describing the field.
     *
     * @return a string describing the field.
     */
    public String toString() {
        return modulus_.toString();
    }

    /**
     * Returns an ASN.1 sequence holding the prime field OID and the modulus.
     *
     * @return An ASN.1 encoded object containing the parameters of the field.
     */
    public ASN1Object toASN1Object() {
        ConstructedType ID = new SEQUENCE();
        ID.addComponent(new ObjectID("1.2.840.10045.1.1"));
        ID.addComponent(new INTEGER(modulus_));
        return ID;
    }

    /**
     * Squares the given element.
     *
     * @param element The element to be squared.
     */
    public void square(FieldElement element) {
        // Squaring yields a double-length value, so reduce must follow before the element is used
        // again.
        FastPrimeFieldValueImpl x = (FastPrimeFieldValueImpl) element.getValue();
        square(x);
        reduce(x);
    }

    /**
     * Returns a new element of the field with the value specified in the supplied byte.
     *
     * @param value a byte sequence specifying the value for the new field element.
     * @return the new element with the specified value.
     */
    public FieldElement newElement(byte[] value) {
        FastPrimeFieldValueImpl newValue = new FastPrimeFieldValueImpl(value, modulusValue_.intLength_);
        return new FieldElement(newValue, this);
    }

    /**
     * Returns a new element of the field with the value specified in the supplied BigInteger
     * modulo the modulus for the fields.
     *
     * @param value a BigInteger specifying the value for the new field element. The value is reduced modulo the field's modulus.
     * @return the new element with the specified value.
     */
    public FieldElement newElement(BigInteger value) {
        FastPrimeFieldValueImpl newValue = new FastPrimeFieldValueImpl(value.mod(this.modulus_), this.modulusValue_.intLength_);
        return new FieldElement(newValue, this);
    }

    /**
     * Negates the element.
     *
     * @param element the element to be negated.
     */
    public void negate(FieldElement element) {
        // The negation of zero is zero, not the modulus.
        if (element.isZero()) {
            return;
        }
        FastPrimeFieldValueImpl result = (FastPrimeFieldValueImpl) modulusValue_.clone();
        simpleSubtract(result, (FastPrimeFieldValueImpl) element.getValue());
        element.setValue(result);
    }

    /**
     * Multiplies two elements of this field. The result is stored in the first element.
     *
     * @param element  the first element to be multiplied.
     * @param element2 the second element to be multiplied.
     */
    public void multiply(FieldElement element, FieldElement element2) {
        FastPrimeFieldValueImpl resultValue = (FastPrimeFieldValueImpl) element.getValue();
        FastPrimeFieldValueImpl element2Value = (FastPrimeFieldValueImpl) element2.getValue();
        // The raw product is double length; reduce must run before the element is used again.
        multiply(resultValue, element2Value);
        reduce(resultValue);
    }

    /**
     * Inverts the element.
     *
     * @param element the element to be inverted.
     */
    public void invert(FieldElement element) {
        FastPrimeFieldValueImpl x = (FastPrimeFieldValueImpl) element.getValue();
        invert(x);
    }

    /**
     * The value of the elements are divided by 2.
     *
     * @param element the element to be divided by two.
     */
    public void half(FieldElement element) {
        FastPrimeFieldValueImpl fieldValue = (FastPrimeFieldValueImpl) element.getValue();

        // Halving modulo an odd prime: an even value is shifted directly, while an odd value first
        // gets the odd modulus added to make it even. With modulus 7, half of 3 is (3+7)/2 = 5,
        // and 2*5 = 10 = 3 mod 7.
        if (!fieldValue.testBit(0)) {
            fieldValue.shiftRight(1);
        } else {
            // The sum may carry into the extra word; the shift brings that bit back down.
            add(fieldValue, this.modulusValue_);
            fieldValue.shiftRight(1);
        }
    }

    /**
     * Returns a zero-element of the field.
     *
     * @return the zero-element.
     */
    public FieldElement getZEROelement() {
        FastPrimeFieldValueImpl zeroValue = new FastPrimeFieldValueImpl(modulusValue_.intLength_);
        return new FieldElement(zeroValue, this);
    }

    /**
     * Returns the size of the field, which is the modulus.
     *
     * @return BigInteger a BigInteger object specifying the size of the field.
     */
    public BigInteger getSize() {
        return modulus_;
    }

    /**
     * Returns a ONE-element of the field.
     *
     * @return the ONE-element.
     */
    public FieldElement getONEelement() {
        FastPrimeFieldValueImpl oneValue = new FastPrimeFieldValueImpl(this.modulusValue_.intLength_);
        oneValue.intValue_[0] = 1;
        return new FieldElement(oneValue, this);
    }

    /**
     * Returns the modulus of this prime field.
     *
     * @return BigInteger the modulus of the prime field.
     */
    public BigInteger getModulus() {
        return modulus_;
    }

    /**
     * Returns the field id
     * 1 - prime field
     * 2 - binary field
     *
     * @return 1 - prime field
     */
    public int getFieldId() {
        return 1;
    }

    /**
     * Computes the sum of two elements of this field.
     *
     * @param a the first operand.
     * @param b the second operand.
     */
    public void add(FieldElement a, FieldElement b) {
        FastPrimeFieldValueImpl element1Value = (FastPrimeFieldValueImpl) a.getValue();
        FastPrimeFieldValueImpl element2Value = (FastPrimeFieldValueImpl) b.getValue();

        add(element1Value, element2Value);

        // Both inputs are below the modulus, so their sum is below twice the modulus and one
        // subtraction is enough.
        if (simpleCompareTo(element1Value, this.modulusValue_) >= 0) {
            simpleSubtract(element1Value, this.modulusValue_);
        }
    }

    // Constructors.

    /**
     * Creates a new field with the specified modulus.
     *
     * @param modulus the modulus of the field.
     */
    protected FastPrimeFieldImpl(BigInteger modulus, FieldFactory fieldFactory) {
        modulus_ = modulus;
        bitLength_ = modulus.bitLength();
        // Word count is the bit length rounded up to a multiple of 32: 256 bits give 8 words, 521
        // bits give 17.
        int modulusIntLen = (bitLength_ % 32 == 0) ? (bitLength_ / 32) : (bitLength_ / 32 + 1);
        modulusValue_ = new FastPrimeFieldValueImpl(modulus_, modulusIntLen);
        super.fieldFactory_ = fieldFactory;
    }
}
