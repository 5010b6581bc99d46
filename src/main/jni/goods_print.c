/* The price-tag list kept on the device (GoodsPrint): a SQLite file goods_print.db in the device
 * dir, opened per call. Its columns carry the names the screen's adapter asks for; the record id
 * is c_goods_print_id and is never reused. */
#include <stdlib.h>
#include <string.h>
#include "phbms.h"

static const char schema[] =
	"CREATE TABLE IF NOT EXISTS goods_print (c_goods_print_id INTEGER PRIMARY KEY AUTOINCREMENT, "
	"c_goods_id INTEGER, c_retail_price REAL, c_copy INTEGER, c_batch_price REAL, c_barcode TEXT, "
	"c_goods_ucode TEXT, c_goods_name TEXT)";

/* SQL on the list with parameters of the types in FMT; finish it with device_sql_done. */
#define prepare(sql, ...) device_sql("goods_print.db", schema, sql, __VA_ARGS__)

/* The text of the current row's column NAME, "" when it has none. */
static const char *cell(sqlite3_stmt *st, const char *name)
{
	for (int i = 0; i < sqlite3_column_count(st); i++)
		if (!strcmp(sqlite3_column_name(st, i), name) && sqlite3_column_text(st, i))
			return (const char *)sqlite3_column_text(st, i);
	return "";
}

/* Runs a statement without rows: the number of rows it changed, or -1. */
static int change(sqlite3_stmt *st)
{
	int ret = st && sqlite3_step(st) == SQLITE_DONE ? sqlite3_changes(sqlite3_db_handle(st)) : -1;
	device_sql_done(st);
	return ret;
}

/* The callers' arguments: goods id, retail price, 0, 0, batch price, barcode, "", goods name. */
JNI(newLocalGoodsPrintRcd)(JNIEnv *env, jobject self, jint goods, jdouble retail, jdouble qty, jdouble amount,
                           jdouble batch, jstring barcode, jstring ucode, jstring name)
{
	phbms_lock();
	char *b = jstr_utf8(env, barcode), *u = jstr_utf8(env, ucode), *n = jstr_utf8(env, name);
	sqlite3_stmt *st = prepare("INSERT INTO goods_print (c_goods_id, c_retail_price, c_copy, c_batch_price, c_barcode, "
	                           "c_goods_ucode, c_goods_name) VALUES (?, ?, ?, ?, ?, ?, ?)", "ididsss",
	                           goods, retail, (int)qty, batch, b, u, n);
	int ret = st && sqlite3_step(st) == SQLITE_DONE ? (int)sqlite3_last_insert_rowid(sqlite3_db_handle(st)) : 0;
	device_sql_done(st);
	free(b), free(u), free(n);
	phbms_unlock();
	return ret;
}

/* The records (ID 0: all of them, else that one) appended to ADAPTER, one cell per adapter column
 * by name; or with ROW >= 0 the record written into adapter row ROW. */
static int retrieve(JNIEnv *env, jobject adapter, int id, int row)
{
	sqlite3_stmt *st = prepare("SELECT * FROM goods_print WHERE ?1 = 0 OR c_goods_print_id = ?1 ORDER BY 1", "i", id);
	int ok = st && adapter_put_rows(env, adapter, st, row);
	device_sql_done(st);
	return adapter_result(env, adapter, ok, ok ? "" : "本机牌价记录读取失败!");
}

JNI(retrieveGoodsPrintRcdFromLocal)(JNIEnv *env, jobject self, jobject adapter, jint id)
{
	phbms_lock();
	int ret = retrieve(env, adapter, id, -1);
	phbms_unlock();
	return ret;
}

/* ROW is the adapter row to read again. */
JNI(retrieveOneGoodsPrintFromLocal)(JNIEnv *env, jobject self, jobject adapter, jint row)
{
	jlong id = adapter_row_id(env, adapter, row);
	phbms_lock();
	int ret = id > 0 ? retrieve(env, adapter, (int)id, row) : 0;
	phbms_unlock();
	return ret;
}

static const struct field_map info_fields[] = {
	{ "iGoodsPrintId", "c_goods_print_id", 'I' }, { "iGoodsId", "c_goods_id", 'I' },
	{ "dbRetailPrice", "c_retail_price", 'D' }, { "iQty", "c_copy", 'I' }, { "dbBatchPrice", "c_batch_price", 'D' },
	{ "strBarcode", "c_barcode", 'S' }, { "strGoodsUcode", "c_goods_ucode", 'S' }, { "strReserve", "c_goods_name", 'S' },
	{ "strInPut", "", 'S' }, { "strUnitName", "", 'S' }, { "strTime", "", 'S' },
};

/* 1 with the record's fields in INFO (the goods name in strReserve), or 0. */
JNI(getLocalGoodsPrintInfo)(JNIEnv *env, jobject self, jint id, jobject info)
{
	phbms_lock();
	sqlite3_stmt *st = prepare("SELECT * FROM goods_print WHERE c_goods_print_id = ?", "i", id);
	int ret = st && sqlite3_step(st) == SQLITE_ROW;
	for (int i = 0; ret && i < (int)(sizeof info_fields / sizeof *info_fields); i++)
		jset_text(env, info, info_fields[i].field, info_fields[i].type, cell(st, info_fields[i].column));
	device_sql_done(st);
	phbms_unlock();
	return ret;
}

JNI(deleteLocalGoodsPrintRcd)(JNIEnv *env, jobject self, jint id)
{
	phbms_lock();
	int ret = change(prepare("DELETE FROM goods_print WHERE c_goods_print_id = ?", "i", id)) >= 0;
	phbms_unlock();
	return ret;
}

/* (id, copies, retail price): 1 when the record exists. */
JNI(updateLocalGoodsPrint)(JNIEnv *env, jobject self, jint id, jdouble qty, jdouble price)
{
	phbms_lock();
	int ret = change(prepare("UPDATE goods_print SET c_copy = ?, c_retail_price = ? WHERE c_goods_print_id = ?",
	                         "idi", (int)qty, price, id)) == 1;
	phbms_unlock();
	return ret;
}
