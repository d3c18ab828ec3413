/*
 * Sends a fixed multi-signature transfer template to multiSignTransferAccountsMethod with one
 * private key file and its password, then prints the result. The input lists two public keys, two
 * empty signature slots and m = 1. Its two outputs share one token type.
 */
package com.bw.test;

import com.bw.base.MultiSignTransferAccounts;

public class TestMultiTransfer {

    public static void main(String[] args) throws Exception {

        // The outputs add up to 1000000000000 + 89999001234567890 = 90000001234567890, the value
        // issued in TestMultiSign. The two public keys are that template's second and third keys.
        String jsonFormat ="{\"in\": [{\"txId\": \"qO6CehpXGKjKik3aC8OrHJLk1llL4rYLtd4+dXd+T7k=\",\"signtures\": [\"\",\"\"],\"pubkeys\": [\"AoxHhuFaAzNnRdNWcxQrD+i4yzrE/x+mpcs9DBLUUovpONZt7PaoUD8T/efED7XtCo2JFCcirdRAFnJIQeGZs8g=\",\"ApGxYmfaFImmdocLuZSql+g+fMFvVXAwj3DwT2PKzVEgfjBlatSK0Tv1Dy4rY7A5qnL9+yb3kS/wJAFd1wsGxd8=\"],\"m\": 1}],\"out\": [{\"value\": 1000000000000,\"tokenType\": \"Q05Z\",\"pubkeyHash\": \"U3M2aU5jd29KRmY1RVdidXFxVTdvOTZYTlZIOWl6UktrOWV4ajk2Z2lBbnRFRlBhV1o2\"},{\"value\": 89999001234567890,\"tokenType\": \"Q05Z\",\"pubkeyHash\": \"U24xeGNva2M2OVdFUjJ0Z013VlFFVHNob2FFZWFlUFRWVFJMeWVUU3FWa1BvcFBDVktV\"}],\"multiaddr\": \"Sn1xcokc69WER2tgMwVQETshoaEeaePTVTRLyeTSqVkPopPCVKU\",\"data\": \"多签账户向A转账\",\"hash\": \"7563b6db6cbbdde3697fa80c48b2d9f5b97f2ba9cdde4a6b4703fc905ee831bb\"}";
        String privkPath1 = "F:\\key6.pem";
        MultiSignTransferAccounts multiTransfer = new MultiSignTransferAccounts();
        // The third argument is the password of the private key file.
        String multiTransferre1 = multiTransfer.multiSignTransferAccountsMethod(jsonFormat, privkPath1,"123");

        // Prints whatever string the transfer call returned.
        System.out.println("多签转账结果："+multiTransferre1);
    }
}
