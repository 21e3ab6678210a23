package com.welveno.s3vote;

/**
 * Plain holder for one list entry; fields are public, so getters and setters are optional and add
 * no checks or defaults.
 */
public class DataAdapter {

	public String ImageURL;
	public String ImageTitle;
	public String Url;

	/**
	 * @return The imageUrl
	 */
	public String getImageUrl() {
		// Returns whatever was last stored, including null when never set.
		return ImageURL;
	}

	/**
	 * @param imageServerUrl
	 *            The imageUrl to set
	 */
	public void setImageUrl(String imageServerUrl) {
		this.ImageURL = imageServerUrl;
	}

	/**
	 * @return The imageTitle
	 */
	public String getImageTitle() {
		return ImageTitle;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String link) {
		this.Url = link;
	}

	/**
	 * @param Imagetitlename
	 *            The imageTitle to set
	 */
	public void setImageTitle(String Imagetitlename) {
		this.ImageTitle = Imagetitlename;
	}
}
