/*
 * Shows WearerInventory rows in twenty-five columns through an ABSPOActiveChildTableModel, with
 * headers from the Wearer_Res bundle. The count, header, class, value and property switches all
 * use indexes 0 to 24 and must be kept in step. Seven columns show the code of a referenced
 * object, such as the invoice category, product or season, and are blank when that reference is
 * missing. The swing suit status is wrapped in an Integer and the two Boolean flags come from
 * is-getters. The system user ID is turned into a name by the application server proxy on each
 * read.
 */
package obvatia.models.garment;

import obvatia.bl.garment.WearerInventory;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOActiveChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of WearerInventory rows: wearer invoice category code, product code, swing suit
 * status, size definition code, finishing method code, season code, special grade code, emblem
 * template code, max inventory, free of charger qty, circ inventory, changes per week, max free of
 * charge, date active, date in active, qty to be returned decrease max, temporary rent stop start
 * date, temporary rent stop end date, remark, dispense credit, personalized garment, reactivate,
 * qty to be returned decrease free, system user, timestamp.
 */
public class WearerInventoryTableModel extends ABSPOActiveChildTableModel {

	/**
	 * This is the same Wearer_Res bundle the WearerEmployment search model reads, so every header
	 * key below has to be defined there.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Wearer_Res");

	@Override
	public int getColumnCount() {
		// This count is one more than the last case index, 24, in each switch below.
		return 25;
	}

	@Override
	public String getColumnName(int col) {
		// Header keys are the word col followed by the column's name, and some are spelt as they
		// stand, such as colFreeOfChargerQty, so they must match the bundle exactly.
		switch (col) {
		case 0:
			return res.getString("colWearerInvoiceCategoryCode");
		case 1:
			return res.getString("colProductCode");
		case 2:
			return res.getString("colSwingSuitStatus");
		case 3:
			return res.getString("colSizeDefinitionCode");
		case 4:
			return res.getString("colFinishingMethodCode");
		case 5:
			return res.getString("colSeasonCode");
		case 6:
			return res.getString("colSpecialGradeCode");
		case 7:
			return res.getString("colEmblemTemplateCode");
		case 8:
			return res.getString("colMaxInventory");
		case 9:
			return res.getString("colFreeOfChargerQty");
		case 10:
			return res.getString("colCircInventory");
		case 11:
			return res.getString("colChangesPerWeek");
		case 12:
			return res.getString("colMaxFreeOfCharge");
		case 13:
			return res.getString("colDateActive");
		case 14:
			return res.getString("colDateInActive");
		case 15:
			return res.getString("colQtyToBeReturnedDecreaseMax");
		case 16:
			return res.getString("colTemporaryRentStopStartDate");
		case 17:
			return res.getString("colTemporaryRentStopEndDate");
		case 18:
			return res.getString("colRemark");
		case 19:
			return res.getString("colDispenseCredit");
		case 20:
			return res.getString("colPersonalizedGarment");
		case 21:
			return res.getString("colReactivate");
		case 22:
			return res.getString("colQtyToBeReturnedDecreaseFree");
		case 23:
			return res.getString("colSystemUser");
		case 24:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Columns 13, 14, 16 and 17 are Date, while the timestamp in column 24 is a Timestamp.
		// Columns 20 and 21 are Boolean, and the quantity, credit and status columns are Integer.
		switch (col) {
		case 0:
			return String.class;
		case 1:
			return String.class;
		case 2:
			return Integer.class;
		case 3:
			return String.class;
		case 4:
			return String.class;
		case 5:
			return String.class;
		case 6:
			return String.class;
		case 7:
			return String.class;
		case 8:
			return Integer.class;
		case 9:
			return Integer.class;
		case 10:
			return Integer.class;
		case 11:
			return Integer.class;
		case 12:
			return Integer.class;
		case 13:
			return Date.class;
		case 14:
			return Date.class;
		case 15:
			return Integer.class;
		case 16:
			return Date.class;
		case 17:
			return Date.class;
		case 18:
			return String.class;
		case 19:
			return Integer.class;
		case 20:
			return Boolean.class;
		case 21:
			return Boolean.class;
		case 22:
			return Integer.class;
		case 23:
			return String.class;
		case 24:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Any row that is not a WearerInventory, null included, gives empty cells for every
		// column.
		if (!(getObjectAt(row) instanceof WearerInventory)) {
			return null;
		}
		WearerInventory wearerInventory = (WearerInventory) getObjectAt(row);
		switch (col) {
		case 0:
			// Every reference column from here to column 7, except the status in column 2, uses
			// the same pattern: the code of the linked object, or an empty cell when the link is
			// not set.
			return wearerInventory.getWearerInvoiceCategory() == null
					? null : wearerInventory.getWearerInvoiceCategory().getCode();
		case 1:
			return wearerInventory.getProduct() == null ? null : wearerInventory.getProduct().getCode();
		case 2:
			// The status is wrapped in an Integer to fit the class given for column 2.
			return Integer.valueOf(wearerInventory.getSwingSuitStatus());
		case 3:
			return wearerInventory.getSizeDefinition() == null
					? null : wearerInventory.getSizeDefinition().getCode();
		case 4:
			return wearerInventory.getFinishingMethod() == null
					? null : wearerInventory.getFinishingMethod().getCode();
		case 5:
			return wearerInventory.getSeason() == null ? null : wearerInventory.getSeason().getCode();
		case 6:
			return wearerInventory.getSpecialGrade() == null
					? null : wearerInventory.getSpecialGrade().getCode();
		case 7:
			return wearerInventory.getEmblemTemplate() == null
					? null : wearerInventory.getEmblemTemplate().getCode();
		case 8:
			return wearerInventory.getMaxInventory();
		case 9:
			return wearerInventory.getFreeOfChargerQty();
		case 10:
			return wearerInventory.getCircInventory();
		case 11:
			return wearerInventory.getChangesPerWeek();
		case 12:
			return wearerInventory.getMaxFreeOfCharge();
		case 13:
			// The active, inactive and temporary rent stop dates are returned as the getters give
			// them, for the Date columns 13, 14, 16 and 17.
			return wearerInventory.getDateActive();
		case 14:
			return wearerInventory.getDateInActive();
		case 15:
			return wearerInventory.getQtyToBeReturnedDecreaseMax();
		case 16:
			return wearerInventory.getTemporaryRentStopStartDate();
		case 17:
			return wearerInventory.getTemporaryRentStopEndDate();
		case 18:
			return wearerInventory.getRemark();
		case 19:
			return wearerInventory.getDispenseCredit();
		case 20:
			// Columns 20 and 21 read boolean is-getters, which matches their Boolean column class.
			return wearerInventory.isPersonalizedGarment();
		case 21:
			return wearerInventory.isReactivate();
		case 22:
			return wearerInventory.getQtyToBeReturnedDecreaseFree();
		case 23:
			// The user name is resolved through ProxyAppServer on each read, because the row keeps
			// only the system user ID.
			return ProxyAppServer.getInstance().getSysUserName(wearerInventory.getSystemUserID());
		case 24:
			return wearerInventory.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "wearerInvoiceCategory.code";
		case 1:
			return "product.code";
		case 2:
			return "swingSuitStatus";
		case 3:
			return "sizeDefinition.code";
		case 4:
			return "finishingMethod.code";
		case 5:
			return "season.code";
		case 6:
			return "specialGrade.code";
		case 7:
			return "emblemTemplate.code";
		case 8:
			return "maxInventory";
		case 9:
			return "freeOfChargerQty";
		case 10:
			return "circInventory";
		case 11:
			return "changesPerWeek";
		case 12:
			return "maxFreeOfCharge";
		case 13:
			return "dateActive";
		case 14:
			return "dateInActive";
		case 15:
			return "qtyToBeReturnedDecreaseMax";
		case 16:
			return "temporaryRentStopStartDate";
		case 17:
			return "temporaryRentStopEndDate";
		case 18:
			return "remark";
		case 19:
			return "dispenseCredit";
		case 20:
			return "personalizedGarment";
		case 21:
			return "reactivate";
		case 22:
			return "qtyToBeReturnedDecreaseFree";
		default:
			return null;
		}
	}
}
