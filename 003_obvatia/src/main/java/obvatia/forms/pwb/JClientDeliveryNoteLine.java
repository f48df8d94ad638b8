/*
 * Swing form for viewing and editing one line of a client delivery note, whose parent
 * ClientDeliveryNote comes from getParentObject. jbInit reads two plant module flags and then
 * calls initialize, which builds the fields, places the product search field and product combo box
 * in the same grid cell, and adds tabs for delayed and delivered item tables. mapObjectToScreen
 * fills the fields from a line and uses the parent customer's accept-all-products setting to pick
 * the product control; mapScreenToObject copies the fields back and, in add mode, sets the invoice
 * business unit and self-payment value. create, store and remove go through the application
 * server's PWB manager and then update the parent note's in-memory line list. validateObject
 * rejects a duplicate product/size/finishing combination and, for corrections, counted quantities
 * that would make the balance negative.
 */
package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientBillingInfo;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.exceptions.NoDataFoundException;
import obvatia.forms.delivery.JCorrectionClientDeliveryNote;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.models.pwb.ClientDeliveryNoteLineDelItemsTableModel;
import obvatia.models.pwb.ClientDeliveryNoteLineTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.table.TableColumnModel;

/**
 * This class represents the presentation of Client delivery note
 * lines.
 * 
 */
public class JClientDeliveryNoteLine extends JABSPresentationObject {

	/**
	 * Loaded in initialize and used for every label and message text; it is still null before
	 * initialize runs.
	 */
	transient ABSResourceBundle res;

	private JLabel lblClientDeliveryNote;
	private JABSRedisplayField txtClientDeliveryNote;
	private JLabel lblOrigin;
	private JABSRedisplayField txtOrigin;
	private JLabel lblProduct;
	/**
	 * The search field and cmbProduct share one grid cell, and mapObjectToScreen makes exactly one
	 * of them visible and required.
	 */
	private JABSProductSearchField srfProduct;
	private ProductComboBox cmbProduct;
	private JLabel lblSize;
	private SizeDefinitionComboBox cmbSize;
	private JLabel lblFinishingMethod;
	private FinishingMethodComboBox cmbFinishingMethod;
	private JLabel lblQuantity;
	private JLabel lblScannedIn;
	private JABSNumberTextField txtScannedIn;
	private JLabel lblCountedIn;
	private JABSNumberTextField txtCountedIn;
	private JLabel lblScannedOut;
	private JABSNumberTextField txtScannedOut;
	private JLabel lblCountedOut;
	private JABSNumberTextField txtCountedOut;

	private JABSFaddingLabel lblInvoiceInfo;
	private JLabel lblInvoiceNumber;
	private JABSRedisplayField txtInvoiceNumber;
	private JLabel lblInvoiceDate;
	private JABSRedisplayDate dfInvoiceDate;
	private JLabel lblInvoicePrice;
	private JABSRealTextField txtInvoicePrice;

	private JTabbedPane tabbedPane;

	/**
	 * The delayed table is built with kind 0 and the delivered table with kind 1; that kind
	 * selects both the table model and the column model.
	 */
	private ClientDeliveryNoteLineDelItemsTable clientDeliveryNoteLineDelayedTable;
	private ClientDeliveryNoteLineDelItemsTable clientDeliveryNoteLineDeliveredTable;

	/**
	 * Recomputed on every mapObjectToScreen from the parent customer's residential settings;
	 * mapScreenToObject, checkProduct and validateObject use it to decide which product control to
	 * read.
	 */
	private boolean acceptAllProducts;
	/**
	 * Filled in initialize with the same three merchandise type codes given to srfProduct, and
	 * passed to each cmbProduct refresh.
	 */
	private ArrayList<Integer> allowedTypesOfMerchandise;

	/**
	 * Cached once in initialize from the FILLDEFAULTCOUNTEDOUT system setting; mapScreenToObject
	 * reads it when deciding whether counted out follows counted in.
	 */
	private boolean isAutoCopyCountedOut;

	/**
	 * Both flags are set in jbInit for the plant of the current business unit, and each stays
	 * false if its lookup throws.
	 */
	private boolean hasSELFPAYINGCLIENTS;
	private boolean hasINTERNALCALC;

	/**
	 * Constructor.
	 */
	public JClientDeliveryNoteLine() {
		// Gives the form an empty line as its current object before any record is loaded.
		setCurrentObject(new ClientDeliveryNoteLine());
	}

