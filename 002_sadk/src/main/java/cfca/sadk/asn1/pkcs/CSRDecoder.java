/*
 * Decodes PKCS#10 certificate signing requests given as raw DER, bare Base64 or PEM text, and
 * reads or verifies their contents. decodedCertificationRequest picks the format from the leading
 * bytes and hands off to one of three private decoders. Each helper that takes request bytes calls
 * it first, so every call parses the input again. Verification re-encodes the signed
 * CertificationRequestInfo, maps the signature OID to a name through MechanismKit.OIDALGMap,
 * builds the key with CSRPublicKeyHelper and checks the signature with the BCSoftLib software
 * library.
 */
package cfca.sadk.asn1.pkcs;

import cfca.sadk.algorithm.common.MechanismKit;
import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.lib.crypto.bcsoft.BCSoftLib;
import cfca.sadk.org.bouncycastle.asn1.ASN1ObjectIdentifier;
import cfca.sadk.org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import cfca.sadk.org.bouncycastle.openssl.PEMParser;
import cfca.sadk.org.bouncycastle.pkcs.PKCS10CertificationRequest;
import cfca.sadk.system.SADKDebugger;
import cfca.sadk.system.logging.LoggerManager;
import cfca.sadk.util.Base64;
import cfca.sadk.util.Signature;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.PublicKey;

 abstract class CSRDecoder {

    /**
     * PEM label text; finding it in the trimmed first 100 characters marks the input as PEM.
     */
    static final String HEADLINE_CERTIFICATE_REQUEST = "CERTIFICATE REQUEST";

    /**
     * Accepts any of the three encodings and returns the parsed request, or throws PKIException
     * for null, short or unrecognised input.
     */
    static final PKCS10CertificationRequest decodedCertificationRequest(byte[] p10Data) throws PKIException {
        if (p10Data == null) {
            throw new PKIException("decodedCertificationRequest  failed: p10Data==null");
        }
        // The format check below reads exactly the first 100 bytes as text, so shorter input could
        // not be checked and is rejected here.
        if (p10Data.length < 100) {
            throw new PKIException("decodedCertificationRequest  failed: p10Data<100");
        }
        PKCS10CertificationRequest pkcs10CertificationRequest;
        // 0x30 is the DER SEQUENCE tag; base64 DER starts with 'M'; otherwise expect a PEM header
        if (p10Data[0] == 48) {
            pkcs10CertificationRequest = decodedPKCS10CertificationRequestFromDER(p10Data);
        } else {
            // The bytes become text through the platform default charset, and trimming drops
            // leading whitespace, so a Base64 body that starts after blank lines still reaches the
            // 'M' test.
            String pre100 = (new String(p10Data, 0, 100)).trim();
            if (pre100.charAt(0) == 'M') {
                pkcs10CertificationRequest = decodedPKCS10CertificationRequestFromBase64(p10Data);
            } else if (pre100.indexOf(HEADLINE_CERTIFICATE_REQUEST) > 0) {
                pkcs10CertificationRequest = decodedPKCS10CertificationRequestFromPEM(p10Data);
            } else {
                throw new PKIException("decodedCertificationRequest  failed: PKCS10CertificationRequest malformed base64P10Data");
            }
        }
        return pkcs10CertificationRequest;
    }

    private static final PKCS10CertificationRequest decodedPKCS10CertificationRequestFromDER(byte[] asn1P10Data) throws PKIException {
        try {
            // Any parse failure is logged with a dump of the input and rethrown as PKIException.
            PKCS10CertificationRequest pkcs10CertificationRequest = new PKCS10CertificationRequest(asn1P10Data);
            return pkcs10CertificationRequest;
        } catch (Exception e) {
            LoggerManager.exceptionLogger.error("decodedCertificationRequest  failed: malformed asn1P10Data=" + SADKDebugger.dump(asn1P10Data), e);
            throw new PKIException("decodedCertificationRequest  failed: malformed asn1P10Data", e);
        }
    }

    private static final PKCS10CertificationRequest decodedPKCS10CertificationRequestFromBase64(byte[] base64P10Data) throws PKIException {
        byte[] asn1P10Data;
        try {
            // The whole input is decoded, not just the first 100 bytes that were used to recognise
            // it.
            asn1P10Data = Base64.decode(base64P10Data);
        } catch (Exception e) {
            LoggerManager.exceptionLogger.error("decodedCertificationRequest  failed: malformed base64P10Data=" + SADKDebugger.dumpBase64(base64P10Data), e);
            throw new PKIException("decodedCertificationRequest  failed: malformed base64P10Data", e);
        }

        try {
            // A Base64 body that decodes but is not a valid request fails here instead of in the
            // decoding step.
            PKCS10CertificationRequest pkcs10CertificationRequest = new PKCS10CertificationRequest(asn1P10Data);
            return pkcs10CertificationRequest;
        } catch (Exception e) {
            LoggerManager.exceptionLogger.error("decodedCertificationRequest  failed: malformed base64P10Data=" + SADKDebugger.dumpBase64(asn1P10Data), e);
            throw new PKIException("decodedCertificationRequest  failed: malformed base64P10Data", e);
        }
    }

    private static final PKCS10CertificationRequest decodedPKCS10CertificationRequestFromPEM(byte[] pemP10Data) throws PKIException {
        Object ooP10;
        try {
            // Only the first PEM object is read, and the bytes are read with the platform default
            // charset.
            PEMParser pemParser = new PEMParser(new InputStreamReader(new ByteArrayInputStream(pemP10Data)));
            ooP10 = pemParser.readObject();
            pemParser.close();
        } catch (IOException e) {
            LoggerManager.exceptionLogger.error("decodedCertificationRequest  failed: PKCS10CertificationRequest malformed pemP10Data=" + SADKDebugger.dumpBase64(pemP10Data));
            throw new PKIException("decodedCertificationRequest  failed: PKCS10CertificationRequest malformed pemP10Data", e);
        }

        // readObject yields null when no PEM object is found, and another type when the label is
        // not a certificate request; both cases are rejected here.
        if (!(ooP10 instanceof PKCS10CertificationRequest)) {
            LoggerManager.exceptionLogger.error("decodedCertificationRequest  failed: PKCS10CertificationRequest malformed pemP10Data=" + SADKDebugger.dumpBase64(pemP10Data));
            throw new PKIException("decodedCertificationRequest  failed: PKCS10CertificationRequest malformed pemP10Data");
        } else {
            return (PKCS10CertificationRequest)ooP10;
        }
    }

    /**
     * Decodes the request in any supported format and returns whether its self-signature verifies;
     * a false result is logged and returned, while decode or structure problems throw
     * PKIException.
     */
    static final boolean isP10RequestSignatureValid(byte[] base64P10RequestData) throws PKIException {
        PKCS10CertificationRequest request = decodedCertificationRequest(base64P10RequestData);
        byte[] sourceData = null;

        try {
            // The signature covers the DER encoding of CertificationRequestInfo, so that structure
            // is re-encoded to rebuild the signed bytes.
            sourceData = request.toASN1Structure().getCertificationRequestInfo().getEncoded("DER");
        } catch (IOException e) {
            throw new PKIException("isP10RequestSignatureValid  failed: sourceData get failure");
        }

        String sigAlgName;
        try {
            // Throws if the OID is not in MechanismKit.OIDALGMap, so only mapped algorithms can be
            // verified.
            sigAlgName = getValidSignatureAlgName(request.getSignatureAlgorithm());
        } catch (PKIException e) {
            throw new PKIException("isP10RequestSignatureValid  failed: sigAlgName get failure", e);
        }

        PublicKey key;
        try {
            key = CSRPublicKeyHelper.buildPublicKeyFrom(request.getSubjectPublicKeyInfo());
        } catch (PKIException e) {
            throw new PKIException("isP10RequestSignatureValid  failed: PublicKey get failure", e);
        }

        byte[] signature;
        try {
            signature = request.getSignature();
        } catch (Exception e) {
            throw new PKIException("isP10RequestSignatureValid  failed: signature get failure", e);
        }

        try {
            // Exceptions of every kind, including Errors caught as Throwable, are logged with a
            // dump of the input and wrapped in PKIException, so callers see only PKIException or a
            // boolean.
            boolean verifyStatus = (new Signature()).p1VerifyMessage(sigAlgName, sourceData, signature, key, BCSoftLib.INSTANCE());
            if (!verifyStatus) {
                LoggerManager.exceptionLogger.error("isP10RequestSignatureValid  failed: p1VerifyMessage False-->" + SADKDebugger.dump(base64P10RequestData));
            }

            return verifyStatus;
        } catch (PKIException e) {
            LoggerManager.exceptionLogger.error("isP10RequestSignatureValid  failed: p1VerifyMessage failure-->" + SADKDebugger.dump(base64P10RequestData), e);
            throw new PKIException("isP10RequestSignatureValid  failed: p1VerifyMessage failure", e);
        } catch (Exception e) {
            LoggerManager.exceptionLogger.error("isP10RequestSignatureValid  failed: p1VerifyMessage failure-->" + SADKDebugger.dump(base64P10RequestData), e);
            throw new PKIException("isP10RequestSignatureValid  failed: p1VerifyMessage failure", e);
        } catch (Throwable e) {
            LoggerManager.exceptionLogger.error("isP10RequestSignatureValid  failed: p1VerifyMessage failure-->" + SADKDebugger.dump(base64P10RequestData), e);
            throw new PKIException("isP10RequestSignatureValid  failed: p1VerifyMessage failure", e);
        }
    }

    static final String getSubjectFromP10Request(byte[] base64P10RequestData) throws PKIException {
        PKCS10CertificationRequest request = decodedCertificationRequest(base64P10RequestData);

        String subject = null;
        try {
            // The subject name is returned in its X500Name string form, and any failure is wrapped
            // with its message.
            subject = request.getSubject().toString();
            return subject;
        } catch (Exception e) {
            throw new PKIException("getSubjectFromP10Request Failure: " + e.getMessage(), e);
        }

    }


    /**
     * Returns the mapped algorithm name, not the raw OID, so an unmapped OID throws instead of
     * returning a value.
     */
    static final String getSignatureAlgorithmFromP10Request(byte[] base64P10RequestData) throws PKIException {
        PKCS10CertificationRequest request = decodedCertificationRequest(base64P10RequestData);
        return getValidSignatureAlgName(request.getSignatureAlgorithm());
    }

    static final byte[] getSignatureFromP10Request(byte[] base64P10RequestData) throws PKIException {
        PKCS10CertificationRequest request = decodedCertificationRequest(base64P10RequestData);
        // Returns the signature value exactly as it is carried in the request, with no check that
        // it verifies.
        byte[] p10RequestSignature = request.getSignature();
        return p10RequestSignature;
    }

    /**
     * Used by both verification and algorithm lookup. It throws for a null identifier, a null OID,
     * or an OID with no entry in MechanismKit.OIDALGMap, so a non-null return is always a name the
     * map knows.
     */
    static final String getValidSignatureAlgName(AlgorithmIdentifier signatureAlgorithm) throws PKIException {
        if (signatureAlgorithm == null) {
            throw new PKIException("getValidSignatureAlgName  failed: signatureAlgorithm==null");
        } else {
            ASN1ObjectIdentifier algOid = signatureAlgorithm.getAlgorithm();
            if (algOid == null) {
                throw new PKIException("getValidSignatureAlgName  failed: algorithm==null");
            } else {
                String algorithmName = MechanismKit.OIDALGMap.get(algOid);
                if (algorithmName == null) {
                    throw new PKIException("getValidSignatureAlgName  failed:  dot not support algorithmName=" + signatureAlgorithm);
                } else {
                    return algorithmName;
                }
            }
        }
    }
}
