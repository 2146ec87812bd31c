/*
 * Empty Lombok data class; having no fields, any two instances compare equal.
 */
package com.beldarix.depository_manage.entity;

import lombok.Data;

@Data
public class CsvInfo {
}
