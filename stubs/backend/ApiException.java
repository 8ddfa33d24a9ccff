/*
 * Backend replacement for this project's tests and start command, written for this project.
 */
package backend;

/**
 * A refused request: answered as the envelope {"error": error, "info": info} with no data.
 */
public class ApiException extends Exception {

	private static final long serialVersionUID = 1L;

	public final String error;
	public final String info;

	public ApiException(String error, String info) {
		super(error + " " + info);
		this.error = error;
		this.info = info;
	}

	/** A refusal by a business rule (BackendServer.ERR_REFUSED). */
	public static ApiException refused(String info) {
		return new ApiException(BackendServer.ERR_REFUSED, info);
	}
}
