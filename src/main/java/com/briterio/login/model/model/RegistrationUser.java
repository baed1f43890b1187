/*
 * Plain fields combining a user profile, Facebook credentials, and festival and edition
 * identifiers.
 */
package com.briterio.login.model.model;

public class RegistrationUser {
    public String lastname;

    public String firstname;

    public String email;

    public String gender;

    public String facebookToken;

    public String facebookUid;

    public String festivalIdentifier;
    public String editionIdentifier;
}
