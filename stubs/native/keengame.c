/*
 * Stand-in for the game's native engine, libkeengame (C++, not in the tree): every native method
 * of Native, TextInputNative, ZMGameNative, ZmgameOnlineNative, HttpClientNative and
 * NativeGamepadSystem, with plain behaviour. create builds ZMGame and ZmgameOnline as the engine
 * does; update returns true; isDone turns true after startShutdown; fillAudioBuffer gives silence.
 * The player's actions come from a script named by the system property keengame.script: a file,
 * or the actions themselves separated by ';'. One action a line: a ZMGame or ZmgameOnline
 * method's name and its arguments (e.g. "startShowPayment 1"), "wait <ms>", or "await <text>",
 * which holds the script until a callback whose line holds the text comes after the action before
 * it; the game thread plays one action per update. Each action prints what it returned (a game
 * info as its fields), and each ZMGameNative and ZmgameOnlineNative callback prints one line.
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
    char **actions;
    int actionCount, next;
    long long waitUntil;        /* monotonic ms before which the script waits */
    char *awaiting;             /* text of the callback an "await" waits for */
    int heardBefore;            /* callbacks heard before the last action */
} Game;

/* The newest callback lines, for "await". */
#define HEARD 64
static pthread_mutex_t heardLock = PTHREAD_MUTEX_INITIALIZER;
static char heard[HEARD][256];
static int heardCount;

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

