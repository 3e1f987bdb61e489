/*
 * Reduces a product of up to twenty-four 32-bit words modulo PrimeFieldFactory.p384_. It builds
 * nine terms from the high words, adds or subtracts them word by word into the low words with a
 * signed carry, and then corrects the result against the modulus.
 */
package iaik.security.ecc.math.field;

/**
 * Internal class to perform fast reduction in a NIST prime field.
 */
class P384FieldImpl extends FastPrimeFieldImpl {
    /**
     * Performs a fast reduction in the field p384.
     *
     * @param x the value to be reduced.
     */
    protected void reduce(FastPrimeFieldValueImpl x) {
        // The terms must be built from v first, because v is the live array that the next loop
        // clears above intLength_.
        int[] v = x.intValue_;

        // Process field specific steps.
        int[] term0 = {0, 0, 0, 0, v[21], v[22], v[23], 0, 0, 0, 0, 0};
        int[] term1 = {v[12], v[13], v[14], v[15], v[16], v[17], v[18], v[19], v[20], v[21], v[22], v[23]};
        int[] term2 = {v[21], v[22], v[23], v[12], v[13], v[14], v[15], v[16], v[17], v[18], v[19], v[20]};
        int[] term3 = {0, v[23], 0, v[20], v[12], v[13], v[14], v[15], v[16], v[17], v[18], v[19]};
        int[] term4 = {0, 0, 0, 0, v[20], v[21], v[22], v[23], 0, 0, 0, 0};
        int[] term5 = {v[20], 0, 0, v[21], v[22], v[23], 0, 0, 0, 0, 0, 0};
        int[] term6 = {v[23], v[12], v[13], v[14], v[15], v[16], v[17], v[18], v[19], v[20], v[21], v[22]};
        int[] term7 = {0, v[20], v[21], v[22], v[23], 0, 0, 0, 0, 0, 0, 0};
        int[] term8 = {0, 0, 0, v[23], v[23], 0, 0, 0, 0, 0, 0, 0};

        int i = x.intLength_;
        while (i < x.intValue_.length) {
            x.intValue_[i] = 0;
            i++;
        }

        long sum = 0;
        long INTMASK = 0x00000000ffffffffL;

        for (int j = 0; j < x.intLength_; j++) {
            // term0 counts twice and term6 to term8 are subtracted, so a word's total can fall
            // below zero. The carry therefore stays signed.
            sum = (x.intValue_[j] & INTMASK) + (term0[j] & INTMASK) + (term0[j] & INTMASK) + (term1[j] & INTMASK) + (term2[j] & INTMASK) + (term3[j] & INTMASK) + (term4[j] & INTMASK) + (term5[j] & INTMASK) - (term6[j] & INTMASK) - (term7[j] & INTMASK) - (term8[j] & INTMASK) + sum;
            x.intValue_[j] = (int) sum;

            // Signed carry (may be negative).
            sum = (int) (sum >>> 32);
        }

        // The final carry lands in word intLength_, which simpleCompareTo and simpleSubtract
        // include in their scans.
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

    /**
     * FastPrimeFieldFactory picks this class when its modulus is this same p384_ object, compared
     * by reference.
     */
    protected P384FieldImpl(FieldFactory fieldFactory) {
        super(PrimeFieldFactory.p384_, fieldFactory);
    }
}
