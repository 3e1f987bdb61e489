// Stand-in for the ASN.1 library iaik.asn1, which no registry serves here: only what this library calls.
package iaik.asn1;

/**
 * The ASN.1 SEQUENCE type.
 */
public class SEQUENCE extends ConstructedType {
}
