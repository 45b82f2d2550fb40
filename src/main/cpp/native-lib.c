/*
 * native-lib: the app's JNI side. fakeDex and fakeApp belong to a loader of hidden code that is not
 * part of this project: here they load and decode nothing. registerCallBack keeps the object that
 * the game host hands in, and the game's scripts send their messages to it through
 * unity_call_java.
 */
#include <jni.h>

static JavaVM *java_vm;
static jobject callback;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    java_vm = vm;
    return JNI_VERSION_1_6;
}

JNIEXPORT void JNICALL Java_com_telsara_boot_FakerApp_fakeDex(JNIEnv *env, jobject app, jobject context) {
}

JNIEXPORT void JNICALL Java_com_telsara_boot_FakerApp_fakeApp(JNIEnv *env, jobject app, jobject application) {
}

JNIEXPORT void JNICALL Java_com_telsara_boot_FakerActivity_registerCallBack(JNIEnv *env, jobject self, jobject javaObject) {
    if (callback != NULL) {
        (*env)->DeleteGlobalRef(env, callback);
    }
    callback = (*env)->NewGlobalRef(env, javaObject);
}

/* Called by the game's scripts on any thread: hands msg to the registered object's onJniCall. */
JNIEXPORT void unity_call_java(const char *msg) {
    JNIEnv *env;
    int attached = 0;
    if (java_vm == NULL || callback == NULL) {
        return;
    }
    if ((*java_vm)->GetEnv(java_vm, (void **) &env, JNI_VERSION_1_6) == JNI_EDETACHED) {
        if ((*java_vm)->AttachCurrentThread(java_vm, (void **) &env, NULL) != JNI_OK) {
            return;
        }
        attached = 1;
    }
    jclass cls = (*env)->GetObjectClass(env, callback);
    jmethodID onJniCall = (*env)->GetMethodID(env, cls, "onJniCall", "(Ljava/lang/String;)V");
    jstring text = (*env)->NewStringUTF(env, msg);
    (*env)->CallVoidMethod(env, callback, onJniCall, text);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, cls);
    if (attached) {
        (*java_vm)->DetachCurrentThread(java_vm);
    }
}
