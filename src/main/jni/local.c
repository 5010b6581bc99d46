/* Drafts kept on the device: local documents (DocuInfo) and their goods lines (GoodsRcdInfo), in the
 * SQLite file "drafts.db" of device_dir(), opened for each call (the directory may be emptied
 * meanwhile). Ids are never reused within the file. */
#include <stdarg.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include "phbms.h"

static const char schema[] =
	"CREATE TABLE IF NOT EXISTS docu (id INTEGER PRIMARY KEY AUTOINCREMENT, type INT, vendor INT, client INT,"
	" user INT, emp INT, shop INT, depart INT, shop1 INT DEFAULT 0, depart1 INT DEFAULT 0, member INT DEFAULT 0,"
	" memo TEXT DEFAULT '', time_create TEXT DEFAULT (datetime('now', 'localtime')),"
	" time_approve TEXT DEFAULT (datetime('now', 'localtime')));"
	"CREATE TABLE IF NOT EXISTS rcd (id INTEGER PRIMARY KEY AUTOINCREMENT, docu INT, goods INT, batch INT,"
	" qty REAL, in_price REAL, out_price REAL, retail_price REAL, back_price REAL, disc_type INT, disc REAL,"
	" barcode TEXT DEFAULT '', name TEXT DEFAULT '', memo TEXT DEFAULT '');";

/* Runs a statement: an INSERT gives the new id, another statement 1 when it changed a row, a query
 * its first cell as an int; 0 when nothing (or on failure). */
static int exec(const char *sql, const char *types, ...)
{
	va_list ap;
	va_start(ap, types);
	phbms_lock();
	sqlite3_stmt *st = device_vsql("drafts.db", schema, sql, types, ap);
	int rc = st ? sqlite3_step(st) : SQLITE_ERROR, ret = 0;
	if (rc == SQLITE_ROW)
		ret = sqlite3_column_int(st, 0);
	else if (rc == SQLITE_DONE && sqlite3_changes(sqlite3_db_handle(st)) > 0)
		ret = strncmp(sql, "INSERT", 6) ? 1 : (int)sqlite3_last_insert_rowid(sqlite3_db_handle(st));
	device_sql_done(st);
	phbms_unlock();
	va_end(ap);
	return ret;
}

/* Fills OBJ's fields from the one row SQL ($1 = ID) selects, its columns in the order of FIELDS
 * (name and JNI type letter each). 1, or -1 when there is no such row. */
struct field { const char *name; char type; };
static int read_fields(JNIEnv *env, jobject obj, const char *sql, int id, const struct field *fields, int n)
{
	phbms_lock();
	sqlite3_stmt *st = device_sql("drafts.db", schema, sql, "i", id);
	int ret = st && sqlite3_step(st) == SQLITE_ROW ? 1 : -1;
	for (int i = 0; ret == 1 && i < n; i++)
		jset_text(env, obj, fields[i].name, fields[i].type, (const char *)sqlite3_column_text(st, i));
	device_sql_done(st);
	phbms_unlock();
	return ret;
}

/* ---- documents ---- */

static const struct field docu_fields[] = {
	{ "m_iDocuId", 'I' }, { "m_btDocuType", 'B' }, { "m_iVendorId", 'I' }, { "m_iClientId", 'I' },
	{ "m_iUserId", 'I' }, { "m_iEmpId", 'I' }, { "m_iShopId", 'I' }, { "m_iDepartId", 'I' },
	{ "m_iShop1_Id", 'I' }, { "m_iDepart1_Id", 'I' }, { "m_iMemberId", 'I' }, { "m_strMemo", 'S' },
	{ "m_strTime", 'S' }, { "m_strTimeCreate", 'S' }, { "m_strTimeApprove", 'S' },
};

