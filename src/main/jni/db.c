/* Connections, SQL, T-SQL rewriting and device storage (see phbms.h). */
#define _GNU_SOURCE
#include <ctype.h>
#include <errno.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>
#include "phbms.h"

static pthread_mutex_t g_lock = PTHREAD_RECURSIVE_MUTEX_INITIALIZER_NP;
static PGconn *g_db, *g_cloud;
static char *g_db_server, *g_db_name;
static char g_err[2048];

void phbms_lock(void) { pthread_mutex_lock(&g_lock); }
void phbms_unlock(void) { pthread_mutex_unlock(&g_lock); }

const char *db_error(void) { return g_err; }

static void set_err(const char *msg)
{
	snprintf(g_err, sizeof g_err, "%s", msg);
	size_t n = strlen(g_err);
	while (n > 0 && (g_err[n - 1] == '\n' || g_err[n - 1] == ' '))
		g_err[--n] = 0;
}

/* HOST may be "" (libpq's default); DBNAME may be a connection string. */
static PGconn *connect_to(const char *host, const char *dbname)
{
	const char *keys[5], *vals[5];
	int k = 0;
	keys[k] = "dbname", vals[k++] = dbname;
	if (host && *host)
		keys[k] = "host", vals[k++] = host;
	keys[k] = "client_encoding", vals[k++] = "UTF8";
	keys[k] = "options", vals[k++] = "-c DateStyle=ISO,YMD";
	keys[k] = vals[k] = NULL;
	PGconn *c = PQconnectdbParams(keys, vals, 1);
	if (PQstatus(c) != CONNECTION_OK) {
		set_err(PQerrorMessage(c));
		PQfinish(c);
		return NULL;
	}
	return c;
}

PGconn *db_login(JNIEnv *env, jobject login)
{
	char *server = jget_text(env, login, "mServer", 'S'), *db = jget_text(env, login, "mDbName", 'S');
	if (g_db && (PQstatus(g_db) != CONNECTION_OK || strcmp(server, g_db_server) || strcmp(db, g_db_name))) {
		PQfinish(g_db);
		g_db = NULL;
	}
	if (!g_db && !*db)
		set_err("未注册账套!");
	else if (!g_db && (g_db = connect_to(server, db)) != NULL) {
		free(g_db_server);
		free(g_db_name);
		g_db_server = strdup(server);
		g_db_name = strdup(db);
	}
	if (!g_db)
		jset_str(env, login, "mErrMsg", g_err);
	free(server);
	free(db);
	return g_db;
}

PGconn *db_cloud(void)
{
	if (g_cloud && PQstatus(g_cloud) != CONNECTION_OK) {
		PQfinish(g_cloud);
		g_cloud = NULL;
	}
	if (!g_cloud) {
		const char *conninfo = getenv("PHBMS_CLOUD");
		g_cloud = connect_to("", conninfo && *conninfo ? conninfo : "dbname=phbms_cloud");
	}
	return g_cloud;
}

PGresult *db_exec(PGconn *conn, const char *sql, int n, const char *const *params, int result_format)
{
	PGresult *res = PQexecParams(conn, sql, n, NULL, params, NULL, NULL, result_format);
	ExecStatusType st = PQresultStatus(res);
	if (st == PGRES_TUPLES_OK || st == PGRES_COMMAND_OK)
		return res;
	const char *msg = PQresultErrorField(res, PG_DIAG_MESSAGE_PRIMARY);
	set_err(msg ? msg : PQerrorMessage(conn));
	PQclear(res);
	return NULL;
}

const char *cell_text(const PGresult *res, int row, int col)
{
	if (PQgetisnull(res, row, col))
		return "";
	const char *v = PQgetvalue(res, row, col);
	if (PQftype(res, col) == 16)	/* boolean */
		return *v == 't' ? "1" : "0";
	return v;
}

int text_int(const char *text)
{
	char *end;
	double v = strtod(text ? text : "", &end);
	return end == text ? 0 : (int)v;
}

void fields_from_row(JNIEnv *env, jobject obj, const struct field_map *map, int n, const PGresult *res, int row)
{
	for (int i = 0; i < n; i++) {
		int col = PQfnumber(res, map[i].column);
		if (col >= 0)
			jset_text(env, obj, map[i].field, map[i].type, cell_text(res, row, col));
	}
}

