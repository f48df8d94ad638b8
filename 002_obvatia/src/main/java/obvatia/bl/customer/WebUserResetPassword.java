/*
 * Holds a password reset token as a persistent object; it can only be built with an id, and the
 * token is set afterwards.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class WebUserResetPassword extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String token;

	public WebUserResetPassword(long id) {
		super(id);
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
