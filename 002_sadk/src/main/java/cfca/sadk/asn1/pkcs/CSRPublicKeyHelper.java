/*
 * Converts public keys between JCA PublicKey objects, their SubjectPublicKeyInfo encoding and the
 * forms a PKCS#10 request needs: a key type string ("RSA", "SM2" or "ECC"), a key size in bits,
 * and a temporary-key attribute set. Type and size are read from the Java class first, then from
 * getAlgorithm(), and only then by encoding the key to SubjectPublicKeyInfo and inspecting the
 * algorithm OID and curve parameters. The attribute builder nests a challenge password and the
 * temporary key into a SET. The attribute parser reads the key back using the same RSA structure
 * and the same SM2 byte offsets. All methods are static and share no state.
 */
package cfca.sadk.asn1.pkcs;

import cfca.sadk.algorithm.common.GMObjectIdentifiers;
import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.algorithm.common.PKCSObjectIdentifiers;
import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.algorithm.common.X9ObjectIdentifiers;
import cfca.sadk.algorithm.sm2.SM2PublicKey;
import cfca.sadk.asn1.parser.ASN1Parser;
import cfca.sadk.org.bouncycastle.asn1.ASN1EncodableVector;
import cfca.sadk.org.bouncycastle.asn1.ASN1Integer;
import cfca.sadk.org.bouncycastle.asn1.ASN1ObjectIdentifier;
import cfca.sadk.org.bouncycastle.asn1.ASN1OctetString;
import cfca.sadk.org.bouncycastle.asn1.ASN1Primitive;
import cfca.sadk.org.bouncycastle.asn1.ASN1Sequence;
import cfca.sadk.org.bouncycastle.asn1.ASN1Set;
import cfca.sadk.org.bouncycastle.asn1.DEROctetString;
import cfca.sadk.org.bouncycastle.asn1.DERPrintableString;
import cfca.sadk.org.bouncycastle.asn1.DERSequence;
import cfca.sadk.org.bouncycastle.asn1.DERSet;
import cfca.sadk.org.bouncycastle.asn1.pkcs.RSAPublicKey;
import cfca.sadk.org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import cfca.sadk.org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import cfca.sadk.org.bouncycastle.asn1.x9.X9ECParameters;
import cfca.sadk.org.bouncycastle.crypto.params.ECDomainParameters;
import cfca.sadk.org.bouncycastle.crypto.params.ECNamedDomainParameters;
import cfca.sadk.org.bouncycastle.crypto.params.ECPublicKeyParameters;
import cfca.sadk.org.bouncycastle.crypto.params.RSAKeyParameters;
import cfca.sadk.org.bouncycastle.crypto.util.PublicKeyFactory;
import cfca.sadk.org.bouncycastle.crypto.util.SubjectPublicKeyInfoFactory;
import cfca.sadk.org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import cfca.sadk.org.bouncycastle.jcajce.provider.asymmetric.ec.ECCSuportedCurves;
import cfca.sadk.org.bouncycastle.jcajce.provider.asymmetric.rsa.KeyFactorySpi;
import cfca.sadk.org.bouncycastle.jcajce.provider.asymmetric.sm.SM2Params;
import cfca.sadk.org.bouncycastle.jce.provider.BouncyCastleProvider;
import cfca.sadk.org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;
import cfca.sadk.org.bouncycastle.jce.spec.ECParameterSpec;
import cfca.sadk.org.bouncycastle.util.encoders.Hex;
import cfca.sadk.system.Mechanisms;

import java.io.IOException;
import java.math.BigInteger;
import java.security.PublicKey;

/**
 * <p><b>标题：</b>CSRPublicKeyHelper 公钥帮助类</p>
 * <p><b>功能描述：</b>提供公钥操作帮助类,负责公钥处理</p>
 */
abstract class CSRPublicKeyHelper {

