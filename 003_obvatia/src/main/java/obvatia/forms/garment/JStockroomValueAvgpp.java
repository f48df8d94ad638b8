/*
 * Shows the average purchase price stock value lines of the stockroom and product taken from the
 * row selected in the parent dialog's overview table. load returns that row's
 * StockValueFifoGeneral. mapObjectToScreen shows its stockroom and product, fills the size list
 * with the product's size definitions, then calls populateTable to fill the detail table. Choosing
 * another size, switching between all and one customer, or picking a customer each reload the
 * table.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockValueFifoGeneral;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTable;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Average purchase price stock value of one product in one stockroom (the row chosen in the overview), per size and
 * optionally for one customer, with the value lines in a detail table.
 */
public class JStockroomValueAvgpp extends JABSPresentationObject {
	/**
	 * Loaded at the top of jbInit, before the constructor of SelectRBBtnGroup reads its option
	 * texts from it.
	 */
	ABSResourceBundle res;
	/**
	 * Both stay null until mapObjectToScreen runs, and populateTable does nothing until then.
	 */
	StockRoom stockroom;
	Product product;
	JABSStringTextField txtStockroom, txtProduct, txtCurrency;
	JComboBox cmbSize;
	ABSRBBtnGroup rbSelect;
	JABSCustomerSearchField srfCustomer;
	StockValueAvgppDetailTable detailTable;

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("StockValueFifo_Res");
		txtStockroom = new JABSStringTextField();
		txtStockroom.setEnabled(false);
		txtProduct = new JABSStringTextField();
		txtProduct.setEnabled(false);
		txtCurrency = new JABSStringTextField();
		txtCurrency.setEnabled(false);
		cmbSize = new JComboBox();
		// Can also fire while mapObjectToScreen clears and refills the list; the null checks in
		// populateTable cover the moments with no size selected.
		cmbSize.addActionListener(e -> populateTable());
		// Option 1 shows all products; option 2 restricts the lines to the customer chosen in
		// srfCustomer.
		rbSelect = new SelectRBBtnGroup().createABSRBBtnGroup();
		rbSelect.addPropertyChangeListener(e -> populateTable());
		srfCustomer = new JABSCustomerSearchField();
		srfCustomer.addActionListener(e -> populateTable());
		detailTable = new StockValueAvgppDetailTable(this);
		ABSGridBagPanel grid = new ABSGridBagPanel();
		grid.addComponent(new JLabel(res.getString("Stockroom")), 1, 1);
		grid.addComponent(txtStockroom, 1, 2);
		grid.addComponent(new JLabel(res.getString("Product1")), 2, 1);
		grid.addComponent(txtProduct, 2, 2);
		grid.addComponent(new JLabel(res.getString("Size")), 3, 1);
		grid.addComponent(cmbSize, 3, 2);
		grid.addComponent(new JLabel(res.getString("Currency")), 4, 1);
		grid.addComponent(txtCurrency, 4, 2);
		grid.addComponent(rbSelect.getRBButton(1), 5, 1);
		grid.addComponent(rbSelect.getRBButton(2), 6, 1);
		grid.addComponent(srfCustomer, 6, 2);
		setLayout(new BorderLayout());
		add(grid, BorderLayout.NORTH);
		add(detailTable, BorderLayout.CENTER);
	}

	/** The row selected in the overview table. */
	public PersistentObject load(long id) throws Exception {
		JDataEntryDialog dlg = (JDataEntryDialog) getParentDataEntryForm();
		JABSTable table = dlg.getTablePanel().getTable();
		// The selected view row is converted to the model's row, so the object matches the row the
		// user sees even when the view order differs.
		return (StockValueFifoGeneral) dlg.getTablePanel().getTableModel().getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
	}

	/** Shows the stockroom and product of the overview's row, which the dialog hands over as its object. */
	protected void mapObjectToScreen(PersistentObject po) {
		stockroom = ((StockValueFifoGeneral) po).getStockroom();
		product = ((StockValueFifoGeneral) po).getProduct();
		txtStockroom.setText(stockroom.getCode() + " " + stockroom.getName());
		txtProduct.setText(product.getCode() + " " + product.getDescription());
		cmbSize.removeAllItems();
		try {
			// If loading the sizes fails, the error is reported and the list stays empty, so
			// populateTable below returns without filling the table.
			for (Object size : ProxyAppServer.getInstance().getProductMgr().getAllSizeDefinitionsForProduct(product.getID()))
				cmbSize.addItem(size);
		} catch (Exception e) {
			obvatia.util.ExceptionHandler.handle(e);
		}
		// Called explicitly so the table follows the newly shown stockroom and product.
		populateTable();
	}

	/** Reloads the value lines for the chosen size; customer 0 means all customers. */
	void populateTable() {
		if (stockroom == null || product == null || cmbSize.getSelectedItem() == null)
			return;
		// Option 2 with no customer chosen still passes 0. For example, choosing related to
		// customer before searching a customer lists the lines of every customer.
		long customerID = (rbSelect.getSelectedValue() == 2 && srfCustomer.getSelectedCustomer() != null)
				? srfCustomer.getSelectedCustomer().getID() : 0L;
		// The size is read back as a SizeDefinition, the type of the items mapObjectToScreen
		// added; the last three arguments are passed as 0 and null.
		detailTable.populate(stockroom.getID(), product.getID(), ((SizeDefinition) cmbSize.getSelectedItem()).getID(), customerID, 0L, null, null);
	}

	/**
	 * Radio model for the customer selection, built through createABSRBBtnGroup; as an inner class
	 * it reads the outer res, which must already be loaded.
	 */
	private class SelectRBBtnGroup extends ABSRBBtnGroupModel {
		SelectRBBtnGroup() {
			// Values pair with the texts by index: 1 with All_products and 2 with
			// Related_to_customer.
			optionValues = new int[] { 1, 2 };
			optionText = new String[] { res.getString("All_products"), res.getString("Related_to_customer") };
		}
	}
}
