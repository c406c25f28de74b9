/*
 * Holds one family member's record: identity and contact details, blood type and body
 * measurements, tag lists for allergies, diseases and custom labels, cards, and the latest
 * checkup, clinic visit and prescription. It is a plain Serializable bean with no validation, so
 * whatever a caller sets is stored as given. Some text getters turn null into an empty string and
 * two list getters create an empty list on first read, while the rest return exactly what was set,
 * null included. The four ID strings sit beside the object lists, and nothing in this class keeps
 * the two forms in step.
 */
package com.landatro.tiantanmrb.home.vo;

import com.landatro.tiantanmrb.mr.vo.ClinicVisitRecord;
import com.landatro.tiantanmrb.mr.vo.RecipeData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 功能：家庭成员类
 */
public class Patient implements Serializable {
    private String pid;//客户唯一标识
    private Long id;//成员id
    private String name;//成员名字
    private String nickName;//成员昵称
    private String sex;//成员性别
    private Date birthday;//成员生日
    private Integer age;//成员年龄
    private String aboBlood;//成员ABO血型
    private String rhBlood;//成员Rh血型
    private String weight;//体重
    private String height;//成员身高
    private String idNo;//成员身份证号
    private String mobile;//成员电话号码
    private String common;//备注
    private String medicalInstruanceNo;//医疗保险号
    /**
     * Stored on its own: nothing here recomputes it from the cards list, so a caller that changes
     * the list must update this count as well.
     */
    private int cardCount;//卡片数量
    /**
     * Starts true, unlike the other flags, which start false or 0.
     */
    private boolean isShow = true; //是否显示框框
    private List<TagRelation> allergic;//过敏史
    private List<ResultCard> cards;//卡片信息
    private List<TagRelation> diseases;//疾病类型
    private List<TagRelation> customeTags;//自建标签
    private LastPhysical lastMedical;//最近体检记录
    private ClinicVisitRecord lastClinicVisit;//最近门诊记录
    private RecipeData lastDrug;//最近一次用药记录
    private ArrayList<ClinicVisitRecord> clinicVisits;//门诊记录

    private String headIcon;     //头像
    /**
     * Plain int flags with no constants defined here; a member whose flags were never set reads 0
     * for both.
     */
    private int isAuthorize;//授权标识
    private int isService;//是否为健管
    /**
     * Starts false and changes only through setEdit.
     */
    private boolean edit;

    /**
     * 过敏史标签 ID串
     */
    private String allergicStr;
    /**
     * 健管处方卡片 ID串
     */
    private String cardStr;
    /**
     * 常见疾病 ID串
     */
    private String diseaseStr;
    /**
     * 常用药品或诊疗项目 卡片ID串
     */
    private String drugStr;


    /**
     * Leaves every field at its default, so the null-safe getters return an empty string and the
     * two lazy lists start empty on first read.
     */
    public Patient() {
        super();
    }

    /**
     * Sets only the id; every other field stays null, 0 or false.
     */
    public Patient(Long id) {
        super();
        this.id = id;
    }

    /**
     * Fills the scalar profile fields and the four ID strings. Birthday, remarks, insurance
     * number, head icon, all object lists and the last-record fields stay null, cardCount stays 0
     * and isShow stays true.
     */
    public Patient(Long id, String pid, String nickName, String name, String sex, Integer age, String aboBlood, String rhBlood, String weight, String height, String idNo, String mobile, String allergicStr, String cardStr, String diseaseStr, String drugStr) {
        super();
        this.id = id;
        this.pid = pid;
        this.nickName = nickName;
        this.name = name;
        this.sex = sex;
        this.age = age;
        this.aboBlood = aboBlood;
        this.rhBlood = rhBlood;
        this.weight = weight;
        this.height = height;
        this.idNo = idNo;
        this.mobile = mobile;
        this.allergicStr = allergicStr;
        this.cardStr = cardStr;
        this.diseaseStr = diseaseStr;
        this.drugStr = drugStr;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }


