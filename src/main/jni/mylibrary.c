#include <jni.h>
/* TODO(issue 5) */
JNIEXPORT void JNICALL Java_com_solmerel_voice_nw_EffectActivity_fmodStartPlay(JNIEnv *env, jobject thiz, jstring path, jfloat rate) {}
JNIEXPORT void JNICALL Java_com_solmerel_voice_nw_EffectActivity_fmodSaveEffect(JNIEnv *env, jobject thiz, jstring in, jstring out, jfloat rate) {}
JNIEXPORT void JNICALL Java_com_solmerel_voice_nw_EffectActivity_fmodStopPlay(JNIEnv *env, jobject thiz) {}
