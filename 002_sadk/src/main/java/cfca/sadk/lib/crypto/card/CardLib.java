package cfca.sadk.lib.crypto.card;

import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.lib.crypto.bcsoft.BCSoftLib;

import java.security.KeyPair;
import java.security.PublicKey;

/**
 * Stand-in for a C200 smart card session (the card can't be had here): keys are made and used in software
 * and kept in memory, and the card's internal SM2 encryption key pair is made when the session opens.
 */
public class CardLib extends BCSoftLib {
    private final KeyPair internalEncKeyPair;

    /**
     * Each session makes its own encryption key pair. The 256 is not read for SM2.
     */
    public CardLib() throws PKIException {
        internalEncKeyPair = generateKeyPair(new Mechanism("SM2"), 256);
    }

    /**
     * Always true.
     */
    public boolean isC200Card() {
        return true;
    }

    @Override
    public PublicKey exportEncPublicKey() {
        // The key stays the same for the life of this session; a new CardLib has a different one.
        return internalEncKeyPair.getPublic();
    }
}
