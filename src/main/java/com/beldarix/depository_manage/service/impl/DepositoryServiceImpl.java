/*
 * Manages warehouse (depository) records and the structures built from them, working through
 * DepositoryMapper, RoleMapper, PlaceMapper and QrCodeMapper, with LinkInterfaceUtil turning
 * department ids into names. Insertion derives a hierarchical code: top-level depositories get a
 * GK code, and child codes extend the parent's code. The tree menu is built in stages.
 * InitTreeMenus_New splits all depositories into batches of ten, and each batch runs as a Task on
 * a pool. Each Task filters by department or user binding and runs one PlaceTask per depository,
 * which attaches shelf and tray nodes. Missing ancestors are then appended, and buildTree_New
 * nests the flat list from parentId 0.
 */
package com.beldarix.depository_manage.service.impl;

import cn.hutool.core.lang.Snowflake;
import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beldarix.depository_manage.entity.Administration;
import com.beldarix.depository_manage.entity.Depository;
import com.beldarix.depository_manage.entity.Place;
import com.beldarix.depository_manage.entity.UserByPort;
import com.beldarix.depository_manage.mapper.DepositoryMapper;
import com.beldarix.depository_manage.mapper.PlaceMapper;
import com.beldarix.depository_manage.mapper.QrCodeMapper;
import com.beldarix.depository_manage.mapper.RoleMapper;
import com.beldarix.depository_manage.pojo.InventoryByDname;
import com.beldarix.depository_manage.pojo.RoleAndDepository;
import com.beldarix.depository_manage.service.DepositoryService;
import com.beldarix.depository_manage.utils.LinkInterfaceUtil;
import com.beldarix.depository_manage.utils.ObjectFormatUtil;
import com.beldarix.depository_manage.utils.WordUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring singleton whose only fields are the injected mappers, so all per-request state lives in
 * locals and in Task or PlaceTask instances; the inner tasks read these mapper fields from pool
 * threads.
 */
@Service
public class DepositoryServiceImpl implements DepositoryService {
    @Autowired
    DepositoryMapper depositoryMapper;

    @Autowired
    RoleMapper roleMapper;

    @Autowired
    PlaceMapper placeMapper;
    @Autowired
    QrCodeMapper qrCodeMapper;

