/*
 * Shows, as a child grid of a parent form, the special charges attached to one parent object, and
 * lets the user pick them from all charges through an available/selected dialog. The integer
 * collectionType, fixed in the constructor, chooses the title, the header captions, the filter for
 * available charges and the parent IDs sent to the billing manager; type 2 treats the parent as a
 * ProductFinishingMethod and adds its product. Rows come from the parent's ISpecialCharge list on
 * refresh. saveAllLines sends that whole list to the server, then repopulates from a fresh load.
 * The inner dialog starts its selected list from this grid's table model.
 */
package obvatia.forms.billing;

import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.ISpecialCharge;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductFinishingMethod;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSCodeMLDescriptionTableModel;
import obvatia.swing.table.ABSPOChildCodeMLDescriptionTableModel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * For all child tables which have to contain Special Charge(s).
 * 
 *  - Product Group,
 *  - Product,
 *  - Finishing Method,
 *  - Weighing Category,
 *  - SpecialInvoiceLineType
 */
abstract public class SpecialChargeChildTable extends JABSTablePanel {
	
	/**
	 * Localized strings for titles, captions and messages; the inner dialog reads the same bundle.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("SpecialCharge_Res");
	
	/**
	 * Kind of parent: 1 product group, 2 product finishing method, 3 finishing method, 4 weighing
	 * category, 6 invoice line type. Every branch on the parent's kind in this class and its
	 * dialog tests this value.
	 */
	protected int collectionType = 0;
	/**
	 * Caption of the first header field. getLabelValues assigns it as a side effect and
	 * getHeaderForPrint reuses it, so it stays empty until getLabelValues has run.
	 */
	protected String firstLabelText = "";
	
	// Inner class to implement custom behaviour
	protected AvailableSpecialCharges jABSAvailableOptions = null;
	/**
	 * When true the grid holds at most one charge: refreshToolbar toggles Add and Delete by row
	 * count, and the dialog rejects more than one selected item.
	 */
	protected boolean isSpecialInvoiceLineTypeParent = false;
	
	/**
	 * Defaults to collection type 6, the invoice line type parent.
	 */
	public SpecialChargeChildTable(JABSPresentationObject parentDataEntryForm){
		this(parentDataEntryForm, 6);
	}
	
	public SpecialChargeChildTable(JABSPresentationObject parentDataEntryForm, int collectionType) {
		super(false, 101);
		
		setCollectionType(collectionType);
		
		// Types 1 and 3 share the default title, and types 2 and 4 share the applicable title.
		switch(collectionType){
		case 1 : // Default Charges / Product Group
			setTitle(res.getString("Default_Special"));
			break;
		case 2 :
			setTitle(res.getString("Applicable_Special"));
			break;
		case 3 :
			setTitle(res.getString("Default_Special"));
			break;
		case 4 :
			setTitle(res.getString("Applicable_Special"));
			break;
		case 6 : // Choose available SC.
			setTitle(res.getString("Available_Special"));
			break;
		}
		
		// Takes the parent form's access level and registers the form, so later change flags and
		// the dialog can reach it through getParentPresentationObject.
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setDelFromDatabase(true);
		setParentPresentationObject(parentDataEntryForm);
		setPreferredSize(new Dimension(300, 200));
	}
	
	/**
	 * Label text (the first and the second if necessary).
	 * @return
	 */
	protected ArrayList getLabelValues(){
		// Holds one caption, or two for type 2, where the second caption names the finishing
		// method.
		ArrayList data = new ArrayList();
		
		switch(collectionType){
		case 1 : // Default Charges / Product Group
			firstLabelText = res.getString("Product_Group");
			break;
		case 2 : // Applicable Charges / Product
			firstLabelText = res.getString("Product");
			break;
		case 3 : // Default Finishing Method
			firstLabelText = res.getString("Finishing_Method");
			break;
		case 4 : // Special Charge / Weigh Category
			firstLabelText = res.getString("Weighing_Category");
			break;
		case 6: // Choose available SC.
			firstLabelText = res.getString("Invoice_Line_Type");
			break;
		}
		
		data.add(firstLabelText);
		// Only type 2 has a second header field, and fillHeaderPanelControls reads index 1 only
		// for that type.
		if(collectionType == 2)
			data.add(res.getString("Finishing_Method")); // The second field = finishing method.
		
		return data;
	}
	
