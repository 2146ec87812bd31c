-- 仓库管理系统 depository 库的表（启动时由数据源 init.schema 执行，可重复执行）

-- 业务类型
CREATE TABLE IF NOT EXISTS businesstype (
    id BIGINT PRIMARY KEY AUTO_INCREMENT,
    name VARCHAR(100),
    state INT DEFAULT 1,
    createTime BIGINT,
    createUid BIGINT,
    updateTime BIGINT,
    updateUid BIGINT
);

-- 公司（旧版本地公司表，仅添加公司页面读取）
CREATE TABLE IF NOT EXISTS company (
    id INT PRIMARY KEY AUTO_INCREMENT,
    name VARCHAR(100)
);

-- 施工单位 state 1:正常 2:禁用 3:删除
CREATE TABLE IF NOT EXISTS constructionunit (
    id INT PRIMARY KEY AUTO_INCREMENT,
    name VARCHAR(100),
    state INT DEFAULT 1
);

-- 通知 time 为毫秒时间戳，viewRangeId 为企业微信部门id（逗号分隔，空为所有人可见）
CREATE TABLE IF NOT EXISTS notice (
    id INT PRIMARY KEY AUTO_INCREMENT,
    title VARCHAR(200),
    content TEXT,
    time BIGINT,
    userId INT,
    viewRangeId VARCHAR(500)
);

-- 物料类型：oldId 为层级编码（上级 oldId + 两位序号），parentId 存上级的 oldId（0 为顶级）；state 1 启用 2 禁用 3 删除
CREATE TABLE IF NOT EXISTS materialtype (
    id INT PRIMARY KEY AUTO_INCREMENT,
    oldId BIGINT NOT NULL,
    tname VARCHAR(100),
    parentId BIGINT NOT NULL DEFAULT 0,
    introduce VARCHAR(255),
    state INT NOT NULL DEFAULT 1
);

-- 物料：materialTypeId 存类型的 oldId；price 百倍存储；shelfLife 首位为单位（1 年 2 月 3 天）其余为数量；state 1 启用 2 禁用 3 删除
CREATE TABLE IF NOT EXISTS material (
    id INT PRIMARY KEY AUTO_INCREMENT,
    mname VARCHAR(100),
    code VARCHAR(50),
    version VARCHAR(100),
    unit VARCHAR(20),
    texture VARCHAR(100),
    price INT,
    materialTypeId BIGINT,
    state INT NOT NULL DEFAULT 1,
    shelfLife BIGINT,
    producedDate BIGINT,
    productionPlace VARCHAR(100),
    brand VARCHAR(100),
    remark VARCHAR(255)
);

-- 库存（仓库中的物料）：mid 为物料 id；quantity、price、numberOfTemporary 百倍存储
CREATE TABLE IF NOT EXISTS inventory (
    id INT PRIMARY KEY AUTO_INCREMENT,
    mid INT NOT NULL,
    depositoryId INT,
    quantity INT NOT NULL DEFAULT 0,
    price INT,
    state INT NOT NULL DEFAULT 1,
    producedDate BIGINT,
    numberOfTemporary INT NOT NULL DEFAULT 0
);

-- 生产日期批次：mid 为库存 id；quantity、inventory 百倍存储
CREATE TABLE IF NOT EXISTS materialandproduceddate (
    id INT PRIMARY KEY AUTO_INCREMENT,
    inid INT,
    mid INT NOT NULL,
    quantity INT NOT NULL DEFAULT 0,
    expendnum INT NOT NULL DEFAULT 0,
    inventory INT NOT NULL DEFAULT 0,
    producedDate BIGINT,
    barCode VARCHAR(100),
    qrCode VARCHAR(100)
);

-- 物料条码：bmcode 条码/二维码，mcode 物料编码，flag 1 条形码 2 二维码
CREATE TABLE IF NOT EXISTS materialandbarcode (
    id INT PRIMARY KEY AUTO_INCREMENT,
    bmcode VARCHAR(100) NOT NULL,
    mcode VARCHAR(50) NOT NULL,
    flag INT NOT NULL DEFAULT 1
);

