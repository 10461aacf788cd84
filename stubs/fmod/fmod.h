/*
 * Plain stand-in of the FMOD engine's C API (FMOD is not served): only the calls that
 * src/main/jni/mylibrary.c makes, with types and constants of its own. It reads 16-bit PCM WAV
 * files and plays them on a silent device, moving the channel's position on in real time at the
 * channel's frequency. DSP units only keep their parameter values: no sound is processed. The
 * non-real-time WAV-writer output writes the samples it mixes to a WAV file.
 */
#ifndef FMOD_H
#define FMOD_H

typedef enum {
    FMOD_OK,
    FMOD_ERR_FILE_NOTFOUND,
    FMOD_ERR_FORMAT,
    FMOD_ERR_MEMORY,
    FMOD_ERR_INVALID_PARAM
} FMOD_RESULT;

typedef int FMOD_BOOL;
typedef unsigned int FMOD_MODE;
typedef unsigned int FMOD_INITFLAGS;

/* A sound created with FMOD_LOOP_NORMAL loops between its channel's loop points. */
#define FMOD_LOOP_NORMAL 1

#define FMOD_INIT_NORMAL 0

typedef enum {
    FMOD_TIMEUNIT_PCM
} FMOD_TIMEUNIT;

typedef enum {
    /* Real time on a device that makes no sound. */
    FMOD_OUTPUTTYPE_NOSOUND,
    /* Non real time: each FMOD_System_Update mixes one block into the WAV file named by
     * FMOD_System_Init's extradriverdata. */
    FMOD_OUTPUTTYPE_WAVWRITER_NRT
} FMOD_OUTPUTTYPE;

/* Parameters of a unit are addressed by index, 0 .. FMOD_DSP_MAX_PARAMETERS - 1. */
typedef enum {
    FMOD_DSP_TYPE_PITCHSHIFT,
    FMOD_DSP_TYPE_HIGHPASS,
    FMOD_DSP_TYPE_LOWPASS,
    FMOD_DSP_TYPE_ECHO,
    FMOD_DSP_TYPE_FLANGE,
    FMOD_DSP_TYPE_DISTORTION,
    FMOD_DSP_TYPE_TREMOLO,
    FMOD_DSP_TYPE_NORMALIZE,
    FMOD_DSP_TYPE_SFXREVERB,
    FMOD_DSP_TYPE_CHORUS
} FMOD_DSP_TYPE;

#define FMOD_DSP_MAX_PARAMETERS 16

typedef struct FMOD_SYSTEM FMOD_SYSTEM;
typedef struct FMOD_SOUND FMOD_SOUND;
typedef struct FMOD_CHANNEL FMOD_CHANNEL;
typedef struct FMOD_DSP FMOD_DSP;

FMOD_RESULT FMOD_System_Create(FMOD_SYSTEM **system);
FMOD_RESULT FMOD_System_SetOutput(FMOD_SYSTEM *system, FMOD_OUTPUTTYPE output);
FMOD_RESULT FMOD_System_Init(FMOD_SYSTEM *system, int maxchannels, FMOD_INITFLAGS flags, void *extradriverdata);
FMOD_RESULT FMOD_System_Update(FMOD_SYSTEM *system);
/* Releases the system's channels and, for the WAV writer, finishes the file. */
FMOD_RESULT FMOD_System_Release(FMOD_SYSTEM *system);

FMOD_RESULT FMOD_System_CreateSound(FMOD_SYSTEM *system, const char *name, FMOD_MODE mode, FMOD_SOUND **sound);
FMOD_RESULT FMOD_Sound_GetLength(FMOD_SOUND *sound, unsigned int *length, FMOD_TIMEUNIT lengthtype);
FMOD_RESULT FMOD_Sound_Release(FMOD_SOUND *sound);

/* The channel plays at the sound's own rate until FMOD_Channel_SetFrequency. */
FMOD_RESULT FMOD_System_PlaySound(FMOD_SYSTEM *system, FMOD_SOUND *sound, FMOD_BOOL paused, FMOD_CHANNEL **channel);
FMOD_RESULT FMOD_Channel_SetPaused(FMOD_CHANNEL *channel, FMOD_BOOL paused);
FMOD_RESULT FMOD_Channel_SetFrequency(FMOD_CHANNEL *channel, float frequency);
FMOD_RESULT FMOD_Channel_SetPosition(FMOD_CHANNEL *channel, unsigned int position, FMOD_TIMEUNIT postype);
FMOD_RESULT FMOD_Channel_GetPosition(FMOD_CHANNEL *channel, unsigned int *position, FMOD_TIMEUNIT postype);
/* loopend is the last sample of the loop. */
FMOD_RESULT FMOD_Channel_SetLoopPoints(FMOD_CHANNEL *channel, unsigned int loopstart, FMOD_TIMEUNIT loopstarttype, unsigned int loopend, FMOD_TIMEUNIT loopendtype);
/* -1 loops for ever, 0 plays on past the loop end to the end of the sound. */
FMOD_RESULT FMOD_Channel_SetLoopCount(FMOD_CHANNEL *channel, int loopcount);
FMOD_RESULT FMOD_Channel_IsPlaying(FMOD_CHANNEL *channel, FMOD_BOOL *isplaying);
FMOD_RESULT FMOD_Channel_Stop(FMOD_CHANNEL *channel);
FMOD_RESULT FMOD_Channel_AddDSP(FMOD_CHANNEL *channel, int index, FMOD_DSP *dsp);
FMOD_RESULT FMOD_Channel_RemoveDSP(FMOD_CHANNEL *channel, FMOD_DSP *dsp);

FMOD_RESULT FMOD_System_CreateDSPByType(FMOD_SYSTEM *system, FMOD_DSP_TYPE type, FMOD_DSP **dsp);
FMOD_RESULT FMOD_DSP_SetParameterFloat(FMOD_DSP *dsp, int index, float value);
FMOD_RESULT FMOD_DSP_Release(FMOD_DSP *dsp);

#endif
