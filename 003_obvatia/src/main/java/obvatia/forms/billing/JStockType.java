/*
 * Edits one stock type: its code, factory description, current-language description, active flag
 * and, when more than one language is configured, a grid of foreign-language descriptions. Create,
 * load, store and remove call the billing manager's generic methods with the current object or its
 * ID. Create writes the ID returned by the server back into the current object. mapObjectToScreen
 * fills the fields and then disables code and factory description, while mapScreenToObject copies
 * every field back. Validation runs the base checks first, then refuses to deactivate a stock type
 * while ledger accounts per product are reported for its ID.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSDescriptionsGrid;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class JStockType extends JABSPresentationObject {
	ABSResourceBundle res;
	protected JPanel panelMain;
	protected JLabel lblCode;
	protected JABSStringTextField txtCode;
	protected JLabel lblDescription;
	protected JABSDescriptionField txtDescription;
	protected JLabel lblFactoryDescription;
	protected JABSStringTextField txtFactoryDescription;
	protected JABSDescriptionsGrid descriptionsGrid;
	protected JABSCheckBox cbActive;
	
	/**
	 * Default constructor: Creates a JStockType with an empty
	 * StockType as its current object.
	 */
	public JStockType() {
		super();
		setCurrentObject(new StockType());
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#create()
	 */
	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// The ID returned by the server is stored on the current object, so later store and remove
		// calls refer to the created record.
		po.setID(ProxyAppServer.getInstance().getBillingMgr().genericCreate(po));
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#load(long)
	 */
	public PersistentObject load(long id) throws Exception {
		PersistentObject po = ProxyAppServer.getInstance().getBillingMgr().
			genericLoad(id, StockType.class);
		return po;
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#remove()
	 */
	public void remove() throws Exception {
		// Deletes by the ID of the current object, so that object must be one that was loaded or
		// created.
		ProxyAppServer.getInstance().getBillingMgr().
			genericDelete(getCurrentObject().getID(), StockType.class);
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#store()
	 */
	public void store() throws Exception {
		ProxyAppServer.getInstance().getBillingMgr().
			genericUpdate(getCurrentObject());
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#mapScreenToObject(PersistentObject)
	 */
	protected void mapScreenToObject(PersistentObject po) {
		StockType led = (StockType)po;
		led.setCode(txtCode.getText());
		// The grid's descriptions are set first and the current-language description is added
		// afterwards, so the single description field is applied last.
		led.setAllDescriptions(descriptionsGrid.getAllDescriptions());
		led.addDescription(txtDescription.getDescriptionObject());
		led.setActive(cbActive.isSelected());
		led.setFactoryDescription(txtFactoryDescription.getText());
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#mapObjectToScreen(PersistentObject)
	 */
	protected void mapObjectToScreen(PersistentObject po) {
		StockType stock = (StockType)po;
		
		txtCode.setText(stock.getCode());
		txtFactoryDescription.setText(stock.getFactoryDescription());
		txtDescription.setDescriptionObject(stock.getDescription(ABSSettings.getCurrentLanguage()));
		cbActive.setSelected(stock.isActive());
		// The foreign descriptions for the current language are cast to ArrayList before being
		// handed to the grid.
		ArrayList foreignDesc = (ArrayList) stock.getForeignDescriptions(ABSSettings.getCurrentLanguage());
		descriptionsGrid.setAllDescriptions(foreignDesc);
	
		// Code and factory description are shown read-only
		txtCode.setEnabled(false);
		txtFactoryDescription.setEnabled(false);
	}
	
	/**
	 * Both mode 2 and every other mode return the code field, so focus always goes there.
	 */
	public JComponent getFocusedComponent(int mode) {
		switch(mode) {
			case 2:
				return txtCode;
			default:
				return txtCode;
		}
	}
	
	protected void initialize() {
		res = ABSResourceBundle.getBundle("LedgerAccntPerProduct_Res");
		lblCode = new JLabel();
		lblCode.setText(res.getString("lblCode_Text"));
		txtCode = new JABSStringTextField();
		// The code is required, limited to 12 characters and set to uppercase, while the factory
		// description is optional and limited to 40.
		txtCode.setNotNull(true);
		txtCode.setNoOfChars(12);
        txtCode.setUppercase(true);
		txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblCode.setLabelFor(txtCode);
		
				lblDescription = new JLabel();
				lblDescription.setText(res.getString("lblDescription_Text"));

				txtDescription = new JABSDescriptionField();
				txtDescription.setNoOfChars(40);
				txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
				lblDescription.setLabelFor(txtDescription);

				lblFactoryDescription = new JLabel();
				lblFactoryDescription.setText(res.getString("lblFactoryDescription_Text"));
				txtFactoryDescription = new JABSStringTextField();
				txtFactoryDescription.setNotNull(false);
				txtFactoryDescription.setNoOfChars(40);
				txtFactoryDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
				lblFactoryDescription.setLabelFor(txtFactoryDescription);
				
				cbActive = new JABSCheckBox();
				cbActive.setText(res.getString("cbActive_Text"));
		descriptionsGrid = new JABSDescriptionsGrid();
	}
	
	/**
	 * @see obvatia.swing.JABSPresentationObject#jbInit()
	 */
	protected void jbInit() {
		initialize();
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		gridBagPanel.addComponent(lblCode,        1, 1);
		gridBagPanel.addComponent(txtCode,        1, 2);
		gridBagPanel.addComponent(cbActive,       1, 3);

		gridBagPanel.addComponent(lblFactoryDescription, 2, 1);
		gridBagPanel.addComponent(txtFactoryDescription, 2, 2, 2, 1);

		gridBagPanel.addComponent(lblDescription, 3, 1);
		gridBagPanel.addComponent(txtDescription, 3, 2, 2, 1);

		// The grid is added to the layout only when more than one language is configured. It is
		// still created in every case, and mapScreenToObject reads from it either way.
		if (ABSSettings.getAllConfiguredLanguages().size() > 1) {
			gridBagPanel.addFilledComponent(descriptionsGrid, 7, 1, 2, 7, 1);
		}

		this.setLayout(new BorderLayout());
		this.add(gridBagPanel, BorderLayout.CENTER);
	}
	
	protected boolean validateObject() {
		// When the base checks fail, validation stops before any server call is made.
		if (!super.validateObject()) return false;
		PersistentObject po = getCurrentObject();
		boolean existsLedgerAcc = false;
		try {
			// The first argument is passed as -1. If the lookup throws, the stock type is treated
			// as in use and cannot be deactivated, as for a ledger account type.
			existsLedgerAcc = ProxyAppServer.getInstance().getBillingMgr().
																existLedgerAccPerProd(-1, po.getID());
		} catch(Exception e) {
			existsLedgerAcc = true;
		}
		// Only deactivation is blocked. An active stock type passes even when links exist, but an
		// unchecked box with a link reported, or with a failed lookup, shows the error and returns
		// false.
		if ((!cbActive.isSelected()) && (existsLedgerAcc)) {
			JOptionPane.showMessageDialog(this, 
				res.getString("msgExistsRecordLedgerAccProductStock"),
				res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// The base validation has already passed by this point, so it is not called again.
		return true;
	}
}
