package obvatia.dto.ra;

import java.io.Serializable;

/**
 * Relief Driver DTO of the ra domain, as its callers use it.
 */
public class ReliefDriverDTO implements Serializable {

	public static final String ReliefDriverMapper = "ReliefDriverMapper";

	private static final long serialVersionUID = 1L;


	public ReliefDriverDTO() {
	}
}
