/*
 * Presents CustomerInventoryCount lines in twenty-eight columns. Some values are read from the
 * line, some descriptions are reached through its distribution point, product, size and finishing
 * method, and some figures are computed here. getValueAt sends the five pick-up columns through
 * pickUpQty, which reads one slot of the line's pick-up list. It sends both difference columns
 * through getDifference, once with the circulating quantity and once with the chargeable one.
 * Descriptions use ABSSettings.getCurrentLanguage at each call, so a language change shows on the
 * next read.
 */
package obvatia.models.customer;

import obvatia.bl.customer.CustomerInventoryCount;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

/**
 * Table model of CustomerInventoryCount rows, in the columns of CustomerInventoryCountTable: ID,
 * department (number, description), distribution point (number, description), product, size and
 * finishing method (code, description each), circulating, loan and delivery quantities, five
 * pick-up quantities, count, difference, action, circulating adjustment, processed, chargeable
 * inventory, real difference, shortage, real adjustment. The form's own subclass gives the values
 * that depend on what its user ticks and edits.
 */
public class CustomerInventoryCountTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerInventoryCount_Res");

	@Override
	public int getColumnCount() {
		// Must stay equal to the number of case labels, 0 to 27, used by getColumnName,
		// getColumnClass and getValueAt.
		return 28;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colID");
		case 1:
			return res.getString("colDepartmentNumber");
		case 2:
			return res.getString("colDepartmentDescription");
		case 3:
			return res.getString("colDistributionPointNumber");
		case 4:
			return res.getString("colDistributionPointDescription");
		case 5:
			return res.getString("colProductCode");
		case 6:
			return res.getString("colProductDescription");
		case 7:
			return res.getString("colSizeDefinitionCode");
		case 8:
			return res.getString("colSizeDefinitionDescription");
		case 9:
			return res.getString("colFinishingMethodCode");
		case 10:
			return res.getString("colFinishingMethodDescription");
		case 11:
			return res.getString("colCirculatingQty");
		case 12:
			return res.getString("colLoansQty");
		case 13:
			return res.getString("colDeliveryQty");
		case 14:
			return res.getString("colPickUpQty1");
		case 15:
			return res.getString("colPickUpQty2");
		case 16:
			return res.getString("colPickUpQty3");
		case 17:
			return res.getString("colPickUpQty4");
		case 18:
			return res.getString("colPickUpQty5");
		case 19:
			return res.getString("colCount");
		case 20:
			return res.getString("colDifference");
		case 21:
			return res.getString("colAction");
		case 22:
			return res.getString("colAdjustmentCPL");
		case 23:
			return res.getString("colProcessed");
		case 24:
			return res.getString("colChargeableInvQty");
		case 25:
			return res.getString("colDifferenceDV");
		case 26:
			return res.getString("colShortage");
		case 27:
			return res.getString("colAdjustmentDV");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			// The numeric columns are Long, so they sort and align as numbers; from column 11 on,
			// only action (21) is text and processed (23) is Boolean.
			return Long.class;
		case 1:
			return Long.class;
		case 2:
			return String.class;
		case 3:
			return Long.class;
		case 4:
			return String.class;
		case 5:
			return String.class;
		case 6:
			return String.class;
		case 7:
			return String.class;
		case 8:
			return String.class;
		case 9:
			return String.class;
		case 10:
			return String.class;
		case 11:
			return Long.class;
		case 12:
			return Long.class;
		case 13:
			return Long.class;
		case 14:
			return Long.class;
		case 15:
			return Long.class;
		case 16:
			return Long.class;
		case 17:
			return Long.class;
		case 18:
			return Long.class;
		case 19:
			return Long.class;
		case 20:
			return Long.class;
		case 21:
			return String.class;
		case 22:
			return Long.class;
		case 23:
			return Boolean.class;
		case 24:
			return Long.class;
		case 25:
			return Long.class;
		case 26:
			return Long.class;
		case 27:
			return Long.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// instanceof also rejects null, so empty or foreign rows give blank cells.
		if (!(getObjectAt(row) instanceof CustomerInventoryCount)) {
			return null;
		}
		CustomerInventoryCount customerInventoryCount = (CustomerInventoryCount) getObjectAt(row);
		switch (col) {
		case 0:
			return customerInventoryCount.getID();
		case 1:
			// The department is reached through the distribution point, so both must be non-null.
			// A point with no department blanks columns 1 and 2 but still fills columns 3 and 4.
			return customerInventoryCount.getDistributionPoint() == null || customerInventoryCount.getDistributionPoint().getDepartment() == null
					? null : customerInventoryCount.getDistributionPoint().getDepartment().getNumber();
		case 2:
			return customerInventoryCount.getDistributionPoint() == null || customerInventoryCount.getDistributionPoint().getDepartment() == null
					? null : customerInventoryCount.getDistributionPoint().getDepartment().getDescription();
		case 3:
			return customerInventoryCount.getDistributionPoint() == null
					? null : customerInventoryCount.getDistributionPoint().getDistributionPointNumber();
		case 4:
			return customerInventoryCount.getDistributionPoint() == null
					? null : customerInventoryCount.getDistributionPoint().getDescription();
		case 5:
			return customerInventoryCount.getProduct() == null
					? null : customerInventoryCount.getProduct().getCode();
		case 6:
			// getDescription(language) returns a description object, not text, so a null object
			// for the current language is caught before its text is read.
			return customerInventoryCount.getProduct() == null || customerInventoryCount.getProduct().getDescription(ABSSettings.getCurrentLanguage()) == null
					? null : customerInventoryCount.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		case 7:
			return customerInventoryCount.getSizeDefinition() == null
					? null : customerInventoryCount.getSizeDefinition().getCode();
		case 8:
			return customerInventoryCount.getSizeDefinition() == null || customerInventoryCount.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()) == null
					? null : customerInventoryCount.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		case 9:
			return customerInventoryCount.getFinishingMethod() == null
					? null : customerInventoryCount.getFinishingMethod().getCode();
		case 10:
			return customerInventoryCount.getFinishingMethod() == null || customerInventoryCount.getFinishingMethod().getDescription(ABSSettings.getCurrentLanguage()) == null
					? null : customerInventoryCount.getFinishingMethod().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		case 11:
			return customerInventoryCount.getCirculatingQty();
		case 12:
			return customerInventoryCount.getLoansQty();
		case 13:
			return customerInventoryCount.getDeliveryQty();
		case 14:
			// Pick-up slots 0 to 4 map to columns 14 to 18. For example, a list of three entries
			// fills columns 14 to 16 and leaves 17 and 18 empty.
			return pickUpQty(customerInventoryCount, 0);
		case 15:
			return pickUpQty(customerInventoryCount, 1);
		case 16:
			return pickUpQty(customerInventoryCount, 2);
		case 17:
			return pickUpQty(customerInventoryCount, 3);
		case 18:
			return pickUpQty(customerInventoryCount, 4);
		case 19:
			return customerInventoryCount.getCount();
		case 20:
			// Column 20 uses the circulating quantity; column 25 passes true to use the chargeable
			// quantity instead.
			return getDifference(customerInventoryCount, false);
		case 21:
			// String.valueOf turns whatever getActionInCombo returns into text, matching the
			// String class of column 21.
			return String.valueOf(customerInventoryCount.getActionInCombo());
		case 22:
			return customerInventoryCount.getAdjustmentCPL();
		case 23:
			return customerInventoryCount.isProcessed();
		case 24:
			return customerInventoryCount.getChargeableInvQty();
		case 25:
			return getDifference(customerInventoryCount, true);
		case 26:
			return customerInventoryCount.getShortage();
		case 27:
			return customerInventoryCount.getAdjustmentDV();
		default:
			return null;
		}
	}

	/** the pick-up quantity of the slot (0 to 4), null when the line has none */
	private static Object pickUpQty(CustomerInventoryCount cic, int slot) {
		ArrayList pickUpQty = cic.getPickUpQty();
		// The size test keeps get from throwing IndexOutOfBoundsException on a list shorter than
		// five entries; for example, slot 4 on a four-entry list gives null.
		return pickUpQty == null || pickUpQty.size() <= slot ? null : pickUpQty.get(slot);
	}

	@Override
	public String getColumnProperty(int col) {
		// Only thirteen columns have a property. The ID, department, distribution point number,
		// the product, size and finishing descriptions, the pick-ups, both differences and the
		// action get null.
		switch (col) {
		case 4:
			return "distributionPoint.description";
		case 5:
			return "product.code";
		case 7:
			return "sizeDefinition.code";
		case 9:
			return "finishingMethod.code";
		case 11:
			return "circulatingQty";
		case 12:
			return "loansQty";
		case 13:
			return "deliveryQty";
		case 19:
			return "count";
		case 22:
			return "adjustmentCPL";
		case 23:
			return "processed";
		case 24:
			return "chargeableInvQty";
		case 26:
			return "shortage";
		case 27:
			return "adjustmentDV";
		default:
			return null;
		}
	}

	/** the count line last asked about by the table; the editors of the form read it */
	protected CustomerInventoryCount currentRec;

	/**
	 * @return the signed correction of a count line: the circulating quantity (the chargeable
	 *         quantity when isChargeable) plus loans, minus the count, plus the shortage, with the
	 *         sign flipped. The form subtracts the deliveries and pick-ups its user ticks.
	 */
	public long getDifference(CustomerInventoryCount cic, boolean isChargeable) {
		// For example, with circulating 100, loans 5, count 110 and shortage 2: 100 + 5 - 110 =
		// -5, plus 2 gives -3, and the flip returns 3. With isChargeable set, the chargeable
		// quantity takes the place of the 100.
		long diff = (isChargeable ? cic.getChargeableInvQty() : cic.getCirculatingQty()) + cic.getLoansQty() - cic.getCount();
		diff += cic.getShortage();
		// Negating the sum means a count above circulating plus loans plus shortage comes out
		// positive.
		return diff * (-1);
	}
}
