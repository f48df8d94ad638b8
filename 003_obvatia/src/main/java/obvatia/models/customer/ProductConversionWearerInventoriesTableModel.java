/*
 * Presents the wearer inventories of one product conversion in a nineteen-column grid, reading
 * each row as a ProductConvWrInventory and taking sizes, emblem templates, dates and maximums from
 * its wearer inventory, and wearer and customer details from its wearer info. Columns 1 and 6 hold
 * the destination SizeDefinition and EmblemTemplate objects themselves, and setValueAt writes them
 * back, flags the model edited and fires a cell update. Two hook methods, both false here, gate
 * editing. A list of allowed emblem templates, set from outside, drives shouldYellow.
 */
package obvatia.models.customer;

import obvatia.bl.customer.ProductConvWrInventory;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.product.SizeDefinition;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of ProductConvWrInventory rows, the wearer inventories of a product conversion, in
 * the columns of ProductConversionWearerInventoriesTable: the inventory's size, the destination size
 * (edited with a combo box), the wearer (number, name, employment sequence), the inventory's emblem
 * template, the destination emblem template (edited with a combo box), the customer, the
 * inventory's dates and maximums, the descriptions of the two emblem templates, the finishing
 * method, whether the wearer has the size in several finishing methods, system user, timestamp.
 */
public class ProductConversionWearerInventoriesTableModel extends ABSPOTableModel {

	/**
	 * Headers come from the same bundle that ProductConversionTableModel uses.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerProductConversion_Res");

	/** the emblem templates the destination product list line allows; null when not known */
	private java.util.List<obvatia.dto.customer.DTOPlpcEmblemTemplateInfo> allowedEmblemTemplates;

	public void setAllowedEmblemTemplates(java.util.List<obvatia.dto.customer.DTOPlpcEmblemTemplateInfo> allowedEmblemTemplates) {
		// Replacing the list can change the outcome of shouldYellow for any row, so a full data
		// change is fired instead of single-cell updates.
		this.allowedEmblemTemplates = allowedEmblemTemplates;
		fireTableDataChanged();
	}

	/** a row is marked when its destination emblem template is not one the line allows */
	public boolean shouldYellow(obvatia.bl.customer.ProductConvWrInventory p) {
		// Returns false when the list is unknown, the row is null or no destination template is
		// set, so nothing is marked until all three are present.
		if (allowedEmblemTemplates == null || p == null || p.getDestinationWiEmblemTemplate() == null)
			return false;
		// Compares the destination template's ID with each allowed entry, and any match clears the
		// mark. For example, allowed IDs 3 and 7 with destination 7 give false, destination 5
		// gives true; an empty list marks every row that has a destination template.
		for (obvatia.dto.customer.DTOPlpcEmblemTemplateInfo info : allowedEmblemTemplates)
			if (info.getEmblemTemplateID() == p.getDestinationWiEmblemTemplate().getID())
				return false;
		return true;
	}

	/** Hook: whether the destination emblem template may be chosen; the table tells */
	public boolean isEmblemTemplateEditableInModel() {
		// Returning false keeps column 6 read-only in isCellEditable, whatever the other hook
		// says.
		return false;
	}

	/** Hook: whether the destination size and emblem template may be chosen at all; the table tells */
	public boolean areSizeAndEmblemCellsEditable() {
		// Returning false makes every cell read-only, since isCellEditable checks this hook before
		// anything else.
		return false;
	}

