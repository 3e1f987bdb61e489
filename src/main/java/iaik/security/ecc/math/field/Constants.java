/*
 * Holds the BigInteger 3 as a shared constant for the field and curve code.
 */
package iaik.security.ecc.math.field;

import java.math.BigInteger;

/**
 * Constants used by the field and curve arithmetic.
 */
public class Constants {

    public static final BigInteger BIG_THREE = BigInteger.valueOf(3);
}
