package com.dorvito.function.videocache;

/**
 * What is known of a source: its url, its length in bytes (-1 when the server did not say) and its
 * content type (may be null).
 */
public class SourceInfo {
	public final String url;
	public final long length;
	public final String mime;

	public SourceInfo(String url, long length, String mime) {
		this.url = url;
		this.length = length;
		this.mime = mime;
	}
}
