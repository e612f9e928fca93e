/*
 * Stand-in for the game's native engine, libkeengame (C++, not in the tree): every native method
 * of Native, TextInputNative, ZMGameNative, ZmgameOnlineNative, HttpClientNative and
 * NativeGamepadSystem, with plain behaviour. create builds ZMGame and ZmgameOnline as the engine
 * does; update returns true; isDone turns true after startShutdown; fillAudioBuffer gives silence.
 * The player's actions come from a script named by the system property keengame.script: a file,
 * or the actions themselves separated by ';'. One action a line: a ZMGame, ZmgameOnline or
 * activity method's name and its arguments (e.g. "startShowPayment 1"), a shell class's call
 * written Class.method (a static one, or one on the object the activity's getClass() hands out),
 * "wait <ms>", or "await <text>", which holds the script until a callback whose line holds the
 * text comes after the action before it; the game thread plays one action per update. The script
 * is the process's: a game created again in it plays on where the last one stopped. Each action
 * prints what it returned (a game info as its fields), and each call from the shell (Native,
 * TextInputNative, HttpClientNative, NativeGamepadSystem) and each ZMGameNative and
 * ZmgameOnlineNative callback prints one line; calls made every frame (update, vblankInterrupt,
 * fillAudioBuffer, isDone) print nothing.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

typedef struct {
    jobject activity, zmgame, online;   /* global refs; none without an activity */
    int shuttingDown, backPending;
    long long samples;          /* audio samples filled */
    long long waitUntil;        /* monotonic ms before which the script waits */
    char *awaiting;             /* text of the callback an "await" waits for */
    int heardBefore;            /* callbacks heard before the last action */
} Game;

/* The newest callback lines, for "await". */
#define HEARD 64
static pthread_mutex_t heardLock = PTHREAD_MUTEX_INITIALIZER;
static char heard[HEARD][256];
static int heardCount;

/* The script, loaded by the process's first game; the games after it play on. */
static char **actions;
static int actionCount, nextAction, scriptLoaded;

/* The newest game's activity (global ref), for the calls that come without a handle. */
static jobject theActivity;

#define GAME(h) ((Game *)(intptr_t)(h))
#define MAX_ARGS 16

static long long now_ms(void)
{
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec * 1000LL + t.tv_nsec / 1000000;
}

