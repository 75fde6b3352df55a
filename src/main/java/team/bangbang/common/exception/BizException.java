/*
 * Checked exception for business failures, built from a message or a wrapped cause.
 */
package team.bangbang.common.exception;

/**
 * 业务异常
 */
public class BizException extends Exception {
	private static final long serialVersionUID = 1L;

	public BizException(String message) {
		super(message);
	}

	public BizException(Throwable cause) {
		super(cause);
	}
}