	/**
	 * @see JABSPresentationObject#mapObjectToScreen(PersistentObject)
	 */
	protected void mapObjectToScreen(PersistentObject po) {
		// The combos are emptied before the parent check so that a previous record's items do not
		// remain, even when the method returns early.
		cmbProduct.removeAllItems();
		cmbSize.removeAllItems();
		cmbFinishingMethod.removeAllItems();
		ClientDeliveryNote cdn = (ClientDeliveryNote) getParentObject();
		if (cdn == null) {
			return;
		}
		// Mode 1 is add and mode 4 is duplicate; in both, the product, size and finishing fields
		// are editable and the line gets origin 1 and this parent note.
		boolean addMode = (getMode() == 1);
		boolean duplicateMode = (getMode() == 4);
		ClientDeliveryNoteLine cdl = (ClientDeliveryNoteLine) po;
		// With no object, a blank line is mapped so the fields fall back to empty or default
		// values.
		if (cdl == null) {
			cdl = new ClientDeliveryNoteLine();
		}

		if (addMode || duplicateMode) {
			cdl.setOrigin(1);
			cdl.setClientDeliveryNote(cdn);
		}

		acceptAllProducts = isCustomerAcceptAllProducts();

		txtClientDeliveryNote.setText(String.valueOf(cdn.getNoteNumber()));

		// The stored origin code is turned into display text through the line table model's
		// radio-button group model.
		ClientDeliveryNoteLineTableModel.CDLOriginRBBtnGroupModel cdnn = new ClientDeliveryNoteLineTableModel.CDLOriginRBBtnGroupModel();
		txtOrigin.setText(cdnn.getOptionText(cdl.getOrigin()));

		// The customer's accept-all-products setting decides the product control: when true, the
		// free search field is shown and required; otherwise the customer-specific combo is used.
		srfProduct.setVisible(acceptAllProducts);
		srfProduct.setNotNull(acceptAllProducts);
		cmbProduct.setVisible(!acceptAllProducts);
		cmbProduct.setNotNull(!acceptAllProducts);
		srfProduct.setPersistentObject(cdl.getProduct());
		srfProduct.setEnabled(addMode || duplicateMode);

		long custID = getParentCustomerID();
		// The combo is only reloaded when visible. Without INTERNALCALC it is filtered by the
		// business unit from the settings; with it, only active products are listed.
		if (cmbProduct.isVisible()) {
			// The business unit is taken from the settings; with 'INTERNALCALC'
			// the combo box only lists active products
			if (!hasINTERNALCALC)
				cmbProduct.refresh(ABSSettings.getCurrentBusinessUnit().getID(),
						custID, false, isUsedForCorrection(), allowedTypesOfMerchandise);
			else
				cmbProduct.refreshForActiveProducts(custID, allowedTypesOfMerchandise,
						true, isUsedForCorrection(), false, null);
		}
		cmbProduct.setSelectedItem(cdl.getProduct());
		cmbProduct.setEnabled(addMode || duplicateMode);
		// A read-only combo whose list does not contain the line's product gets that product added
		// through refreshExtraObject, so the stored value is still shown.
		if (cmbProduct.isVisible() && !cmbProduct.isEnabled() && cmbProduct.getSelectedItem() == null) {
			cmbProduct.refreshExtraObject(cdl.getProduct());
			cmbProduct.setSelectedItem(cdl.getProduct());
		}

		// The size list follows the same choice as the product: customer-specific sizes when the
		// combo is in use, otherwise refreshWithoutStar for the product alone.
		if (cdl.getProduct() != null) {
			if (cmbProduct.isVisible()) {
				cmbSize.refresh(custID, cdl.getProduct().getID(), true);
			} else {
				cmbSize.refreshWithoutStar(cdl.getProduct().getID());
			}
		}
		cmbSize.setSelectedItem(cdl.getSizeDefinition());
		cmbSize.setEnabled(addMode || duplicateMode);
		// As with the product, a read-only size combo that lacks the stored size gets it added so
		// it can be displayed.
		if (!cmbSize.isEnabled() && cmbSize.getSelectedItem() == null) {
			cmbSize.refreshExtraObject(cdl.getSizeDefinition());
			cmbSize.setSelectedItem(cdl.getSizeDefinition());
		}

		// Outside add mode this dereferences the line's product and size, so both must be set; in
		// add mode the list stays empty until checkSize fills it.
		if (getMode() != 1) {
			refreshFinishingMethod(cdl.getProduct().getID(), cdl.getSizeDefinition()
					.getID());
		}
		cmbFinishingMethod.setSelectedItem(cdl.getFinishingMethod());
		cmbFinishingMethod.setEnabled(addMode || duplicateMode);
		// Same extra-object step for the finishing method, so a stored value outside the loaded
		// list still shows when the combo is disabled.
		if (!cmbFinishingMethod.isEnabled() && cmbFinishingMethod.getSelectedItem() == null) {
			cmbFinishingMethod.refreshExtraObject(cdl.getFinishingMethod());
			cmbFinishingMethod.setSelectedItem(cdl.getFinishingMethod());
		}

		txtScannedIn.setValue(cdl.getQtyScannedIn());
		txtCountedIn.setValue(cdl.getQtyCountedIn());
		txtScannedOut.setValue(cdl.getQtyScannedOut());
		txtCountedOut.setValue(cdl.getQtyCountedOut());

		// The price precision comes from the customer's currency. A currency with 0 decimals shows
		// the price with no fraction digits, and a failed lookup or no customer (ID -1) keeps 2.
		int decimals = 2; // the default
		if (custID > 0) {
			try {
				Currency cy = ProxyAppServer.getInstance()
						.getCustomerMgr().getCustomerCurrency(custID);
				if (cy != null)
					decimals = cy.getDecimals();
			} catch (Exception ex) {
				ExceptionHandler.handleWithLogOnly(ex, "");
				decimals = 2;
			}
		}

		// The invoice fields are cleared first so a line without an invoice does not show values
		// left over from the previous record.
		txtInvoiceNumber.setText("");
		dfInvoiceDate.setDate(null);
		txtInvoicePrice.setText("");
		txtInvoicePrice.setFractionDigits(decimals);
		// The line's own price is shown first and is then replaced by the invoice line price when
		// the line is invoiced.
		if (cdl.getPrice() != null) {
			txtInvoicePrice.setValue(cdl.getPrice());
		}
		if (cdl.getInvoiceLine() != null
				&& cdl.getInvoiceLine().getInvoiceHeader() != null) {
			txtInvoiceNumber.setText(""
					+ cdl.getInvoiceLine().getInvoiceHeader().getInvoiceNumber());
			dfInvoiceDate.setDate(cdl.getInvoiceLine().getInvoiceHeader()
					.getInvoiceDate());
			// An invoice line price of -999 leaves the line's own price in the field.
			if (cdl.getInvoiceLine().getPrice() != -999)
				txtInvoicePrice.setValue(cdl.getInvoiceLine().getPrice());
		}

		// Item tables are only filled for a saved line (ID > 0) outside duplicate mode (4).
		// Delayed items are loaded only once the note has a closing date, while delivered items
		// are loaded whenever the line is saved.
		if (cdl.getID() > 0 && getMode() != 4) {
			if (cdn.getClosingDate() == null) {
				// ClientDeliveryNote state is not closed: don't show delayed items
				clientDeliveryNoteLineDelayedTable.clearTable();
			} else {
				clientDeliveryNoteLineDelayedTable.populate();
			}
			clientDeliveryNoteLineDeliveredTable.populate();
		} else {
			clientDeliveryNoteLineDelayedTable.clearTable();
			clientDeliveryNoteLineDeliveredTable.clearTable();
		}
	}

