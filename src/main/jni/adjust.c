/* sqlAdjustNegativeBatch: after login (when the system parameter asks for it), after a sale is
 * approved or settled, and every 30 minutes. The account set moves outgoing lines off the batches
 * they took below zero onto the goods' other batches in stock (f_adjust_negative_batch, 55_sales.sql). */
#include "phbms.h"

JNIEXPORT jint JNICALL Java_com_zalvilio_phbmscloud_MainActivity_sqlAdjustNegativeBatch(JNIEnv *env, jobject self, jobject info)
{
	phbms_lock();
	PGconn *conn = db_login(env, info);
	PGresult *res = conn ? db_exec(conn, "SELECT f_adjust_negative_batch()", 0, NULL, 0) : NULL;
	int ok = res != NULL;
	if (conn)
		jset_str(env, info, "mErrMsg", ok ? "" : db_error());
	PQclear(res);
	phbms_unlock();
	return ok;
}
