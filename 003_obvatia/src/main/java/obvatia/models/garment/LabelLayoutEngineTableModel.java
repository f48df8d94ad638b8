/*
 * Table model for the print engines attached to a label layout, with six columns read from each
 * LabelLayoutEngine row and only the interface code and default flag editable. Edits pass through
 * setValueAt, which keeps the default flag on one row: checking a row clears the flag on the
 * others, and unchecking the only default row is refused with a warning. Edited rows get db flag
 * 'U' unless they are already 'I', and isAnythingEdited is raised.
 */
package obvatia.models.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.garment.LabelLayoutEngine;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class LabelLayoutEngineTableModel extends ABSPOChildTableModel {

	/**
	 * Column headers and warning texts all come from this bundle, loaded once per model instance.
	 */
	ABSResourceBundle res = (ABSResourceBundle) ABSResourceBundle.getBundle("LabelLayoutEngine_Res");

	/**
	 * Column indexes; columns 4 and 5 (system user and timestamp) have no constant and are written
	 * as literals throughout.
	 */
	public static final int ENGINE_CODE = 0;

	public static final int ENGINE_DESC = 1;

	public static final int INTERFACE_CODE = 2;

	public static final int DEFAULT_ENGINE = 3;

	/**
	 * Parent component for the warning dialog, set through setParentPanel; if it is never set, the
	 * dialog has no parent component.
	 */
	private JPanel panel;

	/**
	 * @param panel
	 *            the panel to set
	 */
	public void setParentPanel(JPanel panel) {
		this.panel = panel;
	}

	@Override
	public Object getValueAt(int row, int col) {
		LabelLayoutEngine labellayoutengine = (LabelLayoutEngine) getObjectAt(row);
		switch (col) {
		case ENGINE_CODE:
			// A row without a print engine shows empty code and description cells.
			return (((LabelLayoutEngine) labellayoutengine).getLabelPrintEngine() == null) ? null
					: ((LabelLayoutEngine) labellayoutengine).getLabelPrintEngine().getID();
		case ENGINE_DESC:
			return (((LabelLayoutEngine) labellayoutengine).getLabelPrintEngine() == null) ? null
					: ((LabelLayoutEngine) labellayoutengine).getLabelPrintEngine().getDescription();
		case INTERFACE_CODE:
			return (labellayoutengine.getInterfaceCode() == null) ? null : labellayoutengine.getInterfaceCode();
		case DEFAULT_ENGINE:
			return labellayoutengine.isDefaultLabelLayoutEngine();
		case 4:
			// The application server turns the stored user ID into a user name on each read.
			return ProxyAppServer.getInstance().getSysUserName(labellayoutengine.getSystemUserID());
		case 5:
			return labellayoutengine.getTimestamp();
		}
		return null;
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		LabelLayoutEngine labellayoutengine = (LabelLayoutEngine) this.getObjectAt(row);
		switch (col) {
		case INTERFACE_CODE:
			// Interface codes longer than 12 characters are cut, so a 15-character entry keeps
			// only its first 12.
			if (value.toString().length() > 12)
				value = value.toString().substring(0, 12);
			labellayoutengine.setInterfaceCode((String) value);
			break;
		case DEFAULT_ENGINE:
			labellayoutengine.setDefaultLabelLayoutEngine((Boolean) value);
			// When unchecking, the flag is already false here, so the scan finds only other
			// default rows; if there are none, the warning is shown and the flag is put back to
			// true.
			if (!labellayoutengine.isDefaultLabelLayoutEngine()) {
				ArrayList allEngines = this.getDataArray();
				Iterator it = allEngines.iterator();
				boolean bDefaultExist = false;
				while (it.hasNext()) {
					LabelLayoutEngine le = (LabelLayoutEngine) it.next();
					if (le.isDefaultLabelLayoutEngine())
						bDefaultExist = true;
				}
				if (!bDefaultExist) {
					JOptionPane.showMessageDialog(panel, res.getString("msgAt_least_one_engine"),
							res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
					labellayoutengine.setDefaultLabelLayoutEngine(true);
					// Returning here skips the db flag update and isAnythingEdited, so a refused
					// uncheck does not count as an edit.
					return;
				}

			}
			// Checking a row clears the flag on every other default row, marks each of those rows
			// for update and refreshes the table.
			if (labellayoutengine.isDefaultLabelLayoutEngine()) {
				ArrayList allEngines = this.getDataArray();
				Iterator it = allEngines.iterator();
				while (it.hasNext()) {
					LabelLayoutEngine le = (LabelLayoutEngine) it.next();
					if (le.isDefaultLabelLayoutEngine() && !le.equals(labellayoutengine)) {
						le.setDefaultLabelLayoutEngine(false);
						// Rows flagged 'I' keep that flag so they are still saved as new rows.
						if (le.getDbFlag() != 'I')
							le.setDbFlag('U');
						this.fireTableDataChanged();
					}
				}
			}
			break;
		}
		if (labellayoutengine.getDbFlag() != 'I')
			labellayoutengine.setDbFlag('U');
		isAnythingEdited = true;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		if (col == INTERFACE_CODE || col == DEFAULT_ENGINE)
			return true;
		else
			return false;
	}

	@Override
	public int getColumnCount() {
		return 6;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case ENGINE_CODE:
			return res.getString("colCode");
		case ENGINE_DESC:
			return res.getString("colDescription1");
		case INTERFACE_CODE:
			return res.getString("colInterface_Code");
		case DEFAULT_ENGINE:
			return res.getString("colDefault");
		case 4:
			return res.getString("colSystem_User_ID");
		case 5:
			return res.getString("colTimestamp");
		}
		return "";
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case ENGINE_CODE:
			return Long.class;
		case ENGINE_DESC:
			return String.class;
		case INTERFACE_CODE:
			return String.class;
		case DEFAULT_ENGINE:
			return Boolean.class;
		case 4:
			return String.class;
		case 5:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	/**
	 * getColumnProperty.
	 * 
	 * @param col
	 *            int
	 * @return String - property this column represents
	 */
	@Override
	public String getColumnProperty(int col) {
		// Only the two editable columns map to a property name; all others give null.
		switch (col) {
		case ENGINE_CODE:
			return null;
		case ENGINE_DESC:
			return null;
		case INTERFACE_CODE:
			return "interfaceCode";
		case DEFAULT_ENGINE:
			return "defaultLabelLayoutEngine";
		case 4:
			return null;
		case 5:
			return null;
		}
		return null;
	}

	@Override
	protected Object getValueAtColumn(IPOChild item, int col) {
		LabelLayoutEngine le = (LabelLayoutEngine) item;
		// Gives the same values as getValueAt, but a missing print engine raises
		// NullPointerException, which is caught and turns the cell into null.
		try {
			switch (col) {
			case ENGINE_CODE:
				return le.getLabelPrintEngine().getID();
			case ENGINE_DESC:
				return le.getLabelPrintEngine().getDescription();
			case INTERFACE_CODE:
				return le.getInterfaceCode();
			case DEFAULT_ENGINE:
				return le.isDefaultLabelLayoutEngine();
			case 4:
				return ProxyAppServer.getInstance().getSysUserName(le.getSystemUserID());
			case 5:
				return le.getTimestamp();
			}

		} catch (NullPointerException npe) {
			return null;
		}
		return null;
	}
}
