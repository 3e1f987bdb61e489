// Stand-in for the ASN.1 library iaik.asn1, which no registry serves here: only what this library calls.
package iaik.asn1;

import java.util.ArrayList;
import java.util.List;

/**
 * An ASN.1 value made of other values, in the order they were added.
 */
public abstract class ConstructedType extends ASN1Object {

    private final List<ASN1Object> components_ = new ArrayList<>();

    public void addComponent(ASN1Object component) {
        components_.add(component);
    }

    public ASN1Object[] getComponents() {
        return components_.toArray(new ASN1Object[0]);
    }
}
