/*
 * Builds tree data as nested maps with title, id and, where needed, children keys. Company
 * departments and their staff come from LinkInterfaceUtil calls made with the caller's UserByPort,
 * construction units come from the local mapper, and the QyWx department tree is assembled from a
 * flat department array by finding roots and then recursing on parent ids. The post tree is copied
 * from a JSONArray, with null treated as empty.
 */
package com.beldarix.depository_manage.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beldarix.depository_manage.config.QyWxConfig;
import com.beldarix.depository_manage.depository_mapper.CompanyMapper;
import com.beldarix.depository_manage.depository_mapper.ConstructionUnitMapper;
import com.beldarix.depository_manage.entity.Company;
import com.beldarix.depository_manage.entity.ConstructionUnit;
import com.beldarix.depository_manage.entity.UserByPort;
import com.beldarix.depository_manage.pojo.AdministrationP;
import com.beldarix.depository_manage.service.CompanyService;
import com.beldarix.depository_manage.utils.LinkInterfaceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CompanyServiceImpl implements CompanyService {

    @Autowired
    private CompanyMapper companyMapper;

    @Autowired
    private ConstructionUnitMapper constructionUnitMapper;

    @Override
    public List<Company> findCompanyAll() {
        return companyMapper.findCompanyAll();
    }

    /**
     * 负责人选择树：用户所在公司下的部门，部门下为该部门的人员（id 为工号）
     */
    @Override
    public List<Object> InitTreeMenusForHearder(UserByPort userToken) {
        List<Object> result = new ArrayList<>();
        // getCompany() must be non-null, since toString is called on it; one department lookup is
        // followed by one user lookup per department, so 20 departments make 21 LinkInterfaceUtil
        // calls.
        List<AdministrationP> departmentList = LinkInterfaceUtil.findCompanyBySuperior(userToken.getCompany().toString(), userToken);
        for (AdministrationP department : departmentList) {
            Map<String, Object> param = new HashMap<>();
            param.put("adminorg", department.getId());
            List<UserByPort> userList = LinkInterfaceUtil.FindUserByMap(param, userToken);
            List<Object> children = new ArrayList<>();
            for (UserByPort user : userList) {
                Map<String, Object> map = new HashMap<>();
                map.put("title", user.getName());
                // Leaf ids are user numbers while department nodes use department ids, so two
                // kinds of id share the same id key.
                map.put("id", user.getNumber());
                children.add(map);
            }
            Map<String, Object> map = new HashMap<>();
            map.put("title", department.getName());
            map.put("id", department.getId());
            // A department with no users still gets an empty children list, not a missing key.
            map.put("children", children);
            result.add(map);
        }
        return result;
    }

    /**
     * 岗位树：人事系统返回的用户所在公司的组织与岗位树
     */
    @Override
    public List<Object> buildPostTree(UserByPort userToken) {
        JSONArray postTree = LinkInterfaceUtil.getPostTree(userToken);
        if (postTree == null) {
            postTree = new JSONArray();
        }
        // Copies the JSON elements into a new list, so the result is never null: a null tree
        // yields an empty list.
        return new ArrayList<>(postTree);
    }

    /**
     * 施工单位树
     */
    @Override
    public List<Object> buildConstructionUnitTree() {
        List<Object> result = new ArrayList<>();
        // Leaf nodes only: no children key is set for construction units.
        List<ConstructionUnit> constructionUnitAll = constructionUnitMapper.findConstructionUnitAll();
        for (ConstructionUnit constructionUnit : constructionUnitAll) {
            Map<String, Object> map = new HashMap<>();
            map.put("title", constructionUnit.getName());
            map.put("id", constructionUnit.getId());
            result.add(map);
        }
        return result;
    }

    /**
     * 企业微信部门树（通知的可见范围）
     */
    @Override
    public List<Object> BuildQyWxAdministrationTreeMenus(UserByPort userToken, String userAgent) {
        JSONArray department = QyWxConfig.getQyWxDepartmentList(userAgent);
        List<Integer> idList = new ArrayList<>();
        // Collects every department id first so roots can be found in one pass below.
        for (int i = 0; i < department.size(); i++) {
            idList.add(department.getJSONObject(i).getInteger("id"));
        }
        List<Object> result = new ArrayList<>();
        for (int i = 0; i < department.size(); i++) {
            JSONObject jsonObject = department.getJSONObject(i);
            // 上级不在列表中的为顶级部门
            if (!idList.contains(jsonObject.getInteger("parentid"))) {
                // A missing parentid reads as null and is never in the list, so it also makes a
                // root; e.g. ids 2 and 3 with parents 1 and 2 give 2 as the only root, with 3
                // under it.
                result.add(QyWxDepartmentNode(department, jsonObject));
            }
        }
        return result;
    }

    // 部门节点及其下级部门
    private Map<String, Object> QyWxDepartmentNode(JSONArray department, JSONObject parent) {
        List<Object> children = new ArrayList<>();
        for (int i = 0; i < department.size(); i++) {
            JSONObject jsonObject = department.getJSONObject(i);
            // Objects.equals compares null-safely; each call scans the whole array, so n
            // departments cost about n scans per node, n squared in total.
            if (Objects.equals(jsonObject.getInteger("parentid"), parent.getInteger("id"))) {
                children.add(QyWxDepartmentNode(department, jsonObject));
            }
        }
        Map<String, Object> map = new HashMap<>();
        // The node uses the same title, id and children keys as the other trees in this class.
        map.put("title", parent.getString("name"));
        map.put("id", parent.getInteger("id"));
        map.put("children", children);
        return map;
    }
}