    //    新增仓库信息
    @Override
    public Integer insertDepository(Map<String, Object> map, UserByPort userByPort) {
        // An empty-string depositoryId means a top-level depository; any other value is taken as
        // the parent's id and drives the child-code branch below.
        String dname = (String) map.get("dname");
        String dnamePinYin = WordUtil.getPinYinHeadChar(dname);
        String code = "";
        // Top-level code is "GK" plus the name's pinyin initials plus "-" and a two-digit
        // sequence, one past the count of existing top-level records with the same name; e.g.
        // initials ZK with two matches gives "GKZK-03", with none "GKZK-01".
        if ("".equals(map.get("depositoryId"))) {
            map.put("parentId", 0);
            //  查询重复数据
            Map<String, Object> temp = new HashMap<>();
            temp.put("dname", dname);
            temp.put("parentId", 0);
//            查询是否有重复数据
            List<Depository> condition = depositoryMapper.findDepositoryByCondition(temp);
//  查询仓库所属公司
            Integer cid = ObjectFormatUtil.toInteger(map.get("cid"));
            String companyName = LinkInterfaceUtil.getCompany(cid, userByPort).getName();
//            查询管理部门
            String adminorgName = "";
            if (!"".equals(map.get("adminorg"))) {
                Integer adminorg = ObjectFormatUtil.toInteger(map.get("adminorg"));
                adminorgName = LinkInterfaceUtil.getCompany(adminorg, userByPort).getName();
            }
            companyName = WordUtil.getPinYinHeadChar(companyName);
            adminorgName = WordUtil.getPinYinHeadChar(adminorgName);
            // %02d pads to two digits only as a minimum, so a hundredth duplicate would yield a
            // three-digit suffix such as "-100".
            if (condition.size() > 0) {
//            判断是否是否已经有重复的记录
                if (adminorgName.isEmpty()) {
                    code = "GK" + dnamePinYin + "-" + String.format("%02d", condition.size() + 1);

                } else {
                    code = "GK" + dnamePinYin + "-" + String.format("%02d", condition.size() + 1);

                }
            } else {
                if (adminorgName.isEmpty()) {
                    code = "GK" + dnamePinYin + "-01";
                } else {
                    code = "GK" + dnamePinYin + "-01";
                }
            }

        } else {
            // The parent id is moved from depositoryId to parentId so the insert statement
            // receives the parent link under the column-style key and no stray depositoryId entry.
            map.put("parentId", map.get("depositoryId"));
            map.remove("depositoryId");
            Integer parentId = ObjectFormatUtil.toInteger(map.get("parentId"));
            Depository depositoryId = depositoryMapper.findDepositoryById(parentId);
//            管理部门编号
            String adminorgName = "";
            if (!"".equals(map.get("adminorg"))) {
                Integer adminorg = ObjectFormatUtil.toInteger(map.get("adminorg"));
                adminorgName = LinkInterfaceUtil.getCompany(adminorg, userByPort).getName();
//        只取首字母
                adminorgName = WordUtil.getPinYinHeadChar(adminorgName);
                // Keeps at most the first two initials of the department name, so a three-initial
                // name contributes only two letters to the code.
                adminorgName = adminorgName.substring(0, Math.min(2, adminorgName.length()));
            }

//            父级仓库Code
            String parentCode = depositoryId.getCode();
//        判断父级code是否已包含管理部门缩写
            if (!parentCode.contains(adminorgName)) {
//                拼接code字符串
                StringBuffer sb = new StringBuffer(parentCode);
                sb.insert(2, adminorgName);
                parentCode = sb.toString();
            }


//            查询此父级下一共多少个二级仓库
            Map<String, Object> param = new HashMap<>();
            param.put("parentId", parentId);
            // The child suffix is the current child count plus one, two digits; with three
            // existing children under "GKXSZK-01" the new code is "GKXSZK-0104".
            Integer sonDepositoryNum = depositoryMapper.findCountByCondition(param);
            code = parentCode + String.format("%02d", sonDepositoryNum + 1);
        }
        map.put("code", code);
        Double maxNumber = ObjectFormatUtil.toDouble(map.get("maxNumber"));
//        按百倍比较是否超出上限

        if (((int) (maxNumber * 100)) > 999999999) {
            map.put("maxNumber", 999999999);
        }
        return depositoryMapper.insertDepository(map);
    }

    //    根据条件查询仓库
    @Override
    public List<Depository> findDepositoryByCondition(Map<String, Object> map, UserByPort userByPort) {
        // Defaults of size 10 and page 1 only feed the offset calculation; begin is written only
        // when page is supplied, e.g. page 3 with size 10 gives begin 20.
        Integer size = 10;
        Integer page = 1;
        if (map.containsKey("size")) {
            size = ObjectFormatUtil.toInteger(map.get("size"));
            map.put("size", size);
        }
        if (map.containsKey("page")) {
            page = ObjectFormatUtil.toInteger(map.get("page"));
            map.put("begin", (page - 1) * size);
        }
        // Callers that omit state get state 1; the caller's map is modified in place and then
        // passed to the mapper.
        Object state = 1;
        if (map.containsKey("state")) {
            state = map.get("state");
        }
        map.put("state", state);
        List<Depository> list = depositoryMapper.findDepositoryByCondition(map);

        for (Depository depository : list) {

            // Each row with a non-empty adminorg triggers one LinkInterfaceUtil lookup to fill
            // adminorgName, so cost grows with page size; adminorg must be non-null for isEmpty.
            if (!depository.getAdminorg().isEmpty()) {
                Administration company = LinkInterfaceUtil.getCompany(ObjectFormatUtil.toInteger(depository.getAdminorg()), userByPort);
                depository.setAdminorgName(company.getName());
            }
        }
        return list;
    }

    //    根据条件查询数量
    @Override
    public Integer findCountByCondition(Map<String, Object> map) {
        // Applies the same state default as findDepositoryByCondition so a count and a page
        // fetched with the same map agree.
        Object state = 1;
        if (map.containsKey("state")) {
            state = map.get("state");
        }
        map.put("state", state);
        return depositoryMapper.findCountByCondition(map);
    }

