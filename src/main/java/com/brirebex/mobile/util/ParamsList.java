/*
 * Carries a download delegate, a request URL and a target file name as one object. The three
 * values are set only in the constructor and read back through getters.
 */
package com.brirebex.mobile.util;

import java.net.URL;

public class ParamsList {

	private SWDownloadManagerDelegate delegate;
	private URL urlRequest;
	private String file;

	public ParamsList(SWDownloadManagerDelegate delegate, URL urlRequest, String file) {
		super();
		this.delegate = delegate;
		this.urlRequest = urlRequest;
		this.file = file;
	}

	public SWDownloadManagerDelegate getDelegate() {
		return delegate;
	}

	public URL getUrlRequest() {
		return urlRequest;
	}

	public String getFile() {
		return file;
	}

}
