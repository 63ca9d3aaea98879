/*
 * Holds one user's account data as private fields reached through getters and setters, with no
 * validation or logic between them, and no defaults beyond Java's zero, false and null values. The
 * nested MemberDTOEntity carries a second group of fields, reached through memberDTO. Values are
 * stored exactly as given, so null strings and a null memberDTO are kept and later returned
 * unchanged.
 */
package com.dalnetra.module_base.model;

public class UserModel {

    private int enjoyTimes;
    private long gmtCreate;
    private long gmtModified;
    private String headImg;
    private int id;
    private boolean isInternetCelebrity;
    private boolean isNewuser;
    /**
     * Null until setMemberDTO is called, and getMemberDTO returns it without a null check, so
     * callers that read its fields must handle the case where it was never set.
     */
    private MemberDTOEntity memberDTO;
    private boolean memberExpired;
    private String mobile;
    private int saveMoney;
    private String token;
    private String userFrom;
    private String userId;

    /**
     * The accessors for isNewuser are named isNewuser and setNewuser, while those for
     * isInternetCelebrity are named isIsInternetCelebrity and setIsInternetCelebrity. Tools that
     * derive property names from accessors will see different name patterns for these two flags,
     * so renaming either pair can change how the flag is matched.
     */
    public boolean isNewuser() {
        return isNewuser;
    }

    public void setNewuser(boolean newuser) {
        isNewuser = newuser;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setIsInternetCelebrity(boolean isInternetCelebrity) {
        this.isInternetCelebrity = isInternetCelebrity;
    }

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    public void setUserFrom(String userFrom) {
        this.userFrom = userFrom;
    }

    public void setMemberDTO(MemberDTOEntity memberDTO) {
        this.memberDTO = memberDTO;
    }

    public void setEnjoyTimes(int enjoyTimes) {
        this.enjoyTimes = enjoyTimes;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMemberExpired(boolean memberExpired) {
        this.memberExpired = memberExpired;
    }

    public void setSaveMoney(int saveMoney) {
        this.saveMoney = saveMoney;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isIsInternetCelebrity() {
        return isInternetCelebrity;
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public String getUserFrom() {
        return userFrom;
    }

    public MemberDTOEntity getMemberDTO() {
        return memberDTO;
    }

    public int getEnjoyTimes() {
        return enjoyTimes;
    }

    public String getMobile() {
        return mobile;
    }

    public boolean isMemberExpired() {
        return memberExpired;
    }

    public int getSaveMoney() {
        return saveMoney;
    }

    public int getId() {
        return id;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    /**
     * This is a non-static inner class, so each instance is bound to an enclosing UserModel and
     * must be created as outer.new MemberDTOEntity(). Its only constructor takes that outer
     * instance, so there is no plain no-argument constructor.
     */
    public class MemberDTOEntity {
        private String icon;
        private String name;
        private int pricePerYear;
        private String key;
        private String info;

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPricePerYear(int pricePerYear) {
            this.pricePerYear = pricePerYear;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public String getIcon() {
            return icon;
        }

        public String getName() {
            return name;
        }

        public int getPricePerYear() {
            return pricePerYear;
        }

        public String getKey() {
            return key;
        }

        public String getInfo() {
            return info;
        }
    }
}