	/**
	 * @see JABSPresentationObject#mapScreenToObject(PersistentObject)
	 */
	protected void mapScreenToObject(PersistentObject po) {
		// Without a parent note or a target object nothing is copied, and the object keeps its
		// previous values.
		ClientDeliveryNote cdn = (ClientDeliveryNote) getParentObject();
		if (cdn == null) {
			return;
		}
		ClientDeliveryNoteLine cdl = (ClientDeliveryNoteLine) po;
		if (cdl == null) {
			return;
		}

		cdl.setClientDeliveryNote(cdn);
		// The product is read from whichever control acceptAllProducts made visible in
		// mapObjectToScreen.
		if (acceptAllProducts) {
			cdl.setProduct(srfProduct.getSelectedProduct());
		} else {
			cdl.setProduct((Product) cmbProduct.getSelectedItem());
		}
		cdl.setSizeDefinition((SizeDefinition) cmbSize.getSelectedItem());
		cdl.setFinishingMethod((FinishingMethod) cmbFinishingMethod
				.getSelectedItem());
		// The copy happens when the setting is on, the entered counted in differs from the stored
		// counted in, and either the mode is add (1) or the mode is 2 and the stored in and out
		// were equal. Example: stored in = out = 10 and the user enters 12 for counted in, so
		// counted out becomes 12 as well. This check must run before counted in is stored below,
		// because it compares against the old value.
		if (isAutoCopyCountedOut
				&& (getMode() == 1
						|| getMode() == 2
						&& cdl.getQtyCountedIn() == cdl.getQtyCountedOut())
				&& txtCountedIn.getValue() != cdl.getQtyCountedIn()) {
			// The field value is a long cut to int; the fields' maximum of 99999 keeps it in int
			// range.
			cdl.setQtyCountedOut(Long.valueOf(txtCountedIn.getValue()).intValue());
			txtCountedOut.setValue(cdl.getQtyCountedOut());
		} else
			cdl.setQtyCountedOut(Long.valueOf(txtCountedOut.getValue()).intValue());
		cdl.setQtyCountedIn(Long.valueOf(txtCountedIn.getValue()).intValue());
		// Only when adding are the invoice business unit and self-payment set; in other modes the
		// line keeps its stored values.
		if (getMode() == 1) {
			BusinessUnit bu = null;
			if (cdl.getProduct() != null) {
				try {
					bu = (BusinessUnit) ProxyAppServer.getInstance()
							.getProductMgr().getInvoiceBusinessUnitForProduct(
									getParentCustomerID(), cdl.getProduct().getID(), false,
									null);
				} catch (Exception ex) {
					ExceptionHandler.handleWithLogOnly(ex, "");
					bu = null;
				}
			}

			// If the product has no invoice business unit, there is no product, or the lookup
			// fails, the current business unit from the settings is used.
			if (bu == null) {
				bu = ABSSettings.getCurrentBusinessUnit();
			}
			cdl.setInvoiceBusinessUnit(bu);

			// The client's billing info decides self-payment. A self-payment value of 0 there
			// defers to the customer's product list entry for this product, size and finishing
			// method as of today, and any other value is copied straight to the line. When no
			// billing info is loaded, the line's value is left as it is.
			if (hasSELFPAYINGCLIENTS) {
				long clientId = getParentClientID();
				ClientBillingInfo cbi = null;
				try {
					if (clientId > 0)
						cbi = (ClientBillingInfo) ProxyAppServer.getInstance().getPWBMgr()
								.genericLoad(clientId, ClientBillingInfo.class);
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}
				if (cbi != null) {
					if (cbi.getSelfPayment() == 0) {
						long customerID = getParentCustomerID();
						ProductListPerCustomer plpc = null;
						try {
							if (customerID > 0 && cdl.getProduct() != null
									&& cdl.getSizeDefinition() != null
									&& cdl.getFinishingMethod() != null) {
								// The lookup needs all three parts of the combination and a
								// customer; if any is missing, plpc stays null and the line gets
								// 0.
								plpc = ProxyAppServer.getInstance()
										.getScanMgr().getProductListPerCustomer(
												customerID,
												cdl.getProduct().getID(),
												cdl.getSizeDefinition().getID(),
												cdl.getFinishingMethod().getID(),
												ABSUtil.fromDateToLong(new Date(System
														.currentTimeMillis())));
							}
						} catch (Exception e) {
							ExceptionHandler.handle(e);
						}
						if (plpc != null) {
							cdl.setSelfPayment(plpc.getSelfPayment());
						} else {
							// not part of the product list for the customer
							cdl.setSelfPayment(0);
						}
					} else {
						cdl.setSelfPayment(cbi.getSelfPayment());
					}
				}
			} else {
				// must be initialized with the 'no self pay' value
				cdl.setSelfPayment(0);
			}
		}
	}

	/**
	 * @see JABSPresentationObject#create()
	 */
	public void create() throws Exception {
		// The server returns the new ID, and it is stored on the line before the parent list is
		// updated, so a later store can find this line by ID instead of adding it again.
		ClientDeliveryNoteLine cdl = (ClientDeliveryNoteLine) getCurrentObject();
		cdl.setID(ProxyAppServer.getInstance().getPWBMgr().genericCreate(cdl));
		updateMasterTableModel(cdl);
	}

	/**
	 * @see JABSPresentationObject#load(long)
	 */
	public PersistentObject load(long id) throws Exception {
		// The line is reloaded from the server, but if its timestamp equals that of the table row
		// object, any counted quantities that differ in the table row take precedence.
		ClientDeliveryNoteLine cdl = (ClientDeliveryNoteLine) ProxyAppServer.getInstance()
				.getPWBMgr().genericLoad(id, ClientDeliveryNoteLine.class);

		ClientDeliveryNoteLine tableObject = (ClientDeliveryNoteLine) ((JDataEntryDialog) getParentDataEntryForm())
				.getTableModel().getObjectAt(
						((JDataEntryDialog) getParentDataEntryForm()).getCurrentRowInModel());
		if (cdl.getTimestamp().equals(tableObject.getTimestamp())
				&& cdl.getQtyCountedIn() != tableObject.getQtyCountedIn()) {
			cdl.setQtyCountedIn(tableObject.getQtyCountedIn());
		}
		if (cdl.getTimestamp().equals(tableObject.getTimestamp())
				&& cdl.getQtyCountedOut() != tableObject.getQtyCountedOut()) {
			cdl.setQtyCountedOut(tableObject.getQtyCountedOut());
		}
		return cdl;
	}
	