-- 物料二维码
CREATE TABLE IF NOT EXISTS qrcodeandmaterial (
    id INT PRIMARY KEY AUTO_INCREMENT,
    mcode VARCHAR(50) NOT NULL,
    qrCode VARCHAR(100) NOT NULL
);

-- 拆分单位：1 oldUnit = quantity newUnit；mid 为物料 id；parentId 为上级拆分单位 id；state 1 正常 2 禁用 3 删除
CREATE TABLE IF NOT EXISTS splitinfo (
    id INT PRIMARY KEY AUTO_INCREMENT,
    mid INT NOT NULL,
    oldUnit VARCHAR(20),
    newUnit VARCHAR(20),
    quantity INT NOT NULL,
    parentId INT,
    state INT NOT NULL DEFAULT 1
);

-- 拆分单位库存：sid 为拆分单位 id，iid 为库位物料（库位与库存的关联）id；数量百倍存储
CREATE TABLE IF NOT EXISTS splitinventory (
    id INT PRIMARY KEY AUTO_INCREMENT,
    sid INT NOT NULL,
    iid INT NOT NULL,
    inQuantity INT NOT NULL DEFAULT 0,
    outQuantity INT NOT NULL DEFAULT 0,
    saveQuantity INT NOT NULL DEFAULT 0
);

-- 菜单（访问地址）：门户按用户给出可用的 id（/system_authorizing/obtain_authorization）；menuparent 0 为顶级；ischild 1 有第三级
CREATE TABLE IF NOT EXISTS accesstoaddress (
    id BIGINT PRIMARY KEY,
    name VARCHAR(50),
    url VARCHAR(200),
    icon VARCHAR(50),
    target VARCHAR(20) DEFAULT '_self',
    menuparent BIGINT NOT NULL DEFAULT 0,
    ischild INT NOT NULL DEFAULT 0
);
INSERT IGNORE INTO accesstoaddress (id, name, url, icon, target, menuparent, ischild) VALUES
    (100, '仓库与物料', '', 'fa fa-home', '_self', 0, 0),
    (101, '仓库管理', '/depository-out', 'fa fa-building', '_self', 100, 0),
    (102, '物料类型', '/materialType_view', 'fa fa-sitemap', '_self', 100, 0),
    (103, '物料管理', '/material_out', 'fa fa-cube', '_self', 100, 0),
    (104, '库存查询', '/table_stock', 'fa fa-table', '_self', 100, 0),
    (105, '物料组', '/group_out', 'fa fa-cubes', '_self', 100, 0),
    (106, '拆分单位', '/split_out', 'fa fa-scissors', '_self', 100, 0),
    (200, '入库', '', 'fa fa-sign-in', '_self', 0, 0),
    (201, '入库申请', '/application_in', 'fa fa-plus', '_self', 200, 0),
    (202, '入库记录', '/table_in', 'fa fa-list', '_self', 200, 0),
    (300, '出库', '', 'fa fa-sign-out', '_self', 0, 0),
    (301, '出库申请', '/application_out', 'fa fa-minus', '_self', 300, 0),
    (302, '出库记录', '/table_out', 'fa fa-list', '_self', 300, 0),
    (303, '库存调拨', '/application_transfer', 'fa fa-exchange', '_self', 300, 0),
    (400, '我的工作', '', 'fa fa-user', '_self', 0, 0),
    (401, '我的任务', '/my_task', 'fa fa-tasks', '_self', 400, 0),
    (402, '我的申请', '/my_apply', 'fa fa-file-text', '_self', 400, 0),
    (403, '库存盘点', '/stockTaking', 'fa fa-check-square', '_self', 400, 0),
    (500, '组织与人员', '', 'fa fa-users', '_self', 0, 0),
    (501, '组织机构', '/company_out', 'fa fa-sitemap', '_self', 500, 0),
    (502, '人员权限', '/table_user', 'fa fa-user-plus', '_self', 500, 0),
    (503, '施工单位', '/constructionUnitOut', 'fa fa-wrench', '_self', 500, 0),
    (600, '公告与统计', '', 'fa fa-bar-chart', '_self', 0, 0),
    (601, '公告管理', '/notice_out', 'fa fa-bullhorn', '_self', 600, 0),
    (602, '公告', '/noticeAll', 'fa fa-bell', '_self', 600, 0),
    (603, '入库统计', '/chart_in_back', 'fa fa-line-chart', '_self', 600, 0),
    (604, '出库统计', '/chart_out_back', 'fa fa-line-chart', '_self', 600, 0),
    (605, '库存统计', '/chart_stock_back', 'fa fa-pie-chart', '_self', 600, 0),
    (606, '入库总览', '/chart_in', 'fa fa-area-chart', '_self', 600, 0),
    (607, '出库总览', '/chart_out', 'fa fa-area-chart', '_self', 600, 0);

