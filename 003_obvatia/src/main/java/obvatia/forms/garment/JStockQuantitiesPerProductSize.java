/*
 * Edits the minimum and maximum new and used quantities and the consumption type of one
 * StockDefinitionPerItem, next to read-only stockroom, customer, product and size data and two
 * tabs of quantities per grade and per location. load fetches the definition through the stock
 * room manager and clears dummy. mapObjectToScreen fills the fields and, for a stored definition,
 * has both tables populate themselves. mapScreenToObject writes back only the four quantities and
 * the consumption type, and store sends the definition to the server unless dummy is set.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRadioButton;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Stock quantities of one product size in a stockroom (a StockDefinitionPerItem): the minimum and
 * maximum quantities for new and used stock, the consumption type, and the quantities per grade
 * and per location.
 */
public class JStockQuantitiesPerProductSize extends JABSPresentationObject {
	/**
	 * Set in initialize, which jbInit calls before anything else, so every later lookup of a label
	 * text depends on that order.
	 */
	transient ABSResourceBundle res;

	JLabel lblStockroom, lblCustomer, lblProduct, lblColorFabric;
	JABSRedisplayField txtStockroom, txtCustomer, txtOwned, txtProduct, txtSize, txtColor, txtFabric;
	JLabel lblMinimum, lblMaximum, lblNew, lblUsed, lblConsumptionRanking;
	JABSSpinField sfMinNew, sfMaxNew, sfMinUsed, sfMaxUsed;
	ABSRBBtnGroup rbConsumptionType;
	JABSRedisplayField txtConsumptionRanking;
	/**
	 * Both tables get this form as owner and fill themselves in populate, which mapObjectToScreen
	 * calls only for a stored definition.
	 */
	QuantitiesPerGradeTable gradeTable;
	QuantitiesPerLocationTable locationTable;

	/** true while the shown definition is not stored yet (it lives only in the parent form) */
	boolean dummy;
	/** the supplier the definition is shown with */
	long idSupplier;

	public JStockQuantitiesPerProductSize() {
		super();
	}

	/**
	 * Builds every component before jbInit lays them out; jbInit calls it first so the labels and
	 * fields exist when they are added to the grid.
	 */
	protected void initialize() {
		res = ABSResourceBundle.getBundle("InquiryStockQuantity_Res");
		lblStockroom = new JLabel(res.getString("lblStockroom_Text"));
		lblCustomer = new JLabel(res.getString("lblCustomer_Text"));
		lblProduct = new JLabel(res.getString("lblProduct_Text"));
		lblColorFabric = new JLabel(res.getString("lblColorFabric_Text"));
		txtStockroom = new JABSRedisplayField();
		txtStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtOwned = new JABSRedisplayField();
		txtProduct = new JABSRedisplayField();
		txtProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtSize = new JABSRedisplayField();
		txtColor = new JABSRedisplayField();
		txtFabric = new JABSRedisplayField();
		lblMinimum = new JLabel(res.getString("lblMinimum"));
		lblMaximum = new JLabel(res.getString("lblMaximum"));
		lblNew = new JLabel(res.getString("lblNew"));
		lblUsed = new JLabel(res.getString("lblUsed"));
		lblConsumptionRanking = new JLabel(res.getString("lblConsumptionRanking_Text"));
		sfMinNew = new JABSSpinField();
		sfMaxNew = new JABSSpinField();
		sfMinUsed = new JABSSpinField();
		sfMaxUsed = new JABSSpinField();
		// The value array pairs with the button array by index: value 3 with the rbConsumption3
		// button and value 1 with rbConsumption1. getRBButton, setSelectedValue and
		// getSelectedValue all work with these values.
		rbConsumptionType = new ABSRBBtnGroup(new int[] {3, 1}, new JABSRadioButton[] {
				new JABSRadioButton(res.getString("rbConsumption3")), new JABSRadioButton(res.getString("rbConsumption1"))});
		txtConsumptionRanking = new JABSRedisplayField();
		gradeTable = new QuantitiesPerGradeTable(this);
		locationTable = new QuantitiesPerLocationTable(this);
	}

