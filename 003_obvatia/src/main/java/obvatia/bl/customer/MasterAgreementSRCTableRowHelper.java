package obvatia.bl.customer;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.util.ITableRowHelper;

/**
 * The cells of a master agreement in the master agreement search grid: ID, code, description,
 * owner, customer name and country description.
 */
public class MasterAgreementSRCTableRowHelper implements ITableRowHelper, Serializable {

	private static final long serialVersionUID = 1L;

	public ArrayList mapObjectToRow(Object object) {
		MasterAgreement masterAgreement = (MasterAgreement) object;
		ArrayList row = new ArrayList(6);
		row.add(Long.valueOf(masterAgreement.getID()));
		row.add(masterAgreement.getCode());
		row.add(masterAgreement.getDescription());
		row.add(masterAgreement.getOwner());
		row.add(masterAgreement.getCustomerLink() != null ? masterAgreement.getCustomerLink().getName() : null);
		row.add(masterAgreement.getCountry() != null ? masterAgreement.getCountry().getDescription() : null);
		return row;
	}
}
