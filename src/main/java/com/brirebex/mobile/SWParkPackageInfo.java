/*
 * Plain mutable holder for one park package's data, filled through its setters with no checking;
 * every field except fileSize starts null until set.
 */
package com.brirebex.mobile;

import android.graphics.Bitmap;

import com.brirebex.mobile.location.SWLocationF;

/**
 * A park package, as installed on the device or as offered by the web catalogue.
 */
public class SWParkPackageInfo {

	private String parkId;
	private String name;
	private String description;
	/**
	 * Kept as text; nothing here compares or orders revisions.
	 */
	private String revision;
	private SWLocationF geoEntrance;
	private String url;
	/**
	 * Starts at -1, so a package whose size was never set can be told apart from one whose size is
	 * 0.
	 */
	private int fileSize = -1;
	private String logoUrl;
	private String logo2xUrl;
	/**
	 * A decoded image set by a caller; nothing in this class loads it from logoUrl or logo2xUrl.
	 */
	private Bitmap logo;

	public String getParkId() {
		return parkId;
	}

	public void setParkId(String parkId) {
		this.parkId = parkId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRevision() {
		return revision;
	}

	public void setRevision(String revision) {
		this.revision = revision;
	}

	public SWLocationF getGeoEntrance() {
		return geoEntrance;
	}

	public void setGeoEntrance(SWLocationF geoEntrance) {
		this.geoEntrance = geoEntrance;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getLogo2xUrl() {
		return logo2xUrl;
	}

	public void setLogo2xUrl(String logo2xUrl) {
		this.logo2xUrl = logo2xUrl;
	}

	public Bitmap getLogo() {
		return logo;
	}

	public void setLogo(Bitmap logo) {
		this.logo = logo;
	}
}
