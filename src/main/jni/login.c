/* Login info kept on the device, the login itself and the system parameters. */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "phbms.h"

/* The login info file: one "field=value" line per saved LoginInfo field. */
static const char *const saved_fields[] = { "mServer", "mDbName", "mUserNo" };

JNI(readLoginInfo)(JNIEnv *env, jobject self, jobject info)
{
	phbms_lock();
	char *path = device_path("login"), line[1024];
	FILE *f = fopen(path, "r");
	while (f && fgets(line, sizeof line, f)) {
		line[strcspn(line, "\r\n")] = 0;
		char *eq = strchr(line, '=');
		for (size_t i = 0; eq && i < sizeof saved_fields / sizeof *saved_fields; i++)
			if (!strncmp(line, saved_fields[i], eq - line) && !saved_fields[i][eq - line])
				jset_str(env, info, saved_fields[i], eq + 1);
	}
	if (f)
		fclose(f);
	free(path);
	phbms_unlock();
	return f != NULL;
}

JNI(saveLoginInfo)(JNIEnv *env, jobject self, jobject info)
{
	phbms_lock();
	char *path = device_path("login");
	FILE *f = fopen(path, "w");
	for (size_t i = 0; f && i < sizeof saved_fields / sizeof *saved_fields; i++) {
		char *v = jget_text(env, info, saved_fields[i], 'S');
		fprintf(f, "%s=%s\n", saved_fields[i], v);
		free(v);
	}
	int ok = f && !fclose(f);
	free(path);
	phbms_unlock();
	return ok;
}

static const struct field_map login_fields[] = {
	{ "mUserId", "user_id", 'I' }, { "mUserName", "user_name", 'S' },
	{ "mUserGroupId", "usergroup_id", 'I' }, { "mUserGroupName", "usergroup_name", 'S' },
	{ "mShopId", "shop_id", 'I' }, { "mDepartId", "depart_id", 'I' }, { "mStationId", "station_id", 'I' },
	{ "mMultyDepart", "multy_depart", 'I' }, { "mIsHeader", "is_header", 'I' },
	{ "mShowInPrice", "show_in_price", 'Z' },
};

/* p_login answers the user with this number and password, or fails with the server's message. */
JNI(login)(JNIEnv *env, jobject self, jobject info)
{
	int ret = 0;
	phbms_lock();
	PGconn *conn = db_login(env, info);
	if (conn) {
		char *no = jget_text(env, info, "mUserNo", 'S'), *psw = jget_text(env, info, "mPsw", 'S');
		const char *params[] = { no, psw, station_regist_no() };
		PGresult *res = db_exec(conn, "SELECT * FROM p_login($1, $2, $3)", 3, params, 0);
		if (res) {
			fields_from_row(env, info, login_fields, sizeof login_fields / sizeof *login_fields, res, 0);
			ret = 1;
		}
		jset_str(env, info, "mErrMsg", ret ? "" : db_error());
		PQclear(res);
		free(no);
		free(psw);
	}
	phbms_unlock();
	return ret;
}

static const struct field_map para_fields[] = {
	{ "mShopName", "c_shop_name", 'S' }, { "mAddress", "c_address", 'S' },
	{ "mPhoneNumber", "c_phone_number", 'S' }, { "mQQ", "c_qq", 'S' }, { "mWeiXin", "c_weixin", 'S' },
	{ "mPrintAddress", "c_print_address", 'I' }, { "mPrintPhoneNumber", "c_print_phone_number", 'I' },
	{ "mEnableNegativeStore", "c_enable_negative_store", 'I' },
	{ "mAutoAdjustNegativeBatch", "c_auto_adjust_negative_batch", 'I' },
	{ "mNotAllowChangePriceOnWholesale", "c_not_allow_change_price_on_wholesale", 'I' },
};
#define PARA_COUNT (int)(sizeof para_fields / sizeof *para_fields)

JNI(sqlGetSystemPara)(JNIEnv *env, jobject self, jobject info, jobject para)
{
	int ret = 0;
	phbms_lock();
	PGconn *conn = db_login(env, info);
	PGresult *res = conn ? db_exec(conn, "SELECT * FROM t_system_para ORDER BY c_system_para_id LIMIT 1", 0, NULL, 0) : NULL;
	if (res && PQntuples(res) == 1) {
		fields_from_row(env, para, para_fields, PARA_COUNT, res, 0);
		ret = 1;
	} else if (conn)
		jset_str(env, info, "mErrMsg", res ? "没有系统参数!" : db_error());
	PQclear(res);
	phbms_unlock();
	return ret;
}

JNI(sqlSaveSystemPara)(JNIEnv *env, jobject self, jobject info, jobject para)
{
	int ret = 0;
	phbms_lock();
	PGconn *conn = db_login(env, info);
	if (conn) {
		char *values[PARA_COUNT], *sets = strdup("");
		for (int i = 0; i < PARA_COUNT; i++) {
			values[i] = jget_text(env, para, para_fields[i].field, para_fields[i].type);
			char *s = str_printf("%s%s%s = $%d", sets, i ? ", " : "", para_fields[i].column, i + 1);
			free(sets);
			sets = s;
		}
		char *sql = str_printf("UPDATE t_system_para SET %s", sets);
		PGresult *res = db_exec(conn, sql, PARA_COUNT, (const char *const *)values, 0);
		ret = res != NULL;
		jset_str(env, info, "mErrMsg", ret ? "" : db_error());
		PQclear(res);
		free(sql);
		free(sets);
		for (int i = 0; i < PARA_COUNT; i++)
			free(values[i]);
	}
	phbms_unlock();
	return ret;
}
