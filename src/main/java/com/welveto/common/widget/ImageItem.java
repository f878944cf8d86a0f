package com.welveto.common.widget;

import java.io.Serializable;

/**
 * 照片实体类
 * 
 */
public class ImageItem implements Serializable {
	/*
	 * 照片ID
	 */
	public String imageId;
	/*
	 * 照片缩略图地址
	 */
	public String thumbnailPath;
	/*
	 * 照片本地存储路径
	 */
	public String imagePath;
	/*
	 * 照片是否被选中
	 */
	public boolean isSelected = false;

}
