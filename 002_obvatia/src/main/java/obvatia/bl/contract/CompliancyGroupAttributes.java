package obvatia.bl.contract;

/**
 * A contract attribute that the compliancy of a contract takes into account (of an attribute group); the compliancy
 * dialog shows it beside the attributes available.
 */
public class CompliancyGroupAttributes extends ContractAttribute {

	private static final long serialVersionUID = 1L;

	private Contract contract;

	public CompliancyGroupAttributes(long id) {
		setID(id);
	}

	public Contract getContract() {
		return contract;
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}
}
