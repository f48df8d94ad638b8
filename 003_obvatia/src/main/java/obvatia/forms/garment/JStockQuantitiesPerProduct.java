package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.ProductPerStock;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.product.SupplierComboBox;
import obvatia.models.garment.SizesInStockPerGradeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Stock quantities of one product (a ProductPerStock) in the stockroom of the parent table, laundry
 * owned or customer owned, and its stock per size and grade. Stock definitions of sizes that are
 * not stored yet are kept here as dummies until the product is saved.
 */
public class JStockQuantitiesPerProduct extends JABSPresentationObject {
	transient ABSResourceBundle res;

	JLabel lblStockroom, lblCustomer, lblProduct, lblColorFabric, lblSupplier;
	JABSRedisplayField txtStockroom, txtCustomer, txtOwned, txtProduct, txtColor, txtFabric;
	SupplierComboBox cmbSupplier;
	JTabbedPane tabPanel;
	/** the product's stock per size and grade */
	JABSTablePanel sizesTable;

	StockRoom stockroom;
	long customerRelatedID;
	boolean laundryOwned;
	/** the plant has the BDE module: suppliers need no supplier product */
	boolean isBDE;
	/** stock definitions of sizes made in this form and not stored yet */
	List<StockDefinitionPerItem> sdiDummy = new ArrayList<StockDefinitionPerItem>();

	public JStockQuantitiesPerProduct(boolean laundryOwned) {
		super();
		this.laundryOwned = laundryOwned;
		try {
			isBDE = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BDE");
		} catch (Exception ex) {
			isBDE = false;
		}
	}

	protected void jbInit() {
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
		txtColor = new JABSRedisplayField();
		txtFabric = new JABSRedisplayField();
		ABSGridBagPanel grid = new ABSGridBagPanel();
		grid.addComponent(lblStockroom, 1, 1);
		grid.addComponent(txtStockroom, 1, 2, 2, 1);
		grid.addComponent(lblCustomer, 2, 1);
		grid.addComponent(txtCustomer, 2, 2, 2, 1);
		grid.addComponent(txtOwned, 2, 4);
		grid.addComponent(lblProduct, 3, 1);
		grid.addComponent(txtProduct, 3, 2, 2, 1);
		grid.addComponent(lblColorFabric, 4, 1);
		grid.addComponent(txtColor, 4, 2);
		grid.addComponent(txtFabric, 4, 3);
		tabPanel = new JTabbedPane();
		sizesTable = new SizesInStockTable();
		tabPanel.addTab(res.getString("Sizes_in_Stock"), sizesTable);
		JPanel north = new JPanel(new BorderLayout());
		north.add(grid, BorderLayout.WEST);
		setLayout(new BorderLayout());
		add(north, BorderLayout.NORTH);
		add(tabPanel, BorderLayout.CENTER);
	}

	public PersistentObject load(long id) throws Exception {
		resetDummyStockDefinitionPerItem();
		stockroom = (StockRoom) ((JDataEntryDialog) getParentDataEntryForm()).getTablePanel().getParentObject();
		return ProxyAppServer.getInstance().getStockRoomMgr().getProductPerStockRoom(stockroom.getID(), laundryOwned,
				customerRelatedID, id);
	}

	protected void mapObjectToScreen(PersistentObject po) {
		ProductPerStock pps = (ProductPerStock) po;
		if (pps == null)
			return;
		if (stockroom != null)
			txtStockroom.setText(stockroom.getCode(), stockroom.getName());
		if (pps.getCustomerID() > 0)
			txtCustomer.setText(String.valueOf(pps.getCustomerNr()), pps.getCustomerName());
		else
			txtCustomer.setText(res.getString("txtCustomer_Text"));
		txtOwned.setVisible(!laundryOwned && pps.getCustomerID() > 0);
		txtOwned.setText(res.getString("txtOwned_Text"));
		txtProduct.setText(pps.getProductCode(), pps.getProductDescription());
		txtColor.setText(pps.getColorCode(), pps.getColorDescription());
		txtFabric.setText(pps.getFabricCode(), pps.getFabricDescription());
		if (sizesTable != null)
			sizesTable.populate();
	}

	/** The stock of the shown product's stock definitions per size and grade. */
	private class SizesInStockTable extends JABSTablePanel {
		SizesInStockTable() {
			super(false, 98);
			setTitle(res.getString("Sizes_in_Stock"));
		}

		protected IABSTableModel initTableModel() {
			return new SizesInStockPerGradeTableModel(true);
		}

		public Collection getCollection(SelectionCriteria sc) throws Exception {
			ProductPerStock pps = (ProductPerStock) getCurrentObject();
			if (pps == null || pps.getStockDefinitionItems() == null || pps.getStockDefinitionItems().isEmpty())
				return new ArrayList();
			return (Collection) ProxyAppServer.getInstance().getStockRoomMgr().getAllSizesPerStockRoom(pps.getStockDefinitionItems(), true).get(0);
		}

		protected DataEntryFormIC createDataEntryDialog() {
			return null;
		}

		public void deleteRecord(long id) {
		}
	}

	/** Drops the stock definitions made for sizes of an earlier product. */
	public void resetDummyStockDefinitionPerItem() {
		sdiDummy = new ArrayList<StockDefinitionPerItem>();
	}

	/**
	 * The not yet stored stock definition of the size with the given ID for the shown product; made
	 * and kept when the size has none yet.
	 */
	public StockDefinitionPerItem getDummyStockDefinitionPerItem(long sizeDefinitionID) {
		for (StockDefinitionPerItem sdi : sdiDummy) {
			if (sdi.getSizeDefinition() != null && sdi.getSizeDefinition().getID() == sizeDefinitionID)
				return sdi;
		}
		StockDefinitionPerItem sdi = new StockDefinitionPerItem();
		sdi.setStockRoom(stockroom);
		sdi.setProduct(new Product(((ProductPerStock) getCurrentObject()).getProductID()));
		sdi.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
		sdi.setCustomerOwned(!laundryOwned);
		sdi.setMaxQtyNew(99999);
		sdi.setMaxQtyUsed(99999);
		if (customerRelatedID > 0)
			sdi.setCustomer(new Customer(customerRelatedID));
		sdiDummy.add(sdi);
		return sdi;
	}
	/** Nothing of the product is edited here. */
	protected void mapScreenToObject(PersistentObject po) {
	}
}
