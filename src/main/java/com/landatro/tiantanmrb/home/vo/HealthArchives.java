/*
 * Carries a member's health record; only the allergy history is held, as a TagRelation list that
 * stays null until it is set.
 */
package com.landatro.tiantanmrb.home.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 功能：健康档案类
 */
public class HealthArchives implements Serializable {

    private List<TagRelation> allergic;//过敏史

    public List<TagRelation> getAllergic() {
        return allergic;
    }

    public void setAllergic(List<TagRelation> allergic) {
        this.allergic = allergic;
    }
}
