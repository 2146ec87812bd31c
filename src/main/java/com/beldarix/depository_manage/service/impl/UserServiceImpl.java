/*
 * Looks up users in the HR data, either one by number or the reviewer list. The reviewer list
 * merges user ids from material-type role records and depository role records and drops
 * duplicates. It then loads each user by id and keeps only those found.
 */
package com.beldarix.depository_manage.service.impl;

import com.beldarix.depository_manage.entity.UserByPort;
import com.beldarix.depository_manage.hrNew_mapper.UserMapper;
import com.beldarix.depository_manage.mapper.RoleMapper;
import com.beldarix.depository_manage.pojo.RoleAndDepository;
import com.beldarix.depository_manage.pojo.RoleAndMaterialType;
import com.beldarix.depository_manage.service.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserServiceImpl implements UserService {

    @Autowired
    private UserMapper userMapper;

    @Autowired
    private RoleMapper roleMapper;

    @Override
    public UserByPort findUserByNumber(String number) {
        return userMapper.findUserByNumber(number);
    }

    /**
     * 审核人列表：入库的审核人为物料类型管理员与仓库管理员
     */
    @Override
    public List<UserByPort> findReviewers() {
        // A list rather than a set keeps first-seen order: material-type admins first, then
        // depository admins not already listed.
        List<Integer> userIdList = new ArrayList<>();
        // 物料类型管理员
        List<RoleAndMaterialType> roleAndMaterialTypes = roleMapper.findRoleAndMaterialTypeByCondition(new HashMap<>());
        for (RoleAndMaterialType roleAndMaterialType : roleAndMaterialTypes) {
            // The contains check makes a user with several material types, or one who also manages
            // a depository, appear only once.
            if (!userIdList.contains(roleAndMaterialType.getUid())) {
                userIdList.add(roleAndMaterialType.getUid());
            }
        }
        // 仓库管理员
        List<RoleAndDepository> roleAndDepositories = roleMapper.findRoleAndDepositoryByCondition(new HashMap<>());
        for (RoleAndDepository roleAndDepository : roleAndDepositories) {
            if (!userIdList.contains(roleAndDepository.getUserId())) {
                userIdList.add(roleAndDepository.getUserId());
            }
        }
        List<UserByPort> result = new ArrayList<>();
        for (Integer userId : userIdList) {
            // One lookup is made per distinct id, and the Integer id is widened to Long for the HR
            // mapper.
            UserByPort userByPort = userMapper.findUserById(Long.valueOf(userId));
            // 人事库中没有的人员跳过
            if (userByPort != null) {
                result.add(userByPort);
            }
        }
        return result;
    }
}
