/* JNI helpers: strings, holder fields, list adapters (see phbms.h). */
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "phbms.h"

char *str_printf(const char *fmt, ...)
{
	va_list ap;
	va_start(ap, fmt);
	int n = vsnprintf(NULL, 0, fmt, ap);
	va_end(ap);
	char *s = malloc(n + 1);
	va_start(ap, fmt);
	vsnprintf(s, n + 1, fmt, ap);
	va_end(ap);
	return s;
}

char *jstr_utf8(JNIEnv *env, jstring s)
{
	if (s == NULL)
		return strdup("");
	jsize n = (*env)->GetStringLength(env, s);
	const jchar *u = (*env)->GetStringChars(env, s, NULL);
	unsigned char *out = malloc(n * 3 + 1), *p = out;
	for (jsize i = 0; i < n; i++) {
		unsigned c = u[i];
		if (c >= 0xD800 && c < 0xDC00 && i + 1 < n && u[i + 1] >= 0xDC00 && u[i + 1] < 0xE000)
			c = 0x10000 + ((c - 0xD800) << 10) + (u[++i] - 0xDC00);
		if (c < 0x80)
			*p++ = c;
		else if (c < 0x800) {
			*p++ = 0xC0 | c >> 6;
			*p++ = 0x80 | (c & 0x3F);
		} else if (c < 0x10000) {
			*p++ = 0xE0 | c >> 12;
			*p++ = 0x80 | (c >> 6 & 0x3F);
			*p++ = 0x80 | (c & 0x3F);
		} else {
			*p++ = 0xF0 | c >> 18;
			*p++ = 0x80 | (c >> 12 & 0x3F);
			*p++ = 0x80 | (c >> 6 & 0x3F);
			*p++ = 0x80 | (c & 0x3F);
		}
	}
	*p = 0;
	(*env)->ReleaseStringChars(env, s, u);
	return (char *)out;
}

jstring utf8_jstr(JNIEnv *env, const char *s)
{
	const unsigned char *p = (const unsigned char *)(s ? s : "");
	size_t len = strlen((const char *)p);
	jchar *u = malloc((len + 1) * sizeof(jchar));
	jsize n = 0;
	while (*p) {
		unsigned c = *p, need = c < 0x80 ? 0 : c < 0xC2 ? 9 : c < 0xE0 ? 1 : c < 0xF0 ? 2 : c < 0xF5 ? 3 : 9;
		if (need == 9) {
			u[n++] = 0xFFFD;
			p++;
			continue;
		}
		c = need ? c & (0x3F >> need) : c;
		unsigned k = 1;
		for (; k <= need && (p[k] & 0xC0) == 0x80; k++)
			c = c << 6 | (p[k] & 0x3F);
		p += k;
		if (k <= need)
			u[n++] = 0xFFFD;
		else if (c >= 0x10000) {
			u[n++] = 0xD800 + ((c - 0x10000) >> 10);
			u[n++] = 0xDC00 + ((c - 0x10000) & 0x3FF);
		} else
			u[n++] = c;
	}
	jstring js = (*env)->NewString(env, u, n);
	free(u);
	return js;
}

jstring int_jstr(JNIEnv *env, int value)
{
	char text[16];
	snprintf(text, sizeof text, "%d", value);
	return (*env)->NewStringUTF(env, text);
}

static jfieldID field(JNIEnv *env, jobject obj, const char *name, char type)
{
	char sig[2] = { type, 0 };
	jclass cls = (*env)->GetObjectClass(env, obj);
	jfieldID id = (*env)->GetFieldID(env, cls, name, type == 'S' ? "Ljava/lang/String;" : sig);
	(*env)->DeleteLocalRef(env, cls);
	return id;
}

char *jget_text(JNIEnv *env, jobject obj, const char *name, char type)
{
	jfieldID id = field(env, obj, name, type);
	switch (type) {
	case 'S': {
		jstring s = (*env)->GetObjectField(env, obj, id);
		char *t = jstr_utf8(env, s);
		(*env)->DeleteLocalRef(env, s);
		return t;
	}
	case 'I': return str_printf("%d", (*env)->GetIntField(env, obj, id));
	case 'J': return str_printf("%lld", (long long)(*env)->GetLongField(env, obj, id));
	case 'Z': return str_printf("%d", (*env)->GetBooleanField(env, obj, id) ? 1 : 0);
	case 'B': return str_printf("%d", (*env)->GetByteField(env, obj, id));
	default: return str_printf("%.17g", (*env)->GetDoubleField(env, obj, id));
	}
}