/* String.valueOf(object) into buf. */
static void to_text(JNIEnv *env, jobject object, char *buf, size_t size)
{
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jstring text = (*env)->CallStaticObjectMethod(env, string,
        (*env)->GetStaticMethodID(env, string, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;"), object);
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    snprintf(buf, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, string);
}

/* A callback's line: its first word is a Native class's method ("[keengame] Native.onPause()"). */
static int is_callback(const char *line)
{
    char word[64] = "";
    sscanf(line, "[keengame] %63[A-Za-z.]", word);
    char *dot = strchr(word, '.'), *native = strstr(word, "Native");
    return dot && native && native < dot;
}

/* Prints one line through System.out, so it shows wherever Java's output goes. */
static void say(JNIEnv *env, const char *format, ...)
{
    char line[2048];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);
    if (is_callback(line)) {
        pthread_mutex_lock(&heardLock);
        snprintf(heard[heardCount++ % HEARD], sizeof heard[0], "%.255s", line);
        pthread_mutex_unlock(&heardLock);
    }
    jthrowable pending = (*env)->ExceptionOccurred(env);
    (*env)->ExceptionClear(env);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
        (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
    if (pending)
        (*env)->Throw(env, pending);
}

/* Whether a callback heard after the first `since` holds text. */
static int heard_since(int since, const char *text)
{
    int found = 0;
    pthread_mutex_lock(&heardLock);
    for (int i = since > heardCount - HEARD ? since : heardCount - HEARD; i < heardCount && !found; i++)
        found = strstr(heard[i % HEARD], text) != NULL;
    pthread_mutex_unlock(&heardLock);
    return found;
}

static void add_action(char *line)
{
    while (*line == ' ' || *line == '\t')
        line++;
    size_t n = strlen(line);
    while (n > 0 && strchr(" \t\r", line[n - 1]))
        line[--n] = 0;
    if (n == 0 || line[0] == '#')
        return;
    actions = realloc(actions, (actionCount + 1) * sizeof *actions);
    actions[actionCount++] = strdup(line);
}

static void load_script(JNIEnv *env)
{
    if (scriptLoaded++)
        return;
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jstring value = (*env)->CallStaticObjectMethod(env, system,
        (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;"),
        (*env)->NewStringUTF(env, "keengame.script"));
    if (value == NULL)
        return;
    const char *setting = (*env)->GetStringUTFChars(env, value, NULL);
    char *text;
    FILE *file = fopen(setting, "r");
    if (file) {
        fseek(file, 0, SEEK_END);
        long size = ftell(file);
        rewind(file);
        text = calloc(size + 1, 1);
        size = fread(text, 1, size, file);
        fclose(file);
    } else {
        text = strdup(setting);
        for (char *c = text; *c; c++)
            if (*c == ';')
                *c = '\n';
    }
    (*env)->ReleaseStringUTFChars(env, value, setting);
    char *rest = text;
    for (char *line; (line = strsep(&rest, "\n")) != NULL;)
        add_action(line);
    free(text);
}

/*
 * The argument text as a value of a parameter of this type (a Class), in *out; 0 if it can't be
 * one. "null" gives null for an object, "handle" the game's handle for a long and "+<ms>" the
 * wall clock's time (epoch ms) that many ms from now, "activity" the activity for a type it is
 * of; a boolean is only "true" or "false".
 */
static int argument(JNIEnv *env, Game *g, jobject type, const char *arg, jobject *out)
{
    char name[256], number[32];
    jclass classClass = (*env)->FindClass(env, "java/lang/Class");
    to_text(env, (*env)->CallObjectMethod(env, type, (*env)->GetMethodID(env, classClass, "getName", "()Ljava/lang/String;")),
        name, sizeof name);
    *out = NULL;
    if (strcmp(name, "boolean") == 0 && strcmp(arg, "true") != 0 && strcmp(arg, "false") != 0)
        return 0;
    if (strcmp(name, "long") == 0 && (strcmp(arg, "handle") == 0 || arg[0] == '+')) {
        struct timespec t;
        clock_gettime(CLOCK_REALTIME, &t);
        snprintf(number, sizeof number, "%lld", arg[0] == '+' ? t.tv_sec * 1000LL + t.tv_nsec / 1000000 + atoll(arg + 1)
            : (long long)(intptr_t)g);
        arg = number;
    }
    const char *boxed = strcmp(name, "int") == 0 ? "java/lang/Integer"
        : strcmp(name, "long") == 0 ? "java/lang/Long"
        : strcmp(name, "float") == 0 ? "java/lang/Float"
        : strcmp(name, "boolean") == 0 ? "java/lang/Boolean" : NULL;
    if (boxed) {
        /* Integer.valueOf(String) and the like parse the text. */
        jclass c = (*env)->FindClass(env, boxed);
        char signature[64];
        snprintf(signature, sizeof signature, "(Ljava/lang/String;)L%s;", boxed);
        *out = (*env)->CallStaticObjectMethod(env, c, (*env)->GetStaticMethodID(env, c, "valueOf", signature),
            (*env)->NewStringUTF(env, arg));
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionClear(env);
            return 0;
        }
        return 1;
    }
    if (strcmp(arg, "null") == 0)
        return 1;
    if (strcmp(name, "java.lang.String") == 0) {
        *out = (*env)->NewStringUTF(env, arg);
    } else if (strcmp(name, "[B") == 0) {
        *out = (*env)->NewByteArray(env, strlen(arg));
        (*env)->SetByteArrayRegion(env, *out, 0, strlen(arg), (const jbyte *)arg);
    } else if (strcmp(arg, "activity") == 0 && g->activity && (*env)->IsInstanceOf(env, g->activity, type)) {
        *out = g->activity;
    } else {
        return 0;
    }
    return 1;
}

/* A ZmgameOnlineGameInfo as text: "game <id> of <creator>, <count>/<slots> players: <id> "<name>", ..., data "<gameData>"". */
static void game_info_text(JNIEnv *env, jobject info, char *buf, size_t size)
{
    jclass c = (*env)->GetObjectClass(env, info);
    char text[256];
    size_t used = snprintf(buf, size, "game %d of %d, %d/%d players:",
        (*env)->GetIntField(env, info, (*env)->GetFieldID(env, c, "lobbyId", "I")),
        (*env)->GetIntField(env, info, (*env)->GetFieldID(env, c, "creatorPlayerId", "I")),
        (*env)->GetIntField(env, info, (*env)->GetFieldID(env, c, "playerCount", "I")),
        (*env)->GetIntField(env, info, (*env)->GetFieldID(env, c, "slotCount", "I")));
    jintArray ids = (*env)->GetObjectField(env, info, (*env)->GetFieldID(env, c, "playerIds", "[I"));
    jobjectArray names = (*env)->GetObjectField(env, info, (*env)->GetFieldID(env, c, "playerNames", "[Ljava/lang/String;"));
    jsize n = ids ? (*env)->GetArrayLength(env, ids) : 0;
    for (jsize i = 0; i < n && used < size; i++) {
        jint id;
        (*env)->GetIntArrayRegion(env, ids, i, 1, &id);
        to_text(env, (*env)->GetObjectArrayElement(env, names, i), text, sizeof text);
        used += snprintf(buf + used, size - used, "%s %d \"%s\"", i ? "," : "", id, text);
    }
    to_text(env, (*env)->GetObjectField(env, info, (*env)->GetFieldID(env, c, "gameData", "Ljava/lang/String;")), text, sizeof text);
    if (used < size)
        snprintf(buf + used, size - used, ", data \"%s\"", text);
}

/*
 * Calls the public method `name` of class c that takes argc - 1 arguments (argv[1]...), on
 * target, or a static one when target is NULL; of overloads, the one that takes the fewest as
 * text. Prints what it returned or threw, labelled argv[0]. Returns 0 if c has none of that name
 * and count.
 */
static int invoke(JNIEnv *env, Game *g, jclass c, jobject target, const char *name, char **argv, int argc)
{
    jclass classClass = (*env)->FindClass(env, "java/lang/Class");
    jclass methodClass = (*env)->FindClass(env, "java/lang/reflect/Method");
    jmethodID getName = (*env)->GetMethodID(env, methodClass, "getName", "()Ljava/lang/String;");
    jmethodID getTypes = (*env)->GetMethodID(env, methodClass, "getParameterTypes", "()[Ljava/lang/Class;");
    jmethodID getModifiers = (*env)->GetMethodID(env, methodClass, "getModifiers", "()I");
    jobjectArray methods = (*env)->CallObjectMethod(env, c,
        (*env)->GetMethodID(env, classClass, "getMethods", "()[Ljava/lang/reflect/Method;"));
    jobject best = NULL, bestArgs = NULL;
    int named = 0, bestText = MAX_ARGS;
    char text[1024], refused[512] = "";
    for (jsize i = 0; i < (*env)->GetArrayLength(env, methods); i++) {
        jobject method = (*env)->GetObjectArrayElement(env, methods, i);
        to_text(env, (*env)->CallObjectMethod(env, method, getName), text, sizeof text);
        jobjectArray types = (*env)->CallObjectMethod(env, method, getTypes);
        int isStatic = (*env)->CallIntMethod(env, method, getModifiers) & 8;
        if (strcmp(text, name) != 0 || (*env)->GetArrayLength(env, types) != argc - 1 || (!target && !isStatic)) {
            (*env)->DeleteLocalRef(env, method);
            (*env)->DeleteLocalRef(env, types);
            continue;
        }
        named = 1;
        jobjectArray args = (*env)->NewObjectArray(env, argc - 1, (*env)->FindClass(env, "java/lang/Object"), NULL);
        int a, asText = 0;
        for (a = 1; a < argc; a++) {
            jobject type = (*env)->GetObjectArrayElement(env, types, a - 1), arg;
            if (!argument(env, g, type, argv[a], &arg)) {
                to_text(env, (*env)->CallObjectMethod(env, type, (*env)->GetMethodID(env, classClass, "getName", "()Ljava/lang/String;")),
                    text, sizeof text);
                snprintf(refused, sizeof refused, "can't pass \"%.200s\" as %.200s", argv[a], text);
                break;
            }
            asText += (*env)->IsInstanceOf(env, arg, (*env)->FindClass(env, "java/lang/String"));
            (*env)->SetObjectArrayElement(env, args, a - 1, arg);
        }
        if (a == argc && asText < bestText) {
            best = method;
            bestArgs = args;
            bestText = asText;
        }
    }
    if (!named)
        return 0;
    if (!best) {
        say(env, "[keengame] %s: %s", argv[0], refused);
        return 1;
    }
    /* A public method of a class the shell keeps to its package. */
    (*env)->CallVoidMethod(env, best, (*env)->GetMethodID(env, methodClass, "setAccessible", "(Z)V"), JNI_TRUE);
    jobject result = (*env)->CallObjectMethod(env, best, (*env)->GetMethodID(env, methodClass, "invoke",
        "(Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;"), target, bestArgs);
    jthrowable error = (*env)->ExceptionOccurred(env);
    if (error) {
        (*env)->ExceptionClear(env);
        /* Method.invoke wraps what the method threw in an InvocationTargetException. */
        jobject cause = (*env)->CallObjectMethod(env, error, (*env)->GetMethodID(env,
            (*env)->FindClass(env, "java/lang/Throwable"), "getCause", "()Ljava/lang/Throwable;"));
        to_text(env, cause ? cause : error, text, sizeof text);
        say(env, "[keengame] %s threw %s", argv[0], text);
    } else if (result == NULL) {
        to_text(env, (*env)->CallObjectMethod(env, (*env)->CallObjectMethod(env, best, (*env)->GetMethodID(env, methodClass,
            "getReturnType", "()Ljava/lang/Class;")), (*env)->GetMethodID(env, classClass, "getName", "()Ljava/lang/String;")),
            text, sizeof text);
        if (strcmp(text, "void") != 0)
            say(env, "[keengame] %s returned null", argv[0]);
    } else {
        jclass info = (*env)->FindClass(env, "com/selrarix/online/ZmgameOnlineGameInfo");
        if ((*env)->IsInstanceOf(env, result, info))
            game_info_text(env, result, text, sizeof text);
        else
            to_text(env, result, text, sizeof text);
        say(env, "[keengame] %s returned %s", argv[0], text);
    }
    return 1;
}

/* The shell's packages, where a Class.method action's class is looked for. */
static const char *SHELL[] = {"com/selrarix/gameframework/", "com/selrarix/http_client/", "com/selrarix/os/",
    "com/selrarix/input/"};

/* A Class.method action: the class's static method, or its method on the object the activity's getClass() hands out. */
static int invoke_shell(JNIEnv *env, Game *g, char **argv, int argc)
{
    char *dot = strchr(argv[0], '.'), path[256], getter[128], signature[300];
    for (size_t i = 0; i < sizeof SHELL / sizeof *SHELL; i++) {
        snprintf(path, sizeof path, "%s%.*s", SHELL[i], (int)(dot - argv[0]), argv[0]);
        jclass c = (*env)->FindClass(env, path);
        if (c == NULL) {
            (*env)->ExceptionClear(env);
            continue;
        }
        jobject target = NULL;
        snprintf(getter, sizeof getter, "get%.*s", (int)(dot - argv[0]), argv[0]);
        snprintf(signature, sizeof signature, "()L%s;", path);
        jmethodID get = g->activity ? (*env)->GetMethodID(env, (*env)->GetObjectClass(env, g->activity), getter, signature) : NULL;
        (*env)->ExceptionClear(env);
        if (get)
            target = (*env)->CallObjectMethod(env, g->activity, get);
        return invoke(env, g, c, target, dot + 1, argv, argc);
    }
    return 0;
}

static void play_action(JNIEnv *env, Game *g, const char *action)
{
    char line[1024], *argv[MAX_ARGS], *c = line, *end;
    int argc = 0;
    snprintf(line, sizeof line, "%s", action);
    /* Words separated by spaces; "a quoted text" is one. */
    while (argc < MAX_ARGS) {
        c += strspn(c, " \t");
        if (*c == 0)
            break;
        if (*c == '"' && (end = strchr(c + 1, '"')) != NULL) {
            argv[argc++] = c + 1;
            *end = 0;
            c = end + 1;
        } else {
            argv[argc++] = c;
            c += strcspn(c, " \t");
            if (*c)
                *c++ = 0;
        }
    }
    if (strcmp(argv[0], "wait") == 0) {
        g->waitUntil = now_ms() + (argc > 1 ? atoll(argv[1]) : 0);
        return;
    }
    say(env, "[keengame] action: %s", action);
    if (strcmp(argv[0], "await") == 0) {
        g->awaiting = strdup(argc > 1 ? argv[1] : "");
        return;
    }
    pthread_mutex_lock(&heardLock);
    g->heardBefore = heardCount;
    pthread_mutex_unlock(&heardLock);
    if (strchr(argv[0], '.')) {
        if (!invoke_shell(env, g, argv, argc))
            say(env, "[keengame] %s: no shell class with that method with %d arguments", argv[0], argc - 1);
        return;
    }
    jobject targets[] = {g->zmgame, g->online, g->activity};
    for (int i = 0; i < 3; i++)
        if (targets[i] && invoke(env, g, (*env)->GetObjectClass(env, targets[i]), targets[i], argv[0], argv, argc))
            return;
    say(env, "[keengame] %s: no ZMGame, ZmgameOnline or activity method with %d arguments", argv[0], argc - 1);
}

/* ---- com.selrarix.gameframework.Native ---- */

#define NATIVE(type, name) JNIEXPORT type JNICALL Java_com_selrarix_gameframework_Native_##name

NATIVE(jlong, create)(JNIEnv *env, jclass c, jobject parameters)
{
    Game *g = calloc(1, sizeof *g);
    jlong handle = (jlong)(intptr_t)g;
    load_script(env);
    say(env, "[keengame] create (%d script actions)", actionCount - nextAction);
    jobject activity = (*env)->GetObjectField(env, parameters,
        (*env)->GetFieldID(env, (*env)->GetObjectClass(env, parameters), "gameActivity", "Landroid/app/Activity;"));
    if (activity == NULL)
        return handle;
    g->activity = theActivity = (*env)->NewGlobalRef(env, activity);
    /* The engine's own objects; what their constructors throw goes on to the caller. */
    jclass zmgame = (*env)->FindClass(env, "com/zallarix/zmgame/ZMGame");
    if (zmgame == NULL)
        return 0;
    jobject z = (*env)->NewObject(env, zmgame,
        (*env)->GetMethodID(env, zmgame, "<init>", "(JLcom/selrarix/gameframework/GameActivity;)V"), handle, activity);
    if ((*env)->ExceptionCheck(env))
        return 0;
    g->zmgame = (*env)->NewGlobalRef(env, z);
    jclass online = (*env)->FindClass(env, "com/selrarix/online/ZmgameOnline");
    if (online == NULL)
        return 0;
    jobject o = (*env)->NewObject(env, online,
        (*env)->GetMethodID(env, online, "<init>", "(Lcom/selrarix/gameframework/GameActivity;J)V"), activity, handle);
    if ((*env)->ExceptionCheck(env))
        return 0;
    g->online = (*env)->NewGlobalRef(env, o);
    return handle;
}

/* On the game thread: pads are announced with this handle; the splash screen goes. */
NATIVE(void, initialize)(JNIEnv *env, jclass c, jlong h)
{
    Game *g = GAME(h);
    if (g->activity == NULL)
        return;
    jclass activity = (*env)->GetObjectClass(env, g->activity);
    jobject pads = (*env)->CallObjectMethod(env, g->activity,
        (*env)->GetMethodID(env, activity, "getGamepadSystem", "()Lcom/selrarix/input/GamepadSystem;"));
    (*env)->CallVoidMethod(env, pads, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, pads), "initInputSystem", "(J)V"), h);
    if (!(*env)->ExceptionCheck(env))
        (*env)->CallVoidMethod(env, g->activity, (*env)->GetMethodID(env, activity, "hideSplashscreen", "()V"));
}

