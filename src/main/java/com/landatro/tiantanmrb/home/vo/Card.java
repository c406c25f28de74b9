/*
 * Holds one bound visit card: its bind ID, number, name, hospital icon URL and background color,
 * all kept as Strings.
 */
package com.landatro.tiantanmrb.home.vo;

/**
 * 功能：就诊卡类（get_bind_card_list 的一项）
 */
public class Card {

    private String bindCardId;      //绑卡id
    private String cardNo;          //卡号
    private String cardName;        //卡名称
    private String hospitalIcon;    //医院图标地址
    /**
     * Because the '#' is left out, code turning this into a color must add it first, e.g. "FF8800"
     * becomes "#FF8800" before it is parsed.
     */
    private String cardBkColor;     //卡片背景色，不带#的十六进制

    public String getBindCardId() {
        return bindCardId;
    }

    public void setBindCardId(String bindCardId) {
        this.bindCardId = bindCardId;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getHospitalIcon() {
        return hospitalIcon;
    }

    public void setHospitalIcon(String hospitalIcon) {
        this.hospitalIcon = hospitalIcon;
    }

    public String getCardBkColor() {
        return cardBkColor;
    }

    public void setCardBkColor(String cardBkColor) {
        this.cardBkColor = cardBkColor;
    }
}