    /**
     * 由密钥算法标识得到曲线名称
     *
     * @param parameter
     * @return
     * @throws PKIException
     */
    static final String buildCurveNameFrom(Mechanism parameter) throws PKIException {
        // The curve comes from the Mechanism; a null curve becomes "prime256v1", and a named curve
        // must be on the supported list, so callers only ever receive a supported name.
        String curveName = parameter.getCurveName();
        // 若密钥算法未指定曲线,则默认:prime256v1
        if (curveName == null) {
            curveName = "prime256v1";
        } else if (!ECCSuportedCurves.isSupportedCurve(curveName)) {
            // For example, a name missing from ECCSuportedCurves stops here with a PKIException
            // instead of being returned.
            throw new PKIException("buildCurveNameFrom Failure: unsupported curveName: " + curveName);
        }
        return curveName;
    }

    /**
     * 由公钥得到表征公钥的标准结构SubjectPublicKeyInfo
     *
     * @param publicKey
     * @return
     * @throws PKIException
     */
    static final SubjectPublicKeyInfo buildSubjectPublicKeyInfoFrom(PublicKey publicKey) throws PKIException {
        // Both checks throw the unchecked IllegalArgumentException, not PKIException, so callers
        // that only catch PKIException will not handle them.
        if (publicKey == null) {
            throw new IllegalArgumentException(
                    "buildSubjectPublicKeyInfoFrom parameter invalid: publicKey ==null");
        }
        byte[] encoding = publicKey.getEncoded(); // 获取公钥ASN.1编码
        // Under the JCA Key contract getEncoded() returns null for keys that do not support
        // encoding, so such keys are rejected here rather than passed to the parser.
        if (encoding == null) {
            throw new IllegalArgumentException(
                    "buildSubjectPublicKeyInfoFrom parameter invalid: encoding of publicKey ==null");
        }
        return SubjectPublicKeyInfo.getInstance(encoding); // 转换成ASN.1结构
    }

