// Stand-in for the ASN.1 library iaik.asn1, which no registry serves here: only what this library calls.
package iaik.asn1;

import java.math.BigInteger;

/**
 * The ASN.1 INTEGER type.
 */
public class INTEGER extends ASN1Object {

    private final BigInteger value_;

    public INTEGER(BigInteger value) {
        value_ = value;
    }

    public BigInteger getValue() {
        return value_;
    }
}
