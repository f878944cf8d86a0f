package com.welveto.common.widget;

import java.util.List;


/**
 * 照片集实体
 */
public class ImageBucket {
	/** 图片集内的照片数量 */
	public int count = 0;
	/** 图片集名称 */
	public String bucketName;
	/**包含的照片实体列表 */
	public List<ImageItem> imageList;
}
