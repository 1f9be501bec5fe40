/*
 * Holds a contact from a social network with an invitation flag, builds a short display name,
 * strips a prefix off the identifier and orders contacts by first name.
 */
package com.sydetec.android.sdk.model;

import java.util.Comparator;

public class UserSocial {

    public String socialIdentifier;
    public String firstName;
    public String lastName;
    public String avatarArtworkURLString;
    public boolean hasBeenInvited;

    public UserSocial(String socialIdentifier, String firstName, String lastName, String avatarArtworkURLString, boolean hasBeenInvited) {
        this.socialIdentifier = socialIdentifier;
        this.firstName = firstName;
        this.lastName = lastName;
        this.avatarArtworkURLString = avatarArtworkURLString;
        this.hasBeenInvited = hasBeenInvited;
    }

    /**
     * Throws if either name is null or empty; "anna" and "smith" give "Anna S.".
     */
    public String getNameAndLastNameInitial() {
        return Character.toUpperCase(firstName.charAt(0)) + firstName.substring(1) + " " +
                Character.toUpperCase(lastName.charAt(0)) + ".";
    }

    public void setHasBeenInvited(boolean hasBeenInvited) {
        this.hasBeenInvited = hasBeenInvited;
    }

    public String getNetworkId() {

        // Returns the second colon-separated part: "x:123" gives "123" and "a:b:c" gives "b". An
        // identifier without a colon is returned whole.
        return socialIdentifier.contains(":")?socialIdentifier.split(":")[1]:socialIdentifier;

    }

    public static FirstNameComparator getFirstNameComparator() {
        return new FirstNameComparator();
    }

    public static class FirstNameComparator implements Comparator<UserSocial> {

        @Override
        public int compare(UserSocial lhs, UserSocial rhs) {

            // Null users and null first names both compare as "", so they sort first and equal to
            // each other; the comparison ignores case.
            String lFirstName = lhs==null?"":lhs.firstName==null?"":lhs.firstName;
            String rFirstName = rhs==null?"":rhs.firstName==null?"":rhs.firstName;
            int result = lFirstName.compareToIgnoreCase(rFirstName);
            return result;
        }

    }

}
