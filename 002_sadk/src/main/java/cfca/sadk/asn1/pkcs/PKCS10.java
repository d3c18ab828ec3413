/*
 * Builds PKCS#10 certificate signing requests, and parses and optionally verifies existing ones.
 * The generate methods take or create a key pair through a Session. They encode a
 * CertificationRequestInfo with CSREncoder, sign its DER bytes, convert SM2/ECC signatures to the
 * wanted encoding, and keep the result as CSRMetadata. The load methods decode a request into
 * CSRMetadata and can check its signature with the instance session before keeping it. The
 * instance getters read the metadata and key pairs left by the most recent successful generate or
 * load call. The static helpers work on a base64 request alone and touch no instance state.
 */
package cfca.sadk.asn1.pkcs;

import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.lib.crypto.Session;
import cfca.sadk.lib.crypto.bcsoft.BCSoftLib;
import cfca.sadk.lib.crypto.card.CardLib;
import cfca.sadk.org.bouncycastle.asn1.ASN1Set;
import cfca.sadk.org.bouncycastle.asn1.pkcs.CertificationRequest;
import cfca.sadk.org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import cfca.sadk.org.bouncycastle.asn1.x500.X500Name;
import cfca.sadk.org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import cfca.sadk.org.bouncycastle.pkcs.PKCS10CertificationRequest;
import cfca.sadk.system.CompatibleConfig;
import cfca.sadk.system.Mechanisms;
import cfca.sadk.system.SADKDebugger;
import cfca.sadk.system.SM2OutputFormat;
import cfca.sadk.system.global.P10RequestContextConfig;
import cfca.sadk.system.logging.LoggerManager;
import cfca.sadk.util.Base64;
import cfca.sadk.util.KeyUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * PKCS#10 Generator
 *
 */
public class PKCS10 {
    /**
     * Selects the ASN.1 SM2 signature encoding, a DER sequence holding R and S;
     * formatOutputSM2SignValue handles every value other than RAW the same way as this one.
     */
    static final int SM2P10_OUTPUT_SIGNFORMAT_ASN1 = 0x01; // default

    /**
     * Selects the raw SM2 signature encoding, R followed by S; formatOutputSM2SignValue treats any
     * 64-byte value as already being in this form.
     */
    static final int SM2P10_OUTPUT_SIGNFORMAT_RAW = 0x02;

    /**
     * Challenge password used by the generateDoublePKCS10Request overloads that take none; the
     * longer overloads have a parameter of the same name that hides this field.
     */
    private static final String challengePassword = "111111";

    /**
     * Taken from CompatibleConfig when the instance is built and read only by
     * signP10CertificationRequest for SM2 keys; any value other than RAW yields ASN.1 output.
     */
    private int formatSignedBytes = CompatibleConfig.P10RequestFormatSignedBytes; /*
                                                                                   * 默认SM2签名为ASN1格式 (#0x01=ASN1(R+S):
                                                                                   * DEFAULT ; #0x02=RAW(R+S))
                                                                                   */

    private boolean needVerify = false;

    /**
     * Outcome of the last verification done by load; it stays unchanged when verification is off,
     * so false may just mean that no check ran.
     */
    private boolean p10RequestVerifyState = false;

    /**
     * Parsed by new X500Name on each generate call, so a malformed DN given to setDefaultSubjectDN
     * only fails when a request is generated.
     */
    private String defaultSubjectX500Name = "CN=certRequisition,O=Demo Test CA,C=CN";

    /**
     * Never null after construction, because a null argument is replaced by BCSoftLib; load uses
     * it for verification and the shorter overloads use it for key generation and signing.
     */
    private final Session session;

    // 存放用户密钥对
    private KeyPair keyPair = null;

    // 存放临时密钥对
    private KeyPair tempKeyPair;

    /**
     * Set only after a request has been fully built or decoded and checked, so a failing generate
     * or load leaves the previous metadata in place.
     */
    private CSRMetadata metadata;

    /** by default use BCSoft Lib for PKCS#10 Request generate */
    public PKCS10() {
        this(BCSoftLib.INSTANCE());
    }

    /** specified session for PKCS#10 Request generate */
    public PKCS10(Session session) {
        // A null session falls back to the software library instead of failing later inside a
        // generate call.
        this.session = session == null ? BCSoftLib.INSTANCE() : session;
        // The global verify setting is copied once here; setNeedVerify changes it later for this
        // instance only.
        this.needVerify = P10RequestContextConfig.getP10RequestVerifyState();
    }

