/*
 * Links a database script to one customer as a persistent child object (IPOChild). It holds only
 * the two references and a one-character dbFlag, which starts as a blank, with plain getters and
 * setters.
 */
package obvatia.bl.database;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;

public class DatabaseScriptCustomer extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';

	private Customer customer;
	private DatabaseScript databaseScript;

	public DatabaseScriptCustomer() {
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public DatabaseScript getDatabaseScript() {
		return databaseScript;
	}

	public void setDatabaseScript(DatabaseScript databaseScript) {
		this.databaseScript = databaseScript;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