    //    根据id删除仓库信息
    @Override
    public Integer deleteDepositoryRecordById(Integer id) {
//        根据仓库id查询管理员和仓库的关系表
        Map<String, Object> map = new HashMap<>();
        // Role-to-depository bindings are removed one by one before the depository row, so no
        // binding is left pointing at a deleted depository.
        map.put("depositoryId", id);
        List<RoleAndDepository> roleAndDepositoryByDid = roleMapper.findRoleAndDepositoryByCondition(map);

//        根据管理和仓库的关系表的id删除记录
        for (int j = 0; j < roleAndDepositoryByDid.size(); j++) {
            roleMapper.deleteRoleAndDepositoryById(roleAndDepositoryByDid.get(j).getId());
        }

        return depositoryMapper.deleteDepositoryRecordById(id);
    }

    //    根据ids删除仓库信息
    @Override
    public Integer deleteDepositoryRecordByIds(List<Integer> list) {
        return depositoryMapper.deleteDepositoryRecordByIds(list);
    }

    //    根据id查询仓库记录
    @Override
    public Depository findDepositoryById(Integer id) {
        return depositoryMapper.findDepositoryById(id);
    }

    //    根据ids查询仓库
    @Override
    public List<Depository> findDepositoryByIds(List<Integer> ids) {
        return depositoryMapper.findDepositoryByIds(ids);
    }

    //    根据条件更新仓库信息
    @Override
    public Integer updateDepository(Map<String, Object> map) {
        Double maxNumber = ObjectFormatUtil.toDouble(map.get("maxNumber"));
//        按百倍比较是否超出上限
        if (((int) (maxNumber * 100)) > 999999999) {
            map.put("maxNumber", 999999999);
        }
        return depositoryMapper.updateDepository(map);
    }

    //    根据条件更新状态信息
    @Override
    public Integer updateStateByParam(Map<String, Object> map) {
        return depositoryMapper.updateStateByParam(map);
    }

    //    查询所有仓库信息
    @Override
    public List<Depository> findDepositoryAll() {
        return depositoryMapper.findDepositoryAll();
    }

    //    根据id删除
    @Override
    public Integer changeStateToDeletedById(Integer id) {
        return depositoryMapper.changeStateToDeletedById(id);
    }

    //    根据ids删除
    @Override
    public Integer changeStateToDeletedByIds(List<Integer> ids) {
        return depositoryMapper.changeStateToDeletedByIds(ids);
    }

    @Override
//    查询父级的仓库
    public Depository findTopDepositoryByDepository(Integer depositoryId) {
//        根据仓库id查询所有记录
        Depository depositoryById = depositoryMapper.findDepositoryById(depositoryId);
//        判断此仓库的父级id是否为0
        if (Integer.compare(0, depositoryById.getParentId()) == 0) {
            return depositoryById;
        } else {
//        查询其父级
            List<Depository> depositoryAll = depositoryMapper.findDepositoryAll();
            return findParentDepository(depositoryById, depositoryAll);
        }
    }

    //    查询父级仓库
    Depository findParentDepository(Depository depository, List<Depository> depositoryList) {
        for (Depository d : depositoryList) {
            if (Integer.compare(depository.getParentId(), d.getId()) == 0) {
                if (Integer.compare(0, d.getParentId()) == 0) {
                    return d;
                } else {
                    return findParentDepository(d, depositoryList);
                }
            }
        }
        return null;
    }

    @Override
//    查询所有未删除仓库的数量
    public Integer findAllCountByNoDelete() {
        return depositoryMapper.findAllCountByState();
    }

