/*
 * Immutable record of six user attributes, fixed in the constructor and read back through plain
 * getters; age and creation time are kept as strings.
 */
package com.g.is;

/**
 * The signed-in user's details that a BaseUserSession hands to the report engine.
 */
public class UserInfo {
    private final String userId;
    private final String gender;
    private final String createTime;
    private final String yid;
    private final boolean isTravel;
    private final String age;

    /**
     * Values are stored as given, with no checks, so a null argument comes back unchanged from its
     * getter.
     */
    public UserInfo(String userId, String gender, String createTime, String yid, boolean isTravel, String age) {
        this.userId = userId;
        this.gender = gender;
        this.createTime = createTime;
        this.yid = yid;
        this.isTravel = isTravel;
        this.age = age;
    }

    public String getUserId() {
        return userId;
    }

    public String getGender() {
        return gender;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getYid() {
        return yid;
    }

    /**
     * The boolean getter is named getIsTravel rather than isTravel.
     */
    public boolean getIsTravel() {
        return isTravel;
    }

    public String getAge() {
        return age;
    }
}
