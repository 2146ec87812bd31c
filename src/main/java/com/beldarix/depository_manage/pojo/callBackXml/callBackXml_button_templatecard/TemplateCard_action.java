/*
 * Holds one action entry's text and key, as listed in TemplateCard_action_menu.
 */
package com.beldarix.depository_manage.pojo.callBackXml.callBackXml_button_templatecard;

import lombok.Data;

//业务层--多行文本型--选项
@Data
public class TemplateCard_action {
    private String Text;
    private String Key;
}
