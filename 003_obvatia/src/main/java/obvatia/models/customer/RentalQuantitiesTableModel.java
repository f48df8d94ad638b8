package obvatia.models.customer;

import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of ProductListPerDistributionPoint rows: product code, size definition code,
 * distribution point distribution point number, distribution point description, distribution point
 * active, count sequence, holyday usage factor, rental quantity, finishing method code, free of
 * charge quantity, adjust circ inventory, billing percentage, cancel advance period, contract
 * period.
 */
public class RentalQuantitiesTableModel extends ABSPOTableModel {

	/** when set, only rows with a rental quantity above zero are kept */
	private boolean filterRentalQtyPositive;

	public void setFilterRentalQtyPositive(boolean filterRentalQtyPositive) {
		this.filterRentalQtyPositive = filterRentalQtyPositive;
	}

	@Override
	public void setDataArray(java.util.ArrayList dataArray) {
		if (filterRentalQtyPositive && dataArray != null) {
			java.util.ArrayList positive = new java.util.ArrayList();
			for (Object o : dataArray)
				if (!(o instanceof ProductListPerDistributionPoint) || ((ProductListPerDistributionPoint) o).getRentalQuantity() > 0)
					positive.add(o);
			dataArray = positive;
		}
		super.setDataArray(dataArray);
	}


	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("StandardDelivery_Res");

	@Override
	public int getColumnCount() {
		return 14;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colProductCode");
		case 1:
			return res.getString("colSizeDefinitionCode");
		case 2:
			return res.getString("colDistributionPointDistributionPointNumber");
		case 3:
			return res.getString("colDistributionPointDescription");
		case 4:
			return res.getString("colDistributionPointActive");
		case 5:
			return res.getString("colCountSequence");
		case 6:
			return res.getString("colHolydayUsageFactor");
		case 7:
			return res.getString("colRentalQuantity");
		case 8:
			return res.getString("colFinishingMethodCode");
		case 9:
			return res.getString("colFreeOfChargeQuantity");
		case 10:
			return res.getString("colAdjustCircInventory");
		case 11:
			return res.getString("colBillingPercentage");
		case 12:
			return res.getString("colCancelAdvancePeriod");
		case 13:
			return res.getString("colContractPeriod");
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
			return String.class;
		case 2:
			return Long.class;
		case 3:
			return String.class;
		case 4:
			return Boolean.class;
		case 5:
			return Integer.class;
		case 6:
			return Integer.class;
		case 7:
			return Integer.class;
		case 8:
			return String.class;
		case 9:
			return Integer.class;
		case 10:
			return Integer.class;
		case 11:
			return Integer.class;
		case 12:
			return Integer.class;
		case 13:
			return Integer.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof ProductListPerDistributionPoint)) {
			return null;
		}
		ProductListPerDistributionPoint productListPerDistributionPoint = (ProductListPerDistributionPoint) getObjectAt(row);
		switch (col) {
		case 0:
			return productListPerDistributionPoint.getProduct() == null
					? null : productListPerDistributionPoint.getProduct().getCode();
		case 1:
			return productListPerDistributionPoint.getSizeDefinition() == null
					? null : productListPerDistributionPoint.getSizeDefinition().getCode();
		case 2:
			return productListPerDistributionPoint.getDistributionPoint() == null
					? null : productListPerDistributionPoint.getDistributionPoint().getDistributionPointNumber();
		case 3:
			return productListPerDistributionPoint.getDistributionPoint() == null
					? null : productListPerDistributionPoint.getDistributionPoint().getDescription();
		case 4:
			return productListPerDistributionPoint.getDistributionPoint() == null
					? null : productListPerDistributionPoint.getDistributionPoint().isActive();
		case 5:
			return Integer.valueOf(productListPerDistributionPoint.getCountSequence());
		case 6:
			return productListPerDistributionPoint.getHolydayUsageFactor();
		case 7:
			return productListPerDistributionPoint.getRentalQuantity();
		case 8:
			return productListPerDistributionPoint.getFinishingMethod() == null
					? null : productListPerDistributionPoint.getFinishingMethod().getCode();
		case 9:
			return productListPerDistributionPoint.getFreeOfChargeQuantity();
		case 10:
			return productListPerDistributionPoint.getAdjustCircInventory();
		case 11:
			return productListPerDistributionPoint.getBillingPercentage();
		case 12:
			return productListPerDistributionPoint.getCancelAdvancePeriod();
		case 13:
			return productListPerDistributionPoint.getContractPeriod();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "product.code";
		case 1:
			return "sizeDefinition.code";
		case 2:
			return "distributionPoint.distributionPointNumber";
		case 3:
			return "distributionPoint.description";
		case 4:
			return "distributionPoint.active";
		case 5:
			return "countSequence";
		case 6:
			return "holydayUsageFactor";
		case 7:
			return "rentalQuantity";
		case 8:
			return "finishingMethod.code";
		case 9:
			return "freeOfChargeQuantity";
		case 10:
			return "adjustCircInventory";
		case 11:
			return "billingPercentage";
		case 12:
			return "cancelAdvancePeriod";
		case 13:
			return "contractPeriod";
		default:
			return null;
		}
	}
}