    /**
     * 由P10的签证密钥和临时密钥数据转换为表征临时公钥的标准结构-Attributes
     *
     * @param temporaryPublicKey 临时公钥
     * @param challengePassword  临时公钥密码
     * @param keyType            公钥类型
     */
    static final DERSet buildTemporaryPublicKeyP10Attributes(PublicKey temporaryPublicKey, String challengePassword, String keyType) throws PKIException {

        // All three arguments are required; a null stops the method before anything is encoded.
        if (temporaryPublicKey == null) {
            throw new PKIException("buildTemporaryPublicKeyP10Attributes parameter invalid: temporaryPublicKey=null");
        }

        if (challengePassword == null) {
            throw new PKIException("buildTemporaryPublicKeyP10Attributes parameter invalid: challengePassword=null");
        }

        if (keyType == null) {
            throw new PKIException("buildTemporaryPublicKeyP10Attributes parameter invalid: keyType=null");
        }


        /*
         * Attributes ::= SET OF
         * Attributes.0 -- SEQUENCE{ challengePassword OID, PrintableString(密码) }
         * Attributes.1 -- SEQUENCE{ tempPublicKey OID,
         *                 OCTET STRING{ SEQUENCE{ INTEGER(1), OCTET STRING(临时公钥数据) } } }
         */

        SubjectPublicKeyInfo temporaryPublicKeyInfo = SubjectPublicKeyInfo.getInstance(temporaryPublicKey.getEncoded());

        // Attributes(1).0
        ASN1EncodableVector challengePasswordVector = new ASN1EncodableVector();
        // Attribute 0 pairs the challengePassword OID with the password stored as a
        // PrintableString.
        DERPrintableString challengePasswordValue = new DERPrintableString(challengePassword);
        challengePasswordVector.add(PKCSObjectIdentifiers.pkcs_9_at_challengePassword);
        challengePasswordVector.add(challengePasswordValue);
        DERSequence challengePasswordSeq = new DERSequence(challengePasswordVector);


        // Attributes(1).1.2
        ASN1EncodableVector tempPublicKeyVector = new ASN1EncodableVector();
        // Attribute 1 starts with the tempPublicKey OID; its value, an OCTET STRING wrapping
        // SEQUENCE { INTEGER 1, OCTET STRING key }, is added only after the key-type branch below.
        tempPublicKeyVector.add(PKCSObjectIdentifiers.pkcs_9_at_tempPublicKey);
        // The parser buildTemporaryPublicKeyDataFromP10 reads only element 1 of the inner
        // sequence, so this integer is written but never read back in this class.
        ASN1Integer derInt = new ASN1Integer(1L);

        // 构建临时公钥
        DEROctetString tempOctetString = null;

        //不同类型的临时公钥封装算法不同
        if ("RSA".equals(keyType)) {
            //此处直接使用临时公钥的ASN1编码进行封装

            try {
                // parsePublicKey() decodes the BIT STRING contents, so for RSA the octets hold the
                // RSAPublicKey structure (modulus, exponent) and not the whole
                // SubjectPublicKeyInfo; buildTemporaryPublicKeyFromP10 decodes exactly this with
                // RSAPublicKey.getInstance.
                tempOctetString = new DEROctetString(temporaryPublicKeyInfo.parsePublicKey());//重复编码
            } catch (IOException e) {
                throw new PKIException("buildTemporaryPublicKeyP10Attributes Failure: temporaryPublicKeyInfo to ASN1Object failure", e);
            }

        } else if ("SM2".equals(keyType)) {
            //公钥字段按照BC规则编码的无头65字节编码,仅从04之后编码!
            byte[] sm2PublicKeyData = buildTemporaryPublicKeySM2Data(temporaryPublicKeyInfo);
            // SM2 keys are written as the fixed-layout block from buildTemporaryPublicKeySM2Data,
            // not as DER.
            tempOctetString = new DEROctetString(sm2PublicKeyData);
        } else if ("ECC".equals(keyType)) {
            // decodeP10PublicKeyType can return "ECC", but this builder refuses it and produces no
            // attribute for such keys.
            throw new PKIException("buildTemporaryPublicKeyP10Attributes do not support keyType=ECC ");
        } else {
            // The comparisons are case-sensitive, so "rsa" or "sm2" also end up here.
            throw new PKIException("buildTemporaryPublicKeyP10Attributes do not support  keyType=" + keyType);
        }

        ASN1EncodableVector intAndPublicKeyVector = new ASN1EncodableVector();
        intAndPublicKeyVector.add(derInt);
        intAndPublicKeyVector.add(tempOctetString);
        DERSequence tempPublicKeyInfoSeq = new DERSequence(intAndPublicKeyVector);

        // 构建临时公钥的OCTETSTRING
        DEROctetString intAndPublicKeyOctetString = null;
        try {
            // DEROctetString stores the DER encoding of the sequence; an encoding IOException is
            // rethrown as PKIException with the cause kept.
            intAndPublicKeyOctetString = new DEROctetString(tempPublicKeyInfoSeq);
        } catch (IOException e) {
            throw new PKIException("buildTemporaryPublicKeyP10Attributes temporaryPublicKeyInfo to OctetString failure", e);
        }
        tempPublicKeyVector.add(intAndPublicKeyOctetString);
        DERSequence tempPubKeySeq = new DERSequence(tempPublicKeyVector);

        // 构建P10的Attributes
        ASN1EncodableVector chaPasswordAndPubKeyVector = new ASN1EncodableVector();
        // The returned SET holds exactly two sequences: challengePassword and tempPublicKey.
        chaPasswordAndPubKeyVector.add(challengePasswordSeq);
        chaPasswordAndPubKeyVector.add(tempPubKeySeq);
        DERSet Attributes = new DERSet(chaPasswordAndPubKeyVector);

        return Attributes;
    }

