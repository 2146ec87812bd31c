/*
 * Sends warehouse workflow messages through the QyWx HTTP API. These are approval cards for
 * outbound applications and stock-takings, markdown copies and error notices, text-notice cards
 * for depository staff, notices to all users, and structured approval forms for outbound, inbound
 * and stock-taking requests. Each public method loads its records through the injected mappers and
 * resolves people with LinkInterfaceUtil or PublicConfig. It then fills a message object or nested
 * maps, serializes it with fastjson, posts it to a URL carrying a token from
 * QyWxConfig.GetQYWXToken(userAgent), and returns the parsed JSON reply. getTextNoticeCard is
 * shared by the first text-notice send and by the later card update, and findParentDepository
 * serves the outbound approval form.
 */
package com.beldarix.depository_manage.service.impl;

import cn.hutool.core.lang.Snowflake;
import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beldarix.depository_manage.config.PublicConfig;
import com.beldarix.depository_manage.config.QyWxConfig;
import com.beldarix.depository_manage.config.QyWx_approval_template.ApprovalTemplate;
import com.beldarix.depository_manage.config.QyWx_approval_template.Approval_template_apply_data;
import com.beldarix.depository_manage.config.QyWx_approval_template.Approval_template_apply_data_contents;
import com.beldarix.depository_manage.config.QyWx_approval_template.Approval_template_approver;
import com.beldarix.depository_manage.config.QyWx_approval_template.Approval_template_summary_info;
import com.beldarix.depository_manage.config.QyWx_template_card.ButtonInteraction;
import com.beldarix.depository_manage.config.QyWx_template_card.MessageByMarkDown;
import com.beldarix.depository_manage.config.QyWx_template_card.TemplateCard_action;
import com.beldarix.depository_manage.config.QyWx_template_card.TemplateCard_action_menu;
import com.beldarix.depository_manage.config.QyWx_template_card.TemplateCard_button;
import com.beldarix.depository_manage.config.QyWx_template_card.TemplateCard_button_interaction;
import com.beldarix.depository_manage.config.QyWx_template_card.TemplateCard_button_selection;
import com.beldarix.depository_manage.config.QyWx_template_card.TemplateCard_button_selection_option;
import com.beldarix.depository_manage.config.QyWx_template_card.TemplateCard_card_action;
import com.beldarix.depository_manage.config.QyWx_template_card.TemplateCard_horizontal_content;
import com.beldarix.depository_manage.config.QyWx_template_card.TemplateCard_jump;
import com.beldarix.depository_manage.config.QyWx_template_card.TemplateCard_main_title;
import com.beldarix.depository_manage.config.QyWx_template_card.TemplateCard_text_notice;
import com.beldarix.depository_manage.config.QyWx_template_card.TextCardContent;
import com.beldarix.depository_manage.config.QyWx_template_card.TextNotice;
import com.beldarix.depository_manage.config.QyWx_template_card.TextTemplateCard;
import com.beldarix.depository_manage.entity.ApplicationInRecord;
import com.beldarix.depository_manage.entity.ApplicationOutRecord;
import com.beldarix.depository_manage.entity.ApplicationOutRecordMin;
import com.beldarix.depository_manage.entity.Depository;
import com.beldarix.depository_manage.entity.Inventory;
import com.beldarix.depository_manage.entity.Material;
import com.beldarix.depository_manage.entity.MaterialAndPlace;
import com.beldarix.depository_manage.entity.MaterialType;
import com.beldarix.depository_manage.entity.Notice;
import com.beldarix.depository_manage.entity.Place;
import com.beldarix.depository_manage.entity.StockTaking;
import com.beldarix.depository_manage.entity.UserByPort;
import com.beldarix.depository_manage.entity.qywxDepartment;
import com.beldarix.depository_manage.exception.MyException;
import com.beldarix.depository_manage.mapper.DepositoryMapper;
import com.beldarix.depository_manage.mapper.DepositoryRecordMapper;
import com.beldarix.depository_manage.mapper.MaterialMapper;
import com.beldarix.depository_manage.mapper.MaterialTypeMapper;
import com.beldarix.depository_manage.mapper.NoticeMapper;
import com.beldarix.depository_manage.mapper.PlaceMapper;
import com.beldarix.depository_manage.mapper.RoleMapper;
import com.beldarix.depository_manage.mapper.StockTakingMapper;
import com.beldarix.depository_manage.pojo.StockTakingChildP;
import com.beldarix.depository_manage.utils.DateUtil;
import com.beldarix.depository_manage.utils.HttpUtils;
import com.beldarix.depository_manage.utils.LinkInterfaceUtil;
import com.beldarix.depository_manage.utils.ObjectFormatUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

/**
 * Spring-managed bean whose only fields are autowired collaborators. No method assigns to them, so
 * each call works only on its own locals and the records it loads, and the public methods can be
 * called in any order.
 */
@Service
public class QyWxOperationService {

    /**
     * Source of outbound headers by id, outbound lines by parent or by their own id, and inbound
     * records by an id list.
     */
    @Autowired
    DepositoryRecordMapper depositoryRecordMapper;
    /**
     * Used mostly through findInventoryById, whose Inventory result supplies name, code, unit,
     * version, texture, type id and depository id; findMaterialById is used only for the inbound
     * approval rows.
     */
    @Autowired
    MaterialMapper materialMapper;
    /**
     * Resolves depository names by id, and through findDepositoryAll supplies the full list that
     * findParentDepository walks upward.
     */
    @Autowired
    DepositoryMapper depositoryMapper;
    @Autowired
    RedisTemplate<String, String> redisTemplate;
    /**
     * Loads stock-taking headers, and their child lines by main id, by an id list, or one id at a
     * time.
     */
    @Autowired
    StockTakingMapper stockTakingMapper;
    /**
     * Gives place codes for location labels and, per material and place pair, the stored quantity
     * shown in transfer copies.
     */
    @Autowired
    PlaceMapper placeMapper;
    /**
     * findMaterialTypeByOldId turns a material's type id into the type name written into the
     * stock-taking approval form.
     */
    @Autowired
    MaterialTypeMapper materialTypeMapper;
    /**
     * Supplies the notice record that sendNoticeForAllUser broadcasts.
     */
    @Autowired
    NoticeMapper noticeMapper;
    /**
     * findUserIdByDid lists the user ids linked to one depository; the outbound approval form
     * turns each non-empty list into its own approver stage.
     */
    @Autowired
    RoleMapper roleMapper;

    /**
     * Sends a button-interaction card about outbound application outId to every id in uid and
     * returns the API reply. The card lists all lines of the application as comma-joined name,
     * quantity and depository strings, and offers a pass and a reject button whose keys carry
     * outId. It also shows a single identity option whose id depends on flag: true gives
     * btn_status_departManagerHead, false gives btn_status_depositoryManager. flag must not be
     * null, since the if unboxes it.
     */
    public JSONObject sendQyWxToApplicationOutMessage(String uid, Integer outId, Boolean flag, String userAgent) {
        // The header gives the applicant id and the applicant time used in the title; the lines
        // are loaded separately by parent id just below.
        ApplicationOutRecord applicationOutRecordPById = depositoryRecordMapper.findApplicationOutRecordPById(outId);
        Integer applicantId = applicationOutRecordPById.getApplicantId();
        UserByPort applicant = LinkInterfaceUtil.FindUserById(applicantId, null);

        // The three builders grow in step, one entry per line, each followed by a comma: two lines
        // named bolt and nut give "bolt,nut,". So every value ends with a trailing comma, and an
        // application with no lines gives three empty strings.
        List<ApplicationOutRecordMin> applicationOutRecordMinByParent = depositoryRecordMapper.findApplicationOutRecordMinByParent(outId);
        StringBuilder mname = new StringBuilder();
        StringBuilder depositoryName = new StringBuilder();
        StringBuilder sumQuantity = new StringBuilder();
        for (int i = 0; i < applicationOutRecordMinByParent.size(); i++) {
            ApplicationOutRecordMin applicationOutRecordMin = applicationOutRecordMinByParent.get(i);
            // The depository comes from the inventory row's own depository id, not from the line's
            // depository id as in sendCcMessageToUsers and getTextNoticeCard.
            Inventory materialById = materialMapper.findInventoryById(applicationOutRecordMin.getMid());
            Depository depositoryRecordById = depositoryMapper.findDepositoryById(materialById.getDepositoryId());
            // Quantities are stored in hundredths and divided with integer division, so a stored
            // 250 shows as 2 and a stored 99 shows as 0.
            sumQuantity.append(applicationOutRecordMin.getQuantity() / 100).append(",");
            mname.append(materialById.getMname()).append(",");
            depositoryName.append(depositoryRecordById.getDname()).append(",");

        }

        // A token is fetched for every message; userAgent is handed unchanged to
        // QyWxConfig.GetQYWXToken.
        String accessToken = QyWxConfig.GetQYWXToken(userAgent);
        ButtonInteraction buttonInteraction = new ButtonInteraction();//要发送的内容
        // Rewrites the comma list into the "|"-separated form put in touser: "u1,u2,u3" gives
        // "u1|u2|u3" and a single "u1" stays "u1". String.split drops trailing empty parts, so
        // "u1,u2," gives "u1|u2". uid needs at least one non-empty id, because a string made only
        // of commas leaves an empty array for split[split.length - 1].
        String[] split = uid.split(",");
        StringBuilder toUserName = new StringBuilder();
        for (int i = 0; i < split.length - 1; i++) {
            toUserName.append(split[i]).append("|");
        }
        toUserName.append(split[split.length - 1]);

        buttonInteraction.setTouser(toUserName.toString());
        // msgtype template_card pairs with the template_card field filled at the end; the agent id
        // comes from QyWxConfig.AgentId, as in every sender here.
        buttonInteraction.setMsgtype("template_card");
        buttonInteraction.setAgentid(QyWxConfig.AgentId);
        TemplateCard_button_interaction templateCard_button_interaction = new TemplateCard_button_interaction();
        templateCard_button_interaction.setCard_type("button_interaction");
        // The same two-entry action menu, keys AcceptThePush and NoPush, is attached to every
        // template card built in this class.
        TemplateCard_action_menu action_menu = new TemplateCard_action_menu();
        action_menu.setDesc("卡片副交互辅助文本说明");
        TemplateCard_action action1 = new TemplateCard_action();
        action1.setKey("AcceptThePush");
        action1.setText("接受推送");
        TemplateCard_action action2 = new TemplateCard_action();
        action2.setKey("NoPush");
        action2.setText("不再推送");
        List<TemplateCard_action> actionList = new ArrayList<>();
        actionList.add(action1);
        actionList.add(action2);
        action_menu.setAction_list(actionList);
        templateCard_button_interaction.setAction_menu(action_menu);
        TemplateCard_main_title main_title = new TemplateCard_main_title();
        main_title.setTitle(applicant.getName() + "的出库申请");
        // The applicant time is kept as a string and parsed with Long.valueOf before formatting,
        // so a non-numeric value throws NumberFormatException before anything is sent.
        main_title.setDesc("申请时间：" + DateUtil.TimeStampToDateTime(Long.valueOf(applicationOutRecordPById.getApplicantTime())));
        templateCard_button_interaction.setMain_title(main_title);

        // Rows of type 0 carry text only. The detail row is type 1 and is the only one given a
        // url, pointing at the outbound view page for outId.
        TemplateCard_horizontal_content horizontal_content_mname = new TemplateCard_horizontal_content();
        horizontal_content_mname.setType(0);
        horizontal_content_mname.setKeyname("申请物料：");
        horizontal_content_mname.setValue(mname.toString());
        TemplateCard_horizontal_content horizontal_content_quantity = new TemplateCard_horizontal_content();
        horizontal_content_quantity.setType(0);
        horizontal_content_quantity.setKeyname("数量");
        horizontal_content_quantity.setValue(sumQuantity.toString());
        TemplateCard_horizontal_content horizontal_content_depositoryName = new TemplateCard_horizontal_content();
        horizontal_content_depositoryName.setType(0);
        horizontal_content_depositoryName.setKeyname("仓库名称");
        horizontal_content_depositoryName.setValue(depositoryName.toString());
        TemplateCard_horizontal_content horizontal_content_detail = new TemplateCard_horizontal_content();
        horizontal_content_detail.setType(1);
        horizontal_content_detail.setKeyname("申请明细");
        horizontal_content_detail.setValue("查看明细");
        horizontal_content_detail.setUrl(PublicConfig.app_url + "/ApplicationOutView?id=" + outId);
        List<TemplateCard_horizontal_content> horizontal_contentList = new ArrayList<>();
        // Rows display in list order: materials, quantities, depositories, then the detail link.
        horizontal_contentList.add(horizontal_content_mname);
        horizontal_contentList.add(horizontal_content_quantity);
        horizontal_contentList.add(horizontal_content_depositoryName);
        horizontal_contentList.add(horizontal_content_detail);

        templateCard_button_interaction.setHorizontal_content_list(horizontal_contentList);
        // One shared Snowflake, with worker and datacenter ids of 10, serves every call. Its id
        // string becomes the card's task_id.
        Snowflake snowflake = IdUtil.getSnowflake(10, 10);
        // Each send gets a fresh task_id, so two cards for the same outId still carry different
        // task ids.
        templateCard_button_interaction.setTask_id(snowflake.nextIdStr());
        TemplateCard_button_selection button_selection = new TemplateCard_button_selection();
        // The selection has one option only. Its text is always 部门负责人 while its id follows flag,
        // so a depository-manager card shows the same label with a different id.
        button_selection.setQuestion_key("btn_status");
        button_selection.setTitle("您的身份");
        List<TemplateCard_button_selection_option> optionList = new ArrayList<>();
        TemplateCard_button_selection_option button_selection_option = new TemplateCard_button_selection_option();
        button_selection_option.setText("部门负责人");
        if (flag) {
            button_selection_option.setId("btn_status_departManagerHead");
        } else {
            button_selection_option.setId("btn_status_depositoryManager");
        }

        optionList.add(button_selection_option);
        button_selection.setOption_list(optionList);
        templateCard_button_interaction.setButton_selection(button_selection);
        List<TemplateCard_button> buttonList = new ArrayList<>();
        TemplateCard_button button1 = new TemplateCard_button();
        // Button keys join a fixed prefix and the record id: outId 42 gives wms_pass_outId42 and
        // wms_reject_outId42, so the id can be recovered by removing the prefix.
        button1.setKey("wms_pass_outId" + outId);
        // Style 1 is set on the pass button and style 2 on the reject button; the same pairing is
        // used on the stock-taking manager card.
        button1.setStyle(1);
        button1.setText("通过");
        TemplateCard_button button2 = new TemplateCard_button();
        button2.setKey("wms_reject_outId" + outId);
        button2.setStyle(2);
        button2.setText("驳回");
        buttonList.add(button1);
        buttonList.add(button2);
        templateCard_button_interaction.setButton_list(buttonList);
        buttonInteraction.setTemplate_card(templateCard_button_interaction);
        String s = JSONObject.toJSONString(buttonInteraction);
        // The token replaces the literal ACCESS_TOKEN placeholder in QyWxConfig.sendMessage_url.
        // The reply body is parsed and returned without any errcode check, so the caller must
        // inspect the returned object.
        String url = QyWxConfig.sendMessage_url.replace("ACCESS_TOKEN", accessToken);
        String s1 = HttpUtils.doPost(url, s);
        JSONObject jsonObject = JSON.parseObject(s1);
        return jsonObject;
    }

