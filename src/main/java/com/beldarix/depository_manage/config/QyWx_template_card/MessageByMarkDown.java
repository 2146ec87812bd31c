/*
 * Markdown message whose body is an untyped Object; equality ignores inherited fields.
 */
package com.beldarix.depository_manage.config.QyWx_template_card;

import lombok.Data;

@Data
public class MessageByMarkDown extends BaseMessage{

    private Object markdown;

}
