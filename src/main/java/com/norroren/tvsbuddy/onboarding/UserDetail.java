package com.norroren.tvsbuddy.onboarding;

/**
 * Holder of the user's profile data; ProfileLogin only declares a field of this type.
 */
public class UserDetail {
}
