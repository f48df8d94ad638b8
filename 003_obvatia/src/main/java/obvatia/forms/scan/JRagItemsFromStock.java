/*
 * Rags stock items in two ways. The upper part shows the current object when it is a UniqueItem,
 * filling in its product, size and customer. actionRagUniqueItem sends that item's ID, with the
 * chosen rag reason and reason code, to the scan manager and then clears the form for the next
 * item. The lower part collects a stock room, a product, owner flags, an optional customer,
 * reasons and a quantity for non-unique stock. Ticking the customer-related box reloads the
 * customer list from the server. mapScreenToObject writes nothing back.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.scan.RagReason;
import obvatia.bl.scan.UniqueItem;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.forms.garment.StockRoomComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.singleread.view.JIDCodeFieldNew;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Ragging of items on stock. At the top a unique item is scanned and ragged with a rag reason and
 * a reason code; below, items of the non-unique stock are chosen by stock room, product and owner.
 */
public class JRagItemsFromStock extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	/* Fields set while jbInit runs (from the superclass constructor) carry no initializer. */
	private transient ABSResourceBundle res;
	public JPanel northPanel;
	public JIDCodeFieldNew txtPrimaryID;
	private JABSRedisplayField txtProduct;
	private JABSRedisplayField txtSize;
	private JABSRedisplayField txtCustomer;
	public RagReasonComboBox cmbRagReason;
	public ReasonCodeComboBox cmbReason;
	private JABSButton btnRag;

	public StockRoomComboBox cmbStockroom2;
	public JABSProductSearchField srfProduct2;
	public JABSCheckBox cbCustomerOwned2;
	public JABSCheckBox cbCustomerRelated2;
	public JComboBox cmbCustomer2;
	public RagReasonComboBox cmbRagReason2;
	public ReasonCodeComboBox cmbReason2;
	public JABSNumberTextField sfQuantity;
	public JABSButton btnReturn2;

	public JRagItemsFromStock() {
		super();
	}

	@Override
	protected void jbInit() {
		res = ABSResourceBundle.getBundle("RagItemsFromStock_Res");
		txtPrimaryID = new JIDCodeFieldNew();
		txtPrimaryID.setPreferredSize(ABSScanSettings.IDCODE_DIMENSION);
		northPanel = new JPanel(new BorderLayout());
		northPanel.add(txtPrimaryID, BorderLayout.WEST);
		txtProduct = new JABSRedisplayField();
		txtProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtSize = new JABSRedisplayField();
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbRagReason = RagReasonComboBox.createComboBox(true);
		cmbReason = ReasonCodeComboBox.createComboBox();
		btnRag = new JABSButton(res.getString("btnRag"));
		btnRag.addActionListener(e -> actionRagUniqueItem());

		cmbStockroom2 = StockRoomComboBox.createComboBox();
		srfProduct2 = new JABSProductSearchField();
		srfProduct2.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cbCustomerOwned2 = new JABSCheckBox(res.getString("cbCustomerOwned"));
		cbCustomerRelated2 = new JABSCheckBox(res.getString("cbCustomerRelated"));
		cmbCustomer2 = new JComboBox();
		// Each tick or untick refills the customer list; after an untick the list stays empty.
		cbCustomerRelated2.addActionListener(e -> fillCustomers());
		cmbRagReason2 = RagReasonComboBox.createComboBox(true);
		cmbReason2 = ReasonCodeComboBox.createComboBox();
		sfQuantity = new JABSNumberTextField();
		sfQuantity.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		btnReturn2 = new JABSButton(res.getString("btnRag"));

		// The unique-item grid holds the read-only details and the rag choices for one item. The
		// stock grid below it repeats the reason choices for non-unique stock.
		ABSGridBagPanel unique = new ABSGridBagPanel();
		unique.addComponent(new JLabel(res.getString("lblProduct")), 1, 1);
		unique.addComponent(txtProduct, 1, 2);
		unique.addComponent(txtSize, 1, 3);
		unique.addComponent(new JLabel(res.getString("lblCustomer")), 2, 1);
		unique.addComponent(txtCustomer, 2, 2);
		unique.addComponent(new JLabel(res.getString("lblRagReason")), 3, 1);
		unique.addComponent(cmbRagReason, 3, 2);
		unique.addComponent(new JLabel(res.getString("lblReasonCode")), 4, 1);
		unique.addComponent(cmbReason, 4, 2);
		unique.addComponent(btnRag, 4, 3);

		ABSGridBagPanel stock = new ABSGridBagPanel();
		stock.addComponent(new JLabel(res.getString("lblStockRoom")), 1, 1);
		stock.addComponent(cmbStockroom2, 1, 2);
		stock.addComponent(new JLabel(res.getString("lblProduct")), 2, 1);
		stock.addComponent(srfProduct2, 2, 2);
		stock.addComponent(cbCustomerOwned2, 3, 2);
		stock.addComponent(cbCustomerRelated2, 4, 2);
		stock.addComponent(cmbCustomer2, 4, 3);
		stock.addComponent(new JLabel(res.getString("lblRagReason")), 5, 1);
		stock.addComponent(cmbRagReason2, 5, 2);
		stock.addComponent(new JLabel(res.getString("lblReasonCode")), 6, 1);
		stock.addComponent(cmbReason2, 6, 2);
		stock.addComponent(new JLabel(res.getString("lblQuantity")), 7, 1);
		stock.addComponent(sfQuantity, 7, 2);
		stock.addComponent(btnReturn2, 7, 3);

		// The ID field sits at the top, with the unique-item grid above the stock grid in the
		// centre.
		JPanel center = new JPanel(new BorderLayout());
		center.add(unique, BorderLayout.NORTH);
		center.add(stock, BorderLayout.CENTER);
		setLayout(new BorderLayout());
		add(northPanel, BorderLayout.NORTH);
		add(center, BorderLayout.CENTER);
	}

	/** The customers to choose from when the stock is customer related. */
	private void fillCustomers() {
		// Emptying the list first keeps a second tick from adding every customer twice. It is also
		// what leaves the list empty when the box is unticked.
		cmbCustomer2.removeAllItems();
		if (!cbCustomerRelated2.isSelected()) {
			return;
		}
		try {
			// Every customer is fetched with empty selection criteria. If the fetch fails, the
			// handler reports the error and the list keeps any customers added before it.
			for (Object c : ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(new SelectionCriteria(), Customer.class)) {
				cmbCustomer2.addItem(c);
			}
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	@Override
	protected void mapObjectToScreen(PersistentObject po) {
		// Null, or any object that is not a UniqueItem, is treated as no item: the three fields
		// are cleared and the rag button is disabled.
		UniqueItem ui = po instanceof UniqueItem ? (UniqueItem) po : null;
		// Each nested value is checked for null, so a missing product, size definition or customer
		// shows an empty field instead of throwing.
		txtProduct.setText(ui == null || ui.getProduct() == null ? null : ui.getProduct().getCode());
		txtSize.setText(ui == null || ui.getSizeDefinition() == null ? null : ui.getSizeDefinition().getCode());
		txtCustomer.setText(ui == null || ui.getCustomer() == null ? null : ui.getCustomer().getName());
		btnRag.setEnabled(ui != null);
	}

	@Override
	protected void mapScreenToObject(PersistentObject po) {
	}

	/** Rags the unique item shown with the rag reason and reason code chosen. */
	public void actionRagUniqueItem() {
		// With no unique item as the current object the call does nothing.
		if (!(getCurrentObject() instanceof UniqueItem)) {
			return;
		}
		// The rag reason is required; the reason code is not, and a null reason code goes to the
		// server as it is.
		if (cmbRagReason.getSelectedItem() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgRagReasonMissing"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		try {
			ProxyAppServer.getInstance().getScanMgr().ragUniqueItemForOutscanSortBatch(getCurrentObject().getID(),
					(RagReason) cmbRagReason.getSelectedItem(), (ReasonCode) cmbReason.getSelectedItem());
			// The form is reset only after the server call returns: the current object is dropped,
			// and the ID field is emptied and focused for the next item. On an exception the item
			// stays shown, so the user can try again.
			setCurrentObject(null);
			txtPrimaryID.setText("");
			txtPrimaryID.requestFocus();
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, res.getString("msgError"));
		}
	}
}
