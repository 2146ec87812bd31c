/*
 * Holds the source block of a card: an icon URL, a description and an optional colour number.
 * Values are stored and returned unchanged. equals and hashCode compare the colour first, then the
 * URL and description, while toString prints the fields in declaration order.
 */
package com.beldarix.depository_manage.config.QyWx_template_card;

import javax.xml.bind.annotation.XmlRootElement;

/**卡片来源样式*/
@XmlRootElement
public class TemplateCard_source {

    /** 来源图片的url*/
    private String icon_url;
    /** 来源图片的描述*/
    private String desc;
    /** 来源文字的颜色*/
    private Integer desc_color;

    public String getIcon_url() {
        return this.icon_url;
    }

    public String getDesc() {
        return this.desc;
    }

    /**
     * desc_color is a boxed Integer, so null (unset) stays distinct from 0 in the getters, equals
     * and hashCode.
     */
    public Integer getDesc_color() {
        return this.desc_color;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Accepts any integer or null, and no range is checked here.
     */
    public void setDesc_color(Integer desc_color) {
        this.desc_color = desc_color;
    }

    /**
     * Checks desc_color before the two strings. This order only affects which mismatch stops the
     * comparison, not the result.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof TemplateCard_source)) return false;
        final TemplateCard_source other = (TemplateCard_source) o;
        if (!other.canEqual(this)) return false;
        final Object this$desc_color = this.getDesc_color();
        final Object other$desc_color = other.getDesc_color();
        if (this$desc_color == null ? other$desc_color != null : !this$desc_color.equals(other$desc_color))
            return false;
        final Object this$icon_url = this.getIcon_url();
        final Object other$icon_url = other.getIcon_url();
        if (this$icon_url == null ? other$icon_url != null : !this$icon_url.equals(other$icon_url)) return false;
        final Object this$desc = this.getDesc();
        final Object other$desc = other.getDesc();
        if (this$desc == null ? other$desc != null : !this$desc.equals(other$desc)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof TemplateCard_source;
    }

    /**
     * An all-null instance hashes to 357642. Setting desc_color to 0 changes the first step from
     * 1*59+43 = 102 to 1*59+0 = 59, so the two instances hash differently.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $desc_color = this.getDesc_color();
        result = result * PRIME + ($desc_color == null ? 43 : $desc_color.hashCode());
        final Object $icon_url = this.getIcon_url();
        result = result * PRIME + ($icon_url == null ? 43 : $icon_url.hashCode());
        final Object $desc = this.getDesc();
        result = result * PRIME + ($desc == null ? 43 : $desc.hashCode());
        return result;
    }

    public String toString() {
        return "TemplateCard_source(icon_url=" + this.getIcon_url() + ", desc=" + this.getDesc() + ", desc_color=" + this.getDesc_color() + ")";
    }
}
