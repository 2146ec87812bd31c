/*
 * Declares a single operation that stores a CallBackLog and returns an Integer result.
 */
package com.beldarix.depository_manage.service;

import com.beldarix.depository_manage.entity.CallBackLog;

public interface CallBackLogService {

	Integer addCallBackLog(CallBackLog callBackLog);

}