JNI(getLocalDocuInfo)(JNIEnv *env, jobject self, jint id, jobject info)
{
	return read_fields(env, info, "SELECT id, type, vendor, client, user, emp, shop, depart, shop1, depart1, member, memo,"
	                   " time_create, time_create, time_approve FROM docu WHERE id = ?", id,
	                   docu_fields, sizeof docu_fields / sizeof *docu_fields);
}

/* (session, document type, vendor, client): the new draft's id. The user is also its employee. */
JNI(newLocalDocu)(JNIEnv *env, jobject self, jobject login, jint type, jint vendor, jint client)
{
	int user = jget_int(env, login, "mUserId");
	return exec("INSERT INTO docu (type, vendor, client, user, emp, shop, depart) VALUES (?, ?, ?, ?, ?, ?, ?)", "iiiiiii",
	            type, vendor, client, user, user, jget_int(env, login, "mShopId"), jget_int(env, login, "mDepartId"));
}

/* The newest draft of that type, or 0. */
JNI(getLastDocuId)(JNIEnv *env, jobject self, jint type)
{
	return exec("SELECT COALESCE(max(id), 0) FROM docu WHERE type = ?", "i", type);
}

JNI(getAllDocuCount)(JNIEnv *env, jobject self)
{
	return exec("SELECT count(*) FROM docu", "");
}

/* Deletes the draft and whatever lines it still has. */
JNI(deleteLocalDocu)(JNIEnv *env, jobject self, jint id)
{
	exec("DELETE FROM rcd WHERE docu = ?", "i", id);
	return exec("DELETE FROM docu WHERE id = ?", "i", id);
}

JNI(updateDocuUser)(JNIEnv *env, jobject self, jint id, jint user)
{
	return exec("UPDATE docu SET user = ?2, emp = ?2 WHERE id = ?1", "ii", id, user);
}

JNI(updateDocuShopAndDepart)(JNIEnv *env, jobject self, jint id, jint shop, jint depart)
{
	return exec("UPDATE docu SET shop = ?2, depart = ?3 WHERE id = ?1", "iii", id, shop, depart);
}

JNI(updateDocuVendor)(JNIEnv *env, jobject self, jint id, jint vendor)
{
	return exec("UPDATE docu SET vendor = ?2 WHERE id = ?1", "ii", id, vendor);
}

JNI(updateDocuClient)(JNIEnv *env, jobject self, jint id, jint client)
{
	return exec("UPDATE docu SET client = ?2 WHERE id = ?1", "ii", id, client);
}

JNI(updateDocuMember)(JNIEnv *env, jobject self, jint id, jint member)
{
	return exec("UPDATE docu SET member = ?2 WHERE id = ?1", "ii", id, member);
}

JNI(updateDocuMemo)(JNIEnv *env, jobject self, jint id, jstring memo)
{
	char *m = jstr_utf8(env, memo);
	int ret = exec("UPDATE docu SET memo = ?2 WHERE id = ?1", "is", id, m);
	free(m);
	return ret;
}

/* (draft, receiving shop, receiving department). */
JNI(updateDocuDepart1Id)(JNIEnv *env, jobject self, jint id, jint shop1, jint depart1)
{
	return exec("UPDATE docu SET shop1 = ?2, depart1 = ?3 WHERE id = ?1", "iii", id, shop1, depart1);
}

/* Month 1-12; kept as yyyy-MM-dd HH:mm:ss. */
JNI(updateDocuApproveTime)(JNIEnv *env, jobject self, jint id, jint y, jint mon, jint d, jint h, jint min, jint s)
{
	return exec("UPDATE docu SET time_approve = printf('%04d-%02d-%02d %02d:%02d:%02d', ?2, ?3, ?4, ?5, ?6, ?7) WHERE id = ?1",
	            "iiiiiii", id, y, mon, d, h, min, s);
}

/* ---- goods lines ---- */

/* The goods' barcode on the account set of the session (MainActivity.m_dbAccess.m_loginInfo), ""
 * when unknown: a line keeps it as its input, which the drafts refuse to take twice. */
