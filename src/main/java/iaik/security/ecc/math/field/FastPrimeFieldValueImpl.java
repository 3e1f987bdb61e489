package iaik.security.ecc.math.field;

import iaik.security.ecc.util.Transforms;

import java.math.BigInteger;

/**
 * This class implements the most common operations in prime fields.
 */
class FastPrimeFieldValueImpl implements Value {

    /**
     * int array holding the values
     */
    int[] intValue_;

    /**
     * This is the actual number of int elements of the element value.
     * The length of the int array may be higher (maximum 2 * this value).
     */
    int intLength_;

    /**
     * Shifts the value to the right by the specified number of bits.
     *
     * @param n Number of bits to be shifted
     */
    void shiftRight(int n) {
        // Each word takes in the low n bits of the next higher word, so the loop reads up to word
        // intLength_+1. n must lie between 1 and 31 for the two shifts to combine.
        int i = 0;
        while (i < intLength_ + 1) {
            intValue_[i] = intValue_[i] >>> n;
            intValue_[i] |= intValue_[i + 1] << (32 - n);
            i++;
        }
    }

    /**
     * Returns the String representation of the object.
     *
     * @return The String representation of the object.
     */
    public String toString() {
        return new StringBuffer().append("PrimeFieldValue: ").append(toBigInt()).toString();
    }

    /**
     * Returns a byte array representation of the element value with the specified length.
     *
     * @param length the length of the element.
     * @return A byte array representing the element with the specified length.
     */
    public byte[] toByteArray(int length) {
        return Transforms.i2osp(toBigInt(), length);
    }

    /**
     * Converts the value to a BigInteger.
     *
     * @return BigInteger the BigInteger representation of the value.
     */
    public BigInteger toBigInt() {
        // Number of bytes per int.
        int WORDLEN = 4;
        // Words are stored least significant first. They are written as big-endian bytes across
        // the whole array, upper half included, so word 0 fills the last four bytes.
        byte[] temp = new byte[intValue_.length * WORDLEN];

        long mask = 0xff;
        int byteCounter = temp.length - 1;
        for (int i = 0; i < intValue_.length; i++) {
            // Sign extension of the int does no harm, since only its low four bytes are taken.
            long temp2 = intValue_[i];
            for (int j = 0; j < WORDLEN; j++) {
                if (byteCounter >= 0) {
                    temp[byteCounter--] = (byte) (temp2 & mask);
                    temp2 = temp2 >>> 8;
                }
            }
        }
        // Signum 1 reads the bytes as unsigned, so a set top bit does not make the value negative.
        return new BigInteger(1, temp);
    }

    /**
     * Tests whether the bit at the specified position is set to 1 or not.
     *
     * @param pos position of the bit to test.
     * @return true if set, false otherwise.
     */
    public boolean testBit(int pos) {
        // Example: pos 33 tests bit 1 of word 1.
        int intOffset = pos / 32;
        int bitGroup = 1 << (pos % 32);
        return (intValue_[intOffset] & bitGroup) == bitGroup;
    }

    /**
     * Test of the value is zero.
     *
     * @return true if the value is zero, false otherwise.
     */
    public boolean isZero() {
        // Only the low intLength_ words are checked; the upper half and the carry word are
        // ignored.
        for (int idx = 0; idx < intLength_; idx++) {
            if (intValue_[idx] != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Test of the value is one.
     *
     * @return true if the value is one, false otherwise.
     */
    public boolean isOne() {
        // As in isZero, only the low intLength_ words count.
        if (intValue_[0] != 1) {
            return false;
        }
        for (int idx = 1; idx < intLength_; idx++) {
            if (intValue_[idx] != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a hash code for this element.
     *
     * @return int a hash code value for this element.
     */
    public int hashCode() {
        int hash = intLength_;
        for (int i = 0; i < intValue_.length; i++) {
            hash += intValue_[i];
        }
        return hash;
    }

    /**
     * Compared two elements.
     *
     * @param other The Element to be compared.
     * @return true if the Elements are the same
     */
    public boolean equals(Object other) {
        if (other instanceof FastPrimeFieldValueImpl) {
            FastPrimeFieldValueImpl element = (FastPrimeFieldValueImpl) other;
            // Only the low intLength_ words are compared; words above them play no part.
            if (intLength_ != element.intLength_) {
                return false;
            }
            for (int i = 0; i < intLength_; i++) {
                if (intValue_[i] != element.intValue_[i]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Creates and returns a copy of this FastPrimeFieldValueImpl object.
     *
     * @return A clone of this element.
     */
    public Object clone() {
        // The copy gets its own array of the same double length, so arithmetic on it leaves this
        // value unchanged.
        FastPrimeFieldValueImpl value = new FastPrimeFieldValueImpl(intLength_);
        for (int i = 0; i < intValue_.length; i++) {
            value.intValue_[i] = intValue_[i];
        }
        return value;
    }

    //   --------------  constructors
    /**
     * Creates a new element of the field.
     *
     * @param length the length of the element in the number of int values.
     */
    FastPrimeFieldValueImpl(int length) {
        intLength_ = length;
        // Twice the word count, so a full product and its carry fit without reallocation.
        intValue_ = new int[intLength_ * 2];
    }

    /**
     * Creates a new element of the field from the given byte sequence.
     *
     * @param bytes  the byte representation of the new element.
     * @param length the length of the element in the number of int values.
     */
    FastPrimeFieldValueImpl(byte[] bytes, int length) {
        intLength_ = length;
        intValue_ = new int[intLength_ * 2];

        int WORDLEN = 4;
        int offset = 0;
        // The pointer points to the last byte in the array.
        int bytePointer = bytes.length - 1;

        // Iterates over all int values of the int array length
        for (int i = 0; i < intLength_; i++) {
            // offset restarts for every word. Once the bytes run out, the remaining words stay
            // zero, and bytes beyond intLength_*4 are never read.
            offset = 0;
            for (int j = 0; j < WORDLEN; j++) {
                // Go through the number of bytes with the pointer if the pointer is >=0
                if (bytePointer >= 0) {
                    // The or operation is used and not the add
                    intValue_[i] |= (bytes[bytePointer--] & 0xff) << offset;
                    // The offset is increased by 8 bits.
                    offset += 8;
                }
            }
        }
    }

    /**
     * Creates a new element of the field from the given BigInteger.
     *
     * @param value  the BigInteger representing the new element.
     * @param length the length of the element in the number of int values.
     */
    FastPrimeFieldValueImpl(BigInteger value, int length) {
        intLength_ = length;
        intValue_ = new int[intLength_ * 2];

        int WORDLEN = 4;
        int offset = 0;
        // A leading zero sign byte from toByteArray either ORs zero into a word or, lying beyond
        // intLength_*4 bytes, is not read.
        byte[] bytes = value.toByteArray();

        // The pointer points to the last byte in the array
        int bytePointer = bytes.length - 1;

        // Iterates over all int values of the int array length
        for (int i = 0; i < intLength_; i++) {
            offset = 0;
            for (int j = 0; j < WORDLEN; j++) {
                // Go through the number of bytes with the pointer if the pointer is >=0
                if (bytePointer >= 0) {
                    // The or operation is used and not the add
                    intValue_[i] |= (bytes[bytePointer--] & 0xff) << offset;
                    // The offset is increased by 8 bits.
                    offset += 8;
                }
            }
        }
    }
}
