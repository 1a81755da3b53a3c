/*
 * Builds a User by setting name, email and user id through chained calls; build returns the same
 * User each time, so later calls still change it.
 */
package com.synevik.library.model;

public class UserBuilder {

    private User user;

    public UserBuilder() {
        this.user = new User();
    }

    public User build() {
        return user;
    }

    public UserBuilder withName(String value) {
        this.user.setName(value);
        return this;
    }

    public UserBuilder withEmail(String value) {
        this.user.setEmail(value);
        return this;
    }

    public UserBuilder withUserId(String value) {
        this.user.setUserId(value);
        return this;
    }
}
