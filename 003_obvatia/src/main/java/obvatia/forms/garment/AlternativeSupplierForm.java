/*
 * Dialog that lists other external suppliers able to deliver the product and size of one purchase
 * request, and lets the user move the request to the selected supplier. initializeMainPanel builds
 * the read-only header fields and the supplier table, setPurchaseRequest fills them from the
 * request and loads the table with a server-side query, and a selection listener keeps the Select
 * button in step with the chosen row. actionOk sends the change to the garment manager, then tells
 * a JPurchasing parent that the change is finished and to re-enable its controls; actionCancel
 * re-enables those controls too.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.PurchaseRequest;
import obvatia.bl.product.SupplierProduct;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealRedisplayField;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This dialog shows list of available alternative suppliers for given purchase request.<br>
 * It is possible to change the supplier of the purchase request.
 * 
 */

@SuppressWarnings({"deprecation", "rawtypes"})
public class AlternativeSupplierForm extends ABSSelectionDialog {
	
	// Resource bundle
	ABSResourceBundle res;
	
	private JLabel lblProduct;
	private JLabel lblSize;
	private JABSRedisplayField txtProduct;
	private JABSRedisplayField txtSize;
	private JABSRedisplayField txtGrade;
	
	private JLabel lblSupplier;
	private JABSRedisplayField txtSupplier;
	
	private JLabel lblPrice;
	private JABSRealRedisplayField txtPrice;
	private JABSRedisplayField txtCurrencyCode;
	
	private JLabel lblDeliverDate;;
	private JABSRedisplayDate dfDeliverDate;
	private JABSCheckBox cbPreferedSupplier;
	
	private JLabel lblRequestedQty;
	private JABSNumberTextField txtRequestedQty;
	private JLabel lblMinOrderedQty;
	private JABSNumberTextField txtMinOrderedQty;
	private JLabel lblBoxQty;
	private JABSNumberTextField txtBoxQty;
	private JLabel lblCalculatedQty;
	private JABSNumberTextField txtCalculatedQty;
	
	// Holds the SupplierProduct rows; both actionSelectionChanged and actionOk convert its view
	// row to a model row before reading an object.
	private AlternativeProductSupplierTable altSuppliersTable;
	
	// Request whose supplier can be changed; null until setPurchaseRequest gets a non-null value.
	private PurchaseRequest purchaseRequest;
	// Only used as a JPurchasing to report completion and re-enable controls, and to pick the
	// frame the table is opened under; may be null.
	private JABSPresentationObject parentPresObj;


	/**
	 * Default constructor, uses the main frame as parent.
	 * @throws Exception
	 */
	public AlternativeSupplierForm() throws Exception {
		// A null request leaves every field blank and the table unpopulated, because
		// setPurchaseRequest returns early.
		this(MainFrame.getInstance(), null, null);
	}
	
	/**
	 * Constructor.
	 * @param parent the parent frame.
	 * @param parentPresObj parent presentation object
	 * @param purchaseRequest to show alternative suppliers for
	 */
	public AlternativeSupplierForm(Frame parent, JABSPresentationObject parentPresObj, PurchaseRequest purchaseRequest) throws Exception {
		super(parent);
		
		// Depends on res and btnOk already existing, since res is only assigned in
		// initializeMainPanel.
		setTitle(res.getString("titleAltSuppliers"));
		btnOk.setText(res.getString("btnSelect"));
		this.parentPresObj = parentPresObj;
		
		// Has to run after the title and parentPresObj are set and before fillDefaultFields,
		// because it writes into the fields and table that initializeMainPanel created.
		setPurchaseRequest(purchaseRequest);
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		
		// The price, preferred-supplier flag and quantities are display-only, so they are disabled
		// after being filled.
		fillDefaultFields();
	}
	
	
	/**
	 * Disables the read-only fields
	 */
	protected void fillDefaultFields() {
		txtPrice.setEnabled(false);
		cbPreferedSupplier.setEnabled(false);
		txtRequestedQty.setEnabled(false);
		txtMinOrderedQty.setEnabled(false);
		txtBoxQty.setEnabled(false);
		txtCalculatedQty.setEnabled(false);
	}
	
