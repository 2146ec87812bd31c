/*
 * Bundles a group return's moved-out ids, still-shown record ids and result code; Lombok generates
 * the accessors.
 */
package com.beldarix.depository_manage.pojo;

import lombok.Data;

import java.util.List;

/**
 * 批量归还的结果
 */

@Data
public class ResultForGroupReturn {
    List<Integer> recordIds; // 调出的记录
    List<Long> mtIdList; // 调出的id
    List<Integer> showRecordIds; // 在原界面显示的记录
    Integer result; // 操作结果
}
