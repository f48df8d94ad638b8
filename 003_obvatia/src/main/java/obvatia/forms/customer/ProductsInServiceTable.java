/*
 * Builds a Swing table panel that lists products in service at customers, filtered by a header of
 * product, size, finishing, business unit, customer search and location controls. Listeners on the
 * header controls keep dependent fields enabled, disabled or cleared, and copy the chosen codes
 * into the min/max fields. The load button's PopulateActionListener checks the enabled fields,
 * captures the codes again and calls populate. getCollection turns those fields and the live
 * header controls into SelectionCriteria conditions and fetches the rows from the contract manager
 * through ProxyAppServer. enlargeCollectionToFitModel pads each fetched row to the model's column
 * positions, cell renderers format prices with a decimal count read from each row, and openDialog
 * picks a residential or standard detail dialog from the row's merchandise type.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductsInServiceTableRowHelper;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.models.customer.CustomerTableModel;
import obvatia.models.customer.ProductsInServiceTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSDataEntryField;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.IABSComboBox;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSLoadButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table for listing products per customer.
 */
public class ProductsInServiceTable extends JABSTablePanel {
    /**
     * Resource bundle for header texts and messages. It is only assigned in createHeaderPanel and
     * has no initializer, so the value stored there is not overwritten when field initializers
     * run. The constructor body and every later lookup need createHeaderPanel to have run first.
     */
    ABSResourceBundle res;
	
	/**
	 * Option values of rbSelProd, set by ProdSelectionRBGroup. Single mode makes the to-product
	 * follow the from-product and disables the product group and all-products controls.
	 */
	private static final int SEL_SINGLE_PROD = 1;
	private static final int SEL_MULTIPLE_PROD = 2;
	
    private ABSRBBtnGroup rbSelProd;
		
	/**
	 * Created in configureTable. The generic price renderer is the default for GenericPrice cells,
	 * and the net price renderer is set on the model's net price column range.
	 */
	private MyGenericPriceCellRenderer gpCellRenderer; 
	private MyNetPriceCellRenderer npCellRenderer;
	private Hashtable pricePriorities;
	private Hashtable discountPriorities;
	
	private JLabel lblFromProduct;
	private JLabel lblToProduct;
	private JLabel lblFromSize;
	private JLabel lblToSize;
	private JLabel lblFromFinishing;
	private JLabel lblToFinishing;
	private JABSProductSearchField srfFromProduct;
	private JABSProductSearchField srfToProduct;
	private JABSCheckBox cbAllProducts;
	private JLabel lblProductGroup;
	private ProductGroupComboBox cmbProductGroup;
	/**
	 * ID of the product group last handled by checkProductGroupSelection, with -1 for no group. It
	 * starts at 0, so the first check after the combo is cleared sees -1 != 0 and resets the
	 * product, size and finishing fields.
	 */
	private long prevProductGroupID;
	private SizeDefinitionComboBox cmbFromSize;
	private SizeDefinitionComboBox cmbToSize;
	private FinishingMethodComboBox cmbFromFinishing;
	private FinishingMethodComboBox cmbToFinishing;
	private JABSCheckBox cbAllSizes;
	private JABSCheckBox cbAllFinishing;
	/**
	 * Codes captured from the header by MyActionListener and PopulateActionListener and read by
	 * getCollection. A null bound makes getCollection remove the matching condition instead of
	 * adding one.
	 */
	private String minProduct;
	private String maxProduct;
	private String minSize;
	private String maxSize;
	private String minFinishing;
	private String maxFinishing;
	private String productGroup;
	/**
	 * Both flags are passed to the contract manager in getCollection. cbShowPrices also decides in
	 * MyGenericPriceCellRenderer whether real prices or zeros are drawn.
	 */
	private JABSCheckBox cbShowRentalQuantity;
	private JABSCheckBox cbShowPrices;
	/**
	 * Load button built in createAddToolPanel. Its enabled state is recomputed from
	 * checkNonNullFields after most header changes. Each of those places tests it for null,
	 * because header listeners can fire before the button exists.
	 */
	protected JABSLoadButton btnLoadNotProcessed;
	
	private JABSFaddingLabel ttlBusinessUnit;
	private JABSCheckBox cbOnlyShowForBU;
	private BusinessUnitComboBox cmbBU;
	private JLabel lblTypeOfBU;
	/**
	 * Options come from BuFuncRBGroup. getCollection adds both PROC_BU and INV_BU conditions for
	 * option 1, only PROC_BU for option 2 and only INV_BU for option 3.
	 */
	private JABSOptionsComboBox cmbTypeOfBU;
	
	private JABSFaddingLabel ttlMiscellaneous;
	private JLabel lblOnlyShowSame;
	/**
	 * Chooses which customer field txtSearchingFor filters on. Its options 1 to 12 each match one
	 * case of the switch in getCollection, and cmbSearchOption supplies the operator sent with the
	 * text.
	 */
	private JABSOptionsComboBox cmbSearchCustomer;			
	private JABSOptionsComboBox cmbSearchOption;
	private JABSStringTextField txtSearchingFor;
	/**
	 * When checked, getCollection adds a location condition from txtLocation. When unchecked, the
	 * field is disabled and emptied.
	 */
	private JABSCheckBox cbSelectOnlyLocation;
	private JABSStringTextField txtLocation;
	/**
	 * Creates a new ProductsInServiceTable
	 */
	public ProductsInServiceTable(Frame parent)
	{
		super(true, 114, false, true, false, true);
		
		setTitle(res.getString("titleProducts_in_Service"));
		btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
		btnModify.setText(res.getString("btnModify_Text"));
		btnModify.setToolTipText(res.getString("btnModify_ToolTipText"));
		if (ABSSettings.isShowToolbarText())
			btnModify.setABSText();
		
		// Runs after the header and tool panels exist. It turns the business unit and location
		// filters off, so a new panel starts without those conditions.
		fillDefaults();
		refreshLoadAllBtn();
	}
	
	/**
	 * Reloads with the current criteria whenever the visible column set changes, because
	 * enlargeCollectionToFitModel pads rows according to the visible columns specification.
	 */
	public void actionsAfterShowColumns(){
		populate();
	}
	/**
	 * Runs actionOnlyShowSelected after unchecking the BU filter, so its combos are disabled and
	 * cleared. It only re-enables the from-product field and leaves the to-product field as it is.
	 */
	public void fillDefaults() {
		cbOnlyShowForBU.setSelected(false);
		cbSelectOnlyLocation.setSelected(false);
		txtLocation.setEnabled(false);
		actionOnlyShowSelected();
		cbAllProducts.setSelected(false);
		srfFromProduct.setEnabled(true);
	}
	
	/**
	 * Always sets access level 1, ignoring the requested level.
	 * 
	 */
	public void setAccessLevel(int valABSAccessLevel) {
		super.setAccessLevel(1);
	}
	
	protected void refreshToolbar() {
		super.refreshToolbar();
		
		// the MODIFY button is only enabled when there are rows:
		btnModify.setEnabled( tableModel.getRowCount() > 0 );
	}
	
	/** Reload through the load button when possible, otherwise clear the table. 
	 */
	public void actionRefreshGrid() {
		// doClick goes through PopulateActionListener, so the header is checked and the codes
		// captured again before loading.
		if (btnLoadNotProcessed.isEnabled())
			btnLoadNotProcessed.doClick();
		else
		clearTable();
	}
	
