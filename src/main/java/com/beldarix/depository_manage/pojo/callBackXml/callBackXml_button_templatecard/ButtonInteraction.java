/*
 * Wraps a TemplateCard together with the fields inherited from BaseMessage.
 */
package com.beldarix.depository_manage.pojo.callBackXml.callBackXml_button_templatecard;

import com.beldarix.depository_manage.config.QyWx_template_card.BaseMessage;
import lombok.Data;

// 业务回调--回调按钮事件 Entity类

@Data
public class ButtonInteraction extends BaseMessage {
    private TemplateCard template_card;
    /**
     * Primitive, so it is 0 until set.
     */
    private int safe;

}
