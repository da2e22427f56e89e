-- Tables of the police strength resource service (MariaDB).
-- Run at every start: each statement must be safe to run again.
-- Ids of t_user, t_user_police, t_user_volunteer and the two link tables are snowflake ids set
-- by the application; t_user_police and t_user_volunteer rows share the id of their t_user row.
-- t_tag and t_take_tag use AUTO_INCREMENT ids.

CREATE TABLE IF NOT EXISTS t_user (
    id             BIGINT       NOT NULL COMMENT '主键ID',
    full_name      VARCHAR(100) NULL COMMENT '用户名称',
    id_card        VARCHAR(32)  NULL COMMENT '身份证号',
    user_contact   VARCHAR(64)  NULL COMMENT '手机号码',
    dept_id        BIGINT       NULL COMMENT '所属部门id',
    user_gender    VARCHAR(8)   NULL COMMENT '性别 1男 0女',
    user_remark    VARCHAR(500) NULL COMMENT '备注',
    type           VARCHAR(32)  NULL COMMENT '用户类型 police或volunteer',
    login_account  VARCHAR(100) NULL COMMENT '登录账号',
    login_password VARCHAR(128) NULL COMMENT '登录密码',
    is_logon       INT          NULL DEFAULT 0 COMMENT '是否开通登录账号 1是 0否',
    nation         VARCHAR(32)  NULL COMMENT '民族',
    sort           VARCHAR(32)  NULL COMMENT '排序',
    dingtalk_id    VARCHAR(100) NULL COMMENT '钉钉id',
    created_at     DATETIME     NULL DEFAULT CURRENT_TIMESTAMP COMMENT '创建时间',
    updated_at     DATETIME     NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP COMMENT '最后编辑时间',
    deleted        TINYINT      NOT NULL DEFAULT 0 COMMENT '是否删除 0否 1是',
    PRIMARY KEY (id),
    KEY idx_user_dept_id (dept_id),
    KEY idx_user_id_card (id_card),
    KEY idx_user_type (type),
    KEY idx_user_updated_at (updated_at)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '用户信息';

CREATE TABLE IF NOT EXISTS t_user_police (
    id                     BIGINT        NOT NULL COMMENT '主键ID 同t_user.id',
    police_no              VARCHAR(64)   NULL COMMENT '警号',
    police_type            VARCHAR(64)   NULL COMMENT '警员类别',
    photo                  LONGTEXT      NULL COMMENT '人员形象',
    police_classification  VARCHAR(64)   NULL COMMENT '警种',
    police_level           VARCHAR(64)   NULL COMMENT '警员职级',
    administrative_status  VARCHAR(64)   NULL COMMENT '行政状态',
    is_transfer            INT           NULL COMMENT '是否为交流警力',
    transfer_department_id BIGINT        NULL COMMENT '交流单位id',
    office_phone           VARCHAR(64)   NULL COMMENT '办公座机号码',
    tags                   VARCHAR(2000) NULL COMMENT '警员标签',
    created_by             VARCHAR(100)  NULL COMMENT '创建人',
    created_at             DATETIME      NULL DEFAULT CURRENT_TIMESTAMP COMMENT '创建时间',
    updated_by             VARCHAR(100)  NULL COMMENT '最后编辑人',
    updated_at             DATETIME      NULL COMMENT '最后编辑时间',
    sign_pic               LONGTEXT      NULL COMMENT '签名',
    duties                 VARCHAR(64)   NULL COMMENT '岗位职责要求',
    deleted                TINYINT       NOT NULL DEFAULT 0 COMMENT '是否删除 0否 1是',
    PRIMARY KEY (id),
    KEY idx_user_police_police_no (police_no),
    KEY idx_user_police_duties (duties)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '警员信息';

CREATE TABLE IF NOT EXISTS t_user_volunteer (
    id            BIGINT       NOT NULL COMMENT '主键ID 同t_user.id',
    work_unit     VARCHAR(255) NULL COMMENT '工作单位',
    work_position VARCHAR(255) NULL COMMENT '工作职务',
    deleted       TINYINT      NOT NULL DEFAULT 0 COMMENT '是否删除 0否 1是',
    PRIMARY KEY (id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '群防群治人员信息';

CREATE TABLE IF NOT EXISTS t_user_department (
    id            BIGINT NOT NULL COMMENT '主键ID',
    user_id       BIGINT NOT NULL COMMENT '用户id',
    department_id BIGINT NOT NULL COMMENT '管辖部门id',
    PRIMARY KEY (id),
    KEY idx_user_department_user_id (user_id),
    KEY idx_user_department_department_id (department_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '用户管辖部门';

CREATE TABLE IF NOT EXISTS t_user_supervise_department (
    id            BIGINT NOT NULL COMMENT '主键ID',
    user_id       BIGINT NOT NULL COMMENT '用户id',
    department_id BIGINT NOT NULL COMMENT '主管部门id',
    PRIMARY KEY (id),
    KEY idx_user_supervise_department_user_id (user_id),
    KEY idx_user_supervise_department_department_id (department_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '用户主管部门';

CREATE TABLE IF NOT EXISTS t_tag (
    id       BIGINT       NOT NULL AUTO_INCREMENT COMMENT '主键ID',
    tag_code VARCHAR(64)  NOT NULL COMMENT '标签编码',
    tag_name VARCHAR(128) NULL COMMENT '标签名称',
    PRIMARY KEY (id),
    UNIQUE KEY uk_tag_tag_code (tag_code)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '标签';

CREATE TABLE IF NOT EXISTS t_take_tag (
    id       BIGINT      NOT NULL AUTO_INCREMENT COMMENT '主键ID',
    tag_id   BIGINT      NULL COMMENT '标签id',
    table_id BIGINT      NOT NULL COMMENT '被挂接标签的数据id 登录用户id',
    PRIMARY KEY (id),
    KEY idx_take_tag_tag_id (tag_id),
    KEY idx_take_tag_table_id (table_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '标签挂接';