	/**
	 * Builds code/description pairs that line up with getLabelValues: two strings, or four for
	 * type 2. Indexes 0 and 1 fill the first header field and indexes 2 and 3 fill the second.
	 */
	protected ArrayList getTextValues(){
		ArrayList data = new ArrayList();
		
		IPOCodeMLDescription iPOCodeMLDescription = (IPOCodeMLDescription) getParentObject();
		// With no parent, empty strings of the same count are returned, so the dialog's index
		// reads still find entries.
		if(iPOCodeMLDescription == null){
			data.add(""); // code
			data.add(""); // description
			if(collectionType == 2){ // product & finishing meth.
				data.add("");
				data.add("");
			}
		} else {
			// Product row first, then the parent (Finishing Method) row.
			if(collectionType == 2){ // product & finishing meth.
				Product product = ((ProductFinishingMethod) iPOCodeMLDescription).getProduct();
				// A missing product still adds two empty strings, so the finishing method pair
				// stays at indexes 2 and 3.
				if(product == null){
					data.add("");
					data.add("");
				} else {
					data.add(product.getCode());
					if(product.getDescription(ABSSettings.getCurrentLanguage()) != null)
						data.add(product.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
					else
						data.add("");
				}
			}
			
			data.add(iPOCodeMLDescription.getCode());
			// The description is looked up in the current language; when none exists, an empty
			// string keeps the pair complete.
			if(iPOCodeMLDescription.getDescription(ABSSettings.getCurrentLanguage()) != null)
				data.add(iPOCodeMLDescription.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
			else
				data.add("");
		}
		
		return data;
	}
	
 	/**
	 * @return header for reports.
	 */
 	@Override
	public ArrayList getHeaderForPrint() {
		// Builds a single header row from firstLabelText and the parent's code and
		// current-language description.
		ArrayList header = new ArrayList();
		IPOCodeMLDescription iPOCodeMLDescription = (IPOCodeMLDescription) getParentObject();
		header.add(new ABSPrintGridHeaderRow(firstLabelText, iPOCodeMLDescription.getCode(), 
				iPOCodeMLDescription.getDescription(ABSSettings.getCurrentLanguage()).getDescription()));
		
		return header;
	}
	
	/**
	 * Saves the whole collection of Special Charges of the parent.
	 * Collection is reloaded after save (regenerate IDs!).
	 */
	@Override
	public void saveAllLines(){
		PersistentObject po = getParentObject();
		// Without a parent nothing is sent.
		if(po == null) return;
		ISpecialCharge iSpecialCharge = (ISpecialCharge) po;
		iSpecialCharge.getSpecialCharges();
	
		// Get product finishing method or parent ID.
		ArrayList parentIDs = new ArrayList();
		// Type 2 sends two IDs, product first and then the ProductFinishingMethod itself; every
		// other type sends only the parent's ID. For example, product 12 with finishing method 40
		// gives [12, 40].
		if(collectionType == 2){ // product & finishing meth.
			Product product = ((ProductFinishingMethod) po).getProduct();
			parentIDs.add(Long.valueOf(product.getID()));
			parentIDs.add(Long.valueOf(po.getID()));
		} else { // default charges
			parentIDs.add(Long.valueOf(po.getID()));
		}
		
		try {
			// Sends the parent's whole in-memory charge list with the type and IDs. The grid rows
			// are then replaced by server copies, so new rows carry their generated IDs.
			ProxyAppServer.getInstance().getBillingMgr().updateSpecialChargesCollection(collectionType, parentIDs, iSpecialCharge.getSpecialCharges());
			// Reload to get the generated IDs.
			populate(ProxyAppServer.getInstance().getBillingMgr().loadSpecialCharges(collectionType, parentIDs));
		} catch (Exception ex) {
			// An error from either call is shown in a dialog. The grid keeps its current rows
			// because populate is then skipped.
			ExceptionHandler.handleWithDialog(ex, "");
		}
	}
	
	@Override
	public void deleteRecord(long id) throws Exception {
		// Deletes one charge link on the server at once by sending a one-item list holding a
		// SpecialCharge that carries only the ID and flag 'D'. The parent IDs are built the same
		// way as in saveAllLines.
		PersistentObject parentPO = getParentObject();
		if (parentPO == null) return;
		
		ArrayList specialChargeToDelete = new ArrayList();
		SpecialCharge sc = new SpecialCharge(id);
		// This is the same 'D' flag that getCollectionSelected filters out.
		sc.setDbFlag('D');
		specialChargeToDelete.add(sc);
		// Get product, finishing method or parent ID
		ArrayList parentIDs = new ArrayList();
		if(collectionType == 2){ // product & finishing meth.
			Product product = ((ProductFinishingMethod) parentPO).getProduct();
			parentIDs.add(Long.valueOf(product.getID()));
			parentIDs.add(Long.valueOf(parentPO.getID()));
		} else { // default charges
			parentIDs.add(Long.valueOf(parentPO.getID()));
		}
		// Server exceptions propagate to the caller, unlike in saveAllLines.
		ProxyAppServer.getInstance().getBillingMgr().updateSpecialChargesCollection(collectionType, parentIDs, specialChargeToDelete);
		getParentPresentationObject().setSomethingChanged(true);
	}
	
	protected void setCollectionType(int collectionType) {
		this.collectionType = collectionType;
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// A new dialog is built on each call. It is kept in jABSAvailableOptions so that populate
		// can refresh its header fields.
		jABSAvailableOptions = new AvailableSpecialCharges(getAccessLevel(), this, true);
		jABSAvailableOptions.setParentPresentationObject(getParentPresentationObject());
		return jABSAvailableOptions;
	}
	
	@Override
	public void actionRefreshGrid(){	
		// A false result from actionsBeforeRefresh cancels the refresh.
		if (!actionsBeforeRefresh()) return;
		
		PersistentObject po = getParentObject();
		if(po == null) return;
		ISpecialCharge iSpecialCharge = (ISpecialCharge) po;
		
		// Rows come from the parent's in-memory list, not from a server load.
		populate(iSpecialCharge.getSpecialCharges());
		
		actionsAfterRefresh();
	}

	public void populate(ArrayList data) {
		ABSPOChildTableModel poChildTM = (ABSPOChildTableModel) tableModel;
		poChildTM.populate(data);
		// The dialog exists only after createDataEntryDialog has run; before that, only the table
		// model is filled.
		if(jABSAvailableOptions != null){
			jABSAvailableOptions.fillHeaderPanelControls(getLabelValues(), getTextValues());
		}
	}
	
	@Override
	protected IABSTableModel initTableModel() {
		return new ABSPOChildCodeMLDescriptionTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		// Four columns of width 75, bound to model indexes 0 to 3.
		TableColumnModel tcm = new DefaultTableColumnModel();
		
		tcm.addColumn(new TableColumn(0, 75)); //sets the width of the column 
		tcm.addColumn(new TableColumn(1, 75)); //sets the width of the column
		tcm.addColumn(new TableColumn(2, 75)); //sets the width of the column
		tcm.addColumn(new TableColumn(3, 75)); 
		
		return tcm;
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		return null;
	}
	
	/**
	 * Available/selected dialog for choosing charges. Its header shows the parent's code and
	 * description in one field pair, or in two pairs for type 2.
	 */
	private class AvailableSpecialCharges extends JABSAvailableOptions {
		/**
		 * Built in createHeaderPanel; the second label and field pair is shown only for type 2.
		 */
		private JLabel lblParentField;
		private JABSRedisplayField txtParentField;
		private JLabel lblParentField2;
		private JABSRedisplayField txtParentField2;

		public AvailableSpecialCharges(int accessLevel, JABSTablePanel tablePanel, boolean dbAccessEnabled) {
			super(accessLevel, tablePanel, dbAccessEnabled);
			setTitleForm(res.getString("Maintain_Special"));
			setTitleAvailable(res.getString("Available_Special"));
			setTitleSelected(res.getString("Selected_Special"));
		}

		@Override
		protected IABSTableModel initTableModel() {
			return new ABSCodeMLDescriptionTableModel();
		}

		@Override
		protected boolean saveSelectedItems() {
			// The parent form is flagged as changed whatever the save returns.
			boolean ret = super.saveSelectedItems();
			getParentPresentationObject().setSomethingChanged(true);
			return ret;
		}

		@Override
		public ArrayList getInitialCollectionAvailable() {
			// Loads from the server every charge matching the conditions below. On failure the
			// stack trace is printed and the empty list is returned.
			ArrayList allData = new ArrayList();

			SelectionCriteria sc = new SelectionCriteria();
			// Weighing category and special invoice line type: no fixed amount charges,
			// otherwise only charges allowing percentage or frequency.
			if(collectionType == 4
			|| collectionType == 6)
				sc.addCondition("fixedAmount", 1, "N", 9); 
			else
				sc.addCondition("allowPercentageOrFrequency_5", 1, Boolean.TRUE, 9); 
			
			// This frequency condition with the value 10 is added for every collection type.
			sc.addCondition("frequency", 2, Integer.valueOf(10), 9);

			try {
				allData = ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc, SpecialCharge.class);
			}catch (Exception ex){
				ex.printStackTrace();
			}

			return allData;
		}

		@Override
		public ArrayList getCollectionSelected() {
			// Get data for the second table from table in parent form (not from DB!!).
			// Filter records marked as deleted.
			ArrayList selectedArray = new ArrayList();
			Iterator it = parentTablePanel.getTableModel().getDataArray().iterator();
			SpecialCharge sc;
			while (it.hasNext()) {
				sc = (SpecialCharge) it.next();
				if (sc.getDbFlag() != 'D')
					selectedArray.add(sc);
			}

			return selectedArray;
		}

		@Override
		public PersistentObject selectedObject2TableObject(PersistentObject po) {
			// Rows are already SpecialCharge objects, so the selected object becomes the table row
			// unchanged.
			return (SpecialCharge) po;
		}

		public void fillHeaderPanelControls(ArrayList labelValues, ArrayList textValues){
			// The null checks cover calls made before createHeaderPanel has built the controls,
			// and null lists.
			if(labelValues != null && lblParentField != null ){
				lblParentField.setText((String) labelValues.get(0));
			}
			if(textValues != null && txtParentField != null ){
				txtParentField.setText((String) textValues.get(0), (String) textValues.get(1));
			}
			
			// Type 2 reads indexes 1, 2 and 3, which match the longer lists that getLabelValues
			// and getTextValues return for that type. Other types hide the second pair.
			if(collectionType == 2){ // product & finishing meth.
				if(labelValues != null && lblParentField != null ){
					lblParentField2.setText((String) labelValues.get(1));
				}
				if(textValues != null && txtParentField != null ){
					txtParentField2.setText((String) textValues.get(2), (String) textValues.get(3));
				}
				lblParentField2.setVisible(true);
				txtParentField2.setVisible(true);
			} else {
				lblParentField2.setVisible(false);
				txtParentField2.setVisible(false);
			}
		}
		
		/**
		 * on every showing, resolve what to show.
		 */
		@Override
		public void setVisible(boolean visible) {
			// The header is refilled from the current parent on every visibility change, so a
			// different parent record chosen between showings appears with its own values.
			super.setVisible(visible);
			if(txtParentField != null && lblParentField != null)
				fillHeaderPanelControls(getLabelValues(), getTextValues());
		}
		
		/**
		 * Nothing, populated on every showing.
		 */
		@Override
		public void fillHeaderPanelControls(){
			// nothing
		}

		@Override
		protected void createHeaderPanel() {
			/////// HEADER PANEL ///////
			headerPanel = new ABSGridBagPanel();
			
			// Custom initialization to the header panel
			lblParentField = new JLabel();
			// Each redisplay field shows a code and a description, set together through
			// setText(code, description).
			txtParentField = new JABSRedisplayField();
			txtParentField.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
			lblParentField.setLabelFor(txtParentField);

			// Custom initialization to the header panel
			lblParentField2 = new JLabel();
			txtParentField2 = new JABSRedisplayField();
			txtParentField2.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
			lblParentField2.setLabelFor(txtParentField2);
			
			((ABSGridBagPanel) headerPanel).addComponent(lblParentField, 1, 1);
			((ABSGridBagPanel) headerPanel).addComponent(txtParentField, 1, 2);
			
			((ABSGridBagPanel) headerPanel).addComponent(lblParentField2, 2, 1);
			((ABSGridBagPanel) headerPanel).addComponent(txtParentField2, 2, 2);
			
			///////////////////////////////
		}

		/**
		 *  If Special Invoice line type parent, only one SC can be added.
		 */
		@Override
		public boolean validateSelectedValues(){
			// For a one-charge parent, more than one item in model1 fails validation: focus moves
			// to table1 and an error dialog appears.
			if(isSpecialInvoiceLineTypeParent){
				if(model1.getDataArray().size() > 1){
					table1.requestFocus();
					JOptionPane.showMessageDialog(this, 
							
					res.getString("msgAddOneSC"),
					
					res.getString("msgWarning"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
			
			return true;
		}
	}
	
	/**
	 * @param isSpecial
	 */
	public void setSpecialInvoiceLineTypeParent(boolean isSpecial){
		this.isSpecialInvoiceLineTypeParent = isSpecial;
	}
	
	@Override
	protected void refreshToolbar(){
		super.refreshToolbar();
		// For a one-charge parent, Add is enabled only on an empty grid and Delete only when a row
		// exists. For example, one row gives Add off and Delete on.
		if(isSpecialInvoiceLineTypeParent){
			boolean enable = getTableModel().getDataArray().size() == 0;
			btnAdd.setEnabled(enable);
			btnDelete.setEnabled(!enable);  
		}
	}
}