    /**
     * Sends a stock-taking approval card for mainId to the ids in uid, listing every child line of
     * that stock-taking under a title that names the originator. The pass and reject keys are
     * wms_reviewpass_StockTakingId and wms_reviewreject_StockTakingId followed by mainId, so
     * mainId 9 gives wms_reviewpass_StockTakingId9.
     */
    public JSONObject sendQyWxToStockTakingDepartmentManagerMessage(String uid, Integer mainId, String userAgent) {
        StockTaking mainRecord = stockTakingMapper.selectStockTakingById(mainId);
        List<StockTakingChildP> minRecordList = stockTakingMapper.selectStockTakingChildByMainId(mainId);

        //申请人信息
        Integer getOriginator = mainRecord.getOriginator();
        // The originator lookup passes null as the second argument, as every card sender here
        // does.
        UserByPort originator = LinkInterfaceUtil.FindUserById(getOriginator, null);

        // 用于渲染物料列表
        StringBuilder mname = new StringBuilder();

        // Location holds the one depository name of the stock-taking, so unlike the per-line
        // builders it gets no trailing comma.
        StringBuilder Location = new StringBuilder();
        StringBuilder stockTakingQuantity = new StringBuilder();
        StringBuilder stockTakingResult = new StringBuilder();
        StringBuilder stockTakingInventory = new StringBuilder();
        Integer depositoryId = mainRecord.getDepositoryId();
        Depository depository = depositoryMapper.findDepositoryById(depositoryId);
        Location.append(depository.getDname());
        for (StockTakingChildP childP : minRecordList) {
            Inventory materialById = materialMapper.findInventoryById(childP.getMid());
            mname.append(materialById.getMname()).append(",");
            // Counted quantities are appended exactly as stored, with no division by 100, unlike
            // the outbound card.
            stockTakingQuantity.append(childP.getNewInventory()).append(",");
            String takingResult = childP.getTakingResult();
            // Result codes become labels: Inventory_up gives 盘盈, Inventory_down gives 盘亏, and
            // Inventory_normal gives 正常. Any other code is appended unchanged, and a null code
            // appends the text "null".
            if ("Inventory_up".equals(takingResult)) {
                takingResult = "盘盈";
            } else if ("Inventory_down".equals(takingResult)) {
                takingResult = "盘亏";
            } else if ("Inventory_normal".equals(takingResult)) {
                takingResult = "正常";
            }
            stockTakingResult.append(takingResult).append(",");
            // getInventory supplies the figure shown under 盈亏数量, so this fourth list runs in
            // parallel with the names, counts and results.
            stockTakingInventory.append(childP.getInventory()).append(",");

        }
        String accessToken = QyWxConfig.GetQYWXToken(userAgent);
        ButtonInteraction buttonInteraction = new ButtonInteraction();//要发送的内容
        //获取userId list
        String[] split = uid.split(",");
        StringBuilder toUserName = new StringBuilder();
        for (int i = 0; i < split.length - 1; i++) {
            toUserName.append(split[i]).append("|");
        }
        toUserName.append(split[split.length - 1]);
        buttonInteraction.setTouser(toUserName.toString());
        buttonInteraction.setMsgtype("template_card");
        buttonInteraction.setAgentid(QyWxConfig.AgentId);
        TemplateCard_button_interaction templateCard_button_interaction = new TemplateCard_button_interaction();
        templateCard_button_interaction.setCard_type("button_interaction");
        TemplateCard_action_menu action_menu = new TemplateCard_action_menu();
        action_menu.setDesc("卡片副交互辅助文本说明");
        TemplateCard_action action1 = new TemplateCard_action();
        action1.setKey("AcceptThePush");
        action1.setText("接受推送");
        TemplateCard_action action2 = new TemplateCard_action();
        action2.setKey("NoPush");
        action2.setText("不再推送");
        List<TemplateCard_action> actionList = new ArrayList<>();
        actionList.add(action1);
        actionList.add(action2);
        action_menu.setAction_list(actionList);
        templateCard_button_interaction.setAction_menu(action_menu);
        TemplateCard_main_title main_title = new TemplateCard_main_title();
        main_title.setTitle(originator.getName() + "的仓库盘点");
        main_title.setDesc("申请时间：" + DateUtil.TimeStampToDateTime(Long.valueOf(mainRecord.getCreateTime())));
        templateCard_button_interaction.setMain_title(main_title);

        TemplateCard_horizontal_content horizontal_content_Location = new TemplateCard_horizontal_content();
        horizontal_content_Location.setType(0);
        horizontal_content_Location.setKeyname("盘点位置");
        horizontal_content_Location.setValue(Location.toString());
        TemplateCard_horizontal_content horizontal_content_mname = new TemplateCard_horizontal_content();
        horizontal_content_mname.setType(0);
        horizontal_content_mname.setKeyname("盘点物料：");
        horizontal_content_mname.setValue(mname.toString());
        TemplateCard_horizontal_content horizontal_content_quantity = new TemplateCard_horizontal_content();
        horizontal_content_quantity.setType(0);
        horizontal_content_quantity.setKeyname("盘点数量");
        horizontal_content_quantity.setValue(stockTakingQuantity.toString());
        TemplateCard_horizontal_content horizontal_content_result = new TemplateCard_horizontal_content();
        horizontal_content_result.setType(0);
        horizontal_content_result.setKeyname("盘点结果");
        horizontal_content_result.setValue(stockTakingResult.toString());
        TemplateCard_horizontal_content horizontal_content_inventory = new TemplateCard_horizontal_content();
        horizontal_content_inventory.setType(0);
        horizontal_content_inventory.setKeyname("盈亏数量");
        horizontal_content_inventory.setValue(stockTakingInventory.toString());
        TemplateCard_horizontal_content horizontal_content_detail = new TemplateCard_horizontal_content();
        horizontal_content_detail.setType(1);
        horizontal_content_detail.setKeyname("盘点明细");
        horizontal_content_detail.setValue("查看明细");
        horizontal_content_detail.setUrl(PublicConfig.app_url + "/StockTakingView?id=" + mainId);
        // Display order differs from build order: materials, counts, location, results,
        // profit-or-loss, then the link to the StockTakingView page.
        List<TemplateCard_horizontal_content> horizontal_contentList = new ArrayList<>();
        horizontal_contentList.add(horizontal_content_mname);
        horizontal_contentList.add(horizontal_content_quantity);
        horizontal_contentList.add(horizontal_content_Location);
        horizontal_contentList.add(horizontal_content_result);
        horizontal_contentList.add(horizontal_content_inventory);
        horizontal_contentList.add(horizontal_content_detail);

        templateCard_button_interaction.setHorizontal_content_list(horizontal_contentList);
        //消息ID
        Snowflake snowflake = IdUtil.getSnowflake(10, 10);
        templateCard_button_interaction.setTask_id(snowflake.nextIdStr());
        TemplateCard_button_selection button_selection = new TemplateCard_button_selection();
        button_selection.setQuestion_key("btn_status");
        button_selection.setTitle("您的身份");
        List<TemplateCard_button_selection_option> optionList = new ArrayList<>();
        TemplateCard_button_selection_option button_selection_option = new TemplateCard_button_selection_option();
        // The identity option is fixed for this card: text 负责人 with id
        // btn_status_departManagerHead, the same id as the flag-true case of the outbound card.
        button_selection_option.setText("负责人");
        button_selection_option.setId("btn_status_departManagerHead");


        optionList.add(button_selection_option);
        button_selection.setOption_list(optionList);
        templateCard_button_interaction.setButton_selection(button_selection);
        List<TemplateCard_button> buttonList = new ArrayList<>();
        TemplateCard_button button1 = new TemplateCard_button();
        button1.setKey("wms_reviewpass_StockTakingId" + mainId);
        button1.setStyle(1);
        button1.setText("通过");
        TemplateCard_button button2 = new TemplateCard_button();
        button2.setKey("wms_reviewreject_StockTakingId" + mainId);
        button2.setStyle(2);
        button2.setText("驳回");
        buttonList.add(button1);
        buttonList.add(button2);
        templateCard_button_interaction.setButton_list(buttonList);
        buttonInteraction.setTemplate_card(templateCard_button_interaction);
        String s = JSONObject.toJSONString(buttonInteraction);
        String url = QyWxConfig.sendMessage_url.replace("ACCESS_TOKEN", accessToken);
        String s1 = HttpUtils.doPost(url, s);
        JSONObject jsonObject = JSON.parseObject(s1);
        return jsonObject;
    }

    /**
     * Sends a processing card covering only the child lines whose ids are in normalMinId. With an
     * empty list it returns null without fetching a token or posting, though the header has
     * already been read by then. The single button key is wms_completepass_StockTakingId plus
     * mainId. Unlike the manager card, it also carries a card-level action to the stock-taking
     * view.
     */
    public JSONObject sendQyWxToStockTakingMessage(String uid, Integer mainId, List<Long> normalMinId, String userAgent) {
        StockTaking mainRecord = stockTakingMapper.selectStockTakingById(mainId);
        if (normalMinId.size() == 0) {
            return null;
        }
        // Lines are loaded by id rather than by main id, so the card can cover a subset of the
        // stock-taking's lines.
        List<StockTakingChildP> minRecordList = stockTakingMapper.selectStockTakingChildByIds(normalMinId);

        //申请人信息
        Integer getOriginator = mainRecord.getOriginator();
        UserByPort originator = LinkInterfaceUtil.FindUserById(getOriginator, null);

        // 用于渲染物料列表
        StringBuilder mname = new StringBuilder();

        StringBuilder Location = new StringBuilder();
        StringBuilder stockTakingQuantity = new StringBuilder();
        StringBuilder stockTakingResult = new StringBuilder();
        StringBuilder stockTakingInventory = new StringBuilder();
        Integer depositoryId = mainRecord.getDepositoryId();
        Depository depository = depositoryMapper.findDepositoryById(depositoryId);
        Location.append(depository.getDname());
        for (StockTakingChildP childP : minRecordList) {
            Inventory materialById = materialMapper.findInventoryById(childP.getMid());
            mname.append(materialById.getMname()).append(",");
            stockTakingQuantity.append(childP.getNewInventory()).append(",");
            String takingResult = childP.getTakingResult();
            if ("Inventory_up".equals(takingResult)) {
                takingResult = "盘盈";
            } else if ("Inventory_down".equals(takingResult)) {
                takingResult = "盘亏";
            } else if ("Inventory_normal".equals(takingResult)) {
                takingResult = "正常";
            }
            stockTakingResult.append(takingResult).append(",");
            stockTakingInventory.append(childP.getInventory()).append(",");

        }
        String accessToken = QyWxConfig.GetQYWXToken(userAgent);
        ButtonInteraction buttonInteraction = new ButtonInteraction();//要发送的内容
        //获取userId list
        String[] split = uid.split(",");
        StringBuilder toUserName = new StringBuilder();
        for (int i = 0; i < split.length - 1; i++) {
            toUserName.append(split[i]).append("|");
        }
        toUserName.append(split[split.length - 1]);
        buttonInteraction.setTouser(toUserName.toString());
        buttonInteraction.setMsgtype("template_card");
        buttonInteraction.setAgentid(QyWxConfig.AgentId);
        TemplateCard_button_interaction templateCard_button_interaction = new TemplateCard_button_interaction();
        templateCard_button_interaction.setCard_type("button_interaction");
        TemplateCard_action_menu action_menu = new TemplateCard_action_menu();
        action_menu.setDesc("卡片副交互辅助文本说明");
        TemplateCard_action action1 = new TemplateCard_action();
        action1.setKey("AcceptThePush");
        action1.setText("接受推送");
        TemplateCard_action action2 = new TemplateCard_action();
        action2.setKey("NoPush");
        action2.setText("不再推送");
        List<TemplateCard_action> actionList = new ArrayList<>();
        actionList.add(action1);
        actionList.add(action2);
        action_menu.setAction_list(actionList);
        templateCard_button_interaction.setAction_menu(action_menu);
        TemplateCard_main_title main_title = new TemplateCard_main_title();
        // The title is fixed text here, and the description labels the stock-taking's creation
        // time as 发起时间.
        main_title.setTitle("盘点记录处理");
        main_title.setDesc("发起时间：" + DateUtil.TimeStampToDateTime(Long.valueOf(mainRecord.getCreateTime())));
        templateCard_button_interaction.setMain_title(main_title);

        TemplateCard_horizontal_content horizontal_content_Location = new TemplateCard_horizontal_content();
        horizontal_content_Location.setType(0);
        horizontal_content_Location.setKeyname("盘点位置");
        horizontal_content_Location.setValue(Location.toString());
        TemplateCard_horizontal_content horizontal_content_mname = new TemplateCard_horizontal_content();
        horizontal_content_mname.setType(0);
        horizontal_content_mname.setKeyname("盘点物料：");
        horizontal_content_mname.setValue(mname.toString());
        TemplateCard_horizontal_content horizontal_content_quantity = new TemplateCard_horizontal_content();
        horizontal_content_quantity.setType(0);
        horizontal_content_quantity.setKeyname("盘点数量");
        horizontal_content_quantity.setValue(stockTakingQuantity.toString());
        TemplateCard_horizontal_content horizontal_content_result = new TemplateCard_horizontal_content();
        horizontal_content_result.setType(0);
        horizontal_content_result.setKeyname("盘点结果");
        horizontal_content_result.setValue(stockTakingResult.toString());
        TemplateCard_horizontal_content horizontal_content_inventory = new TemplateCard_horizontal_content();
        horizontal_content_inventory.setType(0);
        horizontal_content_inventory.setKeyname("盈亏数量");
        horizontal_content_inventory.setValue(stockTakingInventory.toString());
        TemplateCard_horizontal_content horizontal_content_detail = new TemplateCard_horizontal_content();
        horizontal_content_detail.setType(1);
        horizontal_content_detail.setKeyname("盘点明细");
        horizontal_content_detail.setValue("查看明细");
        horizontal_content_detail.setUrl(PublicConfig.app_url + "/StockTakingView?id=" + mainId);

        // Besides the detail row, the whole card gets a type 1 card action with the same
        // StockTakingView url.
        TemplateCard_card_action card_action = new TemplateCard_card_action();
        card_action.setType(1);
        card_action.setUrl(PublicConfig.app_url + "/StockTakingView?id=" + mainId);
        templateCard_button_interaction.setCard_action(card_action);
        List<TemplateCard_horizontal_content> horizontal_contentList = new ArrayList<>();
        horizontal_contentList.add(horizontal_content_mname);
        horizontal_contentList.add(horizontal_content_quantity);
        horizontal_contentList.add(horizontal_content_Location);
        horizontal_contentList.add(horizontal_content_result);
        horizontal_contentList.add(horizontal_content_inventory);
        horizontal_contentList.add(horizontal_content_detail);

        templateCard_button_interaction.setHorizontal_content_list(horizontal_contentList);
        //消息ID
        Snowflake snowflake = IdUtil.getSnowflake(10, 10);
        templateCard_button_interaction.setTask_id(snowflake.nextIdStr());
        TemplateCard_button_selection button_selection = new TemplateCard_button_selection();
        button_selection.setQuestion_key("btn_status");
        button_selection.setTitle("您的身份");
        List<TemplateCard_button_selection_option> optionList = new ArrayList<>();
        TemplateCard_button_selection_option button_selection_option = new TemplateCard_button_selection_option();
        // The option text is 盘点人员, but its id is the same btn_status_departManagerHead used on the
        // manager card.
        button_selection_option.setText("盘点人员");
        button_selection_option.setId("btn_status_departManagerHead");


        optionList.add(button_selection_option);
        button_selection.setOption_list(optionList);
        templateCard_button_interaction.setButton_selection(button_selection);
        List<TemplateCard_button> buttonList = new ArrayList<>();
        TemplateCard_button button1 = new TemplateCard_button();
        // Only one button is offered, labelled 处理, so this card has no reject key.
        button1.setKey("wms_completepass_StockTakingId" + mainId);
        button1.setStyle(1);
        button1.setText("处理");
        buttonList.add(button1);
        templateCard_button_interaction.setButton_list(buttonList);
        buttonInteraction.setTemplate_card(templateCard_button_interaction);
        String s = JSONObject.toJSONString(buttonInteraction);
        String url = QyWxConfig.sendMessage_url.replace("ACCESS_TOKEN", accessToken);
        String s1 = HttpUtils.doPost(url, s);
        JSONObject jsonObject = JSON.parseObject(s1);
        return jsonObject;
    }


