/*
 * Holds four gateway credential strings with getters only; nothing here sets them, so they arrive
 * by field-name reading, as from GatewayOptions.obj.
 */
package com.et.fundoospace.entity;

public class InstaMojo {
    private String clientId;
    private String clientSecret;
    private String userName;
    private String password;

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
