package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Web User Reset Password of the customer domain, as its callers use it.
 */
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
