/*
 * Base for the factories that build Field instances through getField.
 */
package iaik.security.ecc.math.field;

/**
 * Creates fields.
 */
abstract class FieldFactory {

    public abstract Field getField();
}
