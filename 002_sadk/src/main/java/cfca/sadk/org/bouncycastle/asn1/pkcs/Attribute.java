package cfca.sadk.org.bouncycastle.asn1.pkcs;

import cfca.sadk.org.bouncycastle.asn1.ASN1Encodable;
import cfca.sadk.org.bouncycastle.asn1.ASN1Object;
import cfca.sadk.org.bouncycastle.asn1.ASN1ObjectIdentifier;
import cfca.sadk.org.bouncycastle.asn1.ASN1Primitive;
import cfca.sadk.org.bouncycastle.asn1.ASN1Sequence;
import cfca.sadk.org.bouncycastle.asn1.ASN1Set;
import cfca.sadk.org.bouncycastle.asn1.DERSequence;
import cfca.sadk.org.bouncycastle.asn1.DERSet;

/**
 * PKCS#9 Attribute ::= SEQUENCE { attrType OBJECT IDENTIFIER, attrValues SET OF AttributeValue }.
 * <p>
 * Takes the place of BouncyCastle's class of this name (sadk-bc leaves that one out), which refuses an
 * attribute whose value is not a SET, and with it every request that holds one. The double-certificate
 * requests of this library carry the challenge password and the temporary public key as bare values; such
 * a value reads here as a SET of one and is encoded back as it came.
 */
public class Attribute extends ASN1Object {
    private final ASN1ObjectIdentifier attrType;

    /** The SET of values, or the bare value. */
    private final ASN1Encodable attrValues;

    /**
     * null gives null, and an Attribute is returned as it is.
     */
    public static Attribute getInstance(Object obj) {
        if (obj == null || obj instanceof Attribute) {
            return (Attribute) obj;
        }
        return new Attribute(ASN1Sequence.getInstance(obj));
    }

    public Attribute(ASN1Sequence sequence) {
        // Elements past the second are not read. Fewer than two make getObjectAt throw.
        this(ASN1ObjectIdentifier.getInstance(sequence.getObjectAt(0)), sequence.getObjectAt(1));
    }

    public Attribute(ASN1ObjectIdentifier attrType, ASN1Set attrValues) {
        this(attrType, (ASN1Encodable) attrValues);
    }

    private Attribute(ASN1ObjectIdentifier attrType, ASN1Encodable attrValues) {
        this.attrType = attrType;
        this.attrValues = attrValues;
    }

    public ASN1ObjectIdentifier getAttrType() {
        return attrType;
    }

    public ASN1Set getAttrValues() {
        // A bare value is wrapped in a fresh SET on each call; the stored value stays bare.
        return attrValues instanceof ASN1Set ? (ASN1Set) attrValues : new DERSet(attrValues);
    }

    public ASN1Encodable[] getAttributeValues() {
        return getAttrValues().toArray();
    }

    public ASN1Primitive toASN1Primitive() {
        // The value is written as stored, so a re-encoded request info keeps its original bytes
        // and its signature still verifies.
        return new DERSequence(attrType, attrValues);
    }
}
