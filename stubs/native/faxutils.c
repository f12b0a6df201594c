/*
 * Stand-in for faxutils.dll, the native helpers of NativeFaxUtils that the module calls (the
 * VLFax printer driver, the RTF merge, processes, PATH). Built as a Linux shared library under the
 * Windows name. PATH changes are made here; every other call is handed on to the Java class
 * faxutils.FaxUtils, which does the work.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <stdio.h>
#include <stdarg.h>

#define FN(name) Java_com_ixlavio_lexicom_beans_faxbean_NativeFaxUtils_##name

static jlong call(JNIEnv *env, const char *name, const char *sig, ...)
{
	jclass cls = (*env)->FindClass(env, "faxutils/FaxUtils");
	if (cls == NULL)
		return -1;
	jmethodID m = (*env)->GetStaticMethodID(env, cls, name, sig);
	if (m == NULL)
		return -1;
	va_list args;
	va_start(args, sig);
	jlong result = (*env)->CallStaticLongMethodV(env, cls, m, args);
	va_end(args);
	return result;
}

JNIEXPORT jlong JNICALL FN(nShellPrint)(JNIEnv *env, jobject self, jstring file)
{ return call(env, "shellPrint", "(Ljava/lang/String;)J", file); }

JNIEXPORT jlong JNICALL FN(nRTFMerge)(JNIEnv *env, jobject self, jstring in, jstring out, jint noTagDisp, jchar delTag, jobjectArray values)
{ return call(env, "rtfMerge", "(Ljava/lang/String;Ljava/lang/String;IC[Ljava/lang/String;)J", in, out, noTagDisp, delTag, values); }

JNIEXPORT jlong JNICALL FN(nIsProcessRunning)(JNIEnv *env, jobject self, jstring name)
{ return call(env, "isProcessRunning", "(Ljava/lang/String;)J", name); }

JNIEXPORT jlong JNICALL FN(nKillProcess)(JNIEnv *env, jobject self, jstring name)
{ return call(env, "killProcess", "(Ljava/lang/String;)J", name); }

JNIEXPORT jlong JNICALL FN(nGetConversionStatus)(JNIEnv *env, jobject self)
{ return call(env, "getConversionStatus", "()J"); }

JNIEXPORT jlong JNICALL FN(nStartConversionMonitor)(JNIEnv *env, jobject self)
{ return call(env, "setConversionMonitor", "(Z)J", JNI_TRUE); }

JNIEXPORT jlong JNICALL FN(nStopConversionMonitor)(JNIEnv *env, jobject self)
{ return call(env, "setConversionMonitor", "(Z)J", JNI_FALSE); }

JNIEXPORT jlong JNICALL FN(nGetConversionCount)(JNIEnv *env, jobject self)
{ return call(env, "getConversionCount", "()J"); }

JNIEXPORT jlong JNICALL FN(nSetPrinterProperty)(JNIEnv *env, jobject self, jstring server, jstring name, jstring value)
{ return call(env, "setPrinterProperty", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)J", server, name, value); }

JNIEXPORT jlong JNICALL FN(nCheckPrinter)(JNIEnv *env, jobject self, jlong makeDefault, jstring root)
{ return call(env, "checkPrinter", "(JLjava/lang/String;)J", makeDefault, root); }

JNIEXPORT jlong JNICALL FN(nPurgeSpooler)(JNIEnv *env, jobject self)
{ return call(env, "purgeSpooler", "()J"); }

/* Adds a directory to the end of this process's PATH, unless it is there already; 0 on success. */
JNIEXPORT jlong JNICALL FN(nAppendToPath)(JNIEnv *env, jobject self, jstring path)
{
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	const char *old = getenv("PATH");
	size_t len = (old ? strlen(old) : 0) + strlen(p) + 2;
	char *joined = malloc(len);
	int rc = 1;
	if (joined != NULL) {
		char *search = malloc(len + 2);
		if (search != NULL) {
			snprintf(search, len + 2, ":%s:", old ? old : "");
			char needle[4096];
			snprintf(needle, sizeof needle, ":%s:", p);
			if (strstr(search, needle) != NULL)
				rc = 0;
			free(search);
		}
		if (rc != 0) {
			snprintf(joined, len, "%s%s%s", old ? old : "", old && *old ? ":" : "", p);
			rc = setenv("PATH", joined, 1) == 0 ? 0 : 1;
		}
		free(joined);
	}
	(*env)->ReleaseStringUTFChars(env, path, p);
	return rc;
}
