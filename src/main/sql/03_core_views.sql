-- Views and functions over the core tables.

CREATE VIEW vw_subpopedom AS
SELECT p.c_subpopedom_id, p.c_usergroup_id, s.c_submodule_id, s.c_module_name, s.c_submodule_name,
       p.c_enable, p.c_edit, p.c_docu_limit, p.c_enable_approve, p.c_enable_print, p.c_enable_export
FROM t_subpopedom p JOIN t_submodule s ON s.c_submodule_id = p.c_submodule_id;

-- "p_get_module_popedom group,0,'module','submodule'": the group's rights on the sub-module
-- (matched by its name; the screens spell some modules differently). No row = no right.
CREATE FUNCTION p_get_module_popedom(p_usergroup_id bigint, p_reserved bigint, p_module_name varchar, p_submodule_name varchar)
RETURNS TABLE (enable integer, edit integer, docu_limit integer, approve integer, c_print integer,
               export integer, in_price_visible integer)
LANGUAGE sql STABLE AS $$
    SELECT p.c_enable, p.c_edit, p.c_docu_limit, p.c_enable_approve, p.c_enable_print, p.c_enable_export,
           p.c_in_price_visible
    FROM t_subpopedom p JOIN t_submodule s ON s.c_submodule_id = p.c_submodule_id
    WHERE p.c_usergroup_id = p_usergroup_id AND s.c_submodule_name = p_submodule_name
$$;

-- The native login: the user with this number and password, the station with this registration number.
CREATE FUNCTION p_login(p_user_no varchar, p_psw varchar, p_regist_no varchar)
RETURNS TABLE (user_id integer, user_name varchar, usergroup_id integer, usergroup_name varchar,
               shop_id integer, depart_id integer, station_id integer, multy_depart integer,
               is_header integer, show_in_price integer)
LANGUAGE plpgsql STABLE AS $$
BEGIN
    RETURN QUERY
    SELECT e.c_emp_id, e.c_emp_name, g.c_usergroup_id, g.c_usergroup_name, e.c_shop_id, e.c_depart_id,
           COALESCE((SELECT min(s.c_station_id) FROM t_station s WHERE s.c_regist_no = p_regist_no AND p_regist_no <> ''), 0),
           (SELECT sp.c_multy_depart::integer FROM t_system_para sp ORDER BY sp.c_system_para_id LIMIT 1),
           COALESCE(d.c_is_header, 0)::integer, g.c_show_in_price::integer
    FROM t_emp e JOIN t_usergroup g ON g.c_usergroup_id = e.c_usergroup_id
         LEFT JOIN t_depart d ON d.c_depart_id = e.c_depart_id
    WHERE e.c_emp_no = p_user_no AND e.c_password = p_psw;
    IF NOT FOUND THEN
        RAISE EXCEPTION '用户号或密码错误!';
    END IF;
END $$;

CREATE VIEW vw_station AS
SELECT c_station_id, c_station_name, c_regist_no, c_station_enable, c_memo FROM t_station;

CREATE VIEW vw_emp AS
SELECT e.c_emp_id, e.c_emp_no, e.c_emp_name, e.c_duty_id, d.c_duty_name
FROM t_emp e LEFT JOIN t_duty d ON d.c_duty_id = e.c_duty_id;

-- Notice targets: 0 = all departments.
CREATE VIEW vw_depart3 AS
SELECT 0 AS c_depart3_id, '全部部门'::varchar(50) AS c_depart3_name
UNION ALL
SELECT c_depart_id, c_depart_name FROM t_depart;

CREATE VIEW vw_notify AS
SELECT n.c_notify_id, n.c_user_id, n.c_depart2_id, d2.c_depart_name AS c_depart2_name, n.c_depart3_id,
       d3.c_depart3_name, n.c_notify_content, n.c_date_qty, n.c_valid, n.c_time,
       n.c_time + n.c_date_qty * interval '1 day' AS c_valid_date
FROM t_notify n LEFT JOIN t_depart d2 ON d2.c_depart_id = n.c_depart2_id
     LEFT JOIN vw_depart3 d3 ON d3.c_depart3_id = n.c_depart3_id;
