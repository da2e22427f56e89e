-- Tables of the stand-in services (department, system, dictionary) served by this process in place
-- of the maker's other servers. Run at every start, so every statement is re-runnable.
CREATE TABLE IF NOT EXISTS t_sys_department (
    id          BIGINT       NOT NULL PRIMARY KEY,
    dept_code   VARCHAR(64)  NOT NULL,
    dept_name   VARCHAR(128) NOT NULL,
    parent_code VARCHAR(64)  NOT NULL DEFAULT '0',
    dept_alias  VARCHAR(128),
    depth       INT,
    sort        INT          NOT NULL DEFAULT 0,
    deleted     TINYINT      NOT NULL DEFAULT 0,
    UNIQUE KEY uk_sys_department_code (dept_code)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS t_sys_user (
    id                          BIGINT      NOT NULL AUTO_INCREMENT PRIMARY KEY,
    account                     VARCHAR(64) NOT NULL,
    password                    VARCHAR(128),
    attribution                 VARCHAR(64),
    id_number                   VARCHAR(32),
    telephone_number            VARCHAR(32),
    police_no                   VARCHAR(32),
    police_strength_resource_id BIGINT,
    online                      TINYINT     NOT NULL DEFAULT 0,
    deleted                     TINYINT     NOT NULL DEFAULT 0
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS t_sys_role (
    id   BIGINT      NOT NULL PRIMARY KEY,
    code VARCHAR(64) NOT NULL,
    name VARCHAR(64) NOT NULL
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS t_sys_user_role (
    user_id BIGINT NOT NULL,
    role_id BIGINT NOT NULL,
    PRIMARY KEY (user_id, role_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS t_sys_del_record (
    id           BIGINT      NOT NULL AUTO_INCREMENT PRIMARY KEY,
    table_name   VARCHAR(64),
    ids          TEXT,
    description  VARCHAR(255),
    operate_type VARCHAR(8),
    created_at   DATETIME    DEFAULT CURRENT_TIMESTAMP
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS t_sys_dictionary (
    id         BIGINT       NOT NULL AUTO_INCREMENT PRIMARY KEY,
    dict_type  VARCHAR(64)  NOT NULL,
    dict_name  VARCHAR(128) NOT NULL,
    dict_value VARCHAR(64)  NOT NULL,
    sort       INT          NOT NULL DEFAULT 0
) DEFAULT CHARSET = utf8mb4;
