package com.welveto.bean;

/**
 * Element type of JsonUtil.userWebListJson, which nothing calls; no values are read.
 */
public class UserWebBean {

}
