/*
 * Summarises a customer's special scans on a batch as a PersistentObject. It holds the client IDs
 * in the batch and those with special scans, the customer's name and number, a needed box count, a
 * count of CDNs and a total of special scans.
 */
package obvatia.dto.pwb;

import java.util.List;
import obvatia.bl.PersistentObject;

public class DTOCustomerSpecialScansOnBatch extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Both lists are stored as given, not copied, and the total of special scans is set on its
	 * own, so a list of 3 client IDs can sit beside a total of 5.
	 */
	private List<Long> clientsInBatch;
	private List<Long> clientsSpecialScans;
	private String customerName;
	private long customerNumber;
	/**
	 * Needed boxes is 0 until set, and no count here is derived from the others.
	 */
	private int neededBoxes;
	private int numberOfCDNs;
	private int totalCustomerSpecialScans;

	public DTOCustomerSpecialScansOnBatch(long id) {
		super(id);
	}

	public void setClientsInBatch(List<Long> clientsInBatch) {
		this.clientsInBatch = clientsInBatch;
	}

	public List<Long> getClientsSpecialScans() {
		return clientsSpecialScans;
	}

	public void setClientsSpecialScans(List<Long> clientsSpecialScans) {
		this.clientsSpecialScans = clientsSpecialScans;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public int getNeededBoxes() {
		return neededBoxes;
	}

	public void setNeededBoxes(int neededBoxes) {
		this.neededBoxes = neededBoxes;
	}

	public void setNumberOfCDNs(int numberOfCDNs) {
		this.numberOfCDNs = numberOfCDNs;
	}

	public void setTotalCustomerSpecialScans(int totalCustomerSpecialScans) {
		this.totalCustomerSpecialScans = totalCustomerSpecialScans;
	}
}
