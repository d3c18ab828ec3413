/*
 * Stand-in for libMyTelrorix, the native crypto library that TelroRix loads through JNI.
 * Only the natives the project calls are here, done with OpenSSL's libcrypto:
 *   getVersions;
 *   sign / verify with "sm2sign" (SM2 with SM3 and the default ID over the given bytes, DER signature;
 *     private key as DER SEC1 or PKCS#8, public key as DER SubjectPublicKeyInfo; verify gives 1 or 0);
 *   publicKeyEncrypt / publicKeyDecrypt with "sm2encrypt-with-sm3" (SM2 ciphertext in ASN.1);
 *   digest with "SM3";
 *   symmetricEncrypt / symmetricDecrypt with "SMS4" (SM4-CBC with PKCS#7 padding, 16-byte key and IV).
 * The other natives TelroRix declares are not implemented. Failures throw IllegalArgumentException.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/crypto.h>
#include <openssl/err.h>
#include <openssl/evp.h>
#include <openssl/x509.h>

static const char SM2_DEFAULT_ID[] = "1234567812345678";

static void throwError(JNIEnv *env, const char *what)
{
    char msg[512];
    unsigned long e = ERR_get_error();
    snprintf(msg, sizeof msg, "%s%s%s", what, e ? ": " : "", e ? ERR_error_string(e, NULL) : "");
    ERR_clear_error();
    (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"), msg);
}

/* Throws and gives 0 unless the algorithm name is the one expected. */
static int isAlgorithm(JNIEnv *env, jstring algorithm, const char *expected)
{
    const char *name = (*env)->GetStringUTFChars(env, algorithm, NULL);
    int ok = name != NULL && strcmp(name, expected) == 0;
    if (name != NULL)
        (*env)->ReleaseStringUTFChars(env, algorithm, name);
    if (!ok)
        throwError(env, "unsupported algorithm");
    return ok;
}

/* A malloc'ed copy of a Java byte array (never NULL for a non-null array). */
static unsigned char *copyBytes(JNIEnv *env, jbyteArray array, long *len)
{
    *len = (*env)->GetArrayLength(env, array);
    unsigned char *buf = malloc(*len + 1);
    (*env)->GetByteArrayRegion(env, array, 0, (jsize)*len, (jbyte *)buf);
    return buf;
}

static jbyteArray toJava(JNIEnv *env, const unsigned char *buf, size_t len)
{
    jbyteArray out = (*env)->NewByteArray(env, (jsize)len);
    (*env)->SetByteArrayRegion(env, out, 0, (jsize)len, (const jbyte *)buf);
    return out;
}

static EVP_PKEY *loadKey(JNIEnv *env, jbyteArray key, int isPrivate)
{
    long len;
    unsigned char *der = copyBytes(env, key, &len);
    const unsigned char *p = der;
    EVP_PKEY *pkey = isPrivate ? d2i_AutoPrivateKey(NULL, &p, len) : d2i_PUBKEY(NULL, &p, len);
    free(der);
    if (pkey == NULL)
        throwError(env, isPrivate ? "cannot read the private key" : "cannot read the public key");
    return pkey;
}

