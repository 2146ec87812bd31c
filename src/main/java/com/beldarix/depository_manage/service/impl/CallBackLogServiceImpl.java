/*
 * Spring service that stamps a callback log with the current time and then inserts it through
 * CallBackLogMapper.
 */
package com.beldarix.depository_manage.service.impl;

import com.beldarix.depository_manage.depository_mapper.CallBackLogMapper;
import com.beldarix.depository_manage.entity.CallBackLog;
import com.beldarix.depository_manage.service.CallBackLogService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CallBackLogServiceImpl implements CallBackLogService {

    @Autowired
    private CallBackLogMapper callBackLogMapper;

    @Override
    public Integer addCallBackLog(CallBackLog callBackLog) {
        //添加时间（秒）
        callBackLog.setAddtime((int) (System.currentTimeMillis() / 1000));
        // The stamp set above is milliseconds divided by 1000 and cast to int, e.g. 1700000000123
        // becomes 1700000000; the log object is modified in place, so the caller also sees the new
        // addtime.
        return callBackLogMapper.addCallBackLog(callBackLog);
    }
}
