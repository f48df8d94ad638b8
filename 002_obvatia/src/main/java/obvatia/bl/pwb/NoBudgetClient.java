/*
 * Relates a client to a budget definition as a child row with a dbFlag, together with a flag
 * telling whether the client is in the budget.
 */
package obvatia.bl.pwb;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class NoBudgetClient extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private Client client;
	private char dbFlag = ' ';
	/**
	 * Defaults to false until set.
	 */
	private boolean inBudget;
	/** the budget definition that the client is left out of */
	private long budgetDefinitionID;

	public NoBudgetClient() {
	}

	public Client getClient() {
		return client;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public boolean isInBudget() {
		return inBudget;
	}

	public void setInBudget(boolean inBudget) {
		this.inBudget = inBudget;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	public void setBudgetDefinitionID(long budgetDefinitionID) {
		this.budgetDefinitionID = budgetDefinitionID;
	}

	public long getBudgetDefinitionID() {
		return budgetDefinitionID;
	}
}
