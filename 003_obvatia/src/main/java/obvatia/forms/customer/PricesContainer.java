package obvatia.forms.customer;

import obvatia.bl.customer.IPriceParent;
import obvatia.swing.ABSGridBagPanel;
import obvatia.util.ABSResourceBundle;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * The current price and discount fields of one price parent (a product list per customer, a
 * weighing category per customer, ...), one row per price type. Each field opens its own history;
 * the container hands them the parent, the access level, the number format and the priorities.
 */
public class PricesContainer {
	protected transient ABSResourceBundle res = ABSResourceBundle.getBundle("Prices_Res");

	/** price fields by price type, in the order they were added */
	protected final Map<Integer, JGenericPriceField> priceFields;
	/** discount fields by price type; only wash, rent and weight prices have discounts */
	protected final Map<Integer, JGenericDiscountField> discountFields;
	protected final Map<Integer, JLabel> labels;

	protected IPriceParent parentPO;
	protected String parentTitle;

	public PricesContainer() {
		this(1);
	}

	/**
	 * @param numberOfTypes the number of price types that will be added
	 */
	public PricesContainer(int numberOfTypes) {
		priceFields = new LinkedHashMap<Integer, JGenericPriceField>(numberOfTypes);
		discountFields = new LinkedHashMap<Integer, JGenericDiscountField>(numberOfTypes);
		labels = new LinkedHashMap<Integer, JLabel>(numberOfTypes);
	}

	/** Adds the price field (and the discount field where the type has discounts) of a type. */
	public void addPriceType(int type) {
		JGenericPriceField priceField = createPriceField(type);
		priceFields.put(type, priceField);
		addDiscountField(type);
		JLabel label = new JLabel(getTypeLabel(type));
		label.setLabelFor(priceField);
		labels.put(type, label);
		if (parentTitle != null) {
			priceField.setParentTitle(parentTitle);
			JGenericDiscountField discountField = discountFields.get(type);
			if (discountField != null) {
				discountField.setParentTitle(parentTitle);
			}
		}
	}

	/** Hook: adds the discount field of a type where it has one (wash, rent and weight). */
	protected void addDiscountField(int type) {
		if (type == 1 || type == 2 || type == 5) {
			discountFields.put(type, new JGenericDiscountField(type));
		}
	}

	/** Hook: the discount component shown beside the price of a type, null for none. */
	protected JComponent getDiscountComponent(int type) {
		return discountFields.get(type);
	}

	/** Hook: the price field of a type; wash and rent prices have their own fields. */
	protected JGenericPriceField createPriceField(int type) {
		switch (type) {
		case 1: return new JGenericWashPriceField(1, this);
		case 2: return new JGenericRentPriceField(this);
		default: return new JGenericPriceField(type, 1, this);
		}
	}

	/** The label text of a price type. */
	protected String getTypeLabel(int type) {
		switch (type) {
		case 1: return res.getString("WASH");
		case 2: return res.getString("RENT");
		case 3: return res.getString("REPLACEMENT");
		case 4: return res.getString("SALES");
		case 5: return res.getString("WEIGHT");
		case 7: return res.getString("EMBLEM");
		case 8: return res.getString("EMBLEMTEMPLATE");
		case 9: return res.getString("INSURANCE");
		case 10: return res.getString("SPECIALCHARGE");
		case 106: return res.getString("RENSIDENTIALRENT");
		case 108: return res.getString("CUSTOMER_MINRESVALUEAMOUNT");
		default: return res.getString("Price");
		}
	}

	/** The title of the history dialogs of the fields. */
	public void setParentTitle(String parentTitle) {
		this.parentTitle = parentTitle;
		for (JGenericPriceField field : priceFields.values()) {
			field.setParentTitle(parentTitle);
		}
		for (JGenericDiscountField field : discountFields.values()) {
			field.setParentTitle(parentTitle);
		}
	}

	/**
	 * @param minDecimals the minimum number of decimals shown in the price fields
	 * @param maxDecimals the maximum number of decimals shown in the price fields
	 * @param pricePriorities the specific priority per price type (Integer to Integer)
	 * @param discountPriorities the specific priority per discount type (Integer to Integer)
	 */
	public void setSettings(int minDecimals, int maxDecimals, Hashtable pricePriorities, Hashtable discountPriorities) {
		NumberFormat numberFormat = NumberFormat.getInstance();
		numberFormat.setMinimumFractionDigits(Math.min(minDecimals, maxDecimals));
		numberFormat.setMaximumFractionDigits(maxDecimals);
		for (Map.Entry<Integer, JGenericPriceField> entry : priceFields.entrySet()) {
			entry.getValue().setNumberFormat(numberFormat);
			Object priority = pricePriorities == null ? null : pricePriorities.get(entry.getKey());
			if (priority instanceof Integer) {
				entry.getValue().setSpecificPriority((Integer) priority);
			}
		}
		for (Map.Entry<Integer, JGenericDiscountField> entry : discountFields.entrySet()) {
			Object priority = discountPriorities == null ? null : discountPriorities.get(entry.getKey());
			if (priority instanceof Integer) {
				entry.getValue().setSpecificPriority((Integer) priority);
			}
		}
	}

	/** Shows the current prices and discounts of the parent. */
	public void setParentPO(IPriceParent parentPO) throws Exception {
		this.parentPO = parentPO;
		for (JGenericPriceField field : priceFields.values()) {
			field.setParentPO(parentPO);
		}
		for (JGenericDiscountField field : discountFields.values()) {
			field.setParentPO(parentPO);
		}
	}

	public IPriceParent getParentPO() {
		return parentPO;
	}

	public void setAccessLevel(int accessLevel) {
		for (JGenericPriceField field : priceFields.values()) {
			field.setAccessLevel(accessLevel);
		}
		for (JGenericDiscountField field : discountFields.values()) {
			field.setAccessLevel(accessLevel);
		}
	}

	/** Marks every price and discount as not applicable. */
	public void disableAllPrices() {
		for (JGenericPriceField field : priceFields.values()) {
			field.setNotApplicable();
		}
		for (JGenericDiscountField field : discountFields.values()) {
			field.setNotApplicable();
		}
	}

	public JGenericPriceField getPriceField(int type) {
		return priceFields.get(type);
	}

	public JGenericDiscountField getDiscountField(int type) {
		return discountFields.get(type);
	}

	/**
	 * Places the rows in the panel, one per price type from startRow on: the label in
	 * startColumn, the price field and the discount field after it.
	 *
	 * @param withHeader whether a first row holds the column titles price and discount
	 */
	public void layoutContainer(ABSGridBagPanel panel, int startColumn, int columnSpan, int startRow, int rowSpan,
			boolean withHeader) {
		int row = startRow;
		int priceColumn = startColumn + columnSpan;
		if (withHeader) {
			panel.addComponent(new JLabel(res.getString("Price")), row, priceColumn);
			panel.addComponent(new JLabel(res.getString("Discount")), row, priceColumn + 1);
			row += rowSpan;
		}
		for (Integer type : new ArrayList<Integer>(priceFields.keySet())) {
			panel.addComponent(labels.get(type), row, startColumn, columnSpan, rowSpan);
			panel.addComponent(priceFields.get(type), row, priceColumn);
			JComponent discount = getDiscountComponent(type);
			if (discount != null) {
				panel.addComponent(discount, row, priceColumn + 1);
			}
			row += rowSpan;
		}
	}
}
