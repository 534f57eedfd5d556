/*
 * Plain data object for a member that Gson fills from JSON and writes back to JSON.
 * MasterMemberCardAdapter keeps it as JSON under "member" in the "model" preferences and reads its
 * email to build request URLs.
 */
package com.rallalin.clspsm.model;

import com.google.gson.annotations.Expose;
import java.util.Date;
import java.util.List;

/**
 * A member with the cards it holds. The password is only sent when registering; the server never returns it.
 */
public class Member extends BaseModel {
    @Expose
    private String email;
    @Expose
    private String fullName;
    @Expose
    private String password;
    @Expose
    private Date birthDate;
    @Expose
    private String gender;
    @Expose
    private List<MemberCard> listCard;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    /**
     * Write-only: there is no getter, so the value leaves the object only through serialization.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Returns the list as held. It stays null when the JSON had no listCard field.
     */
    public List<MemberCard> getListCard() {
        return listCard;
    }
}