NATIVE(jboolean, update)(JNIEnv *env, jclass c, jlong h)
{
    Game *g = GAME(h);
    struct timespec frame = {0, 16000000};
    nanosleep(&frame, NULL);
    /* The stand-in has no menu to take the back button, so it hands it back once. */
    if (g->backPending) {
        g->backPending = 0;
        return JNI_FALSE;
    }
    if (g->awaiting && heard_since(g->heardBefore, g->awaiting)) {
        free(g->awaiting);
        g->awaiting = NULL;
    }
    if (!g->shuttingDown && !g->awaiting && nextAction < actionCount && now_ms() >= g->waitUntil)
        play_action(env, g, actions[nextAction++]);
    return JNI_TRUE;
}

NATIVE(void, handleBackButton)(JNIEnv *env, jclass c, jlong h)
{
    say(env, "[keengame] Native.handleBackButton()");
    GAME(h)->backPending = 1;
}

NATIVE(void, startShutdown)(JNIEnv *env, jclass c, jlong h)
{
    say(env, "[keengame] Native.startShutdown()");
    GAME(h)->shuttingDown = 1;
}

NATIVE(jboolean, isDone)(JNIEnv *env, jclass c, jlong h) { return GAME(h)->shuttingDown ? JNI_TRUE : JNI_FALSE; }

