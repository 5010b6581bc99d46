/*
 * libPHBMSCloud: the natives of MainActivity. Shared helpers for every .c file of the library.
 *
 * A native that adds a file here includes this header, names its functions
 * JNI(<name>)(JNIEnv *env, jobject self, ...)
 * and does all database and cloud work between phbms_lock() and phbms_unlock().
 *
 * Strings: Java strings cross as real UTF-8 (4-byte characters included), never as modified UTF-8;
 * no String field or adapter cell is ever left null.
 * Errors: natives with a LoginInfo put the text in its mErrMsg, adapter natives in m_strErrMsg, and
 * return a value other than 1 (or <= 0 where the caller expects a new id).
 * Settings: the account set is reached at LoginInfo.mServer / mDbName, the rest of the connection
 * (port, user, password) from libpq's PGPORT, PGUSER, PGPASSWORD; the cloud at the connection
 * string PHBMS_CLOUD (default "dbname=phbms_cloud"); the library's own files live in
 * PHBMS_DEVICE_DIR (default /sdcard/PHBMSCloud).
 */
#ifndef PHBMS_H
#define PHBMS_H

#include <jni.h>
#include <libpq-fe.h>
#include <sqlite3.h>
#include <stdarg.h>

#define JNI(name) JNIEXPORT jint JNICALL Java_com_zalvilio_phbmscloud_MainActivity_##name

/* ---- JNI strings (jni_util.c) ---- */

/* The Java string as a malloc'd UTF-8 string; null gives "". Free it. */
char *jstr_utf8(JNIEnv *env, jstring s);
/* A Java string from UTF-8 text; NULL gives "", invalid bytes give U+FFFD. */
jstring utf8_jstr(JNIEnv *env, const char *s);
/* VALUE in decimal as a Java string. */
jstring int_jstr(JNIEnv *env, int value);

/* ---- Fields of holder objects (LoginInfo, SystemPara, DocuInfo, ...) by name, private ones too ---- */

/* Field NAME as malloc'd text. TYPE is the JNI signature letter: 'S' String, 'I' int, 'J' long,
 * 'Z' boolean ("1"/"0"), 'D' double, 'B' byte. Free it. */
char *jget_text(JNIEnv *env, jobject obj, const char *name, char type);
/* Sets field NAME from TEXT, converted by TYPE as above ('Z': a nonzero number or "t" is true;
 * numbers that do not parse give 0). */
void jset_text(JNIEnv *env, jobject obj, const char *name, char type, const char *text);
int jget_int(JNIEnv *env, jobject obj, const char *name);
void jset_int(JNIEnv *env, jobject obj, const char *name, int value);
/* Sets a String field (NULL gives ""). */
void jset_str(JNIEnv *env, jobject obj, const char *name, const char *text);

/* ---- List adapters ---- */

/* The adapter's columns (DbAccessAdapter.GetColumnNameInDb), *N of them: a malloc'd array of
 * malloc'd strings; free with free_strs. */
char **adapter_columns(JNIEnv *env, jobject adapter, int *n);
void free_strs(char **strs, int n);
/* DbAccessAdapter.addOneRow(id, cells): N cells, NULL cells as "". */
void adapter_add_row(JNIEnv *env, jobject adapter, int id, const char *const *cells, int n);
/* DbAccessAdapter.getItemId(ROW): the id of adapter row ROW. */
jlong adapter_row_id(JNIEnv *env, jobject adapter, int row);
/* Sets adapter.m_iResult = RET and m_strErrMsg = MSG (NULL: ""), returns RET. */
int adapter_result(JNIEnv *env, jobject adapter, int ret, const char *msg);
/* FeedbackAdapter.addOneRow(id, type, text, time). */
void feedback_add_row(JNIEnv *env, jobject adapter, int id, int type, const char *text, const char *time);

/* ---- Database and cloud (db.c). Every call below needs phbms_lock() held. ---- */

/* One recursive mutex serialises all database, cloud and device-file work of all threads. */
void phbms_lock(void);
void phbms_unlock(void);

/* The connection to the account set named by LOGIN's mServer / mDbName, opened or reused.
 * NULL on failure, with the text in LOGIN's mErrMsg. */
