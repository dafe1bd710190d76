/*
 * Holds one consultation as parsed from the server: an id, two status ints, two times, text, an
 * image string, a count string and the answering doctor as a nested DoctorBean. Its fields are
 * filled by name from JSON through the setters. Because the class is Serializable, it can travel
 * in an Intent or Bundle, and the nested DoctorBean must be Serializable too for that to work.
 */
package com.ralvovo.pregnancy.bean;

import java.io.Serializable;

public class ConsultBean implements Serializable {
    /**
     * The id and times are boxed Longs, so they stay null when the answer lacks them, while the
     * int status fields default to 0.
     */
    private Long id;
    private int currentStatus;
    private Long answerTime;
    private Long replyTime;
    private String content;
    /**
     * imageList is a single string, not a list, and this class doesn't split it.
     */
    private String imageList;
    private String consulttimes;
    private int reviewStatus;
    /**
     * Parsed from a nested JSON object whose keys match DoctorBean's fields.
     */
    private DoctorBean doctor;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(int currentStatus) {
        this.currentStatus = currentStatus;
    }

    public Long getAnswerTime() {
        return answerTime;
    }

    public void setAnswerTime(Long answerTime) {
        this.answerTime = answerTime;
    }

    public Long getReplyTime() {
        return replyTime;
    }

    public void setReplyTime(Long replyTime) {
        this.replyTime = replyTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageList() {
        return imageList;
    }

    public void setImageList(String imageList) {
        this.imageList = imageList;
    }

    public String getConsulttimes() {
        return consulttimes;
    }

    public void setConsulttimes(String consulttimes) {
        this.consulttimes = consulttimes;
    }

    public int getReviewStatus() {
        return reviewStatus;
    }

    public void setReviewStatus(int reviewStatus) {
        this.reviewStatus = reviewStatus;
    }

    public DoctorBean getDoctor() {
        return doctor;
    }

    public void setDoctor(DoctorBean doctor) {
        this.doctor = doctor;
    }
}
