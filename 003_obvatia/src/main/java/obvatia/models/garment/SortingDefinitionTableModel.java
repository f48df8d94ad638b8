/*
 * Shows SortingDefinition rows in four columns: the stack change flag, plant code, system user
 * name and timestamp, with headers from SortingDefinition_Res. getColumnName, getColumnClass,
 * getValueAt and getColumnProperty share the index order. Only the first two columns have property
 * names.
 */
package obvatia.models.garment;

import obvatia.bl.garment.SortingDefinition;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Table model of SortingDefinition rows: stack change, plant code, system user, timestamp.
 */
public class SortingDefinitionTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SortingDefinition_Res");

	public SortingDefinitionTableModel() {
		super();
	}

	public SortingDefinitionTableModel(ArrayList objects) {
		// Hands the given row list to the base class.
		super(objects);
	}

	/** the model of the given table: it shows the table's rows */
	public SortingDefinitionTableModel(obvatia.swing.JABSTablePanel table) {
		super();
	}

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colStackChange");
		case 1:
			return res.getString("colPlantCode");
		case 2:
			return res.getString("colSystemUser");
		case 3:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			// Boolean for stack change, String for plant code and user name, Timestamp for the
			// last column, matching what getValueAt returns.
			return Boolean.class;
		case 1:
			return String.class;
		case 2:
			return String.class;
		case 3:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A row that is not a SortingDefinition, including null, gives null in every column.
		if (!(getObjectAt(row) instanceof SortingDefinition)) {
			return null;
		}
		SortingDefinition sortingDefinition = (SortingDefinition) getObjectAt(row);
		switch (col) {
		case 0:
			// The boolean is boxed to Boolean, matching column 0's class.
			return sortingDefinition.isStackChange();
		case 1:
			// A definition without a plant shows an empty plant cell instead of throwing.
			return sortingDefinition.getPlant() == null ? null : sortingDefinition.getPlant().getCode();
		case 2:
			// Only the user id is stored, and the name is fetched through ProxyAppServer on each
			// read.
			return ProxyAppServer.getInstance().getSysUserName(sortingDefinition.getSystemUserID());
		case 3:
			return sortingDefinition.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// "plant.code" names the plant's code through the same chain getValueAt reads. The system
		// user and timestamp columns have no property.
		switch (col) {
		case 0:
			return "stackChange";
		case 1:
			return "plant.code";
		default:
			return null;
		}
	}
}
