/*
 * Reduces a value modulo 2^521 - 1 by folding the bits above 521 onto the low 521 bits and then
 * subtracting the modulus until the value is below it, using the word array and helpers inherited
 * from FastPrimeFieldImpl.
 */
package iaik.security.ecc.math.field;

/**
 * Internal class to perform fast reduction in a NIST prime field.
 */
class P521FieldImpl extends FastPrimeFieldImpl {

    /**
     * Performs a fast reduction in the field p521.
     *
     * @param x the value to be reduced.
     */
    protected void reduce(FastPrimeFieldValueImpl x) {
        int[] v = x.intValue_;

        // Since 2^521 = 1 mod p521, the bits from 521 on, which start at bit 9 of word 16, are
        // added to the low 521 bits. The term is read before the upper half is cleared below.
        int[] term0 = new int[x.intLength_];
        for (int j = 0; j < x.intLength_; j++) {
            // 9 + 23 = 32, so each term word joins the top 23 bits of word 16+j with the low 9
            // bits of word 17+j.
            term0[j] = (v[16 + j] >>> 9) | (v[17 + j] << 23);
        }

        int i = x.intLength_;
        // Clears every word from intLength_ up, dropping the high part now held in term0.
        while (i < x.intValue_.length) {
            x.intValue_[i] = 0;
            i++;
        }
        // Keeps only the low 9 bits of word 16, so the low part is below 2^521.
        x.intValue_[16] &= 0x1ff;

        long sum = 0;
        long INTMASK = 0x00000000ffffffffL;
        for (int j = 0; j < x.intLength_; j++) {
            // Adds word by word as unsigned 32-bit values in a long; the bits above 32 carry into
            // the next word.
            sum = (x.intValue_[j] & INTMASK) + (term0[j] & INTMASK) + sum;
            x.intValue_[j] = (int) sum;
            sum = (int) (sum >>> 32);
        }
        // A final carry is stored past the low words so the comparison below sees it.
        x.intValue_[x.intLength_] = (int) sum;

        // Reduce.
        while (simpleCompareTo(x, super.modulusValue_) >= 0) {
            simpleSubtract(x, super.modulusValue_);
        }
    }

    protected P521FieldImpl(FieldFactory fieldFactory) {
        super(PrimeFieldFactory.p521_, fieldFactory);
    }
}