    /**
     * load base64 format P10 data
     */
    public void load(byte[] p10Data) throws PKIException {
        // The decoded request is turned back into its ASN.1 structure, so both load overloads go
        // through the same re-encode, decode and verify path.
        PKCS10CertificationRequest p10CertificationRequest = CSRDecoder.decodedCertificationRequest(p10Data);
        this.load(p10CertificationRequest.toASN1Structure());
    }

    /**
     * load CertificationRequest object
     */
    public void load(CertificationRequest certficationRequest) throws PKIException {
        // Rejected here so that the getEncoded call below never sees null.
        if (certficationRequest == null) {
            throw new PKIException(
                    "load failure when certficationRequest parameter certficationRequest=null ");
        }

        byte[] base64P10Data = null;
        try {
            // The request is re-encoded to DER and base64 up front; these bytes go into each
            // failure log and are stored with the metadata.
            base64P10Data = Base64.encode(certficationRequest.getEncoded());
        } catch (IOException e) {
            throw new PKIException(
                    "load failure when certficationRequest invalid certficationRequest: base64P10Data failed", e);
        }
        CSRMetadata metadata = null;
        try {
            // CSRMetadata pulls out the mechanism, public key, signed info bytes and signature;
            // any exception from it, checked or not, is logged with the request and wrapped.
            metadata = new CSRMetadata(certficationRequest);
        } catch (Exception e) {
            LoggerManager.exceptionLogger.error(
                    "load failure when certficationRequest decodedCSRMetadata failed: " + new String(base64P10Data), e);
            throw new PKIException("load failure when certficationRequest decodedCSRMetadata failed", e);
        }

        final Mechanism mechanism = metadata.mechanism;
        final PublicKey publicKey = metadata.publicKey;
        final byte[] sourceData = metadata.sourceData;
        final byte[] signature = metadata.signature;
        // Starts as true, so with verification off the request is accepted without any signature
        // check.
        boolean p10VerifyResult = true;
        if (needVerify) {
            try {
                // Verification always uses the instance session, whichever session was used to
                // create the request.
                p10VerifyResult = veirfyP10CertificationRequest(mechanism, publicKey, sourceData, signature, session);
            } catch (PKIException e) {
                LoggerManager.exceptionLogger
                        .error("load failure when certficationRequest veirfyP10CertificationRequest failed: "
                                + new String(base64P10Data), e);
                throw new PKIException("veirfyP10CertificationRequest verify failed", e);
            }

            // Recorded before the false result is rejected, so getP10RequestVerifyState reports
            // false even after load has thrown.
            p10RequestVerifyState = p10VerifyResult;

            if (!p10VerifyResult) {
                LoggerManager.exceptionLogger
                        .error("load failure when certficationRequest veirfyP10CertificationRequest False: "
                                + new String(base64P10Data));
                throw new PKIException("veirfyP10CertificationRequest verify failed");
            }
        }

        // Metadata is kept only after decoding and the optional verification have both succeeded.
        this.metadata = metadata;
        // Attaches the base64 form computed above to the decoded fields.
        this.metadata.base64P10Data = base64P10Data;
    }

    /**
     * Load P10 data, if need verify signature before return
     */
    public void setNeedVerify(boolean needVerify) {
        // Only affects later load calls; a request that is already loaded is not checked again.
        this.needVerify = needVerify;
    }

    /**
     * Set default SUBJECT when generate P10
     */
    public void setDefaultSubjectDN(String defaultSubjectDN) {
        this.defaultSubjectX500Name = defaultSubjectDN;
    }

    /**
     * SM2 signature output format:
     * formatSignedBytes=#0x01=ASN1(R+S): DEFAULT ; #0x02=RAW(R+S)
     */
    public void setFormatSignedBytes(int formatSignedBytes) {
        // Only the encoding used for later SM2 signing changes; getSignature picks its output
        // encoding from its own argument.
        this.formatSignedBytes = formatSignedBytes;
        LoggerManager.systemLogger.info("setFormatSignedBytes>>>>>>: formatSignedBytes=" + formatSignedBytes);
    }

    /** Use DoubleCertificate to generate P10-CSR request */
    public byte[] generateDoublePKCS10Request(Mechanism mechanism, int keyLength) throws PKIException {
        // Each overload in this chain fills in one default: the instance session, then the default
        // subject and fixed password, then isEncSoftKey=true. All of them end in the six-argument
        // version.
        return this.generateDoublePKCS10Request(mechanism, keyLength, this.session);
    }

