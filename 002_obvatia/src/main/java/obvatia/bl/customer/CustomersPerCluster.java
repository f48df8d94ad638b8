/*
 * Links one customer to one cluster as a child record, with a one-character database flag kept
 * alongside the pair.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.IPOChild;

public class CustomersPerCluster implements IPOChild, Serializable {

	private static final long serialVersionUID = 1L;

	private Cluster cluster;
	private Customer customer;
	/**
	 * Starts as a blank rather than the zero character that a char field would otherwise default
	 * to.
	 */
	private char dbFlag = ' ';

	public CustomersPerCluster() {
	}

	public Cluster getCluster() {
		return cluster;
	}

	public void setCluster(Cluster cluster) {
		this.cluster = cluster;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