/* Prints one line through System.out, so it shows wherever Java's output goes. */
static void say(JNIEnv *env, const char *format, ...)
{
    char line[2048];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);
    if (strncmp(line, "[keengame] ZMGameNative.", 24) == 0 || strncmp(line, "[keengame] ZmgameOnlineNative.", 30) == 0) {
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

static void add_action(Game *g, char *line)
{
    while (*line == ' ' || *line == '\t')
        line++;
    size_t n = strlen(line);
    while (n > 0 && strchr(" \t\r", line[n - 1]))
        line[--n] = 0;
    if (n == 0 || line[0] == '#')
        return;
    g->actions = realloc(g->actions, (g->actionCount + 1) * sizeof *g->actions);
    g->actions[g->actionCount++] = strdup(line);
}

static void load_script(JNIEnv *env, Game *g)
{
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
        add_action(g, line);
    free(text);
}

/* The argument for a parameter of the given Java type, or NULL for a type a script can't give. */
static jobject box(JNIEnv *env, const char *type, const char *arg)
{
    if (strcmp(type, "java.lang.String") == 0)
        return (*env)->NewStringUTF(env, arg);
    if (strcmp(type, "[B") == 0) {
        jbyteArray bytes = (*env)->NewByteArray(env, strlen(arg));
        (*env)->SetByteArrayRegion(env, bytes, 0, strlen(arg), (const jbyte *)arg);
        return bytes;
    }
    const char *boxed = strcmp(type, "int") == 0 ? "java/lang/Integer"
        : strcmp(type, "long") == 0 ? "java/lang/Long"
        : strcmp(type, "float") == 0 ? "java/lang/Float"
        : strcmp(type, "boolean") == 0 ? "java/lang/Boolean" : NULL;
    if (boxed == NULL)
        return NULL;
    /* Integer.valueOf(String) and the like parse the text. */
    jclass c = (*env)->FindClass(env, boxed);
    char signature[64];
    snprintf(signature, sizeof signature, "(Ljava/lang/String;)L%s;", boxed);
    return (*env)->CallStaticObjectMethod(env, c, (*env)->GetStaticMethodID(env, c, "valueOf", signature),
        (*env)->NewStringUTF(env, arg));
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

/* Calls target's public method argv[0] that takes argc - 1 arguments; returns 0 if it has none. */
static int invoke(JNIEnv *env, jobject target, char **argv, int argc)
{
    jclass classClass = (*env)->FindClass(env, "java/lang/Class");
    jclass methodClass = (*env)->FindClass(env, "java/lang/reflect/Method");
    jmethodID getName = (*env)->GetMethodID(env, methodClass, "getName", "()Ljava/lang/String;");
    jmethodID getTypes = (*env)->GetMethodID(env, methodClass, "getParameterTypes", "()[Ljava/lang/Class;");
    jmethodID typeName = (*env)->GetMethodID(env, classClass, "getName", "()Ljava/lang/String;");
    jobjectArray methods = (*env)->CallObjectMethod(env, (*env)->GetObjectClass(env, target),
        (*env)->GetMethodID(env, classClass, "getMethods", "()[Ljava/lang/reflect/Method;"));
    char text[1024];
    for (jsize i = 0; i < (*env)->GetArrayLength(env, methods); i++) {
        jobject method = (*env)->GetObjectArrayElement(env, methods, i);
        to_text(env, (*env)->CallObjectMethod(env, method, getName), text, sizeof text);
        jobjectArray types = (*env)->CallObjectMethod(env, method, getTypes);
        if (strcmp(text, argv[0]) != 0 || (*env)->GetArrayLength(env, types) != argc - 1) {
            (*env)->DeleteLocalRef(env, method);
            (*env)->DeleteLocalRef(env, types);
            continue;
        }
        jobjectArray args = (*env)->NewObjectArray(env, argc - 1, (*env)->FindClass(env, "java/lang/Object"), NULL);
        for (int a = 1; a < argc; a++) {
            to_text(env, (*env)->CallObjectMethod(env, (*env)->GetObjectArrayElement(env, types, a - 1), typeName),
                text, sizeof text);
            jobject arg = box(env, text, argv[a]);
            if ((*env)->ExceptionCheck(env) || arg == NULL) {
                (*env)->ExceptionClear(env);
                say(env, "[keengame] %s: can't pass \"%s\" as %s", argv[0], argv[a], text);
                return 1;
            }
            (*env)->SetObjectArrayElement(env, args, a - 1, arg);
        }
        jobject result = (*env)->CallObjectMethod(env, method, (*env)->GetMethodID(env, methodClass, "invoke",
            "(Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;"), target, args);
        jthrowable error = (*env)->ExceptionOccurred(env);
        if (error) {
            (*env)->ExceptionClear(env);
            /* Method.invoke wraps what the method threw in an InvocationTargetException. */
            jobject cause = (*env)->CallObjectMethod(env, error, (*env)->GetMethodID(env,
                (*env)->FindClass(env, "java/lang/Throwable"), "getCause", "()Ljava/lang/Throwable;"));
            to_text(env, cause ? cause : error, text, sizeof text);
            say(env, "[keengame] %s threw %s", argv[0], text);
        } else if (result) {
            jclass info = (*env)->FindClass(env, "com/selrarix/online/ZmgameOnlineGameInfo");
            if ((*env)->IsInstanceOf(env, result, info))
                game_info_text(env, result, text, sizeof text);
            else
                to_text(env, result, text, sizeof text);
            say(env, "[keengame] %s returned %s", argv[0], text);
        }
        return 1;
    }
    return 0;
}

static void play_action(JNIEnv *env, Game *g, const char *action)
{
    char line[1024], *argv[MAX_ARGS], *rest = line;
    int argc = 0;
    snprintf(line, sizeof line, "%s", action);
    for (char *token; argc < MAX_ARGS && (token = strsep(&rest, " \t")) != NULL;)
        if (*token)
            argv[argc++] = token;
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
    if ((g->zmgame && invoke(env, g->zmgame, argv, argc)) || (g->online && invoke(env, g->online, argv, argc)))
        return;
    say(env, "[keengame] %s: no ZMGame or ZmgameOnline method with %d arguments", argv[0], argc - 1);
}

/* ---- com.selrarix.gameframework.Native ---- */

#define NATIVE(type, name) JNIEXPORT type JNICALL Java_com_selrarix_gameframework_Native_##name

NATIVE(jlong, create)(JNIEnv *env, jclass c, jobject parameters)
{
    Game *g = calloc(1, sizeof *g);
    jlong handle = (jlong)(intptr_t)g;
    load_script(env, g);
    say(env, "[keengame] create (%d script actions)", g->actionCount);
    jobject activity = (*env)->GetObjectField(env, parameters,
        (*env)->GetFieldID(env, (*env)->GetObjectClass(env, parameters), "gameActivity", "Landroid/app/Activity;"));
    if (activity == NULL)
        return handle;
    g->activity = (*env)->NewGlobalRef(env, activity);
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
    if (!g->shuttingDown && !g->awaiting && g->next < g->actionCount && now_ms() >= g->waitUntil)
        play_action(env, g, g->actions[g->next++]);
    return JNI_TRUE;
}

NATIVE(void, handleBackButton)(JNIEnv *env, jclass c, jlong h) { GAME(h)->backPending = 1; }
NATIVE(void, startShutdown)(JNIEnv *env, jclass c, jlong h) { GAME(h)->shuttingDown = 1; }
NATIVE(jboolean, isDone)(JNIEnv *env, jclass c, jlong h) { return GAME(h)->shuttingDown ? JNI_TRUE : JNI_FALSE; }
NATIVE(void, shutdown)(JNIEnv *env, jclass c, jlong h) { say(env, "[keengame] shutdown"); }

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
    for (int i = 0; i < g->actionCount; i++)
        free(g->actions[i]);
    free(g->awaiting);
    free(g->actions);
    free(g);
}

NATIVE(void, fillAudioBuffer)(JNIEnv *env, jclass c, jlong h, jshortArray buffer)
{
    jsize n = (*env)->GetArrayLength(env, buffer);
    jshort *samples = (*env)->GetPrimitiveArrayCritical(env, buffer, NULL);
    memset(samples, 0, n * sizeof *samples);
    (*env)->ReleasePrimitiveArrayCritical(env, buffer, samples, 0);
}

/* Surface, frame, input and lifecycle events: the stand-in draws and simulates nothing. */
NATIVE(void, surfaceCreated)(JNIEnv *env, jclass c, jlong h, jobject window) {}
NATIVE(void, surfaceChanged)(JNIEnv *env, jclass c, jlong h) {}
NATIVE(void, updateResolution)(JNIEnv *env, jclass c, jlong h, jint width, jint height) {}
NATIVE(void, surfaceDestroyed)(JNIEnv *env, jclass c, jlong h) {}
NATIVE(void, vblankInterrupt)(JNIEnv *env, jclass c, jlong h) {}
NATIVE(void, confirmVirtualKeyboardInput)(JNIEnv *env, jclass c) {}
NATIVE(void, updateVirtualKeyboardHeight)(JNIEnv *env, jclass c, jlong h, jint height) {}
NATIVE(void, onPause)(JNIEnv *env, jclass c, jlong h) {}
NATIVE(void, onResume)(JNIEnv *env, jclass c, jlong h) {}
NATIVE(void, onDestroy)(JNIEnv *env, jclass c, jlong h) {}
NATIVE(void, onSaveInstanceState)(JNIEnv *env, jclass c, jlong h) {}
NATIVE(void, touchStart)(JNIEnv *env, jclass c, jlong h, jfloat x, jfloat y, jint id) {}
NATIVE(void, touchMove)(JNIEnv *env, jclass c, jlong h, jfloat x, jfloat y, jint id) {}
NATIVE(void, touchEnd)(JNIEnv *env, jclass c, jlong h, jint id) {}
NATIVE(void, touchCancel)(JNIEnv *env, jclass c, jlong h, jint id) {}
NATIVE(void, handleMenuButton)(JNIEnv *env, jclass c, jlong h) {}
NATIVE(void, setScreenDpi)(JNIEnv *env, jclass c, jlong h, jfloat xdpi, jfloat ydpi) {}
NATIVE(void, setGcmToken)(JNIEnv *env, jclass c, jlong h, jstring token) {}
NATIVE(void, memoryWarningReceived)(JNIEnv *env, jclass c, jlong h) {}
NATIVE(void, traceError)(JNIEnv *env, jclass c, jstring error) {}

JNIEXPORT void JNICALL Java_com_selrarix_gameframework_TextInputNative_nativeOnKeyboardClosed(JNIEnv *env, jclass c) {}

JNIEXPORT void JNICALL Java_com_selrarix_http_1client_HttpClientNative_setResponse(JNIEnv *env, jclass c,
    jlong instance, jint code, jbyteArray data) {}

#define PAD(name) JNIEXPORT void JNICALL Java_com_selrarix_input_NativeGamepadSystem_##name
PAD(gamepadAdded)(JNIEnv *env, jclass c, jlong system, jint device, jlong unique) {}
PAD(gamepadRemoved)(JNIEnv *env, jclass c, jlong system, jlong unique) {}
PAD(handleAxisMovement)(JNIEnv *env, jclass c, jlong system, jint device, jint axis, jfloat value, jfloat old) {}
PAD(handleButtonDown)(JNIEnv *env, jclass c, jlong system, jint device, jint key) {}
PAD(handleButtonUp)(JNIEnv *env, jclass c, jlong system, jint device, jint key) {}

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