NATIVE(void, shutdown)(JNIEnv *env, jclass c, jlong h)
{
    say(env, "[keengame] shutdown (%lld audio samples filled)", __atomic_load_n(&GAME(h)->samples, __ATOMIC_RELAXED));
}

NATIVE(void, destroy)(JNIEnv *env, jclass c, jlong h)
{
    Game *g = GAME(h);
    if (g->zmgame) {
        (*env)->CallVoidMethod(env, g->zmgame,
            (*env)->GetMethodID(env, (*env)->GetObjectClass(env, g->zmgame), "destroy", "()V"));
        (*env)->DeleteGlobalRef(env, g->zmgame);
    }
    if (g->online)
        (*env)->DeleteGlobalRef(env, g->online);
    if (g->activity)
        (*env)->DeleteGlobalRef(env, g->activity);
    if (theActivity == g->activity)
        theActivity = NULL;
    free(g->awaiting);
    free(g);
}

NATIVE(void, fillAudioBuffer)(JNIEnv *env, jclass c, jlong h, jshortArray buffer)
{
    jsize n = (*env)->GetArrayLength(env, buffer);
    jshort *samples = (*env)->GetPrimitiveArrayCritical(env, buffer, NULL);
    memset(samples, 0, n * sizeof *samples);
    (*env)->ReleasePrimitiveArrayCritical(env, buffer, samples, 0);
    __atomic_add_fetch(&GAME(h)->samples, n, __ATOMIC_RELAXED);
}

