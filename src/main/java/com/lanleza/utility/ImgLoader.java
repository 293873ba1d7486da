package com.lanleza.utility;

import com.nostra13.universalimageloader.core.ImageLoader;

/** Second Universal Image Loader instance of the app (configured by CommonFunctions.initImgLoader). */
public class ImgLoader extends ImageLoader {

	private volatile static ImgLoader instance;

	public static ImgLoader getInstance() {
		if (instance == null) {
			synchronized (ImgLoader.class) {
				if (instance == null)
					instance = new ImgLoader();
			}
		}
		return instance;
	}

	protected ImgLoader() {
	}
}
