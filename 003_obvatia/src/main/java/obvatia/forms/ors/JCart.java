/*
 * Maintenance screen for one cart, built on the presentation-object base. jbInit lays out the
 * fields. mapObjectToScreen fills them from a Cart and reloads the current contents grid, and
 * mapScreenToObject writes the edited number, type and ID code back. Status, last workstation and
 * last scan time are only displayed and are not written back. Load, store, create and remove go to
 * the server through its generic methods for the Cart class.
 */
package obvatia.forms.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.ors.Cart;
import obvatia.bl.ors.CartType;
import obvatia.bl.ors.CartUniqueID;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Screen for one cart: number, type and ID code, where it was last scanned and in which status,
 * and what it holds now (unloaded from the contents grid).
 */
public class JCart extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	private ABSResourceBundle res;
	private JABSNumberTextField txtCartNumber;
	private CartTypeComboBox cmbCartType;
	private JABSTextField txtPrimaryID;
	private JABSRedisplayField txtStatus;
	private JABSRedisplayField txtLastWorkstation;
	private JABSRedisplayField txtLastScanDate;
	private CartCurrentContentsTable contentsTable;

	public JCart() {
		super();
		// Starts with an empty Cart, so the screen has an object before any load.
		setCurrentObject(new Cart());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		Cart cart = (Cart) po;
		txtCartNumber.setValue(cart.getCartNumber());
		cmbCartType.setSelectedItem(cart.getCartType());
		// A cart without an ID code shows an empty field.
		txtPrimaryID.setText(cart.getCartUniqueID() != null ? cart.getCartUniqueID().getPrimaryID() : "");
		// Shows the status description in the current language, or empty text when the cart has no
		// status or the status has no description in that language.
		txtStatus.setText(cart.getStatus() != null && cart.getStatus().getDescription(ABSSettings.getCurrentLanguage()) != null
				? cart.getStatus().getDescription(ABSSettings.getCurrentLanguage()).getDescription() : "");
		txtLastWorkstation.setText(cart.getLastWorkstation() != null ? cart.getLastWorkstation().getCode() : "");
		// The timestamp is shown in its String.valueOf form, or empty when the cart has never been
		// scanned.
		txtLastScanDate.setText(cart.getLastUsedTimeStamp() != null ? String.valueOf(cart.getLastUsedTimeStamp()) : "");
		// The contents grid is reloaded each time a cart is mapped to the screen.
		contentsTable.populate();
	}

	protected void mapScreenToObject(PersistentObject po) {
		Cart cart = (Cart) po;
		cart.setCartNumber((int) txtCartNumber.getValue());
		cart.setCartType((CartType) cmbCartType.getSelectedItem());
		String primaryID = txtPrimaryID.getText();
		// Blank or whitespace-only input clears the cart's ID code. Otherwise the trimmed text
		// goes into the cart's existing ID-code object, or into a new one if there is none; for
		// example, "  A12 " is stored as "A12".
		if (primaryID != null && primaryID.trim().length() > 0) {
			CartUniqueID uniqueID = cart.getCartUniqueID() != null ? cart.getCartUniqueID() : new CartUniqueID();
			uniqueID.setPrimaryID(primaryID.trim());
			cart.setCartUniqueID(uniqueID);
		} else {
			cart.setCartUniqueID(null);
		}
		// Filled only when missing, so a cart keeps its plant; a cart without one takes the plant
		// of the current business unit.
		if (cart.getPlant() == null) {
			cart.setPlant(ABSSettings.getCurrentBusinessUnit().getPlant());
		}
	}

	public PersistentObject load(long oID) throws Exception {
		return ProxyAppServer.getInstance().getOrsMgr().genericLoad(oID, Cart.class);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getOrsMgr().genericUpdate(getCurrentObject());
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// a new cart is available
		((Cart) po).setStatus(ProxyAppServer.getInstance().getDeliveryMgr().getStatus("CA", "10"));
		// The ID returned by the server is stored on the current object, so later store and remove
		// calls address the created cart.
		po.setID(ProxyAppServer.getInstance().getOrsMgr().genericCreate(po));
	}

	public void remove() {
		try {
			// Failures are reported here and not thrown, unlike load, store and create.
			ProxyAppServer.getInstance().getOrsMgr().genericDelete(getCurrentObject().getID(), Cart.class);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("Cart_Res");
		txtCartNumber = new JABSNumberTextField();
		// Cart number and type are required; the ID code is optional and limited to 30 characters.
		txtCartNumber.setNotNull(true);
		txtCartNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		cmbCartType = CartTypeComboBox.createComboBox();
		cmbCartType.setNotNull(true);
		cmbCartType.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtPrimaryID = new JABSStringTextField();
		txtPrimaryID.setNoOfChars(30);
		txtPrimaryID.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtStatus = new JABSRedisplayField();
		txtStatus.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtLastWorkstation = new JABSRedisplayField();
		txtLastWorkstation.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtLastScanDate = new JABSRedisplayField();
		txtLastScanDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		contentsTable = new CartCurrentContentsTable(this);

		ABSGridBagPanel panel = new ABSGridBagPanel();
		// line++ appears only on the fourth-column call, so each row holds two label and field
		// pairs; the contents grid goes on the row after the three rows of fields.
		int line = 1;
		panel.addComponent(new JLabel(res.getString("lblCartNumber")), line, 1);
		panel.addComponent(txtCartNumber, line, 2);
		panel.addComponent(new JLabel(res.getString("lblStatusDesc")), line, 3);
		panel.addComponent(txtStatus, line++, 4);
		panel.addComponent(new JLabel(res.getString("lblCartType")), line, 1);
		panel.addComponent(cmbCartType, line, 2);
		panel.addComponent(new JLabel(res.getString("lblLastWorkstationCode")), line, 3);
		panel.addComponent(txtLastWorkstation, line++, 4);
		panel.addComponent(new JLabel(res.getString("lblPrimaryID")), line, 1);
		panel.addComponent(txtPrimaryID, line, 2);
		panel.addComponent(new JLabel(res.getString("lblLastScandate")), line, 3);
		panel.addComponent(txtLastScanDate, line++, 4);
		panel.addFilledComponent(contentsTable, line, 1, 4, 1, 1);
		add(panel, BorderLayout.CENTER);
	}
}
