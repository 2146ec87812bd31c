/*
 * Handles the QyWx callback, scan-code login and JS-API signature endpoints. GET handlers answer
 * the platform's URL check by decrypting echostr with WXBizMsgCrypt, logging it and echoing the
 * plaintext back. POST handlers decrypt event XML and hand stock-taking, outbound and inbound
 * reviews to services on new threads. Login swaps a code for a QyWx user id and, for a known user,
 * stores key and token in the pools, the session and Redis. /callback uses sToken/sEncodingAESKey
 * and /approvalcallback uses approvalToken/approvalEncodingAESKey, and each handler passes the MD5
 * of the user-agent as the crypt argument to its downstream calls.
 */
package com.beldarix.depository_manage.controller;

import com.alibaba.fastjson.JSONObject;
import com.beldarix.depository_manage.config.PublicConfig;
import com.beldarix.depository_manage.config.QyWxConfig;
import com.beldarix.depository_manage.config.QyWxJMJM.com.qq.weixin.mp.aes.AesException;
import com.beldarix.depository_manage.config.QyWxJMJM.com.qq.weixin.mp.aes.WXBizMsgCrypt;
import com.beldarix.depository_manage.entity.CallBackLog;
import com.beldarix.depository_manage.entity.UserByPort;
import com.beldarix.depository_manage.pojo.RestResponse;
import com.beldarix.depository_manage.pojo.callBackXml.approvalCallBackXml.ApprovalCallBackInfo;
import com.beldarix.depository_manage.pojo.callBackXml.approvalCallBackXml.ApprovalInfo;
import com.beldarix.depository_manage.pojo.callBackXml.approvalCallBackXml.ApprovalInfo_Details;
import com.beldarix.depository_manage.pojo.callBackXml.approvalCallBackXml.ApprovalInfo_SpRecord;
import com.beldarix.depository_manage.pojo.callBackXml.callBackXml_button_templatecard.TemplateCard;
import com.beldarix.depository_manage.security.pool.AuthenticationTokenPool;
import com.beldarix.depository_manage.security.pool.UserKeyAndTokenPool;
import com.beldarix.depository_manage.service.CallBackLogService;
import com.beldarix.depository_manage.service.DepositoryRecordService;
import com.beldarix.depository_manage.service.StockTakingService;
import com.beldarix.depository_manage.service.impl.QyWxOperationService;
import com.beldarix.depository_manage.utils.LinkInterfaceUtil;
import com.beldarix.depository_manage.utils.Md5;
import com.beldarix.depository_manage.utils.ObjectFormatUtil;
import com.beldarix.depository_manage.utils.QyWxXMLUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.digest.DigestUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.ModelAndView;

@RestController
@Controller
public class QyWxOperationController {

    @Autowired
    CallBackLogService callBackLogService;

    @Autowired
    QyWxOperationService qyWxOperationService;

    @Autowired
    DepositoryRecordService depositoryRecordService;

    @Autowired
    StockTakingService stockTakingService;

    /**
     * String-to-String template holding three kinds of keys: login key→token pairs, hashes keyed
     * by approval number (field mainId), and the wms_QyWxScanQrCodeSignature signature cache hash.
     */
    @Autowired
    RedisTemplate<String,String> redisTemplate;