	/**
	 * Creates and initializes the main panel.
	 * @throws Exception
	 */
	@Override
	public void initializeMainPanel() throws Exception {
		res = ABSResourceBundle.getBundle("Purchasing_Res");
		lblProduct = new JLabel();
		// One label covers the product, size and grade fields on the same line; lblSize is never
		// created.
		lblProduct.setText(res.getString("lblProduct") + " / " + res.getString("lblSize"));
		txtProduct = new JABSRedisplayField();
		txtProduct.setPreferredSize(ABSGridBagPanel.SHORT_4_FIELD);
		txtSize = new JABSRedisplayField();
		txtSize.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
		txtGrade = new JABSRedisplayField();
		txtGrade.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
		lblSupplier = new JLabel();
		lblSupplier.setText(res.getString("lblSupplier"));
		txtSupplier = new JABSRedisplayField();
		txtSupplier.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblPrice = new JLabel();
		lblPrice.setText(res.getString("lblPrice"));
		txtPrice = new JABSRealRedisplayField();
		txtPrice.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtCurrencyCode = new JABSRedisplayField();
		txtCurrencyCode.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
		lblDeliverDate = new JLabel();
		lblDeliverDate.setText(res.getString("lblDeliverDate"));
		// The date field takes a fixed argument of 4 as it stands.
		dfDeliverDate = new JABSRedisplayDate(4);
		dfDeliverDate.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		cbPreferedSupplier = new JABSCheckBox();
		cbPreferedSupplier.setText(res.getString("cbPreferedSupplier"));
		lblRequestedQty = new JLabel();
		lblRequestedQty.setText(res.getString("lblRequestedQty"));
		txtRequestedQty = new JABSNumberTextField();
		txtRequestedQty.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		lblMinOrderedQty = new JLabel();
		lblMinOrderedQty.setText(res.getString("lblMinOrderedQty"));
		txtMinOrderedQty = new JABSNumberTextField();
		txtMinOrderedQty.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		lblBoxQty = new JLabel();
		lblBoxQty.setText(res.getString("lblBoxQty"));
		txtBoxQty = new JABSNumberTextField();
		txtBoxQty.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		lblCalculatedQty = new JLabel();
		lblCalculatedQty.setText(res.getString("lblCalculatedQty"));
		txtCalculatedQty = new JABSNumberTextField();
		txtCalculatedQty.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		
		// Use the parent frame of the presentation object when there is one,
		// otherwise this dialog
		if (parentPresObj != null) {
			altSuppliersTable = new AlternativeProductSupplierTable(parentPresObj.getParentFrame());
		} else {
			altSuppliersTable = new AlternativeProductSupplierTable(this);
		}
		altSuppliersTable.setPreferredSize(new Dimension(600, 200));
		
		// The product, supplier, price and date lines occupy positions 1 to 4 of the grid. The
		// four quantity label and field pairs sit beside them at positions 5 and 6. The table is
		// added last with a span of 6, so it stretches across both blocks and fills in both
		// directions.
		mainPanel = new ABSGridBagPanel();
		
		mainPanel.addComponent(lblProduct, 1, 1);
		mainPanel.addFilledComponent(txtProduct, 1, 2, 1, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(txtSize, 1, 3);
		mainPanel.addAnchoredComponent(txtGrade, 1, 4, GridBagConstraints.EAST);
		
		mainPanel.addComponent(lblSupplier, 2, 1);
		mainPanel.addFilledComponent(txtSupplier, 2, 2, 3, 1, GridBagConstraints.HORIZONTAL);
		
		mainPanel.addComponent(lblPrice, 3, 1);
		mainPanel.addFilledComponent(txtPrice, 3, 2, 2, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addAnchoredComponent(txtCurrencyCode, 3, 4, GridBagConstraints.EAST);
		
		mainPanel.addComponent(lblDeliverDate, 4, 1);
		mainPanel.addComponent(dfDeliverDate, 4, 2);
		mainPanel.addComponent(cbPreferedSupplier, 4, 3, 2, 1);
		
		mainPanel.addComponent(lblRequestedQty, 1, 5);
		mainPanel.addComponent(txtRequestedQty, 1, 6);
		mainPanel.addComponent(lblMinOrderedQty, 2, 5);
		mainPanel.addComponent(txtMinOrderedQty, 2, 6);
		mainPanel.addComponent(lblBoxQty, 3, 5);
		mainPanel.addComponent(txtBoxQty, 3, 6);
		mainPanel.addComponent(lblCalculatedQty, 4, 5);
		mainPanel.addComponent(txtCalculatedQty, 4, 6);
		
		mainPanel.addFilledComponent(altSuppliersTable, 5, 1, 6, 3, GridBagConstraints.BOTH);
	}

	/**
	 * Sets the purchase request.
	 * @param purchaseRequest
	 */
	public void setPurchaseRequest(PurchaseRequest purchaseRequest) {
		// Stored before the null check so that a later null call also clears the request used by
		// the selection and OK handlers.
		this.purchaseRequest = purchaseRequest;
		
		if (purchaseRequest == null) {
			return;
		}
		
		// Starts from the product code and only uses the description for the current language when
		// it exists and is not blank; for example, a description of "  " keeps the code.
		String productDesc = purchaseRequest.getProduct().getCode();
		if (purchaseRequest.getProduct().getDescription(ABSSettings.getCurrentLanguage()) != null &&
				purchaseRequest.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription() != null &&
				!purchaseRequest.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription().trim().equals("")) {
			productDesc = purchaseRequest.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		}
		txtProduct.setText(productDesc);

		// Same fallback as the product: the size code is kept unless a non-blank description
		// exists in the current language.
		String sizeDesc = purchaseRequest.getSizeDefinition().getCode();
		if (purchaseRequest.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()) != null &&
				purchaseRequest.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()).getDescription() != null &&
				!purchaseRequest.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()).getDescription().trim().equals("")) {
			sizeDesc = purchaseRequest.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		}
		txtSize.setText(sizeDesc);
		
