package obvatia.dto.customer;

import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.dto.DTOCodeDesc;

public class DTOCustomer extends CustomerLink {

	private static final long serialVersionUID = 1L;

	private String defaultBUcode;
	private DTOCodeDesc dtoDefaultBU;
	private DTOCodeDesc dtoServiceTeam;

	public DTOCustomer(long id) {
		super(id);
	}

	public DTOCustomer(long id, long id2, String defaultBUcode, Currency currency) {
		this.defaultBUcode = defaultBUcode;
	}

	public String getDefaultBUcode() {
		return defaultBUcode;
	}

	public void setDefaultBUcode(String defaultBUcode) {
		this.defaultBUcode = defaultBUcode;
	}

	/** @return the customer's default business unit as ID, code and description, or null */
	public DTOCodeDesc getDTODefaultBU() {
		return dtoDefaultBU;
	}

	public void setDTODefaultBU(DTOCodeDesc dtoDefaultBU) {
		this.dtoDefaultBU = dtoDefaultBU;
	}

	/** @return the customer's service team as ID, code and description, or null */
	public DTOCodeDesc getDTOServiceTeam() {
		return dtoServiceTeam;
	}

	public void setDTOServiceTeam(DTOCodeDesc dtoServiceTeam) {
		this.dtoServiceTeam = dtoServiceTeam;
	}
}
