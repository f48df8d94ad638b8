/*
 * Ties a batch and a customer to a sorting station for one sort run, with an integer sort type;
 * each location of the session points back to it.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;

public class LTXSortSession extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Batch batch;
	private Customer customer;
	private LTXSortingStation ltxSortingStation;
	private int sortType;

	/**
	 * The service builds a session with only its ID set, and uses it to link new session locations
	 * to a session that is already stored.
	 */
	public LTXSortSession() {
	}

	public void setBatch(Batch batch) {
		this.batch = batch;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setLtxSortingStation(LTXSortingStation ltxSortingStation) {
		this.ltxSortingStation = ltxSortingStation;
	}

	public void setSortType(int sortType) {
		this.sortType = sortType;
	}

	public Batch getBatch() {
		return batch;
	}

	public Customer getCustomer() {
		return customer;
	}

	public LTXSortingStation getLtxSortingStation() {
		return ltxSortingStation;
	}

	public int getSortType() {
		return sortType;
	}
}
