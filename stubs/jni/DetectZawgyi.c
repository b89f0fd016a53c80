/*
 * Stands in for the native library DetectZawgyi-jni (libDetectZawgyi-jni.so) that
 * com.mq.detectzawgyi.DetectZawgyi loads; no build of it exists for this host.
 * DetectZawgyi.detect(String) hands on to the served myanmar-tools library:
 * new com.google.myanmartools.ZawgyiDetector().getZawgyiProbability(text).
 */
#include <jni.h>

static jobject detector;
static jmethodID getZawgyiProbability;

JNIEXPORT jdouble JNICALL
Java_com_mq_detectzawgyi_DetectZawgyi_detect(JNIEnv *env, jclass clazz, jstring text) {
    if (detector == NULL) {
        jclass cls = (*env)->FindClass(env, "com/google/myanmartools/ZawgyiDetector");
        if (cls == NULL) return 0;
        jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "()V");
        getZawgyiProbability = (*env)->GetMethodID(env, cls, "getZawgyiProbability", "(Ljava/lang/String;)D");
        jobject local = (*env)->NewObject(env, cls, init);
        if (local == NULL) return 0;
        detector = (*env)->NewGlobalRef(env, local);
        (*env)->DeleteLocalRef(env, local);
        (*env)->DeleteLocalRef(env, cls);
    }
    return (*env)->CallDoubleMethod(env, detector, getZawgyiProbability, text);
}