    /** Use DoubleCertificate to generate P10-CSR request */
    public byte[] generateDoublePKCS10Request(Mechanism mechanism, int keyLength, Session session) throws PKIException {
        return this.generateDoublePKCS10Request(mechanism, keyLength, new X500Name(defaultSubjectX500Name),
                challengePassword, session);
    }

    /** Use DoubleCertificate to generate P10-CSR request */
    public byte[] generateDoublePKCS10Request(Mechanism mechanism, int keyLength, Session session, boolean isSoftKey)
            throws PKIException {
        return this.generateDoublePKCS10Request(mechanism, keyLength, new X500Name(defaultSubjectX500Name),
                challengePassword, session, isSoftKey);
    }

    /** Use DoubleCertificate to generate P10-CSR request */
    public byte[] generateDoublePKCS10Request(Mechanism mechanism, int keyLength, X500Name subject,
            String challengePassword, Session session) throws PKIException {
        // The encryption key flag defaults to true here.
        return this.generateDoublePKCS10Request(mechanism, keyLength, subject, challengePassword, session, true);
    }

    /** Use DoubleCertificate to generate P10-CSR request */
    public byte[] generateDoublePKCS10Request(Mechanism mechanism, int keyLength, X500Name subject,
            String challengePassword, Session session, boolean isEncSoftKey) throws PKIException {
        // Checked at once because the session is needed both for the key pair and for the C200
        // check below.
        if (session == null) {
            throw new PKIException("generateDoublePKCS10Request Failure: session=null!");
        }

        // The key type from the signing mechanism decides both the temporary key's algorithm and
        // whether the C200 path is taken.
        final String keyType = Mechanisms.getKeyType(mechanism);

        // The main signing key pair is created inside the given session, for example on a card or
        // in software.
        final KeyPair keypair = this.generateCSRKeyPair(mechanism, keyLength, session);

        PublicKey tempPublicKey;
        KeyPair tempKeyPair;

        // On a C200 card with an SM2 key, the encryption public key comes from the card and no
        // temporary key pair exists, so getTemporaryPrivateKey then returns null.
        if (isC200CardAndSM2Key(session, keyType)) {
            tempKeyPair = null;
            tempPublicKey = this.getC200InternalEncPublicKey(session);
        } else {
            // Otherwise a temporary key pair of the same type and length is always made in
            // BCSoftLib, whatever the session is. Only the key type is passed, with no extra
            // parameters.
            tempKeyPair = KeyUtil.generateKeyPair(new Mechanism(keyType), keyLength, BCSoftLib.INSTANCE());
            tempPublicKey = tempKeyPair.getPublic();

        }

        // The temporary public key and the challenge password become request attributes, and the
        // whole request is signed with the main private key.
        this.metadata = this.generateCertificateSigningRequest(mechanism, subject, keypair, keyType, tempPublicKey,
                challengePassword, session);

        // Both key pairs are stored only after the request has been built, so a failure keeps
        // those from an earlier call.
        this.keyPair = keypair;
        this.tempKeyPair = tempKeyPair;

        // The base64 encoded DER request that was also stored in the metadata.
        return this.metadata.base64P10Data;
    }

    /** Generate P10-CSR */
    public byte[] generatePKCS10Request(Mechanism mechanism, int keyLength) throws PKIException {
        return this.generatePKCS10Request(mechanism, keyLength, this.session);
    }

    /** Generate P10-CSR */
    public byte[] generatePKCS10Request(Mechanism mechanism, int keyLength, Session session) throws PKIException {
        // The given session both generates the key and, in the call below, signs the request; no
        // attributes are added.
        final KeyPair keypair = this.generateCSRKeyPair(mechanism, keyLength, session);

        return this.generatePKCS10Request(mechanism, new X500Name(defaultSubjectX500Name), null, keypair.getPublic(),
                keypair.getPrivate(), session);
    }

    /** Generate P10-CSR */
    public byte[] generatePKCS10Request(Mechanism mechanism, X500Name subject, ASN1Set attributes,
            PublicKey publicKey, PrivateKey privateKey) throws PKIException {
        return this.generatePKCS10Request(mechanism, subject, attributes, publicKey, privateKey, this.session);
    }

