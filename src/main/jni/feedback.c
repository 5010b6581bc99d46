/* Feedback to the vendor through the cloud: this station's messages and the replies to them. */
#include "phbms.h"

static int committed(JNIEnv *env, jobject info, jobject obj, const PGresult *res)
{
	int ret = !res ? 0 : PQntuples(res) ? 1 : -999999;
	if (ret == 1)
		jset_int(env, info, "mReservedInt", text_int(cell_text(res, 0, 0)));
	jset_str(env, info, "mErrMsg", ret == 1 ? cell_text(res, 0, 1) : res ? "" : db_error());
	return ret;
}

/* 1 with the new row's time in mErrMsg and its id in mReservedInt; -999999 when the station's last
 * message is less than 30 s old; 0 on failure with mErrMsg. */
JNI(cloudCommitFeedBack)(JNIEnv *env, jobject self, jobject info, jstring text)
{
	return cloud(env, info, "SELECT c_feedback_id, c_time FROM cloud_commit_feedback($1, $2)", 1, &text, NULL, NULL, 0, committed);
}

static int feedback_rows(JNIEnv *env, jobject info, jobject adapter, const PGresult *res)
{
	int ret = res ? PQntuples(res) : -1;
	for (int r = 0; r < ret; r++)
		feedback_add_row(env, adapter, text_int(cell_text(res, r, 0)), text_int(cell_text(res, r, 1)),
		                 cell_text(res, r, 2), cell_text(res, r, 3));
	if (!res)
		jset_str(env, info, "mErrMsg", db_error());
	return ret;
}

/* (info, adapter, first record id to fetch, 0, "", ""): appends those rows; their count, or -1 with
 * mErrMsg. */
JNI(cloudRetrieveFeedBackRcd)(JNIEnv *env, jobject self, jobject info, jobject adapter, jint from_id,
                              jint page, jstring filter, jstring sql)
{
	jstring from = int_jstr(env, from_id);
	return cloud(env, info, "SELECT c_feedback_id, c_type, c_text, c_time FROM cloud_feedback($1, $2)", 1, &from, adapter,
	             NULL, 0, feedback_rows);
}
