package obvatia.forms.database;

import obvatia.bl.database.DatabaseScript;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**Ova klasa predstavlja java.swing.JComboBox komponentu zadužen za
 * prikazivanje skripti baze podataka.
 *
 */
public class DatabaseScriptComboBox extends JABSComboBox {

	private DatabaseScriptComboModel databaseScriptCmbModel;

	/**
	 * Private so that instances come only from the createComboBox factories, which build the model
	 * first and hand the same model to the superclass and to the field.
	 */
	private DatabaseScriptComboBox(DatabaseScriptComboModel databaseScriptCmbModel)
	{
		super(databaseScriptCmbModel);
		this.databaseScriptCmbModel=databaseScriptCmbModel;
	}

	/**Kreira novi <code>DatabaseScriptComboBox</code> tako što dohvata sve
	 * skripte iz baze.
	 *
	 * @return Vraća kreirani <code>DatabaseScriptComboBox</code> objekat.
	 */
	public static DatabaseScriptComboBox createComboBox()
	{
		return DatabaseScriptComboBox.createComboBox(true);
	}

	/**Kreira novi <code>DatabaseScriptComboBox</code> i, ukoliko je zadato,
	 * dohvata sve skripte iz baze.
	 *
	 * @param populateOnCreate Ukoliko je definisan kao <code>true</code>
	 * (podrazumevano) pri kreiranju <code>DatabaseScriptComboBox</code>
	 * objekta dohvatiće podatke iz baze.Ukoliko je parametar postavljen na
	 * <code>false</code> podatke nije potrebno dohvatiti.
	 * @return Vraća kreirani <code>DatabaseScriptComboBox</code> objekat.
	 */
	public static DatabaseScriptComboBox createComboBox(boolean populateOnCreate)
	{
		DatabaseScriptComboModel databaseScriptCmbModel = new DatabaseScriptComboModel();
		// Stays null when populateOnCreate is false, so the model is given a null array rather
		// than an empty list.
		ArrayList dataArray = null;
		try {
			if(populateOnCreate)
				dataArray = new ArrayList(ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(null,DatabaseScript.class));
			databaseScriptCmbModel.setDataArray(dataArray);
		} catch (Exception ex) {
			// A failed load is reported and the combo box is still created, with a model that may
			// hold no data.
			ExceptionHandler.handle(ex);
		}
		return new DatabaseScriptComboBox(databaseScriptCmbModel);
	}

	/**
	 * Reloads the list filtered by usage, and by the active flag only when active is true; passing
	 * false does not filter to inactive scripts but drops that condition.
	 */
	public void refresh(int usage, boolean active){

		try {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("usage", 1, usage, 9);
			if (active) {
				sc.addCondition("active", 1, active, 9);
			}
			databaseScriptCmbModel.setDataArray(new ArrayList(ProxyAppServer.getInstance().
					getApplicationAccessMgr().genericGetAll(sc, DatabaseScript.class)));
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			// After a failed reload the rows are cleared, so the box never shows scripts from an
			// earlier filter.
			databaseScriptCmbModel.removeAllRows();
		}
	}

	public void setModelData(ArrayList data){
		databaseScriptCmbModel.setDataArray(data);
	}


	/**
	 * Table model with two columns, code and description, read from the DatabaseScript held in
	 * each row.
	 */
	static class DatabaseScriptComboModel extends ABSPOTableModel{
		private ABSResourceBundle res;
		public DatabaseScriptComboModel() {
			res = ABSResourceBundle.getBundle("DatabaseScripts_Res");
		}

		public int getColumnCount()
		{
			return 2;
		}

		public String getColumnName(int col)
		{
			switch(col)
			{
			case 0: return res.getString("lblCode_Text");
			case 1: return res.getString("lblDescription_Text");
			// Any column other than 0 or 1 has no header.
			default: return null;
			}
		}

		public Object getValueAt(int row, int col)
		{
			// The row holding nullValue yields null in every column, so it shows as an empty entry
			// instead of failing the cast below.
			if(getObjectAt(row).equals(nullValue))
				return null;
			switch(col)
			{
			case 0: return ((DatabaseScript)getObjectAt(row)).getCode();
			case 1: return ((DatabaseScript)getObjectAt(row)).getDescription();
			default: return null;
			}
		}

	}


}