    /**
     * 从SM2的SubjectPublicKeyInfo返回P10规范要求的公钥数据编码
     *
     * @param temporaryPublicKeyInfo
     * @return
     */
    static final byte[] buildTemporaryPublicKeySM2Data(SubjectPublicKeyInfo temporaryPublicKeyInfo) {
        // The 136-byte buffer starts zero-filled and ends as: bytes 0-3 CONST1, 4-7 CONST2, 8-39
        // X, 40-71 zero, 72-103 Y, 104-135 zero.
        byte[] tempPublicKeyData = new byte[136];
        // Expects an uncompressed point 0x04||X||Y of 65 bytes: byte 0 is skipped, X is read from
        // offsets 1-32 and Y from 33-64. Data shorter than 65 bytes makes arraycopy throw
        // ArrayIndexOutOfBoundsException.
        byte[] temporaryPublicKeyData = temporaryPublicKeyInfo.getPublicKeyData().getBytes();
        byte[] temporaryPublicKeyX = new byte[32];
        byte[] temporaryPublicKeyY = new byte[32];
        System.arraycopy(temporaryPublicKeyData, 1, temporaryPublicKeyX, 0, 32);
        System.arraycopy(temporaryPublicKeyData, 33, temporaryPublicKeyY, 0, 32);
        // Both 4-byte values are copied unchanged into the header; nothing in this class reads
        // them back.
        byte[] CONST1 = new byte[]{0, -76, 0, 0};
        byte[] CONST2 = new byte[]{0, 1, 0, 0};
        System.arraycopy(CONST1, 0, tempPublicKeyData, 0, 4);
        System.arraycopy(CONST2, 0, tempPublicKeyData, 4, 4);
        // X goes to offset 8 and Y to offset 72; buildTemporaryPublicKeyFromP10 reads them back
        // from the same offsets, so both places must change together.
        System.arraycopy(temporaryPublicKeyX, 0, tempPublicKeyData, 8, 32);
        System.arraycopy(temporaryPublicKeyY, 0, tempPublicKeyData, 72, 32);
        return tempPublicKeyData;
    }

    /**
     * 由P10的临时密钥数据从Attributes的复杂结构中提取
     *
     * @return 临时密钥数据
     */
    static final byte[] buildTemporaryPublicKeyDataFromP10(ASN1Set attributes) throws PKIException {
        // Returns null instead of throwing when attributes is null, has fewer than two elements,
        // or element 1 is not tagged with the tempPublicKey OID; callers treat null as "no
        // temporary key".
        byte[] tempPublicKeyBytes = null;
        // Only element index 1 is examined, and the casts assume the nested layout written by
        // buildTemporaryPublicKeyP10Attributes. A different structure there raises a
        // ClassCastException or a parser error, not a PKIException.
        if (attributes != null && attributes.size() >= 2) {
            // Attributes(1)
            ASN1Sequence sequence = (ASN1Sequence) attributes.getObjectAt(1);
            // Attributes(1).0-OID
            ASN1ObjectIdentifier oid = ASN1ObjectIdentifier.getInstance(sequence.getObjectAt(0));
            // Attributes(1).0.1-临时密钥标准长度构造
            if (PKCSObjectIdentifiers.pkcs_9_at_tempPublicKey.equals(oid)) {
                // Attributes(1).1
                ASN1OctetString asn1oct = ASN1OctetString.getInstance(sequence.getObjectAt(1));
                // Attributes(1).1.1
                sequence = ASN1Parser.parseOCT2SEQ(asn1oct);
                // Attributes(1).1.1
                // Attributes(1).1.1.0
                // Attributes(1).1.1.1-临时密钥数据
                tempPublicKeyBytes = ((ASN1OctetString) sequence.getObjectAt(1)).getOctets();
            }
        }

        // For RSA these octets are the DER RSAPublicKey; for SM2 they are the 136-byte block.
        return tempPublicKeyBytes;
    }

