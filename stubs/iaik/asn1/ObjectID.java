// Stand-in for the ASN.1 library iaik.asn1, which no registry serves here: only what this library calls.
package iaik.asn1;

/**
 * An ASN.1 OBJECT IDENTIFIER given in dotted form, such as "1.2.840.10045.1.1".
 */
public class ObjectID extends ASN1Object {

    private final String id_;

    public ObjectID(String id) {
        id_ = id;
    }

    public String getID() {
        return id_;
    }
}