		// The grade field is only written when a grade and its description exist; otherwise it
		// keeps whatever text it already had.
		if (purchaseRequest.getRequestedGrade() != null &&
				purchaseRequest.getRequestedGrade().getDescription(ABSSettings.getCurrentLanguage()) != null &&
				purchaseRequest.getRequestedGrade().getDescription(ABSSettings.getCurrentLanguage()).toString() != null) {
			txtGrade.setText(purchaseRequest.getRequestedGrade().getDescription(ABSSettings.getCurrentLanguage()).toString());
		}
		
		if (purchaseRequest.getSupplier() != null) {
			// Shows supplier number and name together, and the supplier currency decides the
			// currency code and how many decimals the price shows.
			txtSupplier.setText(String.valueOf(purchaseRequest.getSupplier().getSupplierNumber()), purchaseRequest.getSupplier().getName());
			txtCurrencyCode.setText(purchaseRequest.getSupplier().getCurrency().getCode());
			txtPrice.setFractionDigits(purchaseRequest.getSupplier().getCurrency().getDecimals());
		} else {
			txtSupplier.setText("");
			txtCurrencyCode.setText("");
			// Without a supplier there is no currency, so the price falls back to two decimals.
			txtPrice.setFractionDigits(2); // Default value
		}
		txtPrice.setValue(purchaseRequest.getPurchasePrice());

		dfDeliverDate.setDate(purchaseRequest.getRequestedDate());
		cbPreferedSupplier.setSelected(hasPreferedSupplier(purchaseRequest));
		