-- 仓库：parentId 0 为顶级；cid 所属公司、adminorg 管理部门（门户的组织 id，空串为无）；state 1 正常 2 禁用 3 删除
CREATE TABLE IF NOT EXISTS depository (
    id INT PRIMARY KEY AUTO_INCREMENT,
    dname VARCHAR(100),
    code VARCHAR(100),
    parentId INT NOT NULL DEFAULT 0,
    cid INT,
    adminorg VARCHAR(50) NOT NULL DEFAULT '',
    address VARCHAR(255),
    introduce VARCHAR(255),
    state INT NOT NULL DEFAULT 1,
    maxNumber INT
);

-- 库位与托位：flagForType 1 库位 2 托位（托位无 x、z）；min、max、quantity 百倍存储；state 1 可用 2 不可用 3 删除
CREATE TABLE IF NOT EXISTS place (
    id INT PRIMARY KEY AUTO_INCREMENT,
    x INT,
    y INT,
    z INT,
    code VARCHAR(50),
    kingdeecode VARCHAR(50),
    did INT NOT NULL,
    min INT NOT NULL DEFAULT 0,
    max INT NOT NULL DEFAULT 0,
    quantity INT NOT NULL DEFAULT 0,
    state INT NOT NULL DEFAULT 1,
    flagForType INT NOT NULL DEFAULT 1
);
-- 默认库位（id 0，不属于任何仓库）：未指定库位的入库记在这里
SET @old_sql_mode = @@SESSION.sql_mode;
SET SESSION sql_mode = CONCAT(@@SESSION.sql_mode, ',NO_AUTO_VALUE_ON_ZERO');
INSERT IGNORE INTO place (id, code, kingdeecode, did, min, max, quantity, state, flagForType) VALUES (0, '0000', '0000', 0, 0, 999999999, 0, 1, 1);
SET SESSION sql_mode = @old_sql_mode;

-- 库位上的物料：pid 库位 id，mid 库存（inventory）id；quantity 百倍存储
CREATE TABLE IF NOT EXISTS materialandplace (
    id INT PRIMARY KEY AUTO_INCREMENT,
    pid INT NOT NULL,
    mid INT NOT NULL,
    quantity INT NOT NULL DEFAULT 0
);

-- 仓库与库位的二维码：flag 1 库位（pid）2 仓库（depositoryId）
CREATE TABLE IF NOT EXISTS pidordidandcode (
    id INT PRIMARY KEY AUTO_INCREMENT,
    qrCode VARCHAR(100) NOT NULL,
    pid INT,
    depositoryId INT,
    flag INT NOT NULL
);

