/* SQLite files of the device dir: the drafts (local.c) and the price-tag list (goods_print.c). */
#include <stdarg.h>
#include <stdlib.h>
#include <string.h>
#include "phbms.h"

sqlite3_stmt *device_vsql(const char *name, const char *schema, const char *sql, const char *types, va_list ap)
{
	char *path = device_path(name);
	sqlite3 *db = NULL;
	sqlite3_stmt *st = NULL;
	if (sqlite3_open(path, &db) != SQLITE_OK || sqlite3_exec(db, schema, NULL, NULL, NULL) != SQLITE_OK
		|| sqlite3_prepare_v2(db, sql, -1, &st, NULL) != SQLITE_OK)
		sqlite3_close(db);
	free(path);
	for (int i = 0; st && types[i]; i++)
		if (types[i] == 'i')
			sqlite3_bind_int(st, i + 1, va_arg(ap, int));
		else if (types[i] == 'd')
			sqlite3_bind_double(st, i + 1, va_arg(ap, double));
		else
			sqlite3_bind_text(st, i + 1, va_arg(ap, const char *), -1, SQLITE_TRANSIENT);
	return st;
}

sqlite3_stmt *device_sql(const char *name, const char *schema, const char *sql, const char *types, ...)
{
	va_list ap;
	va_start(ap, types);
	sqlite3_stmt *st = device_vsql(name, schema, sql, types, ap);
	va_end(ap);
	return st;
}

void device_sql_done(sqlite3_stmt *st)
{
	if (st) {
		sqlite3 *db = sqlite3_db_handle(st);
		sqlite3_finalize(st);
		sqlite3_close(db);
	}
}

int adapter_put_rows(JNIEnv *env, jobject adapter, sqlite3_stmt *st, int row)
{
	int n, rc;
	char **cols = adapter_columns(env, adapter, &n);
	const char **cells = malloc((n + 1) * sizeof(char *));
	jclass cls = (*env)->GetObjectClass(env, adapter);
	jmethodID set = (*env)->GetMethodID(env, cls, "setItemText", "(IILjava/lang/String;)V");
	while ((rc = sqlite3_step(st)) == SQLITE_ROW) {
		for (int i = 0; i < n; i++) {
			cells[i] = "";
			for (int j = 0; j < sqlite3_column_count(st); j++)
				if (!strcmp(sqlite3_column_name(st, j), cols[i]) && sqlite3_column_text(st, j))
					cells[i] = (const char *)sqlite3_column_text(st, j);
			if (row >= 0) {
				jstring s = utf8_jstr(env, cells[i]);
				(*env)->CallVoidMethod(env, adapter, set, row, i, s);
				(*env)->DeleteLocalRef(env, s);
			}
		}
		if (row < 0)
			adapter_add_row(env, adapter, sqlite3_column_int(st, 0), cells, n);
	}
	(*env)->DeleteLocalRef(env, cls);
	free(cells);
	free_strs(cols, n);
	return rc == SQLITE_DONE;
}
