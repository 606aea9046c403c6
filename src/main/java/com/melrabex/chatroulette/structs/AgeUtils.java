package com.melrabex.chatroulette.structs;

/**
 * The signed-in member's account details that screens read (numeric id, account key, country
 * code), and the age rule the sign-up screens apply to a picked birthday.
 */
public class AgeUtils {
    private final long id;
    private final String key;
    public String countryCode;

    public AgeUtils(long id, String key, String countryCode) {
        this.id = id;
        this.key = key;
        this.countryCode = countryCode;
    }

    public long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    /** Whole years from the birthday (ms) until now, as profiles count them. */
    public static int getAge(long birthday) {
        return UserProfile.calculateAge(birthday);
    }
}
