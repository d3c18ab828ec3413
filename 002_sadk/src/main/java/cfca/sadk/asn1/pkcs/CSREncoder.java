/*
 * Assembles a PKCS#10 request in the order it is made: first the request info from subject, public
 * key and attributes, then its DER bytes, which the caller signs, then the request that pairs the
 * info with the signature algorithm and the signature bit string, encoded as Base64 of DER. Each
 * step wraps a library failure in a PKIException that names the step.
 */
package cfca.sadk.asn1.pkcs;

import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.org.bouncycastle.asn1.ASN1Encoding;
import cfca.sadk.org.bouncycastle.asn1.ASN1Set;
import cfca.sadk.org.bouncycastle.asn1.DERBitString;
import cfca.sadk.org.bouncycastle.asn1.pkcs.CertificationRequest;
import cfca.sadk.org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import cfca.sadk.org.bouncycastle.asn1.x500.X500Name;
import cfca.sadk.org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import cfca.sadk.util.Base64;

import java.io.IOException;
import java.security.PublicKey;

/**
 * Builds the parts of a PKCS#10 request; request data is the Base64 of its DER encoding.
 */
abstract class CSREncoder {

    static final CertificationRequestInfo buildCertificationRequestInfo(X500Name subject, ASN1Set attributes,
            PublicKey publicKey) throws PKIException {
        try {
            // The public key becomes a SubjectPublicKeyInfo through CSRPublicKeyHelper; a runtime
            // failure there or in the constructor surfaces as a PKIException.
            return new CertificationRequestInfo(subject, CSRPublicKeyHelper.buildSubjectPublicKeyInfoFrom(publicKey),
                    attributes);
        } catch (RuntimeException e) {
            throw new PKIException("buildCertificationRequestInfo failure", e);
        }
    }

    /** The DER encoding of the request info: the bytes that are signed. */
    static final byte[] buildCertificationRequestInfoData(CertificationRequestInfo certRequestInfo)
            throws PKIException {
        try {
            // DER gives a single encoding, so the bytes signed here match the bytes a verifier
            // re-encodes from the parsed info.
            return certRequestInfo.getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            throw new PKIException("buildCertificationRequestInfoData failure", e);
        }
    }

    static final CertificationRequest buildCertificationRequest(Mechanism mechanism,
            CertificationRequestInfo certRequestInfo, byte[] signature) throws PKIException {
        try {
            // The algorithm identifier is looked up by the mechanism name, e.g. "SHA256withRSA";
            // for an unknown name the finder throws, and the mechanism is named in the error.
            return new CertificationRequest(certRequestInfo,
                    new DefaultSignatureAlgorithmIdentifierFinder().find(mechanism.getMechanismType()),
                    new DERBitString(signature));
        } catch (RuntimeException e) {
            throw new PKIException("buildCertificationRequest failure: " + mechanism.getMechanismType(), e);
        }
    }

    static final byte[] buildCertificationRequestData(Mechanism mechanism, CertificationRequestInfo certRequestInfo,
            byte[] signature) throws PKIException {
        return buildCertificationRequestData(buildCertificationRequest(mechanism, certRequestInfo, signature));
    }

    static final byte[] buildCertificationRequestData(CertificationRequest certRequest) throws PKIException {
        try {
            // Returns the Base64 encoding of the DER bytes, not the DER itself.
            return Base64.encode(certRequest.getEncoded(ASN1Encoding.DER));
        } catch (IOException e) {
            throw new PKIException("buildCertificationRequestData failure", e);
        }
    }
}