	protected void jbInit() {
		initialize();
		ABSGridBagPanel grid = new ABSGridBagPanel();
		// Arguments are row then column, with optional column and row spans: the stockroom field
		// starts at column 2 and spans three columns, so the owned text of the customer row fits
		// in column 5.
		grid.addComponent(lblStockroom, 1, 1);
		grid.addComponent(txtStockroom, 1, 2, 3, 1);
		grid.addComponent(lblCustomer, 2, 1);
		grid.addComponent(txtCustomer, 2, 2, 3, 1);
		grid.addComponent(txtOwned, 2, 5);
		grid.addComponent(lblProduct, 3, 1);
		grid.addComponent(txtProduct, 3, 2, 2, 1);
		grid.addComponent(txtSize, 3, 4);
		grid.addComponent(lblColorFabric, 4, 1);
		grid.addComponent(txtColor, 4, 2);
		grid.addComponent(txtFabric, 4, 3);
		grid.addComponent(lblConsumptionRanking, 1, 7);
		grid.addComponent(rbConsumptionType.getRBButton(3), 2, 7);
		grid.addComponent(rbConsumptionType.getRBButton(1), 3, 7);
		grid.addComponent(txtConsumptionRanking, 4, 7);
		// The spin fields form a small grid: Minimum and Maximum headings over columns 9 and 10 in
		// row 2, and New and Used rows 3 and 4 labelled in column 8.
		grid.addComponent(lblMinimum, 2, 9);
		grid.addComponent(lblMaximum, 2, 10);
		grid.addComponent(lblNew, 3, 8);
		grid.addComponent(sfMinNew, 3, 9);
		grid.addComponent(sfMaxNew, 3, 10);
		grid.addComponent(lblUsed, 4, 8);
		grid.addComponent(sfMinUsed, 4, 9);
		grid.addComponent(sfMaxUsed, 4, 10);
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab(res.getString("tabQuantitiesPerGrade"), gradeTable);
		tabs.addTab(res.getString("tabQuantitiesPerLocation"), locationTable);
		// The grid sits in the west of a north panel so it keeps its preferred width, while the
		// tabs take the remaining space in the centre.
		JPanel north = new JPanel(new BorderLayout());
		north.add(grid, BorderLayout.WEST);
		setLayout(new BorderLayout());
		add(north, BorderLayout.NORTH);
		add(tabs, BorderLayout.CENTER);
	}

	public PersistentObject load(long id) throws Exception {
		// A definition read from the server counts as stored, so its tables are filled and store
		// sends its updates.
		dummy = false;
		return ProxyAppServer.getInstance().getStockRoomMgr().genericLoad(id, StockDefinitionPerItem.class);
	}

	protected void mapObjectToScreen(PersistentObject po) {
		StockDefinitionPerItem sdi = (StockDefinitionPerItem) po;
		// With no definition or no stockroom, the fields keep whatever they showed before.
		if (sdi == null || sdi.getStockRoom() == null)
			return;
		txtStockroom.setText(sdi.getStockRoom().getCode(), sdi.getStockRoom().getName());
		// Without a customer, a fixed resource text takes the customer's place; otherwise the
		// customer's number and name are joined with a space.
		txtCustomer.setText(sdi.getCustomer() == null ? res.getString("txtCustomer_Text1")
				: sdi.getCustomer().getNumber() + " " + sdi.getCustomer().getName());
		// The owned text is always set but is shown only for a customer-owned definition.
		txtOwned.setVisible(sdi.isCustomerOwned());
		txtOwned.setText(res.getString("txtOwned_Text1"));
		txtProduct.setText(sdi.getProduct().getCode());
		txtSize.setText(sdi.getSizeDefinition().getCode());
		// The quantities are cast to int for the spin fields.
		sfMinNew.setIntValue((int) sdi.getMinQtyNew());
		sfMinUsed.setIntValue((int) sdi.getMinQtyUsed());
		sfMaxNew.setIntValue((int) sdi.getMaxQtyNew());
		sfMaxUsed.setIntValue((int) sdi.getMaxQtyUsed());
		// Any type other than 1 selects option 3: a stored type 0 or 2 shows as 3 and is saved
		// back as 3 by mapScreenToObject.
		rbConsumptionType.setSelectedValue(sdi.getProductConsumptionType() == 1 ? 1 : 3);
		// Ranking 1 reads SlowMover; every other value, 0 included, reads FastMover.
		txtConsumptionRanking.setText(sdi.getProductConsumptionRanking() == 1 ? res.getString("SlowMover")
				: res.getString("FastMover"));
		if (!dummy) {
			gradeTable.populate();
			locationTable.populate();
		}
	}

	protected void mapScreenToObject(PersistentObject po) {
		StockDefinitionPerItem sdi = (StockDefinitionPerItem) po;
		sdi.setMinQtyNew(sfMinNew.getIntValue());
		sdi.setMinQtyUsed(sfMinUsed.getIntValue());
		sdi.setMaxQtyNew(sfMaxNew.getIntValue());
		sdi.setMaxQtyUsed(sfMaxUsed.getIntValue());
		// Only the four quantities and the consumption type go back; the redisplay fields and the
		// ranking are never written.
		sdi.setProductConsumptionType(rbConsumptionType.getSelectedValue());
	}

	/** A definition not stored yet stays with its parent form, which stores it with the product. */
	public void store() throws Exception {
		// The screen is copied into the current object first, so a definition that is not sent to
		// the server still carries the edits.
		mapScreenToObject(getCurrentObject());
		if (!dummy)
			ProxyAppServer.getInstance().getStockRoomMgr().genericUpdate(getCurrentObject());
	}

	public boolean isStartedFromMenu() {
		return true;
	}
}
