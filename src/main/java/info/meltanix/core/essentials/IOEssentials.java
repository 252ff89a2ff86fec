package info.meltanix.core.essentials;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.UUID;

/**
 * Static helpers for files, settings lines and downloads.
 */
public class IOEssentials {

	/**
	 * The file's text read as UTF-8, or null when it is missing or unreadable.
	 */
	public static String readString(File f) {
		return readString(f, "UTF-8");
	}

	/**
	 * An unknown charset name raises UnsupportedEncodingException, which is an IOException, so it
	 * also gives null.
	 */
	public static String readString(File f, String charset) {
		try {
			return new String(Files.readAllBytes(f.toPath()), charset);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Writes the text as UTF-8, replacing the file.
	 */
	public static void write(String text, File f) {
		try {
			// A failure is printed, not thrown, so callers carry on as if the file were written.
			Files.write(f.toPath(), text.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The rest of the first line that starts with key, or null when no line does.
	 */
	public static String fetchValue(File f, String key) {
		// A missing file and a file without the key both give null.
		String text = readString(f);
		if (text == null)
			return null;
		for (String line : StringEssentials.splitLines(text)) {
			// This is a plain prefix test, so the key should include its separator. With "port="
			// on the line "port=3025" it gives "3025". The value is not trimmed.
			if (line.startsWith(key))
				return line.substring(key.length());
		}
		return null;
	}

	/**
	 * A file with a random name in the temp folder. The file is not created.
	 */
	public static File getRandomTempFile() {
		// A UUID name makes a clash with an existing file unlikely.
		return new File(System.getProperty("java.io.tmpdir"), UUID.randomUUID().toString() + ".tmp");
	}

	public static URL toURL(String s) {
		try {
			// A malformed string gives null, so callers test for null instead of catching.
			return new URL(s);
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/**
	 * Saves what the URL serves into f. On any failure f is left unwritten.
	 */
	public static void download(File f, URL url) {
		try {
			InputStream in = url.openStream();
			// The whole body is held in memory and written only after it has been read, so a
			// failed read leaves f untouched.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1)
					out.write(buffer, 0, n);
			} finally {
				// Closed in finally, so the stream is released even when reading fails.
				in.close();
			}
			// Replaces any existing content of f.
			Files.write(f.toPath(), out.toByteArray());
		} catch (Exception e) {}
	}

	/**
	 * True when a network interface other than loopback is up. No outside host is contacted.
	 */
	public static boolean gotInternetConnection() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
				NetworkInterface ni = interfaces.nextElement();
				// Only local interface state is checked, so a true result does not prove any
				// outside host can be reached.
				if (ni.isUp() && !ni.isLoopback())
					return true;
			}
		} catch (Exception e) {}
		return false;
	}
}