/* The text the keyboard holds, as the engine reads it back (GameActivity.getKeyboardInput). */
static void keyboard_text(JNIEnv *env, char *buf, size_t size)
{
    jobject text = theActivity ? (*env)->CallObjectMethod(env, theActivity,
        (*env)->GetMethodID(env, (*env)->GetObjectClass(env, theActivity), "getKeyboardInput", "()Ljava/lang/String;")) : NULL;
    (*env)->ExceptionClear(env);
    to_text(env, text, buf, size);
}

/* An axis's name, e.g. "AXIS_X" (MotionEvent.axisToString). */
static void axis_name(JNIEnv *env, jint axis, char *buf, size_t size)
{
    jclass c = (*env)->FindClass(env, "android/view/MotionEvent");
    to_text(env, (*env)->CallStaticObjectMethod(env, c, (*env)->GetStaticMethodID(env, c, "axisToString", "(I)Ljava/lang/String;"), axis),
        buf, size);
}

/* Surface, input and lifecycle events: the stand-in draws and simulates nothing; it prints them. */
#define SAY_NATIVE(name, format, ...) say(env, "[keengame] Native." #name format, ##__VA_ARGS__)
NATIVE(void, surfaceCreated)(JNIEnv *env, jclass c, jlong h, jobject window) { SAY_NATIVE(surfaceCreated, "(Surface)"); }
NATIVE(void, surfaceChanged)(JNIEnv *env, jclass c, jlong h) { SAY_NATIVE(surfaceChanged, "()"); }
NATIVE(void, updateResolution)(JNIEnv *env, jclass c, jlong h, jint width, jint height)
{
    SAY_NATIVE(updateResolution, "(%d, %d)", width, height);
}
NATIVE(void, surfaceDestroyed)(JNIEnv *env, jclass c, jlong h) { SAY_NATIVE(surfaceDestroyed, "()"); }
NATIVE(void, vblankInterrupt)(JNIEnv *env, jclass c, jlong h) {}
NATIVE(void, confirmVirtualKeyboardInput)(JNIEnv *env, jclass c)
{
    char text[512];
    keyboard_text(env, text, sizeof text);
    SAY_NATIVE(confirmVirtualKeyboardInput, "() reads \"%s\"", text);
}
NATIVE(void, updateVirtualKeyboardHeight)(JNIEnv *env, jclass c, jlong h, jint height)
{
    SAY_NATIVE(updateVirtualKeyboardHeight, "(%d)", height);
}
NATIVE(void, onPause)(JNIEnv *env, jclass c, jlong h)
{
    SAY_NATIVE(onPause, "() after %lld audio samples filled", __atomic_load_n(&GAME(h)->samples, __ATOMIC_RELAXED));
}
NATIVE(void, onResume)(JNIEnv *env, jclass c, jlong h)
{
    SAY_NATIVE(onResume, "() after %lld audio samples filled", __atomic_load_n(&GAME(h)->samples, __ATOMIC_RELAXED));
}
NATIVE(void, onDestroy)(JNIEnv *env, jclass c, jlong h) { SAY_NATIVE(onDestroy, "()"); }
NATIVE(void, onSaveInstanceState)(JNIEnv *env, jclass c, jlong h) { SAY_NATIVE(onSaveInstanceState, "()"); }
NATIVE(void, touchStart)(JNIEnv *env, jclass c, jlong h, jfloat x, jfloat y, jint id)
{
    SAY_NATIVE(touchStart, "(%g, %g, %d)", x, y, id);
}
NATIVE(void, touchMove)(JNIEnv *env, jclass c, jlong h, jfloat x, jfloat y, jint id)
{
    SAY_NATIVE(touchMove, "(%g, %g, %d)", x, y, id);
}
NATIVE(void, touchEnd)(JNIEnv *env, jclass c, jlong h, jint id) { SAY_NATIVE(touchEnd, "(%d)", id); }
NATIVE(void, touchCancel)(JNIEnv *env, jclass c, jlong h, jint id) { SAY_NATIVE(touchCancel, "(%d)", id); }
NATIVE(void, handleMenuButton)(JNIEnv *env, jclass c, jlong h) { SAY_NATIVE(handleMenuButton, "()"); }
NATIVE(void, setScreenDpi)(JNIEnv *env, jclass c, jlong h, jfloat xdpi, jfloat ydpi)
{
    SAY_NATIVE(setScreenDpi, "(%g, %g)", xdpi, ydpi);
}
NATIVE(void, setGcmToken)(JNIEnv *env, jclass c, jlong h, jstring token)
{
    char text[256];
    to_text(env, token, text, sizeof text);
    SAY_NATIVE(setGcmToken, "(%s)", text);
}
NATIVE(void, memoryWarningReceived)(JNIEnv *env, jclass c, jlong h) { SAY_NATIVE(memoryWarningReceived, "()"); }
NATIVE(void, traceError)(JNIEnv *env, jclass c, jstring error)
{
    char text[512];
    to_text(env, error, text, sizeof text);
    text[strcspn(text, "\n")] = 0;
    SAY_NATIVE(traceError, "(%s)", text);
}

