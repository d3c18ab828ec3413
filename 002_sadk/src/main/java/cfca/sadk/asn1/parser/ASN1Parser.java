/*
 * Reads a SEQUENCE out of the contents of an OCTET STRING, and turns the parser's
 * IllegalArgumentException into a PKIException.
 */
package cfca.sadk.asn1.parser;

import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.org.bouncycastle.asn1.ASN1OctetString;
import cfca.sadk.org.bouncycastle.asn1.ASN1Sequence;

/**
 * Parsing of nested ASN.1 structures.
 */
public final class ASN1Parser {
    private ASN1Parser() {
    }

    /** The SEQUENCE encoded inside an OCTET STRING. */
    public static ASN1Sequence parseOCT2SEQ(ASN1OctetString octetString) throws PKIException {
        try {
            // getOctets yields the wrapped encoding; getInstance parses it and throws
            // IllegalArgumentException when it is not a SEQUENCE.
            return ASN1Sequence.getInstance(octetString.getOctets());
        } catch (IllegalArgumentException e) {
            throw new PKIException("parseOCT2SEQ failure: the OCTET STRING holds no SEQUENCE", e);
        }
    }
}
