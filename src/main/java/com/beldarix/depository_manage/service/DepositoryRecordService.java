/*
 * Declares the contract for application-in and application-out records and their child rows:
 * creating them, generating codes, reviewing them directly or from TemplateCard and
 * ApprovalInfo_Details callbacks, completing, deleting, listing and totalling. Most writes take a
 * Map<String, Object> of fields plus the caller's UserByPort. Listing methods sit beside count
 * methods, but the count variants take the condition map without the UserByPort.
 */
package com.beldarix.depository_manage.service;

import com.beldarix.depository_manage.entity.MaterialAndPlace;
import com.beldarix.depository_manage.entity.SplitInfo;
import com.beldarix.depository_manage.entity.TransferRecord;
import com.beldarix.depository_manage.entity.UserByPort;
import com.beldarix.depository_manage.pojo.ApplicationInRecordP;
import com.beldarix.depository_manage.pojo.ApplicationOutRecordMinP;
import com.beldarix.depository_manage.pojo.ApplicationOutRecordP;
import com.beldarix.depository_manage.pojo.RestResponse;
import com.beldarix.depository_manage.pojo.SimpleApplicationOutOrInRecordP;
import com.beldarix.depository_manage.pojo.callBackXml.approvalCallBackXml.ApprovalInfo_Details;
import com.beldarix.depository_manage.pojo.callBackXml.callBackXml_button_templatecard.TemplateCard;

import java.util.List;
import java.util.Map;

/**
 * review and reviewIn take both an Integer userId and a UserByPort, while the QyWx approval
 * handlers identify the record by a String mainId and report through a returned Map rather than an
 * Integer.
 */
public interface DepositoryRecordService {

	// 申请出入库(按仓库与物料)
	Integer apply(Map<String, Object> map);

	// 入库申请(待审批,不改库存),新记录id写回map.id
	Integer applicationIn(Map<String, Object> map);

	// 入库并放入库位,写回applicationInId/id/newInMid/mtId/inType;库位已满返回-1
	Integer applicationInPlace(Map<String, Object> map, boolean flag);

	// 生成单号
	String createCode(String depositoryName, String redisKey, String type, String extra);

	// 出库主单,成功返回1,新id写回map.id,单号写回map.code
	Integer insertApplicationOutRecord(Map<String, Object> map, UserByPort userToken);

	// 出库子单
	Integer insertApplicationOutMin(Map<String, Object> map);

	// 转移申请,首次调用创建主单并写回map.parentId
	Integer transferApply(Map<String, Object> map, UserByPort userToken);

	// 出库审核,库存不足返回-1
	Integer review(Map<String, Object> map, Integer userId, UserByPort userToken, String userAgent);

	// 入库审核,库位已满返回-1
	Integer reviewIn(Map<String, Object> map, Integer userId, UserByPort userToken, String userAgent);

	// 企业微信卡片审核出库
	Map<String, Object> reviewByQyWx(TemplateCard templateCard, String userAgent);

	// 企业微信审批回调(出库)
	Map<String, Object> reviewByQyWxApprovalOut(String mainId, ApprovalInfo_Details approvalInfo_details, String userAgent, String spStatus, String spNo, boolean flagForFirst, int flagForAudit);

	// 企业微信审批回调(入库),mainId为id列表
	Map<String, Object> reviewByQyWxApprovalIn(String mainId, ApprovalInfo_Details approvalInfo_details, String userAgent, String spStatus, String spNo);

	// 完成出库子单
	RestResponse completeApplicationOutMinRecord(Map<String, Object> map, UserByPort userToken, String userAgent);

	// 拆单位出库时向上级单位借库存
	void updateOutSplitInventoryInfo(SplitInfo parentSplitInfo, MaterialAndPlace placeAndMaterial, Integer quantity, double surplus, SplitInfo splitInfo);

	/**
	 * Takes the same map, UserByPort and user-agent triple as completeApplicationOutMinRecord but
	 * returns an Integer instead of a RestResponse.
	 */
	Integer updateOutMinRecordInfo(Map<String, Object> map, UserByPort userToken, String userAgent);

	// 出库单是否可删除
	boolean judgeApplicationOutRecordStatus(Integer id);

	/**
	 * The application-out deletes take the caller's UserByPort but, unlike the application-in
	 * deletes below, no user-agent string.
	 */
	Integer deleteApplicationOutRecordById(Integer id, UserByPort userToken);

