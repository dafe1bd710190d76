/*
 * Holds a doctor's profile as the server sends it: an id, a picture string, a name, a role, a
 * hospital name, a price, projects and an introduction. It is nested in ConsultBean and must stay
 * Serializable for that class to serialize.
 */
package com.ralvovo.pregnancy.bean;

import java.io.Serializable;

public class DoctorBean implements Serializable {
    /**
     * A boxed Long, so a missing id is null rather than 0.
     */
    private Long id;
    private String headImg;
    private String realName;
    private String docRole;
    private String hospitalName;
    /**
     * The price is kept as text, so it is shown as sent and must be parsed before any arithmetic.
     */
    private String price;
    private String goodProject;
    private String introduction;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getDocRole() {
        return docRole;
    }

    public void setDocRole(String docRole) {
        this.docRole = docRole;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getGoodProject() {
        return goodProject;
    }

    public void setGoodProject(String goodProject) {
        this.goodProject = goodProject;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }
}
