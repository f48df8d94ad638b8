/*
 * Adds nothing to Client; both constructors forward their arguments to the matching Client
 * constructors.
 */
package obvatia.bl.pwb;

public class ClientLink extends Client {

	private static final long serialVersionUID = 1L;


	public ClientLink(long id) {
		super(id);
	}

	public ClientLink(long id, boolean flag) {
		super(id, flag);
	}
}