    /**
     * 由表征公钥的标准结构SubjectPublicKeyInfo解析公钥解析
     *
     * @param subjectPublicKeyInfo 表征公钥的标准结构
     * @throws PKIException
     */
    static final PublicKey buildPublicKeyFrom(SubjectPublicKeyInfo subjectPublicKeyInfo) throws PKIException {
        // Unlike the private builders, a null here throws the unchecked IllegalArgumentException.
        if (subjectPublicKeyInfo == null) {
            throw new IllegalArgumentException(
                    "buildPublicKeyFrom parameter invalid: subjectPublicKeyInfo ==null");
        }
        PublicKey publicKey = null;
        AlgorithmIdentifier algorithm = subjectPublicKeyInfo.getAlgorithm();
        // The first matching predicate wins, and SM2 is tested before RSA and ECC.
        if (Mechanisms.isSM2PublicKey(algorithm)) { // SM2标准编码
            publicKey = buildSM2PublicKeyFrom(subjectPublicKeyInfo);
        } else if (Mechanisms.isRSAPublicKey(algorithm)) { // RSA标准编码
            publicKey = buildRSAPublicKeyFrom(subjectPublicKeyInfo);
        } else if (Mechanisms.isECCPublicKey(algorithm)) { // ECC标准编码
            publicKey = buildECCPublicKeyFrom(subjectPublicKeyInfo);
        } else {
            // For an unsupported algorithm, the error message carries the full encoding as hex for
            // diagnosis; failing to encode is itself reported as a PKIException.
            String encoding = null;
            try {
                encoding = (subjectPublicKeyInfo == null ? "none" : "" + Hex.toHexString(subjectPublicKeyInfo.getEncoded()));
            } catch (IOException e) {
                throw new PKIException("buildPublicKeyFrom failure when get subjectPublicKeyInfo asn1-encoding");
            }
            throw new PKIException("buildPublicKeyFrom failure: can not support this key type: " + encoding);
        }
        return publicKey;
    }

    /**
     * 由表征公钥的标准结构SubjectPublicKeyInfo解析有特征BCECPublicKey的公钥解析 私有方法
     *
     * @param subjectPublicKeyInfo 表征公钥的标准结构
     * @throws PKIException
     */
    private static final PublicKey buildECCPublicKeyFrom(SubjectPublicKeyInfo subjectPublicKeyInfo) throws PKIException {
        if (subjectPublicKeyInfo == null) {
            throw new PKIException("buildECCPublicKeyFrom parameter invalid: subjectPublicKeyInfo ==null");
        }
        ECPublicKeyParameters params;
        try {
            // The cast assumes the factory produced EC parameters; any other parameter type would
            // fail with ClassCastException, not PKIException.
            params = (ECPublicKeyParameters) PublicKeyFactory.createKey(subjectPublicKeyInfo);
        } catch (IOException e) {
            throw new PKIException("buildECCPublicKeyFrom convert to ECPublicKeyParameters failed", e);
        }
        BCECPublicKey publicKey = null;
        // The named-curve test must come first because ECNamedDomainParameters is a subclass of
        // ECDomainParameters. Swapping the branches would drop the curve OID from the resulting
        // key.
        if (params.getParameters() instanceof ECNamedDomainParameters) {
            ECNamedDomainParameters domainParams = (ECNamedDomainParameters) params.getParameters();
            // The named spec keeps the curve OID string together with curve, generator, order,
            // cofactor and seed.
            ECNamedCurveParameterSpec spec = new ECNamedCurveParameterSpec(
                    domainParams.getName().getId(),
                    domainParams.getCurve(),
                    domainParams.getG(),
                    domainParams.getN(),
                    domainParams.getH(),
                    domainParams.getSeed());
            publicKey = new BCECPublicKey("EC", params, spec, BouncyCastleProvider.CONFIGURATION);
        } else if (params.getParameters() instanceof ECDomainParameters) {
            ECDomainParameters domainParams = (ECDomainParameters) params.getParameters();
            // Explicit parameters give an unnamed spec with the same curve values.
            ECParameterSpec spec = new ECParameterSpec(
                    domainParams.getCurve(),
                    domainParams.getG(),
                    domainParams.getN(),
                    domainParams.getH(),
                    domainParams.getSeed());

            publicKey = new BCECPublicKey("EC", params, spec, BouncyCastleProvider.CONFIGURATION);
        } else {
            // Reached when the parameters are neither named nor explicit EC domain parameters.
            throw new PKIException("buildECCPublicKeyFrom invalid algorithm&parameters: " + params.getParameters());
        }
        return publicKey;
    }

