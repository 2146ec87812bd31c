-- 仓库管理系统 depository 库的表（启动时由数据源 init.schema 执行，可重复执行）

-- 业务类型
CREATE TABLE IF NOT EXISTS businesstype (
    id BIGINT PRIMARY KEY AUTO_INCREMENT,
    name VARCHAR(100),
    introduce VARCHAR(255),
    state INT DEFAULT 1,
    createTime BIGINT,
    createUid BIGINT,
    updateTime BIGINT,
    updateUid BIGINT
);