-- 仓库角色：userid 人员 id（门户），depositoryId 仓库 id，classes 角色类别
CREATE TABLE IF NOT EXISTS roleanddepository (
    id INT PRIMARY KEY AUTO_INCREMENT,
    userid INT NOT NULL,
    depositoryId INT NOT NULL,
    classes INT,
    authority INT NOT NULL DEFAULT 0
);

-- 物料类型角色：uid 人员 id（门户），mtid 物料类型的 oldId，classes 角色类别
CREATE TABLE IF NOT EXISTS roleandmaterialtype (
    id INT PRIMARY KEY AUTO_INCREMENT,
    uid INT NOT NULL,
    mtid BIGINT NOT NULL,
    classes INT
);

-- 入库记录：mid 为物料 id（成组主记录 flagForGroup 2 时为组 id；1 为组内记录）；quantity、price 百倍存储；
-- approverId 审批人 id（逗号分隔），approverPass 3 待审核 1 通过 2 驳回 4 无需审批；时间为毫秒时间戳
CREATE TABLE IF NOT EXISTS application_in_record (
    id INT PRIMARY KEY AUTO_INCREMENT,
    mid INT,
    quantity INT NOT NULL DEFAULT 0,
    price DECIMAL(20,2),
    unit VARCHAR(20),
    depositoryId INT,
    placeId INT NOT NULL DEFAULT 0,
    applicantId INT,
    applicantTime BIGINT,
    applyRemark VARCHAR(255),
    code VARCHAR(100),
    flagForGroup INT NOT NULL DEFAULT 0,
    toGroupId INT,
    approverId VARCHAR(255),
    approverPass INT,
    approverTime BIGINT,
    approverMessage VARCHAR(255),
    state VARCHAR(20),
    producedDate BIGINT,
    qrCode VARCHAR(100),
    barCode VARCHAR(100)
);

-- 出库主单：mid 为库存 id（单条出库时）；quantity、price 百倍存储；departmenthead 部门负责人 id（逗号分隔）；
-- istransfer 1 转移 2 普通出库；pass 3 待审核 1 通过 2 驳回；时间为毫秒时间戳
CREATE TABLE IF NOT EXISTS application_out_record (
    id INT PRIMARY KEY AUTO_INCREMENT,
    mid INT,
    depositoryId INT,
    applicantId INT,
    applicantTime BIGINT,
    applyRemark VARCHAR(255),
    code VARCHAR(100),
    price DECIMAL(20,2),
    quantity INT NOT NULL DEFAULT 0,
    departmenthead VARCHAR(255),
    departmentheadPass INT,
    departmentheadTime BIGINT,
    departmentheadMessage VARCHAR(255),
    depositoryManager VARCHAR(255),
    depositoryManagerPass INT,
    depositoryManagerTime BIGINT,
    depositoryManagerMessage VARCHAR(255),
    state VARCHAR(20),
    istransfer INT NOT NULL DEFAULT 2,
    pass INT,
    placeId INT,
    unit VARCHAR(20),
    constructionUnitId INT,
    adminorgId INT,
    outTime BIGINT,
    abstracts VARCHAR(255),
    outType VARCHAR(50),
    editUser VARCHAR(50)
);

-- 出库子单：mid 为库存 id；quantity、trueOut（已出库）百倍存储；unit -1 为物料基础单位；checkId 出库处理人；transferId 转移记录
CREATE TABLE IF NOT EXISTS application_out_record_min (
    id INT PRIMARY KEY AUTO_INCREMENT,
    parentId INT NOT NULL,
    mid INT NOT NULL,
    depositoryId INT,
    placeId INT NOT NULL DEFAULT 0,
    quantity INT NOT NULL DEFAULT 0,
    trueOut INT NOT NULL DEFAULT 0,
    code VARCHAR(100),
    unit VARCHAR(20),
    project VARCHAR(255),
    checkId INT,
    transferId INT,
    constructionUnitId INT,
    adminorgId INT
);