PGconn *db_login(JNIEnv *env, jobject login);
/* The connection to the cloud stand-in, opened or reused; NULL on failure (see db_error). */
PGconn *db_cloud(void);

/* Runs SQL with N text parameters (PQexecParams; RESULT_FORMAT 0 text, 1 binary). Returns the
 * result, or NULL on failure with the server's message in db_error(). PQclear the result. */
PGresult *db_exec(PGconn *conn, const char *sql, int n, const char *const *params, int result_format);
/* The message of the last failure of db_exec, db_login or db_cloud. */
const char *db_error(void);

/* Cell text as the Java reads it: NULL gives "", booleans "1"/"0", the rest as the server prints
 * it (numbers plain, timestamps yyyy-MM-dd HH:mm:ss). */
const char *cell_text(const PGresult *res, int row, int col);
/* Leniently as an int: a number truncated, anything else 0. */
int text_int(const char *text);

/* Sets each field of OBJ named in MAP from the result column of the same entry (by name) in row
 * ROW of RES; a column the result lacks leaves its field alone. */
struct field_map { const char *field; const char *column; char type; };
void fields_from_row(JNIEnv *env, jobject obj, const struct field_map *map, int n, const PGresult *res, int row);

/* Takes phbms_lock() itself. Runs SQL on the cloud with this station's key as $1 and the Java strings
 * S[0..N-1] (N <= 5) as $2...; 1 when it ran, then the fields of OBJ set from MAP (NMAP entries) by
 * the first row. INFO's mErrMsg (when INFO is given) gets "" or the failure text. With USE (and no
 * MAP), USE(env, INFO, OBJ, the result or NULL on failure) does the rest instead and gives the value. */
int cloud(JNIEnv *env, jobject info, const char *sql, int n, const jstring *s, jobject obj, const struct field_map *map,
          int nmap, int (*use)(JNIEnv *env, jobject info, jobject obj, const PGresult *res));

/* T-SQL the Java sends, made to run on PostgreSQL (malloc'd, free it):
 * tsql_rewrite: every "select top N ..." becomes "select ... LIMIT N" at the end of that select
 *   (inside its parentheses);
 * tsql_proc: a procedure call "p_name 1,2,'x'" becomes "SELECT * FROM p_name(1,2,'x')". */
char *tsql_rewrite(const char *sql);
char *tsql_proc(const char *call);

/* ---- Device storage ---- */

/* PHBMS_DEVICE_DIR, created if missing. */
const char *device_dir(void);
/* device_dir() + "/" + NAME, malloc'd. */
char *device_path(const char *name);
/* Writes LEN bytes to PATH, making its directories; 1 on success. */
int write_file(const char *path, const void *data, size_t len);
/* The station's identity, made once and kept in the device dir (file "station"); static text. */
const char *station_key(void);
/* The station's registration number as the cloud last answered it (cloud.c); "" before. */
const char *station_regist_no(void);

/* ---- SQLite files of the device dir (device_sql.c) ---- */

/* SQL on the SQLite file NAME of the device dir, made with SCHEMA when new (opened for each call: the
 * dir may be emptied meanwhile), its parameters bound by TYPES ('i' int, 'd' double, 's' UTF-8 text)
 * from the arguments that follow; NULL when the file cannot be opened or the SQL fails. Finish it
 * with device_sql_done (NULL allowed). */
sqlite3_stmt *device_sql(const char *name, const char *schema, const char *sql, const char *types, ...);
sqlite3_stmt *device_vsql(const char *name, const char *schema, const char *sql, const char *types, va_list ap);
void device_sql_done(sqlite3_stmt *st);
/* Steps ST to its end, each row into ADAPTER with one cell per adapter column taken from the result
 * column of that name (else ""), its id from column 0: appended, or with ROW >= 0 written into
 * adapter row ROW. 1 when every row was read. */
int adapter_put_rows(JNIEnv *env, jobject adapter, sqlite3_stmt *st, int row);

/* ---- Small string building ---- */

/* printf into a malloc'd string. */
char *str_printf(const char *fmt, ...) __attribute__((format(printf, 1, 2)));

#endif
