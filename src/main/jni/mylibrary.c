/*
 * Native audio of EffectActivity: plays the selected part of a recording through FMOD, one DSP
 * unit for each active effect of the custom effect list, and renders the same chain to a WAV file.
 */
#define _POSIX_C_SOURCE 200809L

#include <jni.h>
#include <pthread.h>
#include <time.h>

#include "fmod.h"

/* Header 0, FREQUENCY, has no DSP unit: its MULTIPLY (property 41) scales the frequency. */
#define FREQUENCY 0
#define MULTIPLY 41

/*
 * A DSP unit for each of the other headers, 1 to 10 in EffectActivity's order: the property
 * index of its first component and the number of components, which are the unit's parameters
 * in that order.
 */
static const struct {
    FMOD_DSP_TYPE type;
    int first;
    int count;
} units[] = {
    {FMOD_DSP_TYPE_PITCHSHIFT, 0, 2},
    {FMOD_DSP_TYPE_HIGHPASS, 2, 2},
    {FMOD_DSP_TYPE_LOWPASS, 4, 2},
    {FMOD_DSP_TYPE_ECHO, 6, 4},
    {FMOD_DSP_TYPE_FLANGE, 10, 3},
    {FMOD_DSP_TYPE_DISTORTION, 13, 1},
    {FMOD_DSP_TYPE_TREMOLO, 14, 8},
    {FMOD_DSP_TYPE_NORMALIZE, 22, 3},
    {FMOD_DSP_TYPE_SFXREVERB, 25, 13},
    {FMOD_DSP_TYPE_CHORUS, 38, 3},
};

#define UNITS 10

/* Every start or stop ends the play before it, and plays take turns. */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_mutex_t playLock = PTHREAD_MUTEX_INITIALIZER;
static int playId;

typedef struct {
    JNIEnv *env;
    jobject thiz;
    jmethodID effectActive;
    jmethodID propertyValue;
    jmethodID startPosition;
    jmethodID endPosition;
    jmethodID loopActive;
    FMOD_SYSTEM *system;
    FMOD_SOUND *sound;
    FMOD_CHANNEL *channel;
    FMOD_DSP *dsps[UNITS];
    float sampleRate;
    unsigned int length;
    unsigned int start;
    unsigned int end;
    float frequency;
    int loop;
} Player;

static jmethodID method(JNIEnv *env, jobject thiz, const char *name, const char *signature) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID id = (*env)->GetMethodID(env, cls, name, signature);
    (*env)->DeleteLocalRef(env, cls);
    return id;
}

static int isCurrent(int id) {
    pthread_mutex_lock(&lock);
    int current = id == playId;
    pthread_mutex_unlock(&lock);
    return current;
}

static int newPlayId(void) {
    pthread_mutex_lock(&lock);
    int id = ++playId;
    pthread_mutex_unlock(&lock);
    return id;
}

/* Length in ms of the part at the channel's frequency. */
static int partMillis(Player *p) {
    return (int) ((p->end - p->start) * 1000.0 / p->frequency + 0.5);
}

/* Reads the part, the loop and the effects from the activity and sets the channel from them. */
static void readSettings(Player *p, int loop) {
    JNIEnv *env = p->env;
    p->start = (unsigned int) (p->length * (double) (*env)->CallFloatMethod(env, p->thiz, p->startPosition) / 100);
    p->end = (unsigned int) (p->length * (double) (*env)->CallFloatMethod(env, p->thiz, p->endPosition) / 100);
    p->loop = loop && (*env)->CallBooleanMethod(env, p->thiz, p->loopActive);
    FMOD_Channel_SetLoopPoints(p->channel, p->start, FMOD_TIMEUNIT_PCM, p->end - 1, FMOD_TIMEUNIT_PCM);
    FMOD_Channel_SetLoopCount(p->channel, p->loop ? -1 : 0);

    p->frequency = p->sampleRate;
    if ((*env)->CallBooleanMethod(env, p->thiz, p->effectActive, FREQUENCY)) {
        p->frequency *= (*env)->CallFloatMethod(env, p->thiz, p->propertyValue, MULTIPLY);
    }
    for (int i = 0; i < UNITS; i++) {
        int active = (*env)->CallBooleanMethod(env, p->thiz, p->effectActive, i + 1);
        if (active && p->dsps[i] == NULL) {
            FMOD_System_CreateDSPByType(p->system, units[i].type, &p->dsps[i]);
            FMOD_Channel_AddDSP(p->channel, -1, p->dsps[i]);
        } else if (!active && p->dsps[i] != NULL) {
            FMOD_Channel_RemoveDSP(p->channel, p->dsps[i]);
            FMOD_DSP_Release(p->dsps[i]);
            p->dsps[i] = NULL;
        }
        for (int k = 0; active && k < units[i].count; k++) {
            FMOD_DSP_SetParameterFloat(p->dsps[i], k, (*env)->CallFloatMethod(env, p->thiz, p->propertyValue, units[i].first + k));
        }
    }
    FMOD_Channel_SetFrequency(p->channel, p->frequency);
}