    /** Generate P10-CSR */
    public byte[] generatePKCS10Request(Mechanism mechanism, X500Name subject, ASN1Set attributes,
            PublicKey publicKey, PrivateKey privateKey, Session session) throws PKIException {
        if (session == null) {
            throw new PKIException("generatePKCS10Request Failure: session=null!");
        }

        final String keyType = Mechanisms.getKeyType(mechanism);

        // The caller's keys are wrapped as given; nothing here checks that the private key matches
        // the public key.
        final KeyPair keypair = new KeyPair(publicKey, privateKey);

        // attributes may be null, which gives a request without attributes.
        this.metadata = this.generateCertificateSigningRequest(mechanism, subject, keypair, keyType, attributes,
                session);

        this.keyPair = keypair;
        // Cleared so that a temporary key pair from an earlier double request is not returned for
        // this one.
        this.tempKeyPair = null;

        return metadata.base64P10Data;
    }

    /** Generate P10-CSR */
    public byte[] generatePKCS10Request(Mechanism mechanism, X500Name subject, ASN1Set attributes,
            PublicKey publicKey, byte[] signature) throws PKIException {

        CertificationRequestInfo certRequestInfo = null;
        try {
            // The external-signature path builds only the unsigned info here; the signature must
            // already have been computed over exactly these info bytes.
            certRequestInfo = CSREncoder.buildCertificationRequestInfo(subject, attributes, publicKey);
        } catch (Exception e) {
            LoggerManager.exceptionLogger
                    .error("generatePKCS10Request failure when buildCertificationRequestInfo", e);
            throw new PKIException("generatePKCS10Request failure when buildCertificationRequestInfo", e);
        }

        // This overload throws the wrapped build failure; the next overload adds the signature.
        return this.generatePKCS10Request(mechanism, certRequestInfo, signature);
    }

    /** Generate P10-CSR */
    public byte[] generatePKCS10Request(Mechanism mechanism, CertificationRequestInfo certRequestInfo, byte[] signature)
            throws PKIException {
        try {
            // The supplied signature is embedded as given, with no SM2 or ECC encoding change,
            // unlike signP10CertificationRequest.
            CertificationRequest certRequest = CSREncoder.buildCertificationRequest(mechanism, certRequestInfo,
                    signature);

            // generate for Metadata
            this.metadata = new CSRMetadata(certRequest);

            // The metadata from this path gets no base64P10Data, and keyPair and tempKeyPair keep
            // whatever earlier calls stored.
            return CSREncoder.buildCertificationRequestData(certRequest);
        } catch (PKIException e) {
            LoggerManager.exceptionLogger.error("generatePKCS10Request failure", e);
            throw new PKIException("generatePKCS10Request failure", e);
        }

    }

    /**
     * 构建P10 CertificationRequestInfo
     */
    public CertificationRequestInfo generateCertificationRequestInfo(X500Name subject, ASN1Set attributes,
            PublicKey publicKey) {
        CertificationRequestInfo certRequestInfo = null;
        try {
            certRequestInfo = CSREncoder.buildCertificationRequestInfo(subject, attributes, publicKey);
        } catch (PKIException e) {
            LoggerManager.exceptionLogger.error("generateCertificationRequestInfo failure", e);
            // Wrapped in the unchecked SecurityException so that the method declares no checked
            // exception.
            throw new SecurityException("generateCertificationRequestInfo failure", e);
        }

        return certRequestInfo;
    }

    /** Generate base64 format P10-CSR */
    public String generateCertificationRequest(Mechanism mechanism, X500Name subject, ASN1Set attributes,
            PublicKey publicKey, PrivateKey privateKey) throws PKIException {
        String base64P10Text = null;
        // Uses the instance session; the result is base64, so decoding it as UTF-8 gives the same
        // characters.
        byte[] base64P10Data = generatePKCS10Request(mechanism, subject, attributes, publicKey, privateKey);
        try {
            base64P10Text = new String(base64P10Data, "UTF-8");
        } catch (Exception e) {
            LoggerManager.exceptionLogger
                    .error("generateCertificationRequest base64P10Data to base64String failure", e);
            throw new PKIException("generateCertificationRequest failure", e);
        }

        return base64P10Text;

    }

    /**
     * 编码CertificationRequestInfo为字节
     */
    public byte[] parseCertificationRequestInfoToBytes(CertificationRequestInfo certRequestInfo) throws PKIException {
        try {
            // These DER bytes are what gets signed. An external signer can sign them and pass the
            // result to generatePKCS10Request(mechanism, info, signature).
            return CSREncoder.buildCertificationRequestInfoData(certRequestInfo);
        } catch (PKIException e) {
            LoggerManager.exceptionLogger.error("parseCertificationRequestInfoToBytes failure", e);
            throw new PKIException("parseCertificationRequestInfoToBytes failure", e);
        }

    }