    /**
     * 企业微信回调URL验证
     */
    @GetMapping("/callback")
    public void callBackForGet(@RequestParam Map<String,Object> map, HttpServletResponse response){
        // VerifyURL checks msg_signature against token, timestamp, nonce and echostr and returns
        // the decrypted echostr. The platform accepts the callback URL only when that plaintext
        // comes back as the body.
        try {
            WXBizMsgCrypt wxcpt = new WXBizMsgCrypt(QyWxConfig.sToken, QyWxConfig.sEncodingAESKey, QyWxConfig.corpid);
            String sVerifyMsgSig = (String) map.get("msg_signature");
            // The timestamp is parsed to an Integer for the log entry and turned back into a
            // string for VerifyURL.
            Integer sVerifyTimeStamp = ObjectFormatUtil.toInteger(map.get("timestamp"));
            String sVerifyNonce = (String) map.get("nonce");
            String sVerifyEchoStr = (String) map.get("echostr");
            String sEchoStr = wxcpt.VerifyURL(sVerifyMsgSig, sVerifyTimeStamp.toString(),sVerifyNonce,sVerifyEchoStr);
            // Each successful verification is logged with its timestamp, nonce and echostr. The
            // signature is not stored.
            CallBackLog callBackLog = new CallBackLog();
            callBackLog.setTimestamp(sVerifyTimeStamp);
            callBackLog.setNonce(sVerifyNonce);
            callBackLog.setEchostr(sVerifyEchoStr);
            callBackLogService.addCallBackLog(callBackLog);
            PrintWriter writer = response.getWriter();
            writer.print(sEchoStr);
            System.out.println(sEchoStr);
        }catch (AesException | IOException e){
            // On a signature or decryption mismatch (AesException) or a write failure, the stack
            // trace is printed and the response body stays empty.
            e.printStackTrace();
        }
    }

