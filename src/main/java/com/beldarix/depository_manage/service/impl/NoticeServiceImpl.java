/*
 * Returns the notices a user may see, or one notice by id, each wrapped as NoticeP.
 * findNoticeByCondition changes the caller's condition map in place before passing it to
 * NoticeMapper. It turns the date strings into timestamps. It also adds a departmentIds list,
 * which findQyWxDepartmentAndParents builds from the user's main department and the enterprise
 * WeChat department tree.
 */
package com.beldarix.depository_manage.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beldarix.depository_manage.config.PublicConfig;
import com.beldarix.depository_manage.config.QyWxConfig;
import com.beldarix.depository_manage.entity.Notice;
import com.beldarix.depository_manage.entity.UserByPort;
import com.beldarix.depository_manage.mapper.NoticeMapper;
import com.beldarix.depository_manage.pojo.NoticeP;
import com.beldarix.depository_manage.service.NoticeService;
import com.beldarix.depository_manage.utils.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NoticeServiceImpl implements NoticeService {

    @Autowired
    private NoticeMapper noticeMapper;

    /**
     * 查询用户可见的通知（可见范围为空或包含用户所在的企业微信部门及其上级部门）
     */
    @Override
    public List<NoticeP> findNoticeByCondition(Map<String, Object> map, UserByPort userToken) {
        // 日期(yyyy-MM-dd)转为时间戳
        if (map.containsKey("startDate")) {
            map.put("startDate", DateUtil.DateTimeByDayToTimeStamp(map.get("startDate").toString()));
        }
        if (map.containsKey("endDate")) {
            map.put("endDate", DateUtil.DateTimeByDayToTimeStamp(map.get("endDate").toString()));
        }
        // 用户主部门对应的企业微信部门
        JSONObject userPortByQyWx = PublicConfig.getUserPortByQyWx(userToken.getMaindeparment());
        // If the mapping has no wechatorganizationid, departmentId is null and the department list
        // comes back empty.
        Integer departmentId = userPortByQyWx.getInteger("wechatorganizationid");
        // userAgent must be in the map as a String, because it is cast and used to fetch the
        // department list.
        map.put("departmentIds", findQyWxDepartmentAndParents((String) map.get("userAgent"), departmentId));
        List<Notice> noticeList = noticeMapper.findNoticeByCondition(map);
        List<NoticeP> result = new ArrayList<>();
        for (Notice notice : noticeList) {
            result.add(new NoticeP(notice));
        }
        return result;
    }

    @Override
    public NoticeP findNoticeById(Integer id) {
        return new NoticeP(noticeMapper.findNoticeById(id));
    }

    // 企业微信部门及其所有上级部门的id
    private List<String> findQyWxDepartmentAndParents(String userAgent, Integer departmentId) {
        // The whole department list is read once and turned into an id-to-parentid map, so the
        // upward walk needs no further lookups.
        JSONArray department = QyWxConfig.getQyWxDepartmentList(userAgent);
        Map<Integer, Integer> parentIdMap = new HashMap<>();
        for (int i = 0; i < department.size(); i++) {
            JSONObject jsonObject = department.getJSONObject(i);
            parentIdMap.put(jsonObject.getInteger("id"), jsonObject.getInteger("parentid"));
        }
        List<String> result = new ArrayList<>();
        // Example: with 5→3, 3→1, 1→0 and departmentId 5, the walk yields ["5","3","1"]. It also
        // stops at an id missing from the map (parent null) or at one already added, which ends a
        // loop in the tree.
        Integer id = departmentId;
        // 顶级部门的上级为0
        while (id != null && id != 0 && !result.contains(id.toString())) {
            result.add(id.toString());
            id = parentIdMap.get(id);
        }
        return result;
    }
}