void jset_text(JNIEnv *env, jobject obj, const char *name, char type, const char *text)
{
	jfieldID id = field(env, obj, name, type);
	text = text ? text : "";
	switch (type) {
	case 'S': {
		jstring s = utf8_jstr(env, text);
		(*env)->SetObjectField(env, obj, id, s);
		(*env)->DeleteLocalRef(env, s);
		break;
	}
	case 'I': (*env)->SetIntField(env, obj, id, text_int(text)); break;
	case 'J': (*env)->SetLongField(env, obj, id, (jlong)strtod(text, NULL)); break;
	case 'Z': (*env)->SetBooleanField(env, obj, id, text[0] == 't' || strtod(text, NULL) != 0); break;
	case 'B': (*env)->SetByteField(env, obj, id, (jbyte)text_int(text)); break;
	default: (*env)->SetDoubleField(env, obj, id, strtod(text, NULL));
	}
}

int jget_int(JNIEnv *env, jobject obj, const char *name)
{
	return (*env)->GetIntField(env, obj, field(env, obj, name, 'I'));
}

void jset_int(JNIEnv *env, jobject obj, const char *name, int value)
{
	(*env)->SetIntField(env, obj, field(env, obj, name, 'I'), value);
}

void jset_str(JNIEnv *env, jobject obj, const char *name, const char *text)
{
	jset_text(env, obj, name, 'S', text);
}

char **adapter_columns(JNIEnv *env, jobject adapter, int *n)
{
	jclass cls = (*env)->GetObjectClass(env, adapter);
	jmethodID count = (*env)->GetMethodID(env, cls, "GetColumnCount", "()I");
	jmethodID name = (*env)->GetMethodID(env, cls, "GetColumnNameInDb", "(I)Ljava/lang/String;");
	*n = (*env)->CallIntMethod(env, adapter, count);
	char **cols = malloc((*n + 1) * sizeof(char *));
	for (int i = 0; i < *n; i++) {
		jstring s = (*env)->CallObjectMethod(env, adapter, name, i);
		cols[i] = jstr_utf8(env, s);
		(*env)->DeleteLocalRef(env, s);
	}
	(*env)->DeleteLocalRef(env, cls);
	return cols;
}

void free_strs(char **strs, int n)
{
	for (int i = 0; i < n; i++)
		free(strs[i]);
	free(strs);
}

void adapter_add_row(JNIEnv *env, jobject adapter, int id, const char *const *cells, int n)
{
	(*env)->PushLocalFrame(env, n + 8);
	jclass list_cls = (*env)->FindClass(env, "java/util/ArrayList");
	jobject list = (*env)->NewObject(env, list_cls, (*env)->GetMethodID(env, list_cls, "<init>", "(I)V"), n);
	jmethodID add = (*env)->GetMethodID(env, list_cls, "add", "(Ljava/lang/Object;)Z");
	for (int i = 0; i < n; i++) {
		jstring s = utf8_jstr(env, cells[i]);
		(*env)->CallBooleanMethod(env, list, add, s);
		(*env)->DeleteLocalRef(env, s);
	}
	jclass cls = (*env)->GetObjectClass(env, adapter);
	(*env)->CallVoidMethod(env, adapter, (*env)->GetMethodID(env, cls, "addOneRow", "(ILjava/util/ArrayList;)V"), id, list);
	(*env)->PopLocalFrame(env, NULL);
}

jlong adapter_row_id(JNIEnv *env, jobject adapter, int row)
{
	jclass cls = (*env)->GetObjectClass(env, adapter);
	jlong id = (*env)->CallLongMethod(env, adapter, (*env)->GetMethodID(env, cls, "getItemId", "(I)J"), row);
	(*env)->DeleteLocalRef(env, cls);
	return id;
}

int adapter_result(JNIEnv *env, jobject adapter, int ret, const char *msg)
{
	jset_int(env, adapter, "m_iResult", ret);
	jset_str(env, adapter, "m_strErrMsg", msg);
	return ret;
}

void feedback_add_row(JNIEnv *env, jobject adapter, int id, int type, const char *text, const char *time)
{
	(*env)->PushLocalFrame(env, 8);
	jclass cls = (*env)->GetObjectClass(env, adapter);
	jmethodID add = (*env)->GetMethodID(env, cls, "addOneRow", "(IILjava/lang/String;Ljava/lang/String;)I");
	(*env)->CallIntMethod(env, adapter, add, id, type, utf8_jstr(env, text), utf8_jstr(env, time));
	(*env)->PopLocalFrame(env, NULL);
}
