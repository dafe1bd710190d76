/*
 * Holds the user that UserManager reports: an id, a name, a token, a picture string and the bound
 * hospital. JDHttpClient reads the token from it for each request and sends an empty token when
 * the user or the token is null.
 */
package com.ralvovo.pregnancy.bean;

import java.io.Serializable;

public class UserBean implements Serializable {
    private Long id;
    private String name;
    private String token;
    private String headImg;
    private HospitalBean hospital;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public HospitalBean getHospital() {
        return hospital;
    }

    public void setHospital(HospitalBean hospital) {
        this.hospital = hospital;
    }
}
