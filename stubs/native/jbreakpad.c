/*
 * Stand-in for the native crash catcher JBreakPad (not available here), for
 * com.rallevia.bugly.core.crash.jni.NativeBridge. regist keeps the folder for minidumps and
 * answers the catcher's version; testCrash writes a minidump into that folder and calls back
 * handleNativeException(path, time) as a caught native crash does, without ending the process.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <sys/time.h>

#define FN(name) JNIEXPORT JNICALL Java_com_rallevia_bugly_core_crash_jni_NativeBridge_##name

static char dump_dir[4096] = "";
static int registered = 0;

jstring FN(regist)(JNIEnv *e, jobject o, jstring path, jboolean debug, jint type) {
    const char *dir = (*e)->GetStringUTFChars(e, path, NULL);
    snprintf(dump_dir, sizeof dump_dir, "%s", dir);
    (*e)->ReleaseStringUTFChars(e, path, dir);
    registered = 1;
    return (*e)->NewStringUTF(e, "stub-1.0");
}

jstring FN(unregist)(JNIEnv *e, jobject o) {
    registered = 0;
    return (*e)->NewStringUTF(e, "stub-1.0");
}

void FN(testCrash)(JNIEnv *e, jobject o, jint type) {
    if (!registered) {
        return;
    }
    struct timeval now;
    gettimeofday(&now, NULL);
    long long millis = (long long) now.tv_sec * 1000 + now.tv_usec / 1000;
    char path[4200];
    snprintf(path, sizeof path, "%s/%lld.dmp", dump_dir, millis);
    FILE *dump = fopen(path, "wb");
    if (dump == NULL) {
        return;
    }
    fprintf(dump, "MDMP test crash type %d at %lld\n", (int) type, millis);
    fclose(dump);
    jclass bridge = (*e)->GetObjectClass(e, o);
    jmethodID handle = (*e)->GetMethodID(e, bridge, "handleNativeException", "(Ljava/lang/String;J)V");
    (*e)->CallVoidMethod(e, o, handle, (*e)->NewStringUTF(e, path), (jlong) millis);
}
