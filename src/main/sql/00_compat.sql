-- T-SQL compatibility for the SQL the Java sends as written.
-- hstore: the native library's edit log compares a row before and after an update column by column.
CREATE EXTENSION IF NOT EXISTS hstore;

CREATE FUNCTION getdate() RETURNS timestamp(0) LANGUAGE sql STABLE AS $$ SELECT date_trunc('second', localtimestamp) $$;
