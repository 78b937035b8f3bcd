/*
 * Stand-in for the game's native library (libgame), which is no part of this project.
 * It implements the native methods through which the Java side hands the game its results,
 * and reports each call, with its arguments, through android.util.Log under the tag "game".
 */
#include <stdarg.h>
#include <stdio.h>
#include <jni.h>

#include "com_norrivik_googleplay_GooglePlayServicesClient.h"
#include "com_norrivik_googleplay_GooglePlayUtils.h"
#include "com_norrivik_engine_parse_ParseAdapter.h"

static void report(JNIEnv *env, const char *format, ...)
{
    char message[4096];
    va_list args;
    va_start(args, format);
    vsnprintf(message, sizeof message, format, args);
    va_end(args);

    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i",
            "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "game");
    jstring text = (*env)->NewStringUTF(env, message);
    (*env)->CallStaticIntMethod(env, log, info, tag, text);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

/* Calls report with the text of one string argument ("null" for null). */
#define WITH_TEXT(value, text, call) do { \
    const char *text = (value) ? (*env)->GetStringUTFChars(env, (value), NULL) : "null"; \
    call; \
    if (value) (*env)->ReleaseStringUTFChars(env, (value), text); \
} while (0)

JNIEXPORT void JNICALL Java_com_norrivik_googleplay_GooglePlayServicesClient_OnSuccess
        (JNIEnv *env, jobject self, jint operation, jstring result)
{
    WITH_TEXT(result, text, report(env, "OnSuccess(%d, %s)", operation, text));
}

JNIEXPORT void JNICALL Java_com_norrivik_googleplay_GooglePlayServicesClient_OnCancel
        (JNIEnv *env, jobject self, jint operation)
{
    report(env, "OnCancel(%d)", operation);
}

JNIEXPORT void JNICALL Java_com_norrivik_googleplay_GooglePlayServicesClient_OnFailed
        (JNIEnv *env, jobject self, jint operation, jint error_code, jstring result)
{
    WITH_TEXT(result, text, report(env, "OnFailed(%d, %d, %s)", operation, error_code, text));
}

JNIEXPORT void JNICALL Java_com_norrivik_googleplay_GooglePlayUtils_onLogin
        (JNIEnv *env, jclass type)
{
    report(env, "onLogin()");
}

JNIEXPORT void JNICALL Java_com_norrivik_googleplay_GooglePlayUtils_onLogout
        (JNIEnv *env, jclass type)
{
    report(env, "onLogout()");
}

JNIEXPORT void JNICALL Java_com_norrivik_googleplay_GooglePlayUtils_onGetUserInfo
        (JNIEnv *env, jclass type, jstring user_id)
{
    WITH_TEXT(user_id, text, report(env, "onGetUserInfo(%s)", text));
}

JNIEXPORT void JNICALL Java_com_norrivik_engine_parse_ParseAdapter_requestCallback
        (JNIEnv *env, jclass type, jint request_type, jint operation, jstring result, jstring error)
{
    WITH_TEXT(result, result_text,
        WITH_TEXT(error, error_text,
            report(env, "requestCallback(%d, %d, %s, %s)", request_type, operation, result_text, error_text)));
}