	Integer deleteApplicationOutRecordByIds(List<Integer> ids, UserByPort userToken);

	Integer deleteApplicationInRecordById(Integer id, UserByPort userToken, String userAgent);

	Integer deleteApplicationInRecordByIds(List<Integer> ids, UserByPort userToken, String userAgent);

	/**
	 * These record deletes take ids alone, with no UserByPort.
	 */
	Integer deleteDepositoryRecordById(Integer id);

	Integer deleteDepositoryRecordByIds(List<Integer> ids);

	List<ApplicationInRecordP> findApplicationInRecordPByCondition(Map<String, Object> map, UserByPort userToken);

	Integer findApplicationInRecordPCountByCondition(Map<String, Object> map);

	/**
	 * Argument order differs here: the UserByPort comes first, whereas the ByCondition variants
	 * take the map first.
	 */
	List<ApplicationInRecordP> findApplicationInRecordPByUser(UserByPort userToken, Map<String, Object> map);

	Integer findApplicationInRecordPCountByUser(UserByPort userToken, Map<String, Object> map);

	ApplicationInRecordP findApplicationInRecordPById(Integer id);

	/**
	 * The depository id is passed as a String here, unlike the Integer ids used by the date
	 * statistics below.
	 */
	List<ApplicationInRecordP> findApplicationInRecordByDepository(String depositoryId);

	List<ApplicationOutRecordP> findApplicationOutRecordPByCondition(Map<String, Object> map, UserByPort userToken);

	Integer findApplicationOutRecordPCountByCondition(Map<String, Object> map);

	List<ApplicationOutRecordP> findApplicationOutRecordPByUser(UserByPort userToken, Map<String, Object> map);

	Integer findApplicationOutRecordPCountByUser(UserByPort userToken, Map<String, Object> map);

	ApplicationOutRecordP findApplicationOutRecordPById(Integer id);

	List<ApplicationOutRecordP> findApplicationOutRecordByDepository(String depositoryId);

	ApplicationOutRecordMinP findApplicationOutMinById(Integer id);

	List<ApplicationOutRecordMinP> findApplicationOutMinByParentId(Integer parentId);

	/**
	 * Has the same Integer-to-list signature as findApplicationOutMinByParentId; the two are
	 * separate methods, so a caller must pick the intended name.
	 */
	List<ApplicationOutRecordMinP> findApplicationOutRecordMinByParent(Integer parentId);

	List<ApplicationOutRecordMinP> findApplicationOutMinByCondition(Map<String, Object> map);

	TransferRecord findTransferRecordById(Integer id);

	/**
	 * Takes the map and UserByPort, while the matching count takes the map alone.
	 */
	List<SimpleApplicationOutOrInRecordP> findMyTaskOut(Map<String, Object> map, UserByPort userToken);

	Integer findMyTaskOutCount(Map<String, Object> map);

	List<SimpleApplicationOutOrInRecordP> findMyTaskIn(Map<String, Object> map, UserByPort userToken);

	Integer findMyTaskInCount(Map<String, Object> map);

	/**
	 * The end timestamp comes before the start, so a range from 1000 to 2000 is requested as
	 * findApplicationInRecordByDate(2000L, 1000L, depositoryId).
	 */
	Integer findApplicationInRecordByDate(Long end, Long start, Integer depositoryId);

	Integer findApplicationOutRecordByDate(Long end, Long start, Integer depositoryId);

	/**
	 * Same end-then-start order, with an extra Integer type between the range and the depository
	 * id; returns a Double rather than an Integer.
	 */
	Double findApplicationRecordByDate(Long end, Long start, Integer type, Integer depositoryId);

	Double findMaterialCountByMonth2(Map<String, Object> map);

	/**
	 * The type and state pair selects what is totalled; CalculateAllPrice takes the same pair and
	 * returns a Double.
	 */
	Integer CalculateAllCount(Integer type, String state);

	Double CalculateAllPrice(Integer type, String state);

	/**
	 * These totals take a list of depository ids and return a Map<String, Object>; the
	 * application-out variant also takes a state string.
	 */
	Map<String, Object> CalculateAllApplicationInCount(List<Integer> depositoryIds);

	Map<String, Object> CalculateAllApplicationInAll(List<Integer> depositoryIds);

	Map<String, Object> CalculateAllApplicationOutCount(String state, List<Integer> depositoryIds);

}
