/*
 * Maintenance screen for one cart type: code, description in the current language, a category
 * chosen with three radio buttons, and a maximum volume, with a grid of the carts of that type
 * below. mapObjectToScreen fills the fields and reloads the carts grid by the type's ID.
 * mapScreenToObject writes the four values back. Load, store, create and remove use the server's
 * generic methods for CartType.
 */
package obvatia.forms.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.ors.CartType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Screen for one cart type: code, description, category (OR, clean room or batch cart) and the
 * volume it holds.
 */
public class JCartType extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	private ABSResourceBundle res;
	private JABSTextField txtCode;
	private JABSDescriptionField txtDescription;
	private ABSRBBtnGroup rbCategory;
	private JABSNumberTextField txtMaxVolume;
	private CartsTable cartsTable;

	public JCartType() {
		super();
		// Starts with an empty CartType, so the screen has an object before any load.
		setCurrentObject(new CartType());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		CartType cartType = (CartType) po;
		txtCode.setText(cartType.getCode());
		// Only the description for the current language is shown and edited.
		txtDescription.setDescriptionObject(cartType.getDescription(ABSSettings.getCurrentLanguage()));
		rbCategory.setSelectedValue(cartType.getCategory());
		txtMaxVolume.setValue(cartType.getMaxVolume());
		// The fields are already filled, so a failure loading the carts grid is reported without
		// leaving the fields blank.
		try {
			cartsTable.populate(cartType.getID());
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	protected void mapScreenToObject(PersistentObject po) {
		CartType cartType = (CartType) po;
		cartType.setCode(txtCode.getText());
		// The field returns a description object, which is added to the type rather than set as
		// plain text.
		cartType.addDescription(txtDescription.getDescriptionObject());
		cartType.setCategory(rbCategory.getSelectedValue());
		// The volume field's value is cast to int before it is stored on the type.
		cartType.setMaxVolume((int) txtMaxVolume.getValue());
	}

	public PersistentObject load(long oID) throws Exception {
		return ProxyAppServer.getInstance().getOrsMgr().genericLoad(oID, CartType.class);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getOrsMgr().genericUpdate(getCurrentObject());
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// Stores the server's new ID on the current object, so later store and remove calls
		// address it.
		po.setID(ProxyAppServer.getInstance().getOrsMgr().genericCreate(po));
	}

	public void remove() {
		try {
			// Failures are reported here, not thrown to the caller.
			ProxyAppServer.getInstance().getOrsMgr().genericDelete(getCurrentObject().getID(), CartType.class);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("CartType_Res");
		txtCode = new JABSStringTextField();
		txtCode.setNotNull(true);
		// The code is required and at most 6 characters; the description is required and at most
		// 30.
		txtCode.setNoOfChars(6);
		txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtDescription = new JABSDescriptionField();
		txtDescription.setNotNull(true);
		txtDescription.setNoOfChars(30);
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		rbCategory = new CategoryRBBtnGroup(res).createABSRBBtnGroup();
		// Value 0 is selected by default, so a new type starts in the first category.
		rbCategory.setSelectedValue(0);
		txtMaxVolume = new JABSNumberTextField();
		txtMaxVolume.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		ABSGridBagPanel panel = new ABSGridBagPanel();
		int line = 1;
		panel.addComponent(new JLabel(res.getString("colCode")), line, 1);
		panel.addComponent(txtCode, line++, 2);
		panel.addComponent(new JLabel(res.getString("lblDescription")), line, 1);
		panel.addComponent(txtDescription, line++, 2);
		panel.addComponent(new JLabel(res.getString("lblCategory")), line, 1);
		// One radio button per row, in the order of the option values 0, 1 and 2.
		panel.addComponent(rbCategory.getRBButton(0), line++, 2);
		panel.addComponent(rbCategory.getRBButton(1), line++, 2);
		panel.addComponent(rbCategory.getRBButton(2), line++, 2);
		panel.addComponent(new JLabel(res.getString("lblMaxVolume")), line, 1);
		panel.addComponent(txtMaxVolume, line++, 2);
		// the carts of the type, below its fields
		cartsTable = new CartsTable(this);
		// A fixed preferred size of 300 by 150 pixels for the carts grid.
		cartsTable.setPreferredSize(new java.awt.Dimension(300, 150));
		panel.addFilledComponent(cartsTable, line, 1, 2, 1, 1);
		add(panel, BorderLayout.CENTER);
	}

	/** The categories of cart type as the cart grid names them: 0 OR, 1 clean room, 2 batch. */
	private static class CategoryRBBtnGroup extends ABSRBBtnGroupModel {
		CategoryRBBtnGroup(ABSResourceBundle res) {
			// optionValues and optionText pair by index: choosing the second button stores
			// category 1. A new category needs an entry in both arrays and another button row in
			// jbInit.
			optionValues = new int[] { 0, 1, 2 };
			optionText = new String[] { res.getString("rbORCart"), res.getString("rbCleanRoomCart"),
					res.getString("rbBatchCart") };
		}
	}
}
