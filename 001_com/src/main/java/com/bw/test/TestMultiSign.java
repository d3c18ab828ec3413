/*
 * Runs a multi-signature issue in three steps, passing the JSON result of each
 * multiSignIssueMethod call into the next along with a different private key file. The template
 * lists three public keys, three empty signature slots and m = 3. It issues one output worth
 * 90000001234567890. The first two calls pass a third string argument and the last uses the
 * two-argument form.
 */
package com.bw.test;

import com.bw.base.MultiSignIssue;

public class TestMultiSign {
//多签发行
    public static void main(String[] args) throws Exception {
        String jsonFormat = " {\"in\": [{\"txId\": \"dGpmb2NfY29pbmJhc2U=\",\"signtures\": [\"\",\"\",\"\"],\"pubkeys\": [\"Ar5S+plPBOhOatEFTLukkprS9/JL+Lmb8VKaF0UtKbJdhMz6r2ttf9mzt/cp0IbTjPPsCFZSyXKa+b4PJjmxF7s=\",\"AoxHhuFaAzNnRdNWcxQrD+i4yzrE/x+mpcs9DBLUUovpONZt7PaoUD8T/efED7XtCo2JFCcirdRAFnJIQeGZs8g=\",\"ApGxYmfaFImmdocLuZSql+g+fMFvVXAwj3DwT2PKzVEgfjBlatSK0Tv1Dy4rY7A5qnL9+yb3kS/wJAFd1wsGxd8=\"],\"m\": 3}],\"out\": [{\"value\": 90000001234567890,\"tokenType\": \"dGVzdG0x\",\"pubkeyHash\": \"A7Udo11lDTroMO9xv0wPawRi2HYoIx0CP7XZd5hqQRfu\"}],\"multiaddr\": \"Ss6iNcwoJFf5EWbuqqU7o96XNVH9izRKk9exj96giAntEFPaWZ6\",\"data\": \"多签账户A、D、E发行Token B1 数量：9000000.123456789\",\"hash\": \"008b7c32fd72ab3e8c54cd34da34ee350b3ef34bd6c9b7b87aec093cf59f1a27\"}";
        String privkPath1 = "F:\\key1.pem";
        String privkPath2 = "F:\\key2.pem";
        String privkPath3 = "F:\\key3.pem";
        MultiSignIssue multiSignIssue = new MultiSignIssue();
        // Each call's result becomes the next call's input, so the three calls must run in this
        // order.
        String multisigre1 = multiSignIssue.multiSignIssueMethod(jsonFormat, privkPath1,"123");
        String multisigre2 = multiSignIssue.multiSignIssueMethod(multisigre1, privkPath2,"124");
        // Uses the two-argument overload, without the extra string argument the first two calls
        // pass.
        String multisigre3 = multiSignIssue.multiSignIssueMethod(multisigre2, privkPath3);
        System.out.println("多签结果："+multisigre3);
    }
}
