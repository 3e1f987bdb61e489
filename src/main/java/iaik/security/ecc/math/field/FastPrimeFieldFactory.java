package iaik.security.ecc.math.field;

/**
 * Factory for prime fields which uses the fast reduction implementations
 * for the known NIST primes and a generic fast implementation otherwise.
 */
class FastPrimeFieldFactory extends PrimeFieldFactory {

    public Field getField() {
        // Identity comparison: only the exact BigInteger instances p192_ to p521_ select a
        // specialised reduction. An equal modulus held in another object gets the generic
        // implementation.
        if (super.modulus_ == this.p192_) {
            return new P192FieldImpl(this);
        } else if (super.modulus_ == this.p224_) {
            return new P224FieldImpl(this);
        } else if (super.modulus_ == this.p256_) {
            return new P256FieldImpl(this);
        } else if (super.modulus_ == this.p384_) {
            return new P384FieldImpl(this);
        } else if (super.modulus_ == this.p521_) {
            return new P521FieldImpl(this);
        } else {
            return new FastPrimeFieldImpl(super.modulus_, this);
        }
    }
}