    /**
     * Sends a markdown copy of outbound application outId to the ids in uid. One block per
     * application line lists material, quantity, unit, depository and the user named by the line's
     * check id, and the message ends with a link to the outbound view page.
     */
    public JSONObject sendCcMessageToUsers(String uid, Integer outId, String userAgent) {
        ApplicationOutRecord recordP = depositoryRecordMapper.findApplicationOutRecordPById(outId);
        Integer applicantId = recordP.getApplicantId();
        UserByPort applicant = LinkInterfaceUtil.FindUserById(applicantId, null);
        List<ApplicationOutRecordMin> applicationOutRecordMinByParent = depositoryRecordMapper.findApplicationOutRecordMinByParent(outId);
        MessageByMarkDown markDown = new MessageByMarkDown();

        //获取userId list
        String[] split = uid.split(",");
        StringBuilder toUserName = new StringBuilder();
        for (int i = 0; i < split.length - 1; i++) {
            toUserName.append(split[i]).append("|");
        }
        toUserName.append(split[split.length - 1]);

        markDown.setTouser(toUserName.toString());
        markDown.setAgentid(QyWxConfig.AgentId);
        markDown.setMsgtype("markdown");
        Map<String, String> markdown = new HashMap<>();
        // "%n" marks a line break and only becomes one in the JSON below.
        StringBuilder content = new StringBuilder("## `抄送信息：`%n");
        // Header block: the application title in bold inside a quote, then the applicant time
        // inside a warning-coloured font tag, each ended by the line-break marker.
        content.append(">### **" + applicant.getName() + "的出库申请**").append(" %n").append("<font color='warning'>" + "申请时间：" + DateUtil.TimeStampToDateTime(Long.valueOf(recordP.getApplicantTime())) + "</font> %n");
        content.append("%n---%n");
        for (ApplicationOutRecordMin recordMin : applicationOutRecordMinByParent
        ) {
            // Each line costs three lookups: the inventory row, the depository, and the user named
            // by the check id.
            Inventory materialById = materialMapper.findInventoryById(recordMin.getMid());
            // Here the depository comes from the line's own depository id, not from the inventory
            // row.
            Depository depositoryRecordById = depositoryMapper.findDepositoryById(recordMin.getDepositoryId());
            UserByPort userByPort = LinkInterfaceUtil.FindUserById(recordMin.getCheckId(), null);
            String unit = recordMin.getUnit();
            // A stored unit of "-1" is replaced by the material's unit. Any other value, null
            // included, is shown as stored.
            if ("-1".equals(unit)) {
                unit = materialById.getUnit();
            }
            content.append(">- 物料名称：").append(materialById.getMname()).append("%n");
            // The same hundredths rule as the card applies: a stored 1500 shows as 15, and a
            // stored 1550 also shows as 15.
            content.append(">- 申请数量：").append(recordMin.getQuantity() / 100).append("%n");
            content.append(">- 出库单位：").append(unit).append("%n");
            content.append(">- 所处仓库：").append(depositoryRecordById.getDname()).append("%n");
            content.append(">- 出库人员：").append(userByPort.getName()).append("%n");
            // Each block ends with a blank line, a horizontal rule and another line break once the
            // markers are expanded.
            content.append("%n---%n");

        }
        // This is the closing block before the link.
        content.append(">## '''%n");
        // The link ends with recordP.getId(), the id of the loaded header, which is the row that
        // outId selected.
        content.append(">如需要查看详细信息，请点击：[查看信息](" + PublicConfig.app_url + "/ApplicationOutView?id=");
        content.append(recordP.getId());
        content.append(")");


        // The whole text is stored under the single key "content" of the map that fastjson writes
        // as the markdown object.
        markdown.put("content", content.toString());
        markDown.setMarkdown(markdown);
        String jsonString = JSONObject.toJSONString(markDown);
        // Every "%n" marker in the content becomes a line break (\n in the JSON text).
        jsonString = jsonString.replace("%n", "\\n");
        // Prints the complete request body to standard output before sending.
        System.out.println(jsonString);
        // The token is fetched only after the content is built, so every database and user lookup
        // happens before the first HTTP call.
        String accessToken = QyWxConfig.GetQYWXToken(userAgent);
        String url = QyWxConfig.sendMessage_url.replace("ACCESS_TOKEN", accessToken);
        String s1 = HttpUtils.doPost(url, jsonString);
        JSONObject jsonObject = JSON.parseObject(s1);
        return jsonObject;
    }

    /**
     * Sends a markdown copy of a stock-taking's adjusted lines to the ids in uid. map must hold
     * "minIds", a list of child line ids; the cast is unchecked, so elements that are not Long
     * fail only when the loop reads them. Each line shows material, location, old and counted
     * quantities, unit, profit-or-loss and result. userToken is passed on to the originator
     * lookup.
     */
    public JSONObject sendCcStockTakingMessageToHead(String uid, Map<String, Object> map, UserByPort userToken, StockTaking mainRecord, String userAgent) {
        List<Long> minIds = (List<Long>) map.get("minIds");
        MessageByMarkDown markDown = new MessageByMarkDown();

        //获取userId list
        String[] split = uid.split(",");
        StringBuilder toUserName = new StringBuilder();
        for (int i = 0; i < split.length - 1; i++) {
            toUserName.append(split[i]).append("|");
        }
        toUserName.append(split[split.length - 1]);

        markDown.setTouser(toUserName.toString());
        markDown.setAgentid(QyWxConfig.AgentId);
        markDown.setMsgtype("markdown");
        Map<String, String> markdown = new HashMap<>();
        StringBuilder content = new StringBuilder("## `抄送信息：`%n");
        UserByPort originator = LinkInterfaceUtil.FindUserById(mainRecord.getOriginator(), userToken);
        // The createTime value is passed to the formatter directly, without the Long.valueOf step
        // the outbound header time needs.
        content.append(">### **").append(originator.getName()).append("的物料调账记录**").append(" %n").append("<font color='warning'>" + "时间：" + DateUtil.TimeStampToDateTime(mainRecord.getCreateTime()) + "</font> %n");
        content.append("%n---%n");
        for (Long minId : minIds
        ) {
            // Each id costs one child query plus material, place and depository lookups. The
            // depository is the same for every line but is fetched again on each pass.
            StockTakingChildP minRecord = stockTakingMapper.selectStockTakingChildPById(minId);

            Inventory material = materialMapper.findInventoryById(minRecord.getMid());
            String takingResult = minRecord.getTakingResult();
            if ("Inventory_up".equals(takingResult)) {
                takingResult = "盘盈";
            } else if ("Inventory_down".equals(takingResult)) {
                takingResult = "盘亏";
            } else if ("Inventory_normal".equals(takingResult)) {
                takingResult = "正常";
            }
            // pid is normalised with ObjectFormatUtil.toInteger and then used both for the place
            // query and for the default-location test.
            Integer oldPlaceId = ObjectFormatUtil.toInteger(minRecord.getPid());
            Place oldPlace = placeMapper.findPlaceById(oldPlaceId);
            Integer depositoryId = mainRecord.getDepositoryId();
            Depository fromDepository = depositoryMapper.findDepositoryById(depositoryId);
            String fromLocation = "";
            // Place id 0 stands for the depository's default location and gives "Main - 默认库位". Any
            // other id gives the depository name, " - " and the place code, e.g. "Main - A-01".
            // The place is queried even for id 0, but its code is read only in the second case.
            if (Integer.compare(0, oldPlaceId) == 0) {
                fromLocation = fromDepository.getDname() + " - " + "默认库位";
            } else {
                fromLocation = fromDepository.getDname() + " - " + oldPlace.getCode();
            }
            String unit = minRecord.getUnit();
            if ("-1".equals(unit)) {
                unit = material.getUnit();
            }
            content.append(">- 物料名称：").append(material.getMname()).append("%n");
            content.append(">- 盘点位置：").append(fromLocation).append("%n");
            // Old and counted quantities and the profit-or-loss figure are printed as stored,
            // without division by 100.
            content.append(">- 原库存数量：").append(minRecord.getOldInventory()).append("%n");
            content.append(">- 盘点数量：").append(minRecord.getNewInventory()).append("%n");
            content.append(">- 盘点单位：").append(unit).append("%n");
            content.append(">- 盈亏数量：").append(minRecord.getInventory()).append("%n");
            content.append(">- 盘点结果：").append(takingResult).append("%n");

            content.append("%n---%n");
        }
        // The closing block and link follow the outbound copy, but point at StockTakingView for
        // the header's id.
        content.append(">## '''%n");
        content.append(">如需要查看详细信息，请点击：[查看信息](" + PublicConfig.app_url + "/StockTakingView?id=");
        content.append(mainRecord.getId());
        content.append(")");

        markdown.put("content", content.toString());
        markDown.setMarkdown(markdown);
        String jsonString = JSONObject.toJSONString(markDown);
        jsonString = jsonString.replace("%n", "\\n");
        System.out.println(jsonString);
        String accessToken = QyWxConfig.GetQYWXToken(userAgent);
        String url = QyWxConfig.sendMessage_url.replace("ACCESS_TOKEN", accessToken);
        String s1 = HttpUtils.doPost(url, jsonString);
        JSONObject jsonObject = JSON.parseObject(s1);
        return jsonObject;
    }

    /**
     * Sends a markdown error notice for the child lines in errIds. Each block shows material,
     * location, and old and counted quantities. It adds a fixed message that the material exceeds
     * the maximum stock and must be handled again. The link leads to the StockTakingReview page
     * rather than the view page. The parameter order puts mainRecord before userToken, unlike the
     * two copy methods.
     */
    public JSONObject sendStockTakingErrMessageToHead(String uid, List<Long> errIds, StockTaking mainRecord, UserByPort userToken, String userAgent) {
        MessageByMarkDown markDown = new MessageByMarkDown();

        //获取userId list
        String[] split = uid.split(",");
        StringBuilder toUserName = new StringBuilder();
        for (int i = 0; i < split.length - 1; i++) {
            toUserName.append(split[i]).append("|");
        }
        toUserName.append(split[split.length - 1]);

        markDown.setTouser(toUserName.toString());
        markDown.setAgentid(QyWxConfig.AgentId);
        markDown.setMsgtype("markdown");
        Map<String, String> markdown = new HashMap<>();
        StringBuilder content = new StringBuilder("## `盘点发生错误：`%n");
        UserByPort originator = LinkInterfaceUtil.FindUserById(mainRecord.getOriginator(), userToken);
        content.append(">### **" + originator.getName() + "的物料盘点记录**").append(" %n").append("<font color='warning'>" + "时间：" + DateUtil.TimeStampToDateTime(mainRecord.getCreateTime()) + "</font> %n");
        content.append("%n---%n");
        for (Long minId : errIds
        ) {
            StockTakingChildP minRecord = stockTakingMapper.selectStockTakingChildPById(minId);

            Inventory material = materialMapper.findInventoryById(minRecord.getMid());
            // Location follows the same place-id rule as the copy method: 0 gives the
            // default-location label, otherwise the place code.
            Integer oldPlaceId = ObjectFormatUtil.toInteger(minRecord.getPid());
            Place oldPlace = placeMapper.findPlaceById(oldPlaceId);
            Integer depositoryId = mainRecord.getDepositoryId();
            Depository fromDepository = depositoryMapper.findDepositoryById(depositoryId);
            String fromLocation = "";
            if (Integer.compare(0, oldPlaceId) == 0) {
                fromLocation = fromDepository.getDname() + " - " + "默认库位";
            } else {
                fromLocation = fromDepository.getDname() + " - " + oldPlace.getCode();
            }

            content.append(">- 物料名称：").append(material.getMname()).append("%n");
            content.append(">- 盘点位置：").append(fromLocation).append("%n");
            content.append(">- 原库存数量：").append(minRecord.getOldInventory()).append("%n");
            content.append(">- 盘点数量：").append(minRecord.getNewInventory()).append("%n");
            // The error text is the same for every line; no reason is read from the child record.
            content.append(">- 错误信息：").append("物料超出库存最大额度，需重新处理").append("%n");
            content.append("%n---%n");
        }
        content.append(">## '''%n");
        // The link targets StockTakingReview with the header id, and this closing line carries no
        // 如需要查看 lead-in.
        content.append(">请点击：[查看信息](" + PublicConfig.app_url + "/StockTakingReview?id=" + mainRecord.getId() + ")");

        markdown.put("content", content.toString());
        markDown.setMarkdown(markdown);
        String jsonString = JSONObject.toJSONString(markDown);
        jsonString = jsonString.replace("%n", "\\n");
        System.out.println(jsonString);
        String accessToken = QyWxConfig.GetQYWXToken(userAgent);
        String url = QyWxConfig.sendMessage_url.replace("ACCESS_TOKEN", accessToken);
        String s1 = HttpUtils.doPost(url, jsonString);
        JSONObject jsonObject = JSON.parseObject(s1);
        return jsonObject;
    }

