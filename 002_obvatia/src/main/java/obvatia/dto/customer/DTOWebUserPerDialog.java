package obvatia.dto.customer;

import java.io.Serializable;

/**
 * A web user that has a web dialog in its menu: the login name and the user's name.
 */
public class DTOWebUserPerDialog implements Serializable {

	private static final long serialVersionUID = 1L;

	private String loginName;
	private String name;

	public DTOWebUserPerDialog() {
	}

	public DTOWebUserPerDialog(String loginName, String name) {
		this.loginName = loginName;
		this.name = name;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getName() {
		return name;
	}
}
