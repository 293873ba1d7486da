// Stand-in for the Facebook SDK: a link to share (url, description, title).
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {
	private final Uri contentUrl;
	private final String contentDescription;
	private final String contentTitle;

	/**
	 * The stub stores the url, description and title but gives no way to read them back, unlike
	 * the SDK's ShareLinkContent, which has getters for them.
	 */
	private ShareLinkContent(Builder builder) {
		contentUrl = builder.contentUrl;
		contentDescription = builder.contentDescription;
		contentTitle = builder.contentTitle;
	}

	public static final class Builder {
		private Uri contentUrl;
		private String contentDescription;
		private String contentTitle;

		public Builder setContentUrl(Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}

		public Builder setContentDescription(String contentDescription) {
			this.contentDescription = contentDescription;
			return this;
		}

		public Builder setContentTitle(String contentTitle) {
			this.contentTitle = contentTitle;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}
