/*
 * Field-level annotation that carries Excel column settings: a validation message, a column index,
 * an export order and a converter class. Runtime retention keeps these values readable by
 * reflection while a sheet is processed.
 */
package com.beldarix.depository_manage.converter;

import com.alibaba.excel.converters.AutoConverter;
import com.alibaba.excel.converters.Converter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface ExcelValid {
    // 校验不通过时的提示信息
    String message() default "非空字段必填";

    // 配置Excel映射度
    int index() default -1;

    // 导出时默认会根据成员变量顺序进行导出，order属性的加入保证顺序不变
    int order() default Integer.MAX_VALUE;

    // 配置对应的转换器
    Class<? extends Converter<?>> converter() default AutoConverter.class;

    @Deprecated
    String format() default "";
}
