/*
 * Holds the data of one button-interaction template card: a card type string, nested source, menu,
 * title, quote, card-action and selection objects, a subtitle, a task id, and two lists
 * (horizontal content rows and buttons). Callers fill it through the setters and read it back
 * through the getters. Nothing is validated or defaulted, so any field left unset stays null.
 * equals, hashCode and toString each walk the same eleven fields in declaration order and delegate
 * to the nested objects' own methods, so two cards compare equal only when every nested part does.
 * The @XmlRootElement annotation lets JAXB treat an instance as a document root.
 */
package com.beldarix.depository_manage.config.QyWx_template_card;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 按钮交互样式
 */
@XmlRootElement
public class TemplateCard_button_interaction {
    /** 模板卡片类型*/
    private String card_type;
    /** 卡片来源样式信息*/
    private TemplateCard_source source;
    /**卡片右上角更多操作按钮*/
    private TemplateCard_action_menu action_menu;
    /** 模版卡片的主要内容*/
    private TemplateCard_main_title main_title;
    /** 引用文献样式*/
    private Template_quote_area quote_area;
    /** 二级标题*/
    private String sub_title_text;
    /** 二级标题+文本列表*/
    private List<TemplateCard_horizontal_content> horizontal_content_list;
    /** 卡片跳转样式信息*/
    private TemplateCard_card_action card_action;
    /**任务id，由开发者自定义*/
    private String task_id;
    /** 按钮选择*/
    private TemplateCard_button_selection button_selection;
    /** 按钮列表*/
    private List<TemplateCard_button> button_list;

    /**
     * Returns the card type exactly as last set. It is null until setCard_type is called, because
     * no constructor or initializer assigns it.
     */
    public String getCard_type() {
        return this.card_type;
    }

    /**
     * Returns the source object itself, not a copy, so changes made through it show up in this
     * card and in its hashCode.
     */
    public TemplateCard_source getSource() {
        return this.source;
    }

    public TemplateCard_action_menu getAction_menu() {
        return this.action_menu;
    }

    public TemplateCard_main_title getMain_title() {
        return this.main_title;
    }

    public Template_quote_area getQuote_area() {
        return this.quote_area;
    }

    public String getSub_title_text() {
        return this.sub_title_text;
    }

    /**
     * Returns the stored list reference, not a copy. Adding rows through it changes this card, and
     * an unset list gives null rather than an empty list.
     */
    public List<TemplateCard_horizontal_content> getHorizontal_content_list() {
        return this.horizontal_content_list;
    }

    public TemplateCard_card_action getCard_action() {
        return this.card_action;
    }

    public String getTask_id() {
        return this.task_id;
    }

    /**
     * button_selection and button_list are separate fields, and nothing in this class keeps them
     * consistent with each other.
     */
    public TemplateCard_button_selection getButton_selection() {
        return this.button_selection;
    }

    /**
     * Follows the same reference rules as the horizontal content list, so callers iterating it
     * should check for null first.
     */
    public List<TemplateCard_button> getButton_list() {
        return this.button_list;
    }

