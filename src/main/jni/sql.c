/* The generic natives every screen uses: adapter queries, inserts, updates, deletes, procedures.
 * The declared parameter names of sqlNewRcd / sqlUpdate / sqlDelete differ from what the callers
 * pass; the names below are the callers' meanings. A non-empty display label leaves t_edit_log rows. */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "phbms.h"

/* What a DbAccessAdapter asks for (its private fields and columns). */
struct query {
	char *from, *index, *filter, *order, **cols;
	int count, proc, ncols;
};

static void query_read(JNIEnv *env, jobject adapter, struct query *q)
{
	q->from = jget_text(env, adapter, "m_strReadFrom", 'S');
	q->index = jget_text(env, adapter, "m_strIndexColumn", 'S');
	q->filter = jget_text(env, adapter, "m_strFixedFilter", 'S');
	q->order = jget_text(env, adapter, "m_strOrderBy", 'S');
	q->count = jget_int(env, adapter, "m_iReturnRecordCount");
	q->proc = jget_int(env, adapter, "m_iIsProcedure");
	q->cols = adapter_columns(env, adapter, &q->ncols);
}

static void query_free(struct query *q)
{
	free(q->from);
	free(q->index);
	free(q->filter);
	free(q->order);
	free_strs(q->cols, q->ncols);
}

/* The procedure call; or SELECT index, columns FROM the view, with the filter, order and record
 * count, or (BY_KEY) only the row whose index is $1. */
static char *query_sql(const struct query *q, int by_key)
{
	if (q->proc && !by_key)
		return tsql_proc(q->filter);
	char *sql = str_printf("SELECT %s", q->index), *s;
	for (int i = 0; i < q->ncols; i++, free(sql), sql = s)
		s = str_printf("%s, %s", sql, q->cols[i]);
	if (by_key)
		s = str_printf("%s FROM %s WHERE %s = $1", sql, q->from, q->index);
	else
		s = str_printf("%s FROM %s%s%s%s%s", sql, q->from, *q->filter ? " WHERE " : "", q->filter,
		               *q->order ? " ORDER BY " : "", q->order);
	free(sql);
	if (!by_key && q->count > 0) {
		sql = str_printf("%s LIMIT %d", s, q->count);
		free(s);
		s = sql;
	}
	sql = tsql_rewrite(s);
	free(s);
	return sql;
}

/* Where each adapter column and the index come from in RES: by name for a procedure (-1 when the
 * result lacks it), else by position after the leading index. MAP has ncols + 1 entries, the last
 * for the index. */
static int *query_map(const struct query *q, const PGresult *res)
{
	int *map = malloc((q->ncols + 1) * sizeof(int));
	for (int i = 0; i <= q->ncols; i++) {
		const char *name = i < q->ncols ? q->cols[i] : q->index;
		map[i] = q->proc ? -1 : (i + 1) % (q->ncols + 1);
		for (int j = 0; q->proc && j < PQnfields(res); j++)
			if (!strcmp(PQfname(res, j), name))
				map[i] = j;
	}
	return map;
}

static const char **row_cells(const struct query *q, const int *map, const PGresult *res, int row, int *id)
{
	const char **cells = malloc((q->ncols + 1) * sizeof(char *));
	for (int i = 0; i < q->ncols; i++)
		cells[i] = map[i] < 0 ? "" : cell_text(res, row, map[i]);
	*id = map[q->ncols] < 0 ? 0 : text_int(cell_text(res, row, map[q->ncols]));
	return cells;
}

/* Runs the adapter's query (KEY: only that row) and appends its rows, or with ROW >= 0 writes the
 * first row into adapter row ROW. Returns 1, or an error code with m_strErrMsg set. */
static int adapter_query(JNIEnv *env, jobject info, jobject adapter, const char *key, int row)
{
	struct query q;
	int ret = 0;
	phbms_lock();
	query_read(env, adapter, &q);
	PGconn *conn = db_login(env, info);
	char *sql = query_sql(&q, key != NULL);
	PGresult *res = conn ? db_exec(conn, sql, key != NULL, &key, 0) : NULL;
	if (res && key && PQntuples(res) == 0)
		ret = adapter_result(env, adapter, 0, "该记录已经不存在!");
	else if (res) {
		int *map = query_map(&q, res), id;
		jclass cls = (*env)->GetObjectClass(env, adapter);
		jmethodID set = (*env)->GetMethodID(env, cls, "setItemText", "(IILjava/lang/String;)V");
		for (int r = 0; r < (row >= 0 ? 1 : PQntuples(res)); r++) {
			const char **cells = row_cells(&q, map, res, r, &id);
			for (int i = 0; row >= 0 && i < q.ncols; i++) {
				jstring s = utf8_jstr(env, cells[i]);
				(*env)->CallVoidMethod(env, adapter, set, row, i, s);
				(*env)->DeleteLocalRef(env, s);
			}
			if (row < 0)
				adapter_add_row(env, adapter, id, cells, q.ncols);
			free(cells);
		}
		(*env)->DeleteLocalRef(env, cls);
		free(map);
		ret = adapter_result(env, adapter, 1, "");
	} else
		adapter_result(env, adapter, 0, db_error());
	PQclear(res);
	free(sql);
	query_free(&q);
	phbms_unlock();
	return ret;
}

JNI(sqlQueryDataForAdapter)(JNIEnv *env, jobject self, jobject info, jobject adapter)
{
	return adapter_query(env, info, adapter, NULL, -1);
}

