package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.BackOrderExecutionWOL;
import obvatia.bl.garment.BackOrderWOL;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.Supplier;
import obvatia.forms.product.SupplierComboBox;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.table.IABSComboBoxModel;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * One execution of the back order of a work order line: the quantity ordered from a supplier (an
 * external supplier, or for an internal supplier the stock room that ships it), the stock room it
 * is shipped to and whether the company is billed. The executions are children of the back order
 * and are stored with it, so nothing is stored from here.
 */
public class JBackOrderExecutionWOL extends JABSPresentationObject {

	private final BackOrderWOL backOrderWOL;
	private final boolean internalSupplier;
	private ABSResourceBundle res;
	private JLabel lblBackOrderQty;
	private JABSRedisplayField txtBackOrderQty;
	private JLabel lblSupplier;
	private SupplierComboBox cmbSupplier;
	private JLabel lblShipToStockroom;
	private StockRoomComboBox cmbShipToStockroom;
	private JLabel lblQuantityOrdered;
	private JABSSpinField spQuantityOrdered;
	private JABSCheckBox cbBillToCompany;

	/**
	 * @param backOrderWOL the back order the execution belongs to
	 * @param internalSupplier whether the execution is delivered by an internal supplier
	 */
	public JBackOrderExecutionWOL(BackOrderWOL backOrderWOL, boolean internalSupplier) {
		super();
		this.backOrderWOL = backOrderWOL;
		this.internalSupplier = internalSupplier;
		setCurrentObject(new BackOrderExecutionWOL());
	}

	/** @return the quantity of the back order that is still open */
	private int getOpenQuantity() {
		return backOrderWOL == null ? 0 : backOrderWOL.getQuantity() - backOrderWOL.getQuantityFilled();
	}

	protected void mapObjectToScreen(PersistentObject po) {
		BackOrderExecutionWOL boe = (BackOrderExecutionWOL) po;
		txtBackOrderQty.setText(String.valueOf(getOpenQuantity()));
		refreshSuppliers();
		cmbSupplier.setSelectedItem(boe.getSupplier());
		cmbShipToStockroom.refreshCurrentBU();
		cmbShipToStockroom.setSelectedItem(boe.getShipToStockroom());
		spQuantityOrdered.setMinMaxValues(1, Math.max(1, getOpenQuantity()));
		spQuantityOrdered.setIntValue(getMode() == 1 ? getOpenQuantity() : boe.getQuantityOrdered());
		cbBillToCompany.setSelected(boe.getBillToCompany() == 1);
	}

	/** Offers the active suppliers of the execution's kind: type 2 internal, type 1 external. */
	private void refreshSuppliers() {
		cmbSupplier.refresh(true);
		ArrayList suppliers = new ArrayList();
		IABSComboBoxModel model = (IABSComboBoxModel) cmbSupplier.getModel();
		for (Object obj : model.getDataArray()) {
			if (obj instanceof Supplier && ((Supplier) obj).getSupplierType() == (internalSupplier ? 2 : 1)) {
				suppliers.add(obj);
			}
		}
		model.setDataArray(suppliers);
	}

	protected void mapScreenToObject(PersistentObject po) {
		BackOrderExecutionWOL boe = (BackOrderExecutionWOL) po;
		boe.setBackOrderWOL(backOrderWOL);
		boe.setSupplier((Supplier) cmbSupplier.getSelectedItem());
		boe.setShipToStockroom((StockRoom) cmbShipToStockroom.getSelectedItem());
		boe.setQuantityOrdered(spQuantityOrdered.getIntValue());
		boe.setBillToCompany(cbBillToCompany.isSelected() ? 1 : 0);
	}

	/** The quantity ordered may not exceed the open quantity of the back order. */
	protected boolean validateObject() {
		if (!super.validateObject()) {
			return false;
		}
		if (spQuantityOrdered.getIntValue() > getOpenQuantity()) {
			JOptionPane.showMessageDialog(this, res.getString("msgQuantityExceedsBackOrder"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	public PersistentObject load(long id) {
		return getCurrentObject();
	}

	public void store() {
	}

	public void create() {
	}

	public void remove() {
	}

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("WorkOrder_Res");
		lblBackOrderQty = new JLabel(res.getString("lblBackOrderQty"));
		txtBackOrderQty = new JABSRedisplayField();
		txtBackOrderQty.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblSupplier = new JLabel(res.getString("Supplier"));
		cmbSupplier = SupplierComboBox.createComboBoxWithHightlightInactive();
		cmbSupplier.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblSupplier.setLabelFor(cmbSupplier);
		lblShipToStockroom = new JLabel(res.getString("lblShipToStockroom"));
		cmbShipToStockroom = StockRoomComboBox.createComboBox();
		cmbShipToStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblShipToStockroom.setLabelFor(cmbShipToStockroom);
		lblQuantityOrdered = new JLabel(res.getString("colQuantityOrdered"));
		spQuantityOrdered = new JABSSpinField();
		spQuantityOrdered.setNotNull(true);
		lblQuantityOrdered.setLabelFor(spQuantityOrdered);
		cbBillToCompany = new JABSCheckBox();
		cbBillToCompany.setText(res.getString("colBillToCompany"));

		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(lblBackOrderQty, 1, 1);
		panel.addComponent(txtBackOrderQty, 1, 2);
		panel.addComponent(lblSupplier, 2, 1);
		panel.addComponent(cmbSupplier, 2, 2);
		panel.addComponent(lblShipToStockroom, 3, 1);
		panel.addComponent(cmbShipToStockroom, 3, 2);
		panel.addComponent(lblQuantityOrdered, 4, 1);
		panel.addComponent(spQuantityOrdered, 4, 2);
		panel.addComponent(cbBillToCompany, 5, 2);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);
	}
}