	/**
	 * The update only happens when the line dialog's table panel belongs to a normal or correction
	 * note form; id -1 selects update-or-add by the line's own ID.
	 */
	private void updateMasterTableModel(ClientDeliveryNoteLine cdl) {
		if (getParentDataEntryForm() instanceof ClientDeliveryNoteLineDialog) {
			ClientDeliveryNoteLineDialog dialog = 
				(ClientDeliveryNoteLineDialog) getParentDataEntryForm();
			if (dialog.getTablePanel().getParentPresentationObject() instanceof JClientDeliveryNote
					|| dialog.getTablePanel().getParentPresentationObject() instanceof JCorrectionClientDeliveryNote){
				updateMasterTableModel(dialog.getTablePanel().getParentPresentationObject(), cdl, -1);
			}
		}
	}
	
	/**
	 * id > 0 removes the line with that ID from the parent note's list. id <= 0 looks for
	 * currentLine's ID and copies its four quantities into that entry; if no entry matches,
	 * currentLine is appended.
	 */
	private void updateMasterTableModel(JABSPresentationObject jcn, 
			ClientDeliveryNoteLine currentLine, long id){
		if(jcn == null){
			return;
		}
		if(jcn instanceof JClientDeliveryNote && jcn instanceof JCorrectionClientDeliveryNote){
			if (jcn.getParentDataEntryForm() instanceof ClientDeliveryNoteDialog) {
				ClientDeliveryNoteDialog dialog = 
					(ClientDeliveryNoteDialog) jcn.getParentDataEntryForm();
				ClientDeliveryNote obj = (ClientDeliveryNote) dialog.getTablePanel()
						.getSelectedObject();
				// The flag stops the scan at the first matching line, so at most one entry is
				// removed or updated.
				boolean lineFound = false;
				ArrayList lines = obj.getClientDeliveryNoteLines();
				if(lines != null && lines.size() > 0){
					Iterator it = lines.iterator();
					while(it.hasNext() && !lineFound){
						ClientDeliveryNoteLine cdl = (ClientDeliveryNoteLine) it.next();
						if((id > 0 && cdl.getID() == id) || (id <= 0 && cdl.getID() == currentLine.getID())){
							lineFound = true;
							if(id > 0){
								// Removing through the iterator keeps the running iteration valid,
								// where removing through the list would break it.
								it.remove();
							}else{
								cdl.setQtyCountedIn(currentLine.getQtyCountedIn());
								cdl.setQtyCountedOut(currentLine.getQtyCountedOut());
								cdl.setQtyScannedIn(currentLine.getQtyScannedIn());
								cdl.setQtyScannedOut(currentLine.getQtyScannedOut());
							}
						}
					}
				}
				if(!lineFound){
					obj.addClientDeliveryNoteLine(currentLine);
				}
			}
		}
	}

	/**
	 * @see JABSPresentationObject#remove()
	 */
	public void remove() throws Exception {
		// The ID is read before the delete. Afterwards, a normal note form gets its customer field
		// re-enabled, and a correction form drops the line from its in-memory list.
		long id = getCurrentObject().getID();
		ProxyAppServer.getInstance().getPWBMgr().genericDelete(id, ClientDeliveryNoteLine.class);
		if (getParentDataEntryForm() instanceof ClientDeliveryNoteLineDialog) {
			ClientDeliveryNoteLineDialog dialog = 
				(ClientDeliveryNoteLineDialog) getParentDataEntryForm();
			if (dialog.getTablePanel().getParentPresentationObject() 
					instanceof JClientDeliveryNote)
				((JClientDeliveryNote) dialog.getTablePanel().getParentPresentationObject())
						.setCustomerFieldEnabled(true);
			if(dialog.getTablePanel().getParentPresentationObject() 
					instanceof JCorrectionClientDeliveryNote){
				updateMasterTableModel(dialog.getTablePanel().getParentPresentationObject(), null, id);
			}
		}
	}

	/**
	 * @see JABSPresentationObject#store()
	 */
	public void store() throws Exception {
		// After the server update, the parent note's in-memory copy of this line gets the current
		// quantities.
		ClientDeliveryNoteLine cdl = (ClientDeliveryNoteLine) getCurrentObject();
		ProxyAppServer.getInstance().getPWBMgr().genericUpdate(cdl);
		updateMasterTableModel(cdl);
	}

