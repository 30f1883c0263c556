/*
 * User contract on top of GroupLike, with profile, status and role accessors plus two enums that
 * map text values to constants.
 */
package com.vmware.socialcast.model;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public interface User extends GroupLike {

    public static enum Role {
        MEMBER("member"),
        EXTERNAL_CONTRIBUTOR("external_contributor"),
        TENANT_ADMIN("tenant_admin");

        /**
         * The text form used for parsing and returned by toString, such as "tenant_admin".
         */
        private final String value;

        Role(String v) {
            value = v;
        }

        @Override
        public String toString() {
            return value;
        }

        /**
         * Matches ignoring case, so "Tenant_Admin" gives TENANT_ADMIN; null or unknown text gives
         * null.
         */
        public static Role fromValue(String v) {
            if (v != null) {
                for (Role r : Role.values()) {
                    if (v.equalsIgnoreCase(r.value)) {
                        return r;
                    }
                }
            }
            return null;
        }
    }

    public static enum UserType {
        USER("User"),
        EXTERNAL_SYSTEM("ExternalSystem");

        private final String label;

        /**
         * Matches exactly, with case, so "user" gives null while "User" gives USER.
         */
        public static UserType fromLabel(String value) {
            for (UserType type : UserType.values()) {
                if (type.label.toString().equals(value)) {
                    return type;
                }
            }

            return null;
        }

        UserType(String label) {
            this.label = label;
        }
    }

    @Override
    boolean isReadOnly();

    String getName2();
    
    /**
     * Returns the user as a list of name-value pairs.
     */
    List<BasicNameValuePair> getParams ();

    @Override
    String getId();

    @Override
    String getName();

    String getUsername();

    Avatar getProfile();

    Boolean isOutOfOffice();

    Boolean isTerminated();

    Boolean isActive();

    UserType getUserType();

    Role getRole();
    
    boolean isGroupChatEnabled();
    
    String getJobTitle();

}
