/*
 * Plain stand-in of the FMOD engine (FMOD is not served): reads 16-bit PCM WAV files and plays
 * them on a silent device, one channel a system, moving the position on in real time at the
 * channel's frequency. DSP units keep their parameters and process nothing. The WAV writer mixes
 * the channel's samples one for one at the channel's frequency into the output file.
 */
#define _POSIX_C_SOURCE 200809L

#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#include "fmod.h"

/* Frames that one FMOD_System_Update mixes on the WAV writer. */
#define NRT_BLOCK 1024
#define MAX_DSPS 16

struct FMOD_SOUND {
    int channels;
    unsigned int rate;
    unsigned int length;
    short *samples;
    FMOD_MODE mode;
};

struct FMOD_DSP {
    FMOD_DSP_TYPE type;
    float parameters[FMOD_DSP_MAX_PARAMETERS];
};

struct FMOD_CHANNEL {
    FMOD_SOUND *sound;
    double position;
    float frequency;
    FMOD_BOOL paused;
    FMOD_BOOL playing;
    unsigned int loopstart;
    unsigned int loopend;
    int loopcount;
    FMOD_DSP *dsps[MAX_DSPS];
    int numdsps;
    struct timespec last;
};

struct FMOD_SYSTEM {
    FMOD_OUTPUTTYPE output;
    FMOD_CHANNEL *channel;
    FILE *file;
    unsigned int written;
    int channels;
    unsigned int rate;
};

static unsigned int le(const unsigned char *b, int bytes) {
    unsigned int v = 0;
    while (bytes-- > 0) {
        v = (v << 8) | b[bytes];
    }
    return v;
}

static void putLe(FILE *file, unsigned int v, int bytes) {
    while (bytes-- > 0) {
        fputc(v & 0xff, file);
        v >>= 8;
    }
}

/* Moves the channel on by frames, looping between its loop points while its loop count allows. */
static void step(FMOD_CHANNEL *c, double frames) {
    c->position += frames;
    if (c->loopcount != 0 && c->position > c->loopend) {
        c->position = c->loopstart + fmod(c->position - c->loopstart, c->loopend - c->loopstart + 1.0);
    }
    if (c->position >= c->sound->length) {
        c->playing = 0;
    }
}

static void mix(FMOD_SYSTEM *system, int frames) {
    FMOD_CHANNEL *c = system->channel;
    for (int i = 0; i < frames && c != NULL && c->playing && !c->paused; i++) {
        const short *frame = c->sound->samples + (size_t) c->position * c->sound->channels;
        for (int k = 0; k < c->sound->channels; k++) {
            putLe(system->file, (unsigned short) frame[k], 2);
        }
        system->written += 2 * c->sound->channels;
        system->channels = c->sound->channels;
        system->rate = (unsigned int) (c->frequency + 0.5f);
        step(c, 1);
    }
}

FMOD_RESULT FMOD_System_Create(FMOD_SYSTEM **system) {
    *system = calloc(1, sizeof(FMOD_SYSTEM));
    return *system != NULL ? FMOD_OK : FMOD_ERR_MEMORY;
}

FMOD_RESULT FMOD_System_SetOutput(FMOD_SYSTEM *system, FMOD_OUTPUTTYPE output) {
    system->output = output;
    return FMOD_OK;
}

FMOD_RESULT FMOD_System_Init(FMOD_SYSTEM *system, int maxchannels, FMOD_INITFLAGS flags, void *extradriverdata) {
    if (system->output == FMOD_OUTPUTTYPE_WAVWRITER_NRT) {
        system->file = fopen((const char *) extradriverdata, "wb");
        if (system->file == NULL) {
            return FMOD_ERR_FILE_NOTFOUND;
        }
        /* room for the header, written when the system is released */
        for (int i = 0; i < 44; i++) {
            fputc(0, system->file);
        }
    }
    return FMOD_OK;
}

FMOD_RESULT FMOD_System_Update(FMOD_SYSTEM *system) {
    FMOD_CHANNEL *c = system->channel;
    if (system->output == FMOD_OUTPUTTYPE_WAVWRITER_NRT) {
        mix(system, NRT_BLOCK);
    } else if (c != NULL && c->playing && !c->paused) {
        struct timespec now;
        clock_gettime(CLOCK_MONOTONIC, &now);
        step(c, ((now.tv_sec - c->last.tv_sec) + (now.tv_nsec - c->last.tv_nsec) / 1e9) * c->frequency);
        c->last = now;
    }
    return FMOD_OK;
}

