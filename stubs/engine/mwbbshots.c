/* Stand-in for the game's shot library: scene set-up and the shot rule on the player's swipe. */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <string.h>

static int screen_width, screen_height, slider_enabled, trajectory_enabled, camera_rotation, adjust_sx;
static float screen_ydpi;
static float begin_x, begin_y, last_x, last_y;

/* Calls a static void method of GameEngine, with one string or none; none after a Java exception. */
static void notify(JNIEnv *env, const char *name, const char *arg)
{
	jclass cls;
	jmethodID mid;

	if ((*env)->ExceptionCheck(env))
		return;
	cls = (*env)->FindClass(env, "com/zalveren/mwbb/game/GameEngine");
	if (cls == NULL)
		return;
	if (arg == NULL) {
		mid = (*env)->GetStaticMethodID(env, cls, name, "()V");
		if (mid != NULL)
			(*env)->CallStaticVoidMethod(env, cls, mid);
	} else {
		mid = (*env)->GetStaticMethodID(env, cls, name, "(Ljava/lang/String;)V");
		if (mid != NULL) {
			jstring s = (*env)->NewStringUTF(env, arg);
			(*env)->CallStaticVoidMethod(env, cls, mid, s);
			(*env)->DeleteLocalRef(env, s);
		}
	}
	(*env)->DeleteLocalRef(env, cls);
}

JNIEXPORT void JNICALL Java_com_zalveren_mwbb_game_GL2View_Init(JNIEnv *env, jclass cls, jstring apk, jint width,
		jint height, jstring dpi, jstring type, jfloat ydpi, jint slider, jint trajectory, jint rotation)
{
	screen_width = width;
	screen_height = height;
	screen_ydpi = ydpi;
	slider_enabled = slider;
	trajectory_enabled = trajectory;
	camera_rotation = rotation;
	notify(env, "notifyInitEnded", NULL);
}

JNIEXPORT void JNICALL Java_com_zalveren_mwbb_game_GL2View_ResetVariables(JNIEnv *env, jclass cls, jint slider,
		jint trajectory)
{
	slider_enabled = slider;
	trajectory_enabled = trajectory;
}

JNIEXPORT void JNICALL Java_com_zalveren_mwbb_game_GL2View_ResetAdjustSX(JNIEnv *env, jclass cls, jint adjust)
{
	adjust_sx = adjust;
}

JNIEXPORT void JNICALL Java_com_zalveren_mwbb_game_GL2View_ToucheBegan(JNIEnv *env, jclass cls, jfloat x, jfloat y,
		jint taps)
{
	begin_x = last_x = x;
	begin_y = last_y = y;
}

JNIEXPORT void JNICALL Java_com_zalveren_mwbb_game_GL2View_ToucheMoved(JNIEnv *env, jclass cls, jfloat x, jfloat y,
		jint taps)
{
	last_x = x;
	last_y = y;
}

/*
 * A swipe that ends above where it began throws the ball. It is a basket when its sideways drift
 * is under a quarter of its rise; bonuses: high (rise of 1.5 inches or more), missile (swipe of
 * 150 ms or less), swish (drift under a twentieth of the rise), bank (drift from an eighth to a
 * quarter, off the board). A miss rising under half an inch is an air ball.
 */
JNIEXPORT void JNICALL Java_com_zalveren_mwbb_game_GL2View_ToucheEnded(JNIEnv *env, jclass cls, jfloat x, jfloat y,
		jint taps, jint period)
{
	float rise = begin_y - y;
	float drift = fabsf(x - begin_x);
	float inches = rise / (screen_ydpi > 0 ? screen_ydpi : 160.0f);
	char report[64];

	last_x = x;
	last_y = y;
	if (rise <= 0)
		return;
	notify(env, "notifyShotBegin", NULL);
	if (drift < rise / 4) {
		strcpy(report, "1");
		if (inches >= 1.5f)
			strcat(report, ",B_HGH");
		if (period > 0 && period <= 150)
			strcat(report, ",B_MIS");
		if (drift < rise / 20)
			strcat(report, ",B_SWH");
		if (drift >= rise / 8) {
			strcat(report, ",B_BNK");
			notify(env, "notifyCollisionWithBoard", NULL);
		}
		notify(env, "notifyCollisionWithRing", NULL);
	} else {
		strcpy(report, inches < 0.5f ? "0,B_ABL" : "0");
		notify(env, "notifyBounce", NULL);
	}
	notify(env, "notifyBasket", report);
	notify(env, "notifyShotEnded", NULL);
}
