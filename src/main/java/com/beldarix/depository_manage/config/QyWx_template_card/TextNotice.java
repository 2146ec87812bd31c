/*
 * Wraps one text-notice card together with an int flag named safe, as a message that extends
 * BaseMessage. equals, hashCode and toString are built from these two fields, and safe is compared
 * first as a primitive.
 */
package com.beldarix.depository_manage.config.QyWx_template_card;

/**
 * text_notice消息
 */
public class TextNotice extends BaseMessage {

    /** 卡片消息*/
    private TemplateCard_text_notice template_card;

    /**
     * 表示是否是保密消息
     **/
    private int safe;

    public TemplateCard_text_notice getTemplate_card() {
        return this.template_card;
    }

    /**
     * safe is a primitive int, so it reads 0 until set and can never be null.
     */
    public int getSafe() {
        return this.safe;
    }

    public void setTemplate_card(TemplateCard_text_notice template_card) {
        this.template_card = template_card;
    }

    public void setSafe(int safe) {
        this.safe = safe;
    }

    /**
     * Comparing safe with != before the card skips the deeper card comparison when the flags
     * differ.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof TextNotice)) return false;
        final TextNotice other = (TextNotice) o;
        if (!other.canEqual(this)) return false;
        if (this.getSafe() != other.getSafe()) return false;
        final Object this$template_card = this.getTemplate_card();
        final Object other$template_card = other.getTemplate_card();
        if (this$template_card == null ? other$template_card != null : !this$template_card.equals(other$template_card))
            return false;
        return true;
    }

    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof TextNotice;
    }

    /**
     * safe is added directly, so with safe=1 and no card the result is (1*59+1)*59+43 = 3583.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getSafe();
        final Object $template_card = this.getTemplate_card();
        result = result * PRIME + ($template_card == null ? 43 : $template_card.hashCode());
        return result;
    }

    public String toString() {
        return "TextNotice(template_card=" + this.getTemplate_card() + ", safe=" + this.getSafe() + ")";
    }
}
