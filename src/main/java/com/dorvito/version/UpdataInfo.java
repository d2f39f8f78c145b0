package com.dorvito.version;

/**
 * The update server's description of the current release.
 */
public class UpdataInfo {
	private String version;
	private String url;
	private String description;
	/** "true" when users are to be asked to update. */
	private String open_updata;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getOpen_updata() {
		return open_updata;
	}

	public void setOpen_updata(String open_updata) {
		this.open_updata = open_updata;
	}
}
