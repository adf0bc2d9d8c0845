/*
 * Holds registration data in two groups. Public fields such as id, name, email and coreId are read
 * and written directly. Private fields such as firstName, companyName, state and city have no
 * accessors, so the constructor is the only place they are set. toString prints the public fields
 * except countryCode, and none of the private ones.
 */
package com.et.fundoospace.http.vo;

public class RegistrationResponseVO
{
    public Long id;
    public String name;
    public String email;
    public String mobileNumber;
    public Long createdDate;
    public Boolean isDeleted;
    public Long coreId;
    public Long cityId;
    public String remarks;
    public String address;
    public Long promoWidgetId;
    public String countryCode;
    
    private String firstName;
    private String lastName;
    private String phoneNumber;
    private String companyName;
    private String companyAddress;
    private String companyURL;
    private String state;
    private String city;

    /**
     * The only constructor, so every instance needs all eleven values. It also writes the public
     * email, mobileNumber and countryCode fields, while id, name and the other public fields it
     * does not take start as null.
     */
    public RegistrationResponseVO(String firstName, String lastName, String email, String phoneNumber, String mobileNumber, String companyName, String companyAddress, String companyURL,
            String countryCode, String state, String city)
    {
        super();
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.mobileNumber = mobileNumber;
        this.companyName = companyName;
        this.companyAddress = companyAddress;
        this.companyURL = companyURL;
        this.countryCode = countryCode;
        this.state = state;
        this.city = city;
    }

    @Override
    public String toString()
    {
        return "RegistrationResponseVO [id=" + id + ", name=" + name + ", email=" + email + ", mobileNumber=" + mobileNumber + ", createdDate=" + createdDate + ", isDeleted=" + isDeleted + ", coreId="
                + coreId + ", cityId=" + cityId + ", remarks=" + remarks + ", address=" + address + ", promoWidgetId=" + promoWidgetId + "]";
    }
}
