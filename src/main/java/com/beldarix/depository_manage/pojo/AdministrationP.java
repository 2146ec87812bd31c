/*
 * Copies an Administration's id and name into a view object; a null argument throws
 * NullPointerException in the constructor.
 */
package com.beldarix.depository_manage.pojo;

import com.beldarix.depository_manage.entity.Administration;
import lombok.Data;

@Data
public class AdministrationP {
    private Integer id;
    private String name;

    public AdministrationP(Administration administration) {
        this.id = administration.getId();
        this.name = administration.getName();
    }
}