static char *goods_barcode(JNIEnv *env, jobject self, int goods)
{
	jclass cls = (*env)->GetObjectClass(env, self);
	jobject dba = (*env)->GetStaticObjectField(env, cls,
		(*env)->GetStaticFieldID(env, cls, "m_dbAccess", "Lcom/zalvilio/listadapter/DBAccess;"));
	jobject login = NULL;
	if (dba) {
		jclass dcls = (*env)->GetObjectClass(env, dba);
		login = (*env)->GetObjectField(env, dba,
			(*env)->GetFieldID(env, dcls, "m_loginInfo", "Lcom/zalvilio/listadapter/LoginInfo;"));
		(*env)->DeleteLocalRef(env, dcls);
	}
	char id[16], *barcode = NULL;
	snprintf(id, sizeof id, "%d", goods);
	const char *params[] = { id };
	phbms_lock();
	PGconn *conn = login ? db_login(env, login) : NULL;
	PGresult *res = conn ? db_exec(conn, "SELECT c_barcode FROM t_goods WHERE c_goods_id = $1", 1, params, 0) : NULL;
	barcode = strdup(res && PQntuples(res) ? cell_text(res, 0, 0) : "");
	PQclear(res);
	phbms_unlock();
	(*env)->DeleteLocalRef(env, cls);
	return barcode;
}

static int new_rcd(JNIEnv *env, jobject self, int docu, int goods, int batch, double qty, double in, double out,
                   double retail, double back, int disc_type, double disc, jstring name, jstring memo)
{
	char *b = goods_barcode(env, self, goods), *n = jstr_utf8(env, name), *m = jstr_utf8(env, memo);
	int ret = exec("INSERT INTO rcd (docu, goods, batch, qty, in_price, out_price, retail_price, back_price, disc_type,"
	               " disc, barcode, name, memo) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", "iiidddddidsss",
	               docu, goods, batch, qty, in, out, retail, back, disc_type, disc, b, n, m);
	free(b), free(n), free(m);
	return ret;
}

/* (draft, goods, batch, qty, in price, out price, -, -, retail price, -, back price, discount type,
 * discount, -, goods name, memo): the new line's id. */
JNI(newLocalGoodsRcd)(JNIEnv *env, jobject self, jint docu, jint goods, jint batch, jdouble qty, jdouble in,
                      jdouble out, jdouble a7, jdouble a8, jdouble retail, jdouble a10, jdouble back, jint disc_type,
                      jdouble disc, jstring a14, jstring name, jstring memo)
{
	return new_rcd(env, self, docu, goods, batch, qty, in, out, retail, back, disc_type, disc, name, memo);
}

/* (draft, goods, batch, qty, in price, out price, retail price, discount type, discount, -, -, -, -,
 * memo): a line without a goods name, its back price the in price. */
JNI(newLocalGoodsRetailRcd)(JNIEnv *env, jobject self, jint docu, jint goods, jint batch, jdouble qty, jdouble in,
                            jdouble out, jdouble retail, jint disc_type, jdouble disc, jint a10, jint a11,
                            jdouble a12, jstring a13, jstring memo)
{
	return new_rcd(env, self, docu, goods, batch, qty, in, out, retail, in, disc_type, disc, NULL, memo);
}

static const struct field rcd_fields[] = {
	{ "iGoodsRcdId", 'I' }, { "iDocuId", 'I' }, { "iGoodsId", 'I' }, { "iBatchId", 'I' }, { "dbQty", 'D' },
	{ "dbInPrice", 'D' }, { "dbOutPrice", 'D' }, { "dbRetailPrice", 'D' }, { "dbBackPrice", 'D' },
	{ "iDiscTypeId", 'I' }, { "dbDisc", 'D' }, { "strInPut", 'S' }, { "strBarcode", 'S' },
	{ "strGoodsName1", 'S' }, { "strMemo", 'S' },
};