    /**
     * Setters assign without checks. Null, empty or repeated values are all accepted and simply
     * overwrite the previous one.
     */
    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }

    public void setSource(TemplateCard_source source) {
        this.source = source;
    }

    public void setAction_menu(TemplateCard_action_menu action_menu) {
        this.action_menu = action_menu;
    }

    public void setMain_title(TemplateCard_main_title main_title) {
        this.main_title = main_title;
    }

    public void setQuote_area(Template_quote_area quote_area) {
        this.quote_area = quote_area;
    }

    public void setSub_title_text(String sub_title_text) {
        this.sub_title_text = sub_title_text;
    }

    /**
     * The list is stored by reference, so later edits the caller makes to that list also edit this
     * card.
     */
    public void setHorizontal_content_list(List<TemplateCard_horizontal_content> horizontal_content_list) {
        this.horizontal_content_list = horizontal_content_list;
    }

    public void setCard_action(TemplateCard_card_action card_action) {
        this.card_action = card_action;
    }

    /**
     * task_id is kept as given, and this class does not enforce its uniqueness across cards.
     */
    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public void setButton_selection(TemplateCard_button_selection button_selection) {
        this.button_selection = button_selection;
    }

    public void setButton_list(List<TemplateCard_button> button_list) {
        this.button_list = button_list;
    }

    /**
     * Two cards are equal when the other passes instanceof and canEqual and every field matches,
     * with two nulls counting as a match. Lists compare element by element in order, so the same
     * buttons in a different order make the cards unequal. The first mismatching field ends the
     * check.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof TemplateCard_button_interaction)) return false;
        final TemplateCard_button_interaction other = (TemplateCard_button_interaction) o;
        // Asking the other object's canEqual keeps equality symmetric. A subclass that narrows
        // canEqual will refuse to equal a plain instance of this class, even though the instanceof
        // test above passed.
        if (!other.canEqual(this)) return false;
        final Object this$card_type = this.getCard_type();
        final Object other$card_type = other.getCard_type();
        if (this$card_type == null ? other$card_type != null : !this$card_type.equals(other$card_type)) return false;
        final Object this$source = this.getSource();
        final Object other$source = other.getSource();
        if (this$source == null ? other$source != null : !this$source.equals(other$source)) return false;
        final Object this$action_menu = this.getAction_menu();
        final Object other$action_menu = other.getAction_menu();
        if (this$action_menu == null ? other$action_menu != null : !this$action_menu.equals(other$action_menu))
            return false;
        final Object this$main_title = this.getMain_title();
        final Object other$main_title = other.getMain_title();
        if (this$main_title == null ? other$main_title != null : !this$main_title.equals(other$main_title))
            return false;
        final Object this$quote_area = this.getQuote_area();
        final Object other$quote_area = other.getQuote_area();
        if (this$quote_area == null ? other$quote_area != null : !this$quote_area.equals(other$quote_area))
            return false;
        final Object this$sub_title_text = this.getSub_title_text();
        final Object other$sub_title_text = other.getSub_title_text();
        if (this$sub_title_text == null ? other$sub_title_text != null : !this$sub_title_text.equals(other$sub_title_text))
            return false;
        final Object this$horizontal_content_list = this.getHorizontal_content_list();
        final Object other$horizontal_content_list = other.getHorizontal_content_list();
        if (this$horizontal_content_list == null ? other$horizontal_content_list != null : !this$horizontal_content_list.equals(other$horizontal_content_list))
            return false;
        final Object this$card_action = this.getCard_action();
        final Object other$card_action = other.getCard_action();
        if (this$card_action == null ? other$card_action != null : !this$card_action.equals(other$card_action))
            return false;
        final Object this$task_id = this.getTask_id();
        final Object other$task_id = other.getTask_id();
        if (this$task_id == null ? other$task_id != null : !this$task_id.equals(other$task_id)) return false;
        final Object this$button_selection = this.getButton_selection();
        final Object other$button_selection = other.getButton_selection();
        if (this$button_selection == null ? other$button_selection != null : !this$button_selection.equals(other$button_selection))
            return false;
        final Object this$button_list = this.getButton_list();
        final Object other$button_list = other.getButton_list();
        if (this$button_list == null ? other$button_list != null : !this$button_list.equals(other$button_list))
            return false;
        return true;
    }

    /**
     * Subclasses that add fields should override this to accept only their own type. Otherwise
     * equals could match objects that differ in those extra fields.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof TemplateCard_button_interaction;
    }

    /**
     * Folds every field into one int. Starting at 1, each step multiplies by 59 and adds the
     * field's hash, or 43 for null. For example, with only card_type set to a string hashing to 5,
     * the first step gives 1*59+5 = 64 and the next gives 64*59+43 = 3819; overflow simply wraps.
     * Because it reads the current fields, mutating a card that is used as a hash key makes it
     * unfindable in the map.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $card_type = this.getCard_type();
        result = result * PRIME + ($card_type == null ? 43 : $card_type.hashCode());
        final Object $source = this.getSource();
        result = result * PRIME + ($source == null ? 43 : $source.hashCode());
        final Object $action_menu = this.getAction_menu();
        result = result * PRIME + ($action_menu == null ? 43 : $action_menu.hashCode());
        final Object $main_title = this.getMain_title();
        result = result * PRIME + ($main_title == null ? 43 : $main_title.hashCode());
        final Object $quote_area = this.getQuote_area();
        result = result * PRIME + ($quote_area == null ? 43 : $quote_area.hashCode());
        final Object $sub_title_text = this.getSub_title_text();
        result = result * PRIME + ($sub_title_text == null ? 43 : $sub_title_text.hashCode());
        final Object $horizontal_content_list = this.getHorizontal_content_list();
        result = result * PRIME + ($horizontal_content_list == null ? 43 : $horizontal_content_list.hashCode());
        final Object $card_action = this.getCard_action();
        result = result * PRIME + ($card_action == null ? 43 : $card_action.hashCode());
        final Object $task_id = this.getTask_id();
        result = result * PRIME + ($task_id == null ? 43 : $task_id.hashCode());
        final Object $button_selection = this.getButton_selection();
        result = result * PRIME + ($button_selection == null ? 43 : $button_selection.hashCode());
        final Object $button_list = this.getButton_list();
        result = result * PRIME + ($button_list == null ? 43 : $button_list.hashCode());
        return result;
    }

    /**
     * Builds the text by calling each nested object's toString in field order. Nulls appear as
     * "null", and lists are printed in full.
     */
    public String toString() {
        return "TemplateCard_button_interaction(card_type=" + this.getCard_type() + ", source=" + this.getSource() + ", action_menu=" + this.getAction_menu() + ", main_title=" + this.getMain_title() + ", quote_area=" + this.getQuote_area() + ", sub_title_text=" + this.getSub_title_text() + ", horizontal_content_list=" + this.getHorizontal_content_list() + ", card_action=" + this.getCard_action() + ", task_id=" + this.getTask_id() + ", button_selection=" + this.getButton_selection() + ", button_list=" + this.getButton_list() + ")";
    }
}
