// Stand-in for iaik.utils of the maker's other library, which no registry serves here: only what this library calls.
package iaik.utils;

import java.math.BigInteger;

/**
 * Number theory constants.
 */
public class NumberTheory {

    public static final BigInteger ZERO = BigInteger.ZERO;
}
