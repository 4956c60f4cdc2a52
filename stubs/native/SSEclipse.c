/*
 * Stand-in for the native bridge library "SSEclipse" on Linux: on Windows the maker's library
 * connected the plug-in to the external modelling tool. Here each native method of
 * org.galnetia.eaintegration.Application calls the static method of the same name of the Java
 * stand-in standin.ea.ModelTool, with the Application object (declared as Object) first, then the
 * native's own parameters, and returns its result. A pending Java exception is left to the JVM,
 * which rethrows it in the caller.
 *
 * Build: gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux
 *            -o libSSEclipse.so stubs/native/SSEclipse.c
 */
#include <jni.h>

#define OBJ "Ljava/lang/Object;"
#define STR "Ljava/lang/String;"

/* FindClass inside a native method uses the class loader of Application, which sees standin.ea. */
static jclass tool(JNIEnv *env, jmethodID *method, const char *name, const char *signature)
{
	jclass cls = (*env)->FindClass(env, "standin/ea/ModelTool");
	*method = cls == NULL ? NULL : (*env)->GetStaticMethodID(env, cls, name, signature);
	return cls;
}

#define FORWARD(kind, name, signature, ...) \
	jmethodID m; \
	jclass c = tool(env, &m, name, "(" OBJ signature); \
	if (m == NULL) \
		return 0; \
	return (*env)->CallStatic##kind##Method(env, c, m, self, ##__VA_ARGS__)

#define FORWARD_VOID(name, signature, ...) \
	jmethodID m; \
	jclass c = tool(env, &m, name, "(" OBJ signature); \
	if (m != NULL) \
		(*env)->CallStaticVoidMethod(env, c, m, self, ##__VA_ARGS__)

#define NATIVE(type, name) JNIEXPORT type JNICALL Java_org_galnetia_eaintegration_Application_##name

NATIVE(jint, CheckLicence)(JNIEnv *env, jobject self)
{
	FORWARD(Int, "CheckLicence", ")I");
}

NATIVE(jint, CreateArchitect)(JNIEnv *env, jobject self)
{
	FORWARD(Int, "CreateArchitect", ")I");
}

NATIVE(jint, CloseArchitect)(JNIEnv *env, jobject self)
{
	FORWARD(Int, "CloseArchitect", ")I");
}

NATIVE(jint, GetBuildNumber)(JNIEnv *env, jobject self)
{
	FORWARD(Int, "GetBuildNumber", ")I");
}

NATIVE(jstring, GetDataPath)(JNIEnv *env, jobject self)
{
	FORWARD(Object, "GetDataPath", ")" STR);
}

NATIVE(jboolean, CreateModel)(JNIEnv *env, jobject self, jstring path, jlong owner)
{
	FORWARD(Boolean, "CreateModel", STR "J)Z", path, owner);
}

NATIVE(jboolean, ConnectServer)(JNIEnv *env, jobject self, jstring path, jlong owner)
{
	FORWARD(Boolean, "ConnectServer", STR "J)Z", path, owner);
}

NATIVE(jint, GetExternal)(JNIEnv *env, jobject self, jint ppdispatch)
{
	FORWARD(Int, "GetExternal", "I)I", ppdispatch);
}

NATIVE(void, BringToFront)(JNIEnv *env, jobject self, jint handle)
{
	FORWARD_VOID("BringToFront", "I)V", handle);
}

NATIVE(jstring, CustomCommand)(JNIEnv *env, jobject self, jstring cls, jstring cmd, jstring parameters)
{
	FORWARD(Object, "CustomCommand", STR STR STR ")" STR, cls, cmd, parameters);
}

NATIVE(jint, IsRunning)(JNIEnv *env, jobject self)
{
	FORWARD(Int, "IsRunning", ")I");
}

NATIVE(jstring, GetConnectionString)(JNIEnv *env, jobject self)
{
	FORWARD(Object, "GetConnectionString", ")" STR);
}

NATIVE(jint, CloseProject)(JNIEnv *env, jobject self)
{
	FORWARD(Int, "CloseProject", ")I");
}

NATIVE(void, TempDebug)(JNIEnv *env, jobject self, jint hwnd)
{
	FORWARD_VOID("TempDebug", "I)V", hwnd);
}