    //    查询所有仓库名和id
    @Override
    public Map<String, Integer> findDepositoryAllNameAndId(UserByPort user) {
//        按部门查询仓库

        List<Depository> depositoryByAdminorg = depositoryMapper.findDepositoryByAdminorg(user.getMaindeparment().toString());
//            将id保存进List
        List<Integer> depositoryListId = new ArrayList<>();
//            遍历仓库列表
        for (Depository depository : depositoryByAdminorg) {
            depositoryListId.add(depository.getId());
        }

//            加入用户关联的仓库id并去重
        List<RoleAndDepository> depositoryAndRole = roleMapper.findDepositoryAndRole(user.getId());
        for (int i = 0; i < depositoryAndRole.size(); i++) {
            RoleAndDepository roleAndDepository = depositoryAndRole.get(i);
            if (!depositoryListId.contains(roleAndDepository.getDepositoryId())) {
                depositoryListId.add(roleAndDepository.getDepositoryId());
            }
        }

        // Each id is reloaded and keyed as "name,code"; getToDayInventoryByDName splits this same
        // format on the comma. Two records with identical name and code collapse into one entry.
        Map<String, Integer> map = new HashMap<>();
        for (int i = 0; i < depositoryListId.size(); i++) {
            Integer depositoryId = depositoryListId.get(i);
            Depository depositoryRecordById = depositoryMapper.findDepositoryById(depositoryId);
            map.put(depositoryRecordById.getDname() + "," + depositoryRecordById.getCode(), depositoryRecordById.getId());
        }
        return map;
    }
    //      查询当前仓库的所有父级
    @Override
    public List<Depository> getParentByDepository(Integer id) {
        return depositoryMapper.getParentByDepository(id);
    }

    //    树状菜单
    @Override
    public List<Object> InitTreeMenus(String adminorg, UserByPort userByPort) {
        List<Object> list = new ArrayList<>();
        // Builds the flat node list and nests it starting from the root parentId 0.
        list = buildTree_New(InitTreeMenus_New(adminorg, userByPort), 0);
        return list;
    }

    @Override
    public List<Depository> selectDepositoryRecordByIds(List<Integer> ids) {
        return depositoryMapper.selectDepositoryByIds(ids);
    }