    /**
     * Sends a markdown copy of a stock-taking transfer. map holds "minIds", one transferred amount
     * per line under "invnetory" plus the line id (e.g. invnetory15 for id 15, spelled exactly
     * so), and one "placeId" for the target place shared by every line. Each block shows the
     * counted quantity, source and target locations, the transferred amount and the current
     * quantities at both places.
     */
    public JSONObject sendCcStockTakingTransferMessageToHead(String uid, Map<String, Object> map, UserByPort userToken, StockTaking mainRecord, String userAgent) {
        List<Long> minIds = (List<Long>) map.get("minIds");
        MessageByMarkDown markDown = new MessageByMarkDown();
        //获取userId list
        String[] split = uid.split(",");
        StringBuilder toUserName = new StringBuilder();
        for (int i = 0; i < split.length - 1; i++) {
            toUserName.append(split[i]).append("|");
        }
        toUserName.append(split[split.length - 1]);

        markDown.setTouser(toUserName.toString());
        markDown.setAgentid(QyWxConfig.AgentId);
        markDown.setMsgtype("markdown");
        Map<String, String> markdown = new HashMap<>();
        StringBuilder content = new StringBuilder("## `抄送信息：`%n");
        // Like the other copy methods, the originator lookup forwards userToken rather than null.
        UserByPort originator = LinkInterfaceUtil.FindUserById(mainRecord.getOriginator(), userToken);
        content.append(">### **").append(originator.getName()).append("的物料转移记录**").append(" %n").append("<font color='warning'>" + "时间：" + DateUtil.TimeStampToDateTime(mainRecord.getCreateTime()) + "</font> %n");
        content.append("%n---%n");
        for (Long minId : minIds
        ) {
            StockTakingChildP minRecord = stockTakingMapper.selectStockTakingChildPById(minId);

            Inventory material = materialMapper.findInventoryById(minRecord.getMid());
            Integer inventory = ObjectFormatUtil.toInteger(map.get("invnetory" + minId));
            Integer oldPlaceId = ObjectFormatUtil.toInteger(minRecord.getPid());
            Place oldPlace = placeMapper.findPlaceById(oldPlaceId);
            Integer depositoryId = mainRecord.getDepositoryId();
            Depository fromDepository = depositoryMapper.findDepositoryById(depositoryId);
            Integer transNumber = minRecord.getNewInventory() - inventory;
            //准备转移位置信息
            Integer newPlaceId = ObjectFormatUtil.toInteger(map.get("placeId"));
            Place newPlace = placeMapper.findPlaceById(newPlaceId);
            String fromLocation = "";
            String toLocation = "";
            // The target depository comes from the target place's own depository id, so the target
            // location may name a depository other than the stock-taking's.
            Depository toDepository = depositoryMapper.findDepositoryById(newPlace.getDid());
            if (Integer.compare(0, oldPlaceId) == 0) {
                fromLocation = fromDepository.getDname() + " - " + "默认库位";
            } else {
                fromLocation = fromDepository.getDname() + " - " + oldPlace.getCode();
            }
            // Target place id 0 gets the default-location label, matching the rule for the source
            // place.
            if (Integer.compare(0, newPlaceId) == 0) {
                toLocation = toDepository.getDname() + " - " + "默认库位";
            } else {
                toLocation = toDepository.getDname() + " - " + newPlace.getCode();
            }
            // One parameter map serves both queries. The first reads mid with the old pid, then
            // pid is overwritten with the new place's id. Swapping the two calls would make both
            // read the target place.
            Map<String, Object> paramForMaterialAndPlace = new HashMap<>();
            paramForMaterialAndPlace.put("mid", material.getId());
            paramForMaterialAndPlace.put("pid", oldPlaceId);
            MaterialAndPlace oldPlaceAndMaterial = placeMapper.findPlaceAndMaterialByMidAndPid(paramForMaterialAndPlace);
            // The second query uses newPlace.getId(), the id of the row loaded for placeId.
            paramForMaterialAndPlace.put("pid", newPlace.getId());
            MaterialAndPlace newPlaceAndMaterial = placeMapper.findPlaceAndMaterialByMidAndPid(paramForMaterialAndPlace);


            content.append(">- 物料名称：").append(material.getMname()).append("%n");
            content.append(">- 盘点数量：").append(minRecord.getNewInventory()).append("%n");
            content.append(">- 盘点位置：").append(fromLocation).append("%n");
            content.append(">- 转移数量：").append(inventory).append("%n");
            content.append(">- 转移位置：").append(toLocation).append("%n");
            // Both quantities are read from the material-place rows at sending time, and the
            // labels present them as the counts after the transfer.
            content.append(">- 转移后盘点位置物料数量：").append(oldPlaceAndMaterial.getQuantity()).append("%n");
            content.append(">- 转移位置物料数量：").append(newPlaceAndMaterial.getQuantity()).append("%n");

            content.append("%n---%n");
        }
        content.append(">## '''%n");
        content.append(">如需要查看详细信息，请点击：[查看信息](" + PublicConfig.app_url + "/StockTakingView?id=");
        content.append(mainRecord.getId());
        content.append(")");

        markdown.put("content", content.toString());
        markDown.setMarkdown(markdown);
        String jsonString = JSONObject.toJSONString(markDown);
        jsonString = jsonString.replace("%n", "\\n");
        System.out.println(jsonString);
        String accessToken = QyWxConfig.GetQYWXToken(userAgent);
        String url = QyWxConfig.sendMessage_url.replace("ACCESS_TOKEN", accessToken);
        String s1 = HttpUtils.doPost(url, jsonString);
        JSONObject jsonObject = JSON.parseObject(s1);
        return jsonObject;
    }

    /**
     * 获取确认卡片信息
     */
    public TemplateCard_text_notice getTextNoticeCard(Integer outMinId, Integer quantity) {
        // Builds, without sending, the text-notice card for one outbound line. It holds a title
        // with the applicant name, rows for material, model, quantity, unit, depository and the
        // header's apply remark, a card action to the app root, and one jump entry labelled 进入系统.
        // A non-null quantity overrides the line's stored quantity. Both are in hundredths, so
        // quantity 300 shows 3, and null falls back to the stored value.
        ApplicationOutRecordMin recordMin = depositoryRecordMapper.findApplicationOutMinById(outMinId);
        // The header is reached through the line's parent id and supplies the applicant, the
        // applicant time and the remark.
        ApplicationOutRecord outRecordP = depositoryRecordMapper.findApplicationOutRecordPById(recordMin.getParentId());
        Integer applicantId = outRecordP.getApplicantId();
        UserByPort applicant = LinkInterfaceUtil.FindUserById(applicantId, null);
        TemplateCard_text_notice text_notice = new TemplateCard_text_notice();
        text_notice.setCard_type("text_notice");
        // Every call draws a new task_id, so a card rebuilt by updateTemplateCardToQuantity does
        // not carry the task id of the card it replaces.
        Snowflake snowflake = IdUtil.getSnowflake(10, 10);
        text_notice.setTask_id(snowflake.nextIdStr());
        TemplateCard_main_title main_title = new TemplateCard_main_title();
        main_title.setTitle(applicant.getName() + "的出库请求");
        main_title.setDesc("申请时间：" + DateUtil.TimeStampToDateTime(Long.valueOf(outRecordP.getApplicantTime())));

        text_notice.setMain_title(main_title);
        TemplateCard_action_menu action_menu = new TemplateCard_action_menu();
        action_menu.setDesc("卡片副交互辅助文本说明");
        TemplateCard_action action1 = new TemplateCard_action();
        action1.setKey("AcceptThePush");
        action1.setText("接受推送");
        TemplateCard_action action2 = new TemplateCard_action();
        action2.setKey("NoPush");
        action2.setText("不再推送");
        List<TemplateCard_action> actionList = new ArrayList<>();
        actionList.add(action1);
        actionList.add(action2);
        action_menu.setAction_list(actionList);
        text_notice.setAction_menu(action_menu);

        List<TemplateCard_horizontal_content> horizontalContentList = new ArrayList<>();
        Inventory materialById = materialMapper.findInventoryById(recordMin.getMid());
        // The depository is the one stored on the line itself.
        Depository depositoryRecordById = depositoryMapper.findDepositoryById(recordMin.getDepositoryId());
        TemplateCard_horizontal_content horizontal_content_mname = new TemplateCard_horizontal_content();
        horizontal_content_mname.setType(0);
        horizontal_content_mname.setKeyname("物料名称：");
        horizontal_content_mname.setValue(materialById.getMname());
        TemplateCard_horizontal_content horizontal_content_version = new TemplateCard_horizontal_content();
        horizontal_content_version.setType(0);
        horizontal_content_version.setKeyname("物料型号：");
        horizontal_content_version.setValue(materialById.getVersion());
        TemplateCard_horizontal_content horizontal_content_quantity = new TemplateCard_horizontal_content();
        horizontal_content_quantity.setType(0);
        horizontal_content_quantity.setKeyname("申请数量：");
        // Passing a quantity leaves the stored one untouched: a line stored as 500 and rebuilt
        // with 300 shows 3, while null shows 5.
        if (quantity != null) {
            horizontal_content_quantity.setValue(String.valueOf(quantity / 100));
        } else {
            horizontal_content_quantity.setValue(String.valueOf(recordMin.getQuantity() / 100));
        }
        TemplateCard_horizontal_content horizontal_content_unit = new TemplateCard_horizontal_content();
        horizontal_content_unit.setType(0);
        horizontal_content_unit.setKeyname("申请单位：");
        String unit = recordMin.getUnit();
        // Same "-1" fallback to the material's unit as the markdown copy.
        if ("-1".equals(unit)) {
            unit = materialById.getUnit();
        }
        horizontal_content_unit.setValue(unit);
        TemplateCard_horizontal_content horizontal_content_depository = new TemplateCard_horizontal_content();
        horizontal_content_depository.setType(0);
        horizontal_content_depository.setKeyname("所在仓库：");
        horizontal_content_depository.setValue(depositoryRecordById.getDname());
        TemplateCard_horizontal_content horizontal_content_applyRemark = new TemplateCard_horizontal_content();
        horizontal_content_applyRemark.setType(0);
        horizontal_content_applyRemark.setKeyname("申请备注：");
        // The remark is passed on as stored, with no empty-string default, unlike the outbound
        // approval form.
        horizontal_content_applyRemark.setValue(outRecordP.getApplyRemark());

        horizontalContentList.add(horizontal_content_mname);
        horizontalContentList.add(horizontal_content_version);
        horizontalContentList.add(horizontal_content_quantity);
        horizontalContentList.add(horizontal_content_unit);
        horizontalContentList.add(horizontal_content_depository);
        horizontalContentList.add(horizontal_content_applyRemark);
        text_notice.setHorizontal_content_list(horizontalContentList);
        TemplateCard_card_action card_action = new TemplateCard_card_action();
        card_action.setType(1);
        // The card action opens the app root with a trailing slash, and the jump entry opens the
        // bare app url.
        card_action.setUrl(PublicConfig.app_url + "/");
        text_notice.setCard_action(card_action);

        List<TemplateCard_jump> jumpList = new ArrayList<>();
        TemplateCard_jump jump = new TemplateCard_jump();
        jump.setType("1");
        jump.setUrl(PublicConfig.app_url);
        jump.setTitle("进入系统");
        jumpList.add(jump);
        text_notice.setJump_list(jumpList);
        return text_notice;
    }

    /**
     * 发送卡片消息到仓库管理员
     *
     * @param uid
     * @param outMinId
     */
    public JSONObject sendNotificationToDepositoryManager(String uid, Integer outMinId, String userAgent) {
        // Sends the text-notice card for outbound line outMinId, showing its stored quantity, to
        // the ids in uid. Recipient joining, msgtype and agent id match the button-card senders.
        TextNotice textNotice = new TextNotice();
        String[] split = uid.split(",");
        StringBuilder toUserName = new StringBuilder();
        for (int i = 0; i < split.length - 1; i++) {
            toUserName.append(split[i]).append("|");
        }
        toUserName.append(split[split.length - 1]);
        textNotice.setTouser(toUserName.toString());
        textNotice.setAgentid(QyWxConfig.AgentId);
        textNotice.setMsgtype("template_card");
        // The card is built before the token is fetched, so all database and user lookups for the
        // line run first.
        TemplateCard_text_notice text_notice = getTextNoticeCard(outMinId, null);
        textNotice.setTemplate_card(text_notice);
        String s = JSONObject.toJSONString(textNotice);
        String accessToken = QyWxConfig.GetQYWXToken(userAgent);
        String url = QyWxConfig.sendMessage_url.replace("ACCESS_TOKEN", accessToken);
        String s1 = HttpUtils.doPost(url, s);
        JSONObject jsonObject = JSON.parseObject(s1);
        return jsonObject;
    }


    /**
     * 撤回企业微信消息
     */
    public String withdrawQyWxMessage(String msgid, String userAgent) {
        // Asks the recall endpoint to withdraw message msgid. The token fills the %s of the url,
        // and the body holds only msgid; the method hands back the reply's errmsg text rather than
        // the parsed object.
        String url = String.format(QyWxConfig.api_url + "/cgi-bin/message/recall?access_token=%s", QyWxConfig.GetQYWXToken(userAgent));
        Map<String, Object> param = new HashMap<>();
        param.put("msgid", msgid);
        String jsonString = JSONObject.toJSONString(param);
        String post = HttpUtils.doPost(url, jsonString);
        JSONObject jsonObject = JSON.parseObject(post);
        String errmsg = jsonObject.getString("errmsg");
        Integer errcode = jsonObject.getInteger("errcode");
        if (errcode == 0) {
            return errmsg;
        } else {
            return errmsg;
        }
    }

    /**
     * 更新按钮卡片为不可按
     */
    public JSONObject updateButtonTemplateCardToUnEnable(String response_code, String userName, String state, String userAgent) {
        // Replaces the button of an existing card, identified by response_code, with a label built
        // from userName and state: "Ann" with "通过" gives "Ann已通过". atall is 1, so no user list is
        // sent, and the url ends with debug=1. The reply is returned unchecked.
        String url = String.format(QyWxConfig.api_url + "/cgi-bin/message/update_template_card?access_token=" + QyWxConfig.GetQYWXToken(userAgent) + "&debug=1");
        Map<String, Object> map = new HashMap<>();
        map.put("atall", 1);
        map.put("agentid", QyWxConfig.AgentId);
        map.put("response_code", response_code);
        Map<String, Object> button = new HashMap<>();
        button.put("replace_name", userName + "已" + state);
        map.put("button", button);
        String jsonString = JSONObject.toJSONString(map);
        String s1 = HttpUtils.doPost(url, jsonString);
        JSONObject jsonObject = JSON.parseObject(s1);
        return jsonObject;
    }

    /**
     * Replaces a card, identified by response_code, with a freshly built text-notice card for
     * outMinId that shows quantity instead of the stored amount. quantity is in hundredths like
     * the stored value, so 300 displays as 3. enable_id_trans is sent as 0 and, as in the button
     * update, atall is 1.
     */
    public JSONObject updateTemplateCardToQuantity(String response_code, Integer quantity, String userAgent, Integer outMinId) {
        String url = String.format(QyWxConfig.api_url + "/cgi-bin/message/update_template_card?access_token=" + QyWxConfig.GetQYWXToken(userAgent) + "&debug=1");
        Map<String, Object> map = new HashMap<>();
        map.put("atall", 1);
        map.put("agentid", QyWxConfig.AgentId);
        map.put("response_code", response_code);
        map.put("enable_id_trans", 0);
        //以领取的物料数量重新生成卡片
        TemplateCard_text_notice text_notice = getTextNoticeCard(outMinId, quantity);
        map.put("template_card", text_notice);
        String jsonString = JSONObject.toJSONString(map);
        // Prints the full update body, card included, to standard output before posting.
        System.out.println(jsonString);
        String s1 = HttpUtils.doPost(url, jsonString);
        JSONObject jsonObject = JSON.parseObject(s1);
        return jsonObject;
    }

    /**
     * 获取审批模板信息
     */
    public JSONObject getApprovalTemplateInfo(String userAgent, String template_id) {
        // Posts template_id to the gettemplatedetail endpoint and returns the parsed reply
        // unchanged; nothing here uses the result.
        String url = String.format(QyWxConfig.api_url + "/cgi-bin/oa/gettemplatedetail?access_token=" + QyWxConfig.GetQYWXToken(userAgent));
        Map<String, String> param = new HashMap<>();
        param.put("template_id", template_id);
        String jsonString = JSONObject.toJSONString(param);
        String s = HttpUtils.doPost(url, jsonString);
        JSONObject jsonObject = JSON.parseObject(s);
        return jsonObject;
    }

