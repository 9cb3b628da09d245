/*
 * Points the app at the stand-in servers: rewrites the https://*.example host of every public
 * String URL field of Api to the stand-in's http://127.0.0.1:<port>. Run it after the app has
 * started (MyApplication's Api.updateUrlEnv sets the real hosts again).
 */
package com.tortavo.stubserver;

import com.tortavo.classcommonlib.api.Api;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ApiPointer {

    public static void pointAt(String baseUrl) {
        for (Field field : Api.class.getFields()) {
            if (field.getType() != String.class || !Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                String value = (String) field.get(null);
                if (value != null) {
                    field.set(null, value.replaceFirst("^https://[^/]*\\.example", baseUrl));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
