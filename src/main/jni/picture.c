/* Goods pictures: the JPEG GoodsPicture keeps at its fixed path, to and from t_goods_picture of the
 * account set (one picture per goods). */
#include <stdio.h>
#include <stdlib.h>
#include "phbms.h"

#define GOODS_JPG "/sdcard/PHBMSCloud/Goods.jpg"

/* Stores Goods.jpg as the goods' picture: 1, -1 without a readable file, 0 when the database fails
 * (mErrMsg). */
JNI(sqlUploadGoodsPicutreToDbs)(JNIEnv *env, jobject self, jobject info, jint goods)
{
	FILE *f = fopen(GOODS_JPG, "rb");
	if (!f)
		return -1;
	size_t n = 0, cap = 65536;
	unsigned char *data = malloc(cap);
	for (size_t got; (got = fread(data + n, 1, cap - n, f)) > 0;)
		if ((n += got) == cap)
			data = realloc(data, cap *= 2);
	fclose(f);
	char *hex = malloc(2 * n + 1), id[16];
	for (size_t i = 0; i < n; i++)
		sprintf(hex + 2 * i, "%02x", data[i]);
	hex[2 * n] = 0;
	snprintf(id, sizeof id, "%d", goods);
	const char *params[] = { id, hex };
	phbms_lock();
	PGconn *conn = db_login(env, info);
	PGresult *res = conn ? db_exec(conn, "INSERT INTO t_goods_picture (c_goods_id, c_picture) VALUES ($1, decode($2, 'hex')) "
	                               "ON CONFLICT (c_goods_id) DO UPDATE SET c_picture = EXCLUDED.c_picture, c_time = localtimestamp(0)",
	                               2, params, 0) : NULL;
	if (conn)
		jset_str(env, info, "mErrMsg", res ? "" : db_error());
	PQclear(res);
	phbms_unlock();
	free(data);
	free(hex);
	return res != NULL;
}

/* Writes the goods' picture to Goods.jpg: 1, -1 when it has none, 0 on a failure. */
JNI(sqlDownloadGoodsPicutreFromDbs)(JNIEnv *env, jobject self, jobject info, jint goods)
{
	char id[16];
	snprintf(id, sizeof id, "%d", goods);
	const char *params[] = { id };
	int ret = 0;
	phbms_lock();
	PGconn *conn = db_login(env, info);
	PGresult *res = conn ? db_exec(conn, "SELECT c_picture FROM t_goods_picture WHERE c_goods_id = $1", 1, params, 1) : NULL;
	if (res)
		ret = !PQntuples(res) ? -1 : write_file(GOODS_JPG, PQgetvalue(res, 0, 0), PQgetlength(res, 0, 0));
	if (conn)
		jset_str(env, info, "mErrMsg", res ? "" : db_error());
	PQclear(res);
	phbms_unlock();
	return ret;
}