	/**
	 * Returns whether if countedOut must be set automatically to countedIn.
	 * 
	 * @return boolean
	 */
	private boolean isAutoCopyCountedOut() {
		// Any failure to read the setting shows a dialog and yields false; the message uses res,
		// so this must run after res is loaded.
		boolean b = false;
		try {
			b = ProxyAppServer.getInstance()
					.getBooleanSettingValue("FILLDEFAULTCOUNTEDOUT");
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, res
					.getString("msgErrSystemSetting")
					+ " "
					+ "FILLDEFAULTCOUNTEDOUT");
			b = false;
		}
		return b;
	}

	/**
	 * Returns whether the presentationObject is used for correction purpose
	 * 
	 * @return boolean
	 */
	public boolean isUsedForCorrection() {
		// Returns false here. When it returns true, the layout shows only counted out, true is
		// passed to the product combo refresh, and the counted-in/out balance check in
		// validateObject applies.
		return false;
	}

	/**
	 * Initializes the user interface.
	 */
	protected void initialize() {
		res = ABSResourceBundle.getBundle("MaintainClientDeliveryNotes_Res");

		// These are the same three codes given to the search field at setAllowedTypesOfMerchandize
		// below.
		allowedTypesOfMerchandise = new ArrayList<Integer>();
		allowedTypesOfMerchandise.add(Integer
				.valueOf(5));
		allowedTypesOfMerchandise.add(Integer
				.valueOf(1));
		allowedTypesOfMerchandise.add(Integer
				.valueOf(3));

		// Runs after res is loaded because the failure path builds its message from res.
		isAutoCopyCountedOut = isAutoCopyCountedOut();

		lblClientDeliveryNote = new JLabel();
		lblClientDeliveryNote.setText(res.getString("lblClientDeliveryNote_Text"));
		txtClientDeliveryNote = new JABSRedisplayField();
		txtClientDeliveryNote.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

		lblOrigin = new JLabel();
		lblOrigin.setText(res.getString("lblOrigin_Text"));
		txtOrigin = new JABSRedisplayField();
		txtOrigin.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		lblProduct = new JLabel();
		lblProduct.setText(res.getString("lblProduct_Text"));
		srfProduct = new JABSProductSearchField();
		// The search field is limited to the current business unit but also lists inactive
		// products.
		srfProduct.setAllowedTypesOfMerchandize(5, 1, 3);
		srfProduct.setFilterForActive(false);
		srfProduct.setFilterForBusinessUnit(true);
		srfProduct.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		// Both product controls trigger checkProduct, which refreshes the sizes and then the
		// finishing methods for the new product.
		srfProduct.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkProduct();
			}
		});
		srfProduct.getAccessibleContext().setAccessibleName(res.getString("lblProduct_Text"));
		cmbProduct = ProductComboBox.createComboBox();
		cmbProduct.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		cmbProduct.setOptimiseCombo(false);
		cmbProduct.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkProduct();
			}
		});
		lblProduct.setLabelFor(cmbProduct);

		lblSize = new JLabel();
		lblSize.setText(res.getString("lblSize_Text"));
		cmbSize = SizeDefinitionComboBox.createComboBox();
		cmbSize.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		cmbSize.setNotNull(true);
		// A size change reloads the finishing methods; the finishing method combo has no listener
		// because nothing depends on it.
		cmbSize.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkSize();
			}
		});
		lblSize.setLabelFor(cmbSize);

		lblFinishingMethod = new JLabel();
		lblFinishingMethod.setText(res.getString("lblFinishingMethod_Text"));
		cmbFinishingMethod = FinishingMethodComboBox.createComboBox();
		cmbFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		cmbFinishingMethod.setNotNull(true);
		lblFinishingMethod.setLabelFor(cmbFinishingMethod);

		lblQuantity = new JLabel();
		lblQuantity.setText(res.getString("lblQuantity_Text"));

		lblScannedIn = new JLabel();
		lblScannedIn.setText(res.getString("lblScannedIn_Text"));
		txtScannedIn = new JABSNumberTextField();
		// Scanned quantities are up to 5 characters and positive; setDefaultControlsEnabled keeps
		// them read-only.
		txtScannedIn.setNoOfChars(5);
		txtScannedIn.setPositive(true);
		txtScannedIn.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);

		lblCountedIn = new JLabel();
		lblCountedIn.setText(res.getString("lblCountedIn_Text"));
		// Counted quantities are not restricted to positive values and are capped at 99999.
		// Negative entries are possible here, which is what the balance check in validateObject
		// tests.
		txtCountedIn = new JABSNumberTextField();
		txtCountedIn.setNoOfChars(6);
		txtCountedIn.setMaxValue(99999L);
		txtCountedIn.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);

		lblScannedOut = new JLabel();
		lblScannedOut.setText(res.getString("lblScannedOut_Text"));
		txtScannedOut = new JABSNumberTextField();
		txtScannedOut.setNoOfChars(5);
		txtScannedOut.setPositive(true);
		txtScannedOut.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);

		lblCountedOut = new JLabel();
		lblCountedOut.setText(res.getString("lblCountedOut_Text"));
		txtCountedOut = new JABSNumberTextField();
		txtCountedOut.setNoOfChars(6);
		txtCountedOut.setMaxValue(99999L);
		txtCountedOut.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);

		lblInvoiceInfo = new JABSFaddingLabel();
		lblInvoiceInfo.setText(res.getString("lblInvoiceInfo_Text"));

		lblInvoiceNumber = new JLabel();
		lblInvoiceNumber.setText(res.getString("lblInvoiceNumber_Text"));
		txtInvoiceNumber = new JABSRedisplayField();
		txtInvoiceNumber.setPreferredSize(ABSGridBagPanel.DIMENSION_170);

		lblInvoiceDate = new JLabel();
		lblInvoiceDate.setText(res.getString("lblInvoiceDate_Text"));
		dfInvoiceDate = new JABSRedisplayDate(4);
		dfInvoiceDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		lblInvoicePrice = new JLabel();
		lblInvoicePrice.setText(res.getString("lblInvoicePrice_Text"));
		// Two fraction digits are the default; mapObjectToScreen resets them from the customer's
		// currency.
		txtInvoicePrice = new JABSRealTextField(9, 2);
		txtInvoicePrice.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		// Each anonymous subclass supplies the table model and column model for its kind, 0 for
		// delayed items and 1 for delivered items.
		clientDeliveryNoteLineDelayedTable = new ClientDeliveryNoteLineDelItemsTable(
				this, 0) {
			protected IABSTableModel initTableModel() {
				return new ClientDeliveryNoteLineDelItemsTableModel(0);
			}

			protected TableColumnModel initTableColumnModel() {
				return initTableColumnModelCustom(0);
			}
		};
		clientDeliveryNoteLineDelayedTable
				.setPreferredSize(new Dimension(200, 200));
		clientDeliveryNoteLineDeliveredTable = new ClientDeliveryNoteLineDelItemsTable(
				this, 1) {
			@Override
			protected IABSTableModel initTableModel() {
				return new ClientDeliveryNoteLineDelItemsTableModel(1);
			}

			@Override
			protected TableColumnModel initTableColumnModel() {
				return initTableColumnModelCustom(1);
			}
		};
		clientDeliveryNoteLineDeliveredTable
				.setPreferredSize(new Dimension(200, 200));

		tabbedPane = new JTabbedPane();

		ABSGridBagPanel mainPanel = new ABSGridBagPanel();
		mainPanel.addComponent(lblClientDeliveryNote, 1, 1, 1, 1);
		mainPanel.addComponent(txtClientDeliveryNote, 1, 2, 2, 1);
		mainPanel.addFilledComponent(lblOrigin, 1, 4, 1, 1,
				GridBagConstraints.WEST);
		mainPanel.addComponent(txtOrigin, 1, 5, 1, 1);

		mainPanel.addComponent(lblProduct, 2, 1, 1, 1);
		// Both product controls are placed in the same cell; only the visible one shows.
		mainPanel.addComponent(srfProduct, 2, 2, 4, 1);
		mainPanel.addComponent(cmbProduct, 2, 2, 4, 1);
		mainPanel.addComponent(lblSize, 3, 1, 1, 1);
		mainPanel.addComponent(cmbSize, 3, 2, 4, 1);
		mainPanel.addComponent(lblFinishingMethod, 4, 1, 1, 1);
		mainPanel.addComponent(cmbFinishingMethod, 4, 2, 4, 1);
		boolean isUsedForCorrection = isUsedForCorrection();
		// For corrections only counted out is placed, in column 2; the other quantity fields are
		// created but never added to the panel.
		if (!isUsedForCorrection) {
			mainPanel.addFilledComponent(lblScannedIn, 5, 2, 1, 1,
					GridBagConstraints.EAST);
			mainPanel.addFilledComponent(lblCountedIn, 5, 3, 1, 1,
					GridBagConstraints.EAST);
			mainPanel.addFilledComponent(lblScannedOut, 5, 4, 1, 1,
					GridBagConstraints.EAST);
			mainPanel.addFilledComponent(lblCountedOut, 5, 5, 1, 1,
					GridBagConstraints.EAST);
		} else {
			// Only show counted out
			mainPanel.addFilledComponent(lblCountedOut, 5, 2, 1, 1,
					GridBagConstraints.EAST);
		}
		mainPanel.addComponent(lblQuantity, 6, 1, 1, 1);
		if (!isUsedForCorrection) {
			mainPanel.addComponent(txtScannedIn, 6, 2, 1, 1);
			mainPanel.addComponent(txtCountedIn, 6, 3, 1, 1);
			mainPanel.addComponent(txtScannedOut, 6, 4, 1, 1);
			mainPanel.addComponent(txtCountedOut, 6, 5, 1, 1);
		} else {
			// Only show counted out
			mainPanel.addComponent(txtCountedOut, 6, 2, 1, 1);
		}

		mainPanel.addFilledComponent(lblInvoiceInfo, 7, 1, 5, 1,
				GridBagConstraints.BOTH);
		mainPanel.addComponent(lblInvoiceNumber, 8, 1, 1, 1);
		mainPanel.addComponent(txtInvoiceNumber, 8, 2, 2, 1);
		mainPanel.addComponent(lblInvoicePrice, 8, 4, 1, 1);
		mainPanel.addComponent(txtInvoicePrice, 8, 5, 1, 1);
		mainPanel.addComponent(lblInvoiceDate, 9, 1, 1, 1);
		mainPanel.addComponent(dfInvoiceDate, 9, 2, 2, 1);

		ABSGridBagPanel panelDelayed = new ABSGridBagPanel();
		panelDelayed.addFilledComponent(clientDeliveryNoteLineDelayedTable, 1, 1,
				6, 5, GridBagConstraints.BOTH);
		ABSGridBagPanel panelDelivered = new ABSGridBagPanel();
		panelDelivered.addFilledComponent(clientDeliveryNoteLineDeliveredTable, 1,
				1, 6, 5, GridBagConstraints.BOTH);
		tabbedPane.add(panelDelayed, res.getString("titleTabDelayed"));
		tabbedPane.add(panelDelivered, res.getString("titleTabDelivered"));

		// The main panel sits at the west of a north panel so it keeps its preferred width, and
		// the tabbed tables take the remaining space.
		JPanel nPanel = new JPanel(new BorderLayout());
		nPanel.add(mainPanel, BorderLayout.WEST);

		setLayout(new BorderLayout());
		add(nPanel, BorderLayout.NORTH);
		add(tabbedPane, BorderLayout.CENTER);
	}

	protected void jbInit() {
		try {
			// Module availability is checked for the plant of the current business unit; on
			// failure the error is reported and the flag stays false.
			hasSELFPAYINGCLIENTS = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"SELFPAYINGCLIENTS");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		// check 'INTERNALCALC'
		try {
			hasINTERNALCALC = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"INTERNALCALC");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		// initialize runs after both flags are read.
		initialize();
	}

	/**
	 * To be performed when there is a change in product field.
	 */
	private void checkProduct() {
		// With no product selected, the size and finishing method lists are emptied so no stale
		// dependent choice remains.
		Product product = null;
		if (acceptAllProducts)
			product = srfProduct.getSelectedProduct();
		else
			product = (Product) cmbProduct.getSelectedItem();
		if (product == null) {
			cmbSize.removeAllItems();
			cmbFinishingMethod.removeAllItems();
		} else {
			refreshSizes(product.getID());
		}
	}

	/**
	 * Refresh SizeDefinition combo box.
	 * 
	 * @param productID
	 */
	private void refreshSizes(long productID) {
		// Uses the same combo-versus-search-field choice as mapObjectToScreen, then calls
		// checkSize so the finishing methods follow the newly selected size.
		if (cmbProduct.isVisible()) {
			long custID = getParentCustomerID();
			cmbSize.refresh(custID, productID, true);
		} else {
			cmbSize.refreshWithoutStar(productID);
		}
		checkSize();
	}

	/**
	 * To be performed when there is a change in size field.
	 */
	private void checkSize() {
		Product product = null;
		// This checks the combo's visibility rather than acceptAllProducts; the two agree because
		// mapObjectToScreen sets the visibility from that flag.
		if (cmbProduct.isVisible()) {
			product = (Product) cmbProduct.getSelectedItem();
		} else {
			product = srfProduct.getSelectedProduct();
		}
		if (cmbSize.getSelectedItem() != null && product != null) {
			SizeDefinition size = (SizeDefinition) cmbSize.getSelectedItem();
			refreshFinishingMethod(product.getID(), size.getID());
		} else
			cmbFinishingMethod.removeAllItems();
	}

	/**
	 * Refresh FinishingMethod combo box.
	 * 
	 * @param productID
	 * @param sizeID
	 */
	private void refreshFinishingMethod(long productID, long sizeID) {
		// The finishing methods depend on the parent's customer and client as well as the product
		// and size; either ID may be -1 when the parent provides none.
		cmbFinishingMethod.refreshForClientDeliveryNote(getParentCustomerID(),
				getParentClientID(), productID, sizeID);
	}

	/**
	 * Returns the client ID of the parent JClientDeliveryNote class.
	 * 
	 * @return long
	 */
	private long getParentClientID() {
		// A normal note form gives the client through its search field, and a correction form
		// through its client combo. The result is -1 when the dialog or parent form is of another
		// type or no client is selected.
		if (getParentDataEntryForm() instanceof ClientDeliveryNoteLineDialog) {
			ClientDeliveryNoteLineDialog dialog = (ClientDeliveryNoteLineDialog) getParentDataEntryForm();
			if (dialog.getTablePanel().getParentPresentationObject() instanceof JClientDeliveryNote) {
				PersistentObject poClient = ((JClientDeliveryNote) dialog
						.getTablePanel().getParentPresentationObject()).srfClient
						.getPersistentObject();
				if (poClient != null)
					return poClient.getID();
			} 
			if(dialog.getTablePanel().getParentPresentationObject() instanceof JCorrectionClientDeliveryNote){
				Client poClient = (Client) ((JCorrectionClientDeliveryNote) dialog
						.getTablePanel().getParentPresentationObject()).getCmbClient().
						getSelectedItem();
				if(poClient != null){
					return poClient.getID();
				}
			}
		}
		return -1;
	}

	/**
	 * Returns the customer ID of the parent JClientDeliveryNote class.
	 * 
	 * @return long
	 */
	private long getParentCustomerID() {
		// Same lookup as getParentClientID, but for the customer field of either parent form type;
		// -1 when unavailable.
		if (getParentDataEntryForm() instanceof ClientDeliveryNoteLineDialog) {
			ClientDeliveryNoteLineDialog dialog = (ClientDeliveryNoteLineDialog) getParentDataEntryForm();
			if (dialog.getTablePanel()
					.getParentPresentationObject() instanceof JClientDeliveryNote) {
				PersistentObject poCust = ((JClientDeliveryNote) dialog
						.getTablePanel().getParentPresentationObject()).srfCustomer
						.getPersistentObject();
				if (poCust != null)
					return poCust.getID();
			} else if (dialog.getTablePanel().getParentPresentationObject() 
					instanceof JCorrectionClientDeliveryNote) {
				PersistentObject poCust = 
					((JCorrectionClientDeliveryNote) dialog.getTablePanel().getParentPresentationObject())
							.getSrfCustomer().getPersistentObject();
				if (poCust != null)
					return poCust.getID();
			}
		}
		return -1;
	}

	/**
	 * Returns whether the customer of the parent delivery note accepts all
	 * products.
	 * 
	 * @return boolean
	 */
	public boolean isCustomerAcceptAllProducts() {
		// Uses the residential settings already held on the customer, or else loads them and
		// stores them on the customer for later calls. The result is false when there is no
		// customer or no settings.
		Customer cust = null;
		if (getParentDataEntryForm() instanceof ClientDeliveryNoteLineDialog) {
			ClientDeliveryNoteLineDialog dialog = (ClientDeliveryNoteLineDialog) getParentDataEntryForm();
			if (dialog.getTablePanel()
					.getParentPresentationObject() instanceof JClientDeliveryNote) {
				cust = (Customer) ((JClientDeliveryNote) dialog.getTablePanel()
						.getParentPresentationObject()).srfCustomer.getPersistentObject();
			}else if (dialog.getTablePanel()
					.getParentPresentationObject() instanceof JCorrectionClientDeliveryNote) {
				cust = (Customer) ((JCorrectionClientDeliveryNote) dialog.getTablePanel()
						.getParentPresentationObject()).getSrfCustomer().getPersistentObject();
			}
		}
		if (cust == null)
			return false;
		CustomerResidentialSettings crs = cust.getCustomerResidentialSettings();
		if (crs == null) {
			crs = getResidentialSettingsForCustomer(cust);
			if (crs != null) {
				cust.setCustomerResidentialSettings(crs);
				return crs.isAcceptAllProducts();
			}
			return false;
		} else {
			return crs.isAcceptAllProducts();
		}
	}

	/**
	 * Returns the Residential settings for a certain customer.
	 * 
	 * @param c
	 * @return CustomerResidentialSettings
	 */
	private CustomerResidentialSettings getResidentialSettingsForCustomer(
			Customer c) {
		// A missing settings record is not an error and returns null; any other failure shows a
		// dialog and also returns null.
		CustomerResidentialSettings crs = null;
		try {
			crs = ProxyAppServer.getInstance().getPWBMgr()
					.getCustomerResidentialSettings(c.getID());
		} catch (NoDataFoundException e) {
		} catch (Exception thr) {
			ExceptionHandler.handleWithDialog(thr, res.getString("msgError"));
		}
		return crs;
	}

	/**
	 * Sets the accesslevel for the fields. It forces only some of the fields to
	 * be disabled.
	 * 
	 * @param accessLevel
	 */
	public void setAccessLevel(int accessLevel) {
		// The base class applies the access level first, and then the enabled states set here
		// override it for these fields.
		super.setAccessLevel(accessLevel);
		setDefaultControlsEnabled();
	}

	public void setDefaultControlsEnabled() {
		int mode = getMode();
		boolean addMode = mode == 1;
		boolean modMode = mode == 2;
		// Product, size and finishing method are editable only in add mode (1) at access level 0;
		// scanned quantities and the invoice price are never editable.
		boolean enabled = addMode && getAccessLevel() == 0;
		srfProduct.setEnabled(enabled);
		cmbProduct.setEnabled(enabled);
		cmbSize.setEnabled(enabled);
		cmbFinishingMethod.setEnabled(enabled);
		txtScannedIn.setEnabled(false);
		txtScannedOut.setEnabled(false);
		txtInvoicePrice.setEnabled(false);
	}

	/**
	 * Sets the focus on the first field.
	 */
	public void setFocusOnFirstField() {
		// The search field is focused through its editor component when visible; otherwise focus
		// goes to the product combo.
		if(srfProduct != null && srfProduct.isVisible())
			srfProduct.getEditor().getEditorComponent().requestFocus();
		else
			cmbProduct.requestFocus();
	}

	/**
	 * Verifies if the object is correct.
	 * 
	 * @return boolean
	 */
	protected boolean validateObject() {
		if (!super.validateObject()) {
			return false;
		}

		// Check if the product that has been selected did not already exist for
		// all the
		// combination of articles from the other lines.
		int mode = getMode();
		// The duplicate check runs in every mode except 2 and 3. An unselected part counts as -1,
		// which no stored line with all three parts set can match.
		if (mode != 2 && mode != 3) {
			Product p = null;
			if (acceptAllProducts)
				p = srfProduct.getSelectedProduct();
			else
				p = (Product) cmbProduct.getSelectedItem();
			SizeDefinition s = (SizeDefinition) cmbSize.getSelectedItem();
			FinishingMethod f = (FinishingMethod) cmbFinishingMethod
					.getSelectedItem();
			long prodID = p != null ? p.getID() : -1;
			long sizeID = s != null ? s.getID() : -1;
			long finMethID = f != null ? f.getID() : -1;

			if (getParentDataEntryForm() != null
					&& getParentDataEntryForm() instanceof ClientDeliveryNoteLineDialog) {
				IABSTableModel model = ((ClientDeliveryNoteLineDialog) getParentDataEntryForm())
						.getTableModel();
				// Every row of the dialog's table model is compared. Example: an existing row with
				// product 7, size 3 and finishing 2 rejects a new entry with the same three IDs.
				if (model != null && model.getDataArray() != null && model.getDataArray().size() > 0) {
					boolean showError = false;
					Iterator it = model.getDataArray().iterator();
					ClientDeliveryNoteLine cdnl = null;
					while (!showError && it.hasNext()) {
						cdnl = (ClientDeliveryNoteLine) it.next();
						if (cdnl != null
								&& cdnl.getProduct() != null
								&& cdnl.getProduct().getID() == prodID
								&& cdnl.getSizeDefinition() != null
								&& cdnl.getSizeDefinition().getID() == sizeID
								&& cdnl.getFinishingMethod() != null
								&& cdnl.getFinishingMethod().getID() == finMethID) {
							showError = true;
						}
					}
					if (showError) {
						JOptionPane
								.showMessageDialog(
										this,
										res.getString("msgProductAlreadyDefined"),
										res.getString("msgError"),
										JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}
			}
		}

		// Next check if the countedIn and countedOut are a valid quantity.
		// The following rule must be followed: The balance quantity can not be
		// negative for a certain product.
		if (getParentDataEntryForm() != null
				&& getParentDataEntryForm() instanceof ClientDeliveryNoteLineDialog) {
			ClientDeliveryNoteLineDialog dialog = (ClientDeliveryNoteLineDialog) getParentDataEntryForm();
			// The balance check applies only to the correction table inside a correction note
			// form.
			if (dialog.getTablePanel() instanceof ClientDeliveryNoteLineTableForCorrection
					&& dialog.getTablePanel().getParentPresentationObject() instanceof JCorrectionClientDeliveryNote) {
				// Get the current overview/balance of the selected Client.
				ArrayList clientDnWizardList = ((ClientDeliveryNoteLineTableForCorrection) dialog
						.getTablePanel()).getClientDnWizardList();
				ClientDeliveryNoteLine currentCdl = (ClientDeliveryNoteLine) getObject();
				if (currentCdl != null && clientDnWizardList != null
						&& clientDnWizardList.size() > 0) {
					// First check the CountedIn.
					int originalCountedIn = 0;
					try {
						originalCountedIn = ((ClientDeliveryNoteLineTableForCorrection) dialog
								.getTablePanel()).getCountedQty(
								currentCdl.getProduct().getID(), currentCdl
										.getSizeDefinition().getID(), currentCdl
										.getFinishingMethod().getID(), true);
						long currentValue = txtCountedIn.getValue();
						int value = Long.valueOf(currentValue).intValue();
						if ((value + originalCountedIn) < 0) {
							JOptionPane.showMessageDialog(this, res
									.getString("msgQtyCountInPositive"), res
									.getString("msgError"),
									JOptionPane.ERROR_MESSAGE);
							return false;
						}
					} catch (Exception e) { // Yes, when the countedIn qty of the
											// current productCombination is not
											// in the originalValues yet!
					}
					// Second check the countedOut (if the previous is done fine).
					int originalCountedOut = 0;
					try {
						originalCountedOut = ((ClientDeliveryNoteLineTableForCorrection) dialog
								.getTablePanel()).getCountedQty(
								currentCdl.getProduct().getID(), currentCdl
										.getSizeDefinition().getID(), currentCdl
										.getFinishingMethod().getID(), false);
						long currentValue = txtCountedOut.getValue();
						int value = Long.valueOf(currentValue).intValue();
						if ((value + originalCountedOut) < 0) {
							JOptionPane.showMessageDialog(this, res
									.getString("msgQtyCountOutPositive"), res
									.getString("msgError"),
									JOptionPane.ERROR_MESSAGE);
							return false;
						}
					} catch (Exception e) { // Yes, when the countedOut qty of the
											// current productCombination is not
											// in the originalValues yet!
					}
				}
			}
		}
		// Reached when neither the duplicate check nor either balance check rejected the entry.
		return true;
	}
}
