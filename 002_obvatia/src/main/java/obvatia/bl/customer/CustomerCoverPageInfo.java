package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * The name and address that a customer's invoice cover page is sent to; its ID is the customer's
 * ID (one cover page info per customer).
 */
public class CustomerCoverPageInfo extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/** 'I' while the info is not stored yet */
	private char dbFlag = ' ';
	private String name;
	private Address address = new Address();

	public CustomerCoverPageInfo() {
	}

	public CustomerCoverPageInfo(long customerID) {
		super(customerID);
	}

	public char getDBFlag() {
		return dbFlag;
	}

	public void setDBFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}
}
