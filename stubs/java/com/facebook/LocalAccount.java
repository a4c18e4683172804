// Part of the Facebook SDK 4.x stand-in: the one local account that a log-in signs in, read from
// stubs/data/facebook_account.properties (relative to the working directory).
package com.facebook;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

final class LocalAccount {

    static final String FILE = "stubs/data/facebook_account.properties";

    /** The account with the given id (any id when null), or null when there is none. */
    static Properties load(String userId) {
        Properties account = new Properties();
        try (InputStream in = new FileInputStream(new File(FILE))) {
            account.load(in);
        } catch (IOException e) {
            return null;
        }
        String id = account.getProperty("id");
        if (id == null || (userId != null && !userId.equals(id))) {
            return null;
        }
        return account;
    }
}
