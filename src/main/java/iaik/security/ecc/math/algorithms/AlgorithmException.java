/*
 * A checked exception carrying only a message, for inputs an algorithm has no result for.
 */
package iaik.security.ecc.math.algorithms;

/**
 * Thrown where an algorithm finds no result for its input.
 */
public class AlgorithmException extends Exception {

    public AlgorithmException(String message) {
        super(message);
    }
}