-- 转移记录：mid 为库存 id，toId 目标仓库，toPlaceId 目标库位；quantity 百倍存储
CREATE TABLE IF NOT EXISTS transfer_record (
    id INT PRIMARY KEY AUTO_INCREMENT,
    mid INT,
    fromPlaceId INT,
    toId INT,
    toPlaceId INT,
    quantity INT NOT NULL DEFAULT 0,
    unit VARCHAR(20)
);

-- 按仓库与物料的出入库登记：quantity 百倍存储
CREATE TABLE IF NOT EXISTS depository_record (
    id INT PRIMARY KEY AUTO_INCREMENT,
    depositoryId INT,
    mid INT,
    quantity INT NOT NULL DEFAULT 0,
    type VARCHAR(20),
    applicantId INT,
    applicantTime BIGINT,
    applyRemark VARCHAR(255),
    state VARCHAR(20)
);

-- 盘点单：departmentManager 为负责人工号（逗号分隔）；state 3 进行中 1 完成 2 驳回；departmentManagerState 3 待审核 1 通过 2 驳回；时间为毫秒时间戳
CREATE TABLE IF NOT EXISTS stocktaking (
    id INT PRIMARY KEY AUTO_INCREMENT,
    code VARCHAR(50),
    depositoryId INT,
    originator INT,
    departmentManager VARCHAR(255),
    state INT NOT NULL DEFAULT 3,
    departmentManagerState INT NOT NULL DEFAULT 3,
    createTime BIGINT,
    reviewTime BIGINT,
    completeTime BIGINT
);

-- 盘点明细：mid 为库存（inventory）id，pid 为库位 id；oldInventory、newInventory、inventory（差额）为整数个，不百倍；
-- takingResult Inventory_up 盘盈 / Inventory_down 盘亏 / Inventory_normal 正常；unit "-1" 为物料本身单位，否则为拆分单位；producedDate 毫秒时间戳
CREATE TABLE IF NOT EXISTS stocktakingchild (
    id INT PRIMARY KEY AUTO_INCREMENT,
    mainId INT NOT NULL,
    mid INT NOT NULL,
    pid INT NOT NULL DEFAULT 0,
    code VARCHAR(50),
    oldInventory INT,
    newInventory INT,
    takingResult VARCHAR(30),
    inventory INT,
    producedDate BIGINT,
    unit VARCHAR(20)
);

-- 企业微信回调日志 timestamp、addtime 为秒
CREATE TABLE IF NOT EXISTS callbacklog (
    id INT PRIMARY KEY AUTO_INCREMENT,
    msg_signature VARCHAR(100),
    timestamp INT,
    nonce VARCHAR(100),
    echostr TEXT,
    xmlstr TEXT,
    jsonstr TEXT,
    reqdata TEXT,
    addtime INT
);

-- 组合（成组的物料）：code 为四位序号；state 1 正常 2 禁用 3 删除；createTime 毫秒时间戳
CREATE TABLE IF NOT EXISTS materialgroup (
    id INT PRIMARY KEY AUTO_INCREMENT,
    code VARCHAR(50),
    gname VARCHAR(100),
    state INT NOT NULL DEFAULT 1,
    remark VARCHAR(255),
    createTime BIGINT
);

-- 组合中的物料：gid 组合 id，mid 物料 id；quantity 为每套数量（整数个，不百倍）；unit '-1' 为物料本身单位，否则为拆分单位
CREATE TABLE IF NOT EXISTS groupandmaterial (
    id INT PRIMARY KEY AUTO_INCREMENT,
    gid INT NOT NULL,
    mid INT NOT NULL,
    quantity INT NOT NULL DEFAULT 0,
    unit VARCHAR(20) NOT NULL DEFAULT '-1'
);

-- 组合二维码
CREATE TABLE IF NOT EXISTS qrcodeandgroup (
    id INT PRIMARY KEY AUTO_INCREMENT,
    gid INT NOT NULL,
    code VARCHAR(100) NOT NULL
);
