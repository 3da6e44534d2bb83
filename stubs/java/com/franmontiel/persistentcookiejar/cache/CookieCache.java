/*
 * Stand-in for PersistentCookieJar's in-memory cookie store (no registry here serves it).
 */
package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;

import okhttp3.Cookie;

public interface CookieCache extends Iterable<Cookie> {
    /** Adds the cookies, each replacing a kept one of the same name, domain and path. */
    void addAll(Collection<Cookie> cookies);
}
