/*
 * Stand-in for the game engine's native library "game" (libgame.so of cocos2d-x). It is not the
 * engine: each native method of com.jniCallback and com.InvokeHelper hands its name and arguments
 * to org.cocos2dx.lib.GameLibrary.received, which prints the call and keeps it for the start and
 * the tests.
 */
#include <jni.h>
#include <stdio.h>

static void hand(JNIEnv *env, const char *name, int n, jobject *args) {
    jclass lib = (*env)->FindClass(env, "org/cocos2dx/lib/GameLibrary");
    if (lib == NULL) return;
    jmethodID received = (*env)->GetStaticMethodID(env, lib, "received",
            "(Ljava/lang/String;[Ljava/lang/Object;)V");
    jclass object = (*env)->FindClass(env, "java/lang/Object");
    jobjectArray array = (*env)->NewObjectArray(env, n, object, NULL);
    for (int i = 0; i < n; i++) (*env)->SetObjectArrayElement(env, array, i, args[i]);
    (*env)->CallStaticVoidMethod(env, lib, received, (*env)->NewStringUTF(env, name), array);
}

static jobject num(JNIEnv *env, long long value) {
    char text[32];
    snprintf(text, sizeof text, "%lld", value);
    return (*env)->NewStringUTF(env, text);
}

static jobject flag(JNIEnv *env, jboolean value) {
    return (*env)->NewStringUTF(env, value ? "true" : "false");
}

#define INT_CALL(cls, name) \
    JNIEXPORT void JNICALL Java_com_##cls##_##name(JNIEnv *env, jobject self, jint value) { \
        jobject args[] = { num(env, value) }; hand(env, #name, 1, args); }

INT_CALL(jniCallback, AutoLoginError)
INT_CALL(jniCallback, checkApkExist)
INT_CALL(jniCallback, onFaceBookBindError)
INT_CALL(jniCallback, GoogleBindError)
INT_CALL(jniCallback, onSwitchFaceBookError)
INT_CALL(jniCallback, onSwitchLoginError)
INT_CALL(InvokeHelper, onMessageBoxOK)

#define OBJECT_CALL(cls, name) \
    JNIEXPORT void JNICALL Java_com_##cls##_##name(JNIEnv *env, jobject self, jobject value) { \
        jobject args[] = { value }; hand(env, #name, 1, args); }

OBJECT_CALL(jniCallback, onProductLst)
OBJECT_CALL(jniCallback, GoogleEmailInfo)
OBJECT_CALL(InvokeHelper, GMailToken)
OBJECT_CALL(InvokeHelper, onMessageBoxText)
OBJECT_CALL(InvokeHelper, AccountOpError)

JNIEXPORT void JNICALL Java_com_InvokeHelper_GMailTokenImpower(JNIEnv *env, jclass cls) {
    hand(env, "GMailTokenImpower", 0, NULL);
}

JNIEXPORT void JNICALL Java_com_InvokeHelper_DoInit(JNIEnv *env, jclass cls) {
    hand(env, "DoInit", 0, NULL);
}

JNIEXPORT void JNICALL Java_com_jniCallback_LoginGame(JNIEnv *env, jobject self, jstring iggId,
        jstring accessKey, jboolean hasBind, jint loginType, jstring email) {
    jobject args[] = { iggId, accessKey, flag(env, hasBind), num(env, loginType), email };
    hand(env, "LoginGame", 5, args);
}

JNIEXPORT void JNICALL Java_com_jniCallback_getDeviceInfo(JNIEnv *env, jobject self, jstring aid,
        jstring mac, jstring imei) {
    jobject args[] = { aid, mac, imei };
    hand(env, "getDeviceInfo", 3, args);
}

JNIEXPORT void JNICALL Java_com_jniCallback_onBuyProduct(JNIEnv *env, jobject self, jint code,
        jlong product) {
    jobject args[] = { num(env, code), num(env, product) };
    hand(env, "onBuyProduct", 2, args);
}

JNIEXPORT void JNICALL Java_com_jniCallback_onGameConfig(JNIEnv *env, jobject self, jstring config,
        jlong serverTime) {
    jobject args[] = { config, num(env, serverTime) };
    hand(env, "onGameConfig", 2, args);
}