	@Override
	public int getColumnCount() {
		return 19;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colSizeDefinitionCode");
		case 1:
			return res.getString("colDestinationWiSizeDefinitionCode");
		case 2:
			return res.getString("colWearerNumber");
		case 3:
			return res.getString("colWearerName");
		case 4:
			return res.getString("colWearerEmploymentSequenceNumber");
		case 5:
			return res.getString("colEmblemTemplateCode");
		case 6:
			return res.getString("colDestinationWiEmblemTemplateCode");
		case 7:
			return res.getString("colCustomerNumber");
		case 8:
			return res.getString("colCustomerName");
		case 9:
			return res.getString("colDateActive");
		case 10:
			return res.getString("colDateInActive");
		case 11:
			return res.getString("colMaxInventory");
		case 12:
			return res.getString("colMaxFreeOfCharge");
		case 13:
			return res.getString("colEmblemTemplateDescription");
		case 14:
			return res.getString("colDestinationEmblemTemplateDescription");
		case 15:
			return res.getString("colFinishingMethodCode");
		case 16:
			return res.getString("colFoundMultipleFM");
		case 17:
			return res.getString("colSystemUser");
		case 18:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return String.class;
		case 1:
			// Columns 1 and 6 are typed Object because their cells hold the SizeDefinition and
			// EmblemTemplate objects, not their codes.
			return Object.class;
		case 2:
			return Long.class;
		case 3:
			return String.class;
		case 4:
			return Integer.class;
		case 5:
			return String.class;
		case 6:
			return Object.class;
		case 7:
			return Long.class;
		case 8:
			return String.class;
		case 9:
			return Date.class;
		case 10:
			return Date.class;
		case 11:
			return Integer.class;
		case 12:
			return Integer.class;
		case 13:
			return String.class;
		case 14:
			return String.class;
		case 15:
			return String.class;
		case 16:
			return Boolean.class;
		case 17:
			return String.class;
		case 18:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof ProductConvWrInventory)) {
			return null;
		}
		ProductConvWrInventory productConvWrInventory = (ProductConvWrInventory) getObjectAt(row);
		switch (col) {
		case 0:
			// Columns read through the wearer inventory return null when it or the nested object
			// is missing, so partial rows show empty cells.
			return productConvWrInventory.getWearerInventory() == null || productConvWrInventory.getWearerInventory().getSizeDefinition() == null
					? null : productConvWrInventory.getWearerInventory().getSizeDefinition().getCode();
		case 1:
			// The whole SizeDefinition is returned, matching the type setValueAt accepts for this
			// column.
			return productConvWrInventory.getDestinationWiSizeDefinition();
		case 2:
			return productConvWrInventory.getDtoWearerInfo() == null
					? null : productConvWrInventory.getDtoWearerInfo().getWearerNumber();
		case 3:
			return productConvWrInventory.getDtoWearerInfo() == null
					? null : productConvWrInventory.getDtoWearerInfo().getWearerName();
		case 4:
			return productConvWrInventory.getDtoWearerInfo() == null
					? null : productConvWrInventory.getDtoWearerInfo().getWearerEmploymentSequenceNumber();
		case 5:
			return productConvWrInventory.getWearerInventory() == null || productConvWrInventory.getWearerInventory().getEmblemTemplate() == null
					? null : productConvWrInventory.getWearerInventory().getEmblemTemplate().getCode();
		case 6:
			return productConvWrInventory.getDestinationWiEmblemTemplate();
		case 7:
			return productConvWrInventory.getDtoWearerInfo() == null
					? null : productConvWrInventory.getDtoWearerInfo().getCustomerNumber();
		case 8:
			return productConvWrInventory.getDtoWearerInfo() == null
					? null : productConvWrInventory.getDtoWearerInfo().getCustomerName();
		case 9:
			return productConvWrInventory.getWearerInventory() == null
					? null : productConvWrInventory.getWearerInventory().getDateActive();
		case 10:
			return productConvWrInventory.getWearerInventory() == null
					? null : productConvWrInventory.getWearerInventory().getDateInActive();
		case 11:
			return productConvWrInventory.getWearerInventory() == null
					? null : productConvWrInventory.getWearerInventory().getMaxInventory();
		case 12:
			return productConvWrInventory.getWearerInventory() == null
					? null : productConvWrInventory.getWearerInventory().getMaxFreeOfCharge();
		case 13:
			return productConvWrInventory.getWearerInventory() == null || productConvWrInventory.getWearerInventory().getEmblemTemplate() == null
					? null : productConvWrInventory.getWearerInventory().getEmblemTemplate().getDescription();
		case 14:
			// Description of the destination template, so it follows any value set in column 6.
			return productConvWrInventory.getDestinationWiEmblemTemplate() == null
					? null : productConvWrInventory.getDestinationWiEmblemTemplate().getDescription();
		case 15:
			return productConvWrInventory.getWearerInventory() == null || productConvWrInventory.getWearerInventory().getFinishingMethod() == null
					? null : productConvWrInventory.getWearerInventory().getFinishingMethod().getCode();
		case 16:
			return productConvWrInventory.isFoundMultipleFM();
		case 17:
			// The user name is looked up from the stored ID on each call for this column.
			return ProxyAppServer.getInstance().getSysUserName(productConvWrInventory.getSystemUserID());
		case 18:
			return productConvWrInventory.getTimestamp();
		default:
			return null;
		}
	}

	/** the destination size (1) and, where the table allows it, emblem template (6) are chosen in the grid */
	@Override
	public boolean isCellEditable(int row, int col) {
		// && binds tighter than ||, so the first hook must allow editing; then column 1 is
		// editable, and column 6 only when isEmblemTemplateEditableInModel also allows it. With
		// both hooks false as written, no cell is editable.
		return areSizeAndEmblemCellsEditable() && (col == 1 || col == 6 && isEmblemTemplateEditableInModel());
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		if (!(getObjectAt(row) instanceof ProductConvWrInventory)) {
			return;
		}
		ProductConvWrInventory productConvWrInventory = (ProductConvWrInventory) getObjectAt(row);
		// A value is taken only in column 1 as a SizeDefinition or in column 6 as an
		// EmblemTemplate, and null clears the destination. Any other column or type returns early,
		// leaving the edited flag and the listeners untouched.
		if (col == 1 && (value == null || value instanceof SizeDefinition)) {
			productConvWrInventory.setDestinationWiSizeDefinition((SizeDefinition) value);
		} else if (col == 6 && (value == null || value instanceof EmblemTemplate)) {
			productConvWrInventory.setDestinationWiEmblemTemplate((EmblemTemplate) value);
		} else {
			return;
		}
		// The flag is set only after a real change, and listeners then hear of an update to this
		// one cell only.
		isAnythingEdited = true;
		fireTableCellUpdated(row, col);
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 1:
			return "destinationWiSizeDefinition.code";
		case 6:
			return "destinationWiEmblemTemplate.code";
		case 16:
			return "foundMultipleFM";
		default:
			return null;
		}
	}
}