JNIEXPORT void JNICALL Java_com_selrarix_gameframework_TextInputNative_nativeOnKeyboardClosed(JNIEnv *env, jclass c)
{
    char text[512];
    keyboard_text(env, text, sizeof text);
    say(env, "[keengame] TextInputNative.nativeOnKeyboardClosed() reads \"%s\"", text);
}

JNIEXPORT void JNICALL Java_com_selrarix_http_1client_HttpClientNative_setResponse(JNIEnv *env, jclass c,
    jlong instance, jint code, jbyteArray data)
{
    if (data)
        say(env, "[keengame] HttpClientNative.setResponse(%d, %d bytes)", code, (int)(*env)->GetArrayLength(env, data));
    else
        say(env, "[keengame] HttpClientNative.setResponse(%d, null)", code);
}

#define PAD(name) JNIEXPORT void JNICALL Java_com_selrarix_input_NativeGamepadSystem_##name
PAD(gamepadAdded)(JNIEnv *env, jclass c, jlong system, jint device, jlong unique)
{
    say(env, "[keengame] NativeGamepadSystem.gamepadAdded(%d, %lld)", device, (long long)unique);
}
PAD(gamepadRemoved)(JNIEnv *env, jclass c, jlong system, jlong unique)
{
    say(env, "[keengame] NativeGamepadSystem.gamepadRemoved(%lld)", (long long)unique);
}
PAD(handleAxisMovement)(JNIEnv *env, jclass c, jlong system, jint device, jint axis, jfloat value, jfloat old)
{
    char name[64];
    axis_name(env, axis, name, sizeof name);
    say(env, "[keengame] NativeGamepadSystem.handleAxisMovement(%d, %s, %g, %g)", device, name, value, old);
}
PAD(handleButtonDown)(JNIEnv *env, jclass c, jlong system, jint device, jint key)
{
    say(env, "[keengame] NativeGamepadSystem.handleButtonDown(%d, %d)", device, key);
}
PAD(handleButtonUp)(JNIEnv *env, jclass c, jlong system, jint device, jint key)
{
    say(env, "[keengame] NativeGamepadSystem.handleButtonUp(%d, %d)", device, key);
}