JNI(getLocalGoodsRcdInfo)(JNIEnv *env, jobject self, jint id, jobject info)
{
	return read_fields(env, info, "SELECT id, docu, goods, batch, qty, in_price, out_price, retail_price, back_price,"
	                   " disc_type, disc, barcode, barcode, name, memo FROM rcd WHERE id = ?", id,
	                   rcd_fields, sizeof rcd_fields / sizeof *rcd_fields) == 1;
}

/* (line, qty, in price, out price, retail price, back price, discount type, discount, memo). */
JNI(updateLocalGoodsRcd)(JNIEnv *env, jobject self, jint id, jdouble qty, jdouble in, jdouble out, jdouble retail,
                         jdouble back, jint disc_type, jdouble disc, jstring memo)
{
	char *m = jstr_utf8(env, memo);
	int ret = exec("UPDATE rcd SET qty = ?2, in_price = ?3, out_price = ?4, retail_price = ?5, back_price = ?6,"
	               " disc_type = ?7, disc = ?8, memo = ?9 WHERE id = ?1", "idddddids",
	               id, qty, in, out, retail, back, disc_type, disc, m);
	free(m);
	return ret;
}

JNI(deleteLocalGoodsRcd)(JNIEnv *env, jobject self, jint id)
{
	return exec("DELETE FROM rcd WHERE id = ?", "i", id);
}

JNI(getAllGoodsRcdCount)(JNIEnv *env, jobject self)
{
	return exec("SELECT count(*) FROM rcd", "");
}

JNI(getLocalDataFileSize)(JNIEnv *env, jobject self)
{
	struct stat s;
	phbms_lock();
	char *path = device_path("drafts.db");
	int ret = stat(path, &s) ? 0 : (int)s.st_size;
	free(path);
	phbms_unlock();
	return ret;
}

/* A line as the editors' lists name its cells; a column not named here shows "". Amounts are the
 * qty times the price that list shows. */
static const char rcd_cells[] =
	"SELECT id, goods AS c_goods_id, barcode AS c_input, name AS c_goods_name, qty AS c_in_qty, qty AS c_out_qty,"
	" qty AS c_back_qty, qty AS c_order_qty, in_price AS c_in_price_of_tax, out_price AS c_out_price_of_tax,"
	" out_price AS c_out_price, back_price AS c_back_price_of_tax, retail_price AS c_retail_price,"
	" retail_price AS c_sale_price, qty * in_price AS c_in_taxamount, qty * out_price AS c_out_amount_of_tax,"
	" qty * back_price AS c_back_taxamount, qty * in_price AS c_draw_taxamount, qty * out_price AS c_amount"
	" FROM rcd WHERE docu = ?1 AND ?2 IN (0, id) OR ?1 = 0 AND id = ?2 ORDER BY id";

/* Lines of DOCU (all, or only line ID when not 0) appended to the adapter; or, with ROW >= 0,
 * line ID (DOCU 0) written into adapter row ROW. */
static int put_lines(JNIEnv *env, jobject adapter, int docu, int id, int row)
{
	phbms_lock();
	sqlite3_stmt *st = device_sql("drafts.db", schema, rcd_cells, "ii", docu, id);
	int ok = st && adapter_put_rows(env, adapter, st, row);
	device_sql_done(st);
	phbms_unlock();
	return adapter_result(env, adapter, ok, ok ? "" : "本机草单无法打开!");
}

JNI(retrieveGoodsRcdFromLocal)(JNIEnv *env, jobject self, jobject adapter, jint docu, jint id)
{
	return put_lines(env, adapter, docu, id, -1);
}

/* ROW is the adapter row whose line is read again. */
JNI(retrieveOneGoodsRcdFromLocal)(JNIEnv *env, jobject self, jobject adapter, jint row)
{
	return put_lines(env, adapter, 0, (int)adapter_row_id(env, adapter, row), row);
}
