package com.welveto.module.push;

/**
 * 推送管理类
 */
public class PushManager {
    /**
     * 手机操作系统类型
     */
    public static final String OSTYPE = "0";
    /**
     * 推送ID
     */
    public static String TOKENID = "toekenID";
}