    //     建树方法
    public List<Object> InitTreeMenus_New(String adminorg, UserByPort userByPort) {

//        定义返回对象
        List<Object> list = new ArrayList<>();

        List<Integer> depositoryIdList = new ArrayList<>();
        List<Depository> depositoryAll = depositoryMapper.findDepositoryAll();
//        每十个仓库分配一个线程
        Integer value = depositoryAll.size();
        double temp = 10.0;
        Integer threadSize = (int) Math.ceil(value / temp);
        Integer openThreadSize = 0;
        //调用JDK提供的静态工厂方法构建合适的线程池
        ExecutorService exs = Executors.newFixedThreadPool(Math.max(threadSize, 1));
        //存储每个线程执行后返回的Future
        List<Future<Object>> futureList = new ArrayList<>();
        //融合了阻塞队列和线程池的功能，
        //使用该类的take()、poll()方法接收返回值，take()会阻塞
        //任务完成后，其Future会被放入阻塞队列。
        CompletionService<Object> completionService = new ExecutorCompletionService<>(exs);

        // A batch closes at every tenth element (i = 9, 19, ...), so 25 depositories yield batches
        // of 10, 10 and 5; the trailing partial batch is submitted after the loop.
        for (int i = 0; i < depositoryAll.size(); i++) {
            Depository depository = depositoryAll.get(i);

//                判断是否为十的倍数
            if ((i + 1) % 10 == 0) {
                depositoryIdList.add(depository.getId());
//                    开启线程
                Future<Object> future = completionService.submit(new Task(depositoryIdList, adminorg, userByPort));
                openThreadSize = openThreadSize + 1;
                futureList.add(future);

//                    清空原本的ids，准备下一次的循环
                depositoryIdList = new ArrayList<>();
            } else {
//                没有到十的倍数时需要将id添加进去
                depositoryIdList.add(depository.getId());
            }
        }
//        处理未满十的情况
        if (depositoryIdList.size() > 0) {
            Future<Object> future = completionService.submit(new Task(depositoryIdList, adminorg, userByPort));
            futureList.add(future);
            openThreadSize = openThreadSize + 1;
        }

        // Results are taken in completion order, so the flat list order depends on thread timing;
        // buildTree_New does not rely on order. Any task failure stops the pool and surfaces as a
        // RuntimeException.
        for (int i = 0; i < openThreadSize; i++) {
            Object result = null;
            try {
                result = completionService.take().get();
            } catch (InterruptedException | ExecutionException e) {
                exs.shutdownNow();
                throw new RuntimeException(e);
            }
            list.addAll((Collection<?>) result);

        }
        exs.shutdown();
//        分线程后，需要额外查询遗漏的parentDepository的parentId
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null) {
                JSONObject jsonObject = new JSONObject((Map<String, Object>) list.get(i));
                Integer parentId = jsonObject.getInteger("parentId");
//                判断parentId是否为0、parentId是否已被查询、
                if (Integer.compare(parentId, 0) != 0 && !(checkList(list, parentId))) {
//                    查询则构造树枝对象并放回
                    Depository depositoryById = depositoryMapper.findDepositoryById(parentId);
                    list.add(InitTreeMenus2(depositoryById, new ArrayList<>()));
                }
            }
        }
        return list;
    }

    /**
     * Handles one batch of depository ids for the tree: loads the records and the user's role
     * bindings once, then builds each admitted depository's node in parallel.
     */
    class Task implements Callable<Object> {
        List<Integer> depositoryIdList;
        String adminorg;
        UserByPort userByPort;

        public Task(List<Integer> depositoryIdList, String adminorg, UserByPort userByPort) {
            this.depositoryIdList = depositoryIdList;
            this.adminorg = adminorg;
            this.userByPort = userByPort;

        }

        @Override
        public Object call() throws Exception {
            List<Depository> depositories = depositoryMapper.selectDepositoryByIds(depositoryIdList);
//            查询当前用户所有关联的仓库id
            List<RoleAndDepository> depositoryAndRole = roleMapper.findDepositoryAndRole(userByPort.getId());

            List<Object> list = new ArrayList<>();
            // The nested pool has one thread per loaded record; the batch must resolve to at least
            // one record, since Executors rejects a pool size of zero.
            ExecutorService exs = Executors.newFixedThreadPool(depositories.size());
            List<Future<Object>> futureList = new ArrayList<>();
            CompletionService<Object> completionService = new ExecutorCompletionService<>(exs);
            Integer openThreadSize = 0;
            for (int i = 0; i < depositories.size(); i++) {
                Depository depository = depositories.get(i);
//                部门为空或为361时不按部门过滤
                if (!("".equals(adminorg)) && !("361".equals(adminorg))) {
//                    首先判断部门的权限，然后遍历仓库和用户绑定表，查询是否满足
                    if (adminorg.equals(depository.getAdminorg()) || checkDidInDepositoryIdList(depository.getId(), depositoryAndRole)) {
                        Future<Object> submit = completionService.submit(new PlaceTask(depository));
                        futureList.add(submit);
                        openThreadSize = openThreadSize + 1;
                    } else {
                        continue;
                    }
                } else {
                    Future<Object> submit = completionService.submit(new PlaceTask(depository));
                    futureList.add(submit);
                    openThreadSize = openThreadSize + 1;
                }

            }


            // Each completed PlaceTask yields one depository node map, so this Task returns a list
            // of such maps that the outer loop merges with addAll.
            for (int i = 0; i < openThreadSize; i++) {
                Object result = null;
                try {
                    result = completionService.take().get();
                } catch (InterruptedException | ExecutionException e) {
                    exs.shutdownNow();
                    throw e;
                }
//                每次压入都是一个仓库树
                list.add(result);

            }
            exs.shutdown();
            return list;
        }
    }


    /**
     * Builds a single depository node together with its shelf and tray children; runs on the
     * Task's nested pool.
     */
    class PlaceTask implements Callable<Object> {

        Depository d;


        PlaceTask(Depository d) {
            this.d = d;
        }

        @Override
        public Object call() throws Exception {
            List<Object> objectList = AddPlaceByDid(d);
            Map<String, Object> map = InitTreeMenus2(d, objectList);

            return map;
        }


    }

