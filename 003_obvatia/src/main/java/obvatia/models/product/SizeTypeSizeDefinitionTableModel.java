/*
 * Shows the sizes of a size type, as SizeTypeSizeDefinition children, in three columns: code,
 * description in the current language and the unfinished-size flag. Values are produced per child
 * through getValueAtColumn rather than per row index.
 */
package obvatia.models.product;

import obvatia.bl.DescriptionObject;
import obvatia.bl.IPOChild;
import obvatia.bl.product.SizeTypeSizeDefinition;
import obvatia.models.POSequenceTableModel;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of the sizes of a size type, in their sequence: code, description, unfinished size.
 */
public class SizeTypeSizeDefinitionTableModel extends POSequenceTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SizeType_Res");

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colDescription");
		default:
			// Index 2 and any larger index all get the unfinished-size title.
			return res.getString("lblUnfinishedSize");
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Index 2 is Boolean to match the flag returned by the default case of getValueAtColumn.
		return col == 2 ? Boolean.class : String.class;
	}

	@Override
	protected Object getValueAtColumn(IPOChild poChild, int col) {
		SizeTypeSizeDefinition size = (SizeTypeSizeDefinition) poChild;
		switch (col) {
		case 0:
			return size.getCode();
		case 1:
			DescriptionObject description = size.getDescription(ABSSettings.getCurrentLanguage());
			return description == null ? null : description.getDescription();
		default:
			return Boolean.valueOf(size.isUnfinishedLength());
		}
	}
}
