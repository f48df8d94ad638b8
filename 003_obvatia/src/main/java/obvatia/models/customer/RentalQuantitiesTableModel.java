/*
 * Turns each ProductListPerDistributionPoint row into sixteen read-only columns, with headers read
 * by key from the StandardDelivery_Res bundle. The COLUMNS keys, the PROPERTIES paths and the
 * getValueAt cases share one index, so column i's header, property path and value describe the
 * same field. Rows arrive through setDataArray, which first drops rows whose rental quantity is
 * not positive if the filter flag was set beforehand. Code and description cells read the row's
 * product, size definition and finishing method; descriptions come in the current language.
 */
package obvatia.models.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of the ProductListPerDistributionPoint rows of one distribution point, as the server
 * loads them (ContractMgr.getPLPDCollectionForInventoryTab): count sequence, product, size and
 * finishing method code and description, ordering method, holiday usage factor, free quantity
 * frequency, contract, prolongation and cancel advance period (not shown), quantity of the first
 * delivery, on-site inventory and rental quantity.
 */
public class RentalQuantitiesTableModel extends ABSPOTableModel {

	/** when set, only rows with a rental quantity above zero are kept */
	private boolean filterRentalQtyPositive;

	/**
	 * Read only inside setDataArray, so it must be set before the rows are passed in; rows already
	 * loaded are not filtered again.
	 */
	public void setFilterRentalQtyPositive(boolean filterRentalQtyPositive) {
		this.filterRentalQtyPositive = filterRentalQtyPositive;
	}

	@Override
	public void setDataArray(java.util.ArrayList dataArray) {
		// A null list goes to the superclass unfiltered.
		if (filterRentalQtyPositive && dataArray != null) {
			java.util.ArrayList positive = new java.util.ArrayList();
			// Objects that are not ProductListPerDistributionPoint, null entries included, pass
			// through unchanged. For example, rental quantities 3, 0 and -1 keep only the row with
			// 3.
			for (Object o : dataArray)
				if (!(o instanceof ProductListPerDistributionPoint) || ((ProductListPerDistributionPoint) o).getRentalQuantity() > 0)
					positive.add(o);
			dataArray = positive;
		}
		super.setDataArray(dataArray);
	}


	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("StandardDelivery_Res");

	/**
	 * Header keys in column order; they must stay aligned with PROPERTIES, the getValueAt cases
	 * and the 1 to 6 String range in getColumnClass.
	 */
	private static final String[] COLUMNS = { "colCountSequence", "colProductCode", "colProductDescription",
			"colSizeDefinitionCode", "colSizeDefinitionDescription", "colFinishingMethodCode",
			"colFinishingMethodDescription", "colOrderingMethod", "colHolydayUsageFactor", "colFreeQtyFrequency",
			"colContractPeriod", "colProlongationPeriod", "colCancelAdvancePeriod", "colQtyFirstDelivery",
			"colOnSiteQuantity", "colRentalQuantity" };

	/**
	 * Dotted paths name a field of a related object; for example, product.code is column 1.
	 */
	private static final String[] PROPERTIES = { "countSequence", "product.code", "product.description",
			"sizeDefinition.code", "sizeDefinition.description", "finishingMethod.code", "finishingMethod.description",
			"orderingMethod", "holydayUsageFactor", "freeQtyFrequency", "contractPeriod", "prolongationPeriod",
			"cancelAdvancePeriod", "qtyFirstDelivery", "onSiteQuantity", "rentalQuantity" };

	@Override
	public int getColumnCount() {
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(int col) {
		return col < 0 || col >= COLUMNS.length ? "" : res.getString(COLUMNS[col]);
	}

	@Override
	public Class getColumnClass(int col) {
		// Columns 1 to 6 hold the codes and descriptions; every other index, out-of-range ones
		// included, reports Integer.
		return col >= 1 && col <= 6 ? String.class : Integer.class;
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A row of any other type, or a null row, shows as empty in every column.
		if (!(getObjectAt(row) instanceof ProductListPerDistributionPoint)) {
			return null;
		}
		ProductListPerDistributionPoint plpdp = (ProductListPerDistributionPoint) getObjectAt(row);
		switch (col) {
		case 0:
			return Integer.valueOf(plpdp.getCountSequence());
		case 1:
			return plpdp.getProduct() == null ? null : plpdp.getProduct().getCode();
		case 2:
			return description(plpdp.getProduct());
		case 3:
			return plpdp.getSizeDefinition() == null ? null : plpdp.getSizeDefinition().getCode();
		case 4:
			return description(plpdp.getSizeDefinition());
		case 5:
			return plpdp.getFinishingMethod() == null ? null : plpdp.getFinishingMethod().getCode();
		case 6:
			return description(plpdp.getFinishingMethod());
		case 7:
			return Integer.valueOf(plpdp.getOrderingMethod());
		case 8:
			return plpdp.getHolydayUsageFactor();
		case 9:
			return plpdp.getFreeQtyFrequency();
		case 10:
			return plpdp.getContractPeriod();
		case 11:
			return plpdp.getProlongationPeriod();
		case 12:
			return plpdp.getCancelAdvancePeriod();
		case 13:
			return plpdp.getQtyFirstDelivery();
		case 14:
			return plpdp.getOnSiteQuantity();
		case 15:
			return plpdp.getRentalQuantity();
		default:
			return null;
		}
	}

	/** the description in the user's language that the server loads with the code */
	private static String description(PersistentObjectDesc po) {
		// Null when the object is null or has no description in the current language.
		DescriptionObject description = po == null ? null : po.getDescription(ABSSettings.getCurrentLanguage());
		return description == null ? null : description.getDescription();
	}

	@Override
	public String getColumnProperty(int col) {
		return col < 0 || col >= PROPERTIES.length ? null : PROPERTIES[col];
	}
}