JNI(sqlQueryNewRcdForAdapter)(JNIEnv *env, jobject self, jobject info, jobject adapter, jint key)
{
	char k[16];
	snprintf(k, sizeof k, "%d", key);
	return adapter_query(env, info, adapter, k, -1);
}

/* ROW is the adapter row to read again. */
JNI(sqlRequeryOneRcdForAdapter)(JNIEnv *env, jobject self, jobject info, jobject adapter, jint row)
{
	char k[24];
	snprintf(k, sizeof k, "%lld", (long long)adapter_row_id(env, adapter, row));
	return adapter_query(env, info, adapter, k, row);
}

/* Runs SQL (T-SQL rewritten) on the account set with N parameters. Returns 1, or with WANT_KEY the
 * first cell as an int; 0 on failure with mErrMsg. */
static int run(JNIEnv *env, jobject info, const char *sql, int n, const char *const *params, int want_key)
{
	int ret = 0;
	char *pg = tsql_rewrite(sql);
	phbms_lock();
	PGconn *conn = db_login(env, info);
	PGresult *res = conn ? db_exec(conn, pg, n, params, 0) : NULL;
	if (res)
		ret = !want_key ? 1 : PQntuples(res) ? text_int(cell_text(res, 0, 0)) : 0;
	if (conn)
		jset_str(env, info, "mErrMsg", res ? "" : db_error());
	PQclear(res);
	phbms_unlock();
	free(pg);
	return ret;
}

/* Runs PLAIN ($1: KEY if any), or when LABEL is not empty LOGGED, the statement with its t_edit_log
 * insert: parameters KEY if any, then the label and the user name. */
static int run_logged(JNIEnv *env, jobject info, jstring label, const char *plain, const char *logged, const char *key)
{
	char *l = jstr_utf8(env, label), *user = jget_text(env, info, "mUserName", 'S');
	const char *params[] = { key, l, user };
	int n = key != NULL;
	int ret = *l ? run(env, info, logged, n + 2, params + 1 - n, !key) : run(env, info, plain, n, params, !key);
	free(l);
	free(user);
	return ret;
}

/* (label, table, key column, column list, " values (...)", ""): the new key, or 0. */
JNI(sqlNewRcd)(JNIEnv *env, jobject self, jobject info, jstring label, jstring table, jstring key,
               jstring columns, jstring values, jstring unused)
{
	char *t = jstr_utf8(env, table), *k = jstr_utf8(env, key), *c = jstr_utf8(env, columns), *v = jstr_utf8(env, values);
	char *plain = str_printf("INSERT INTO %s (%s)%s RETURNING %s", t, c, v, k);
	char *logged = str_printf("WITH n AS (%s AS k) INSERT INTO t_edit_log (c_type, c_table_name1, c_record_id, c_user_name) "
	                          "SELECT '添加', $1, k, $2 FROM n RETURNING c_record_id", plain);
	int ret = run_logged(env, info, label, plain, logged, NULL);
	free(t), free(k), free(c), free(v), free(plain), free(logged);
	return ret;
}

/* (label, table, key column, SET clause, key value): 1, or 0. One log row per changed column. */
JNI(sqlUpdate)(JNIEnv *env, jobject self, jobject info, jstring label, jstring table, jstring key,
               jstring sets, jint value)
{
	char *t = jstr_utf8(env, table), *k = jstr_utf8(env, key), *s = jstr_utf8(env, sets), v[16];
	snprintf(v, sizeof v, "%d", value);
	char *plain = str_printf("UPDATE %s SET %s WHERE %s = $1", t, s, k);
	char *logged = str_printf(
		"WITH o AS (SELECT %s AS k, hstore(x) AS h FROM %s x WHERE %s = $1), "
		"u AS (%s RETURNING %s AS k, hstore(%s) AS h) "
		"INSERT INTO t_edit_log (c_type, c_table_name1, c_record_id, c_column_name1, c_old_value, c_new_value, c_user_name) "
		"SELECT '修改', $2, u.k, n.key, o.h -> n.key, n.value, $3 FROM u JOIN o USING (k), each(u.h) n "
		"WHERE n.value IS DISTINCT FROM o.h -> n.key", k, t, k, plain, k, t);
	int ret = run_logged(env, info, label, plain, logged, v);
	free(t), free(k), free(s), free(plain), free(logged);
	return ret;
}

/* (label, table, key column, key value): 1 also when no row matched, or 0. */
JNI(sqlDelete)(JNIEnv *env, jobject self, jobject info, jstring label, jstring table, jstring key, jint value)
{
	char *t = jstr_utf8(env, table), *k = jstr_utf8(env, key), v[16];
	snprintf(v, sizeof v, "%d", value);
	char *plain = str_printf("DELETE FROM %s WHERE %s = $1", t, k);
	char *logged = str_printf("WITH d AS (%s RETURNING %s AS k) INSERT INTO t_edit_log (c_type, c_table_name1, c_record_id, c_user_name) "
	                          "SELECT '删除', $2, k, $3 FROM d", plain, k);
	int ret = run_logged(env, info, label, plain, logged, v);
	free(t), free(k), free(plain), free(logged);
	return ret;
}

JNI(sqlExecProcedure)(JNIEnv *env, jobject self, jobject info, jstring call)
{
	char *c = jstr_utf8(env, call), *sql = tsql_proc(c);
	int ret = run(env, info, sql, 0, NULL, 0);
	free(c), free(sql);
	return ret;
}
