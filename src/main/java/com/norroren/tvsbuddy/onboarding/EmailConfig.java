package com.norroren.tvsbuddy.onboarding;

/**
 * Email account credentials.
 */
public class EmailConfig {
    // Email address
    public static final String EMAIL = "sender@mail.example";
    //Email password
    public static final String PASSWORD = "EMAIL_PASSWORD_PLACEHOLDER";
}
