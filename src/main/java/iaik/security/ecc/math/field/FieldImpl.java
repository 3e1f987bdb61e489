package iaik.security.ecc.math.field;

/**
 * Base of the field implementations.
 */
abstract class FieldImpl implements Field {

    /**
     * the factory that created this field
     */
    FieldFactory fieldFactory_;
}
