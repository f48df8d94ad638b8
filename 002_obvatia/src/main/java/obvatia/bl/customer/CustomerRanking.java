/*
 * A persistent ranking label with an integer priority. The ID constructor passes the ID to
 * PersistentObject, and the fields start as 0 and null.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class CustomerRanking extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int priority;
	private String ranking;

	public CustomerRanking() {
	}

	public CustomerRanking(long id) {
		super(id);
	}

	public int getPriority() {
		return priority;
	}

	public String getRanking() {
		return ranking;
	}

	public void setRanking(String ranking) {
		this.ranking = ranking;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
