/*
 * Holds the parts of a PKCS#10 request that are needed to check it and reuse it, including the
 * signed DER bytes and the signature. It is built either by decoding a parsed CertificationRequest
 * or from parts given directly. Both paths derive the temporary public key and the request type
 * from the attributes.
 */
package cfca.sadk.asn1.pkcs;

import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.org.bouncycastle.asn1.ASN1Set;
import cfca.sadk.org.bouncycastle.asn1.pkcs.CertificationRequest;
import cfca.sadk.org.bouncycastle.asn1.x500.X500Name;
import cfca.sadk.system.Mechanisms;

import java.security.PublicKey;

/**
 * The decoded content of a PKCS#10 request.
 */
final class CSRMetadata {
    /** certReqType of a request for one certificate. */
    static final int SINGLE_CERT_REQUEST = 1;

    /** certReqType of a double-certificate request, which carries a temporary public key. */
    static final int DOUBLE_CERT_REQUEST = 2;

    final Mechanism mechanism;

    final X500Name subject;

    final PublicKey publicKey;

    final ASN1Set attributes;

    final PublicKey tempPublicKey;

    /** The DER request info that the signature covers. */
    final byte[] sourceData;

    final byte[] signature;

    final int certReqType;

    /** The Base64 request, where it was generated here. */
    byte[] base64P10Data;

    CSRMetadata(CertificationRequest request) throws PKIException {
        // The signature algorithm must map to a name that CSRDecoder accepts; sourceData is
        // re-encoded as DER from the parsed info, and the octets of the signature bit string
        // become the raw signature.
        this(new Mechanism(CSRDecoder.getValidSignatureAlgName(request.getSignatureAlgorithm())),
                request.getCertificationRequestInfo().getSubject(),
                CSRPublicKeyHelper.buildPublicKeyFrom(request.getCertificationRequestInfo().getSubjectPublicKeyInfo()),
                request.getCertificationRequestInfo().getAttributes(),
                CSREncoder.buildCertificationRequestInfoData(request.getCertificationRequestInfo()),
                request.getSignature().getOctets());
    }

    CSRMetadata(Mechanism mechanism, X500Name subject, PublicKey publicKey, ASN1Set attributes, byte[] sourceData,
            byte[] signature) throws PKIException {
        this.mechanism = mechanism;
        this.subject = subject;
        this.publicKey = publicKey;
        this.attributes = attributes;
        // Derived from the attributes together with the main public key.
        this.tempPublicKey = CSRPublicKeyHelper.buildTemporaryPublicKeyFromP10(attributes, publicKey);
        this.sourceData = sourceData;
        this.signature = signature;
        // The request is a double-certificate request when temporary key data is found in the
        // attributes (a non-null result), and a single one otherwise.
        this.certReqType = CSRPublicKeyHelper.buildTemporaryPublicKeyDataFromP10(attributes) == null
                ? SINGLE_CERT_REQUEST : DOUBLE_CERT_REQUEST;
    }

    boolean isSM2SignType() {
        return Mechanisms.isSM2Type(mechanism);
    }
}