    /**
     * Returns an empty string rather than null, so callers can concatenate it or set it as text
     * without a null check. Sex, both blood types, height and nickname share this fallback;
     * weight, idNo and mobile do not.
     */
    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex == null ? "" : sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    /**
     * Boxed Integer that stays null when no age was supplied, so unboxing it into an int without a
     * check would throw.
     */
    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public String getAboBlood() {
        return aboBlood == null ? "" : aboBlood;
    }

    public void setAboBlood(String aboBlood) {
        this.aboBlood = aboBlood;
    }

    public String getRhBlood() {
        return rhBlood == null ? "" : rhBlood;
    }

    public void setRhBlood(String rhBlood) {
        this.rhBlood = rhBlood;
    }

    /**
     * No empty-string fallback here, unlike height, so a missing weight comes back as null.
     */
    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getHeight() {
        return height == null ? "" : height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public int getCardCount() {
        return cardCount;
    }

    public void setCardCount(int cardCount) {
        this.cardCount = cardCount;
    }

    public ClinicVisitRecord getLastClinicVisit() {
        return lastClinicVisit;
    }

    public void setLastClinicVisit(ClinicVisitRecord lastClinicVisit) {
        this.lastClinicVisit = lastClinicVisit;
    }

    public LastPhysical getLastMedical() {
        return lastMedical;
    }

    public void setLastMedical(LastPhysical lastMedical) {
        this.lastMedical = lastMedical;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCommon() {
        return common;
    }

    public void setCommon(String common) {
        this.common = common;
    }

    public String getMedicalInstruanceNo() {
        return medicalInstruanceNo;
    }

    public void setMedicalInstruanceNo(String medicalInstruanceNo) {
        this.medicalInstruanceNo = medicalInstruanceNo;
    }

    public List<TagRelation> getAllergic() {
        // Creates and stores the list on first read, so tags a caller adds to the returned list
        // stay on this object. Cards, diseases and custom tags have no such fallback and may
        // return null.
        if (allergic == null) {
            allergic = new ArrayList<>();
        }
        return allergic;
    }

    public void setAllergic(List<TagRelation> allergic) {
        this.allergic = allergic;
    }

    public List<ResultCard> getCards() {
        return cards;
    }

    public void setCards(List<ResultCard> cards) {
        this.cards = cards;
    }

    public List<TagRelation> getDiseases() {
        return diseases;
    }

    public void setDiseases(List<TagRelation> diseases) {
        this.diseases = diseases;
    }

    public List<TagRelation> getCustomeTags() {
        return customeTags;
    }

    public void setCustomeTags(List<TagRelation> customeTags) {
        this.customeTags = customeTags;
    }

    public RecipeData getLastDrug() {
        return lastDrug;
    }

    public void setLastDrug(RecipeData lastDrug) {
        this.lastDrug = lastDrug;
    }

    public ArrayList<ClinicVisitRecord> getClinicVisits() {
        // Same lazy creation as getAllergic. The field is typed ArrayList, so setClinicVisits
        // accepts only that list type.
        if (clinicVisits == null) {
            clinicVisits = new ArrayList<>();
        }
        return clinicVisits;
    }

    public void setClinicVisits(ArrayList<ClinicVisitRecord> clinicVisits) {
        this.clinicVisits = clinicVisits;
    }

    public String getNickName() {
        return nickName == null ? "" : nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getIsAuthorize() {
        return isAuthorize;
    }

    public void setIsAuthorize(int isAuthorize) {
        this.isAuthorize = isAuthorize;
    }

    public String getAllergicStr() {
        return allergicStr;
    }

    public void setAllergicStr(String allergicStr) {
        this.allergicStr = allergicStr;
    }

    public String getCardStr() {
        return cardStr;
    }

    public void setCardStr(String cardStr) {
        this.cardStr = cardStr;
    }

    public String getDiseaseStr() {
        return diseaseStr;
    }

    public void setDiseaseStr(String diseaseStr) {
        this.diseaseStr = diseaseStr;
    }

    public String getDrugStr() {
        return drugStr;
    }

    public void setDrugStr(String drugStr) {
        this.drugStr = drugStr;
    }

    /**
     * Named isShow and setShow, after the boolean field isShow, rather than getIsShow.
     */
    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public int getIsService() {
        return isService;
    }

    public void setIsService(int isService) {
        this.isService = isService;
    }

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }
}
