/*
 * Exposes HTTP endpoints under /businessType to add, edit, logically delete, enable or disable,
 * and search business types, handing each request map to BusinessTypeService. Every write endpoint
 * takes the caller's token from the "user-token" header, or from the session's "userToken"
 * attribute when the header is absent. It then looks the user up in AuthenticationTokenPool and
 * puts that user's id into the map as createUid or updateUid before calling the service. Write
 * results pass through CrudUtil together with the number of rows the call is expected to change.
 * The session fallback reads the attributes that IdentityVerifyController stores after a
 * successful login.
 */
package com.beldarix.depository_manage.controller;

import com.beldarix.depository_manage.entity.BusinessType;
import com.beldarix.depository_manage.entity.UserByPort;
import com.beldarix.depository_manage.exception.MyException;
import com.beldarix.depository_manage.pojo.RestResponse;
import com.beldarix.depository_manage.security.pool.AuthenticationTokenPool;
import com.beldarix.depository_manage.service.BusinessTypeService;
import com.beldarix.depository_manage.utils.CrudUtil;
import com.beldarix.depository_manage.utils.ObjectFormatUtil;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/businessType")
public class BusinessTypeController {

    @Autowired
    private BusinessTypeService businessTypeService;

    //添加业务类型
    @PostMapping("/addBusinessType")
    public RestResponse addBusinessType(@RequestBody Map<String, Object> map, HttpServletRequest request){
        // The header wins; the session is read only when the header is missing altogether, so an
        // empty header is not replaced by the session value.
        String usertoken = request.getHeader("user-token");
        String userkey = request.getHeader("user-key");
        if(usertoken==null){
            usertoken = (String) request.getSession().getAttribute("userToken");
            userkey = (String) request.getSession().getAttribute("userKey");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(usertoken);
        // The creator id travels inside the same map as the submitted fields, so the service gets
        // everything it needs in one argument.
        map.put("createUid",userToken.getId());
        // The service result is paired with 1, the row count a single insert is expected to
        // produce.
        return CrudUtil.insertHandle(businessTypeService.addBusinessType(map),1);
    }

    //修改业务类型
    @PostMapping("/updateBusinessType")
    public RestResponse updateBusinessType(@RequestBody Map<String, Object> map, HttpServletRequest request){
        String usertoken = request.getHeader("user-token");
        String userkey = request.getHeader("user-key");
        if(usertoken==null){
            usertoken = (String) request.getSession().getAttribute("userToken");
            userkey = (String) request.getSession().getAttribute("userKey");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(usertoken);
        map.put("updateUid",userToken.getId());
        return CrudUtil.updateHandle(businessTypeService.updateBusinessType(map),1);
    }

    //逻辑删除业务类型
    @PostMapping("/deleteBusinessType")
    public RestResponse deleteBusinessType(@RequestBody Map<String, Object> map, HttpServletRequest request){
        String usertoken = request.getHeader("user-token");
        String userkey = request.getHeader("user-key");
        if(usertoken==null){
            usertoken = (String) request.getSession().getAttribute("userToken");
            userkey = (String) request.getSession().getAttribute("userKey");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(usertoken);
        // State 3 marks the record as logically deleted, so the row is kept and only its state and
        // updater change.
        map.put("state",3);
        map.put("updateUid",userToken.getId());
        // A single "id" takes priority over "ids" when both are sent. A batch call must also send
        // "count", the number of rows it expects to change; for example, three ids go with count
        // 3.
        if(map.containsKey("id")){
            return CrudUtil.updateHandle(businessTypeService.updateBusinessTypeStateById(map),1);
        }else if(map.containsKey("ids")){
            Integer count = ObjectFormatUtil.toInteger(map.get("count"));
            return CrudUtil.updateHandle(businessTypeService.updateBusinessTypeStateByIds(map),count);
        }else{
            // A request with neither "id" nor "ids" names no target, so it is rejected with
            // MyException instead of reaching the service.
            throw new MyException("所需请求参数缺失！");
        }
    }

    //禁止和取消禁止
    @PostMapping("/forbiddenBusinessType")
    public RestResponse forbiddenBusinessType(@RequestBody Map<String, Object> map, HttpServletRequest request){
        String usertoken = request.getHeader("user-token");
        String userkey = request.getHeader("user-key");
        if(usertoken==null){
            usertoken = (String) request.getSession().getAttribute("userToken");
            userkey = (String) request.getSession().getAttribute("userKey");
        }
        UserByPort userToken = AuthenticationTokenPool.getUserToken(usertoken);
        // Only the presence of "state" counts, not its value. Any state sent, even 2, becomes 1
        // and re-enables the record; omitting it sets 2 and disables it.
        if(map.containsKey("state")){
            map.put("state",1);//有state该为正常
        }else{
            map.put("state",2);//无state该为禁用
        }

        map.put("updateUid",userToken.getId());
        // Targets are chosen the same way as in deleteBusinessType: a single id with an expected
        // count of 1, or ids with the client's count.
        if(map.containsKey("id")){
            return CrudUtil.updateHandle(businessTypeService.updateBusinessTypeStateById(map),1);
        }else if(map.containsKey("ids")){
            Integer count = ObjectFormatUtil.toInteger(map.get("count"));
            return CrudUtil.updateHandle(businessTypeService.updateBusinessTypeStateByIds(map),count);
        }else{
            throw new MyException("所需请求参数缺失！");
        }
    }

    /**
     * This read resolves no token. The same query-parameter map drives both the row list and the
     * total count, so the two always describe the same conditions.
     */
    @GetMapping("/findBusinessType")
    public RestResponse findBusinessType(@RequestParam Map<String, Object> map, HttpServletRequest request){
        List<BusinessType> businessTypeByCondition = businessTypeService.findBusinessTypeByCondition(map);
        Integer businessTypeCountByCondition = businessTypeService.findBusinessTypeCountByCondition(map);
        return new RestResponse(businessTypeByCondition,businessTypeCountByCondition,200);
    }

}
