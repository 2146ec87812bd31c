/*
 * Placeholder for partial material statistics; holds only an empty inner class.
 */
package com.beldarix.depository_manage.pojo;

// 部分物料统计
public class Statistic {

    class Material {
    }

}