    /**
     * 由表征公钥的标准结构SubjectPublicKeyInfo解析SM2的公钥
     * 此处仅支持无头长度65字节模式解析
     *
     * @param subjectPublicKeyInfo 表征公钥的标准结构
     * @throws PKIException
     */
    private static final PublicKey buildSM2PublicKeyFrom(SubjectPublicKeyInfo subjectPublicKeyInfo) throws PKIException {
        if (subjectPublicKeyInfo == null) {
            throw new PKIException("buildSM2PublicKeyFrom parameter invalid: subjectPublicKeyInfo ==null");
        }
        // PublicKeyData[bitstring]-->(0x)04 [32-byte] [32-byte]
        byte[] publicKeyData = subjectPublicKeyInfo.getPublicKeyData().getBytes();
        // The length test rejects compressed (33-byte) points and any other size; the 65 bytes are
        // passed to SM2PublicKey as they are.
        if (publicKeyData.length != 65) { //04+x+y
            throw new PKIException("buildSM2PublicKeyFrom Failure: PublicKeyData[bitstring] required 65-bytes and start with 0x04");
        }
        PublicKey publicKey = new SM2PublicKey(publicKeyData);
        return publicKey;
    }

    /**
     * 由表征公钥的标准结构SubjectPublicKeyInfo解析RSA的公钥
     *
     * @param subjectPublicKeyInfo
     * @return
     * @throws PKIException
     */
    private static PublicKey buildRSAPublicKeyFrom(SubjectPublicKeyInfo subjectPublicKeyInfo) throws PKIException {
        if (subjectPublicKeyInfo == null) {
            throw new PKIException("buildRSAPublicKeyFrom parameter invalid: subjectPublicKeyInfo ==null");
        }
        RSAKeyParameters param;
        try {
            // The factory decodes the RSA modulus and exponent; an IOException from malformed
            // content becomes a PKIException.
            param = (RSAKeyParameters) PublicKeyFactory.createKey(subjectPublicKeyInfo);
        } catch (IOException e) {
            throw new PKIException("buildRSAPublicKeyFrom convert to RSAKeyParameters failed", e);
        }
        PublicKey publicKey;
        try {
            // The parameters are re-encoded into a SubjectPublicKeyInfo and handed to the
            // provider's RSA KeyFactorySpi, so the result is the provider's own RSA key class.
            publicKey = new KeyFactorySpi().generatePublic(SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(param));
        } catch (IOException e) {
            throw new PKIException("buildRSAPublicKeyFrom convert to BCRSAPublicKey failed", e);
        }
        return publicKey;
    }

    /**
     * 由PKCS10请求中的临时密钥Attributes字段转化为临时公钥(未加密状态)
     * ECC类型的临时公钥返回null
     *
     * @param attributes 临时密钥字段
     * @return 临时公钥数据
     * @throws PKIException
     */
    static final PublicKey buildTemporaryPublicKeyFromP10(ASN1Set attributes, PublicKey publicKey) throws PKIException {
        PublicKey temporaryPublicKey = null;
        // With no temporary-key attribute the method returns null at once, without ever reading
        // publicKey.
        byte[] temporaryPublickeyData = buildTemporaryPublicKeyDataFromP10(attributes);
        if (temporaryPublickeyData != null) {
            // The type comes from the request's own public key, not from the attribute, so the
            // temporary key is assumed to belong to the same family. A null publicKey with
            // attribute data present fails inside decodeP10PublicKeyType.
            String keyType = decodeP10PublicKeyType(publicKey);
            if ("RSA".equals(keyType)) {
                // Decodes the RSAPublicKey written by the builder; the false flag marks the
                // parameters as a public key.
                RSAPublicKey rsaPubKey = RSAPublicKey.getInstance(temporaryPublickeyData);
                RSAKeyParameters rsaKeyParams = new RSAKeyParameters(false, rsaPubKey.getModulus(), rsaPubKey.getPublicExponent());
                try {
                    temporaryPublicKey = new KeyFactorySpi().generatePublic(
                            SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(rsaKeyParams));
                } catch (IOException e) {
                    throw new PKIException("buildTemporaryPublicKeyFromP10 convert to BCRSAPublicKey failed", e);
                }
            } else if ("SM2".equals(keyType)) {
                byte[] tempPublicKeyX = new byte[32];
                byte[] tempPublicKeyY = new byte[32];
                // Offsets 8 and 72 mirror buildTemporaryPublicKeySM2Data; the header bytes and
                // zero areas are ignored.
                System.arraycopy(temporaryPublickeyData, 8, tempPublicKeyX, 0, 32);
                System.arraycopy(temporaryPublickeyData, 72, tempPublicKeyY, 0, 32);
                temporaryPublicKey = new SM2PublicKey(tempPublicKeyX, tempPublicKeyY);
            } else if (!"ECC".equals(keyType)) {
                throw new PKIException("buildTemporaryPublicKeyFromP10 failed: do not supprt PublicKey-->" + publicKey.getClass());
            }
        }
        return temporaryPublicKey;
    }

