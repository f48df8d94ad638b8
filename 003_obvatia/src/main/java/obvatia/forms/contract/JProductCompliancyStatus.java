/*
 * Shows the compliance status of one customer. A header holds the customer and the group-label
 * fields, and a vertical split puts a products table above a card panel. The card panel switches
 * between an attribute table and an attribute-pricing table. jbInit creates the components through
 * initialize and lays them out. mapObjectToScreen then reads the selected customer from the parent
 * ProductCompliancyStatusDialog, fills the header, populates the products table and picks a card.
 * The label and the card both depend on fieldName, so setGroupAttribute must be called before the
 * screen is mapped.
 */
package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.IContractFields;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class JProductCompliancyStatus extends JABSPresentationObject {

	/**
	 * Transient, so it is not serialized; initialize reloads it from "ContractComponents_Res".
	 */
	private transient ABSResourceBundle res;

	private JABSLabel lblCustomer;
	private JABSRedisplayField txtCustomer;

	private JABSLabel lblCompliancyGroup;
	private JABSRedisplayField txtCompliancyGroup;

	private ProductCompliancyStatusTable productsTable;
	private ProductAttributeCompliancyStatusTable productAttributesTable;
	private ProductAttributePricingCompliancyStatusTable productAttributesPricingTable;

	private Contract contract;
	private DTOCustomerContractCompliancy dtoCustomer;

	/**
	 * The group field name; it selects the header label, the visible card and the table returned
	 * by getProductAttributesTable.
	 */
	private String fieldName;

	/**
	 * Created in getSouthSplitPane and used by mapObjectToScreen to switch cards, so jbInit must
	 * have run first.
	 */
	private CardLayout cardLayout;

	private JPanel cardPanel;

	/**
	 * The initial divider position of the vertical split, in pixels.
	 */
	private static final int INIT_SPLIT_SIZE = 300;

	/**
	 * All components must exist before jbInit lays them out. The products table starts with
	 * compliant lines shown, and the two attribute tables start with them hidden.
	 */
	private void initialize() {
		res = ABSResourceBundle.getBundle("ContractComponents_Res");

		lblCustomer = new JABSLabel();
		lblCustomer.setText(res.getString("lblCustomer"));
		lblCustomer.setName("lblCustomer");

		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblCustomer.setLabelFor(txtCustomer);

		lblCompliancyGroup = new JABSLabel();
		lblCompliancyGroup.setText(res.getString("lblCompliancyGroup"));
		lblCompliancyGroup.setName("lblCompliancyGroup");

		txtCompliancyGroup = new JABSRedisplayField();
		txtCompliancyGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblCompliancyGroup.setLabelFor(txtCompliancyGroup);

		productsTable = new ProductCompliancyStatusTable(this);
		productsTable.selectShowCompliantLines(true);

		productAttributesTable = new ProductAttributeCompliancyStatusTable(
				this);
		productAttributesTable.selectShowCompliantLines(false);

		productAttributesPricingTable = new ProductAttributePricingCompliancyStatusTable(
				this);
		productAttributesPricingTable.selectShowCompliantLines(false);
	}

	@Override
	protected void jbInit() {
		initialize();

		// Header panel
		JPanel headerPanel = new JPanel(new BorderLayout());
		ABSGridBagPanel headerGridBagPanel = new ABSGridBagPanel();

		// index++ hands back the current row before increasing it, so the customer row goes in row
		// 1 and the group row in row 2.
		int index = 1;
		headerGridBagPanel.addComponent(lblCustomer, index, 1);
		headerGridBagPanel.addFilledComponent(txtCustomer, index++, 2, 1, 1, 2);

		headerGridBagPanel.addComponent(lblCompliancyGroup, index, 1);
		headerGridBagPanel.addFilledComponent(txtCompliancyGroup, index++, 2, 2,
				1, 2);

		headerPanel.add(headerGridBagPanel, BorderLayout.WEST);

		// Tables
		JSplitPane tablesSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				getNorthSplitPane(), getSouthSplitPane());
		tablesSplitPane.setOneTouchExpandable(false);
		tablesSplitPane.setContinuousLayout(true);
		tablesSplitPane.setDividerLocation(INIT_SPLIT_SIZE);

		// Main layout
		setLayout(new BorderLayout());
		add(headerPanel, BorderLayout.NORTH);
		add(tablesSplitPane, BorderLayout.CENTER);
	}

	protected JPanel getNorthSplitPane() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(productsTable, BorderLayout.CENTER);

		return panel;
	}

	/**
	 * Each call creates a new card panel and layout and overwrites the fields, so it is called
	 * once from jbInit.
	 */
	protected JPanel getSouthSplitPane() {
		cardPanel = new JPanel();
		cardLayout = new CardLayout();
		cardPanel.setLayout(cardLayout);

		// The card names "1" and "2" must match the names passed to cardLayout.show in
		// mapObjectToScreen.
		cardPanel.add(productAttributesTable, "1");
		cardPanel.add(productAttributesPricingTable, "2");

		return cardPanel;
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#mapObjectToScreen(obvatia.bl.PersistentObject)
	 */
	@Override
	protected void mapObjectToScreen(PersistentObject po) {
		// label for selected attribute
		String label = IContractFields.getFieldLabel(fieldName);
		// The header label is looked up from fieldName; the po argument is not used.
		txtCompliancyGroup.setText(label);

		// selected customer
		dtoCustomer = (DTOCustomerContractCompliancy) ((ProductCompliancyStatusDialog) getParentDataEntryForm())
				.getTablePanel().getSelectedObject();
		txtCustomer.setText(String.valueOf(dtoCustomer.getNumber()),
				dtoCustomer.getName());

		// populate products table when displayed
		productsTable.populate();

		// select card for relevant page
		if (IContractFields.FIELDS.pricingGroup.getName().equals(fieldName))
			cardLayout.show(cardPanel, "2");
		else
			cardLayout.show(cardPanel, "1");
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#mapScreenToObject(obvatia.bl.PersistentObject)
	 */
	@Override
	protected void mapScreenToObject(PersistentObject po) {
		// do nothing
	}

	/**
	 * @param fieldName
	 *            the group field name to set
	 */
	public void setGroupAttribute(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getGroupAttribute() {
		return fieldName;
	}

	/**
	 * @return the contract
	 */
	public Contract getContract() {
		return contract;
	}

	/**
	 * @param contract
	 *            the contract to set
	 */
	public void setContract(Contract contract) {
		this.contract = contract;
	}

	/**
	 * @return the dtoCustomer
	 */
	public DTOCustomerContractCompliancy getDtoCustomer() {
		return dtoCustomer;
	}

	/**
	 * @param dtoCustomer
	 *            the dtoCustomer to set
	 */
	public void setDtoCustomer(DTOCustomerContractCompliancy dtoCustomer) {
		this.dtoCustomer = dtoCustomer;
	}

	/**
	 * @return the productsTable
	 */
	public ProductCompliancyStatusTable getProductsTable() {
		return productsTable;
	}

	/**
	 * getProductAttributesTable
	 * 
	 * @return either the attribute table or the attribute pricing table.
	 */
	public ProductAttributeCompliancyStatusTable getProductAttributesTable() {
		// Uses the same test as mapObjectToScreen, so it returns the table on the visible card:
		// the pricing table for the pricing group, the attribute table otherwise.
		if (IContractFields.FIELDS.pricingGroup.getName().equals(fieldName))
			return productAttributesPricingTable;
		else
			return productAttributesTable;
	}
}