/* Opens the recording on a new system with the given output and starts the selected part. */
static FMOD_RESULT startPart(Player *p, jstring path, FMOD_OUTPUTTYPE output, const char *outputPath, int loop) {
    JNIEnv *env = p->env;
    p->effectActive = method(env, p->thiz, "fmodEffectActive", "(I)Z");
    p->propertyValue = method(env, p->thiz, "fmodGetPropertyValue", "(I)F");
    p->startPosition = method(env, p->thiz, "fmodGetStartPosition", "()F");
    p->endPosition = method(env, p->thiz, "fmodGetEndPosition", "()F");
    p->loopActive = method(env, p->thiz, "fmodSoundLoopActive", "()Z");

    FMOD_System_Create(&p->system);
    FMOD_System_SetOutput(p->system, output);
    FMOD_RESULT result = FMOD_System_Init(p->system, 1, FMOD_INIT_NORMAL, (void *) outputPath);
    if (result == FMOD_OK) {
        const char *file = (*env)->GetStringUTFChars(env, path, NULL);
        result = FMOD_System_CreateSound(p->system, file, FMOD_LOOP_NORMAL, &p->sound);
        (*env)->ReleaseStringUTFChars(env, path, file);
    }
    if (result != FMOD_OK) {
        return result;
    }
    FMOD_Sound_GetLength(p->sound, &p->length, FMOD_TIMEUNIT_PCM);
    FMOD_System_PlaySound(p->system, p->sound, 1, &p->channel);
    readSettings(p, loop);
    FMOD_Channel_SetPosition(p->channel, p->start, FMOD_TIMEUNIT_PCM);
    return FMOD_Channel_SetPaused(p->channel, 0);
}

/* True while the channel plays inside the part, or loops over it. */
static int playsPart(Player *p) {
    FMOD_BOOL playing;
    unsigned int position;
    FMOD_Channel_IsPlaying(p->channel, &playing);
    FMOD_Channel_GetPosition(p->channel, &position, FMOD_TIMEUNIT_PCM);
    return playing && (p->loop || position < p->end);
}

static void release(Player *p) {
    if (p->channel != NULL) {
        FMOD_Channel_Stop(p->channel);
        for (int i = 0; i < UNITS; i++) {
            if (p->dsps[i] != NULL) {
                FMOD_Channel_RemoveDSP(p->channel, p->dsps[i]);
                FMOD_DSP_Release(p->dsps[i]);
            }
        }
    }
    if (p->sound != NULL) {
        FMOD_Sound_Release(p->sound);
    }
    if (p->system != NULL) {
        FMOD_System_Release(p->system);
    }
}

/*
 * Plays until the part ends (never while the loop is on) or another start or a stop comes, and
 * applies changes of the activity's values every 10 ms.
 */
JNIEXPORT void JNICALL Java_com_solmerel_voice_nw_EffectActivity_fmodStartPlay(JNIEnv *env, jobject thiz, jstring path, jfloat sampleRate) {
    int id = newPlayId();
    pthread_mutex_lock(&playLock);
    Player p = {.env = env, .thiz = thiz, .sampleRate = sampleRate};
    if (isCurrent(id) && startPart(&p, path, FMOD_OUTPUTTYPE_NOSOUND, NULL, 1) == FMOD_OK) {
        int millis = partMillis(&p);
        (*env)->CallVoidMethod(env, thiz, method(env, thiz, "fmodSoundStarted", "(I)V"), millis);
        struct timespec tick = {0, 10000000};
        while (isCurrent(id) && playsPart(&p)) {
            nanosleep(&tick, NULL);
            FMOD_System_Update(p.system);
            readSettings(&p, 1);
            if (partMillis(&p) != millis) {
                millis = partMillis(&p);
                (*env)->CallVoidMethod(env, thiz, method(env, thiz, "fmodSoundDurationUpdated", "(I)V"), millis);
            }
        }
        FMOD_Channel_Stop(p.channel);
        (*env)->CallVoidMethod(env, thiz, method(env, thiz, "fmodSoundStoped", "()V"));
    }
    release(&p);
    pthread_mutex_unlock(&playLock);
}

JNIEXPORT void JNICALL Java_com_solmerel_voice_nw_EffectActivity_fmodStopPlay(JNIEnv *env, jobject thiz) {
    newPlayId();
}

/* Renders the part through the chain to outputPath with the WAV writer, as fast as it mixes. */
JNIEXPORT void JNICALL Java_com_solmerel_voice_nw_EffectActivity_fmodSaveEffect(JNIEnv *env, jobject thiz, jstring inputPath, jstring outputPath, jfloat sampleRate) {
    (*env)->CallVoidMethod(env, thiz, method(env, thiz, "fmodCallLoading", "()V"));
    Player p = {.env = env, .thiz = thiz, .sampleRate = sampleRate};
    const char *output = (*env)->GetStringUTFChars(env, outputPath, NULL);
    if (startPart(&p, inputPath, FMOD_OUTPUTTYPE_WAVWRITER_NRT, output, 0) == FMOD_OK) {
        while (playsPart(&p)) {
            FMOD_System_Update(p.system);
        }
    }
    release(&p);
    (*env)->ReleaseStringUTFChars(env, outputPath, output);
    (*env)->CallVoidMethod(env, thiz, method(env, thiz, "fmodFinishSaveing", "()V"));
}
