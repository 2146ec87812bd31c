-- 人事库 hr_new 的表（启动时由数据源 init.schema 执行，可重复执行）：人员（行政组织与岗位由门户提供）
-- 种子数据与门户、企业微信替身同源（stubs/seed.json，`node stubs/people.js` 输出下面的 INSERT）

-- 人员（字段同 UserByPort）：maindeparment 主部门；isadmin 4 为管理员；personincharge 1 为负责人；password 为 MD5
CREATE TABLE IF NOT EXISTS users (
    id INT PRIMARY KEY,
    number VARCHAR(50) NOT NULL UNIQUE,
    name VARCHAR(50),
    icon VARCHAR(255),
    hireclass INT,
    emptype INT,
    company INT,
    maindeparment INT,
    sunmaindeparment INT,
    deparment VARCHAR(100),
    adminorg INT,
    position INT,
    jobclass INT,
    jobid INT,
    jobleve INT,
    time BIGINT,
    eitetime BIGINT,
    wechat VARCHAR(100),
    workwechat VARCHAR(100),
    state INT,
    `key` BIGINT,
    isadmin INT,
    password VARCHAR(100),
    role INT,
    mobilephone VARCHAR(20),
    email VARCHAR(100),
    gender INT,
    companyname VARCHAR(100),
    maindeparmentname VARCHAR(100),
    sunmaindeparmentname VARCHAR(100),
    workpostname VARCHAR(100),
    positionname VARCHAR(100),
    personincharge INT,
    keystr VARCHAR(255)
);

INSERT IGNORE INTO users (`id`, `number`, `name`, `icon`, `hireclass`, `emptype`, `company`, `maindeparment`, `sunmaindeparment`, `deparment`, `adminorg`, `position`, `jobclass`, `jobid`, `jobleve`, `time`, `eitetime`, `wechat`, `workwechat`, `state`, `key`, `isadmin`, `password`, `role`, `mobilephone`, `email`, `gender`, `companyname`, `maindeparmentname`, `sunmaindeparmentname`, `workpostname`, `positionname`, `personincharge`, `keystr`) VALUES
    (1, '10001', '管理员', '', 1, 1, 320, 363, 363, '363', 363, 501, 1, 0, 0, 0, 0, '', 'wx10001', 1, 0, 4, 'e10adc3949ba59abbe56e057f20f883e', 0, '13800010001', '10001@beldarix.example', 2, '贝达瑞克科技有限公司', '综合办公室', '综合办公室', '总经理', '总经理', 0, ''),
    (2, '10002', '仓储专员', '', 1, 1, 320, 361, 361, '361', 361, 503, 1, 0, 0, 0, 0, '', 'wx10002', 1, 0, 0, 'e10adc3949ba59abbe56e057f20f883e', 0, '13800010002', '10002@beldarix.example', 2, '贝达瑞克科技有限公司', '仓储中心', '仓储中心', '仓管员', '仓管员', 0, ''),
    (119, '10003', '部门经理', '', 1, 1, 320, 362, 362, '362', 362, 504, 1, 0, 0, 0, 0, '', 'wx10003', 1, 0, 0, 'e10adc3949ba59abbe56e057f20f883e', 0, '13800010003', '10003@beldarix.example', 2, '贝达瑞克科技有限公司', '工程部', '工程部', '工程部经理', '工程部经理', 1, ''),
    (4, '10004', '普通员工', '', 1, 1, 320, 362, 362, '362', 362, 505, 1, 0, 0, 0, 0, '', 'wx10004', 1, 0, 0, 'e10adc3949ba59abbe56e057f20f883e', 0, '13800010004', '10004@beldarix.example', 2, '贝达瑞克科技有限公司', '工程部', '工程部', '工程师', '工程师', 0, '');
