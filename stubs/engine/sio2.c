/* Stand-in for the 3D engine library: keeps the parameters and camera it is given, draws nothing. */
#include <jni.h>
#include <string.h>

#define MAX_PARAMS 16

static char param_keys[MAX_PARAMS][64];
static char param_strings[MAX_PARAMS][128];
static float param_floats[MAX_PARAMS];
static int param_ints[MAX_PARAMS];
static int param_count;
static int camera_at_center;

/* Slot of a parameter key, added when new; -1 when the table is full. */
static int param_slot(JNIEnv *env, jstring key)
{
	const char *k = (*env)->GetStringUTFChars(env, key, NULL);
	int i;

	for (i = 0; i < param_count && strcmp(param_keys[i], k) != 0; i++)
		;
	if (i == param_count) {
		if (param_count == MAX_PARAMS)
			i = -1;
		else
			strncpy(param_keys[param_count++], k, sizeof(param_keys[0]) - 1);
	}
	(*env)->ReleaseStringUTFChars(env, key, k);
	return i;
}

JNIEXPORT void JNICALL Java_com_zalveren_mwbb_game_GL2View_ExportStringParam(JNIEnv *env, jclass cls, jstring key,
		jstring value)
{
	int i = param_slot(env, key);
	const char *v;

	if (i < 0)
		return;
	v = (*env)->GetStringUTFChars(env, value, NULL);
	strncpy(param_strings[i], v, sizeof(param_strings[0]) - 1);
	(*env)->ReleaseStringUTFChars(env, value, v);
}

JNIEXPORT void JNICALL Java_com_zalveren_mwbb_game_GL2View_ExportFloatParam(JNIEnv *env, jclass cls, jstring key,
		jfloat value)
{
	int i = param_slot(env, key);

	if (i >= 0)
		param_floats[i] = value;
}

JNIEXPORT void JNICALL Java_com_zalveren_mwbb_game_GL2View_ExportIntParam(JNIEnv *env, jclass cls, jstring key,
		jint value)
{
	int i = param_slot(env, key);

	if (i >= 0)
		param_ints[i] = value;
}

JNIEXPORT void JNICALL Java_com_zalveren_mwbb_game_GL2View_Draw(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_com_zalveren_mwbb_game_GL2View_Replay(JNIEnv *env, jclass cls)
{
}

/* Puts the camera back at the centre; when it is there the game takes touches again. */
JNIEXPORT void JNICALL Java_com_zalveren_mwbb_game_GL2View_ResetCameraToCenter(JNIEnv *env, jclass cls)
{
	jclass engine = (*env)->FindClass(env, "com/zalveren/mwbb/game/GameEngine");
	jmethodID mid;

	camera_at_center = 1;
	if (engine == NULL)
		return;
	mid = (*env)->GetStaticMethodID(env, engine, "notifyShotEnded", "()V");
	if (mid != NULL)
		(*env)->CallStaticVoidMethod(env, engine, mid);
	(*env)->DeleteLocalRef(env, engine);
}

JNIEXPORT void JNICALL Java_com_zalveren_mwbb_game_GL2View_CloseApp(JNIEnv *env, jclass cls)
{
	param_count = 0;
	camera_at_center = 0;
}
