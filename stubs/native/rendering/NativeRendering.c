/*
 * STAND-IN for the native "NativeRendering" library, which cannot be had: the JNI side of
 * com.milador.api.RendererImpl. It hands each native call to the renderdll stand-in engine
 * (renderdll.c). The connection handler and file cache of the real library fetch remote
 * backgrounds; this stand-in reads local background files only, so their handles hold nothing.
 * Built from source with gcc at build time (app/pom.xml); no binary is checked in.
 */
#include <jni.h>

#include "renderdll.h"

#define RENDERER(name) Java_com_milador_api_RendererImpl_##name

static int lastHandle = 0;

JNIEXPORT jint JNICALL RENDERER(createPixMap)(JNIEnv *env, jobject self, jint width, jint height, jshort depth) {
	return rd_create_pixmap(width, height);
}

JNIEXPORT jint JNICALL RENDERER(createStrokeRendererDouble)(JNIEnv *env, jobject self, jint pixmap,
		jdouble x0, jdouble y0, jdouble x1, jdouble y1) {
	return rd_create_renderer(pixmap, x0, y0, x1, y1);
}

JNIEXPORT jint JNICALL RENDERER(renderBackground)(JNIEnv *env, jobject self, jint cache, jint picture, jint pixmap,
		jfloat x, jfloat y, jfloat width, jfloat height) {
	return rd_render_background(picture, pixmap);
}

JNIEXPORT void JNICALL RENDERER(renderStrokes)(JNIEnv *env, jobject self, jint renderer, jbyteArray data) {
	jsize length = (*env)->GetArrayLength(env, data);
	jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
	rd_render_strokes(renderer, (const unsigned char *) bytes, length);
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
}

JNIEXPORT void JNICALL RENDERER(setStrokeRendererStyle)(JNIEnv *env, jobject self, jint renderer, jshort style) {
	rd_set_style(renderer, style);
}

JNIEXPORT void JNICALL RENDERER(setStrokeRendererJoin)(JNIEnv *env, jobject self, jint renderer, jshort join) {
	rd_set_join(renderer, join);
}

JNIEXPORT void JNICALL RENDERER(setStrokeRendererUseForce)(JNIEnv *env, jobject self, jint renderer, jboolean use) {
	rd_set_use_force(renderer, use);
}

JNIEXPORT jint JNICALL RENDERER(encode)(JNIEnv *env, jobject self, jint pixmap, jstring file, jint quality, jint trueColor) {
	const char *path = (*env)->GetStringUTFChars(env, file, NULL);
	int result = rd_encode(pixmap, path);
	(*env)->ReleaseStringUTFChars(env, file, path);
	return result;
}

JNIEXPORT void JNICALL RENDERER(destroyPixMap)(JNIEnv *env, jobject self, jint pixmap) {
	rd_destroy_pixmap(pixmap);
}

JNIEXPORT void JNICALL RENDERER(destroyStrokeRenderer)(JNIEnv *env, jobject self, jint renderer) {
	rd_destroy_renderer(renderer);
}

JNIEXPORT jint JNICALL RENDERER(createConnHandler)(JNIEnv *env, jobject self, jint bufferSize, jint valid, jint timeout) {
	return ++lastHandle;
}

JNIEXPORT void JNICALL RENDERER(destroyConnHandler)(JNIEnv *env, jobject self, jint handle) {
}

JNIEXPORT jint JNICALL RENDERER(createFileCache)(JNIEnv *env, jobject self, jstring path, jint connHandle,
		jint maxSizeKB, jint maxFiles) {
	return ++lastHandle;
}

JNIEXPORT void JNICALL RENDERER(destroyFileCache)(JNIEnv *env, jobject self, jint handle) {
}

JNIEXPORT jint JNICALL RENDERER(createBackgroundCache)(JNIEnv *env, jobject self, jint fileCache, jint sizeKB,
		jint pictures, jint backgrounds) {
	return ++lastHandle;
}

JNIEXPORT jint JNICALL RENDERER(addToBackgroundCache)(JNIEnv *env, jobject self, jint cache, jstring location,
		jstring authorization, jint picture, jint timeout, jint keepOnServer, jint x, jint y, jint width, jint height,
		jint valid, jint x0, jint y0, jint x1, jint y1) {
	const char *path = (*env)->GetStringUTFChars(env, location, NULL);
	int result = rd_add_background(path);
	(*env)->ReleaseStringUTFChars(env, location, path);
	return result;
}

JNIEXPORT void JNICALL RENDERER(destroyBackgroundCache)(JNIEnv *env, jobject self, jint cache) {
	rd_clear_backgrounds();
}
