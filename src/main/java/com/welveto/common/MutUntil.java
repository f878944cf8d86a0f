/*
 * String constants shared across the app, used as stored names.
 */
package com.welveto.common;

/**
 * 
 * @Description 常量工具类
 */
public class MutUntil {
	
    
	//图片地址文件名
	public static final String IMAGE_PATH = "image_path";
	public static final String SOFT_INFO = "soft_info";


}
