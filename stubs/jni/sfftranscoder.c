/*
 * Stand-in for libsfftranscoder, the app's native video library (not served here). Each of
 * MainActivity's native calls hands its work on to Debian's ffmpeg program and returns its exit
 * status (-1 when it could not be run). Times come as HH:MM:SS.mmm.
 */
#include <errno.h>
#include <jni.h>
#include <spawn.h>
#include <stdio.h>
#include <sys/wait.h>

extern char **environ;

#define MAX_ARGS 6

/* The call's Java strings as C strings. */
typedef struct {
    JNIEnv *env;
    jstring java[MAX_ARGS];
    const char *c[MAX_ARGS];
    int count;
} Args;

static void take(Args *a, JNIEnv *env, int count, jstring *java)
{
    a->env = env;
    a->count = count;
    for (int i = 0; i < count; i++) {
        a->java[i] = java[i];
        a->c[i] = (*env)->GetStringUTFChars(env, java[i], NULL);
    }
}

static int run(Args *a, char *const argv[])
{
    pid_t pid;
    int status = -1;
    if (posix_spawnp(&pid, "ffmpeg", NULL, NULL, argv, environ) == 0) {
        while (waitpid(pid, &status, 0) < 0 && errno == EINTR)
            ;
        status = WIFEXITED(status) ? WEXITSTATUS(status) : -1;
    }
    for (int i = 0; i < a->count; i++)
        (*a->env)->ReleaseStringUTFChars(a->env, a->java[i], a->c[i]);
    return status;
}

#define FFMPEG "ffmpeg", "-nostdin", "-v", "error", "-y"

/* The span [start, start + duration) of the input. */
JNIEXPORT jint JNICALL Java_com_briroto_videogif_MainActivity_VideoTrim(JNIEnv *env, jclass cls,
        jstring input, jstring output, jstring start, jstring duration)
{
    Args a;
    take(&a, env, 4, (jstring[]){input, output, start, duration});
    char *const argv[] = {FFMPEG, "-ss", (char *)a.c[2], "-i", (char *)a.c[0], "-t", (char *)a.c[3],
            "-pix_fmt", "yuv420p", (char *)a.c[1], NULL};
    return run(&a, argv);
}

/* The width x height rectangle at (x, y). An odd side loses its last pixel, as 4:2:0 video needs
 * even sides to play. */
JNIEXPORT jint JNICALL Java_com_briroto_videogif_MainActivity_VideoCrop(JNIEnv *env, jclass cls,
        jstring input, jstring output, jstring width, jstring height, jstring x, jstring y)
{
    Args a;
    char filter[256];
    take(&a, env, 6, (jstring[]){input, output, width, height, x, y});
    snprintf(filter, sizeof filter, "crop=%s:%s:%s:%s,crop=trunc(iw/2)*2:trunc(ih/2)*2:0:0",
            a.c[2], a.c[3], a.c[4], a.c[5]);
    char *const argv[] = {FFMPEG, "-i", (char *)a.c[0], "-vf", filter, "-pix_fmt", "yuv420p",
            (char *)a.c[1], NULL};
    return run(&a, argv);
}

/* JPEG frames of the span, 10 a second (the rate GIFTask plays them at), numbered from 1 in
 * framePattern, each scaled by scaleFilter. */
JNIEXPORT jint JNICALL Java_com_briroto_videogif_MainActivity_VideoGif(JNIEnv *env, jclass cls,
        jstring input, jstring framePattern, jstring start, jstring duration, jstring scaleFilter)
{
    Args a;
    char filter[256];
    take(&a, env, 5, (jstring[]){input, framePattern, start, duration, scaleFilter});
    snprintf(filter, sizeof filter, "fps=10,%s", a.c[4]);
    char *const argv[] = {FFMPEG, "-ss", (char *)a.c[2], "-i", (char *)a.c[0], "-t", (char *)a.c[3],
            "-vf", filter, "-q:v", "2", (char *)a.c[1], NULL};
    return run(&a, argv);
}

/* The first frame as an image. */
JNIEXPORT jint JNICALL Java_com_briroto_videogif_MainActivity_VideoThumb(JNIEnv *env, jclass cls,
        jstring input, jstring output)
{
    Args a;
    take(&a, env, 2, (jstring[]){input, output});
    char *const argv[] = {FFMPEG, "-i", (char *)a.c[0], "-frames:v", "1", "-update", "1",
            (char *)a.c[1], NULL};
    return run(&a, argv);
}