//    查询所有库位
    public List<Object> AddPlaceByDid(Depository d) {
        // The first value from findPlaceXByDid is taken as the number of shelf rows; rows 1 to
        // that value each get a node, e.g. 3 gives rows 1, 2 and 3. A row with no places still
        // appears, without a children key. A null depository yields null.
        if (d != null) {
            List<Object> result = new ArrayList<>();
            List<Integer> placeXByDid = placeMapper.findPlaceXByDid(d.getId());
            if (placeXByDid.size() > 0) {
//            补齐
                for (int i = 1; i <= placeXByDid.get(0); i++) {
                    Map<String, Object> placeX = new HashMap<>();
                    placeX.put("title", "第" + i + "排货架");
                    // Grouping nodes use id -1, while leaf place ids are strings
                    // "depositoryId-placeId", e.g. "12-45", so they cannot clash with numeric
                    // depository ids.
                    placeX.put("id", -1);
                    Map<String, Object> param = new HashMap<>();
                    param.put("did", d.getId());
                    param.put("x", i);
                    List<Place> placeByCondition = placeMapper.findPlaceByCondition(param);
                    if (placeByCondition.size() > 0) {
                        List<Object> children = new ArrayList<>();
                        for (int k = 1; k <= placeByCondition.size(); k++) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("title", placeByCondition.get(k - 1).getCode());
                            map.put("id", d.getId() + "-" + placeByCondition.get(k - 1).getId());
                            children.add(map);
                        }

                        placeX.put("children", children);
                    }
                    result.add(placeX);
                }
            }
            // Trays are grouped under a single extra node appended after all shelf rows, and only
            // when at least one tray exists.
            List<Place> trayByDepositoryId = placeMapper.findTrayByDepositoryId(d.getId());
            if (trayByDepositoryId.size() > 0) {
                Map<String, Object> tray = new HashMap<>();
                tray.put("title", "托盘");
                tray.put("id", -1);
                List<Object> children = new ArrayList<>();
                for (Place trayp : trayByDepositoryId) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("title", trayp.getCode());
                    map.put("id", d.getId() + "-" + trayp.getId());
                    children.add(map);
                }
                tray.put("children", children);
                result.add(tray);
            }
            return result;
        }
        return null;
    }

    //    拼接数组 树状菜单
    public Map<String, Object> InitTreeMenus2(Depository d, List<Object> children) {
        // The children list is stored as given, so buildTree_New later appends sub-depository
        // nodes after the place nodes. A null depository yields a null node, which checkList and
        // buildTree_New skip.
        if (d != null) {


            Map<String, Object> map = new HashMap<>();
            map.put("title", d.getDname());
            map.put("id", d.getId());
            map.put("children", children);
            map.put("parentId", d.getParentId());
            return map;
        } else {
            return null;
        }
    }

    //    建立菜单树
    public List<Object> buildTree_New(List<Object> list, Integer parentId) {
        // Recursively selects nodes whose parentId equals the given id and appends each one's own
        // subtree to its children. Example: A(id 1, parent 0) and B(id 2, parent 1) called with 0
        // return A with B under its children. Every level scans the full list.
        List<Object> result = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null) {
                JSONObject jsonObject = new JSONObject((Map<String, Object>) list.get(i));
                Long parentId1 = jsonObject.getLong("parentId");
                if (Long.compare(parentId, parentId1) == 0) {
                    List<Object> objectList = buildTree_New(list, jsonObject.getInteger("id"));
                    JSONArray children = jsonObject.getJSONArray("children");
                    children.addAll(objectList);
                    result.add(jsonObject);
                }
            }
        }
        return result;
    }

    //    验证此数组中是否有。parentId编号的记录
    public Boolean checkList(List<Object> list, Integer parentId) {
        for (Object o : list) {
            if (o == null) {
                continue;
            }
            JSONObject jsonObject = new JSONObject((Map<String, Object>) o);
            Integer pid = jsonObject.getInteger("id");
            if (Integer.compare(pid, parentId) == 0) {
                return true;
            }
        }
        return false;
    }

    //    判断仓库是否属于用户仓库
    public boolean checkDidInDepositoryIdList(Integer depositoryId, List<RoleAndDepository> list) {
        for (RoleAndDepository roleAndDepository : list) {
            if (Integer.compare(depositoryId, roleAndDepository.getDepositoryId()) == 0) {
                return true;
            }
        }
        return false;
    }

    //    根据部门查询仓库
    @Override
    public List<Depository> findDepositoryByAdminorg(String adminorg) {
        return depositoryMapper.findDepositoryByAdminorg(adminorg);
    }

    //    重构查询库位
    @Override
    public List<Object> InitTreeMenus_Place(Integer depositoryId) {
        // Builds the same single-depository node as PlaceTask, synchronously, wrapped in a
        // one-element list.
        Depository depository = depositoryMapper.findDepositoryById(depositoryId);
        List<Object> result = new ArrayList<>();
//        查询库位结构
        List<Object> objectList = AddPlaceByDid(depository);
//        拼接数据结构
        Map<String, Object> map = InitTreeMenus2(depository, objectList);
        result.add(map);
        return result;
    }

    //    根据Code查看是否存在
    @Override
    public Depository findDepositoryByCode(String code) {
        return depositoryMapper.findDepositoryByCode(code);
    }

    //   根据用户查询仓库
    @Override
    public List<Depository> findDepositoryByAdminorgAndUser(UserByPort userByPort) {

        List<Depository> depositoryByAdminorg = depositoryMapper.findDepositoryByAdminorg(userByPort.getMaindeparment().toString());

        // Starts from a copy of the department's list, then adds role-bound depositories not
        // already present by code; these added entries carry only name, id and code.
        List<Depository> depositoryList = new ArrayList<>(depositoryByAdminorg);

//        加入用户关联的仓库
        List<RoleAndDepository> depositoryAndRole = roleMapper.findDepositoryAndRole(userByPort.getId());
        for (RoleAndDepository roleAndDepository : depositoryAndRole) {
            Depository d = new Depository();
            d.setDname(roleAndDepository.getDepositoryName());
            d.setId(roleAndDepository.getDepositoryId());
            d.setCode(roleAndDepository.getDepositoryCode());
            if (!hasDepository(depositoryList, d)) {
                depositoryList.add(d);
            }
        }

        return depositoryList;
    }

    //   新增和获取二维码
    @Override
    public String findQrCodeByDepository(Integer did) {
//        初始化雪花类
        Snowflake snowflake = IdUtil.getSnowflake(10, 10);
        String qrCode = snowflake.nextIdStr();
        Map<String, Object> map = new HashMap<>();
        // flag 2 is the value this class uses for depository QR records in both the lookup and
        // addQrCodeByDepository, so the two must stay equal.
        map.put("flag", 2);
        map.put("depositoryId", did);
        String qrCodeByDepository = qrCodeMapper.selectQrCodeByDepositoryOrPlace(map);
        if (qrCodeByDepository == null) {
            Map<String, Object> param = new HashMap<>();
            param.put("depositoryId", did);
            param.put("qrCode", qrCode);
            addQrCodeByDepository(param);
        } else {
            qrCode = qrCodeByDepository;
        }

        return qrCode;
    }

    //新增二维码
    @Override
    public Integer addQrCodeByDepository(Map<String, Object> map) {
        map.put("flag", 2);
        return qrCodeMapper.addQrCodeByPidOrDid(map);
    }

    @Override
    public List<InventoryByDname> getToDayInventoryByDNameTest() {
        List<InventoryByDname> toDayInventoryByDNameTest = depositoryMapper.getToDayInventoryByDNameTest();
        for (InventoryByDname toDayData : toDayInventoryByDNameTest) {
            // Stored inventory is divided by 100 before returning, e.g. 12345 becomes 123.45.
            toDayData.setInventory((double) toDayData.getInventory()/100);
        }
        return toDayInventoryByDNameTest;
    }
//    获取当日仓库库存数据
    @Override
    public Integer getToDayInventoryByDName(String dname) {
        // Accepts either a bare name or the "name,code" key from findDepositoryAllNameAndId; with
        // a comma only the code filters, e.g. "Main,GKZK-01" queries dcode GKZK-01.
        String[] split = dname.split(",");
        Map<String , Object> map=new HashMap<>();
        if (split.length>1){
            map.put("dcode", split[1]);
        }else{
            map.put("dname",split[0]);
        }

        return depositoryMapper.getToDayInventoryByDName(map);

    }



    /**
     * Matches by code, not id, so every entry in the list needs a non-null code.
     */
    private boolean hasDepository(List<Depository> list, Depository o) {
        boolean flag = false;
        for (Depository depository : list) {
            if (depository.getCode().equals(o.getCode())) {
                flag = true;
                break;
            }
        }
        return flag;
    }

}