FMOD_RESULT FMOD_System_Release(FMOD_SYSTEM *system) {
    if (system->file != NULL) {
        int channels = system->channels;
        unsigned int rate = system->rate;
        rewind(system->file);
        fputs("RIFF", system->file);
        putLe(system->file, 36 + system->written, 4);
        fputs("WAVEfmt ", system->file);
        putLe(system->file, 16, 4);
        putLe(system->file, 1, 2);
        putLe(system->file, channels, 2);
        putLe(system->file, rate, 4);
        putLe(system->file, rate * channels * 2, 4);
        putLe(system->file, channels * 2, 2);
        putLe(system->file, 16, 2);
        fputs("data", system->file);
        putLe(system->file, system->written, 4);
        fclose(system->file);
    }
    free(system->channel);
    free(system);
    return FMOD_OK;
}

/* Reads a 16-bit PCM WAV file whole. */
FMOD_RESULT FMOD_System_CreateSound(FMOD_SYSTEM *system, const char *name, FMOD_MODE mode, FMOD_SOUND **sound) {
    FILE *file = fopen(name, "rb");
    if (file == NULL) {
        return FMOD_ERR_FILE_NOTFOUND;
    }
    unsigned char header[12];
    unsigned char chunk[8];
    unsigned char fmt[16] = {0};
    unsigned char *data = NULL;
    unsigned int size = 0;
    if (fread(header, 1, 12, file) == 12 && memcmp(header, "RIFF", 4) == 0 && memcmp(header + 8, "WAVE", 4) == 0) {
        while (data == NULL && fread(chunk, 1, 8, file) == 8) {
            size = le(chunk + 4, 4);
            if (memcmp(chunk, "fmt ", 4) == 0 && size >= 16) {
                size -= fread(fmt, 1, 16, file);
                fseek(file, size + (size & 1), SEEK_CUR);
            } else if (memcmp(chunk, "data", 4) == 0) {
                data = malloc(size);
                size = data != NULL ? fread(data, 1, size, file) : 0;
            } else {
                fseek(file, size + (size & 1), SEEK_CUR);
            }
        }
    }
    fclose(file);
    int channels = le(fmt + 2, 2);
    FMOD_SOUND *s = NULL;
    if (data != NULL && le(fmt, 2) == 1 && le(fmt + 14, 2) == 16 && channels > 0) {
        s = calloc(1, sizeof(FMOD_SOUND));
    }
    if (s == NULL) {
        free(data);
        return FMOD_ERR_FORMAT;
    }
    s->channels = channels;
    s->rate = le(fmt + 4, 4);
    s->length = size / (2 * channels);
    s->samples = (short *) data;
    for (size_t i = 0; i < (size_t) s->length * channels; i++) {
        s->samples[i] = (short) le(data + 2 * i, 2);
    }
    s->mode = mode;
    *sound = s;
    return FMOD_OK;
}

FMOD_RESULT FMOD_Sound_GetLength(FMOD_SOUND *sound, unsigned int *length, FMOD_TIMEUNIT lengthtype) {
    *length = sound->length;
    return FMOD_OK;
}

FMOD_RESULT FMOD_Sound_Release(FMOD_SOUND *sound) {
    free(sound->samples);
    free(sound);
    return FMOD_OK;
}

FMOD_RESULT FMOD_System_PlaySound(FMOD_SYSTEM *system, FMOD_SOUND *sound, FMOD_BOOL paused, FMOD_CHANNEL **channel) {
    FMOD_CHANNEL *c = calloc(1, sizeof(FMOD_CHANNEL));
    if (c == NULL) {
        return FMOD_ERR_MEMORY;
    }
    c->sound = sound;
    c->frequency = sound->rate;
    c->paused = paused;
    c->playing = sound->length > 0;
    c->loopend = sound->length - 1;
    c->loopcount = (sound->mode & FMOD_LOOP_NORMAL) ? -1 : 0;
    clock_gettime(CLOCK_MONOTONIC, &c->last);
    free(system->channel);
    system->channel = c;
    *channel = c;
    return FMOD_OK;
}

