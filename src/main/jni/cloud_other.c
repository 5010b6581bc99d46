/* OtherMenu's natives: password change and reset, stations of the account set and joining one,
 * recharge bills and the Alipay parameters, day transfer. The arguments are named by what the
 * callers pass (some differ from the declared names). */
#include <stdlib.h>
#include <string.h>
#include "phbms.h"

/* (registration password, "", "", user number, new password): no LoginInfo, no message. */
JNI(cloudResetPsw)(JNIEnv *env, jobject self, jstring regist_psw, jstring s2, jstring s3, jstring user_no, jstring psw)
{
	return cloud(env, NULL, "SELECT cloud_reset_psw($1, $2, $3, $4)", 3, (jstring[]){ regist_psw, user_no, psw }, NULL, NULL, 0, NULL);
}

/* (login, "", registration number of the station to add): 1 with the check code in mErrMsg. */
JNI(cloudStartStationAdd)(JNIEnv *env, jobject self, jobject info, jstring psw, jstring regist_no)
{
	static const struct field_map code[] = { { "mErrMsg", "code", 'S' } };
	return cloud(env, info, "SELECT cloud_start_station_add($1, $2) AS code", 1, &regist_no, info, code, 1, NULL);
}

/* (login, account set name, check code). */
JNI(cloudAddThisStationToDbs)(JNIEnv *env, jobject self, jobject info, jstring db_name, jstring check_code)
{
	return cloud(env, info, "SELECT cloud_add_station_to_db($1, $2, $3)", 2, (jstring[]){ db_name, check_code }, NULL, NULL, 0, NULL);
}

/* (login, registration number of the receiving station, days). */
JNI(cloudTransferValidDays)(JNIEnv *env, jobject self, jobject info, jstring regist_no, jint days)
{
	jstring s[] = { regist_no, int_jstr(env, days) };
	return cloud(env, info, "SELECT cloud_transfer_valid_days($1, $2, $3::integer)", 2, s, NULL, NULL, 0, NULL);
}

/* (login, pay mode, yuan): 1 with the bill number in mErrMsg and its id in mReservedInt. */
JNI(cloudMakeRechargeOrderBill)(JNIEnv *env, jobject self, jobject info, jstring pay_mode, jint amount)
{
	static const struct field_map bill[] = { { "mErrMsg", "bill_no", 'S' }, { "mReservedInt", "bill_id", 'I' } };
	jstring s[] = { pay_mode, int_jstr(env, amount) };
	return cloud(env, info, "SELECT * FROM cloud_make_recharge_bill($1, $2, $3::integer)", 2, s, info, bill, 2, NULL);
}

JNI(cloudGetAliPayPara)(JNIEnv *env, jobject self, jobject info, jobject para)
{
	static const struct field_map fields[] = {
		{ "mPartner", "partner", 'S' }, { "mPayAccount", "pay_account", 'S' }, { "mRsaPrivate", "rsa_private", 'S' },
	};
	return cloud(env, info, "SELECT * FROM cloud_alipay_para($1)", 0, NULL, para, fields, 3, NULL);
}

/* (login, bill id, bill number, "333", local time yyyy-MM-dd HH:mm:ss). */
JNI(cloudConfirmRechargeOrderBill)(JNIEnv *env, jobject self, jobject info, jint bill_id, jstring bill_no,
                                   jstring mode, jstring time)
{
	jstring s[] = { int_jstr(env, bill_id), bill_no, mode, time };
	return cloud(env, info, "SELECT cloud_confirm_recharge_bill($1, $2::integer, $3, $4, $5)", 4, s, NULL, NULL, 0, NULL);
}

/* "删除云资料": the cloud deletes the station with this id from this station's account set and no
 * longer gives that account set to the device it was. */
JNI(sqlRemoveStation)(JNIEnv *env, jobject self, jobject info, jint station_id)
{
	jstring s = int_jstr(env, station_id);
	return cloud(env, info, "SELECT cloud_remove_station($1, $2::integer)", 1, &s, NULL, NULL, 0, NULL);
}

/* The logged-in user's password, when the old one is right. */
JNI(sqlChangePassword)(JNIEnv *env, jobject self, jobject info, jstring old_psw, jstring new_psw)
{
	int ret = 0;
	phbms_lock();
	PGconn *conn = db_login(env, info);
	if (conn) {
		char *user = jget_text(env, info, "mUserId", 'I'), *o = jstr_utf8(env, old_psw), *n = jstr_utf8(env, new_psw);
		const char *params[] = { user, o, n };
		PGresult *res = db_exec(conn, "UPDATE t_emp SET c_password = $3 WHERE c_emp_id = $1 AND c_password = $2", 3, params, 0);
		ret = res && strcmp(PQcmdTuples(res), "1") == 0;
		jset_str(env, info, "mErrMsg", ret ? "" : res ? "原密码错误!" : db_error());
		PQclear(res);
		free(user), free(o), free(n);
	}
	phbms_unlock();
	return ret;
}
