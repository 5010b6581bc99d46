/* The start image, the cloud's directory answer and the registration of this station. */
#include <stdio.h>
#include "phbms.h"

static char g_regist_no[64];

const char *station_regist_no(void) { return g_regist_no; }

/* The path MainActivity reads the start image from. */
#define START_IMAGE "/sdcard/PHBMSCloud/StartImg.jpg"

JNI(downLoadFirstPicture)(JNIEnv *env, jobject self)
{
	int ret = 0;
	phbms_lock();
	PGconn *conn = db_cloud();
	PGresult *res = conn ? db_exec(conn, "SELECT cloud_start_image()", 0, NULL, 1) : NULL;
	if (res && !PQgetisnull(res, 0, 0) && PQgetlength(res, 0, 0) > 0)
		ret = write_file(START_IMAGE, PQgetvalue(res, 0, 0), PQgetlength(res, 0, 0));
	PQclear(res);
	phbms_unlock();
	return ret;
}

static const struct field_map cloud_fields[] = {
	{ "mServer", "server", 'S' }, { "mDbName", "db_name", 'S' }, { "mStationRegistNo", "regist_no", 'S' },
	{ "mHasCloudDB", "has_cloud_db", 'I' }, { "mLeftDays", "left_days", 'I' }, { "mIsExpired", "is_expired", 'Z' },
};

static int server_got(JNIEnv *env, jobject info, jobject obj, const PGresult *res)
{
	if (res) {
		fields_from_row(env, info, cloud_fields, sizeof cloud_fields / sizeof *cloud_fields, res, 0);
		snprintf(g_regist_no, sizeof g_regist_no, "%s", PQgetvalue(res, 0, PQfnumber(res, "regist_no")));
	}
	jset_str(env, info, "mErrMsg", res ? "" : db_error());
	return res != NULL;
}

JNI(cloudGetServerAndDbName)(JNIEnv *env, jobject self, jstring app, jobject info)
{
	return cloud(env, info, "SELECT * FROM cloud_get_server_and_db($1, $2)", 1, &app, NULL, NULL, 0, server_got);
}

static int registered(JNIEnv *env, jobject info, jobject obj, const PGresult *res)
{
	if (!res)
		fprintf(stderr, "cloudRegist: %s\n", db_error());
	return res != NULL;
}

/* The arguments as the callers give them: app name, registration password, "", e-mail, "". */
JNI(cloudRegist)(JNIEnv *env, jobject self, jstring app, jstring psw, jstring regist_no, jstring email, jstring psw_return)
{
	return cloud(env, NULL, "SELECT cloud_regist($1, $2, $3, $4)", 3, (jstring[]){ app, psw, email }, NULL, NULL, 0, registered);
}
