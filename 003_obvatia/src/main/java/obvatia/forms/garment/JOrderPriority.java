/*
 * Extends the code and multilingual description form with two flags and a colour for an order
 * priority. Each map method calls the superclass first for code and descriptions and then handles
 * the flags, the colour, kept on the priority as a hexadecimal string, and the order type. The
 * order type is not shown; it is taken from selectedOrderType only when the priority has none, so
 * an existing priority keeps its type. create, store and remove send the current object straight
 * to the garment manager.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.OrderPriority.OrderType;
import obvatia.forms.JPOCodeMLDescription;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.button.JABSColorChooserButton;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * A priority of orders of one kind (work orders, purchase orders or packing notes): its code and
 * descriptions, its colour, and whether it is the standard priority or the default one for
 * replacements. A new priority takes the kind chosen in the table.
 */
public class JOrderPriority extends JPOCodeMLDescription {

	private JABSCheckBox cbStandardPriority;
	private JABSCheckBox cbDefaultForReplacement;
	private JLabel lblPriorityColor;
	private JABSColorChooserButton btnPriorityColor;
	/**
	 * Null until setSelectedOrderType is called; a new priority saved before that gets a null
	 * order type.
	 */
	private OrderType selectedOrderType;

	public JOrderPriority() {
		setCurrentObject(new OrderPriority());
	}

	/** @param selectedOrderType the kind of order a new priority is for */
	public void setSelectedOrderType(OrderType selectedOrderType) {
		this.selectedOrderType = selectedOrderType;
	}

	protected void mapObjectToScreen(PersistentObject po) {
		super.mapObjectToScreen(po);
		OrderPriority op = (OrderPriority) po;
		cbStandardPriority.setSelected(op.isStandardPriority());
		cbDefaultForReplacement.setSelected(op.isDefaultForReplacement());
		// A null or empty colour leaves the button as it was, for example on the colour of the
		// priority shown before.
		if (op.getPriorityColor() != null && !op.getPriorityColor().isEmpty()) {
			btnPriorityColor.setHexadecimalColor(op.getPriorityColor());
		}
	}

	protected void mapScreenToObject(PersistentObject po) {
		super.mapScreenToObject(po);
		OrderPriority op = (OrderPriority) po;
		op.setStandardPriority(cbStandardPriority.isSelected());
		op.setDefaultForReplacement(cbDefaultForReplacement.isSelected());
		// Always written, so a priority that had no colour takes whatever colour the button shows
		// when saved.
		op.setPriorityColor(btnPriorityColor.getHexadecimalColor());
		// Only a priority without an order type takes the selected one.
		if (op.getOrderType() == null) {
			op.setOrderType(selectedOrderType);
		}
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getGarmentMgr().genericLoad(id, OrderPriority.class);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getGarmentMgr().genericUpdate(getCurrentObject());
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// The server's ID is set on the same object, which stays current so a later store updates
		// it.
		po.setID(ProxyAppServer.getInstance().getGarmentMgr().genericCreate(po));
	}

	public void remove() throws Exception {
		// Deletes by ID; the current object stays set on the form.
		ProxyAppServer.getInstance().getGarmentMgr().genericDelete(getCurrentObject().getID(), OrderPriority.class);
	}

	protected void jbInit() {
		// The superclass builds its fields and layout first, so this panel can then be added at
		// BorderLayout.SOUTH beneath them.
		super.jbInit();
		ABSResourceBundle res = ABSResourceBundle.getBundle("OrderPriority_Res");
		cbStandardPriority = new JABSCheckBox();
		cbStandardPriority.setText(res.getString("cbStandardPriority_Text"));
		cbDefaultForReplacement = new JABSCheckBox();
		cbDefaultForReplacement.setText(res.getString("cbDefaultForReplacement_Text"));
		lblPriorityColor = new JLabel(res.getString("lblPriorityColor_Text"));
		btnPriorityColor = new JABSColorChooserButton(false, this);
		// Ties the colour label to the button it describes.
		lblPriorityColor.setLabelFor(btnPriorityColor);
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(cbStandardPriority, 1, 2);
		panel.addComponent(cbDefaultForReplacement, 2, 2);
		panel.addComponent(lblPriorityColor, 3, 1);
		panel.addComponent(btnPriorityColor, 3, 2);
		add(panel, BorderLayout.SOUTH);
	}
}
