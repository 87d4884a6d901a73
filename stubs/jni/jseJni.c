/*
 * Stand-in for the native timetable engine library "jseJni" that
 * jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility loads. It implements the three
 * static natives of CommonUtility (callJse, callJseGetDownloadSize, getHoliday) by calling the
 * static methods of the Java class stubs.jse.JseEngine, which does the work. The class is found
 * through the class loader of CommonUtility (under Robolectric that is the sandbox class loader),
 * never through FindClass, so calls from any thread reach the same engine.
 */
#include <jni.h>

static jclass engine_class(JNIEnv *env, jclass caller)
{
	jclass classClass = (*env)->FindClass(env, "java/lang/Class");
	if (classClass == NULL) {
		return NULL;
	}
	jmethodID getClassLoader = (*env)->GetMethodID(env, classClass, "getClassLoader", "()Ljava/lang/ClassLoader;");
	jobject loader = (*env)->CallObjectMethod(env, caller, getClassLoader);
	if ((*env)->ExceptionCheck(env) || loader == NULL) {
		return NULL;
	}
	jclass loaderClass = (*env)->FindClass(env, "java/lang/ClassLoader");
	jmethodID loadClass = (*env)->GetMethodID(env, loaderClass, "loadClass", "(Ljava/lang/String;)Ljava/lang/Class;");
	jstring name = (*env)->NewStringUTF(env, "stubs.jse.JseEngine");
	jclass engine = (jclass) (*env)->CallObjectMethod(env, loader, loadClass, name);
	(*env)->DeleteLocalRef(env, name);
	(*env)->DeleteLocalRef(env, loader);
	if ((*env)->ExceptionCheck(env)) {
		return NULL;
	}
	return engine;
}

JNIEXPORT jstring JNICALL
Java_jp_co_zallador_DigitalTokyoTimetablePro_function_CommonUtility_callJse(JNIEnv *env, jclass clazz,
		jstring jseBinPath, jstring csvRawData)
{
	jclass engine = engine_class(env, clazz);
	if (engine == NULL) {
		return NULL;
	}
	jmethodID m = (*env)->GetStaticMethodID(env, engine, "callJse", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	if (m == NULL) {
		return NULL;
	}
	return (jstring) (*env)->CallStaticObjectMethod(env, engine, m, jseBinPath, csvRawData);
}

JNIEXPORT jstring JNICALL
Java_jp_co_zallador_DigitalTokyoTimetablePro_function_CommonUtility_callJseGetDownloadSize(JNIEnv *env, jclass clazz,
		jstring jseBinPath)
{
	jclass engine = engine_class(env, clazz);
	if (engine == NULL) {
		return NULL;
	}
	jmethodID m = (*env)->GetStaticMethodID(env, engine, "callJseGetDownloadSize", "(Ljava/lang/String;)Ljava/lang/String;");
	if (m == NULL) {
		return NULL;
	}
	return (jstring) (*env)->CallStaticObjectMethod(env, engine, m, jseBinPath);
}

JNIEXPORT jint JNICALL
Java_jp_co_zallador_DigitalTokyoTimetablePro_function_CommonUtility_getHoliday(JNIEnv *env, jclass clazz,
		jstring jseBinPath, jint year, jint month, jint day)
{
	jclass engine = engine_class(env, clazz);
	if (engine == NULL) {
		return 0;
	}
	jmethodID m = (*env)->GetStaticMethodID(env, engine, "getHoliday", "(Ljava/lang/String;III)I");
	if (m == NULL) {
		return 0;
	}
	return (*env)->CallStaticIntMethod(env, engine, m, jseBinPath, year, month, day);
}
