/*
 * Exposes one permission name as a string constant inside a nested permission class.
 */
package com.telsario.chatreader;

public final class Manifest {
    public static final class permission {
        public static final String chatreader="getui.permission.GetuiService.com.hzpz.chatreader";
    }
}
