package com.dorvito.function.videocache;

import android.content.Context;

import com.dorvito.function.videocache.file.FileNameGenerator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A local HTTP server on 127.0.0.1 that a media player reads a remote video through. The first
 * request for a url starts one download of it into the cache folder (StorageUtils), and every
 * request, with or without a Range, is served from that file as it grows; a range far beyond the
 * downloaded part is read straight from the source. A finished file is handed to the player as a
 * local path.
 */
public class HttpProxyCacheServer {

	private static final String HOST = "127.0.0.1";
	/** A range that starts this far beyond the downloaded bytes is read from the source directly. */
	private static final long DIRECT_READ_GAP = 2 * 1024 * 1024;
	private static final int BUFFER_SIZE = 8192;

	private final File cacheDir;
	private final ServerSocket serverSocket;
	private final ExecutorService workers = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "video-cache");
			thread.setDaemon(true);
			return thread;
		}
	});
	private final Map<String, CachedUrl> cachedUrls = new HashMap<String, CachedUrl>();

	/** The cache file of a url: the MD5 of the url plus the extension of its path. */
	private final FileNameGenerator fileNames = new FileNameGenerator() {
		@Override
		public String generate(String url) {
			int query = url.indexOf('?');
			String path = query >= 0 ? url.substring(0, query) : url;
			int slash = path.lastIndexOf('/');
			int dot = path.lastIndexOf('.');
			String extension = dot > slash && path.length() - dot <= 5 ? path.substring(dot) : "";
			return md5(url) + extension;
		}
	};

	public HttpProxyCacheServer(Context context) {
		cacheDir = StorageUtils.getIndividualCacheDirectory(context);
		ServerSocket socket = null;
		try {
			socket = new ServerSocket(0, 16, InetAddress.getByName(HOST));
		} catch (IOException e) {
			e.printStackTrace();
		}
		serverSocket = socket;
		if (socket != null) {
			workers.execute(new Runnable() {
				@Override
				public void run() {
					acceptClients();
				}
			});
		}
	}

	/**
	 * The address the player should open for url: the cached file when complete, else this
	 * server's url for it. Anything that is not http(s), and every url when the server could not
	 * start, is returned unchanged.
	 */
	public String getProxyUrl(String url) {
		if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
			return url;
		}
		File file = new File(cacheDir, fileNames.generate(url));
		if (file.exists()) {
			return file.getAbsolutePath();
		}
		if (serverSocket == null) {
			return url;
		}
		try {
			return "http://" + HOST + ":" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return url;
		}
	}

	private void acceptClients() {
		while (!serverSocket.isClosed()) {
			try {
				final Socket socket = serverSocket.accept();
				workers.execute(new Runnable() {
					@Override
					public void run() {
						handle(socket);
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void handle(Socket socket) {
		try {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			String requestLine = readLine(in);
			String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
			if (parts.length < 2 || !parts[1].startsWith("/")) {
				return;
			}
			long[] range = null;
			String line;
			while ((line = readLine(in)) != null && line.length() > 0) {
				int colon = line.indexOf(':');
				if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Range")) {
					range = parseRange(line.substring(colon + 1).trim());
				}
			}
			String url = URLDecoder.decode(parts[1].substring(1), "UTF-8");
			OutputStream out = new BufferedOutputStream(socket.getOutputStream());
			cachedUrl(url).serve(range, "HEAD".equals(parts[0]), out);
			out.flush();
		} catch (Exception e) {
			// The player went away, or the source failed; the player asks again.
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private synchronized CachedUrl cachedUrl(String url) {
		CachedUrl cached = cachedUrls.get(url);
		if (cached == null) {
			cached = new CachedUrl(url);
			cachedUrls.put(url, cached);
		}
		return cached;
	}

	/**
	 * One header line (without CR LF), or null at the end of the stream.
	 */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1 && b != '\n') {
			if (b != '\r') {
				line.write(b);
			}
		}
		if (b == -1 && line.size() == 0) {
			return null;
		}
		return line.toString("ISO-8859-1");
	}

	/**
	 * "bytes=a-b" gives {a, b}, "bytes=a-" gives {a, -1}, the suffix form "bytes=-n" gives {-1, n};
	 * anything else null.
	 */
	private static long[] parseRange(String value) {
		if (!value.startsWith("bytes=")) {
			return null;
		}
		String spec = value.substring(6);
		int comma = spec.indexOf(',');
		if (comma >= 0) {
			spec = spec.substring(0, comma);
		}
		int dash = spec.indexOf('-');
		if (dash < 0) {
			return null;
		}
		try {
			String from = spec.substring(0, dash).trim();
			String to = spec.substring(dash + 1).trim();
			if (from.length() == 0) {
				return to.length() == 0 ? null : new long[] { -1, Long.parseLong(to) };
			}
			return new long[] { Long.parseLong(from), to.length() == 0 ? -1 : Long.parseLong(to) };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return String.valueOf(text.hashCode() & 0xffffffffL);
		}
	}

	/**
	 * The cache of one url: a partial file that one download fills from its end, renamed to the
	 * final name when complete. Readers wait on this object for more bytes.
	 */
	private final class CachedUrl {
		private final String url;
		private final File file;
		private final File partial;
		private SourceInfo info;
		private long available;
		private boolean complete;
		private boolean fetching;

		CachedUrl(String url) {
			this.url = url;
			file = new File(cacheDir, fileNames.generate(url));
			partial = new File(cacheDir, file.getName() + ".download");
			if (file.exists()) {
				complete = true;
				available = file.length();
				info = new SourceInfo(url, available, URLConnection.guessContentTypeFromName(file.getName()));
			} else {
				available = partial.exists() ? partial.length() : 0;
			}
		}

		private synchronized void startFetch() {
			if (complete || fetching) {
				return;
			}
			fetching = true;
			workers.execute(new Runnable() {
				@Override
				public void run() {
					fetch();
				}
			});
		}

		/**
		 * Downloads the rest of the source into the partial file (all of it when the server does not
		 * honour the Range).
		 */
		private void fetch() {
			HttpSource source = new HttpSource(url);
			RandomAccessFile out = null;
			try {
				long offset;
				synchronized (this) {
					offset = available;
				}
				source.open(offset);
				long start = source.offset();
				out = new RandomAccessFile(partial, "rw");
				out.setLength(start);
				out.seek(start);
				synchronized (this) {
					available = start;
					info = source.info();
					notifyAll();
				}
				byte[] buffer = new byte[BUFFER_SIZE];
				int n;
				while ((n = source.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					synchronized (this) {
						available += n;
						notifyAll();
					}
				}
				out.close();
				out = null;
				synchronized (this) {
					if ((info.length < 0 || available == info.length) && partial.renameTo(file)) {
						complete = true;
						info = new SourceInfo(url, available, info.mime);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				try {
					source.close();
				} catch (ProxyCacheException e) {
					e.printStackTrace();
				}
				synchronized (this) {
					fetching = false;
					notifyAll();
				}
			}
		}

		void serve(long[] range, boolean headOnly, OutputStream out) throws Exception {
			startFetch();
			SourceInfo known;
			synchronized (this) {
				while (info == null && fetching) {
					wait();
				}
				known = info;
			}
			if (known == null) {
				out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
				return;
			}
			long total = known.length;
			boolean bounded = total >= 0;
			boolean partialReply = range != null && bounded;
			long start = 0;
			long end = total - 1;
			if (partialReply) {
				if (range[0] < 0) {
					start = Math.max(0, total - range[1]);
				} else {
					start = range[0];
					if (range[1] >= 0) {
						end = Math.min(range[1], total - 1);
					}
				}
				if (start >= total || start > end) {
					out.write(("HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */" + total
							+ "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
					return;
				}
			}

			StringBuilder head = new StringBuilder();
			head.append(partialReply ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
			head.append("Accept-Ranges: bytes\r\n");
			if (bounded) {
				head.append("Content-Length: ").append(end - start + 1).append("\r\n");
				if (partialReply) {
					head.append("Content-Range: bytes ").append(start).append('-').append(end).append('/').append(total)
							.append("\r\n");
				}
			}
			if (known.mime != null) {
				head.append("Content-Type: ").append(known.mime).append("\r\n");
			}
			head.append("Connection: close\r\n\r\n");
			out.write(head.toString().getBytes("ISO-8859-1"));
			if (headOnly) {
				return;
			}

			long last = bounded ? end : Long.MAX_VALUE;
			boolean far;
			synchronized (this) {
				far = !complete && start > available + DIRECT_READ_GAP;
			}
			if (!far || !copyFromSource(start, last, out)) {
				copyFromCache(start, last, out);
			}
		}

		/**
		 * Writes bytes start..last (inclusive) as the download provides them; with an unknown length
		 * until the download ends.
		 */
		private void copyFromCache(long start, long last, OutputStream out) throws Exception {
			RandomAccessFile in = null;
			byte[] buffer = new byte[BUFFER_SIZE];
			long pos = start;
			try {
				while (pos <= last) {
					long limit;
					synchronized (this) {
						while (available <= pos && !complete && fetching) {
							wait(1000);
						}
						if (available <= pos) {
							if (complete) {
								break;
							}
							throw new IOException("download of " + url + " stopped");
						}
						limit = available;
						if (in == null) {
							in = new RandomAccessFile(complete ? file : partial, "r");
						}
					}
					long want = Math.min(Math.min(buffer.length, limit - pos), last - pos + 1);
					in.seek(pos);
					int n = in.read(buffer, 0, (int) want);
					if (n <= 0) {
						synchronized (this) {
							wait(100);
						}
						continue;
					}
					out.write(buffer, 0, n);
					pos += n;
				}
			} finally {
				if (in != null) {
					in.close();
				}
			}
		}

		/**
		 * Writes bytes start..last straight from the source; false, with nothing written, when the
		 * source cannot start there.
		 */
		private boolean copyFromSource(long start, long last, OutputStream out) throws Exception {
			HttpSource source = new HttpSource(url);
			try {
				source.open(start);
				if (source.offset() != start) {
					return false;
				}
				byte[] buffer = new byte[BUFFER_SIZE];
				long remaining = last - start + 1;
				int n;
				while (remaining > 0 && (n = source.read(buffer)) != -1) {
					int count = (int) Math.min(n, remaining);
					out.write(buffer, 0, count);
					remaining -= count;
				}
				return true;
			} finally {
				source.close();
			}
		}
	}

	/**
	 * The remote video over HTTP, opened at an offset with a Range request.
	 */
	private static final class HttpSource implements Source {
		private final String url;
		private HttpURLConnection connection;
		private InputStream input;
		private long offset;
		private SourceInfo info;

		HttpSource(String url) {
			this.url = url;
		}

		@Override
		public void open(long offset) throws ProxyCacheException {
			try {
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(30000);
				connection.setRequestProperty("Accept-Encoding", "identity");
				if (offset > 0) {
					connection.setRequestProperty("Range", "bytes=" + offset + "-");
				}
				int code = connection.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
					throw new ProxyCacheException("Response " + code + " for " + url);
				}
				this.offset = code == HttpURLConnection.HTTP_PARTIAL ? offset : 0;
				long total = -1;
				String contentRange = connection.getHeaderField("Content-Range");
				String contentLength = connection.getHeaderField("Content-Length");
				if (contentRange != null && contentRange.lastIndexOf('/') >= 0) {
					total = parseLong(contentRange.substring(contentRange.lastIndexOf('/') + 1));
				} else if (contentLength != null) {
					long length = parseLong(contentLength);
					total = length < 0 ? -1 : this.offset + length;
				}
				info = new SourceInfo(url, total, connection.getContentType());
				input = new BufferedInputStream(connection.getInputStream());
			} catch (IOException e) {
				throw new ProxyCacheException("Error opening " + url, e);
			}
		}

		@Override
		public int read(byte[] buffer) throws ProxyCacheException {
			try {
				return input.read(buffer);
			} catch (IOException e) {
				throw new ProxyCacheException("Error reading " + url, e);
			}
		}

		@Override
		public long length() throws ProxyCacheException {
			return info == null ? -1 : info.length;
		}

		@Override
		public void close() throws ProxyCacheException {
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				throw new ProxyCacheException("Error closing " + url, e);
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}

		/** Where the reply starts: the requested offset, or 0 when the server ignored the Range. */
		long offset() {
			return offset;
		}

		SourceInfo info() {
			return info;
		}

		private static long parseLong(String text) {
			try {
				return Long.parseLong(text.trim());
			} catch (NumberFormatException e) {
				return -1;
			}
		}
	}
}
