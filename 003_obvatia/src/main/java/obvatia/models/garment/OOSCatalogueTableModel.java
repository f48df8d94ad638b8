/*
 * Shows OOSAction or OOSRestriction objects in two text columns: the factory description, and the
 * description for the language returned by ABSSettings.getCurrentLanguage().
 */
package obvatia.models.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.garment.OOSAction;
import obvatia.bl.garment.OOSRestriction;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of the actions or the restrictions of a stock room out of service: the factory description and the
 * description in the current language.
 */
public class OOSCatalogueTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("OOSActions_Res");

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int col) {
		// Every column other than 0 gets the description label.
		return res.getString(col == 0 ? "lblFactoryDescription_Text" : "lblDescription_Text");
	}

	@Override
	public Class getColumnClass(int col) {
		return String.class;
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Every row object must be a PersistentObjectDesc. Column 0 also requires an OOSAction or
		// an OOSRestriction, because anything else fails the second cast.
		PersistentObjectDesc o = (PersistentObjectDesc) getObjectAt(row);
		if (col == 0)
			return o instanceof OOSAction ? ((OOSAction) o).getFactoryDescription() : ((OOSRestriction) o).getFactoryDescription();
		// Looked up on each read; a row with no description in the current language shows an empty
		// cell.
		DescriptionObject description = o.getDescription(ABSSettings.getCurrentLanguage());
		return description == null ? null : description.getDescription();
	}

	@Override
	public String getColumnProperty(int col) {
		return null;
	}
}
