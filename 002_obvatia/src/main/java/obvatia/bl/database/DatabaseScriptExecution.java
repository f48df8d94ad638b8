/*
 * Records one execution of a database script: the DatabaseScript it belongs to, an integer result,
 * a reference, a comment and its own script text. That text lives in a separate StringBuffer field
 * from DatabaseScript.getScript, so the two can hold different text.
 */
package obvatia.bl.database;

import obvatia.bl.PersistentObject;

public class DatabaseScriptExecution extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String comment;
	private DatabaseScript databaseScript;
	private String reference;
	private int result;
	private StringBuffer script;

	public DatabaseScriptExecution() {
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setDatabaseScript(DatabaseScript databaseScript) {
		this.databaseScript = databaseScript;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public StringBuffer getScript() {
		return script;
	}

	public void setScript(StringBuffer script) {
		this.script = script;
	}

	public DatabaseScript getDatabaseScript() {
		return databaseScript;
	}
}
