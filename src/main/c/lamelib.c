/*
 * JNI side of com.ixtebex.media.LameLib over LAME: one encoder at a time.
 */
#include <jni.h>
#include <lame/lame.h>

static lame_t lame;

JNIEXPORT jint JNICALL Java_com_ixtebex_media_LameLib_initializeEncoder(JNIEnv *env, jclass cls, jint sampleRate, jint channels) {
	lame = lame_init();
	if (lame == NULL) {
		return -1;
	}
	lame_set_in_samplerate(lame, sampleRate);
	lame_set_out_samplerate(lame, sampleRate);
	lame_set_num_channels(lame, channels);
	return 0;
}

/* The preset is the last setting, so the parameters are applied here. */
JNIEXPORT void JNICALL Java_com_ixtebex_media_LameLib_setEncoderPreset(JNIEnv *env, jclass cls, jint preset) {
	lame_set_preset(lame, preset);
	lame_init_params(lame);
}

JNIEXPORT jint JNICALL Java_com_ixtebex_media_LameLib_encode(JNIEnv *env, jclass cls, jshortArray left, jshortArray right, jint samples, jbyteArray mp3buffer, jint mp3BufferSize) {
	jshort *l = (*env)->GetShortArrayElements(env, left, NULL);
	jshort *r = (*env)->GetShortArrayElements(env, right, NULL);
	jbyte *out = (*env)->GetByteArrayElements(env, mp3buffer, NULL);
	int ret = lame_encode_buffer(lame, l, r, samples, (unsigned char *) out, mp3BufferSize);
	(*env)->ReleaseShortArrayElements(env, left, l, JNI_ABORT);
	(*env)->ReleaseShortArrayElements(env, right, r, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, mp3buffer, out, 0);
	return ret;
}

JNIEXPORT jint JNICALL Java_com_ixtebex_media_LameLib_flushEncoder(JNIEnv *env, jclass cls, jbyteArray mp3buffer, jint mp3BufferSize) {
	jbyte *out = (*env)->GetByteArrayElements(env, mp3buffer, NULL);
	int ret = lame_encode_flush(lame, (unsigned char *) out, mp3BufferSize);
	(*env)->ReleaseByteArrayElements(env, mp3buffer, out, 0);
	return ret;
}

JNIEXPORT jint JNICALL Java_com_ixtebex_media_LameLib_closeEncoder(JNIEnv *env, jclass cls) {
	int ret = lame_close(lame);
	lame = NULL;
	return ret;
}