    /**
     * 发送使用企业微信自定义模板创建出库审批单
     */
    public JSONObject sendOutApprovalTemplate(String userAgent, UserByPort userToken, Integer mainId) {
        // Creates an outbound approval request from outbound header mainId, with userToken as
        // creator. Approver stages are added in order: the leaders of the creator's department
        // first. Next comes the label user list, when any line's top-level depository name lacks
        // 前置仓. Last comes one stage per distinct depository with linked users. The form carries
        // creator, send time, department, remark and one table row per line; the reply to
        // applyevent is returned.
        ApplicationOutRecord mainRecord = depositoryRecordMapper.findApplicationOutRecordPById(mainId);
        List<ApplicationOutRecordMin> minRecordList = depositoryRecordMapper.findApplicationOutRecordMinByParent(mainId);
        ApprovalTemplate approvalTemplate = new ApprovalTemplate();
        //申请人企业微信Id
        String workwechat = userToken.getWorkwechat();
        if (workwechat == null || "".equals(workwechat)) {
            workwechat = userToken.getWechat();
        }
        approvalTemplate.setCreator_userid(workwechat);
        approvalTemplate.setTemplate_id(QyWxConfig.out_approval_template_id);
        // use_template_approver is set to 0 and the approver list is supplied by this request,
        // filled in the steps below.
        approvalTemplate.setUse_template_approver(0);
        List<Approval_template_approver> approval_template_approver_list = new ArrayList<>();
        // PublicConfig maps the creator's main department to a JSON object. Its name and
        // wechatorganizationid feed the department control, the summary and the department-leader
        // lookup.
        JSONObject userPortByQyWx = PublicConfig.getUserPortByQyWx(userToken.getMaindeparment());
        String portName = userPortByQyWx.getString("name");
        Integer portByQyWxInteger = userPortByQyWx.getInteger("wechatorganizationid");
        //  第一个审批流程，部门主管
        Approval_template_approver approval_template_approver_departMentHeader = new Approval_template_approver();
        // Every stage in the three approval forms is set to attr 1, marked 或签 in the source.
        approval_template_approver_departMentHeader.setAttr(1);//或签
        qywxDepartment qyWxDepartment = QyWxConfig.getQyWxDepartment(userAgent, portByQyWxInteger);
        // The department's leaders are copied into a new list and become the first stage; an empty
        // leader list still adds the stage.
        List<String> userIdList = new ArrayList<>(qyWxDepartment.getDepartment_leader());
        approval_template_approver_departMentHeader.setUserid(userIdList);
        approval_template_approver_list.add(approval_template_approver_departMentHeader);

        // 定义申请主表相关内容
        Approval_template_apply_data approval_template_apply_data = new Approval_template_apply_data();

        List<Approval_template_apply_data_contents> approval_template_apply_data_contents_list = new ArrayList<>();
        //添加申请人信息
        Approval_template_apply_data_contents approval_template_apply_data_contents_initiator = new Approval_template_apply_data_contents();
        approval_template_apply_data_contents_initiator.setControl("Contact");
        // Control ids such as this one are fixed strings paired with the controls of the template
        // named by QyWxConfig.out_approval_template_id, so they change together with that
        // template.
        approval_template_apply_data_contents_initiator.setId("Contact-1668051509196");
        Map<String, Object> members_initiator = new HashMap<>();
        Map<String, String> contact_user = new HashMap<>();
        List<Map<String, String>> membersMap_initiator = new ArrayList<>();
        contact_user.put("userid", workwechat);
        contact_user.put("name", userToken.getName());
        membersMap_initiator.add(contact_user);
        members_initiator.put("members", membersMap_initiator);
        approval_template_apply_data_contents_initiator.setValue(members_initiator);
        approval_template_apply_data_contents_list.add(approval_template_apply_data_contents_initiator);
        //添加申请人发起时间
        Approval_template_apply_data_contents approval_template_apply_data_contents_time = new Approval_template_apply_data_contents();
        approval_template_apply_data_contents_time.setControl("Date");
        approval_template_apply_data_contents_time.setId("Date-1668051535322");
        Map<String, Object> members_time = new HashMap<>();
        Map<String, String> contact_time = new HashMap<>();
        contact_time.put("type", "hour");
        //秒级的时间戳
        contact_time.put("s_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        members_time.put("date", contact_time);
        approval_template_apply_data_contents_time.setValue(members_time);
        approval_template_apply_data_contents_list.add(approval_template_apply_data_contents_time);
        //添加部门信息
        Approval_template_apply_data_contents approval_template_apply_data_contents_department = new Approval_template_apply_data_contents();
        approval_template_apply_data_contents_department.setControl("Contact");
        approval_template_apply_data_contents_department.setId("Contact-1668048405619");
        Map<String, Object> members_department = new HashMap<>();
        Map<String, String> contact_department = new HashMap<>();
        List<Map<String, String>> membersMap_department = new ArrayList<>();
        // The department is sent by its numeric organisation id, turned into a string, together
        // with its name.
        contact_department.put("openapi_id", portByQyWxInteger.toString());
        contact_department.put("name", portName);
        membersMap_department.add(contact_department);
        members_department.put("departments", membersMap_department);
        approval_template_apply_data_contents_department.setValue(members_department);
        approval_template_apply_data_contents_list.add(approval_template_apply_data_contents_department);
        //添加申请备注
        String applyRemark = mainRecord.getApplyRemark();
        // A null remark becomes an empty string, so the text control always has a value.
        if (applyRemark == null) {
            applyRemark = "";
        }
        Approval_template_apply_data_contents approval_template_apply_data_contents_applyRemark = new Approval_template_apply_data_contents();
        approval_template_apply_data_contents_applyRemark.setControl("Textarea");
        approval_template_apply_data_contents_applyRemark.setId("Textarea-1668046298633");
        Map<String, String> applyRemark_text = new HashMap<>();
        applyRemark_text.put("text", applyRemark);
        approval_template_apply_data_contents_applyRemark.setValue(applyRemark_text);
        approval_template_apply_data_contents_list.add(approval_template_apply_data_contents_applyRemark);
        //物料信息表格，根据申请的单子生成
        Approval_template_apply_data_contents approval_template_apply_data_contents_info = new Approval_template_apply_data_contents();
        approval_template_apply_data_contents_info.setControl("Table");
        approval_template_apply_data_contents_info.setId("Table-1668046309360");
        List<Object> contents_detail = new ArrayList<>();
        // flag starts true and is cleared by any line whose top-level depository name lacks 前置仓.
        // Once cleared it stays false, and it alone decides whether the label stage is added.
        boolean flag = true;
        List<Integer> depositoryIdList = new ArrayList<>();
        for (ApplicationOutRecordMin recordMin : minRecordList) {
            Inventory materialById = materialMapper.findInventoryById(recordMin.getMid());
            Integer depositoryId = recordMin.getDepositoryId();
            Depository depositoryById = depositoryMapper.findDepositoryById(depositoryId);
            // Collects distinct depository ids in first-seen order: lines in depositories 4, 4 and
            // 7 give [4, 7], and so two depository stages at most.
            if (!depositoryIdList.contains(depositoryId)) {
                depositoryIdList.add(depositoryId);
            }
            Map<String, Object> detail_list = new HashMap<>();
            List<Object> detail_list_control = new ArrayList<>();

            Map<String, Object> detail_list_control_info_materialName = new HashMap<>();//物料名称
            detail_list_control_info_materialName.put("control", "Text");
            detail_list_control_info_materialName.put("id", "Text-1668046310921");
            Map<String, String> detail_list_control_info_title_materialName = new HashMap<>();
            detail_list_control_info_title_materialName.put("text", "物料名称");
            detail_list_control_info_title_materialName.put("lang", "zh_CN");
            List<Object> detail_list_control_info_title_list_materialName = new ArrayList<>();
            detail_list_control_info_title_list_materialName.add(detail_list_control_info_title_materialName);
            detail_list_control_info_materialName.put("title", detail_list_control_info_title_list_materialName);
            Map<String, String> detail_list_control_info_value_Mname = new HashMap<>();
            detail_list_control_info_value_Mname.put("text", materialById.getMname());
            detail_list_control_info_materialName.put("value", detail_list_control_info_value_Mname);

            Map<String, Object> detail_list_control_info_materialCode = new HashMap<>();//物料编码
            detail_list_control_info_materialCode.put("control", "Text");
            detail_list_control_info_materialCode.put("id", "Text-1668046336721");
            Map<String, String> detail_list_control_info_title_materialCode = new HashMap<>();
            detail_list_control_info_title_materialCode.put("text", "物料编码");
            detail_list_control_info_title_materialCode.put("lang", "zh_CN");
            List<Object> detail_list_control_info_title_list_Code = new ArrayList<>();
            detail_list_control_info_title_list_Code.add(detail_list_control_info_title_materialCode);
            detail_list_control_info_materialCode.put("title", detail_list_control_info_title_list_Code);
            Map<String, String> detail_list_control_info_value_Code = new HashMap<>();
            detail_list_control_info_value_Code.put("text", materialById.getCode());
            detail_list_control_info_materialCode.put("value", detail_list_control_info_value_Code);

            Map<String, Object> detail_list_control_info_outNumber = new HashMap<>();//数量
            detail_list_control_info_outNumber.put("control", "Number");
            detail_list_control_info_outNumber.put("id", "Number-1668051559772");
            Map<String, String> detail_list_control_info_title_outNumber = new HashMap<>();
            detail_list_control_info_title_outNumber.put("text", "数量");
            detail_list_control_info_title_outNumber.put("lang", "zh_CN");
            List<Object> detail_list_control_info_title_list_outNumber = new ArrayList<>();
            detail_list_control_info_title_list_outNumber.add(detail_list_control_info_title_outNumber);
            detail_list_control_info_outNumber.put("title", detail_list_control_info_title_list_outNumber);
            Map<String, String> detail_list_control_info_value_outNumber = new HashMap<>();
            // Integer division of the hundredths: a stored 250 gives "2", unlike the inbound form,
            // which divides by 100.0.
            detail_list_control_info_value_outNumber.put("new_number", String.valueOf(recordMin.getQuantity() / 100));
            detail_list_control_info_outNumber.put("value", detail_list_control_info_value_outNumber);


            Map<String, Object> detail_list_control_info_unit = new HashMap<>();//单位
            detail_list_control_info_unit.put("control", "Text");
            detail_list_control_info_unit.put("id", "Text-1672816068840");
            Map<String, String> detail_list_control_info_title_unit = new HashMap<>();
            detail_list_control_info_title_unit.put("text", "单位");
            detail_list_control_info_title_unit.put("lang", "zh_CN");
            List<Object> detail_list_control_info_title_list_unit = new ArrayList<>();
            detail_list_control_info_title_list_unit.add(detail_list_control_info_title_unit);
            detail_list_control_info_unit.put("title", detail_list_control_info_title_list_unit);
            Map<String, String> detail_list_control_info_value_unit = new HashMap<>();
            String unit = recordMin.getUnit();
            if ("-1".equals(unit)) {
                unit = materialById.getUnit();
            }
            detail_list_control_info_value_unit.put("text", unit);
            detail_list_control_info_unit.put("value", detail_list_control_info_value_unit);


            Map<String, Object> detail_list_control_info_depositoryName = new HashMap<>();//所处仓库
            detail_list_control_info_depositoryName.put("control", "Text");
            detail_list_control_info_depositoryName.put("id", "Text-1668137728919");
            Map<String, String> detail_list_control_info_title_depositoryName = new HashMap<>();
            detail_list_control_info_title_depositoryName.put("text", "所在仓库");
            detail_list_control_info_title_depositoryName.put("lang", "zh_CN");
            List<Object> detail_list_control_info_title_list_depositoryName = new ArrayList<>();
            detail_list_control_info_title_list_depositoryName.add(detail_list_control_info_title_depositoryName);
            detail_list_control_info_depositoryName.put("title", detail_list_control_info_title_list_depositoryName);
            Map<String, String> detail_list_control_info_value_dname = new HashMap<>();
            detail_list_control_info_value_dname.put("text", depositoryById.getDname());
            detail_list_control_info_depositoryName.put("value", detail_list_control_info_value_dname);

            // 取仓库的第一级父级，判断是否为前置仓
            if (Integer.compare(depositoryById.getParentId(), 0) != 0) {
                List<Depository> depositoryAll = depositoryMapper.findDepositoryAll();
                // depositoryById is replaced only after its name went into the row. The row
                // therefore shows the line's own depository, while the 前置仓 test uses the top-level
                // one.
                depositoryById = findParentDepository(depositoryById, depositoryAll);
            }
            if (!depositoryById.getDname().contains("前置仓")) {
                flag = false;
            }

            Map<String, Object> detail_list_control_info_version = new HashMap<>();//版本信息
            detail_list_control_info_version.put("control", "Text");
            detail_list_control_info_version.put("id", "Text-1672879620723");
            Map<String, String> detail_list_control_info_title_version = new HashMap<>();
            detail_list_control_info_title_version.put("text", "规格型号");
            detail_list_control_info_title_version.put("lang", "zh_CN");
            List<Object> detail_list_control_info_title_list_version = new ArrayList<>();
            detail_list_control_info_title_list_version.add(detail_list_control_info_title_version);
            detail_list_control_info_version.put("title", detail_list_control_info_title_list_version);
            Map<String, String> detail_list_control_info_value_version = new HashMap<>();
            // A null version becomes an empty string in the row.
            detail_list_control_info_value_version.put("text", materialById.getVersion() == null ? "" : materialById.getVersion());
            detail_list_control_info_version.put("value", detail_list_control_info_value_version);


            // Each row's cells are ordered name, code, version, quantity, unit, depository. The
            // table value wraps the rows as {"children": [{"list": [...]}, ...]}.
            detail_list_control.add(detail_list_control_info_materialName);
            detail_list_control.add(detail_list_control_info_materialCode);
            detail_list_control.add(detail_list_control_info_version);
            detail_list_control.add(detail_list_control_info_outNumber);
            detail_list_control.add(detail_list_control_info_unit);
            detail_list_control.add(detail_list_control_info_depositoryName);
            detail_list.put("list", detail_list_control);
            contents_detail.add(detail_list);
        }
        Map<String, Object> approval_template_apply_data_contents_info_children = new HashMap<>();
        approval_template_apply_data_contents_info_children.put("children", contents_detail);
        approval_template_apply_data_contents_info.setValue(approval_template_apply_data_contents_info_children);
        approval_template_apply_data_contents_list.add(approval_template_apply_data_contents_info);
        approval_template_apply_data.setContents(approval_template_apply_data_contents_list);
        //定义摘要信息
        List<Object> approval_template_apply_data_contents_summary_list = new ArrayList<>();
        // Three summary lines, for creator, stored applicant time and department, are each wrapped
        // in their own map under summary_info.
        Approval_template_summary_info summary_info_name = new Approval_template_summary_info();
        summary_info_name.setText("发起人：" + userToken.getName());
        summary_info_name.setLang("zh_CN");
        Approval_template_summary_info summary_info_time = new Approval_template_summary_info();
        summary_info_time.setText("发起时间：" + DateUtil.TimeStampToDateTime(Long.valueOf(mainRecord.getApplicantTime())));
        summary_info_time.setLang("zh_CN");
        Approval_template_summary_info summary_info_department = new Approval_template_summary_info();
        summary_info_department.setText("所在部门：" + portName);
        summary_info_department.setLang("zh_CN");
        Map<String, Object> summary_info_name_map = new HashMap<>();
        List<Approval_template_summary_info> summary_info_name_list = new ArrayList<>();
        summary_info_name_list.add(summary_info_name);
        summary_info_name_map.put("summary_info", summary_info_name_list);
        Map<String, Object> summary_info_time_map = new HashMap<>();
        List<Approval_template_summary_info> summary_info_time_list = new ArrayList<>();
        summary_info_time_list.add(summary_info_time);
        summary_info_time_map.put("summary_info", summary_info_time_list);
        Map<String, Object> summary_info_department_map = new HashMap<>();
        List<Approval_template_summary_info> summary_info_time_department = new ArrayList<>();
        summary_info_time_department.add(summary_info_department);
        summary_info_department_map.put("summary_info", summary_info_time_department);
        approval_template_apply_data_contents_summary_list.add(summary_info_name_map);
        approval_template_apply_data_contents_summary_list.add(summary_info_time_map);
        approval_template_apply_data_contents_summary_list.add(summary_info_department_map);
        approvalTemplate.setSummary_list(approval_template_apply_data_contents_summary_list);
        approvalTemplate.setApply_data(approval_template_apply_data);
        approvalTemplate.setNotify_type(2);

        //存在非前置仓的物料时，添加标签成员作为审批人
        if (flag == false) {
            // The label stage is appended after the department leaders and before any depository
            // stage.
            List<String> qyWxLabelUserList = QyWxConfig.getQyWxLabelUserList(userAgent);
            Approval_template_approver approval_template_approver_Label = new Approval_template_approver();
            approval_template_approver_Label.setAttr(1);//或签
            approval_template_approver_Label.setUserid(qyWxLabelUserList);
            approval_template_approver_list.add(approval_template_approver_Label);
        }
        //添加仓库管理员审批流程
        for (Integer depositoryId : depositoryIdList
        ) {
            // Users linked to the depository are turned into workwechat ids, with the wechat
            // fallback. A depository with no linked users adds no stage.
            List<Integer> userIdByDid = roleMapper.findUserIdByDid(depositoryId);
            List<String> qywxUserIdList = new ArrayList<>();
            for (Integer userId : userIdByDid) {
                // These lookups forward userToken, while the applicant lookup at the top of this
                // method passes null.
                UserByPort userByPort = LinkInterfaceUtil.FindUserById(userId, userToken);
                String user = userByPort.getWorkwechat();
                if (user == null || "".equals(user)) {
                    user = userByPort.getWechat();
                }
                qywxUserIdList.add(user);
            }
            if (qywxUserIdList.size() > 0) {
                Approval_template_approver approval_template_approver_depository_manager = new Approval_template_approver();
                approval_template_approver_depository_manager.setAttr(1);
                approval_template_approver_depository_manager.setUserid(qywxUserIdList);
                approval_template_approver_list.add(approval_template_approver_depository_manager);
            }
        }

        // The approver list is attached only after every stage is added, so stage order is fixed
        // by the order of the additions above.
        approvalTemplate.setApprover(approval_template_approver_list);
        String jsonString = JSONObject.toJSONString(approvalTemplate);
        // The token fills the %s of the applyevent url, and the reply is parsed and returned
        // without an errcode check.
        String url = String.format(QyWxConfig.api_url + "/cgi-bin/oa/applyevent?access_token=%s", QyWxConfig.GetQYWXToken(userAgent));
        String s = HttpUtils.doPost(url, jsonString);
        JSONObject jsonObject = JSONObject.parseObject(s);
        return jsonObject;
    }


    /**
     * 发送使用企业微信自定义模板创建入库审批单
     */
    public JSONObject sendApprovalTemplateIn(String userAgent, UserByPort userToken, List<Integer> recordIdList, String QyWxUid) {
        // Creates one inbound approval request covering every record in recordIdList. The creator
        // is the applicant of the first record, not userToken, whose id instead becomes the single
        // notifyer. The approvers are one stage from the comma list QyWxUid. It throws
        // MyException("参数错误") when no record is found, and table quantities are divided by 100.0,
        // so fractions survive.
        List<ApplicationInRecord> minRecordList = depositoryRecordMapper.findApplicationInRecordsByIds(recordIdList);

        if (minRecordList.size() <= 0) {
            throw new MyException("参数错误");
        }
        ApprovalTemplate approvalTemplate = new ApprovalTemplate();
        // Creator, time and department all come from the first record; the same fields on later
        // records are not read.
        UserByPort userByPort = LinkInterfaceUtil.FindUserById(minRecordList.get(0).getApplicantId(), null);
        //申请人企业微信Id
        String workwechat = userByPort.getWorkwechat();
        if (workwechat == null || "".equals(workwechat)) {
            workwechat = userByPort.getWechat();
        }
        approvalTemplate.setCreator_userid(workwechat);
        approvalTemplate.setTemplate_id(QyWxConfig.in_approval_template_id);
        approvalTemplate.setUse_template_approver(0);
        List<Approval_template_approver> approval_template_approver_list = new ArrayList<>();
        Approval_template_approver approval_template_approver = new Approval_template_approver();
        approval_template_approver.setAttr(1);//或签
        List<String> userIdList = new ArrayList<>();
        // Empty segments are skipped, so "a,,b" gives [a, b] and an empty QyWxUid gives an empty
        // stage.
        String[] split = QyWxUid.split(",");
        for (String value : split) {
            if (!"".equals(value)) {
                userIdList.add(value);
            }
        }
        approval_template_approver.setUserid(userIdList);
        approval_template_approver_list.add(approval_template_approver);
        approvalTemplate.setApprover(approval_template_approver_list);
        // 定义申请主表相关内容
        Approval_template_apply_data approval_template_apply_data = new Approval_template_apply_data();

        List<Approval_template_apply_data_contents> approval_template_apply_data_contents_list = new ArrayList<>();
        //添加申请人信息
        Approval_template_apply_data_contents approval_template_apply_data_contents_initiator = new Approval_template_apply_data_contents();
        approval_template_apply_data_contents_initiator.setControl("Contact");
        approval_template_apply_data_contents_initiator.setId("Contact-1668152083528");
        Map<String, Object> members_initiator = new HashMap<>();
        Map<String, String> contact_user = new HashMap<>();
        List<Map<String, String>> membersMap_initiator = new ArrayList<>();
        contact_user.put("userid", workwechat);
        contact_user.put("name", userByPort.getName());
        membersMap_initiator.add(contact_user);
        members_initiator.put("members", membersMap_initiator);
        approval_template_apply_data_contents_initiator.setValue(members_initiator);
        approval_template_apply_data_contents_list.add(approval_template_apply_data_contents_initiator);
        //添加申请人发起时间
        Approval_template_apply_data_contents approval_template_apply_data_contents_time = new Approval_template_apply_data_contents();
        approval_template_apply_data_contents_time.setControl("Date");
        approval_template_apply_data_contents_time.setId("Date-1668221701454");
        Map<String, Object> members_time = new HashMap<>();
        Map<String, String> contact_time = new HashMap<>();
        contact_time.put("type", "hour");
        //秒级的时间戳
        contact_time.put("s_timestamp", String.valueOf(Long.parseLong(minRecordList.get(0).getApplicantTime()) / 1000));
        members_time.put("date", contact_time);
        approval_template_apply_data_contents_time.setValue(members_time);
        approval_template_apply_data_contents_list.add(approval_template_apply_data_contents_time);
        //添加部门信息
        Approval_template_apply_data_contents approval_template_apply_data_contents_department = new Approval_template_apply_data_contents();
        approval_template_apply_data_contents_department.setControl("Contact");
        approval_template_apply_data_contents_department.setId("Contact-1668152104847");
        // The department comes from the first applicant's main department, not from userToken.
        JSONObject userPortByQyWx = PublicConfig.getUserPortByQyWx(userByPort.getMaindeparment());
        String portName = userPortByQyWx.getString("name");
        Integer portByQyWxInteger = userPortByQyWx.getInteger("wechatorganizationid");
        Map<String, Object> members_department = new HashMap<>();
        Map<String, String> contact_department = new HashMap<>();
        List<Map<String, String>> membersMap_department = new ArrayList<>();
        contact_department.put("openapi_id", portByQyWxInteger.toString());
        contact_department.put("name", portName);
        membersMap_department.add(contact_department);
        members_department.put("departments", membersMap_department);
        approval_template_apply_data_contents_department.setValue(members_department);
        approval_template_apply_data_contents_list.add(approval_template_apply_data_contents_department);
        //物料信息表格，根据申请的单子生成
        Approval_template_apply_data_contents approval_template_apply_data_contents_info = new Approval_template_apply_data_contents();
        approval_template_apply_data_contents_info.setControl("Table");
        approval_template_apply_data_contents_info.setId("Table-1668220735636");
        List<Object> contents_detail = new ArrayList<>();
        //把所有的数据捆绑到一张单子上
        for (ApplicationInRecord recordMin : minRecordList) {
            // Inbound rows read the Material entity through findMaterialById, while outbound and
            // stock-taking rows use findInventoryById.
            Material materialById = materialMapper.findMaterialById(recordMin.getMid());
            Map<String, Object> detail_list = new HashMap<>();//单个物料中的多个内容归类
            List<Object> detail_list_control = new ArrayList<>();//装载单个物料的多个控件
            Map<String, Object> detail_list_control_info_materialName = new HashMap<>();//物料名称
            detail_list_control_info_materialName.put("control", "Text");
            detail_list_control_info_materialName.put("id", "Text-1668220747685");
            Map<String, String> detail_list_control_info_title_materialName = new HashMap<>();
            detail_list_control_info_title_materialName.put("text", "物料名称");
            detail_list_control_info_title_materialName.put("lang", "zh_CN");
            List<Object> detail_list_control_info_title_list_materialName = new ArrayList<>();
            detail_list_control_info_title_list_materialName.add(detail_list_control_info_title_materialName);
            detail_list_control_info_materialName.put("title", detail_list_control_info_title_list_materialName);
            Map<String, String> detail_list_control_info_value_Mname = new HashMap<>();
            detail_list_control_info_value_Mname.put("text", materialById.getMname());
            detail_list_control_info_materialName.put("value", detail_list_control_info_value_Mname);

            Map<String, Object> detail_list_control_info_materialCode = new HashMap<>();//物料编码
            detail_list_control_info_materialCode.put("control", "Text");
            detail_list_control_info_materialCode.put("id", "Text-1668220752173");
            Map<String, String> detail_list_control_info_title_materialCode = new HashMap<>();
            detail_list_control_info_title_materialCode.put("text", "物料编码");
            detail_list_control_info_title_materialCode.put("lang", "zh_CN");
            List<Object> detail_list_control_info_title_list_Code = new ArrayList<>();
            detail_list_control_info_title_list_Code.add(detail_list_control_info_title_materialCode);
            detail_list_control_info_materialCode.put("title", detail_list_control_info_title_list_Code);
            Map<String, String> detail_list_control_info_value_Code = new HashMap<>();
            detail_list_control_info_value_Code.put("text", materialById.getCode());
            detail_list_control_info_materialCode.put("value", detail_list_control_info_value_Code);

            Map<String, Object> detail_list_control_info_inNumber = new HashMap<>();//数量
            detail_list_control_info_inNumber.put("control", "Number");
            detail_list_control_info_inNumber.put("id", "Number-1668220772222");
            Map<String, String> detail_list_control_info_title_inNumber = new HashMap<>();
            detail_list_control_info_title_inNumber.put("text", "数量");
            detail_list_control_info_title_inNumber.put("lang", "zh_CN");
            List<Object> detail_list_control_info_title_list_inNumber = new ArrayList<>();
            detail_list_control_info_title_list_inNumber.add(detail_list_control_info_title_inNumber);
            detail_list_control_info_inNumber.put("title", detail_list_control_info_title_list_inNumber);
            Map<String, String> detail_list_control_info_value_inNumber = new HashMap<>();
            // Division by 100.0 keeps the fraction: a stored 250 gives "2.5" and 200 gives "2.0".
            detail_list_control_info_value_inNumber.put("new_number", String.valueOf(recordMin.getQuantity() / 100.0));
            detail_list_control_info_inNumber.put("value", detail_list_control_info_value_inNumber);

            Map<String, Object> detail_list_control_info_unit = new HashMap<>();//单位
            detail_list_control_info_unit.put("control", "Text");
            detail_list_control_info_unit.put("id", "Text-1672816711264");
            Map<String, String> detail_list_control_info_title_unit = new HashMap<>();
            detail_list_control_info_title_unit.put("text", "单位");
            detail_list_control_info_title_unit.put("lang", "zh_CN");
            List<Object> detail_list_control_info_title_list_unit = new ArrayList<>();
            detail_list_control_info_title_list_unit.add(detail_list_control_info_title_unit);
            detail_list_control_info_unit.put("title", detail_list_control_info_title_list_unit);
            Map<String, String> detail_list_control_info_value_unit = new HashMap<>();
            // The unit comes from getAirUnit, with the same "-1" fallback to the material's unit.
            String unit = recordMin.getAirUnit();
            if ("-1".equals(unit)) {
                unit = materialById.getUnit();
            }
            detail_list_control_info_value_unit.put("text", unit);
            detail_list_control_info_unit.put("value", detail_list_control_info_value_unit);

            Map<String, Object> detail_list_control_info_depositoryName = new HashMap<>();//所处仓库
            detail_list_control_info_depositoryName.put("control", "Text");
            detail_list_control_info_depositoryName.put("id", "Text-1668220760317");
            Map<String, String> detail_list_control_info_title_depositoryName = new HashMap<>();
            detail_list_control_info_title_depositoryName.put("text", "所在仓库");
            detail_list_control_info_title_depositoryName.put("lang", "zh_CN");
            List<Object> detail_list_control_info_title_list_depositoryName = new ArrayList<>();
            detail_list_control_info_title_list_depositoryName.add(detail_list_control_info_title_depositoryName);
            detail_list_control_info_depositoryName.put("title", detail_list_control_info_title_list_depositoryName);
            Map<String, String> detail_list_control_info_value_dname = new HashMap<>();
            // The depository name is taken from the record itself, with no depository lookup.
            detail_list_control_info_value_dname.put("text", recordMin.getDepositoryName());
            detail_list_control_info_depositoryName.put("value", detail_list_control_info_value_dname);

            Map<String, Object> detail_list_control_info_version = new HashMap<>();//版本信息
            detail_list_control_info_version.put("control", "Text");
            detail_list_control_info_version.put("id", "Text-1672880000043");
            Map<String, String> detail_list_control_info_title_version = new HashMap<>();
            detail_list_control_info_title_version.put("text", "规格型号");
            detail_list_control_info_title_version.put("lang", "zh_CN");
            List<Object> detail_list_control_info_title_list_version = new ArrayList<>();
            detail_list_control_info_title_list_version.add(detail_list_control_info_title_version);
            detail_list_control_info_version.put("title", detail_list_control_info_title_list_version);
            Map<String, String> detail_list_control_info_value_version = new HashMap<>();
            detail_list_control_info_value_version.put("text", materialById.getVersion() == null ? "" : materialById.getVersion());
            detail_list_control_info_version.put("value", detail_list_control_info_value_version);

            // Row order here is code, name, version, unit, quantity, depository, which differs
            // from the outbound form.
            detail_list_control.add(detail_list_control_info_materialCode);
            detail_list_control.add(detail_list_control_info_materialName);
            detail_list_control.add(detail_list_control_info_version);
            detail_list_control.add(detail_list_control_info_unit);
            detail_list_control.add(detail_list_control_info_inNumber);
            detail_list_control.add(detail_list_control_info_depositoryName);
            detail_list.put("list", detail_list_control);//将单个物料的所有信息一起加入
            contents_detail.add(detail_list);
        }
        Map<String, Object> approval_template_apply_data_contents_info_children = new HashMap<>();
        approval_template_apply_data_contents_info_children.put("children", contents_detail);//将所有物料的信息一起加入
        approval_template_apply_data_contents_info.setValue(approval_template_apply_data_contents_info_children);
        approval_template_apply_data_contents_list.add(approval_template_apply_data_contents_info);
        approval_template_apply_data.setContents(approval_template_apply_data_contents_list);
        //定义摘要信息
        List<Object> approval_template_apply_data_contents_summary_list = new ArrayList<>();
        Approval_template_summary_info summary_info_name = new Approval_template_summary_info();
        summary_info_name.setText("发起人：" + userByPort.getName());
        summary_info_name.setLang("zh_CN");
        Approval_template_summary_info summary_info_time = new Approval_template_summary_info();
        // The summary time is the first record's applicant time, the same value the date control
        // carries.
        summary_info_time.setText("发起时间：" + DateUtil.TimeStampToDateTime(Long.valueOf(minRecordList.get(0).getApplicantTime())));
        summary_info_time.setLang("zh_CN");
        Approval_template_summary_info summary_info_department = new Approval_template_summary_info();
        summary_info_department.setText("所在部门：" + portName);
        summary_info_department.setLang("zh_CN");
        Map<String, Object> summary_info_name_map = new HashMap<>();
        List<Approval_template_summary_info> summary_info_name_list = new ArrayList<>();
        summary_info_name_list.add(summary_info_name);
        summary_info_name_map.put("summary_info", summary_info_name_list);
        Map<String, Object> summary_info_time_map = new HashMap<>();
        List<Approval_template_summary_info> summary_info_time_list = new ArrayList<>();
        summary_info_time_list.add(summary_info_time);
        summary_info_time_map.put("summary_info", summary_info_time_list);
        Map<String, Object> summary_info_department_map = new HashMap<>();
        List<Approval_template_summary_info> summary_info_time_department = new ArrayList<>();
        summary_info_time_department.add(summary_info_department);
        summary_info_department_map.put("summary_info", summary_info_time_department);
        approval_template_apply_data_contents_summary_list.add(summary_info_name_map);
        approval_template_apply_data_contents_summary_list.add(summary_info_time_map);
        approval_template_apply_data_contents_summary_list.add(summary_info_department_map);
        approvalTemplate.setSummary_list(approval_template_apply_data_contents_summary_list);
        approvalTemplate.setApply_data(approval_template_apply_data);
        // userToken's workwechat id, or its wechat id when that is null or empty, is the only
        // notifyer.
        List<String> notifyerList = new ArrayList<>();
        String user = userToken.getWorkwechat();
        if (user == null || "".equals(user)) {
            user = userToken.getWechat();
        }
        notifyerList.add(user);
        approvalTemplate.setNotifyer(notifyerList);
        approvalTemplate.setNotify_type(2);
        String jsonString = JSONObject.toJSONString(approvalTemplate);
        String url = String.format(QyWxConfig.api_url + "/cgi-bin/oa/applyevent?access_token=%s", QyWxConfig.GetQYWXToken(userAgent));
        String s = HttpUtils.doPost(url, jsonString);
        JSONObject jsonObject = JSONObject.parseObject(s);
        return jsonObject;
    }

    /**
     * Creates a stock-taking approval request for mainId, with userToken as creator and a single
     * approver stage from QyWxUid. The form adds the depository name and the department managers
     * stored on the stock-taking. Each child line gets one row with type, name, version, code,
     * texture, unit, stored and counted quantities, result and profit-or-loss.
     */
    public JSONObject sendApprovalTemplateStockTaking(String userAgent, UserByPort userToken, Integer mainId, String QyWxUid) {
        StockTaking mainRecord = stockTakingMapper.selectStockTakingById(mainId);
        List<StockTakingChildP> minRecordList = stockTakingMapper.selectStockTakingChildByMainId(mainId);
        Depository depository = depositoryMapper.findDepositoryById(mainRecord.getDepositoryId());
        String location = depository.getDname();
        ApprovalTemplate approvalTemplate = new ApprovalTemplate();
        //申请人企业微信Id
        String workwechat = userToken.getWorkwechat();
        if (workwechat == null || "".equals(workwechat)) {
            workwechat = userToken.getWechat();
        }
        approvalTemplate.setCreator_userid(workwechat);
        // The template id comes from QyWxConfig.stockTaking_approval_template_id, and the control
        // ids below are paired with that template.
        approvalTemplate.setTemplate_id(QyWxConfig.stockTaking_approval_template_id);
        approvalTemplate.setUse_template_approver(0);
        List<Approval_template_approver> approval_template_approver_list = new ArrayList<>();
        Approval_template_approver approval_template_approver = new Approval_template_approver();
        approval_template_approver.setAttr(1);//或签
        List<String> userIdList = new ArrayList<>();
        // Unlike the inbound form, empty segments are kept, so "a,,b" gives [a, "", b]; split
        // still drops trailing empty parts.
        String[] split = QyWxUid.split(",");
        for (String value : split) {
            userIdList.add(value);
        }
        approval_template_approver.setUserid(userIdList);
        approval_template_approver_list.add(approval_template_approver);
        approvalTemplate.setApprover(approval_template_approver_list);
        // 定义申请主表相关内容
        Approval_template_apply_data approval_template_apply_data = new Approval_template_apply_data();

        List<Approval_template_apply_data_contents> approval_template_apply_data_contents_list = new ArrayList<>();
        //添加申请人信息
        Approval_template_apply_data_contents approval_template_apply_data_contents_initiator = new Approval_template_apply_data_contents();
        approval_template_apply_data_contents_initiator.setControl("Contact");
        approval_template_apply_data_contents_initiator.setId("Contact-1668152646528");
        Map<String, Object> members_initiator = new HashMap<>();
        Map<String, String> contact_user = new HashMap<>();
        List<Map<String, String>> membersMap_initiator = new ArrayList<>();
        contact_user.put("userid", workwechat);
        contact_user.put("name", userToken.getName());
        membersMap_initiator.add(contact_user);
        members_initiator.put("members", membersMap_initiator);
        approval_template_apply_data_contents_initiator.setValue(members_initiator);
        approval_template_apply_data_contents_list.add(approval_template_apply_data_contents_initiator);
        //添加申请人发起时间
        Approval_template_apply_data_contents approval_template_apply_data_contents_time = new Approval_template_apply_data_contents();
        approval_template_apply_data_contents_time.setControl("Date");
        approval_template_apply_data_contents_time.setId("Date-1668152963159");
        Map<String, Object> members_time = new HashMap<>();
        Map<String, String> contact_time = new HashMap<>();
        contact_time.put("type", "hour");
        //秒级的时间戳
        contact_time.put("s_timestamp", String.valueOf(mainRecord.getCreateTime() / 1000));
        members_time.put("date", contact_time);
        approval_template_apply_data_contents_time.setValue(members_time);
        approval_template_apply_data_contents_list.add(approval_template_apply_data_contents_time);
        //添加部门信息
        Approval_template_apply_data_contents approval_template_apply_data_contents_department = new Approval_template_apply_data_contents();
        approval_template_apply_data_contents_department.setControl("Contact");
        approval_template_apply_data_contents_department.setId("Contact-1668152665831");
        JSONObject userPortByQyWx = PublicConfig.getUserPortByQyWx(userToken.getMaindeparment());
        String portName = userPortByQyWx.getString("name");
        Integer portByQyWxInteger = userPortByQyWx.getInteger("wechatorganizationid");
        Map<String, Object> members_department = new HashMap<>();
        Map<String, String> contact_department = new HashMap<>();
        List<Map<String, String>> membersMap_department = new ArrayList<>();
        contact_department.put("openapi_id", portByQyWxInteger.toString());
        contact_department.put("name", portName);
        membersMap_department.add(contact_department);
        members_department.put("departments", membersMap_department);
        approval_template_apply_data_contents_department.setValue(members_department);
        approval_template_apply_data_contents_list.add(approval_template_apply_data_contents_department);

        //添加仓库
        Approval_template_apply_data_contents approval_template_apply_data_contents_location = new Approval_template_apply_data_contents();
        approval_template_apply_data_contents_location.setControl("Text");
        // The location control holds only the depository name, with no place code.
        approval_template_apply_data_contents_location.setId("Text-1668152678455");
        Map<String, String> location_text = new HashMap<>();
        location_text.put("text", location);
        approval_template_apply_data_contents_location.setValue(location_text);
        approval_template_apply_data_contents_list.add(approval_template_apply_data_contents_location);
        //添加仓库负责人
        Approval_template_apply_data_contents approval_template_apply_data_contents_principal = new Approval_template_apply_data_contents();
        approval_template_apply_data_contents_principal.setControl("Contact");
        approval_template_apply_data_contents_principal.setId("Contact-1668152817464");
        Map<String, Object> members_principal = new HashMap<>();
        List<Map<String, String>> membersMap_principal = new ArrayList<>();
        // departmentManager is a comma list of numbers. Each non-empty entry is resolved through
        // PublicConfig.findUserByPortByNumber and added as a member with its workwechat id only.
        // The wechat fallback used for the creator does not apply here.
        String departmentManager = mainRecord.getDepartmentManager();
        String[] departmentManagers = departmentManager.split(",");
        for (String manager : departmentManagers) {
            if (!"".equals(manager)) {
                UserByPort userByPort = PublicConfig.findUserByPortByNumber(manager);
                Map<String, String> contact_principal = new HashMap<>();
                contact_principal.put("userid", userByPort.getWorkwechat());
                contact_principal.put("name", userByPort.getName());
                membersMap_principal.add(contact_principal);
            }
        }
        members_principal.put("members", membersMap_principal);
        approval_template_apply_data_contents_principal.setValue(members_principal);
        approval_template_apply_data_contents_list.add(approval_template_apply_data_contents_principal);
        //物料信息表格，根据申请的单子生成
        Approval_template_apply_data_contents approval_template_apply_data_contents_info = new Approval_template_apply_data_contents();
        approval_template_apply_data_contents_info.setControl("Table");
        approval_template_apply_data_contents_info.setId("Table-1668152830942");
        List<Object> contents_detail = new ArrayList<>();
        //把所有的数据捆绑到一张单子上
        for (int i = 0; i < minRecordList.size(); i++) {
            StockTakingChildP minRecord = minRecordList.get(i);
            Inventory materialById = materialMapper.findInventoryById(minRecord.getMid());
            Map<String, Object> detail_list = new HashMap<>();//单个物料中的多个内容归类
            List<Object> detail_list_control = new ArrayList<>();//装载单个物料的多个控件
            Map<String, Object> detail_list_control_info_materialName = new HashMap<>();//物料名称
            detail_list_control_info_materialName.put("control", "Text");
            detail_list_control_info_materialName.put("id", "Text-1668152834647");
            Map<String, String> detail_list_control_info_title_materialName = new HashMap<>();
            detail_list_control_info_title_materialName.put("text", "物料名称");
            detail_list_control_info_title_materialName.put("lang", "zh_CN");
            List<Object> detail_list_control_info_title_list_materialName = new ArrayList<>();
            detail_list_control_info_title_list_materialName.add(detail_list_control_info_title_materialName);
            detail_list_control_info_materialName.put("title", detail_list_control_info_title_list_materialName);
            Map<String, String> detail_list_control_info_value_Mname = new HashMap<>();
            detail_list_control_info_value_Mname.put("text", materialById.getMname());
            detail_list_control_info_materialName.put("value", detail_list_control_info_value_Mname);


            Map<String, Object> detail_list_control_info_materialCode = new HashMap<>();//物料编码
            detail_list_control_info_materialCode.put("control", "Text");
            detail_list_control_info_materialCode.put("id", "Text-1668152840655");
            Map<String, String> detail_list_control_info_title_materialCode = new HashMap<>();
            detail_list_control_info_title_materialCode.put("text", "物料编码");
            detail_list_control_info_title_materialCode.put("lang", "zh_CN");
            List<Object> detail_list_control_info_title_list_Code = new ArrayList<>();
            detail_list_control_info_title_list_Code.add(detail_list_control_info_title_materialCode);
            detail_list_control_info_materialCode.put("title", detail_list_control_info_title_list_Code);
            Map<String, String> detail_list_control_info_value_Code = new HashMap<>();
            detail_list_control_info_value_Code.put("text", materialById.getCode());
            detail_list_control_info_materialCode.put("value", detail_list_control_info_value_Code);

            Map<String, Object> detail_list_control_info_materialType = new HashMap<>();//物料类型
            detail_list_control_info_materialType.put("control", "Text");
            detail_list_control_info_materialType.put("id", "Text-1668152851864");
            Map<String, String> detail_list_control_info_title_materialType = new HashMap<>();
            detail_list_control_info_title_materialType.put("text", "物料类型");
            detail_list_control_info_title_materialType.put("lang", "zh_CN");
            List<Object> detail_list_control_info_title_list_materialType = new ArrayList<>();
            detail_list_control_info_title_list_materialType.add(detail_list_control_info_title_materialType);
            detail_list_control_info_materialType.put("title", detail_list_control_info_title_list_materialType);
            Map<String, String> detail_list_control_info_value_materialType = new HashMap<>();
            // The type name comes from findMaterialTypeByOldId applied to the material's type id.
            MaterialType materialTypeByOldId = materialTypeMapper.findMaterialTypeByOldId(materialById.getMaterialTypeId());
            detail_list_control_info_value_materialType.put("text", materialTypeByOldId.getTname());
            detail_list_control_info_materialType.put("value", detail_list_control_info_value_materialType);

            Map<String, Object> detail_list_control_info_materialTexture = new HashMap<>();//材质
            detail_list_control_info_materialTexture.put("control", "Text");
            detail_list_control_info_materialTexture.put("id", "Text-1668152859519");
            Map<String, String> detail_list_control_info_title_materialTexture = new HashMap<>();
            detail_list_control_info_title_materialTexture.put("text", "材质");
            detail_list_control_info_title_materialTexture.put("lang", "zh_CN");
            List<Object> detail_list_control_info_title_list_materialTexture = new ArrayList<>();
            detail_list_control_info_title_list_materialTexture.add(detail_list_control_info_title_materialTexture);
            detail_list_control_info_materialTexture.put("title", detail_list_control_info_title_list_materialTexture);
            Map<String, String> detail_list_control_info_value_materialTexture = new HashMap<>();
            detail_list_control_info_value_materialTexture.put("text", materialById.getTexture());
            detail_list_control_info_materialTexture.put("value", detail_list_control_info_value_materialTexture);


            Map<String, Object> detail_list_control_info_materialVersion = new HashMap<>();//版本
            detail_list_control_info_materialVersion.put("control", "Text");
            detail_list_control_info_materialVersion.put("id", "Text-1668152864560");
            Map<String, String> detail_list_control_info_title_materialVersion = new HashMap<>();
            detail_list_control_info_title_materialVersion.put("text", "规格型号");
            detail_list_control_info_title_materialVersion.put("lang", "zh_CN");
            List<Object> detail_list_control_info_title_list_materialVersion = new ArrayList<>();
            detail_list_control_info_title_list_materialVersion.add(detail_list_control_info_title_materialVersion);
            detail_list_control_info_materialVersion.put("title", detail_list_control_info_title_list_materialVersion);
            Map<String, String> detail_list_control_info_value_materialVersion = new HashMap<>();
            detail_list_control_info_value_materialVersion.put("text", materialById.getVersion());
            detail_list_control_info_materialVersion.put("value", detail_list_control_info_value_materialVersion);

            Map<String, Object> detail_list_control_info_materialUnit = new HashMap<>();//单位
            detail_list_control_info_materialUnit.put("control", "Text");
            detail_list_control_info_materialUnit.put("id", "Text-1668152879360");
            Map<String, String> detail_list_control_info_title_materialUnit = new HashMap<>();
            detail_list_control_info_title_materialUnit.put("text", "计量单位");
            detail_list_control_info_title_materialUnit.put("lang", "zh_CN");
            List<Object> detail_list_control_info_title_list_materialUnit = new ArrayList<>();
            detail_list_control_info_title_list_materialUnit.add(detail_list_control_info_title_materialUnit);
            detail_list_control_info_materialUnit.put("title", detail_list_control_info_title_list_materialUnit);
            String unit = minRecord.getUnit();
            if ("-1".equals(unit)) {
                unit = materialById.getUnit();
            }
            Map<String, String> detail_list_control_info_value_materialUnit = new HashMap<>();
            detail_list_control_info_value_materialUnit.put("text", unit);
            detail_list_control_info_materialUnit.put("value", detail_list_control_info_value_materialUnit);

            Map<String, Object> detail_list_control_info_outNumber = new HashMap<>();//数量
            detail_list_control_info_outNumber.put("control", "Number");
            detail_list_control_info_outNumber.put("id", "Number-1668152890486");
            Map<String, String> detail_list_control_info_title_outNumber = new HashMap<>();
            detail_list_control_info_title_outNumber.put("text", "库存数量");
            detail_list_control_info_title_outNumber.put("lang", "zh_CN");
            List<Object> detail_list_control_info_title_list_outNumber = new ArrayList<>();
            detail_list_control_info_title_list_outNumber.add(detail_list_control_info_title_outNumber);
            detail_list_control_info_outNumber.put("title", detail_list_control_info_title_list_outNumber);
            Map<String, String> detail_list_control_info_value_outNumber = new HashMap<>();
            // Stored quantity, counted quantity and profit-or-loss are written with toString,
            // without the division by 100 used for outbound quantities.
            detail_list_control_info_value_outNumber.put("new_number", minRecord.getOldInventory().toString());
            detail_list_control_info_outNumber.put("value", detail_list_control_info_value_outNumber);

            Map<String, Object> detail_list_control_info_stockTakingNumber = new HashMap<>();//盘点数量
            detail_list_control_info_stockTakingNumber.put("control", "Number");
            detail_list_control_info_stockTakingNumber.put("id", "Number-1668152897519");
            Map<String, String> detail_list_control_info_title_stockTakingNumber = new HashMap<>();
            detail_list_control_info_title_stockTakingNumber.put("text", "盘点数量");
            detail_list_control_info_title_stockTakingNumber.put("lang", "zh_CN");
            List<Object> detail_list_control_info_title_list_stockTakingNumber = new ArrayList<>();
            detail_list_control_info_title_list_stockTakingNumber.add(detail_list_control_info_title_stockTakingNumber);
            detail_list_control_info_stockTakingNumber.put("title", detail_list_control_info_title_list_stockTakingNumber);
            Map<String, String> detail_list_control_info_value_stockTakingNumber = new HashMap<>();
            detail_list_control_info_value_stockTakingNumber.put("new_number", minRecord.getNewInventory().toString());
            detail_list_control_info_stockTakingNumber.put("value", detail_list_control_info_value_stockTakingNumber);

            // Any result other than Inventory_up or Inventory_down, null included, shows as 正常
            // here. The cards and copies instead pass unknown codes through unchanged.
            String takingResult = minRecord.getTakingResult();
            String takingResultShow = "";
            if ("Inventory_up".equals(takingResult)) {
                takingResultShow = "盘盈";
            } else if ("Inventory_down".equals(takingResult)) {
                takingResultShow = "盘亏";
            } else {
                takingResultShow = "正常";
            }
            Map<String, Object> detail_list_control_info_stockTakingResult = new HashMap<>();//盘点结果
            detail_list_control_info_stockTakingResult.put("control", "Text");
            detail_list_control_info_stockTakingResult.put("id", "Text-1668152920136");
            Map<String, String> detail_list_control_info_title_stockTakingResult = new HashMap<>();
            detail_list_control_info_title_stockTakingResult.put("text", "盘点结果");
            detail_list_control_info_title_stockTakingResult.put("lang", "zh_CN");
            List<Object> detail_list_control_info_title_list_stockTakingResult = new ArrayList<>();
            detail_list_control_info_title_list_stockTakingResult.add(detail_list_control_info_title_stockTakingResult);
            detail_list_control_info_stockTakingResult.put("title", detail_list_control_info_title_list_stockTakingResult);
            Map<String, String> detail_list_control_info_value_stockTakingResult = new HashMap<>();
            detail_list_control_info_value_stockTakingResult.put("text", takingResultShow);
            detail_list_control_info_stockTakingResult.put("value", detail_list_control_info_value_stockTakingResult);

            Map<String, Object> detail_list_control_info_stockTakingInventory = new HashMap<>();//盈亏数量
            detail_list_control_info_stockTakingInventory.put("control", "Number");
            detail_list_control_info_stockTakingInventory.put("id", "Number-1668152931807");
            Map<String, String> detail_list_control_info_title_stockTakingInventory = new HashMap<>();
            detail_list_control_info_title_stockTakingInventory.put("text", "盈亏数量");
            detail_list_control_info_title_stockTakingInventory.put("lang", "zh_CN");
            List<Object> detail_list_control_info_title_list_stockTakingInventory = new ArrayList<>();
            detail_list_control_info_title_list_stockTakingInventory.add(detail_list_control_info_title_stockTakingInventory);
            detail_list_control_info_stockTakingInventory.put("title", detail_list_control_info_title_list_stockTakingInventory);
            Map<String, String> detail_list_control_info_value_stockTakingInventory = new HashMap<>();
            detail_list_control_info_value_stockTakingInventory.put("new_number", minRecord.getInventory().toString());
            detail_list_control_info_stockTakingInventory.put("value", detail_list_control_info_value_stockTakingInventory);

            // Row order is type, name, version, code, texture, unit, stored quantity, counted
            // quantity, result, profit-or-loss.
            detail_list_control.add(detail_list_control_info_materialType);
            detail_list_control.add(detail_list_control_info_materialName);
            detail_list_control.add(detail_list_control_info_materialVersion);
            detail_list_control.add(detail_list_control_info_materialCode);
            detail_list_control.add(detail_list_control_info_materialTexture);
            detail_list_control.add(detail_list_control_info_materialUnit);
            detail_list_control.add(detail_list_control_info_outNumber);
            detail_list_control.add(detail_list_control_info_stockTakingNumber);
            detail_list_control.add(detail_list_control_info_stockTakingResult);
            detail_list_control.add(detail_list_control_info_stockTakingInventory);

            detail_list.put("list", detail_list_control);//将单个物料的所有信息一起加入
            contents_detail.add(detail_list);
        }
        Map<String, Object> approval_template_apply_data_contents_info_children = new HashMap<>();
        approval_template_apply_data_contents_info_children.put("children", contents_detail);//将所有物料的信息一起加入
        approval_template_apply_data_contents_info.setValue(approval_template_apply_data_contents_info_children);
        approval_template_apply_data_contents_list.add(approval_template_apply_data_contents_info);
        approval_template_apply_data.setContents(approval_template_apply_data_contents_list);
        //定义摘要信息
        List<Object> approval_template_apply_data_contents_summary_list = new ArrayList<>();
        Approval_template_summary_info summary_info_name = new Approval_template_summary_info();
        summary_info_name.setText("发起人：" + userToken.getName());
        summary_info_name.setLang("zh_CN");
        Approval_template_summary_info summary_info_time = new Approval_template_summary_info();
        summary_info_time.setText("发起时间：" + DateUtil.TimeStampToDateTime(Long.valueOf(mainRecord.getCreateTime())));
        summary_info_time.setLang("zh_CN");
        Approval_template_summary_info summary_info_department = new Approval_template_summary_info();
        summary_info_department.setText("所在部门：" + portName);
        summary_info_department.setLang("zh_CN");
        Map<String, Object> summary_info_name_map = new HashMap<>();
        List<Approval_template_summary_info> summary_info_name_list = new ArrayList<>();
        summary_info_name_list.add(summary_info_name);
        summary_info_name_map.put("summary_info", summary_info_name_list);
        Map<String, Object> summary_info_time_map = new HashMap<>();
        List<Approval_template_summary_info> summary_info_time_list = new ArrayList<>();
        summary_info_time_list.add(summary_info_time);
        summary_info_time_map.put("summary_info", summary_info_time_list);
        Map<String, Object> summary_info_department_map = new HashMap<>();
        List<Approval_template_summary_info> summary_info_time_department = new ArrayList<>();
        summary_info_time_department.add(summary_info_department);
        summary_info_department_map.put("summary_info", summary_info_time_department);
        approval_template_apply_data_contents_summary_list.add(summary_info_name_map);
        approval_template_apply_data_contents_summary_list.add(summary_info_time_map);
        approval_template_apply_data_contents_summary_list.add(summary_info_department_map);
        approvalTemplate.setSummary_list(approval_template_apply_data_contents_summary_list);
        approvalTemplate.setApply_data(approval_template_apply_data);
        approvalTemplate.setNotify_type(2);
        String jsonString = JSONObject.toJSONString(approvalTemplate);
        String url = String.format(QyWxConfig.api_url + "/cgi-bin/oa/applyevent?access_token=%s", QyWxConfig.GetQYWXToken(userAgent));
        String s = HttpUtils.doPost(url, jsonString);
        JSONObject jsonObject = JSONObject.parseObject(s);
        return jsonObject;
    }

    /**
     * 发送全员通知消息
     *
     * @param nid
     */
    public JSONObject sendNoticeForAllUser(Integer nid, String userAgent) {
        // Sends notice nid to all users as a textcard with touser "@all" and the notice title. The
        // description is HTML holding time, content and the author's name in gray, normal and
        // highlight divs, and a 详情 button links to the notice view page.
        Notice noticeById = noticeMapper.findNoticeById(nid);
        TextTemplateCard textTemplateCard = new TextTemplateCard();
        textTemplateCard.setTouser("@all");
        textTemplateCard.setMsgtype("textcard");
        textTemplateCard.setAgentid(QyWxConfig.AgentId);
        TextCardContent textCardContent = new TextCardContent();
        textCardContent.setTitle(noticeById.getTitle());
        // The notice time goes to the formatter directly, and the author name comes from a lookup
        // by the notice's user id.
        String noticeContent = "<div class='gray'>" + DateUtil.TimeStampToDateTime(noticeById.getTime()) + "</div><div class='normal'>" + noticeById.getContent() + "</div><div class='highlight'>" + LinkInterfaceUtil.FindUserById(noticeById.getUserId(), null).getName() + "</div>";
        textCardContent.setDescription(noticeContent);
        textCardContent.setUrl(PublicConfig.app_url + "/noticeView?id=" + noticeById.getId());
        textCardContent.setBtntxt("详情");
        textTemplateCard.setTextcard(textCardContent);

        String jsonString = JSONObject.toJSONString(textTemplateCard);
        // Any %n text inside the notice title or content becomes a \n escape in the JSON, as in
        // the markdown senders.
        jsonString = jsonString.replace("%n", "\\n");
        String accessToken = QyWxConfig.GetQYWXToken(userAgent);
        String url = QyWxConfig.sendMessage_url.replace("ACCESS_TOKEN", accessToken);
        String s1 = HttpUtils.doPost(url, jsonString);
        JSONObject jsonObject = JSON.parseObject(s1);
        return jsonObject;
    }

    /**
     * 通知相关人员按转至应用发送的消息进行审批
     *
     * @param mainId
     * @param uid
     * @param userAgent
     * @param flag      1：出库信息，2：盘点信息
     */
    public JSONObject sendMessageForOtherUserByCard(Integer mainId, String uid, String userAgent, Integer flag) {
        // Sends a markdown note to the ids in uid. It asks them to approve through the messages
        // the application sends and to ignore the flow in the approval app. flag 1 reads outbound
        // header mainId and flag 2 reads stock-taking mainId. The chosen header gives the
        // applicant and time shown in the note. flag is unboxed by Integer.compare, so it must not
        // be null.
        ApplicationOutRecord aorp = null;
        StockTaking stockTaking = null;
        Integer applicantId = null;
        Long applicantTime = null;
        String tempMessageTitle = "";
        if (Integer.compare(1, flag) == 0) {
            //表示信息为出库信息
            aorp = depositoryRecordMapper.findApplicationOutRecordPById(mainId);
        } else if (Integer.compare(2, flag) == 0) {
            //表示信息为盘点信息
            stockTaking = stockTakingMapper.selectStockTakingById(mainId);
        }
        MessageByMarkDown markDown = new MessageByMarkDown();

        //获取userId list
        String[] split = uid.split(",");
        StringBuilder toUserName = new StringBuilder();
        for (int i = 0; i < split.length - 1; i++) {
            toUserName.append(split[i]).append("|");
        }
        toUserName.append(split[split.length - 1]);

        markDown.setTouser(toUserName.toString());
        markDown.setAgentid(QyWxConfig.AgentId);
        markDown.setMsgtype("markdown");
        Map<String, String> markdown = new HashMap<>();
        StringBuilder content = new StringBuilder("## `消息通知：`%n");
        // The outbound branch parses the applicant time string and sets the title 出库审批. The
        // stock-taking branch uses the originator and the numeric createTime with the title
        // 库存盘点审批.
        if (aorp != null) {
            applicantId = aorp.getApplicantId();
            applicantTime = Long.valueOf(aorp.getApplicantTime());
            tempMessageTitle = "出库审批";
        } else if (stockTaking != null) {
            applicantId = stockTaking.getOriginator();
            applicantTime = stockTaking.getCreateTime();
            tempMessageTitle = "库存盘点审批";
        }
        UserByPort userByPort = LinkInterfaceUtil.FindUserById(applicantId, null);
        // The whole note sits inside one bold quoted heading built from the applicant name, the
        // formatted time and the title chosen above.
        content.append(">### **%n<font color='warning'>" + "对于" + userByPort.getName() + "在" + DateUtil.TimeStampToDateTime(applicantTime) + "提起" + tempMessageTitle + "的转至应用发送的消息进行审批，审批应用中的流程请忽略</font> %n**");
        content.append("%n---%n");
        markdown.put("content", content.toString());
        markDown.setMarkdown(markdown);
        String jsonString = JSONObject.toJSONString(markDown);
        jsonString = jsonString.replace("%n", "\\n");
        System.out.println(jsonString);
        String accessToken = QyWxConfig.GetQYWXToken(userAgent);
        String url = QyWxConfig.sendMessage_url.replace("ACCESS_TOKEN", accessToken);
        String s1 = HttpUtils.doPost(url, jsonString);
        JSONObject jsonObject = JSON.parseObject(s1);
        return jsonObject;
    }

    /**
     * 递归查找仓库的第一级父级
     *
     * @param depository
     * @param depositoryList
     * @return 第一级父级仓库，找不到时为null
     */
    Depository findParentDepository(Depository depository, List<Depository> depositoryList) {

        // Walks up from depository to its top-level ancestor, one parent per call. With 7 under 3,
        // 3 under 1, and 1 under 0, a call on 7 finds 3 and recurses. That call finds 1 and
        // returns it, because the parent id of 1 is 0. Each step rescans the whole list, so a
        // depth of d costs about d scans.
        for (Depository d : depositoryList) {
            if (Integer.compare(depository.getParentId(), d.getId()) == 0) {
                if (Integer.compare(0, d.getParentId()) == 0) {
                    return d;
                } else {
                    return findParentDepository(d, depositoryList);
                }
            }
        }
        // null is returned when the parent id matches no depository in the list.
        return null;
    }

}
