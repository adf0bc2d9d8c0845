/*
 * Holds a user's suggestion of a new merchant, set once in the constructor; with no getters or
 * setters, its fields are reachable only by reflection.
 */
package com.et.fundoospace.entity;

public class SuggestMerchant {
    private String name;
    private String mobile;
    private String emailId;
    private String address;
    private String comments;

    public SuggestMerchant(String name, String mobile, String emailId, String address, String comments) {
        this.name = name;
        this.mobile = mobile;
        this.emailId = emailId;
        this.address = address;
        this.comments = comments;
    }
}