    /**
     * One URL serves two cases: the verification handshake, when echostr is in the query, and
     * encrypted event delivery, whose fields Spring's converters bind from the optional body into
     * a map.
     */
    @PostMapping("/callback")
    public void callBackForPost(@RequestParam Map<String,Object> param,
                                @RequestBody(required = false) Map<String,Object> map,
                                HttpServletRequest request,HttpServletResponse response){
        try {
            String header = request.getHeader("user-agent");
            // The MD5 of the user-agent header, passed unchanged as the crypt argument to every
            // service call below.
            String crypt = Md5.crypt(header);
            WXBizMsgCrypt wxcpt = new WXBizMsgCrypt(QyWxConfig.sToken, QyWxConfig.sEncodingAESKey, QyWxConfig.corpid);
            String sVerifyMsgSig = (String) param.get("msg_signature");
            Integer sVerifyTimeStamp = ObjectFormatUtil.toInteger(param.get("timestamp"));
            String sVerifyNonce = (String) param.get("nonce");
            String sVerifyEchoStr = (String) param.get("echostr");
            // If echostr is present this is a handshake, handled like the GET version. The early
            // return keeps the code from reading the body map, which may be null when no body is
            // sent.
            if (sVerifyEchoStr!=null){
                String sEchoStr = wxcpt.VerifyURL(sVerifyMsgSig, sVerifyTimeStamp.toString(),sVerifyNonce,sVerifyEchoStr);
                CallBackLog callBackLog = new CallBackLog();
                callBackLog.setTimestamp(sVerifyTimeStamp);
                callBackLog.setNonce(sVerifyNonce);
                callBackLog.setEchostr(sVerifyEchoStr);
                callBackLogService.addCallBackLog(callBackLog);
                PrintWriter writer = response.getWriter();
                writer.print(sEchoStr);
                writer.close();
                return;
            }
            /*
             * 1.解密出来的是XML格式的文本，
             * 2.调用相应的商户业务逻辑，处理消息内容并返回响应内容.
             * 3.加密响应的XML
             * 4.将加密后的XML发送给微信
             */
            String ToUserName = (String) map.get("ToUserName");
            // The Encrypt and AgentID fields from the body are put back into the XML envelope that
            // DecryptMsg parses.
            String Encrypt = (String) map.get("Encrypt");
            String AgentID = (String) map.get("AgentID");
            //APP发送按钮按下事件
            String sReqData = String.format("<xml><ToUserName><![CDATA[%s]]></ToUserName><Encrypt><![CDATA[%s]]></Encrypt><AgentID><![CDATA[%s]]></AgentID></xml>",ToUserName,Encrypt,AgentID);
            // DecryptMsg checks msg_signature over timestamp, nonce and the Encrypt field, then
            // returns the plaintext event XML. A mismatch throws AesException and no reply is
            // written.
            String sMsg = wxcpt.DecryptMsg(sVerifyMsgSig, sVerifyTimeStamp.toString(), sVerifyNonce, sReqData);
            TemplateCard templateCard = (TemplateCard) QyWxXMLUtils.convertXmlStrToObject(TemplateCard.class, sMsg);
            String fromUserName = templateCard.getFromUserName();
            // sys_approval_change审批事件
            // 模板卡片审批事件
            if ("template_card_event".equals(templateCard.getEvent())){
                // Finds the system user bound to the clicking QyWx user. The user's name is later
                // used in the card update.
                Map<String, Object> portInfo = PublicConfig.findUserByQyWxUserId(fromUserName);
                UserByPort userByPort = (UserByPort) portInfo.get("user");
                // EventKey is split on "_": part 1 is the click key and part 2 is the card type.
                // For "k_pass_out", clickKey is "pass", the type is "out" and result becomes 通过. A
                // key with fewer than three parts throws ArrayIndexOutOfBoundsException, which the
                // catch clause below does not cover.
                String clickKey = templateCard.getEventKey().split("_")[1];
                String templateCardType = templateCard.getEventKey().split("_")[2];
                String result="";
                // Any click key containing "pass" means approval and anything else means
                // rejection. The same word is used in the card update and in the reply button text
                // "已"+result.
                if (clickKey.contains("pass")){
                    result="通过";
                }else {
                    result="驳回";
                }
                //盘点
                if (templateCardType.contains("StockTaking")) {
                    // The stock-taking sub-kind is read from the same part 1 as clickKey. If it
                    // contains neither "review" nor "complete", no service runs, but the card is
                    // still disabled and the reply is still sent.
                    String stockTakingType = templateCard.getEventKey().split("_")[1];
                    if (stockTakingType.contains("review")) {
                        // Service work runs on a new thread so the encrypted reply is written
                        // without waiting. The reply text reflects only the button clicked, not
                        // the service outcome.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Map<String, Object> reviewByQyWx = stockTakingService.reviewByQyWx(templateCard, crypt);
                                if (reviewByQyWx.containsKey("errMsg")){
                                }
                            }
                        }).start();
                    } else if (stockTakingType.contains("complete")){
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                stockTakingService.completeStockTakingByQyWx(templateCard, crypt);
                            }
                        }).start();
                    }
                }
                    //出库
                else if (templateCardType.contains("out")){
                    // Cards whose type contains "out" go to the depository record review. Card
                    // types matching no branch start no review thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                        depositoryRecordService.reviewByQyWx(templateCard, crypt);
                        }
                    }).start();
                }
                // Copied into a local that is never reassigned so the anonymous Runnable can
                // capture it.
                String finalResult = result;
                // 修改原按钮模板卡片为不可点击状态
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the event's ResponseCode with the operator's name and the result to
                        // turn the original button card into a non-clickable one.
                        qyWxOperationService.updateButtonTemplateCardToUnEnable(templateCard.getResponseCode(),userByPort.getName(),finalResult,crypt);
                    }
                }).start();
                // The reply is an update_button message that relabels the clicked button, e.g.
                // 已驳回. It is addressed to the clicker, sent from the corpid, and echoes the
                // event's CreateTime.
                String sRespData = String.format("<xml><ToUserName><![CDATA[%s]]></ToUserName><FromUserName><![CDATA[%s]]></FromUserName><CreateTime>%s</CreateTime><MsgType><![CDATA[update_button]]></MsgType><Button><ReplaceName><![CDATA[%s]]></ReplaceName></Button></xml>"
                        ,fromUserName,QyWxConfig.corpid,templateCard.getCreateTime(),"已"+result);
                // Encrypted with the request's own timestamp and nonce. The resulting XML is the
                // whole response body.
                String sEncryptMsg = wxcpt.EncryptMsg(sRespData, sVerifyTimeStamp.toString(), sVerifyNonce);
                PrintWriter out = response.getWriter();
                out.print(sEncryptMsg);
                out.close();
            }
        }catch (AesException | IOException e){
            e.printStackTrace();
        }
    }

    /**
     * 扫码登录回调
     * @param response
     * @return
     */
    @GetMapping("/QyWxLogin")
    public ModelAndView QyWxLogin(@RequestParam(required = false) String code ,
                                  @RequestParam(required = false) String action,
                                  @RequestParam(required = false) String state,
                                  HttpServletRequest request,HttpServletResponse response){
        // The default is the login page with an empty userWxId. Every branch that does not
        // redirect renders this view.
        ModelAndView mv = new ModelAndView();
        mv.addObject("userWxId","");
        mv.setViewName("pages/user/login");
        // Without a code (a plain visit) the page only gets a fresh captcha.
        if (code!=null){
            String header = request.getHeader("user-agent");
            String crypt = Md5.crypt(header);
            JSONObject jsonObject;
            // QyWxConfig.code is static state read by GetQYWXUserId. Locking on the class keeps
            // concurrent logins from overwriting each other's code between the write and the read.
            synchronized (QyWxConfig.class) {
                QyWxConfig.code = code;
                jsonObject = QyWxConfig.GetQYWXUserId(crypt);
            }
            Integer errCode = jsonObject.getInteger("errcode");
            String userId = jsonObject.getString("userid");
            //成功
            if (errCode==0){
                Map<String, Object> portInfo = PublicConfig.findUserByQyWxUserId(userId);
                UserByPort userByPort = (UserByPort) portInfo.get("user");
                String key = (String) portInfo.get("key");
                String token = (String) portInfo.get("token");
                if (userByPort!=null){
                    //用户存在系统直接登录进入
                    String keyAndToken = key+"&"+token;
                    // The user number maps to "key&token", and the token maps to the user stamped
                    // with the login instant. The session keeps both values for 3*60*60 = 10800
                    // seconds.
                    UserKeyAndTokenPool.addKeyAndToken(userByPort.getNumber(),keyAndToken);
                    userByPort.setInstant(Instant.now());
                    AuthenticationTokenPool.addUserToken(token,userByPort);
                    HttpSession session = request.getSession();
                    session.setAttribute("userToken",token);
                    session.setAttribute("userKey",key);
                    session.setMaxInactiveInterval(3*60*60);
                    mv.addObject("user",userByPort);
                    // Stores key→token in Redis with the same 10800-second lifetime given to the
                    // session.
                    redisTemplate.opsForValue().set(key,token);
                    redisTemplate.expire(key,3*60*60, TimeUnit.SECONDS);
                    try {
                        response.sendRedirect(PublicConfig.app_url);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else {
                    //用户不存在时返回登录页
                    JSONObject captcha = LinkInterfaceUtil.Captcha(request);
                    // The QyWx id is known but no system user matches. The login page gets a
                    // captcha and userWxId set to that id.
                    String picPath = (String) captcha.get("picPath");
                    String captchaid = (String) captcha.get("captchaid");
                    mv.addObject("picPath",picPath);
                    mv.addObject("captchaid",captchaid);
                    mv.addObject("userWxId",userId);
                }
            }else {
                // The code exchange failed. The page gets a captcha and userWxId stays empty.
                JSONObject captcha = LinkInterfaceUtil.Captcha(request);
                String picPath = (String) captcha.get("picPath");
                String captchaid = (String) captcha.get("captchaid");
                mv.addObject("picPath",picPath);
                mv.addObject("captchaid",captchaid);
            }

        }else {
            JSONObject captcha = LinkInterfaceUtil.Captcha(request);
            String picPath = (String) captcha.get("picPath");
            String captchaid = (String) captcha.get("captchaid");
            mv.addObject("picPath",picPath);
            mv.addObject("captchaid",captchaid);
        }

        return mv;
    }

    /**
     * 生成企业微信jsapi签名
     * @param map
     */
    @GetMapping("/QyWxSignature")
    public RestResponse getQyWXSignature(@RequestParam Map<String,String> map,HttpServletRequest request){
        // The token comes from the user-token header, or else from the session attribute that
        // QyWxLogin sets.
        String token = request.getHeader("user-token");
        if (token==null){
            token=(String) request.getSession().getAttribute("userToken");
        }
        AuthenticationTokenPool.getUserToken(token);
        Map<String,String> result = new HashMap<>();
        String s = "";
        String s1 ="";
        long timestamp = 0;
        String noncestr = "";
        String url = QyWxConfig.jsApiUrl;
        // If the jsapi_ticket_app field is present, the hash is treated as a complete cached set,
        // and all five fields are read back so the signatures match the timestamp, noncestr and
        // url returned.
        s = (String) redisTemplate.opsForHash().get("wms_QyWxScanQrCodeSignature", "jsapi_ticket_app");
        if (s!=null){
            s1= (String) redisTemplate.opsForHash().get("wms_QyWxScanQrCodeSignature", "jsapi_ticket_enterprises");
            // Timestamps are stored as strings in the hash and parsed back to long here.
            timestamp= Long.valueOf((String) redisTemplate.opsForHash().get("wms_QyWxScanQrCodeSignature", "timestamp"));
            url = (String) redisTemplate.opsForHash().get("wms_QyWxScanQrCodeSignature", "url");
            noncestr = (String) redisTemplate.opsForHash().get("wms_QyWxScanQrCodeSignature", "noncestr");
        }else {
            //1.timestamp
            timestamp  = System.currentTimeMillis()/1000;
            //2.noncestr
            noncestr = String.valueOf(timestamp);
            //3.jsapi_ticket
            String header = request.getHeader("user-agent");
            // On a cache miss, timestamp holds Unix seconds and noncestr the same digits as text.
            // Two tickets are then fetched: one for the app and one for the enterprise.
            String crypt = Md5.crypt(header);
            JSONObject ticketForApp = QyWxConfig.getQyWxJsApiTicketForApp(crypt);
            JSONObject ticketForEnterprise = QyWxConfig.getQyWxJsApiTicketForEnterprise(crypt);
            Integer errcodeForEnterprise = ticketForEnterprise.getInteger("errcode");
            Integer errcodeForApp = ticketForApp.getInteger("errcode");
            String ticketForEnterprises="";
            String ticketForEnterApps="";
            // A ticket is used only when its errcode is 0. Otherwise an empty ticket is still
            // signed, so the returned signature will not verify.
            if (Integer.compare(0,errcodeForEnterprise) == 0){
                ticketForEnterprises=ticketForEnterprise.getString("ticket");
            }
            if (Integer.compare(0,errcodeForApp) == 0){
                ticketForEnterApps=ticketForApp.getString("ticket");
            }

            // The enterprise ticket's expires_in sets the lifetime of the whole cached hash.
            Integer expires_in = ticketForEnterprise.getInteger("expires_in");
            //4.sha1_signature
            String jsapi_ticket_app = "jsapi_ticket="+ticketForEnterApps+"&noncestr="+noncestr+"&timestamp="+timestamp+"&url="+url;
            String jsapi_ticket_enterprises = "jsapi_ticket="+ticketForEnterprises+"&noncestr="+noncestr+"&timestamp="+timestamp+"&url="+url;
            // Each signature is the SHA-1 hex of "jsapi_ticket=…&noncestr=…&timestamp=…&url=…"
            // with the keys in that order. The page must pass the same timestamp, noncestr and url
            // for the signature to match.
            s = DigestUtils.sha1Hex(jsapi_ticket_app);
            s1 = DigestUtils.sha1Hex(jsapi_ticket_enterprises);
            // All five fields go into one hash so cached reads always return values that belong
            // together.
            redisTemplate.opsForHash().put("wms_QyWxScanQrCodeSignature","jsapi_ticket_app",s);
            redisTemplate.opsForHash().put("wms_QyWxScanQrCodeSignature","jsapi_ticket_enterprises",s1);
            redisTemplate.opsForHash().put("wms_QyWxScanQrCodeSignature","timestamp",String.valueOf(timestamp));
            redisTemplate.opsForHash().put("wms_QyWxScanQrCodeSignature","url",url);
            redisTemplate.opsForHash().put("wms_QyWxScanQrCodeSignature","noncestr",noncestr);
            // With no expires_in the hash is deleted, so a cache without a TTL never survives and
            // the next call recomputes.
            if (expires_in != null) {
                redisTemplate.expire("wms_QyWxScanQrCodeSignature",expires_in,TimeUnit.SECONDS);
            } else {
                redisTemplate.delete("wms_QyWxScanQrCodeSignature");
            }
        }
        // Returns what the page needs for JS-API configuration: timestamp, noncestr, both
        // signatures, corpid, agentid and url.
        result.put("timestamp",String.valueOf(timestamp));
        result.put("noncestr",noncestr);
        result.put("jsapi_ticket_app",s);
        result.put("jsapi_ticket_enterprises",s1);
        result.put("corpid",QyWxConfig.corpid);
        result.put("agentid",String.valueOf(QyWxConfig.AgentId));
        result.put("url",url);

        return new RestResponse(result);
    }

    /**
     * 审批系统回调
     */
    @GetMapping("/approvalcallback")
    public void approvalCallBackForGet(@RequestParam Map<String,Object> map, HttpServletResponse response, HttpServletRequest request){
        try {
            // Same handshake as the /callback GET, but with the approval token and AES key, so the
            // signature must be computed with those credentials.
            WXBizMsgCrypt wxcpt = new WXBizMsgCrypt(QyWxConfig.approvalToken, QyWxConfig.approvalEncodingAESKey, QyWxConfig.corpid);
            String sVerifyMsgSig = (String) map.get("msg_signature");
            Integer sVerifyTimeStamp = ObjectFormatUtil.toInteger(map.get("timestamp"));
            String sVerifyNonce = (String) map.get("nonce");
            String sVerifyEchoStr = (String) map.get("echostr");
            String sEchoStr = wxcpt.VerifyURL(sVerifyMsgSig, sVerifyTimeStamp.toString(),sVerifyNonce,sVerifyEchoStr);
            CallBackLog callBackLog = new CallBackLog();
            callBackLog.setTimestamp(sVerifyTimeStamp);
            callBackLog.setNonce(sVerifyNonce);
            callBackLog.setEchostr(sVerifyEchoStr);
            callBackLogService.addCallBackLog(callBackLog);
            PrintWriter writer = response.getWriter();
            writer.print(sEchoStr);
            System.out.println(sEchoStr);
        }catch (AesException | IOException e){
            e.printStackTrace();
        }
    }
    /**
     * Approval-status callbacks. The echostr handshake and decryption work as in callBackForPost,
     * but with the approval credentials.
     */
    @PostMapping("/approvalcallback")
    public void approvalCallBackForPost(@RequestParam Map<String,Object> param,
                                @RequestBody(required = false) Map<String,Object> map,
                                HttpServletRequest request,HttpServletResponse response){
        try {
            String header = request.getHeader("user-agent");
            String crypt = Md5.crypt(header);
            WXBizMsgCrypt wxcpt = new WXBizMsgCrypt(QyWxConfig.approvalToken, QyWxConfig.approvalEncodingAESKey, QyWxConfig.corpid);
            String sVerifyMsgSig = (String) param.get("msg_signature");
            Integer sVerifyTimeStamp = ObjectFormatUtil.toInteger(param.get("timestamp"));
            String sVerifyNonce = (String) param.get("nonce");
            String sVerifyEchoStr = (String) param.get("echostr");
            if (sVerifyEchoStr!=null){
                String sEchoStr = wxcpt.VerifyURL(sVerifyMsgSig, sVerifyTimeStamp.toString(),sVerifyNonce,sVerifyEchoStr);
                CallBackLog callBackLog = new CallBackLog();
                callBackLog.setTimestamp(sVerifyTimeStamp);
                callBackLog.setNonce(sVerifyNonce);
                callBackLog.setEchostr(sVerifyEchoStr);
                callBackLogService.addCallBackLog(callBackLog);
                PrintWriter writer = response.getWriter();
                writer.print(sEchoStr);
                writer.close();
                return;
            }

            String ToUserName = (String) map.get("ToUserName");
            String Encrypt = (String) map.get("Encrypt");
            String AgentID = (String) map.get("AgentID");
            //审批回调
            String sReqData = String.format("<xml><ToUserName><![CDATA[%s]]></ToUserName><Encrypt><![CDATA[%s]]></Encrypt><AgentID><![CDATA[%s]]></AgentID></xml>",ToUserName,Encrypt,AgentID);
            String sMsg = wxcpt.DecryptMsg(sVerifyMsgSig, sVerifyTimeStamp.toString(), sVerifyNonce, sReqData);
            // The decrypted XML is parsed into ApprovalCallBackInfo, whose ApprovalInfo carries
            // the approval number, template id, status event and approval records.
            ApprovalCallBackInfo approvalCallBackInfo = (ApprovalCallBackInfo) QyWxXMLUtils.convertXmlStrToObject(ApprovalCallBackInfo.class, sMsg);
            ApprovalInfo approvalInfo = approvalCallBackInfo.getApprovalInfo();
            String spNo = approvalInfo.getSpNo();
            // mainId is read from the Redis hash named by the approval number and passed to every
            // review service below.
            String mainId = (String) redisTemplate.opsForHash().get(spNo,"mainId");
            List<ApprovalInfo_SpRecord> spRecord_list = approvalInfo.getSpRecord();
            ApprovalInfo_SpRecord as = null;
            ApprovalInfo_Details approvalInfo_details = null;
            String as_SpTime="";
            // flagForFirst stays true unless a later record replaces the first match. flagForAudit
            // is 1, 2 or 3 for the outbound template. approval_count counts records that have a
            // timed action.
            boolean flagForFirst = true;
            int flagForAudit=1;
            int approval_count=0;
            String spStatus = approvalInfo.getStatuChangeEvent();
            // In each record, the first detail whose SpTime is not "0" is its action. Among
            // records whose action status equals the event status, the one with the latest SpTime
            // wins (>= lets later ties win). Example: A (time 100, status 2), B (all 0) and C
            // (time 200, status 2), with event status 2, give count 2, winner C and flagForFirst
            // false.
            for (ApprovalInfo_SpRecord approvalInfo_SpRecord : spRecord_list) {
                List<ApprovalInfo_Details> details = approvalInfo_SpRecord.getDetails();
                String spTime = "";
                String ad_SpStatus = "";
                ApprovalInfo_Details ap_detail = null;
                for (ApprovalInfo_Details ad : details){
                    spTime=ad.getSpTime();
                    if (!"0".equals(spTime)){
                        ap_detail=ad;
                        ad_SpStatus=ad.getSpStatus();
                        approval_count++;
                        break;
                    }
                }
                if ("0".equals(spTime)){
                    continue;
                }else {
                    if (ad_SpStatus.equals(spStatus)){
                        if (as==null){
                            as=approvalInfo_SpRecord;
                            as_SpTime=spTime;
                            approvalInfo_details=ap_detail;
                        }else {
                            long aLong = Long.parseLong(spTime);
                            long aLong1 = Long.parseLong(as_SpTime);
                            if (aLong>=aLong1){
                                as=approvalInfo_SpRecord;
                                as_SpTime=spTime;
                                approvalInfo_details=ap_detail;
                                flagForFirst=false;
                            }
                        }

                    }
                }
            }

            // Status "1" is not dispatched. Any other status is routed by template id, and
            // template ids matching no branch are ignored.
            if (!"1".equals(spStatus)){
                //出库
                if (QyWxConfig.out_approval_template_id.equals(approvalInfo.getTemplateId())){
                    // Reads the second approval record, so this needs at least two records. Fewer
                    // throws IndexOutOfBoundsException, which the catch clause does not cover.
                    ApprovalInfo_SpRecord approvalInfo_spRecord = spRecord_list.get(1);
                    if (approvalInfo_spRecord!=null){
                        List<ApprovalInfo_Details> details = approvalInfo_spRecord.getDetails();
                        List<String> qyWxLabelUserList = QyWxConfig.getQyWxLabelUserList(crypt);
                        boolean flagForLabel=true;
                        // The second stage counts as the label group only if its approvers match
                        // the label user list in number and every approver is in that list.
                        if (details.size()!=qyWxLabelUserList.size()){
                            flagForLabel=false;
                        }else {
                            for (ApprovalInfo_Details ad:details){
                                String approver = ad.getApprover().getUserId();
                                flagForLabel = flagForLabel && qyWxLabelUserList.contains(approver);
                            }
                        }
                        // For a label-group stage: more than 2 actions gives flagForAudit 3 and
                        // drops the Redis hash, otherwise 2. For any other stage: more than 1
                        // action gives 3 and drops the hash, otherwise flagForFirst becomes false.
                        // Example: label group with approval_count 2 gives flagForAudit 2.
                        if (!flagForLabel){
                            if (approval_count>1){
                                flagForAudit=3;
                                redisTemplate.delete(spNo);
                            }else {
                                flagForFirst=false;
                            }
                        }else {
                            if (approval_count>2){
                                flagForAudit=3;
                                redisTemplate.delete(spNo);
                            }else {
                                flagForAudit=2;
                            }
                        }
                    }
                    // These copies are never reassigned, so the Runnable can capture the computed
                    // detail and flags.
                    ApprovalInfo_Details finalApprovalInfo_details = approvalInfo_details;
                    boolean finalFlagForFirst = flagForFirst;
                    int finalFlagForAudit = flagForAudit;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            depositoryRecordService.reviewByQyWxApprovalOut(mainId,finalApprovalInfo_details,crypt,spStatus,approvalInfo.getSpNo(), finalFlagForFirst, finalFlagForAudit);
                        }
                    }).start();
                }else if (QyWxConfig.stockTaking_approval_template_id.equals(approvalInfo.getTemplateId())){
                    // Stock-taking approvals receive the chosen detail and status, but not the
                    // first/audit flags.
                    ApprovalInfo_Details finalApprovalInfo_details = approvalInfo_details;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            stockTakingService.reviewByQyWxApproval(mainId,finalApprovalInfo_details,crypt,spStatus,approvalInfo.getSpNo());
                        }
                    }).start();
                }else if (QyWxConfig.in_approval_template_id.equals(approvalInfo.getTemplateId())){
                    // Inbound approvals are reviewed the same way, on their own thread.
                    ApprovalInfo_Details finalApprovalInfo_details = approvalInfo_details;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            depositoryRecordService.reviewByQyWxApprovalIn(mainId,finalApprovalInfo_details,crypt,spStatus,spNo);
                        }
                    }).start();
                }
            }
        }catch (AesException | IOException e){
            // A decryption failure or IO error is only printed, and no service is called.
            e.printStackTrace();
        }
    }

}
