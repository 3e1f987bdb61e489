package iaik.security.ecc.math.field;

/**
 * A field GF(2^m) of polynomials over GF(2).
 */
public interface BinaryField extends Field {

    /**
     * Returns m, the degree of the field over GF(2).
     */
    int getOrder();
}
