/*
 * Plain fields pairing an edition and festival identifier with Facebook credentials.
 */
package com.briterio.login.model.model;

public class LoginUser {

    public String editionIdentifier;
    public String festivalIdentifier;

    public String facebook_access_token;
    public String facebook_uid;
}
