/*
 * Fixed settings for the photo grid: three columns, padding, the DCIM album folder and accepted
 * image extensions.
 */
package com.ixtevan.airgesturegallery.util;

import java.util.Arrays;
import java.util.List;

public class AppConstant {

	public static final int NUM_OF_COLUMNS = 3;
	public static final float GRID_PADDING = 0.5f;
	public static final String PHOTO_ALBUM = "DCIM";
	public static final List<String> FILE_EXTN = Arrays.asList("jpg","jpeg", "png");
}
