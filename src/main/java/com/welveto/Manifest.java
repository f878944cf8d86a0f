/*
 * Holds the custom push-message permission name as a compile-time string constant.
 */
package com.welveto;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest { 
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE="com.welveto.permission.JPUSH_MESSAGE";
    }
}
