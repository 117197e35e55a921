/*
 * Carries the user returned after verification. Gson fills it, and the SerializedName annotations
 * map the keys api_key, promotion_code and gre_birthday onto the camel-case fields. Every field is
 * read through getters only, and nothing here checks that any field is present.
 */
package models;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user as the server sends it after verification.
 */
public final class User {
    private String name;
    private String mobile;
    @SerializedName("api_key")
    private String apiKey;
    private String email;
    private String birthday;
    @SerializedName("promotion_code")
    private String promotionCode;
    @SerializedName("gre_birthday")
    private String greBirthday;

    public final String getName() {
        return this.name;
    }

    public final String getMobile() {
        return this.mobile;
    }

    public final String getApiKey() {
        return this.apiKey;
    }

    public final String getEmail() {
        return this.email;
    }

    public final String getBirthday() {
        return this.birthday;
    }

    public final String getPromotionCode() {
        return this.promotionCode;
    }

    public final String getGreBirthday() {
        return this.greBirthday;
    }
}
