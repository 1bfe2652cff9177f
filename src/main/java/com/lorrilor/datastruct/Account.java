/*
 * Plain holder with getters and setters and no checks. It carries the provider code, the id the
 * provider gives the account, the name, the mail, and the image and cover as raw bytes.
 */
package com.lorrilor.datastruct;

/**
 * The signed-in social account, one row of table SocialAccount. access_token is not stored there.
 */
public class Account {
    private long id = -1; // -1 lets the table pick the id
    private int account_type; // an AccountType value
    /**
     * The provider-side account id, which is separate from the row id in id.
     */
    private String account_id;
    private String name;
    private String mail;
    /**
     * Image bytes as stored, kept with no decoding.
     */
    private byte[] image;
    private byte[] cover;
    private String access_token;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getAccount_type() {
        return account_type;
    }

    public void setAccount_type(int account_type) {
        this.account_type = account_type;
    }

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public byte[] getCover() {
        return cover;
    }

    public void setCover(byte[] cover) {
        this.cover = cover;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }
}