/* ---- com.zallarix.zmgame.ZMGameNative: what the SDK answered ---- */

#define ZM(name) JNIEXPORT void JNICALL Java_com_zallarix_zmgame_ZMGameNative_##name
#define ZM_NONE(name) ZM(name)(JNIEnv *env, jclass c) { say(env, "[keengame] ZMGameNative." #name "()"); }
#define ZM_INT(name) ZM(name)(JNIEnv *env, jclass c, jint v) { say(env, "[keengame] ZMGameNative." #name "(%d)", v); }

ZM(onCreate)(JNIEnv *env, jclass c, jobject game) { say(env, "[keengame] ZMGameNative.onCreate(ZMGame)"); }
ZM_NONE(onLogin) ZM_NONE(onLogout)
ZM_NONE(onAutoLoginSuccess) ZM_INT(onAutoLoginFail) ZM_NONE(onAutoLoginNoAccount)
ZM_NONE(onGuestLoginSuccess) ZM_INT(onGuestLoginFail)
ZM_NONE(onZMLoginSuccess) ZM_INT(onZMLoginFail)
ZM_INT(onPaySuccess) ZM_INT(onPayFail) ZM_INT(onPayError)
ZM_NONE(onGiftSuccess) ZM_NONE(onGiftFail)
ZM_NONE(onZMBoxSuccess) ZM_NONE(onZMBoxFail)
ZM_NONE(onArchiveDownloadSuccess)
ZM_NONE(onExitSuccess) ZM_NONE(onExitCancel) ZM_NONE(onExitInGame)