		// The requested quantity is the sum of direct-issue and stock quantities, for example 3
		// direct issue plus 5 for stock shows 8.
		txtRequestedQty.setValue(purchaseRequest.getRequestedDirectIssue() + purchaseRequest.getRequestedStock());
		txtCalculatedQty.setValue(purchaseRequest.getCalculatedOrder());
		
		// For request type 3 no supplier-product lookup is made and both minimum order and box
		// quantity show 1.
		if (purchaseRequest.getRequestType() == 3) {
			txtMinOrderedQty.setValue(1L);
			txtBoxQty.setValue(1L);
		} else {
			SupplierProduct linkedSupplierProduct = getSupplierProduct(purchaseRequest);
			if (linkedSupplierProduct != null) {
				txtMinOrderedQty.setValue(linkedSupplierProduct.getMinOrderQty());
				txtBoxQty.setValue(linkedSupplierProduct.getBoxQuantity());
			} else {
				// No linked supplier product (no supplier, no match or a lookup error) also shows
				// 1 for both quantities.
				txtMinOrderedQty.setValue(1L);
				txtBoxQty.setValue(1L);
			}
		}

		// Populate the table
		altSuppliersTable.setParentObject(purchaseRequest);
		// Selects active supplier products for this request's product and size, for its stock
		// room, including supplier data, restricted to supplier type "Ext".
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("product", 1, purchaseRequest.getProduct().getID(), 9);
		sc.addCondition("sizeDefinition", 1, purchaseRequest.getSizeDefinition().getID(), 9);
		sc.addCondition("active", 1, "Y", 9);
		sc.addCondition("selectForStockRoomID", 1, purchaseRequest.getStockRoom().getID(), 9);
		sc.addCondition("selectAlsoSupplier", 1, true, 9);
		sc.addCondition("filterOnProductSize", 1, true, 9);
		sc.addCondition("selectForProductID", 1, purchaseRequest.getProduct().getID(), 9);
		sc.addCondition("selectForSizeDefinitionID", 1, purchaseRequest.getSizeDefinition().getID(), 9);
		sc.addCondition("filterOnSupplierType", 1, "Ext", 9);
		altSuppliersTable.setConditions(sc);
		altSuppliersTable.populate(sc);

