/*
 * Message carrying a button-interaction template card; equals and hashCode ignore every inherited
 * BaseMessage field.
 */
package com.beldarix.depository_manage.config.QyWx_template_card;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 模板卡片消息
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class ButtonInteraction extends BaseMessage{
    private TemplateCard_button_interaction template_card;

    private int safe;
}