	/**
	 * The price and discount priority tables are dropped only when the superclass agrees to
	 * destroy the panel. A false result leaves the panel untouched.
	 */
	public boolean actionDestroy(boolean skipClose) {
		if (super.actionDestroy(skipClose)) {
			pricePriorities = null;
			discountPriorities = null;
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Both product fields are cleared whatever the flag. True disables both fields. False enables
	 * the from-product field, and enables the to-product field only in multiple mode.
	 * cbAllProducts passes its own checked state, so checking it locks the product fields, while
	 * actionSelProdChanged passes false to reopen them.
	 */
	private void setProductSelectionEnabled(boolean flag){
		srfFromProduct.clearField();
		srfToProduct.clearField();
		if(flag){
			srfFromProduct.setEnabled(false);
			srfToProduct.setEnabled(false);
		}
		else{
			srfFromProduct.setEnabled(true);
			srfToProduct.setEnabled(rbSelProd.getSelectedValue()!= SEL_SINGLE_PROD);			
		}
		if(btnLoadNotProcessed != null){
			btnLoadNotProcessed.setEnabled(checkNonNullFields(false));
		}
	}
	
	/**
	 * Scans the direct children of the grid panel built in createHeaderPanel. It returns false if
	 * any mandatory field that is still empty is an enabled combo box or product search field.
	 * With display true, the first such field is named in a warning by its accessible name.
	 * Example: an enabled, mandatory, empty cmbBU gives false, while the same combo disabled is
	 * ignored.
	 */
	public boolean checkNonNullFields(boolean display){
		// Before createHeaderPanel has added the grid panel there is nothing to check, and loading
		// stays disabled.
		if (headerPanel == null ||headerPanel.getComponentCount() < 1){
			return false;
		}
		ArrayList componentsList = new ArrayList(Arrays.asList(
			((ABSGridBagPanel) headerPanel.getComponent(0)).getComponents()));
		boolean enableLoad = true; 
		for (int i = 0, count = componentsList.size(); i < count; i++) {
            // Components that are not ABSDataEntryField, such as plain JLabels, throw
            // ClassCastException here and are skipped by the empty catch.
            try {
                // only mandatory fields that are still empty matter
                if( !(((ABSDataEntryField) componentsList.get(i)).isNotNull() &&
                       !((ABSDataEntryField) componentsList.get(i)).isFilled()) ) { continue; }

                // Once a blocking field has been found in silent mode, the remaining components
                // are skipped and the result stays false.
                if (!enableLoad) continue;
            	
                JComponent comp = (JComponent) componentsList.get(i);
                if( comp instanceof IABSComboBox )
                   if( ((JABSComboBox) comp).isEnabled()) { enableLoad = false; }

                if( comp instanceof JABSProductSearchField )
                  if( ((JABSProductSearchField) comp).isEnabled()) { enableLoad = false; }

				// In silent mode, or when this field did not block, the loop moves on. Only
				// display mode shows a message, and it stops at the first blocker.
				if (enableLoad || !display )
					continue;
				JOptionPane.showMessageDialog(this, comp.getAccessibleContext().getAccessibleName() + 
						res.getString("msgshould_be_filled_"),
						res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
				return false;
            } catch (ClassCastException cce) {
            }
		}
		return enableLoad;
	}
	/**
	 * Returns the products in service matching the header selection.
	 */
	public Collection getCollection(SelectionCriteria selCriteria) {
		// Without a from-product code and without all-products, nothing is fetched. The paging
		// buttons are disabled and null is returned to the caller.
		if(minProduct == null && !cbAllProducts.isSelected()){
			btnLoadMore.setEnabled(false);
			btnLoadAll.setEnabled(false);
			return null;
		}
		// A passed criteria object is edited in place. Every field this method manages is
		// therefore either set or removed on each call, so conditions from an earlier load do not
		// leak into this one.
		if(selCriteria==null){
			selCriteria = new SelectionCriteria();
		}
		// Each addConditionWithDeletePrevious replaces an earlier condition on the same field and
		// operator, so reusing the criteria object does not stack conditions.
		selCriteria.addConditionWithDeletePrevious("onlyactivecustomers", 1, "", 9);
				
		// With both product codes, two conditions with operators 4 and 5 carry minProduct and
		// maxProduct. With only minProduct, which happens when the to-field was disabled at load
		// time, a single operator 1 condition uses it.
		if(minProduct != null){
			if (maxProduct == null) {
				selCriteria.addConditionWithDeletePrevious("productCode", 1, minProduct, 9);
			}
			else{
				selCriteria.addConditionWithDeletePrevious("productCode", 4, minProduct, 9);
				selCriteria.addConditionWithDeletePrevious("productCode", 5, maxProduct, 9);
			}
		}
		else{
			// Called twice because an earlier call may have left two productCode conditions, one
			// per operator. Sizes and finishing below follow the same pattern.
			selCriteria.removeCondition(selCriteria.getConditionForField("productCode"));
			selCriteria.removeCondition(selCriteria.getConditionForField("productCode"));
		}
		if(minSize != null){
			selCriteria.addConditionWithDeletePrevious("sizeDefinitionCode", 4, minSize, 9);
			selCriteria.addConditionWithDeletePrevious("sizeDefinitionCode", 5, maxSize, 9);
		}
		else{
			selCriteria.removeCondition(selCriteria.getConditionForField("sizeDefinitionCode"));
			selCriteria.removeCondition(selCriteria.getConditionForField("sizeDefinitionCode"));
		}
		if(minFinishing != null){
			selCriteria.addConditionWithDeletePrevious("finishingMethodCode", 4, minFinishing, 9);
			selCriteria.addConditionWithDeletePrevious("finishingMethodCode", 5, maxFinishing, 9);
		}
		else{
			selCriteria.removeCondition(selCriteria.getConditionForField("finishingMethodCode"));
			selCriteria.removeCondition(selCriteria.getConditionForField("finishingMethodCode"));
		}
		// productGroup is the group's code, not its ID. An empty group removes the condition.
		if(productGroup != null){
			selCriteria.addConditionWithDeletePrevious("productGroupCode", 1, productGroup, 9);
		}
		else{
			selCriteria.removeCondition(selCriteria.getConditionForField("productGroupCode"));
		}
		// BU conditions use the selected unit's ID and apply only while the filter is checked and
		// a unit is chosen. In every other case both BU conditions are removed.
		if(cbOnlyShowForBU.isSelected() && cmbBU.getSelectedItem() != null){
			long id = ((BusinessUnit)cmbBU.getSelectedItem()).getID();
			int optBU = cmbTypeOfBU.getSelectedOption();					
			// Example: option 2 adds PROC_BU with the unit's ID and removes any INV_BU condition,
			// while option 1 adds both.
			if(optBU == 1 || optBU == 2){
				selCriteria.addConditionWithDeletePrevious("PROC_BU", 1, id, 9);
			}
			else{
				selCriteria.removeCondition(selCriteria.getConditionForField("PROC_BU"));
			}
			if(optBU == 1 || optBU == 3){
				selCriteria.addConditionWithDeletePrevious("INV_BU", 1, id, 9);
			}
			else{
				selCriteria.removeCondition(selCriteria.getConditionForField("INV_BU"));
			}
		}
		else{
			selCriteria.removeCondition(selCriteria.getConditionForField("INV_BU"));
			selCriteria.removeCondition(selCriteria.getConditionForField("PROC_BU"));
		}
		// Every customer field the search switch can set is removed first, because addCondition
		// below does not replace earlier conditions. Without this, changing the search type would
		// leave the previous field's condition behind.
		selCriteria.removeCondition(selCriteria.getConditionForField("searchName"));
		selCriteria.removeCondition(selCriteria.getConditionForField("customerNumber"));
		selCriteria.removeCondition(selCriteria.getConditionForField("PostalZipCode"));
		selCriteria.removeCondition(selCriteria.getConditionForField("DeliveryZipCode"));
		selCriteria.removeCondition(selCriteria.getConditionForField("InvoicingZipCode"));
		selCriteria.removeCondition(selCriteria.getConditionForField("City"));
		selCriteria.removeCondition(selCriteria.getConditionForField("BillToCustomerNumber"));
		selCriteria.removeCondition(selCriteria.getConditionForField("MasterAccountNumber"));
		selCriteria.removeCondition(selCriteria.getConditionForField("Chain"));
		selCriteria.removeCondition(selCriteria.getConditionForField("NationalAccount"));
		selCriteria.removeCondition(selCriteria.getConditionForField("Ranking"));
		selCriteria.removeCondition(selCriteria.getConditionForField("SalesArea"));
		// An empty search text adds no customer condition. Otherwise the text is uppercased for
		// every search type and sent with the operator chosen in cmbSearchOption; an option
		// outside 1 to 12 adds nothing.
		if(txtSearchingFor.getText() != null && txtSearchingFor.getText().length() > 0){
			switch(cmbSearchCustomer.getSelectedOption()){
			case 1:
				selCriteria.addCondition("searchName", cmbSearchOption.getSelectedOption(), 
						txtSearchingFor.getText().toUpperCase(), 9);
				break;
			case 2:
				selCriteria.addCondition("customerNumber", cmbSearchOption.getSelectedOption(), 
						txtSearchingFor.getText().toUpperCase(), 9);
				break;
			case 3:
				selCriteria.addCondition("PostalZipCode", cmbSearchOption.getSelectedOption(), 
						txtSearchingFor.getText().toUpperCase(), 9);
				break;
			case 4:
				selCriteria.addCondition("DeliveryZipCode", cmbSearchOption.getSelectedOption(), 
						txtSearchingFor.getText().toUpperCase(), 9);
				break;
			case 5:
				selCriteria.addCondition("InvoicingZipCode", cmbSearchOption.getSelectedOption(), 
						txtSearchingFor.getText().toUpperCase(), 9);
				break;
			case 6:
				selCriteria.addCondition("City", cmbSearchOption.getSelectedOption(), 
						txtSearchingFor.getText().toUpperCase(), 9);
				break;
			case 7:
				selCriteria.addCondition("BillToCustomerNumber", cmbSearchOption.getSelectedOption(), 
						txtSearchingFor.getText().toUpperCase(), 9);
				break;
			case 8:
				selCriteria.addCondition("MasterAccountNumber", cmbSearchOption.getSelectedOption(), 
						txtSearchingFor.getText().toUpperCase(), 9);
				break;
			case 9:
				selCriteria.addCondition("Chain", cmbSearchOption.getSelectedOption(), 
						txtSearchingFor.getText().toUpperCase(), 9);
				break;
			case 10:
				selCriteria.addCondition("NationalAccount", cmbSearchOption.getSelectedOption(), 
						txtSearchingFor.getText().toUpperCase(), 9);
				break;
			case 11:
				selCriteria.addCondition("Ranking", cmbSearchOption.getSelectedOption(), 
						txtSearchingFor.getText().toUpperCase(), 9);
				break;
			case 12:
				selCriteria.addCondition("SalesArea", cmbSearchOption.getSelectedOption(), 
						txtSearchingFor.getText().toUpperCase(), 9);
				break;
			default:
				break;
			}
		}
		selCriteria.removeCondition(selCriteria.getConditionForField("location"));
		if(cbSelectOnlyLocation.isSelected()){
			// A checked filter with an empty location sends operator 13 with an empty value,
			// instead of operator 1 with the text.
			if(!txtLocation.getText().isEmpty()){
				selCriteria.addCondition("location", 1, txtLocation.getText(), 9);
			}else{
				selCriteria.addCondition("location", 13, "",9);
			}
		}
    	// Any failure from the application server is printed and turned into a null result; the
    	// user sees no message.
    	try {
    		return ProxyAppServer.getInstance().getContractMgr().getProductsInServiceDataContainer(
                            selCriteria, cbShowPrices.isSelected(), cbShowRentalQuantity.isSelected());
		}catch(Exception e){	
			e.printStackTrace();
			return null;
		}

	}
	
	/** 
	 * Pads the data rows with nulls so that the positions of the data
	 * elements per row correspond to the columns of the model.
	 * 
	 * @see getCollection
	 */
	protected ArrayList enlargeCollectionToFitModel(ArrayList dataArray) {

		// Null or empty input is returned unchanged. Rows that are PersistentObjects are already
		// in model form.
		if (dataArray == null || dataArray.size() == 0)
			return dataArray;
		
		if (dataArray.get(0) instanceof PersistentObject) 
			return dataArray;	// no need to enlarge!

		// string 'columns' will be a comma delimited list of the indices of table columns that should remain positioned.
		String columns = "," +  table.getVisibleColumnsSpecification().trim() + ",52,";
			
		// For each row, a null is inserted at position j for every model column j whose previous
		// index j-1 is not in the list, which shifts later elements right. Example: visible spec
		// "0,1,2" with a five-column model gives ",0,1,2,52,". For j=1 to 3, the indices 0, 1 and
		// 2 are found. For j=4, ",3," is missing, so one null goes in at index 4. Because 52 is
		// always listed, position 53 is never padded.
		for (Iterator it = dataArray.iterator(); it.hasNext();) {
			ArrayList row = (ArrayList) it.next();

			// Reserving capacity first avoids repeated growth of the row list while nulls are
			// inserted.
			row.ensureCapacity(tableModel.getColumnCount() + 1);
			
			for (int j = 1; j < tableModel.getColumnCount(); j++)
				if (columns.indexOf("," + String.valueOf(j -1) + ",") == -1)
					row.add(j, null);
				
		}
		
		return dataArray;
	}

/**
*  creates GUI for 'Add panel':
* 	Adds JCheckBoxes for showing rental quantities and prices and 
*  adds a JLoadButton for refreshing the displayed grid listing.
*/
	protected void createAddToolPanel() {
		addToolPanel = new JPanel();

		cbShowRentalQuantity = new JABSCheckBox(res
				.getString("Show_Rental_Qty_s"));
		 cbShowRentalQuantity.addActionListener(new MyActionListener());
		
		cbShowPrices = new JABSCheckBox(res.getString("Show_Prices"));
	    cbShowPrices.addActionListener(new MyActionListener());
		
		btnLoadNotProcessed = new JABSLoadButton();
		btnLoadNotProcessed.setPreferredSize(new Dimension(80, 30));
		// The load button goes through PopulateActionListener rather than calling populate
		// directly, so the header is checked before data is fetched.
		btnLoadNotProcessed.addActionListener(new PopulateActionListener());
		
		addToolPanel.add(cbShowRentalQuantity);
		addToolPanel.add(cbShowPrices);
		addToolPanel.add(btnLoadNotProcessed);
	}
	
	/**
	 * After the superclass enables header controls wholesale, the controls that a checkbox or the
	 * selection mode has disabled are switched off again. Re-enabling the header therefore does
	 * not expose fields the current settings keep closed.
	 */
	protected void setHeaderControlsEnabled(boolean flag){
		super.setHeaderControlsEnabled(flag);
		if(flag){
			cmbProductGroup.setEnabled(rbSelProd.getSelectedValue()!=SEL_SINGLE_PROD );
			if(cbAllSizes.isSelected()){
				cmbFromSize.setEnabled(false);
				cmbToSize.setEnabled(false);
			}
			if(cbAllFinishing.isSelected()){
				cmbFromFinishing.setEnabled(false);
				cmbToFinishing.setEnabled(false);
			}
			if(cbAllProducts.isSelected()){
				srfFromProduct.setEnabled(false);
				srfToProduct.setEnabled(false);
			}
			if(! cbOnlyShowForBU.isSelected()){
				cmbBU.setEnabled(false);
				cmbTypeOfBU.setEnabled(false);
			}
			if( ! cbSelectOnlyLocation.isSelected() ){
				txtLocation.setEnabled(false);
			}
		}
	}
	/**
	 * Switching mode clears the product group, unchecks all-products, and reopens and clears the
	 * product fields. checkProductGroupSelection then resets size and finishing if the group
	 * changed, and finally the load button is recomputed.
	 */
	private void actionSelProdChanged(){
		final boolean isMultipleProduct = rbSelProd.getSelectedValue()!=SEL_SINGLE_PROD ;
		cmbProductGroup.setSelectedItem(null);
		cmbProductGroup.setEnabled( isMultipleProduct);
		cbAllProducts.setSelected(false);
		cbAllProducts.setEnabled(isMultipleProduct);
		setProductSelectionEnabled(false);
		checkProductGroupSelection();
		if(btnLoadNotProcessed != null){
			btnLoadNotProcessed.setEnabled(checkNonNullFields(false));
		}
}
	/**
	 * Turning the filter on preselects the current business unit from ABSSettings and type option
	 * 1. Turning it off clears both combos, so getCollection adds no BU condition.
	 */
	private void actionOnlyShowSelected(){
		boolean onlyShow = cbOnlyShowForBU.isSelected();
		cmbBU.setEnabled(onlyShow);
		cmbTypeOfBU.setEnabled(onlyShow);
		if(onlyShow){
			cmbBU.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
			cmbTypeOfBU.setSelectedOption(1);
		}
		else{
			cmbBU.setSelectedItem(null);
			cmbTypeOfBU.setSelectedIndex(-1);
		}
		if(btnLoadNotProcessed != null){
			btnLoadNotProcessed.setEnabled(checkNonNullFields(false));
		}
	}
	
	/**
	 * Each change of search type clears the search text. Options 2, 7 and 8 accept only digits,
	 * option 1 uppercases input, and the others accept free text.
	 */
	private void actionSearchTypeSelected(){		
		txtSearchingFor.setUppercase(false);
		txtSearchingFor.setText("");
		if(cmbSearchCustomer.getSelectedOption() == 2 
				|| cmbSearchCustomer.getSelectedOption() == 8
				|| cmbSearchCustomer.getSelectedOption() == 7 ){
			txtSearchingFor.setAllowOnlyDigits(true);
		}
		else{
			txtSearchingFor.setAllowOnlyDigits(false);
			if ( cmbSearchCustomer.getSelectedOption() == 1) {
				txtSearchingFor.setUppercase(true);
			}
		}
	}
	
	/**
	 * Unchecking also clears the text, so checking again starts from an empty location, which
	 * getCollection sends with operator 13.
	 */
	private void actionOnlyLocationSelected() {
		txtLocation.setEnabled(cbSelectOnlyLocation.isSelected());
		if ( !cbSelectOnlyLocation.isSelected()) {
			txtLocation.clearField();
		}
	}

	/**
	 * Loads the bundle, builds every header control with its listeners, and lays them out on a
	 * grid panel at the NORTH of headerPanel. It then runs the same action methods the listeners
	 * use, so the enabled states match the starting selections. The grid panel must be
	 * headerPanel's first component, because checkNonNullFields reads component 0.
	 */
	protected void createHeaderPanel()
	{
		res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
		headerPanel = new JPanel(new BorderLayout());
		Dimension mediumDim = new Dimension(260, 19);
		rbSelProd = new ProdSelectionRBGroup().createABSRBBtnGroup();
		rbSelProd.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				actionSelProdChanged();
			}
		});
		rbSelProd.setSelectedValue(SEL_SINGLE_PROD);
		
		lblProductGroup = new JLabel();
		lblProductGroup.setText(res.getString("lblProductGroup_Text"));
		cmbProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbProductGroup.setPreferredSize(mediumDim);
		cmbProductGroup.addActionListener(new MyActionListener());
		cmbProductGroup.addItemListener(new ProductGroupItemListener());
		// Fields marked with setNotNull are the ones checkNonNullFields counts while they are
		// empty and enabled.
		cmbProductGroup.setNotNull(true);
		lblProductGroup.setLabelFor(cmbProductGroup);
		lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("lblFromProduct_Text"));
		srfFromProduct = new JABSProductSearchField();
		// Both product fields start disabled. actionSelProdChanged at the end of this method
		// reopens them for the current mode.
		srfFromProduct.setEnabled(false);
		srfFromProduct.setType('B');
		srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
		srfFromProduct.setPreferredSize(mediumDim);
		srfFromProduct.setNotNull(true);
		srfFromProduct.addActionListener(new MyActionListener());
		if (srfFromProduct.getAccessibleContext() != null) 
			srfFromProduct.getAccessibleContext().setAccessibleName(res.getString("lblFromProduct_Text"));
		lblToProduct = new JLabel();
		lblToProduct.setText(res.getString("lblToProduct_Text"));
		srfToProduct = new JABSProductSearchField();
		srfToProduct.setEnabled(false);
		srfToProduct.setType('B');
		srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
		srfToProduct.setPreferredSize(mediumDim);
		srfToProduct.setNotNull(true);
		srfToProduct.addActionListener(new MyActionListener());
		if (srfToProduct.getAccessibleContext() != null) 
			srfToProduct.getAccessibleContext().setAccessibleName(res.getString("lblToProduct_Text") + " " + res.getString("lblProduct_Text2"));
		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("cbAllSizes_Text"));
		cbAllProducts.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				setProductSelectionEnabled( (cbAllProducts.isSelected()));
			}
		});
		
		lblFromSize = new JLabel();
		lblFromSize.setText(res.getString("lblFromSize_Text"));
		cmbFromSize = SizeDefinitionComboBox.createComboBox();
		cmbFromSize.setPreferredSize(mediumDim);
		lblFromSize.setLabelFor(cmbFromSize);
		cmbFromSize.addActionListener(new MyActionListener());
		lblFromSize.setLabelFor(cmbFromSize);
		lblToSize = new JLabel();
		lblToSize.setText(res.getString("lblToProduct_Text"));
		cmbToSize = SizeDefinitionComboBox.createComboBox();
		cmbToSize.setPreferredSize(mediumDim);
		lblToSize.setLabelFor(cmbToSize);
		cmbToSize.addActionListener(new MyActionListener());
		lblToSize.setLabelFor(cmbToSize);
		lblFromFinishing = new JLabel();
		lblFromFinishing.setText(res.getString("lblFromFinishing_Text"));
		cmbFromFinishing = FinishingMethodComboBox.createComboBox();
		cmbFromFinishing.setPreferredSize(mediumDim);
		lblFromFinishing.setLabelFor(cmbFromFinishing);
		cmbFromFinishing.addActionListener(new MyActionListener());
		lblFromFinishing.setLabelFor(cmbFromFinishing);
		lblToFinishing = new JLabel();
		lblToFinishing.setText(res.getString("lblToProduct_Text"));
		cmbToFinishing = FinishingMethodComboBox.createComboBox();
		cmbToFinishing.setPreferredSize(mediumDim);
		lblToFinishing.setLabelFor(cmbToFinishing);
		cmbToFinishing.addActionListener(new MyActionListener());
		lblToFinishing.setLabelFor(cmbToFinishing);
		cbAllSizes = new JABSCheckBox();
		cbAllSizes.setText(res.getString("cbAllSizes_Text"));
		// Sizes and finishing start as all, so their combos stay disabled. getCollection then adds
		// no size or finishing condition until one product is chosen and the box is unchecked.
		cbAllSizes.setSelected(true);
		cbAllSizes.addActionListener(new MyActionListener());
		cbAllFinishing = new JABSCheckBox();
		cbAllFinishing.setText(res.getString("cbAllSizes_Text"));
		cbAllFinishing.addActionListener(new MyActionListener());
		cbAllFinishing.setSelected(true);
		ttlBusinessUnit = new JABSFaddingLabel();
		ttlBusinessUnit.setText(res.getString("ttlBusinessUnit"));
		cbOnlyShowForBU = new JABSCheckBox(res.getString("cbOnlyShowForBU"));
		cbOnlyShowForBU.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				actionOnlyShowSelected();
			}
		});
		// The checkbox is checked while the header is built, and the constructor's call to
		// fillDefaults unchecks it again.
		cbOnlyShowForBU.setSelected(true);
		cmbBU = new BusinessUnitComboBox();
		cmbBU.setNotNull(true);
		cmbBU.setPreferredSize( ABSGridBagPanel.MEDIUM_FIELD );
		// The business unit list is loaded for the plant of the current business unit from
		// ABSSettings.
		cmbBU.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
		if (cmbBU.getAccessibleContext() != null) 
			cmbBU.getAccessibleContext().setAccessibleName(res.getString("ttlBusinessUnit"));
		cmbBU.addActionListener(new MyActionListener());
		lblTypeOfBU = new JLabel( res.getString("lblTypeOfBU") );	
		lblTypeOfBU.setAlignmentX(Component.RIGHT_ALIGNMENT);
		cmbTypeOfBU = new BuFuncRBGroup().createComboBox();
		ttlMiscellaneous = new JABSFaddingLabel();
		ttlMiscellaneous.setText(res.getString("ttlMiscellaneous"));
		lblOnlyShowSame = new JLabel(res.getString("lblOnlyShowSame"));
		cmbSearchCustomer = new SearchTypeRBGroup().createComboBox(false);	
		cmbSearchCustomer.setPreferredSize( ABSGridBagPanel.MEDIUM_FIELD );
		cmbSearchCustomer.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				actionSearchTypeSelected();
			}
		});
		cmbSearchCustomer.setSortingAllowed(false);
		cmbSearchOption = new CustomerTableModel.SearchOptionCmbModel().createComboBox();
		cmbSearchOption.setPreferredSize( ABSGridBagPanel.MEDIUM_FIELD );
		cmbSearchOption.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
			}
		});
		txtSearchingFor = new JABSStringTextField();
		
		txtSearchingFor.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtSearchingFor.setNoOfChars(40);
		txtSearchingFor.setNotNull(false);
		txtSearchingFor.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				// Enter triggers a load
				if ( e.getKeyCode() == 10) {
					btnLoadNotProcessed.doClick();
					e.consume();
				}
				
			}
		});
		
		cbSelectOnlyLocation = new JABSCheckBox( res.getString ( "cbSelectOnlyLocation" ) );
		cbSelectOnlyLocation.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				actionOnlyLocationSelected();
			}
		});
		
		txtLocation = new JABSStringTextField();
		txtLocation.setNoOfChars( 6 );
		txtLocation.setPreferredSize( ABSGridBagPanel.SHORT_FIELD );
		
		// Rows are numbered from 1, and line++ on the last component of a row moves to the next
		// row. Product, size and finishing rows use columns 1 to 7 for label, from-field, label,
		// to-field and the all checkbox.
		ABSGridBagPanel panel = new ABSGridBagPanel();
		int line = 1;
		panel.addFilledComponent(rbSelProd.getRBButton(SEL_SINGLE_PROD), line, 1, 2, 1, 2);
		panel.addFilledComponent(rbSelProd.getRBButton(SEL_MULTIPLE_PROD), line++, 3, 4, 1, 2);
		panel.addComponent(lblProductGroup, line, 1);
		panel.addFilledComponent(cmbProductGroup, line++, 2, 2, 1, 2);
		panel.addComponent(lblFromProduct, line, 1);
		panel.addFilledComponent(srfFromProduct, line, 2, 2, 1, 2);
		panel.addComponent(lblToProduct, line, 4);
		panel.addFilledComponent(srfToProduct, line, 5, 2, 1, 2);
		panel.addComponent(cbAllProducts, line++, 7);
		panel.addComponent(lblFromSize, line, 1);
		panel.addFilledComponent(cmbFromSize, line, 2, 2, 1, 2);
		panel.addComponent(lblToSize, line, 4);
		panel.addFilledComponent(cmbToSize, line, 5, 2, 1, 2);
		panel.addComponent(cbAllSizes, line++, 7);
		panel.addComponent(lblFromFinishing, line, 1);
		panel.addFilledComponent(cmbFromFinishing, line, 2, 2, 1, 2);
		panel.addComponent(lblToFinishing, line, 4);
		panel.addFilledComponent(cmbToFinishing, line, 5, 2, 1, 2);
		panel.addComponent(cbAllFinishing, line++, 7);
		panel.addFilledComponent(ttlBusinessUnit, line++, 1, 7, 1, 2);
		panel.addFilledComponent(cbOnlyShowForBU, line++, 1, 7, 1, 2);
		panel.addFilledComponent(cmbBU, line, 1, 2, 1, 2);
		panel.addFilledComponent(lblTypeOfBU, line, 3, 3, 1, 2);
		panel.addFilledComponent(cmbTypeOfBU, line++, 6, 2, 1, 2);
		panel.addFilledComponent(ttlMiscellaneous, line++, 1, 7, 1, 2);
		panel.addFilledComponent(lblOnlyShowSame, line++, 1, 7, 1, 2);
		panel.addFilledComponent(cmbSearchCustomer, line, 1, 2, 1, 2);
		panel.addFilledComponent(cmbSearchOption, line, 3, 3, 1, 2);
		panel.addFilledComponent(txtSearchingFor, line++, 6, 2, 1, 2);
		panel.addFilledComponent( cbSelectOnlyLocation, line, 1, 5, 1, 2 );
		panel.addComponent(txtLocation, line++, 6);
		headerPanel.add(panel, BorderLayout.NORTH);
		// Clearing the group and then calling actionSelProdChanged gives
		// checkProductGroupSelection a group of -1 against the starting prevProductGroupID of 0.
		// The product, size and finishing fields are therefore reset once here.
		cmbProductGroup.clearField();
		cmbFromSize.setEnabled(false);
		cmbToSize.setEnabled(false);
		cmbFromFinishing.setEnabled(false);
		cmbToFinishing.setEnabled(false);
		cbAllProducts.setEnabled(true);
		cbAllProducts.setSelected(false);
		validate();
		actionSelProdChanged();
		actionOnlyShowSelected();
		actionSearchTypeSelected();
	}
	
	public void deleteRecord(long id) throws Exception{

	}
	
	/**
	 * Creates and returns the ProductListPerCustomerDialog
	 */
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		ProductListPerCustomerDialog plpcDlg = new ProductListPerCustomerDialog(getAccessLevel(), tableModel);
		return plpcDlg;
	}
	
	protected IABSTableModel initTableModel() {
		return new ProductsInServiceTableModel();
	}
	
	protected TableColumnModel initTableColumnModel() {
			// The view order differs from the model order: model columns 50 and 51 appear between
			// 2 and 4, and 56 comes last. Model columns 3 and 5 get no view column here.
			TableColumnModel tcm = new DefaultTableColumnModel();
				
			// model column index, preferred width
			tcm.addColumn(new TableColumn(0, 75));
			tcm.addColumn(new TableColumn(1, 213));
			tcm.addColumn(new TableColumn(2, 89));
			tcm.addColumn(new TableColumn(50, 80));
			tcm.addColumn(new TableColumn(51, 100));
			tcm.addColumn(new TableColumn(4, 91));
			tcm.addColumn(new TableColumn(6, 122));
			tcm.addColumn(new TableColumn(7, 118));
			tcm.addColumn(new TableColumn(8, 75));
			tcm.addColumn(new TableColumn(56, 75));
			
			return tcm;
	}
	/**
	 * Retrieve collection and populate table with data.
	 */
	public void populate() {
		SelectionCriteria sc = getCurrentSelectionCriteria();
		populate(sc);
	}
	
	/**
	 * Net price columns exist only when the model reports a first net price column other than -1.
	 * Each index in the inclusive range from first to last gets the net price renderer.
	 */
	protected void configureTable(){
		gpCellRenderer = this.new MyGenericPriceCellRenderer();
		table.setDefaultRenderer(GenericPrice.class, gpCellRenderer);
		table.setDefaultRenderer(GenericDiscount.class, new GenericDiscountCellRenderer());
		npCellRenderer = this.new MyNetPriceCellRenderer();
		ProductsInServiceTableModel plpcTM = (ProductsInServiceTableModel)tableModel;
		if(plpcTM.getFirstNetPriceColumn() != -1){
			for(int i=plpcTM.getFirstNetPriceColumn();i<=plpcTM.getLastNetPriceColumn();i++){
				table.setCellRenderer(i,npCellRenderer);
			}
		}
	
	}
	/**
	 * Standard detail dialog presenting JProductListPerCustomer. It is created by both
	 * createDataEntryDialog and openDialog.
	 */
	public class ProductListPerCustomerDialog extends JDataEntryDialog {
		ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
		public ProductListPerCustomerDialog(int accessLevel, IABSTableModel myModel)throws Exception{
			super(accessLevel, myModel, true);
			setTitleForm(res.getString("titleProduct_List_Per"));
		}
		protected JABSPresentationObject createPresentationObject(){
			return new JProductListPerCustomer();
		}
	}
	/**
	 * Detail dialog presenting JProductListPerCustomerResidential. openDialog uses it for rows of
	 * merchandise type 5.
	 */
	private class ProductListPerCustomerResidentialDialog extends JDataEntryDialog {
		ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
		public ProductListPerCustomerResidentialDialog(int accessLevel, IABSTableModel myModel)throws Exception{
			super(accessLevel, myModel, true);
			setTitleForm(res.getString("titleProduct_List_Per"));
		}
		protected JABSPresentationObject createPresentationObject(){
			return new JProductListPerCustomerResidential();
		}
	}
	/**
	 * Acts only when the selected group ID differs from prevProductGroupID, so repeated events for
	 * the same group do nothing. On a change it unchecks all-products, reopens and clears both
	 * product fields, and filters product search by the new group or by -1 for none. It then sets
	 * sizes and finishing back to all with disabled, empty combos, records the ID and recomputes
	 * the load button. MyActionListener and ProductGroupItemListener both call it, and the guard
	 * stops the second call from clearing again.
	 */
	private void checkProductGroupSelection(){
		long prodGrID = -1;
		if(cmbProductGroup.getSelectedItem() != null){
			prodGrID = ((ProductGroup)cmbProductGroup.getSelectedItem()).getID();
		}
		if(prodGrID != prevProductGroupID){
			cbAllProducts.setSelected(false);
			srfFromProduct.setEnabled(true);
			srfFromProduct.clearField();
			srfToProduct.setEnabled(true);
			srfToProduct.clearField();
			if(cmbProductGroup.getSelectedItem() != null){
				srfFromProduct.setFilterForProductGroup(((ProductGroup)cmbProductGroup.getSelectedItem()).getID());
				srfToProduct.setFilterForProductGroup(((ProductGroup)cmbProductGroup.getSelectedItem()).getID());
			}
			else{
				srfFromProduct.setFilterForProductGroup(-1L);
				srfToProduct.setFilterForProductGroup(-1L);
			}
			cbAllSizes.setSelected(true);
			cmbFromSize.clearField();
			cmbFromSize.setEnabled(false);
			cmbToSize.clearField();
			cmbToSize.setEnabled(false);
			cbAllFinishing.setSelected(true);
			cmbFromFinishing.clearField();
			cmbFromFinishing.setEnabled(false);
			cmbToFinishing.clearField();
			cmbToFinishing.setEnabled(false);
			prevProductGroupID = prodGrID;
			if(btnLoadNotProcessed != null){
				btnLoadNotProcessed.setEnabled(checkNonNullFields(false));
			}
		}
	}
	/**
	 * Unchecking all sizes enables both size combos. Checking disables and empties them, so
	 * minSize and maxSize become null at the next capture.
	 */
	private void actionAllSizesSelected(){
		if(!cbAllSizes.isSelected()){
			cmbFromSize.setEnabled(true);
			cmbToSize.setEnabled(true);	
		}
		else{
			cmbFromSize.setEnabled(false);
			cmbFromSize.setSelectedItem(null);
			cmbToSize.setEnabled(false);
			cmbToSize.setSelectedItem(null);	
		}

	}
	/**
	 * Unchecking all finishing enables both finishing combos. Checking empties and disables them,
	 * so the finishing bounds become null at the next capture.
	 */
	private void actionAllFmSelected(){
		if(!cbAllFinishing.isSelected()){
			cmbFromFinishing.setEnabled(true);
			cmbToFinishing.setEnabled(true);	
		}
		else{
			cmbFromFinishing.setSelectedItem(null);
			cmbFromFinishing.setEnabled(false);
			cmbToFinishing.setSelectedItem(null);
			cmbToFinishing.setEnabled(false);	
		}	
	}
	protected void openDialog(int mode) throws Exception{
		// The selected view row is converted to a model row because the table may be sorted.
		// Element 0 of that row is the ID sent to the product manager.
		int row = getTable().convertViewRowToModelRow(getTable().getSelectedRow());
		ArrayList rowList = (ArrayList)getTableModel().getObjectAt(row);
		java.lang.Long plpcID = (Long)rowList.get(0);
		int typeOfMerchandise = 0;
		// If the lookup fails, the error is handled and the type stays 0, so the standard dialog
		// is used.
		try {
			typeOfMerchandise = ProxyAppServer.getInstance().getProductMgr().getTypeOfMerchandiseFromPLPC(plpcID);
		}catch(Exception ex){
			ExceptionHandler.handle(ex);
		}
		
		// The dialog is created from the type of the row opened and reused while later rows have
		// the same kind of type.
		if(dataEntryDialog == null
				|| (typeOfMerchandise == 5) != (dataEntryDialog instanceof ProductListPerCustomerResidentialDialog)){
			// merchandise type 5 uses the residential dialog
			if(typeOfMerchandise == 5){
				dataEntryDialog = new ProductListPerCustomerResidentialDialog(getAccessLevel(), tableModel);
			}
			else{
				ProductListPerCustomerDialog plpcDlg = new ProductListPerCustomerDialog(getAccessLevel(), tableModel);
				// Only the standard dialog gets a fixed size, 900 by 670.
				plpcDlg.setSize(900, 670);
				dataEntryDialog = plpcDlg;
			}
		}
		
		super.openDialog(mode);
	}
	
	public void dialogClosed()
	{
		super.dialogClosed();
	}
		
	/**
	 * Before sorting, the sort is cleared on the quantity, price, net price and discount columns,
	 * each found by its header text from the bundle. Prices are checked only when the row helper
	 * displays prices, net prices only when it displays both prices and discounts, and discounts
	 * only when it displays discounts. The on-site inventory column is checked only when the model
	 * reports getRecInventory.
	 */
	public void actionBeforeSort() {
    ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
		
		if (table != null) {
			table.clearSortColumn(tableModel.findColumn(res.getString("Circulating_Inventory")));
			if ( ((ProductsInServiceTableModel)tableModel).getRecInventory() )
				table.clearSortColumn(tableModel.findColumn(res.getString("lblOnSiteInventory")));
			table.clearSortColumn(tableModel.findColumn(res.getString("rbFixedQty_Text")));
			if (((ProductsInServiceTableRowHelper) ((ProductsInServiceTableModel) tableModel).getRowHelper()).isDisplayPrices()) {
				table.clearSortColumn(tableModel.findColumn(res.getString("Rental_Price")));
				table.clearSortColumn(tableModel.findColumn(res.getString("Wash_Price")));
				table.clearSortColumn(tableModel.findColumn(res.getString("Replace_Price")));
				table.clearSortColumn(tableModel.findColumn(res.getString("Sales_Price")));
			}
			if (((ProductsInServiceTableRowHelper) ((ProductsInServiceTableModel) tableModel).getRowHelper()).isDisplayPrices() && ((ProductsInServiceTableRowHelper) ((ProductsInServiceTableModel) tableModel).getRowHelper()).isDisplayDiscounts()) {
				table.clearSortColumn(tableModel.findColumn(res.getString("Net_Rental_Price")));
				table.clearSortColumn(tableModel.findColumn(res.getString("Net_Wash_Price")));
				table.clearSortColumn(tableModel.findColumn(res.getString("Net_Replace_Price")));
				table.clearSortColumn(tableModel.findColumn(res.getString("Net_Sales_Price")));
			}
			if (((ProductsInServiceTableRowHelper) ((ProductsInServiceTableModel) tableModel).getRowHelper()).isDisplayDiscounts()) {
				table.clearSortColumn(tableModel.findColumn(res.getString("Rental_Discount")));
				table.clearSortColumn(tableModel.findColumn(res.getString("Wash_Discount")));
			}
		}

    super.actionBeforeSort();
		
	}

	/**
	 * Shared listener for the product fields, the size and finishing combos, their all checkboxes,
	 * the option checkboxes and the BU combo. A product group event only runs
	 * checkProductGroupSelection. Any other event mirrors from-choices into the to-controls,
	 * reapplies the all states and refreshes the product search filter. It stores new codes in the
	 * min/max fields only when every enabled combo has a value.
	 */
	private class MyActionListener implements ActionListener{
		public void actionPerformed(ActionEvent e) {
			if(e.getSource() == cmbProductGroup){
				checkProductGroupSelection();
				return;
			}
			// Choosing a from-product preloads the same product into the to-field, so a range of
			// one product needs only one pick.
			if(e.getSource()== srfFromProduct){
				srfToProduct.setPersistentObject(srfFromProduct.getSelectedProduct());
			}
			
			if(e.getSource() ==  cmbFromSize){
				cmbToSize.setSelectedItem(cmbFromSize.getSelectedItem());
			}
			
			if(e.getSource() ==  cmbFromFinishing){
				cmbToFinishing.setSelectedItem(cmbFromFinishing.getSelectedItem());
			}
			
			actionAllSizesSelected();
			actionAllFmSelected();
			if(cmbProductGroup.getSelectedItem() != null){
				srfFromProduct.setFilterForProductGroup(((ProductGroup)cmbProductGroup.getSelectedItem()).getID());
				srfToProduct.setFilterForProductGroup(((ProductGroup)cmbProductGroup.getSelectedItem()).getID());
			}
			else{
				srfFromProduct.setFilterForProductGroup(-1L);
				srfToProduct.setFilterForProductGroup(-1L);
			}
			// In single mode the to-product follows the from-product, whichever control fired the
			// event.
			if(rbSelProd.getSelectedValue() == SEL_SINGLE_PROD){
				srfToProduct.setPersistentObject(srfFromProduct.getSelectedProduct());
			}
			
			
			// Size and finishing choices are offered only when both fields hold the same product
			// ID; otherwise they are forced back to all and locked. Example: from ID 7 and to ID 9
			// lock both checkboxes. Picking 7 for both enables them and reloads the enabled combos
			// for product 7.
			if(srfFromProduct.getSelectedProduct() == null || srfToProduct.getSelectedProduct() == null 
					|| srfFromProduct.getSelectedProduct().getID() != srfToProduct.getSelectedProduct().getID()){
				cbAllSizes.setEnabled(false);
				cbAllSizes.setSelected(true);
				cbAllFinishing.setEnabled(false);
				cbAllFinishing.setSelected(true);
				
			}
			else{
				if(cmbFromSize.isEnabled()){
					cmbFromSize.refresh(srfFromProduct.getSelectedProduct().getID(),false);
				}
				if(cmbToSize.isEnabled()){
					cmbToSize.refresh(srfFromProduct.getSelectedProduct().getID(),false);
				}
				if(cmbFromFinishing.isEnabled()){
					cmbFromFinishing.refresh(srfFromProduct.getSelectedProduct().getID());
				}
				if(cmbToFinishing.isEnabled()){
					cmbToFinishing.refresh(srfFromProduct.getSelectedProduct().getID());
				}
				cbAllSizes.setEnabled(true);
				cbAllFinishing.setEnabled(true);	
			}
			
			// The all states are applied a second time, because the block above may have just
			// checked the boxes.
			actionAllSizesSelected();
			actionAllFmSelected();
			productGroup = null;
			if(cmbProductGroup.getSelectedItem() != null){
				productGroup = ((ProductGroup)cmbProductGroup.getSelectedItem()).getCode();
			}
			// the header's combos are cleared before the add-tool panel makes the button
			if (btnLoadNotProcessed != null)
				btnLoadNotProcessed.setEnabled(checkNonNullFields(false));
			// An incomplete product range clears the product bounds and stops. An enabled size or
			// finishing combo without a value stops without changing the stored codes, so the last
			// complete selection is kept.
			if(srfFromProduct.getSelectedProduct() == null || srfToProduct.getSelectedProduct() == null){
				minProduct = null;
				maxProduct = null;				
				return;
			}
			if(cmbFromSize.isEnabled() && cmbFromSize.getSelectedItem() == null){
				return;
			}
			if(cmbToSize.isEnabled() && cmbToSize.getSelectedItem() == null){
				return;
			}
			if(cmbFromFinishing.isEnabled() && cmbFromFinishing.getSelectedItem() == null){
				return;
			}
			if(cmbToFinishing.isEnabled() && cmbToFinishing.getSelectedItem() == null){
				return;
			}
			minProduct = srfFromProduct.getSelectedProduct().getCode();
			maxProduct = srfToProduct.getSelectedProduct().getCode();			
			// Disabled combos store null, and getCollection then removes the matching condition.
			minSize = cmbFromSize.isEnabled() ? ((SizeDefinition)cmbFromSize.getSelectedItem()).getCode() : null;
			maxSize = cmbToSize.isEnabled() ? ((SizeDefinition)cmbToSize.getSelectedItem()).getCode() : null;
			minFinishing = cmbFromFinishing.isEnabled() ? ((FinishingMethod)cmbFromFinishing.getSelectedItem()).getCode() : null;
			maxFinishing = cmbToFinishing.isEnabled() ? ((FinishingMethod)cmbToFinishing.getSelectedItem()).getCode() : null;
		}	
	}
	/**
	 * Item events without a selection are ignored here. Only a chosen group leads to
	 * checkProductGroupSelection.
	 */
	private class ProductGroupItemListener implements ItemListener{
		public void itemStateChanged(ItemEvent e) {
			if(cmbProductGroup.getSelectedItem() != null){
				checkProductGroupSelection();	
			}
		}
	}
	/**
	 * Blocks the load when any enabled product, group, size or finishing control is empty, and
	 * disables the paging buttons instead. Otherwise it stores the codes of the enabled controls,
	 * with null for disabled ones, and calls populate, which reaches getCollection.
	 */
	private class PopulateActionListener implements ActionListener{
		public void actionPerformed(ActionEvent e) {
			boolean populateGrid = true;
			if(cmbProductGroup.getSelectedItem() != null){
				productGroup = ((ProductGroup)cmbProductGroup.getSelectedItem()).getCode();
			}
			else{
				productGroup = null;
			}
			if(srfFromProduct.isEnabled() && srfFromProduct.getSelectedProduct() == null){
				populateGrid = false;
			}
			if(srfToProduct.isEnabled() && srfToProduct.getSelectedProduct() == null){
				populateGrid = false;
			}
			// The group combo is enabled in multiple mode, so multiple mode needs a group before
			// it can load.
			if(cmbProductGroup.isEnabled() && cmbProductGroup.getSelectedItem() == null){
				populateGrid = false;
			}
			if(cmbFromSize.isEnabled() && cmbFromSize.getSelectedItem() == null){
				populateGrid = false;
			}
			if(cmbToSize.isEnabled() && cmbToSize.getSelectedItem() == null){
				populateGrid = false;
			}
			if(cmbFromFinishing.isEnabled() && cmbFromFinishing.getSelectedItem() == null){
				populateGrid = false;
			}
			if(cmbToFinishing.isEnabled() && cmbToFinishing.getSelectedItem() == null){
				populateGrid = false;
			}
			if(!populateGrid){
				btnLoadMore.setEnabled(false);
				btnLoadAll.setEnabled(false);
				return;
			}
			// With all-products checked, both product fields are disabled, so both bounds become
			// null. getCollection then loads through the all-products branch without a product
			// condition.
			minProduct = srfFromProduct.isEnabled() ? srfFromProduct.getSelectedProduct().getCode() : null;
			maxProduct = srfToProduct.isEnabled() ? srfToProduct.getSelectedProduct().getCode() : null;			
			minSize = cmbFromSize.isEnabled() ? ((SizeDefinition)cmbFromSize.getSelectedItem()).getCode() : null;
			maxSize = cmbToSize.isEnabled() ? ((SizeDefinition)cmbToSize.getSelectedItem()).getCode() : null;
			minFinishing = cmbFromFinishing.isEnabled() ? ((FinishingMethod)cmbFromFinishing.getSelectedItem()).getCode() : null;
			maxFinishing = cmbToFinishing.isEnabled() ? ((FinishingMethod)cmbToFinishing.getSelectedItem()).getCode() : null;
			populate();
		}
	}
	
    /**
     * Two options, single and multiple product. The class constants are used as values, so
     * getSelectedValue compares directly with SEL_SINGLE_PROD.
     */
    public static class ProdSelectionRBGroup extends ABSRBBtnGroupModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
        public ProdSelectionRBGroup() {
            optionValues = new int[2];
            optionText = new String [2];
            optionValues[0] = SEL_SINGLE_PROD;
            optionText[0] = res.getString("selSingleProd");
            optionValues[1] = SEL_MULTIPLE_PROD;
            optionText[1] = res.getString("selMultipleProd");
        }
    }
    /**
     * Three business unit options valued 1 to 3, read by getCollection to choose between the
     * PROC_BU and INV_BU conditions.
     */
    public static class BuFuncRBGroup extends ABSRBBtnGroupModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
        public BuFuncRBGroup() {
            optionValues = new int[3];
            optionText = new String [3];
            optionValues[0] = 1;
            optionText[0] = res.getString("selProcOrInv");
            optionValues[1] = 2;
            optionText[1] = res.getString("selProcOnly");
            optionValues[2] = 3;
            optionText[2] = res.getString("selInvOnly");
        }
    }
    /**
     * Twelve options valued 1 to 12, in the same order as the cases of the search switch in
     * getCollection. actionSearchTypeSelected also reads values 1, 2, 7 and 8 from it.
     */
    public static class SearchTypeRBGroup extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
        public SearchTypeRBGroup() {
            optionValues = new int[12];
            optionText = new String [12];
            optionValues[0] = 1;
            optionText[0] = res.getString("srcSearchName");
            optionValues[1] = 2;
            optionText[1] = res.getString("srcCustomerNumber");
            optionValues[2] = 3;
            optionText[2] = res.getString("srcMailZipCode");
            optionValues[3] = 4;
            optionText[3] = res.getString("srcVisitZipCode");
            optionValues[4] = 5;
            optionText[4] = res.getString("srcInvoiceZipCode");
            optionValues[5] = 6;
            optionText[5] = res.getString("srcVisitCity");
            optionValues[6] = 7;
            optionText[6] = res.getString("srcDebtorNumber");
            optionValues[7] = 8;
            optionText[7] = res.getString("srcMasterNumber");
            optionValues[8] = 9;
            optionText[8] = res.getString("srcChainName");
            optionValues[9] = 10;
            optionText[9] = res.getString("srcNatAcc");
            optionValues[10] = 11;
            optionText[10] = res.getString("srcRanking");
            optionValues[11] = 12;
            optionText[11] = res.getString("selSalesDesc");
        }
    }
	/**
	 * With prices hidden, every generic price cell shows 0 through a plain, right-aligned
	 * renderer. Otherwise the row is read by model index for its decimal count, and the superclass
	 * formats the value with that many decimals.
	 */
	class MyGenericPriceCellRenderer extends GenericPriceCellRenderer{
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
			setHorizontalAlignment(SwingConstants.RIGHT);
			if(!cbShowPrices.isSelected()){
				 Component comp = new DefaultTableCellRenderer().getTableCellRendererComponent
					(table,0, isSelected, hasFocus, row, col); 
					((JLabel)comp).setHorizontalAlignment(SwingConstants.RIGHT);
					return comp;
			}
			JABSTable absTable = (JABSTable)table;
			ArrayList rowData = (ArrayList)tableModel.getObjectAt(absTable.convertViewRowToModelRow(row));
			// Example: a row whose element 53 holds 3 is formatted with 3 decimals. When that
			// element is null, unboxing throws NullPointerException and the default of 2 stays.
			int decimals = 2;
			try{
			 // element 53 of the row holds the number of decimals
			 decimals =  ((Integer) rowData.get(53)).intValue();
			}
			catch(NullPointerException ex){
				
			}
			super.setNoOfDecimals(decimals);
			Component comp = super.getTableCellRendererComponent
						(table,value, isSelected, hasFocus, row, col);
			return comp;
		}
	}
	/**
	 * Uses the same decimal lookup as the generic price renderer, but without the hidden-prices
	 * check. It applies to the net price columns set in configureTable.
	 */
	class MyNetPriceCellRenderer extends NetPriceCellRenderer{
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
			setHorizontalAlignment(SwingConstants.RIGHT);
			JABSTable absTable = (JABSTable)table;
			ArrayList rowData = (ArrayList)tableModel.getObjectAt(absTable.convertViewRowToModelRow(row));
			int decimals = 2;
			try{
			 decimals =  ((Integer) rowData.get(53)).intValue();
			}
			catch(NullPointerException ex){
				
			}
			super.setNoOfDecimals(decimals);
			Component comp = super.getTableCellRendererComponent
						(table,value, isSelected, hasFocus, row, col);		
			return comp;
		}
	}
	


} // class ProductsInServiceTable
