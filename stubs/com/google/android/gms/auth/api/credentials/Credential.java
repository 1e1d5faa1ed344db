/*
 * Stand-in for Google Play services' com.google.android.gms.auth.api.credentials.Credential: a saved
 * sign-in (an id, as an email, and its password).
 */
package com.google.android.gms.auth.api.credentials;

/**
 * Holds only the id, name and password, not the account type, picture or id tokens that the real
 * class also carries.
 */
public class Credential {

    private final String id;
    private final String name;
    private final String password;

    private Credential(String id, String name, String password) {
        this.id = id;
        this.name = name;
        this.password = password;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public static class Builder {
        private final String id;
        private String name;
        private String password;

        public Builder(String id) {
            this.id = id;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Credential build() {
            return new Credential(id, name, password);
        }
    }
}
