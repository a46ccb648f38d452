package com.zalvoza.com.doctor.models;

import java.io.Serializable;

/**
 * A login name kept in the login history file. Two entries are equal when their names are, so a
 * repeated login moves the name to the top instead of adding it twice.
 */
public class LoginHistoryEntity implements Serializable {

    private String loginName;

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LoginHistoryEntity)) return false;
        LoginHistoryEntity that = (LoginHistoryEntity) o;
        return loginName == null ? that.loginName == null : loginName.equals(that.loginName);
    }

    @Override
    public int hashCode() {
        return loginName == null ? 0 : loginName.hashCode();
    }
}
