/*
 * Wraps one TextCardContent as a message that extends BaseMessage. equals, hashCode and toString
 * are built from that single field.
 */
package com.beldarix.depository_manage.config.QyWx_template_card;

/**
 * 文本卡片 消息类型
 */
public class TextTemplateCard extends BaseMessage {

    /**
     * 文本卡片内容
     */
    private TextCardContent textcard;

    /**
     * Returns the stored content object itself, or null when none has been set.
     */
    public TextCardContent getTextcard() {
        return textcard;
    }

    public void setTextcard(TextCardContent textcard) {
        this.textcard = textcard;
    }

    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof TextTemplateCard)) return false;
        final TextTemplateCard other = (TextTemplateCard) o;
        if (!other.canEqual(this)) return false;
        final Object this$textcard = this.getTextcard();
        final Object other$textcard = other.getTextcard();
        if (this$textcard == null ? other$textcard != null : !this$textcard.equals(other$textcard)) return false;
        return true;
    }

    /**
     * Overrides BaseMessage's canEqual so that equality with other message types fails even when
     * their textcard matches.
     */
    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof TextTemplateCard;
    }

    /**
     * A card with no content hashes to 1*59+43 = 102.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $textcard = this.getTextcard();
        result = result * PRIME + ($textcard == null ? 43 : $textcard.hashCode());
        return result;
    }

    public String toString() {
        return "TextTemplateCard(textcard=" + this.getTextcard() + ")";
    }
}