JNIEXPORT jobjectArray JNICALL Java_TelroRix_getVersions(JNIEnv *env, jobject self)
{
    const char *versions[] = { "MyTelrorix stand-in 1.0", OpenSSL_version(OPENSSL_VERSION) };
    jobjectArray out = (*env)->NewObjectArray(env, 2, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < 2; i++)
        (*env)->SetObjectArrayElement(env, out, i, (*env)->NewStringUTF(env, versions[i]));
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_TelroRix_digest(JNIEnv *env, jobject self, jstring algorithm, jbyteArray data)
{
    if (!isAlgorithm(env, algorithm, "SM3"))
        return NULL;
    long len;
    unsigned char *in = copyBytes(env, data, &len);
    unsigned char md[EVP_MAX_MD_SIZE];
    unsigned int mdlen = 0;
    int ok = EVP_Digest(in, len, md, &mdlen, EVP_sm3(), NULL);
    free(in);
    if (!ok) {
        throwError(env, "SM3 failed");
        return NULL;
    }
    return toJava(env, md, mdlen);
}

static jbyteArray sm4(JNIEnv *env, jstring algorithm, jbyteArray data, jbyteArray key, jbyteArray iv, int enc)
{
    if (!isAlgorithm(env, algorithm, "SMS4"))
        return NULL;
    if ((*env)->GetArrayLength(env, key) != 16 || (*env)->GetArrayLength(env, iv) != 16) {
        throwError(env, "SMS4 takes a 16-byte key and a 16-byte IV");
        return NULL;
    }
    long keylen, ivlen, len;
    unsigned char *k = copyBytes(env, key, &keylen), *v = copyBytes(env, iv, &ivlen);
    unsigned char *in = copyBytes(env, data, &len), *out = malloc(len + 32);
    int n1 = 0, n2 = 0;
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    int ok = EVP_CipherInit_ex(ctx, EVP_sm4_cbc(), NULL, k, v, enc)
        && EVP_CipherUpdate(ctx, out, &n1, in, (int)len)
        && EVP_CipherFinal_ex(ctx, out + n1, &n2);
    EVP_CIPHER_CTX_free(ctx);
    jbyteArray result = ok ? toJava(env, out, n1 + n2) : NULL;
    if (!ok)
        throwError(env, enc ? "SMS4 encryption failed" : "SMS4 decryption failed");
    free(k);
    free(v);
    free(in);
    free(out);
    return result;
}

JNIEXPORT jbyteArray JNICALL Java_TelroRix_symmetricEncrypt(JNIEnv *env, jobject self, jstring algorithm,
                                                            jbyteArray plaintext, jbyteArray key, jbyteArray iv)
{
    return sm4(env, algorithm, plaintext, key, iv, 1);
}

JNIEXPORT jbyteArray JNICALL Java_TelroRix_symmetricDecrypt(JNIEnv *env, jobject self, jstring algorithm,
                                                            jbyteArray ciphertext, jbyteArray key, jbyteArray iv)
{
    return sm4(env, algorithm, ciphertext, key, iv, 0);
}

/* Opens an SM3 sign or verify context with the default SM2 ID; 0 on failure. */
static EVP_MD_CTX *sm2DigestContext(EVP_PKEY *pkey, int forSigning)
{
    EVP_MD_CTX *mctx = EVP_MD_CTX_new();
    EVP_PKEY_CTX *pctx = EVP_PKEY_CTX_new(pkey, NULL);
    int ok = pctx != NULL && EVP_PKEY_CTX_set1_id(pctx, SM2_DEFAULT_ID, strlen(SM2_DEFAULT_ID)) > 0;
    if (ok) {
        EVP_MD_CTX_set_pkey_ctx(mctx, pctx);
        ok = forSigning ? EVP_DigestSignInit(mctx, NULL, EVP_sm3(), NULL, pkey)
                        : EVP_DigestVerifyInit(mctx, NULL, EVP_sm3(), NULL, pkey);
    }
    if (!ok) {
        EVP_MD_CTX_free(mctx);
        EVP_PKEY_CTX_free(pctx);
        return NULL;
    }
    return mctx;
}

static void freeDigestContext(EVP_MD_CTX *mctx)
{
    EVP_PKEY_CTX *pctx = EVP_MD_CTX_get_pkey_ctx(mctx);
    EVP_MD_CTX_free(mctx);
    EVP_PKEY_CTX_free(pctx);
}

JNIEXPORT jbyteArray JNICALL Java_TelroRix_sign(JNIEnv *env, jobject self, jstring algorithm, jbyteArray data, jbyteArray key)
{
    if (!isAlgorithm(env, algorithm, "sm2sign"))
        return NULL;
    EVP_PKEY *pkey = loadKey(env, key, 1);
    if (pkey == NULL)
        return NULL;
    long len;
    unsigned char *in = copyBytes(env, data, &len), *sig = NULL;
    size_t siglen = 0;
    jbyteArray result = NULL;
    EVP_MD_CTX *mctx = sm2DigestContext(pkey, 1);
    if (mctx != NULL && EVP_DigestSign(mctx, NULL, &siglen, in, len) > 0
        && (sig = malloc(siglen)) != NULL && EVP_DigestSign(mctx, sig, &siglen, in, len) > 0)
        result = toJava(env, sig, siglen);
    else
        throwError(env, "SM2 signing failed");
    if (mctx != NULL)
        freeDigestContext(mctx);
    free(sig);
    free(in);
    EVP_PKEY_free(pkey);
    return result;
}

JNIEXPORT jint JNICALL Java_TelroRix_verify(JNIEnv *env, jobject self, jstring algorithm, jbyteArray data,
                                            jbyteArray sig, jbyteArray key)
{
    if (!isAlgorithm(env, algorithm, "sm2sign"))
        return 0;
    EVP_PKEY *pkey = loadKey(env, key, 0);
    if (pkey == NULL)
        return 0;
    long len, siglen;
    unsigned char *in = copyBytes(env, data, &len), *s = copyBytes(env, sig, &siglen);
    jint result = 0;
    EVP_MD_CTX *mctx = sm2DigestContext(pkey, 0);
    if (mctx == NULL) {
        throwError(env, "SM2 verification failed");
    } else {
        result = EVP_DigestVerify(mctx, s, siglen, in, len) == 1 ? 1 : 0;
        ERR_clear_error();
        freeDigestContext(mctx);
    }
    free(in);
    free(s);
    EVP_PKEY_free(pkey);
    return result;
}

static jbyteArray sm2Crypt(JNIEnv *env, jstring algorithm, jbyteArray data, jbyteArray key, int enc)
{
    if (!isAlgorithm(env, algorithm, "sm2encrypt-with-sm3"))
        return NULL;
    EVP_PKEY *pkey = loadKey(env, key, !enc);
    if (pkey == NULL)
        return NULL;
    long len;
    unsigned char *in = copyBytes(env, data, &len), *out = NULL;
    size_t outlen = 0;
    jbyteArray result = NULL;
    EVP_PKEY_CTX *ctx = EVP_PKEY_CTX_new(pkey, NULL);
    int ok = ctx != NULL && (enc ? EVP_PKEY_encrypt_init(ctx) : EVP_PKEY_decrypt_init(ctx)) > 0
        && (enc ? EVP_PKEY_encrypt(ctx, NULL, &outlen, in, len) : EVP_PKEY_decrypt(ctx, NULL, &outlen, in, len)) > 0
        && (out = malloc(outlen)) != NULL
        && (enc ? EVP_PKEY_encrypt(ctx, out, &outlen, in, len) : EVP_PKEY_decrypt(ctx, out, &outlen, in, len)) > 0;
    if (ok)
        result = toJava(env, out, outlen);
    else
        throwError(env, enc ? "SM2 encryption failed" : "SM2 decryption failed");
    EVP_PKEY_CTX_free(ctx);
    free(out);
    free(in);
    EVP_PKEY_free(pkey);
    return result;
}

JNIEXPORT jbyteArray JNICALL Java_TelroRix_publicKeyEncrypt(JNIEnv *env, jobject self, jstring algorithm,
                                                            jbyteArray data, jbyteArray key)
{
    return sm2Crypt(env, algorithm, data, key, 1);
}

JNIEXPORT jbyteArray JNICALL Java_TelroRix_publicKeyDecrypt(JNIEnv *env, jobject self, jstring algorithm,
                                                            jbyteArray data, jbyteArray key)
{
    return sm2Crypt(env, algorithm, data, key, 0);
}
