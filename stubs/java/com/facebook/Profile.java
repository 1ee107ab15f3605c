/*
 * Stand-in for the Facebook SDK's Profile: the logged-in user's id and names, kept in memory.
 * The stand-in also keeps the login's email here, for the Graph "me" answer.
 */
package com.facebook;

public final class Profile {
    private static volatile Profile currentProfile = null;

    private final String id;
    private final String firstName;
    private final String lastName;
    private final String email;

    public Profile(String id, String firstName, String lastName, String email) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /** First and last name joined by a space. */
    public String getName() {
        // The SDK's Profile returns a stored name rather than joining these.
        return (firstName + " " + lastName).trim();
    }

    public String getEmail() {
        return email;
    }
}
