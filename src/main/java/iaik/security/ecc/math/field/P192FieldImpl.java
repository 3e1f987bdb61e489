package iaik.security.ecc.math.field;

/**
 * Internal class to perform fast reduction in a prime field.
 */
class P192FieldImpl extends FastPrimeFieldImpl {

    /**
     * Performs a fast reduction in the field p192.
     *
     * @param x the value to be reduced.
     */
    protected void reduce(FastPrimeFieldValueImpl x) {
        int[] v = x.intValue_;
        // t1, t2 and t3 fold high words 6 to 11 of the product into the low six words in the
        // pattern of the P-192 modulus. They must be built before the upper half is cleared below.
        int[] t1 = new int[]{v[6], v[7], v[6], v[7], 0, 0};
        int[] t2 = new int[]{0, 0, v[8], v[9], v[8], v[9]};
        int[] t3 = new int[]{v[10], v[11], v[10], v[11], v[10], v[11]};

        // Clears the upper half and carry word so the sums and comparisons below see only the
        // folded result.
        int i = x.intLength_;
        while (i < x.intValue_.length) {
            x.intValue_[i] = 0;
            i++;
        }
        long sum = 0;
        long INTMASK = 0x00000000ffffffffL;
        for (int j = 0; j < x.intLength_; j++) {
            sum = (x.intValue_[j] & INTMASK) + (t1[j] & INTMASK) + (t2[j] & INTMASK) + (t3[j] & INTMASK) + sum;
            x.intValue_[j] = (int) sum;
            sum = (int) (sum >>> 32);
        }
        x.intValue_[x.intLength_] = (int) sum;

        // Reduce.
        while (simpleCompareTo(x, super.modulusValue_) >= 0) {
            simpleSubtract(x, super.modulusValue_);
        }
    }


    protected P192FieldImpl(FieldFactory fieldFactory) {
        super(PrimeFieldFactory.p192_, fieldFactory);
    }
}
