/*
 * Serializable class with only a version id and a no-argument constructor; it holds no data.
 */
package obvatia.bl.contract;

import java.io.Serializable;

public class EDI_I_ContractPO implements Serializable {

	private static final long serialVersionUID = 1L;


	public EDI_I_ContractPO() {
	}
}