FMOD_RESULT FMOD_Channel_SetPaused(FMOD_CHANNEL *channel, FMOD_BOOL paused) {
    channel->paused = paused;
    clock_gettime(CLOCK_MONOTONIC, &channel->last);
    return FMOD_OK;
}

FMOD_RESULT FMOD_Channel_SetFrequency(FMOD_CHANNEL *channel, float frequency) {
    channel->frequency = frequency;
    return FMOD_OK;
}

FMOD_RESULT FMOD_Channel_SetPosition(FMOD_CHANNEL *channel, unsigned int position, FMOD_TIMEUNIT postype) {
    if (position >= channel->sound->length) {
        return FMOD_ERR_INVALID_PARAM;
    }
    channel->position = position;
    return FMOD_OK;
}

FMOD_RESULT FMOD_Channel_GetPosition(FMOD_CHANNEL *channel, unsigned int *position, FMOD_TIMEUNIT postype) {
    *position = (unsigned int) channel->position;
    return FMOD_OK;
}

FMOD_RESULT FMOD_Channel_SetLoopPoints(FMOD_CHANNEL *channel, unsigned int loopstart, FMOD_TIMEUNIT loopstarttype, unsigned int loopend, FMOD_TIMEUNIT loopendtype) {
    if (loopstart > loopend || loopend >= channel->sound->length) {
        return FMOD_ERR_INVALID_PARAM;
    }
    channel->loopstart = loopstart;
    channel->loopend = loopend;
    return FMOD_OK;
}

FMOD_RESULT FMOD_Channel_SetLoopCount(FMOD_CHANNEL *channel, int loopcount) {
    channel->loopcount = loopcount;
    return FMOD_OK;
}

FMOD_RESULT FMOD_Channel_IsPlaying(FMOD_CHANNEL *channel, FMOD_BOOL *isplaying) {
    *isplaying = channel->playing;
    return FMOD_OK;
}

FMOD_RESULT FMOD_Channel_Stop(FMOD_CHANNEL *channel) {
    channel->playing = 0;
    return FMOD_OK;
}

FMOD_RESULT FMOD_Channel_AddDSP(FMOD_CHANNEL *channel, int index, FMOD_DSP *dsp) {
    if (channel->numdsps == MAX_DSPS) {
        return FMOD_ERR_MEMORY;
    }
    if (index < 0 || index > channel->numdsps) {
        index = channel->numdsps;
    }
    memmove(channel->dsps + index + 1, channel->dsps + index, (channel->numdsps - index) * sizeof(FMOD_DSP *));
    channel->dsps[index] = dsp;
    channel->numdsps++;
    return FMOD_OK;
}

FMOD_RESULT FMOD_Channel_RemoveDSP(FMOD_CHANNEL *channel, FMOD_DSP *dsp) {
    for (int i = 0; i < channel->numdsps; i++) {
        if (channel->dsps[i] == dsp) {
            memmove(channel->dsps + i, channel->dsps + i + 1, (channel->numdsps - i - 1) * sizeof(FMOD_DSP *));
            channel->numdsps--;
            return FMOD_OK;
        }
    }
    return FMOD_ERR_INVALID_PARAM;
}

FMOD_RESULT FMOD_System_CreateDSPByType(FMOD_SYSTEM *system, FMOD_DSP_TYPE type, FMOD_DSP **dsp) {
    *dsp = calloc(1, sizeof(FMOD_DSP));
    if (*dsp == NULL) {
        return FMOD_ERR_MEMORY;
    }
    (*dsp)->type = type;
    return FMOD_OK;
}

FMOD_RESULT FMOD_DSP_SetParameterFloat(FMOD_DSP *dsp, int index, float value) {
    if (index < 0 || index >= FMOD_DSP_MAX_PARAMETERS) {
        return FMOD_ERR_INVALID_PARAM;
    }
    dsp->parameters[index] = value;
    return FMOD_OK;
}

FMOD_RESULT FMOD_DSP_Release(FMOD_DSP *dsp) {
    free(dsp);
    return FMOD_OK;
}
