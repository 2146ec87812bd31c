/*
 * Holds the UserByPort for the current request.
 */
package com.beldarix.depository_manage.security.bean;

import com.beldarix.depository_manage.entity.UserByPort;
import lombok.Data;

/**
 * 请求中的当前用户
 */
@Data
public class UserToken {
    private UserByPort user;
}