int cloud(JNIEnv *env, jobject info, const char *sql, int n, const jstring *s, jobject obj, const struct field_map *map,
          int nmap, int (*use)(JNIEnv *env, jobject info, jobject obj, const PGresult *res))
{
	char *args[5];
	phbms_lock();
	const char *params[6] = { station_key() };
	for (int i = 0; i < n; i++)
		params[i + 1] = args[i] = jstr_utf8(env, s[i]);
	PGconn *conn = db_cloud();
	PGresult *res = conn ? db_exec(conn, sql, n + 1, params, 0) : NULL;
	int ret = use ? use(env, info, obj, res) : res != NULL;
	if (info && !use)
		jset_str(env, info, "mErrMsg", res ? "" : db_error());
	if (res && map)
		fields_from_row(env, obj, map, nmap, res, 0);
	PQclear(res);
	for (int i = 0; i < n; i++)
		free(args[i]);
	phbms_unlock();
	return ret;
}

static int ident_char(char c) { return isalnum((unsigned char)c) || c == '_'; }

char *tsql_rewrite(const char *sql)
{
	size_t len = strlen(sql), o = 0;
	char *out = malloc(len * 2 + 64);
	long limit[64] = { -1 };	/* -1: no TOP at that depth (TOP 0 is a limit) */
	int depth = 0;
	for (size_t i = 0; i < len;) {
		char c = sql[i];
		if (c == '\'') {	/* a literal, with '' inside it */
			out[o++] = sql[i++];
			while (i < len && !(sql[i] == '\'' && sql[i + 1] != '\'')) {
				if (sql[i] == '\'')
					out[o++] = sql[i++];
				out[o++] = sql[i++];
			}
			if (i < len)
				out[o++] = sql[i++];
			continue;
		}
		if (c == '(' && ++depth < 64)
			limit[depth] = -1;
		if (c == ')') {
			if (depth > 0 && depth < 64 && limit[depth] >= 0)
				o += sprintf(out + o, " LIMIT %ld", limit[depth]);
			depth--;
		}
		if ((i == 0 || !ident_char(sql[i - 1])) && !strncasecmp(sql + i, "select", 6) && isspace((unsigned char)sql[i + 6])) {
			const char *p = sql + i + 6;
			while (isspace((unsigned char)*p))
				p++;
			if (!strncasecmp(p, "top", 3) && isspace((unsigned char)p[3])) {
				char *end;
				long n = strtol(p + 3, &end, 10);
				if (end > p + 3 && (*end == 0 || isspace((unsigned char)*end)) && depth >= 0 && depth < 64) {
					memcpy(out + o, sql + i, 6);
					o += 6;
					limit[depth] = n;
					i = end - sql;
					continue;
				}
			}
		}
		out[o++] = sql[i++];
	}
	if (limit[0] >= 0)
		o += sprintf(out + o, " LIMIT %ld", limit[0]);
	out[o] = 0;
	return out;
}

char *tsql_proc(const char *call)
{
	while (isspace((unsigned char)*call))
		call++;
	size_t name_len = strcspn(call, " \t\r\n");
	const char *args = call + name_len;
	while (isspace((unsigned char)*args))
		args++;
	return str_printf("SELECT * FROM %.*s(%s)", (int)name_len, call, args);
}

static void make_dirs(char *dir)
{
	for (char *p = dir + 1;; p++)
		if (*p == '/' || *p == 0) {
			char c = *p;
			*p = 0;
			mkdir(dir, 0777);
			*p = c;
			if (!c)
				break;
		}
}

const char *device_dir(void)
{
	static char dir[4096];
	const char *env = getenv("PHBMS_DEVICE_DIR");
	snprintf(dir, sizeof dir, "%s", env && *env ? env : "/sdcard/PHBMSCloud");
	make_dirs(dir);
	return dir;
}

int write_file(const char *path, const void *data, size_t len)
{
	char *dir = strdup(path), *slash = strrchr(dir, '/');
	if (slash && slash != dir) {
		*slash = 0;
		make_dirs(dir);
	}
	free(dir);
	FILE *f = fopen(path, "wb");
	int ok = f && fwrite(data, 1, len, f) == len;
	if (f && fclose(f))
		ok = 0;
	return ok;
}

char *device_path(const char *name)
{
	return str_printf("%s/%s", device_dir(), name);
}

const char *station_key(void)
{
	static char key[65];
	char *path = device_path("station");
	FILE *f = fopen(path, "r");
	key[0] = 0;
	if (f) {
		if (!fgets(key, sizeof key, f))
			key[0] = 0;
		fclose(f);
	}
	if (!key[0]) {
		unsigned char b[16];
		FILE *r = fopen("/dev/urandom", "rb");
		if (!r || fread(b, 1, sizeof b, r) != sizeof b)
			perror("station_key");
		if (r)
			fclose(r);
		for (int i = 0; i < 16; i++)
			sprintf(key + 2 * i, "%02x", b[i]);
		write_file(path, key, strlen(key));
	}
	free(path);
	return key;
}