ZM(onRewardItem)(JNIEnv *env, jclass c, jstring name, jint count)
{
    char text[256];
    to_text(env, name, text, sizeof text);
    say(env, "[keengame] ZMGameNative.onRewardItem(%s, %d)", text, count);
}

/* ---- com.selrarix.online.ZmgameOnlineNative: what the lobby answered ---- */

#define ONLINE(name) JNIEXPORT void JNICALL Java_com_selrarix_online_ZmgameOnlineNative_##name

ONLINE(onSearchResult)(JNIEnv *env, jclass c, jlong h, jobjectArray results)
{
    char line[1536] = "null", name[256];
    if (results) {
        jsize n = (*env)->GetArrayLength(env, results);
        size_t used = snprintf(line, sizeof line, "%d games", (int)n);
        for (jsize i = 0; i < n && used < sizeof line; i++) {
            jobject r = (*env)->GetObjectArrayElement(env, results, i);
            jclass rc = (*env)->GetObjectClass(env, r);
            to_text(env, (*env)->GetObjectField(env, r, (*env)->GetFieldID(env, rc, "lobbyName", "Ljava/lang/String;")),
                name, sizeof name);
            used += snprintf(line + used, sizeof line - used, "%s %d \"%s\"", i ? "," : ":",
                (*env)->GetIntField(env, r, (*env)->GetFieldID(env, rc, "lobbyId", "I")), name);
        }
    }
    say(env, "[keengame] ZmgameOnlineNative.onSearchResult(%s)", line);
}

ONLINE(onDataReceived)(JNIEnv *env, jclass c, jlong h, jint from, jbyteArray data)
{
    say(env, "[keengame] ZmgameOnlineNative.onDataReceived(%d, %d bytes)", from,
        data ? (int)(*env)->GetArrayLength(env, data) : 0);
}

ONLINE(onGameClosedResult)(JNIEnv *env, jclass c, jlong h) { say(env, "[keengame] ZmgameOnlineNative.onGameClosedResult()"); }
ONLINE(onLeaveGameResult)(JNIEnv *env, jclass c, jlong h) { say(env, "[keengame] ZmgameOnlineNative.onLeaveGameResult()"); }
ONLINE(onInviteReceived)(JNIEnv *env, jclass c, jlong h, jint game, jint inviter)
{
    say(env, "[keengame] ZmgameOnlineNative.onInviteReceived(%d, %d)", game, inviter);
}
ONLINE(onCreateGameResult)(JNIEnv *env, jclass c, jlong h, jboolean ok)
{
    say(env, "[keengame] ZmgameOnlineNative.onCreateGameResult(%s)", ok ? "true" : "false");
}
ONLINE(onJoinGameResult)(JNIEnv *env, jclass c, jlong h, jboolean ok)
{
    say(env, "[keengame] ZmgameOnlineNative.onJoinGameResult(%s)", ok ? "true" : "false");
}
