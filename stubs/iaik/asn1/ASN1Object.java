// Stand-in for the ASN.1 library iaik.asn1, which no registry serves here: only what this library calls.
package iaik.asn1;

/**
 * Any ASN.1 value.
 */
public abstract class ASN1Object {
}
