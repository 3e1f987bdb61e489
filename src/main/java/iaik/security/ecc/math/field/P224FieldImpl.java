package iaik.security.ecc.math.field;

/**
 * Internal class to perform fast reduction in a NIST prime field.
 */
class P224FieldImpl extends FastPrimeFieldImpl {

    /**
     * Performs a fast reduction in the field p224.
     *
     * @param x the value to be reduced.
     */
    protected void reduce(FastPrimeFieldValueImpl x) {
        int[] v = x.intValue_;

        // Process field specific steps.
        int[] term0 = {0, 0, 0, v[7], v[8], v[9], v[10]};
        // The terms place high words 7 to 13 in the pattern of the P-224 modulus: term0 and term1
        // are added, term2 and term3 subtracted. All are read before the upper half is cleared.
        int[] term1 = {0, 0, 0, v[11], v[12], v[13], 0};
        int[] term2 = {v[7], v[8], v[9], v[10], v[11], v[12], v[13]};
        int[] term3 = {v[11], v[12], v[13], 0, 0, 0, 0};


        int i = x.intLength_;
        while (i < x.intValue_.length) {
            x.intValue_[i] = 0;
            i++;
        }

        long sum = 0;
        long INTMASK = 0x00000000ffffffffL;

        for (int j = 0; j < x.intLength_; j++) {
            // The sum can be negative. The unsigned shift cast back to int keeps the high word's
            // sign, so a borrow moves on as a carry such as -1.
            sum = (x.intValue_[j] & INTMASK) + (term0[j] & INTMASK) + (term1[j] & INTMASK) - (term2[j] & INTMASK) - (term3[j] & INTMASK) + sum;
            x.intValue_[j] = (int) sum;
            // Signed carry (may be negative).
            sum = (int) (sum >>> 32);
        }
        // A negative top word marks a negative intermediate. Compared unsigned, it looks very
        // large, so the modulus is added, with the carry out of the top word dropped. Otherwise
        // the modulus is subtracted.
        x.intValue_[x.intLength_] = (int) sum;

        // Reduce.

        if (x.intValue_[x.intLength_] < 0) {
            while (simpleCompareTo(x, super.modulusValue_) >= 0) {
                add(x, super.modulusValue_);
            }
        } else {
            while (simpleCompareTo(x, super.modulusValue_) >= 0) {
                simpleSubtract(x, super.modulusValue_);
            }
        }
    }


    protected P224FieldImpl(FieldFactory fieldFactory) {
        super(PrimeFieldFactory.p224_, fieldFactory);
    }
}