		// Run once now so the Select button reflects the table's initial selection before any user
		// click.
		actionSelectionChanged();
		// Each call adds a new listener to the same selection model; every one of them calls
		// actionSelectionChanged.
		altSuppliersTable.getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener () {
			public void valueChanged(ListSelectionEvent e) {
				actionSelectionChanged();
			}
		});
	}


	/**
	 * Actions started when selection in the table is changed
	 */
	protected void actionSelectionChanged() {
		// Enabled first, and each check below can disable it again; the button stays enabled only
		// for a selected row holding a supplier product from another supplier.
		btnOk.setEnabled(true);
		// A missing selection gives a negative row, which disables Select.
		int row = altSuppliersTable.getTable().convertViewRowToModelRow(altSuppliersTable.getTable().getSelectedRow());
		if (row < 0) {
			btnOk.setEnabled(false);
			return;
		}
		
		SupplierProduct supplierProduct = (SupplierProduct) altSuppliersTable.getTableModel().getObjectAt(row);
		if (supplierProduct == null) {
			btnOk.setEnabled(false);
			return;
		}
		
		// Compares supplier numbers, so picking a row from the request's current supplier disables
		// Select; for example, current supplier 120 and row supplier 120 disable it. With no
		// current supplier any row is accepted.
		if (purchaseRequest.getSupplier() != null && purchaseRequest.getSupplier().getSupplierNumber() == supplierProduct.getSupplier().getSupplierNumber()) {
			btnOk.setEnabled(false);
			return;
		}
	}

	/**
	 * Returns whether there is a prefered supplier
	 * @return true if there is a prefered supplier, otherwise - false
	 */
	private boolean hasPreferedSupplier(PurchaseRequest purchaseRequest) {
		// Without a supplier the answer is false and the server is not called.
		if (purchaseRequest.getSupplier() == null) {
			return false;
		}
		
		try {
			return ProxyAppServer.getInstance().getGarmentMgr().hasPreferedSupplier(purchaseRequest);
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, "");
			return false;
		}
	}

	/**
	 * Returns the SupplierProduct in the purchase request
	 * @param purchaseRequest
	 * @return SupplierProduct
	 */
	@SuppressWarnings("unchecked")
	protected SupplierProduct getSupplierProduct(PurchaseRequest purchaseRequest) {
		// Returns null without a query when the request has no supplier.
		if (purchaseRequest.getSupplier() == null) {
			return null;
		}
		
		try {
    		// Looks up the supplier product linking the request's current supplier to its product
    		// and size.
    		SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("supplier", 1, purchaseRequest.getSupplier().getID(), 9);
            sc.addCondition("product", 1, purchaseRequest.getProduct().getID(), 9);
            sc.addCondition("sizeDefinition", 1, purchaseRequest.getSizeDefinition().getID(), 9);
            sc.addCondition("filterOnProductSize", 1, true, 9);
			
            ArrayList supplProducts = ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc, SupplierProduct.class);
            // Only the first match is used when several are returned; an empty or null list falls
            // through to null.
            if (supplProducts != null && supplProducts.size() > 0) {
            	return (SupplierProduct) supplProducts.get(0);
            }
		} catch (Exception e) {
			// Errors are shown in a dialog and the method then returns null like a missing match.
			ExceptionHandler.handleWithDialog(e, "");
		}
		
		return null;
	}

	/**
	 * Changes supplier in the purchase request
	 * @return true if everything is Ok, otherwise - false
	 */
	public boolean actionOk() {
		try {
			int viewRow = altSuppliersTable.getTable().getSelectedRow();
			int row = altSuppliersTable.getTable().convertViewRowToModelRow(viewRow);
			// Nothing is changed without a selection; the method returns false after the warning,
			// and the finally block still re-enables the parent's controls.
			if (row == -1) {
				JOptionPane.showMessageDialog(this, res.getString("msgThere_is_no_row"), res.getString("msgError"), JOptionPane.WARNING_MESSAGE);
				return false;
			}
			
			SupplierProduct supplierProduct = (SupplierProduct) altSuppliersTable.getTableModel().getObjectAt(row);
    		// The server is only asked to change the supplier when the request has none or the
    		// selected row's supplier is not equal to it. Picking the current supplier does
    		// nothing and still returns true.
    		if (purchaseRequest.getSupplier() == null || !supplierProduct.getSupplier().equals(purchaseRequest.getSupplier())) {
    			ProxyAppServer.getInstance().getGarmentMgr().changePurchaseRequestSupplier(purchaseRequest, supplierProduct);
    			JOptionPane.showMessageDialog(this, res.getString("msgSuccessChangeS"));
    			
    			// Tell Purchasing that the change is finished
    			if (parentPresObj instanceof JPurchasing) {
    				((JPurchasing) parentPresObj).processFinished();
    			}
			}
		} catch (Exception e) {
			// A failed change is logged only, with no message to the user, and the method still
			// returns true.
			ExceptionHandler.handleWithLogOnly (e, res.getString("msgErrorChangeS"));
			return true;
		} finally {
			// Call the enable methods
			// when return to Purchasing only
			if (parentPresObj instanceof JPurchasing) {
				((JPurchasing) parentPresObj).enableControlsWhenReturnToForm();
			}
		}

		return true;
	}
	
	/**
	 * Dispose form and call the enable methods
	 * when return to Purchasing only
	 */
	@Override
	public void actionCancel() {
		// The parent's controls are re-enabled before the base class cancel runs.
		if (parentPresObj instanceof JPurchasing) {
			((JPurchasing) parentPresObj).enableControlsWhenReturnToForm();
		}
		super.actionCancel();
	}

	private void doGenerate() throws Exception {
	}
}
