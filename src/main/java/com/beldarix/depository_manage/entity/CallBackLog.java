/*
 * Holds one logged callback: signature, integer timestamp, nonce, echo string, raw XML, JSON and
 * request text, plus an add time.
 */
package com.beldarix.depository_manage.entity;

import lombok.Data;

@Data
public class CallBackLog {
    public Integer id;
    public String  msg_signature;
    public Integer  timestamp;
    public String nonce ;
    public String echostr;
    public String xmlstr;
    public String jsonstr;
    public String reqdata;
    public Integer addtime;
}
