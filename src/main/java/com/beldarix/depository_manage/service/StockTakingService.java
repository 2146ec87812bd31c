/*
 * Declares stock-taking: creating records from a map, a StockTaking or selected material keys,
 * task and apply lists for the current request, child-row lookups, review and completion directly
 * or from TemplateCard and ApprovalInfo_Details callbacks, and transfer.
 */
package com.beldarix.depository_manage.service;

import com.beldarix.depository_manage.entity.StockTaking;
import com.beldarix.depository_manage.entity.UserByPort;
import com.beldarix.depository_manage.pojo.SimpleStockTakingP;
import com.beldarix.depository_manage.pojo.StockTakingChildP;
import com.beldarix.depository_manage.pojo.callBackXml.approvalCallBackXml.ApprovalInfo_Details;
import com.beldarix.depository_manage.pojo.callBackXml.callBackXml_button_templatecard.TemplateCard;

import javax.servlet.http.HttpServletRequest;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface StockTakingService {

	Integer insertStockTaking(Map<String, Object> map);

	Integer insertStockTakingByMaterial(Map<String, Object> map, Set<String> keys, UserByPort userToken);

	/**
	 * insertStockTaking is overloaded with a Map or a StockTaking; a bare null argument is
	 * ambiguous.
	 */
	Integer insertStockTaking(StockTaking st);

	/**
	 * These lists take the HttpServletRequest itself, while their counts take only the map.
	 */
	List<SimpleStockTakingP> findMyTask(Map<String, Object> map, HttpServletRequest request);

	Integer findMyTaskCount(Map<String, Object> map);

	List<SimpleStockTakingP> findMyApply(Map<String, Object> map, HttpServletRequest request);

	Integer findMyApplyCount(Map<String, Object> map);

	StockTaking findStockTakingById(Integer id);

	/**
	 * findStockTakingById is overloaded for Integer and Long; an int literal binds to the Integer
	 * form and a long literal such as 5L to the Long form.
	 */
	StockTaking findStockTakingById(Long id);

	List<StockTakingChildP> findStockTakingChildPByMainId(Integer mainId);

	StockTakingChildP findStockTakingChildPById(Integer id);

	List<StockTaking> findStockTakingByCondition(Map<String, Object> map);

	Map<String, Object> review(Map<String, Object> map, UserByPort userToken, String userAgent);

	Map<String, Object> completeStockTaking(Map<String, Object> map, UserByPort userToken, String userAgent);

	/**
	 * Unlike reviewByQyWx, which returns a Map, this TemplateCard handler returns an Integer.
	 */
	Integer completeStockTakingByQyWx(TemplateCard templateCard, String userAgent);

	Map<String, Object> reviewByQyWxApproval(String mainId, ApprovalInfo_Details approvalInfo_details, String userAgent, String spStatus, String spNo);

	Integer stockTakingTransfer(Map<String, Object> map, UserByPort userToken, String userAgent);

	Map<String, Object> reviewByQyWx(TemplateCard templateCard, String userAgent);

}
