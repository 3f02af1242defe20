/*
 * Stand-in for the native library ReportEncrypt that AesUtils loads (the real one is not available).
 * jniencrypt: AES-128-ECB with PKCS#7 padding under this stand-in's own key, then Base64.
 * jnidecrypt: the inverse; throws IllegalArgumentException when the text does not decrypt.
 * stringFromJNI: hex SHA-256 digest of its string arguments, in order.
 */
#include <jni.h>
#include <string.h>
#include <stdlib.h>
#include <openssl/evp.h>

static const unsigned char KEY[16] = "stand-in-key-16b";

static void throw_illegal(JNIEnv *env, const char *msg) {
    jclass cls = (*env)->FindClass(env, "java/lang/IllegalArgumentException");
    if (cls) (*env)->ThrowNew(env, cls, msg);
}

static int aes(int enc, const unsigned char *in, int len, unsigned char *out) {
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    int n = 0, m = 0, ok = ctx
        && EVP_CipherInit_ex(ctx, EVP_aes_128_ecb(), NULL, KEY, NULL, enc)
        && EVP_CipherUpdate(ctx, out, &n, in, len)
        && EVP_CipherFinal_ex(ctx, out + n, &m);
    EVP_CIPHER_CTX_free(ctx);
    return ok ? n + m : -1;
}

JNIEXPORT jstring JNICALL Java_com_g_is_AesUtils_jniencrypt(JNIEnv *env, jclass cls, jbyteArray content) {
    int len = (*env)->GetArrayLength(env, content);
    unsigned char *in = malloc(len + 1);
    unsigned char *out = malloc(len + 32);
    (*env)->GetByteArrayRegion(env, content, 0, len, (jbyte *) in);
    int n = aes(1, in, len, out);
    char *b64 = malloc(4 * ((n + 2) / 3) + 1);
    EVP_EncodeBlock((unsigned char *) b64, out, n);
    jstring result = (*env)->NewStringUTF(env, b64);
    free(in); free(out); free(b64);
    return result;
}

JNIEXPORT jbyteArray JNICALL Java_com_g_is_AesUtils_jnidecrypt(JNIEnv *env, jclass cls, jstring content) {
    const char *text = (*env)->GetStringUTFChars(env, content, NULL);
    int len = (int) strlen(text);
    unsigned char *raw = malloc(len + 1);
    unsigned char *out = malloc(len + 16);
    int n = len % 4 == 0 ? EVP_DecodeBlock(raw, (const unsigned char *) text, len) : -1;
    for (int i = len - 1; n > 0 && i >= 0 && text[i] == '='; i--) n--;
    int m = n > 0 ? aes(0, raw, n, out) : -1;
    (*env)->ReleaseStringUTFChars(env, content, text);
    jbyteArray result = NULL;
    if (m < 0) {
        throw_illegal(env, "content does not decrypt");
    } else {
        result = (*env)->NewByteArray(env, m);
        (*env)->SetByteArrayRegion(env, result, 0, m, (jbyte *) out);
    }
    free(raw); free(out);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_g_is_AesUtils_stringFromJNI(JNIEnv *env, jclass cls, jobject context,
        jstring a, jstring b, jstring c, jstring d, jstring e, jstring f, jstring g, jstring h, jstring i) {
    jstring args[] = {a, b, c, d, e, f, g, h, i};
    unsigned char md[EVP_MAX_MD_SIZE];
    unsigned int mdLen = 0;
    char hex[2 * EVP_MAX_MD_SIZE + 1];
    EVP_MD_CTX *ctx = EVP_MD_CTX_new();
    EVP_DigestInit_ex(ctx, EVP_sha256(), NULL);
    for (int k = 0; k < 9; k++) {
        if (args[k] == NULL) continue;
        const char *s = (*env)->GetStringUTFChars(env, args[k], NULL);
        EVP_DigestUpdate(ctx, s, strlen(s));
        (*env)->ReleaseStringUTFChars(env, args[k], s);
    }
    EVP_DigestFinal_ex(ctx, md, &mdLen);
    EVP_MD_CTX_free(ctx);
    for (unsigned int k = 0; k < mdLen; k++) sprintf(hex + 2 * k, "%02x", md[k]);
    hex[2 * mdLen] = 0;
    return (*env)->NewStringUTF(env, hex);
}
