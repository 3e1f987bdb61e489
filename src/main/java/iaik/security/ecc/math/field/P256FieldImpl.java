/*
 * Reduces a product of up to sixteen 32-bit words modulo PrimeFieldFactory.p256_ by adding and
 * subtracting fixed arrangements of its high words into its low words, then correcting the result
 * with repeated modulus steps.
 */
package iaik.security.ecc.math.field;

/**
 * Internal class to perform fast reduction in a NIST prime field.
 */
class P256FieldImpl extends FastPrimeFieldImpl {

    /**
     * Performs a fast reduction in the field p256.
     *
     * @param x the value to be reduced.
     */
    protected void reduce(FastPrimeFieldValueImpl x) {
        // v is the live value array, so every term is built here before the loop below zeroes the
        // high words.
        int[] v = x.intValue_;

        // Process field specific steps.
        int[] term0 = {0, 0, 0, v[11], v[12], v[13], v[14], v[15]};
        int[] term1 = {0, 0, 0, v[12], v[13], v[14], v[15], 0};
        int[] term2 = {v[8], v[9], v[10], 0, 0, 0, v[14], v[15]};
        int[] term3 = {v[9], v[10], v[11], v[13], v[14], v[15], v[13], v[8]};
        int[] term4 = {v[11], v[12], v[13], 0, 0, 0, v[8], v[10]};
        int[] term5 = {v[12], v[13], v[14], v[15], 0, 0, v[9], v[11]};
        int[] term6 = {v[13], v[14], v[15], v[8], v[9], v[10], 0, v[12]};
        int[] term7 = {v[14], v[15], 0, v[9], v[10], v[11], 0, v[13]};

        int i = x.intLength_;
        while (i < x.intValue_.length) {
            x.intValue_[i] = 0;
            i++;
        }

        long sum = 0;
        long INTMASK = 0x00000000ffffffffL;

        for (int j = 0; j < x.intLength_; j++) {
            // Each word adds term0 and term1 twice, adds term2 and term3 once, and subtracts four
            // terms. The long holds this signed total, and casting the shifted result to int keeps
            // the carry's sign for the next word.
            sum = (x.intValue_[j] & INTMASK) + (term0[j] & INTMASK) + (term0[j] & INTMASK) + (term1[j] & INTMASK) + (term1[j] & INTMASK) + (term2[j] & INTMASK) + (term3[j] & INTMASK) - (term4[j] & INTMASK) - (term5[j] & INTMASK) - (term6[j] & INTMASK) - (term7[j] & INTMASK) + sum;
            x.intValue_[j] = (int) sum;

            // Signed carry (may be negative).
            sum = (int) (sum >>> 32);
        }

        x.intValue_[x.intLength_] = (int) sum;

        // Reduce.

        if (x.intValue_[x.intLength_] < 0) {
            while (simpleCompareTo(x, super.modulusValue_) >= 0) {
                add(x, super.modulusValue_);
            }
        } else {
            // The folded sum can exceed the modulus more than once, so the subtraction repeats
            // until the value is below it.
            while (simpleCompareTo(x, super.modulusValue_) >= 0) {
                simpleSubtract(x, super.modulusValue_);
            }
        }
    }

    protected P256FieldImpl(FieldFactory fieldFactory) {
        super(PrimeFieldFactory.p256_, fieldFactory);
    }
}