    /**
     * 从P10请求属性集合中解析用于双证申请的临时公钥（唯一传入参数：属性集合）
     */
    public byte[] getTemporaryPublicKeyDataFromAttributes(ASN1Set attributes) throws PKIException {
        byte[] base64TemporaryPublicKeyData = null;
        // Returns null instead of throwing when the attributes hold no temporary public key; a
        // warning is logged in that case.
        byte[] temporaryPublicKeyData = CSRPublicKeyHelper.buildTemporaryPublicKeyDataFromP10(attributes);
        if (temporaryPublicKeyData != null) {
            base64TemporaryPublicKeyData = Base64.encode(temporaryPublicKeyData);
        } else {
            LoggerManager.exceptionLogger
                    .error("getTemporaryPublicKeyDataFromAttributes warining: temporaryPublicKeyData=null");
        }

        return base64TemporaryPublicKeyData;

    }

    /**
     * 从P10请求属性集合中解析用于双证申请的临时公钥（唯一传入参数：属性集合）
     */
    public String getTemporaryPublicKeyFromAttributes(ASN1Set attributes) throws PKIException {
        String base64TemporaryPublicKeyText = null;
        // A null from the byte form passes through as a null string.
        byte[] base64TemporaryPublicKeyData = getTemporaryPublicKeyDataFromAttributes(attributes);
        if (base64TemporaryPublicKeyData != null) {
            try {
                base64TemporaryPublicKeyText = new String(base64TemporaryPublicKeyData, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LoggerManager.exceptionLogger
                        .error("getTemporaryPublicKeyDataFromAttributes warining: temporaryPublicKeyData=null");
                throw new PKIException(
                        "getTemporaryPublicKeyDataFromAttributes warining: temporaryPublicKeyData base64 failed", e);
            }
        }

        return base64TemporaryPublicKeyText;

    }

    /** 获取C200加密公钥 */
    private PublicKey getC200InternalEncPublicKey(Session session) throws PKIException {
        PublicKey pubKey = null;
        // Returns null unless the session is a CardLib that reports a C200 card; the
        // double-request path calls this only after isC200CardAndSM2Key is true.
        if (session instanceof CardLib) {
            CardLib cardLib = (CardLib) session;
            if (cardLib.isC200Card()) {
                try {
                    pubKey = session.exportEncPublicKey();
                } catch (Exception e) {
                    LoggerManager.exceptionLogger.error("getC200InternalEncPublicKey failure", e);
                    throw new PKIException("getC200InternalEncPublicKey failure", e);
                }
            }
        }

        return pubKey;

    }

    // Get PublicKey KeySize in Metadata
    public int getKeySize() {
        // The key size comes from the metadata public key. Unlike the other getters, which return
        // null, this one throws when nothing is loaded or generated.
        if (metadata != null && metadata.publicKey != null) {
            try {
                return CSRPublicKeyHelper.buildP10PublicKeySize(metadata.publicKey);
            } catch (PKIException e) {
                LoggerManager.exceptionLogger
                        .error("PKCS#10 publicKey invalid keyType: " + metadata.publicKey.getClass(), e);
                throw new IllegalArgumentException("PKCS#10 publicKey invalid keyType: " + metadata.publicKey.getClass());
            }
        }

        throw new IllegalArgumentException("PKCS#10 publicKey is null");
    }

    /** Get Attributes from Metadata */
    public ASN1Set getAttributes() {

        return metadata == null ? null : metadata.attributes;
    }

    /** Get PublicKey from Metadata */
    public PublicKey getPublicKey() {

        return metadata == null ? null : metadata.publicKey;
    }

    /** Get TemporaryPublicKey from Metadata */
    public PublicKey getTemporaryPublicKey() {

        return metadata == null ? null : metadata.tempPublicKey;
    }

    /** 获取Subject内容 */
    public String getSubject() {
        // Gives the X500Name text of the subject of the last loaded or generated request.
        return metadata == null ? null : metadata.subject.toString();
    }

    // Get KeyPair from PKCS10 Metadata
    public KeyPair getKeyPair() {

        // Set only by the generate methods, so after a load this still returns the key pair from
        // an earlier generation, or null.
        return keyPair;
    }

    /** Get TemporaryKeyPair from PKCS10 Metadata */
    public KeyPair getTemporaryKeyPair() {

        return tempKeyPair;
    }

    /** Get TemporaryPrivateKey from PKCS10 Metadata */
    public PrivateKey getTemporaryPrivateKey() {

        return tempKeyPair == null ? null : tempKeyPair.getPrivate();
    }

    /** Get PrivateKey from PKCS10 Metadata */
    public PrivateKey getPrivateKey() {

        return keyPair == null ? null : keyPair.getPrivate();
    }

    /** 获取签名算法内容 */
    public String getSignatureAlgorithm() {

        return metadata == null ? null : metadata.mechanism.getMechanismType();
    }

    /** 获取签名内容 ECC Use default Signature Format:RAW */
    public byte[] getSignature() {

        // Defaults to RAW for SM2, while the signature embedded in generated requests follows
        // formatSignedBytes, which defaults to ASN.1.
        return this.getSignature(SM2P10_OUTPUT_SIGNFORMAT_RAW);
    }

    /** 获取签名内容 ECC Use Given Signature Format: ASN/RAW */
    public byte[] getSignature(int sm2OutputFormat) {
        byte[] signature = null;
        if (metadata == null || metadata.signature == null) {

            signature = null;

        } else {
            // Only SM2 signatures are converted. For example, a stored 64-byte raw value asked for
            // as ASN.1 comes back DER-wrapped, and a stored DER value asked for as RAW comes back
            // as 64 bytes.
            if (metadata.isSM2SignType()) {
                switch (sm2OutputFormat) {
                case SM2P10_OUTPUT_SIGNFORMAT_ASN1:
                case SM2P10_OUTPUT_SIGNFORMAT_RAW:
                    signature = formatOutputSM2SignValue(metadata.signature, sm2OutputFormat);
                    break;
                default:
                    // An unknown format code returns the stored bytes unchanged instead of
                    // failing.
                    signature = metadata.signature;
                    break;
                }
            } else {
                // Non-SM2 signatures are always returned as stored, whatever format is asked for.
                signature = metadata.signature;
            }
        }

        return signature;
    }

    /**
     * See p10RequestVerifyState: false may mean that no verification ran.
     */
    public boolean getP10RequestVerifyState() {
        return p10RequestVerifyState;
    }

    public int getCertReqType() {
        // Returns 0 when no request has been loaded or generated.
        return metadata == null ? 0 : metadata.certReqType;
    }

    /** 从SubjectPublicKeyInfo对象中解析公钥（唯一传入参数：SubjectPublicKeyInfo对象） */
    public PublicKey getPubKeyFromSubPubKeyInfo(SubjectPublicKeyInfo subjectPublicKeyInfo) throws PKIException {
        return CSRPublicKeyHelper.buildPublicKeyFrom(subjectPublicKeyInfo);
    }

    /** 校验P10请求签名是否有效 */
    public static final boolean isP10RequestSignatureValid(byte[] base64P10Request) throws PKIException {
        try {
            // Each static helper takes a base64 request, delegates to CSRDecoder, logs a dump of
            // the input on failure, and rethrows it wrapped.
            return CSRDecoder.isP10RequestSignatureValid(base64P10Request);
        } catch (PKIException e) {
            LoggerManager.exceptionLogger
                    .error("isP10RequestSignatureValid<<<<<<Failure: " + SADKDebugger.dump(base64P10Request), e);
            throw new PKIException("isP10RequestSignatureValid failure", e);
        }
    }

    /** 解码P10请求,无验签 */
    public static final PKCS10CertificationRequest decodedP10(byte[] base64P10RequestData) throws PKIException {
        try {
            // Decodes without checking the signature; isP10RequestSignatureValid does that check
            // separately.
            return CSRDecoder.decodedCertificationRequest(base64P10RequestData);
        } catch (PKIException e) {
            LoggerManager.exceptionLogger
                    .error("decodedP10<<<<<<Failure: " + SADKDebugger.dump(base64P10RequestData), e);
            throw new PKIException("decodedP10 failure", e);
        }
    }

    /** 获取P10主题内容 */
    public static final String getSubjectFromP10Request(byte[] base64P10RequestData) throws PKIException {
        try {
            return CSRDecoder.getSubjectFromP10Request(base64P10RequestData);
        } catch (PKIException e) {
            LoggerManager.exceptionLogger
                    .error("getSubjectFromP10Request<<<<<<Failure: " + SADKDebugger.dump(base64P10RequestData), e);
            throw new PKIException("getSubjectFromP10Request failure", e);
        }
    }

    /** 获取P10签名算法 */
    public static final String getSignatureAlgorithmFromP10Request(byte[] base64P10RequestData) throws PKIException {
        try {
            return CSRDecoder.getSignatureAlgorithmFromP10Request(base64P10RequestData);
        } catch (PKIException e) {
            LoggerManager.exceptionLogger
                    .error("getSignatureAlgorithmFromP10Request<<<<<<Failure: " + SADKDebugger.dump(base64P10RequestData), e);
            throw new PKIException("getSignatureAlgorithmFromP10Request failure", e);
        }
    }

    /** 获取签名内容 */
    public static final byte[] getSignatureFromP10Request(byte[] base64P10RequestData) throws PKIException {
        try {
            return CSRDecoder.getSignatureFromP10Request(base64P10RequestData);
        } catch (PKIException e) {
            LoggerManager.exceptionLogger
                    .error("getSignatureFromP10Request<<<<<<Failure: " + SADKDebugger.dump(base64P10RequestData), e);
            throw new PKIException("getSignatureFromP10Request failure", e);
        }
    }

    // ----- PRIVATE METHODs ----

    /** 构建P10 Request请求 */
    private final CSRMetadata generateCertificateSigningRequest(Mechanism mechanism, X500Name subject,
            KeyPair keypair, String keyType, PublicKey tempPublicKey, String challengePassword, Session session)
            throws PKIException {

        ASN1Set attributes = null;

        // Attributes are built only when a temporary public key exists; otherwise they stay null
        // and the request carries none.
        if (tempPublicKey != null) {
            attributes = CSRPublicKeyHelper.buildTemporaryPublicKeyP10Attributes(tempPublicKey, challengePassword,
                    keyType);
        }

        return generateCertificateSigningRequest(mechanism, subject, keypair, keyType, attributes, session);
    }

    /** 构建P10 Request请求 */
    private final CSRMetadata generateCertificateSigningRequest(Mechanism mechanism, X500Name subject,
            KeyPair keypair, String keyType, ASN1Set attributes, Session session) throws PKIException {
        // Each required argument is checked before any encoding, so a bad call never reaches the
        // session's sign operation.
        if (keypair == null) {
            throw new PKIException("generateCertificateSigningRequest parameter invalid: keypair=null");
        }

        if (keyType == null) {
            throw new PKIException("generateCertificateSigningRequest parameter invalid: keyType=null");
        }

        if (subject == null) {
            throw new PKIException("generateCertificateSigningRequest parameter invalid: subject=null");
        }

        if (mechanism == null) {
            throw new PKIException("generateCertificateSigningRequest parameter invalid: mechanism=null");
        }

        if (session == null) {
            throw new PKIException("generateCertificateSigningRequest parameter invalid: session=null");
        }

        PublicKey publicKey = keypair.getPublic();

        PrivateKey privateKey = keypair.getPrivate();

        // Order matters: the info is built and DER-encoded first, and exactly those bytes are
        // signed and embedded, so the signature matches the encoded request.
        CertificationRequestInfo certRequestInfo = CSREncoder.buildCertificationRequestInfo(subject, attributes,
                publicKey);

        byte[] sourceData = CSREncoder.buildCertificationRequestInfoData(certRequestInfo);

        // The signature returned has already been converted to the configured SM2 format or to DER
        // for ECC.
        byte[] signature = signP10CertificationRequest(mechanism, privateKey, sourceData, keyType, session);

        byte[] base64P10Data = CSREncoder.buildCertificationRequestData(mechanism, certRequestInfo, signature);

        // The metadata keeps the signed info bytes and the signature so that later getters and
        // verification can use them without decoding again.
        CSRMetadata metadata = new CSRMetadata(mechanism, subject, publicKey, attributes, sourceData, signature);
        metadata.base64P10Data = base64P10Data;

        return metadata;

    }

    /** 构建P10 KeyPair */
    private final KeyPair generateCSRKeyPair(Mechanism mechanism, int keyLength, Session session) throws PKIException {

        if (mechanism == null) {
            throw new PKIException("generateCSRKeyPair parameter invalid: mechanism=null");
        }

        if (session == null) {
            throw new PKIException("generateCSRKeyPair parameter invalid: session=null");
        }

        String keyType = Mechanisms.getKeyType(mechanism);
        if (keyType == null) {
            throw new PKIException("generateCSRKeyPair Failure: unsupported algorithm: " + mechanism.getMechanismType());
        }

        Mechanism generateMechanism = null;
        // For ECC the curve name is taken from the signing mechanism, so the new key lies on the
        // curve that mechanism uses; other key types pass on only the mechanism parameter.
        if ("ECC".equals(keyType)) {
            String curveName = CSRPublicKeyHelper.buildCurveNameFrom(mechanism);
            generateMechanism = new Mechanism(keyType, mechanism.getParam(), curveName);
        } else {
            generateMechanism = new Mechanism(keyType, mechanism.getParam());
        }

        // The key pair lives in whatever the session provides, so with a card session the private
        // key may belong to the card.
        KeyPair keypair = KeyUtil.generateKeyPair(generateMechanism, keyLength, session);

        return keypair;
    }

    private final boolean isC200CardAndSM2Key(Session session, String keyType) {
        boolean isSM2C200Card = false;
        if (session instanceof CardLib) {
            // True only for a CardLib that reports a C200 card together with an SM2 key type; any
            // other session gives false.
            isSM2C200Card = ((CardLib) session).isC200Card() && "SM2".equals(keyType);
        }

        return isSM2C200Card;
    }

    private final byte[] signP10CertificationRequest(Mechanism mechanism, PrivateKey privateKey,
            byte[] certificationRequestInfoData, String keyType, Session session) throws PKIException {

        byte[] signature = null;
        try {
            // Any failure from the session, checked or not, is wrapped so that callers only see
            // PKIException.
            signature = session.sign(mechanism, privateKey, certificationRequestInfoData);
        } catch (Exception e) {
            throw new PKIException("signP10CertificationRequest call failure: signing failed", e);
        }

        // An SM2 signature is converted to the instance's configured encoding, raw or ASN.1.
        if ("SM2".equals(keyType)) {
            try {
                signature = this.formatOutputSM2SignValue(signature, this.formatSignedBytes);
            } catch (Exception e) {
                throw new PKIException(
                        "signP10CertificationRequest call failure: format signValue failed->" + SADKDebugger.dump(signature), e);
            }
        } else if ("ECC".equals(keyType)) {
            // ECC signature is always output in ASN1(R+S) format
            signature = (signature.length == 64) ? SM2OutputFormat.sm2FormatSignedASN1Bytes(signature) : signature;
        }
        return signature;
    }

    /** P10 Request Signature Verify */
    private final boolean veirfyP10CertificationRequest(Mechanism mechanism, PublicKey publicKey,
            byte[] certificationRequestInfoData, byte[] signature, Session session) throws PKIException {

        byte[] signBytes = null;
        // SM2 signatures are first brought to the 64-byte raw form, whether they were stored as
        // DER or raw, because that form is what is passed to session.verify; other algorithms pass
        // through unchanged.
        if (Mechanisms.isSM2Type(mechanism)) {
            try {
                signBytes = SM2OutputFormat.sm2FormatSigned64Bytes(signature);
            } catch (Exception e) {
                throw new PKIException("veirfyP10CertificationRequest Failure: Build FormatSigned64Bytes Failure", e);
            }
        } else {
            signBytes = signature;
        }

        // A false result is returned as is; load turns it into an exception.
        return session.verify(mechanism, publicKey, certificationRequestInfoData, signBytes);
    }

    /** 按指定格式(ASN1/RAW)输出SM2签名值 */
    private final byte[] formatOutputSM2SignValue(byte[] signedBytes, int formatSignedBytes) {
        LoggerManager.systemLogger.info(
                "signP10CertificationRequest(#0x01=ASN1(R+S): DEFAULT; #0x02=RAW(R+S)): formatSignedBytes="
                        + formatSignedBytes);

        byte[] returnSignedBytes = null;
        // A length of 64 alone counts as raw. For RAW, 64 bytes are returned unchanged and a
        // longer DER value is reduced to 64 bytes.
        if (formatSignedBytes == SM2P10_OUTPUT_SIGNFORMAT_RAW) {
            returnSignedBytes = (signedBytes.length == 64) ? signedBytes
                    : SM2OutputFormat.sm2FormatSigned64Bytes(signedBytes);
        } else {
            // For ASN.1 or any other code, 64 raw bytes are DER-wrapped and anything else is
            // returned as it is.
            returnSignedBytes = (signedBytes.length == 64) ? SM2OutputFormat.sm2FormatSignedASN1Bytes(signedBytes)
                    : signedBytes;
        }

        return returnSignedBytes;
    }
}
