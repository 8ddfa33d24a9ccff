/*
 * Backend replacement for this project's tests and start command, written for this project.
 */
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One parsed API request: its form fields, its uploaded files and, once the checks passed, the
 * account of its login code (null on paths that do without one).
 */
public class ApiRequest {

	/** An uploaded file part. */
	public static class Upload {
		public final String filename;
		public final byte[] bytes;

		Upload(String filename, byte[] bytes) {
			this.filename = filename;
			this.bytes = bytes;
		}
	}

	public final String path;
	final Map<String, String> params = new LinkedHashMap<String, String>();
	final Map<String, Upload> files = new LinkedHashMap<String, Upload>();

	/** The login code taken from device_code ("" when the device code carries none). */
	String loginCode = "";
	/** The account of the login code, or null. */
	Rows.Account account;

	ApiRequest(String path) {
		this.path = path;
	}

	/** The value sent for name, or "" when the field is absent. */
	public String param(String name) {
		String value = params.get(name);
		return value == null ? "" : value;
	}

	/** True when the field was sent at all (even empty). */
	public boolean has(String name) {
		return params.containsKey(name);
	}

	/** The trimmed value of name; refused with message when it is empty or absent. */
	public String required(String name, String message) throws ApiException {
		String value = param(name).trim();
		if (value.isEmpty()) {
			throw ApiException.refused(message);
		}
		return value;
	}

	/** A positive whole number, or def when the field is absent or not such a number. */
	public int positive(String name, int def) {
		try {
			int value = Integer.parseInt(param(name).trim());
			return value > 0 ? value : def;
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public Upload file(String name) {
		return files.get(name);
	}
}