    /**
     * 由公钥得到其密钥长度
     *
     * @param publicKey
     * @return
     * @throws PKIException
     */
    static final int buildP10PublicKeySize(PublicKey publicKey) throws PKIException {
        if (publicKey == null) {
            throw new PKIException("buildP10PublicKeySize parameter invalid: publicKey ==null");
        }

        // A result of 0 means the key's class and algorithm name were not recognised. The fallback
        // encodes the key, rebuilds it through buildPublicKeyFrom as a provider key of a known
        // class, and measures that instead.
        int keySize = buildP10RecognizablePublicKeySize(publicKey);
        if (keySize == 0) { // 其他公钥结构,先转换为SubjectPublicKeyInfo,再转换为公钥
            SubjectPublicKeyInfo subjectPublicKeyInfo = buildSubjectPublicKeyInfoFrom(publicKey);
            // buildPublicKeyFrom throws for unsupported algorithms, so the check below only
            // catches rebuilt keys whose class is still unrecognised.
            PublicKey localPublicKey = buildPublicKeyFrom(subjectPublicKeyInfo);
            keySize = buildP10RecognizablePublicKeySize(localPublicKey);
        }

        // Zero is never returned as a size; for example, a 2048-bit RSA key gives 2048 and any SM2
        // key gives 256.
        if (keySize == 0) {
            throw new PKIException("buildP10PublicKeySize parameter invalid keyType: " + publicKey.getClass());
        }
        return keySize;
    }

    /**
     * 可直接识别类型的密钥长度解析
     *
     * @param publicKey
     * @return
     * @throws PKIException
     */
    private static final int buildP10RecognizablePublicKeySize(PublicKey publicKey) throws PKIException {
        if (publicKey == null) {
            throw new PKIException("buildP10PublicKeySize parameter invalid: publicKey ==null");
        }
        int keySize = 0;
        // SM2 is always reported as 256 bits without inspecting the key.
        if (publicKey instanceof SM2PublicKey) {
            keySize = 256;
        } else if (publicKey instanceof java.security.interfaces.RSAPublicKey) {
            java.security.interfaces.RSAPublicKey bcPublicKey = (java.security.interfaces.RSAPublicKey) publicKey;
            BigInteger n = bcPublicKey.getModulus();
            // bitLength of the modulus; for example, a modulus with its top set bit at position
            // 2047 gives 2048.
            keySize = n.bitLength();
        } else if (publicKey instanceof BCECPublicKey) {
            BCECPublicKey bcPublicKey = (BCECPublicKey) publicKey;
            // Uses the curve's field size; a prime256v1 key gives 256.
            keySize = bcPublicKey.getQ().getCurve().getFieldSize();
        } else if ("SM2".equalsIgnoreCase(publicKey.getAlgorithm())) {
            keySize = 256;
        }
        return keySize;
    }

