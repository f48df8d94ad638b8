/*
 * Search table of SIC codes whose rows are lists built by SicCodeTableRowHelper. getObjectAt turns
 * a row back into a SicCode that holds only its ID, code and description.
 */
package obvatia.models.customer;

import obvatia.bl.customer.SicCode;
import obvatia.bl.customer.SicCodeTableRowHelper;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ITableRowHelper;
import obvatia.util.StringAsNumber;

import java.sql.Timestamp;
import java.util.ArrayList;

public class SicCodeTableModelForSearch extends ABSDefaultTableModel{

	
	private ABSResourceBundle res;
	private SicCodeTableRowHelper tableRowHelper;

	public SicCodeTableModelForSearch(){
		
		res = ABSResourceBundle.getBundle("SicCode_Res");
		// getObjectAt reads row entries by position, so this column order must match the list
		// order the row helper produces.
		this.addColumn("Column_0",	"ID",   	 					Long.class, false, 	null);
		this.addColumn("Column_1",	res.getString("lblCode_Text"),	StringAsNumber.class, 		true, 	"code");
		this.addColumn("Column_2",	res.getString("lblDescription_Text"),	String.class, 		true, 	"description");
		this.addColumn("Column_3",	res.getString("lblSystem_user"),String.class, 		true, 	null);
		this.addColumn("Column_4",	res.getString("lblTimestamp"), 	Timestamp.class, 		true, 	null);		
		tableRowHelper = new SicCodeTableRowHelper();
		
	}
	
	protected ArrayList mapObjectToRow(Object obj) {
		return tableRowHelper.mapObjectToRow(obj);
	}
	
	public Object getObjectAt(int row) {
		ArrayList arrayOnRow = (ArrayList)super.getObjectAt(row);
		
		// A missing or empty row returns null rather than an empty SicCode.
		if (arrayOnRow ==null || arrayOnRow.size() == 0)
				return null;

		SicCode sicCode = new SicCode();
		int idx = 0;
		
		// Entries are read in column order: 0 is the ID, 1 the code and 2 the description; the
		// user and timestamp entries are not copied.
		sicCode.setID( (Long)arrayOnRow.get(idx++));
		
		sicCode.setCode( (String)arrayOnRow.get(idx++) );
		sicCode.setDescription( (String)arrayOnRow.get(idx++) );

		return sicCode;
	}

	public ITableRowHelper getRowHelper() {
		return tableRowHelper;
	}
}
