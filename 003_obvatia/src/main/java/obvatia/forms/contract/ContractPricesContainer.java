package obvatia.forms.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.customer.IPriceParent;
import obvatia.forms.customer.JGenericPriceField;
import obvatia.forms.customer.PricesContainer;
import obvatia.swing.ABSGridBagPanel;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The price and discount fields of a contract product: the fields read and save the prices of the
 * contract's price lists. Wash and rent have a contract discount field.
 */
public class ContractPricesContainer extends PricesContainer {

	private Contract contract;
	private final Map<Integer, JGenericContractDiscountField> contractDiscountFields = new LinkedHashMap<Integer, JGenericContractDiscountField>();

	public ContractPricesContainer(int numberOfTypes) {
		super(numberOfTypes);
	}

	@Override
	protected JGenericPriceField createPriceField(int type) {
		JGenericContractPriceField field;
		switch (type) {
		case 1:
			return new JGenericContractWashPriceField(1, 1, this);
		case 2:
			field = new JGenericContractRentPriceField();
			break;
		case 4:
			field = new JGenericContractSalesPriceField(4);
			break;
		default:
			return new JGenericContractPriceField(type, 1, this);
		}
		field.setParentPriceContainer(this);
		return field;
	}

	@Override
	protected void addDiscountField(int type) {
		if (type == 1 || type == 2) {
			JGenericContractDiscountField field = new JGenericContractDiscountField(type);
			field.setParentPriceContainer(this);
			contractDiscountFields.put(type, field);
		}
	}

	@Override
	protected JComponent getDiscountComponent(int type) {
		return contractDiscountFields.get(type);
	}

	public Contract getContract() {
		return contract;
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}

	/** The same number of decimals for every price; see PricesContainer#setSettings. */
	public void setSettings(int decimals, Hashtable pricePriorities, Hashtable discountPriorities) {
		super.setSettings(decimals, decimals, pricePriorities, discountPriorities);
		for (Map.Entry<Integer, JGenericContractDiscountField> entry : contractDiscountFields.entrySet()) {
			Object priority = discountPriorities == null ? null : discountPriorities.get(entry.getKey());
			if (priority instanceof Integer) {
				entry.getValue().setSpecificPriority((Integer) priority);
			}
		}
	}

	@Override
	public void setParentTitle(String parentTitle) {
		super.setParentTitle(parentTitle);
		for (JGenericContractDiscountField field : contractDiscountFields.values()) {
			field.setParentTitle(parentTitle);
		}
	}

	@Override
	public void setParentPO(IPriceParent parentPO) throws Exception {
		super.setParentPO(parentPO);
		for (JGenericContractDiscountField field : contractDiscountFields.values()) {
			field.setParentPO(parentPO);
		}
	}

	@Override
	public void setAccessLevel(int accessLevel) {
		super.setAccessLevel(accessLevel);
		for (JGenericContractDiscountField field : contractDiscountFields.values()) {
			field.setAccessLevel(accessLevel);
		}
	}

	@Override
	public void disableAllPrices() {
		super.disableAllPrices();
		for (JGenericContractDiscountField field : contractDiscountFields.values()) {
			field.setNotApplicable();
		}
	}

	/** Disables every price and discount field, keeping the shown values. */
	public void disablePriceDiscountFields() {
		for (JGenericPriceField field : priceFields.values()) {
			field.setEnabled(false);
		}
		for (JGenericContractDiscountField field : contractDiscountFields.values()) {
			field.setEnabled(false);
		}
	}

	/** @return a panel with one row per price type, optionally under a header row */
	public JPanel createPricesPanel(boolean withHeader) {
		ABSGridBagPanel panel = new ABSGridBagPanel();
		layoutContainer(panel, 1, 1, 1, 1, withHeader);
		return panel;
	}

	/** Titles the rent row as rent (true) or as lease rent (false). */
	public void changeRentPriceTitle(boolean rent) {
		if (labels.containsKey(2)) {
			labels.get(2).setText(res.getString(rent ? "RENT" : "RENT1"));
		}
	}
}