    /**
     * 由表征公钥的标准结构SubjectPublicKeyInfo转换为P10请求要求的密钥类型
     *
     * @throws PKIException
     */
    static final String buildP10PublicKeyType(SubjectPublicKeyInfo subjectPublicKeyInfo) throws PKIException {
        if (subjectPublicKeyInfo == null) {
            throw new PKIException("buildP10PublicKeyType parameter invalid: subjectPublicKeyInfo ==null");
        }
        AlgorithmIdentifier keyAlgorithm = subjectPublicKeyInfo.getAlgorithm();
        ASN1ObjectIdentifier oidAlgorithm = keyAlgorithm.getAlgorithm();
        String keyType;
        if (PKCSObjectIdentifiers.rsaEncryption.equals(oidAlgorithm)) {
            keyType = "RSA";
        } else if (GMObjectIdentifiers.sm2.equals(oidAlgorithm) || GMObjectIdentifiers.sm2_old.equals(oidAlgorithm)) {
            keyType = "SM2";
        } else if (X9ObjectIdentifiers.id_ecPublicKey.equals(oidAlgorithm)) {
            // TODO 这个认定存在多义性
            // 	id-ecPublicKey OBJECT IDENTIFIER ::= {
            // 		iso(1) member-body(2) us(840) ansi-X9-62(10045) keyType(2) 1
            // 	}
            ASN1Primitive parameters = keyAlgorithm.getParameters().toASN1Primitive();
            // id-ecPublicKey is shared by SM2 and other curves, so the curve parameters decide: a
            // SEQUENCE means explicit parameters, anything else is taken as a curve identifier.
            boolean isConstructed = parameters instanceof ASN1Sequence;
            boolean smFlag;
            if (isConstructed) { // 显式参数
                ECParameterSpec smParams = SM2Params.sm2ParameterSpec;
                X9ECParameters params = X9ECParameters.getInstance(DERSequence.getInstance(parameters));
                // Explicit parameters count as SM2 only when both the generator and the curve
                // equal the built-in SM2 parameters.
                smFlag = params.getG().equals(smParams.getG()) && params.getCurve().equals(smParams.getCurve());
            } else { // 隐式参数,要求曲线标识符为SM2曲线标识符
                // Named parameters count as SM2 only for the two SM2 curve OIDs; for example,
                // id-ecPublicKey with the prime256v1 OID yields "ECC".
                smFlag = parameters.equals(X9ObjectIdentifiers.sm2PubKey)
                        || parameters.equals(X9ObjectIdentifiers.sm2PubKey_OLD);
            }
            keyType = (smFlag ? "SM2" : "ECC");
        } else {
            // Any other algorithm OID, such as DSA, is rejected with its dotted id in the message.
            throw new PKIException("buildP10PublicKeyType parameter invalid oidAlgorithm: " + oidAlgorithm.getId());
        }
        return keyType;
    }

    /**
     * 由公钥对象转换为P10请求要求的密钥类型
     * P10请求中,临时密钥只允许密钥算法:SM2,ECC,RSA
     * 此方法提供多重方式识别,但本质还是复用{@link CSRPublicKeyHelper#buildP10PublicKeyType(SubjectPublicKeyInfo)}
     *
     * @throws PKIException
     */
    static final String decodeP10PublicKeyType(PublicKey publicKey) throws PKIException {
        if (publicKey == null) {
            // The message names buildP10PublicKeyType, not this method.
            throw new PKIException("buildP10PublicKeyType parameter invalid: publicKey ==null");
        }
        String keyAlgorithm = publicKey.getAlgorithm();
        String keyType;
        // Checks run from cheapest to costliest: class, then getAlgorithm() ignoring case, then
        // full encoding and OID inspection.
        if (publicKey instanceof SM2PublicKey) {
            keyType = "SM2";
        } else if (publicKey instanceof java.security.interfaces.RSAPublicKey) {
            keyType = "RSA";
        } else if (publicKey instanceof BCECPublicKey) {
            keyType = "ECC";
        } else if ("SM2".equalsIgnoreCase(keyAlgorithm)) {
            keyType = "SM2";
        } else if ("RSA".equalsIgnoreCase(keyAlgorithm)) {
            keyType = "RSA";
        } else if ("ECC".equalsIgnoreCase(keyAlgorithm)) {
            // The usual JCA name "EC" does not match "ECC", so such keys reach the encoding path
            // below, which can still tell SM2 curves from others.
            keyType = "ECC";
        } else {
            // Fails with IllegalArgumentException if the key has no encoding, or with PKIException
            // for an unknown algorithm OID.
            SubjectPublicKeyInfo subjectPublicKeyInfo = buildSubjectPublicKeyInfoFrom(publicKey);
            keyType = buildP10PublicKeyType(subjectPublicKeyInfo);
        }
        return keyType;
    }
}
