/*
 * Groups a question key, a title and an ordered list of options that describe a selection control
 * on a button-interaction card. It is filled by setters and read by getters with no validation.
 * equals, hashCode and toString cover the same three fields in declaration order.
 */
package com.beldarix.depository_manage.config.QyWx_template_card;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Marks the class for JAXB as a possible root element, so it can also be marshalled on its own and
 * not only when nested in a card.
 */
@XmlRootElement
public class TemplateCard_button_selection {
    /** 选项的key，由开发者自定义*/
    private String question_key;
    /** 选项的标题，选择器的名字*/
    private String title;
    /** 选项列表*/
    private List<TemplateCard_button_selection_option> option_list;

    public String getQuestion_key() {
        return this.question_key;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Returns the stored option list itself. It is null until set, and edits made through it
     * change this object.
     */
    public List<TemplateCard_button_selection_option> getOption_list() {
        return this.option_list;
    }

    /**
     * Stores the key as given, with no check for null or for duplicates among selections.
     */
    public void setQuestion_key(String question_key) {
        this.question_key = question_key;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOption_list(List<TemplateCard_button_selection_option> option_list) {
        this.option_list = option_list;
    }

    /**
     * Option lists must match element by element in the same order, and two null fields count as
     * equal.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof TemplateCard_button_selection)) return false;
        final TemplateCard_button_selection other = (TemplateCard_button_selection) o;
        if (!other.canEqual(this)) return false;
        final Object this$question_key = this.getQuestion_key();
        final Object other$question_key = other.getQuestion_key();
        if (this$question_key == null ? other$question_key != null : !this$question_key.equals(other$question_key))
            return false;
        final Object this$title = this.getTitle();
        final Object other$title = other.getTitle();
        if (this$title == null ? other$title != null : !this$title.equals(other$title)) return false;
        final Object this$option_list = this.getOption_list();
        final Object other$option_list = other.getOption_list();
        if (this$option_list == null ? other$option_list != null : !this$option_list.equals(other$option_list))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof TemplateCard_button_selection;
    }

    /**
     * With all three fields null the result is ((1*59+43)*59+43)*59+43 = 357642, the same value
     * for every empty instance.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $question_key = this.getQuestion_key();
        result = result * PRIME + ($question_key == null ? 43 : $question_key.hashCode());
        final Object $title = this.getTitle();
        result = result * PRIME + ($title == null ? 43 : $title.hashCode());
        final Object $option_list = this.getOption_list();
        result = result * PRIME + ($option_list == null ? 43 : $option_list.hashCode());
        return result;
    }

    /**
     * Prints the option list through its own toString, so each option appears as that type renders
     * it.
     */
    public String toString() {
        return "TemplateCard_button_selection(question_key=" + this.getQuestion_key() + ", title=" + this.getTitle() + ", option_list=" + this.getOption_list() + ")";
    }
}
