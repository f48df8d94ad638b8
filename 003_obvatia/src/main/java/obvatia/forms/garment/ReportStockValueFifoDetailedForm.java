/*
 * Collects the selection criteria for a stock report and sends them to the report engine.
 * initializeMainPanel creates and lays out the controls, then fillDefaults puts every range on
 * "All". The listeners keep the cascade consistent: products open only when one product group is
 * chosen, and sizes only when one product is chosen. actionOk checks each range and option,
 * replaces "All" choices with wide bounds or -1, and passes plain values to a daemon MyThread.
 * That thread sets the named parameters on a ReportEngineNew and prints or previews it. The
 * controls are the shared state, and res must be loaded before the title lookup and before the
 * inner option models are built.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Each "All" checkbox decides whether its from/to or option control is enabled, and actionOk only
 * reads a control whose "All" box is cleared. Any new range row has to follow that rule so a
 * disabled control never adds a condition to the report.
 */
public class ReportStockValueFifoDetailedForm extends ABSReportFormSelectionDialog{
	/**
	 * Assigned at the start of initializeMainPanel and read afterwards by the constructor's title,
	 * every error message and the option models that use the outer res. It stays null until
	 * initializeMainPanel has run.
	 */
	ABSResourceBundle res;
	JABSFaddingLabel lblProductSelection;
	JABSFaddingLabel lblTransactionSelection;
	JABSFaddingLabel lblMiscellaneousSelection;
	private JLabel lblFromStockroom;
	private StockRoomComboBox cmbFromStockroom;
	private JLabel lblFromDate;
	private JLabel lblToDate;
	private JABSDateField dfFromDate;
	private JABSDateField dfToDate;
	private JABSCheckBox cbAllDates;
	private JLabel lblFromProductGroup;
	private JLabel lblToProductGroup;
	private ProductGroupComboBox cmbFromProductGroup;
	private ProductGroupComboBox cmbToProductGroup;
	private JABSCheckBox cbAllProductGroups;
	private JLabel lblFromProduct;
	private JLabel lblToProduct;
	private JABSProductSearchField srfFromProduct;
	private JABSProductSearchField srfToProduct;
	private JABSCheckBox cbAllProducts;
	private JLabel lblFromSize;
	private JLabel lblToSize;
	private SizeDefinitionComboBox cmbFromSize;
	private SizeDefinitionComboBox cmbToSize;
	private JABSCheckBox cbAllSizes;
	private JLabel lblTransation;
	private JABSCheckBox cbReceiveInStock;
	private JABSOptionsComboBox cmbReceiveInStock;
	private JABSCheckBox cbAllReceiveInStock;
	private JABSCheckBox cbRemoveFromStock;
	private JABSOptionsComboBox cmbRemoveFromStock;
	private JABSCheckBox cbAllRemoveFromStock;
	private JABSCheckBox cbAdministrative;
	private JABSOptionsComboBox cmbAdministrative;
	private JABSCheckBox cbAllAdministrative;
	private ABSRBBtnGroup btnGroupStockType;
	private JABSCustomerSearchField srfRelatedToCustomer ;
	private JABSCheckBox cbOnlyRelatedToPO;
	private JABSNumberTextField nfRelatedPO;
	private JABSCheckBox cbPrintHistory;
	private JABSCheckBox cbPrintRemark;
	private JABSCheckBox cbSelections;
	private JABSCheckBox cbPreview;
	
	/**
	 * Passed to ReportEngineNew in MyThread.run. fillDefaults looks up the print configuration
	 * with the same file name written out as a literal, so the two must be changed together.
	 */
	private static final String reportName = "StockValueFifoDetailed.rpt";
	
	/**
	 * The title lookup dereferences res, which only initializeMainPanel assigns, so that method
	 * must already have run when super returns.
	 */
	public ReportStockValueFifoDetailedForm(Frame f)throws Exception{
		super(f);
		setTitle(res.getString("titleStockValueFifoDetailedReport"));
	}
	
	/**
	 * Puts the dialog in its widest selection, with every range on "All" and every transaction
	 * kind included. It is called once, at the end of initializeMainPanel, after all controls
	 * exist; calling it earlier would dereference null fields.
	 */
	private void fillDefaults(){
		// Default from stockroom is set to all selectable stockrooms of the current business unit 
		cmbFromStockroom.refreshServicedByBU(ABSSettings.getCurrentBusinessUnit());
		
		// The checkbox is set first, then the fields are disabled and cleared, so the checkbox and
		// the fields agree just as if the user had ticked it.
		cbAllDates.setSelected(true);
		setDateSelectionEnabled(false);
		
		cbAllProductGroups.setSelected(true);
		setProductGroupSelectionEnabled(false);
		
		// With all product groups chosen the product row must stay closed, so "All products" is
		// both ticked and locked. The size row below follows the same rule.
		cbAllProducts.setSelected(true);
		cbAllProducts.setEnabled(false);
		setProductSelectionEnabled(false);
		
		cbAllSizes.setSelected(true);
		cbAllSizes.setEnabled(false);
		setSizeSelectionEnabled(false);
		
		// All three transaction kinds start included, and each "All" box starts ticked with its
		// option combo cleared and disabled. actionOk therefore sends true together with option -1
		// for each kind.
		cbReceiveInStock.setSelected(true);
		
		cbAllReceiveInStock.setSelected(true);
		cmbReceiveInStock.setEnabled(false);
		cmbReceiveInStock.clearField();
		
		cbRemoveFromStock.setSelected(true);
		
		cbAllRemoveFromStock.setSelected(true);
		cmbRemoveFromStock.setEnabled(false);
		cmbRemoveFromStock.clearField();
		
		cbAdministrative.setSelected(true);
		
		cbAllAdministrative.setSelected(true);
		cmbAdministrative.setEnabled(false);
		cmbAdministrative.clearField();
		
		// 1 = general stock
		btnGroupStockType.setSelectedValue(1);
		// Called directly so the customer field matches stock type 1 without relying on
		// btnGroupStockType to report the change to MyRBChangeListener.
		setCustomerSelectionEnabled(false);
		
		cbOnlyRelatedToPO.setSelected(false);
		nfRelatedPO.clearField();
		nfRelatedPO.setEnabled(false);
		
		cbPrintHistory.setSelected(false);
		
		cbPrintRemark.setSelected(false);
		
		cbSelections.setSelected(true);
		
		// If a print configuration exists for this form and report, its preview flag is the
		// default. Without one, preview is the default.
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportStockValueFifoDetailed", "StockValueFifoDetailed.rpt",ABSSettings.getWorkstationSettings());
        cbPreview.setSelected(fpc!=null?fpc.isPreview():true);
	}
	
	/**
	 * Registered on btnGroupStockType. Any property change from the group is answered by reading
	 * the current value: 1 clears and disables the customer search, 2 enables it, and other values
	 * leave it unchanged. actionOk needs a customer only for value 2.
	 */
	private class MyRBChangeListener implements PropertyChangeListener{

		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getSource()==btnGroupStockType)
	        {
	            switch (btnGroupStockType.getSelectedValue())
	            {
	            case 1: // general stock
	            	setCustomerSelectionEnabled(false);
	                break;
	            case 2: // customer related stock
	            	setCustomerSelectionEnabled(true);
	                break;
	            default:
	            	break;
	            }
	        }
		}
	}
	
	/**
	 * Opens or closes the product group range. Closing clears both group combos and forces the
	 * product row back to "All", which in turn closes the size row. Opening preselects the whole
	 * list, from the first entry to the last.
	 */
	private void setProductGroupSelectionEnabled(boolean enabled){
    	if(!enabled){
    		cmbFromProductGroup.clearField();
    		cmbToProductGroup.clearField();
    		
    		cbAllProducts.setSelected(true);
    		cbAllProducts.setEnabled(false);
    		setProductSelectionEnabled(false);
    		
    	}
    	cmbFromProductGroup.setEnabled(enabled);
    	cmbToProductGroup.setEnabled(enabled);
    	if(enabled){
    		cmbFromProductGroup.setSelectedIndex(0);
    		// The last index is size minus one; with ten groups that is index 9, and with an empty
    		// list it is -1.
    		cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize()-1);
    	}
    }
	
	/**
	 * Opens or closes the product range. Closing empties both product search fields and forces the
	 * size row to "All". Opening filters both searches to the chosen group.
	 */
	private void setProductSelectionEnabled(boolean enabled){
		if(!enabled){
			srfFromProduct.setPersistentObject(null);
			srfToProduct.setPersistentObject(null);
			
			cbAllSizes.setSelected(true);
    		cbAllSizes.setEnabled(false);
    		setSizeSelectionEnabled(false);
		}
		srfFromProduct.setEnabled(enabled);
		srfToProduct.setEnabled(enabled);
		if(enabled){
			// If either group combo has no selection, no filter is applied, but the product fields
			// stay enabled.
			if (cmbFromProductGroup.getSelectedItem()==null || cmbToProductGroup.getSelectedItem()==null)
				return;
			// Both searches are filtered by the from-group. This is reached through cbAllProducts,
			// which checkProductGroupSelection enables only when the from and to groups are equal,
			// so the from-group is the single chosen group.
			srfFromProduct.setFilterForProductGroup(((ProductGroup)cmbFromProductGroup.getSelectedItem()).getID());
			srfToProduct.setFilterForProductGroup(((ProductGroup)cmbFromProductGroup.getSelectedItem()).getID());
		}
	}
	
	/**
	 * Turning the customer search off also drops any customer already chosen, so a value left over
	 * from stock type 2 cannot linger.
	 */
	private void setCustomerSelectionEnabled(boolean enabled)
	{
		if (enabled==false)
		{
			srfRelatedToCustomer.setPersistentObject(null);
		}
		srfRelatedToCustomer.setEnabled(enabled);
	}
	
	/**
	 * Runs whenever either group combo fires. It first resets the product row to "All" and locks
	 * it. It then unlocks the checkbox only if both groups are chosen and equal. For example,
	 * groups A to A unlock it, while A to B keeps products on "All".
	 */
	private void checkProductGroupSelection(){
		cbAllProducts.setSelected(true);
		setProductSelectionEnabled(false);
		cbAllProducts.setEnabled(false);
		if(cmbFromProductGroup.getSelectedItem()==null || cmbToProductGroup.getSelectedItem()==null)
			return;
		// equals on the selected ProductGroup objects decides whether exactly one group is chosen.
		cbAllProducts.setEnabled(cmbFromProductGroup.getSelectedItem().equals(cmbToProductGroup.getSelectedItem()));
	}
	
	/**
	 * Same pattern one level down: any change to either product resets sizes to "All" and locks
	 * them. The size checkbox becomes usable only when both product fields hold the same product.
	 */
	private void checkProductSelection(){
		cbAllSizes.setSelected(true);
		setSizeSelectionEnabled(false);
		cbAllSizes.setEnabled(false);
		if (srfFromProduct.getSelectedProduct() == null || srfToProduct.getSelectedProduct() == null)
			return;
		cbAllSizes.setEnabled(srfFromProduct.getSelectedProduct().equals(srfToProduct.getSelectedProduct()));
	}
	
	/**
	 * Closing clears both size combos. Opening reloads both from the chosen product's sizes and
	 * preselects the full range.
	 */
	private void setSizeSelectionEnabled(boolean enabled){
		if(!enabled){
			cmbFromSize.clearField();
			cmbToSize.clearField();
		}
		cmbFromSize.setEnabled(enabled);
		cmbToSize.setEnabled(enabled);
		if(enabled){
			if (srfFromProduct.getSelectedProduct() == null || srfToProduct.getSelectedProduct() == null)
				return;
			// The from-product's ID serves both lists because cbAllSizes is enabled only when the
			// from and to products are equal. If either product is missing, the method returns
			// with the combos enabled but not reloaded.
			cmbFromSize.refreshWithoutStar(srfFromProduct.getSelectedProduct().getID());
			cmbFromSize.setSelectedIndex(0);
			cmbToSize.refreshWithoutStar(srfFromProduct.getSelectedProduct().getID());
			cmbToSize.setSelectedIndex(cmbToSize.getModel().getSize()-1);
		}
	}
	
	/**
	 * When dates are not being chosen, both fields are cleared so actionOk's "All dates" branch is
	 * the only source of the date bounds.
	 */
	private void setDateSelectionEnabled(boolean enabled){
		if(!enabled){
			dfFromDate.clearField();
			dfToDate.clearField();
		}
		dfFromDate.setEnabled(enabled);
		dfToDate.setEnabled(enabled);
	}

	/**
	 * Builds every control before laying any out, because several listeners refer to controls
	 * created further down. It then places them on mainPanel and finally applies fillDefaults,
	 * which assumes all fields are set.
	 */
	public void initializeMainPanel() throws Exception {

		// ********************************************************************
		// ******************** Define Gui elements ***************************
		// ********************************************************************
		res = ABSResourceBundle.getBundle("ReportStockValueFifoDetailedForm_Res");

		// The fading labels act as section headings (product, transaction and miscellaneous) and
		// are placed across the form's width further down.
		lblProductSelection = new JABSFaddingLabel();
		lblProductSelection.setText(res.getString("lblProductSelection_Text"));

		lblFromStockroom = new JLabel();
		lblFromStockroom.setText(res.getString("lblFromStockroom_Text"));

		// A stockroom is required; actionOk rejects the form when none is selected.
		cmbFromStockroom = StockRoomComboBox.createComboBox();
		cmbFromStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromStockroom.setNotNull(true);

		lblFromDate = new JLabel();
		lblFromDate.setText(res.getString("lblFromDate_Text"));

		dfFromDate = new JABSDateField();
		dfFromDate.setNotNull(true);
		
		lblToDate = new JLabel();
		lblToDate.setText(res.getString("lblTo"));

		dfToDate = new JABSDateField();
		dfToDate.setNotNull(true);

		cbAllDates = new JABSCheckBox();
		cbAllDates.setText(res.getString("cbAll"));
		
		// Ticking "All" clears and disables both date fields. Unticking enables them empty, and
		// actionOk then insists that both are filled.
		cbAllDates.addActionListener(new ActionListener(){
    		public void actionPerformed(ActionEvent e){
    			setDateSelectionEnabled(!cbAllDates.isSelected());
    		}
    	});

		lblFromProductGroup = new JLabel();
		lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));

		cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromProductGroup.setNotNull(true);
		// Both group combos share the same listener body, so changing either end of the range
		// resets the product and size rows.
		cmbFromProductGroup.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				checkProductGroupSelection();
			}
		});

		lblToProductGroup = new JLabel();
		lblToProductGroup.setText(res.getString("lblTo"));

		cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToProductGroup.setNotNull(true);
		cmbToProductGroup.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				checkProductGroupSelection();
			}
		});
		linkFromToField(cmbFromProductGroup, cmbToProductGroup);

		cbAllProductGroups = new JABSCheckBox();
		cbAllProductGroups.setText(res.getString("cbAll"));
		cbAllProductGroups.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
			}
		});
		
		// One criteria object with this single condition is shared by both product search fields,
		// so changing it affects both ends of the range.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("recordPassiveStock", 1, "Y", 9);
		
		lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("lblFromProduct_Text"));

		// Both product fields get identical settings, so a product offered at one end of the range
		// can also be chosen at the other.
		srfFromProduct = new JABSProductSearchField();
		srfFromProduct.setNotNull(true);
		srfFromProduct.setType('B');
		srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
		srfFromProduct.setAdditionalSelectionCriteria(sc);
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromProduct.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				checkProductSelection();
			}
		});

		lblToProduct = new JLabel();
		lblToProduct.setText(res.getString("lblTo"));

		srfToProduct = new JABSProductSearchField();
		srfToProduct.setNotNull(true);
		srfToProduct.setType('B');
		srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
		srfToProduct.setAdditionalSelectionCriteria(sc);
		srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToProduct.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				checkProductSelection();
			}
		});
		linkFromToField(srfFromProduct, srfToProduct);

		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("cbAll"));

		cbAllProducts.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				setProductSelectionEnabled(!cbAllProducts.isSelected());
			}
		});

		lblFromSize = new JLabel();
		lblFromSize.setText(res.getString("lblFromSize_Text"));

		cmbFromSize = SizeDefinitionComboBox.createComboBox();
		cmbFromSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromSize.setNotNull(true);
		// Both size combos are loaded once here. They are loaded again for a single product only
		// when setSizeSelectionEnabled opens the size row.
		cmbFromSize.refresh();

		lblToSize = new JLabel();
		lblToSize.setText(res.getString("lblTo"));

		cmbToSize = SizeDefinitionComboBox.createComboBox();
		cmbToSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToSize.setNotNull(true);
		cmbToSize.refresh();
		linkFromToField(cmbFromSize, cmbToSize);

		cbAllSizes = new JABSCheckBox();
		cbAllSizes.setText(res.getString("cbAll"));
		

		cbAllSizes.addActionListener(new ActionListener(){
    		public void actionPerformed(ActionEvent e){
    			setSizeSelectionEnabled(!cbAllSizes.isSelected());
    		}
    	});

		lblTransactionSelection = new JABSFaddingLabel();
		lblTransactionSelection.setText(res.getString("lblTransactionSelection_Text"));

		lblTransation = new JLabel();
		lblTransation.setText(res.getString("lblTransation_Text"));

		cbReceiveInStock = new JABSCheckBox();
		cbReceiveInStock.setText(res.getString("cbReceiveInStock_Text"));
		// Toggling the transaction kind always resets its option to "All" and disables the combo.
		// The "All" box stays usable only while the kind is included, so an excluded kind always
		// sends option -1.
		cbReceiveInStock.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				cmbReceiveInStock.clearField();
    			cmbReceiveInStock.setEnabled(false);
    			cbAllReceiveInStock.setSelected(true);
    			cbAllReceiveInStock.setEnabled(cbReceiveInStock.isSelected());
			}
		});
		
		// This inner model reads the outer res, so it must be built after res is loaded at the top
		// of this method.
		cmbReceiveInStock = new ReceiveInStockComboModel().createComboBox();
		cmbReceiveInStock.setNotNull(true);
		cmbReceiveInStock.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		cbAllReceiveInStock = new JABSCheckBox();
		cbAllReceiveInStock.setText(res.getString("cbAll"));
		// Ticking "All" clears the option; unticking enables the combo, and actionOk then rejects
		// an option of 0.
		cbAllReceiveInStock.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if(cbAllReceiveInStock.isSelected()){
					cmbReceiveInStock.clearField();
				}
				cmbReceiveInStock.setEnabled(!cbAllReceiveInStock.isSelected());
			}
		});
		
		cbRemoveFromStock = new JABSCheckBox();
		cbRemoveFromStock.setText(res.getString("cbRemoveFromStock_Text"));
		// Follows the same reset rule as the receive-in-stock checkbox, for the remove-from-stock
		// kind.
		cbRemoveFromStock.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				cmbRemoveFromStock.clearField();
    			cmbRemoveFromStock.setEnabled(false);
    			cbAllRemoveFromStock.setSelected(true);
    			cbAllRemoveFromStock.setEnabled(cbRemoveFromStock.isSelected());
			}
		});
		
		

		cmbRemoveFromStock = new RemoveFromStockComboModel().createComboBox();
		cmbRemoveFromStock.setNotNull(true);
		cmbRemoveFromStock.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		cbAllRemoveFromStock = new JABSCheckBox();
		cbAllRemoveFromStock.setText(res.getString("cbAll"));
		cbAllRemoveFromStock.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				if(cbAllRemoveFromStock.isSelected()){
					cmbRemoveFromStock.clearField();
				}
				cmbRemoveFromStock.setEnabled(!cbAllRemoveFromStock.isSelected());
			}
		});
		
		cbAdministrative = new JABSCheckBox();
		cbAdministrative.setText(res.getString("cbAdministrative_Text"));
		// Follows the same reset rule for the administrative kind.
		cbAdministrative.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cmbAdministrative.clearField();
    			cmbAdministrative.setEnabled(false);
    			cbAllAdministrative.setSelected(true);
    			cbAllAdministrative.setEnabled(cbAdministrative.isSelected());
			}
		});

		cmbAdministrative = new AdministrativeComboModel().createComboBox();
		cmbAdministrative.setNotNull(true);
		cmbAdministrative.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		cbAllAdministrative = new JABSCheckBox();
		cbAllAdministrative.setText(res.getString("cbAll"));
		cbAllAdministrative.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(cbAllAdministrative.isSelected()){
					cmbAdministrative.clearField();
				}
				cmbAdministrative.setEnabled(!cbAllAdministrative.isSelected());
			}
		});

		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));

		// The group offers the two values defined in StockTypeRBBtnGroup. The listener keeps the
		// customer field in step with the chosen value.
		btnGroupStockType = new StockTypeRBBtnGroup().createABSRBBtnGroup();
		btnGroupStockType.addPropertyChangeListener(new MyRBChangeListener());


		srfRelatedToCustomer = new JABSCustomerSearchField();
		srfRelatedToCustomer.setNotNull(true);
		srfRelatedToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfRelatedToCustomer.setFilterForCustomerRelated(1);
		srfRelatedToCustomer.setFilterForProcessedOrDefaultBU(true);
		
		cbOnlyRelatedToPO = new JABSCheckBox();
		cbOnlyRelatedToPO.setText(res.getString("cbOnlyRelatedToPO_Text"));
		// Unticking clears the purchase order number so a stale number cannot reach the report.
		// Ticking enables the field, and actionOk then requires a non-zero value.
		cbOnlyRelatedToPO.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(!cbOnlyRelatedToPO.isSelected()){
					nfRelatedPO.clearField();
				}
				nfRelatedPO.setEnabled(cbOnlyRelatedToPO.isSelected());
			}
		});

		// The field is kept positive and not null, and actionOk additionally treats 0 as missing.
		nfRelatedPO = new JABSNumberTextField(18);
		nfRelatedPO.setPositive(true);
		nfRelatedPO.setNotNull(true);

		cbPrintHistory = new JABSCheckBox();
		cbPrintHistory.setText(res.getString("cbPrintHistory_Text"));

		cbPrintRemark = new JABSCheckBox();
		cbPrintRemark.setText(res.getString("cbPrintRemark_Text"));
		
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text"));

		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));

		// ********************************************************************
		// ************************ Position the fields ***********************
		// ********************************************************************
		mainPanel = new ABSGridBagPanel();

		// Stockroom and dates come first. The group, product and size rows each follow the same
		// pattern: label, from control, "to" label, to control, then the "All" box.
		mainPanel.addComponent(lblFromStockroom, 1, 1);
		mainPanel.addComponent(cmbFromStockroom, 1, 2, 1, 1);

		mainPanel.addComponent(lblFromDate, 2, 1);
		mainPanel.addComponent(dfFromDate, 2, 2, 1, 1);
		mainPanel.addComponent(lblToDate, 2, 3);
		mainPanel.addComponent(dfToDate, 2, 4, 1, 1);
		mainPanel.addComponent(cbAllDates, 2, 5, 1, 1);

		// The section headings use addFilledComponent, unlike the ordinary rows.
		mainPanel.addFilledComponent(lblProductSelection, 3, 1, 5, 1, 2);

		mainPanel.addComponent(lblFromProductGroup, 4, 1);
		mainPanel.addComponent(cmbFromProductGroup, 4, 2, 1, 1);
		mainPanel.addComponent(lblToProductGroup, 4, 3);
		mainPanel.addComponent(cmbToProductGroup, 4, 4, 1, 1);
		mainPanel.addComponent(cbAllProductGroups, 4, 5);

		mainPanel.addComponent(lblFromProduct, 5, 1);
		mainPanel.addComponent(srfFromProduct, 5, 2, 1, 1);
		mainPanel.addComponent(lblToProduct, 5, 3);
		mainPanel.addComponent(srfToProduct, 5, 4, 1, 1);
		mainPanel.addComponent(cbAllProducts, 5, 5, 1, 1);

		mainPanel.addComponent(lblFromSize, 6, 1);
		mainPanel.addComponent(cmbFromSize, 6, 2, 1, 1);
		mainPanel.addComponent(lblToSize, 6, 3);
		mainPanel.addComponent(cmbToSize, 6, 4, 1, 1);
		mainPanel.addComponent(cbAllSizes, 6, 5, 1, 1);

		mainPanel.addFilledComponent(lblTransactionSelection, 7, 1, 5, 1, 2);

		mainPanel.addComponent(lblTransation, 8, 1);
		mainPanel.addComponent(cbReceiveInStock, 8, 2, 1, 1);
		mainPanel.addComponent(cmbReceiveInStock, 8, 4, 1, 1);
		mainPanel.addComponent(cbAllReceiveInStock, 8, 5, 1, 1);
		mainPanel.addComponent(cbRemoveFromStock, 9, 2, 1, 1);
		mainPanel.addComponent(cmbRemoveFromStock, 9, 4, 1, 1);
		mainPanel.addComponent(cbAllRemoveFromStock, 9, 5, 1, 1);
		mainPanel.addComponent(cbAdministrative, 10, 2, 1, 1);
		mainPanel.addComponent(cmbAdministrative, 10, 4, 1, 1);
		mainPanel.addComponent(cbAllAdministrative, 10, 5, 1, 1);

		mainPanel.addFilledComponent(lblMiscellaneousSelection, 11, 1, 5, 1, 2);

		// The customer search sits beside the second radio button, the one for customer-related
		// stock, which is the only choice that enables it.
		mainPanel.addComponent(
				btnGroupStockType.getRBButton(1),
				12, 2, 1, 1);
		mainPanel.addComponent(btnGroupStockType
				.getRBButton(2), 13,
				2, 1, 1);
		mainPanel.addComponent(srfRelatedToCustomer, 13, 4, 1, 1);

		mainPanel.addComponent(cbOnlyRelatedToPO, 14, 2, 1, 1);
		mainPanel.addComponent(nfRelatedPO, 14, 4, 1, 1);

		mainPanel.addComponent(cbPrintHistory, 15, 2, 1, 1);
		mainPanel.addComponent(cbSelections, 15, 4, 1, 1);
		
		mainPanel.addComponent(cbPrintRemark, 16, 2, 1, 1);
		mainPanel.addComponent(cbPreview, 16, 4, 1, 1);

		// Defaults are applied last, once every control exists and is placed, so the dialog opens
		// in its widest selection.
		fillDefaults();
	}
	
	/**
	 * Validates the form from top to bottom and stops at the first problem: it shows an error
	 * dialog and returns false. An unticked "All" box needs both ends filled and from no greater
	 * than to. A ticked "All" box gives wide bounds or -1. Once everything passes, it starts
	 * MyThread and returns true at once; errors while the report is built surface through
	 * ExceptionHandler, not through this return value.
	 */
	public boolean actionOk() {
		 
		// Check from stockroom
		if(cmbFromStockroom.getSelectedItem() == null){
			JOptionPane.showMessageDialog(this, res.getString("msgStockroom"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// The stockroom goes to the report by its code, not by the selected object.
		String stockroom = ((StockRoom)cmbFromStockroom.getSelectedItem()).getCode();
		
		
		java.sql.Date minDate;
		java.sql.Date maxDate;
		// Check From/To date
		if(!cbAllDates.isSelected()){
			// getDate is checked for null before getSQLDate is read, so an empty field gives an
			// error message instead of a null bound.
			if(dfFromDate.getDate() == null){
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_date"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minDate = dfFromDate.getSQLDate();
			
			if(dfToDate.getDate() == null){
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_date"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxDate = dfToDate.getSQLDate();
			
			// compareTo above 0 means the from date is later; for example, from 2020-05-10 to
			// 2020-05-01 is rejected.
			if(minDate.compareTo(maxDate)>0){
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_date1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else{  // Select All dates
			// "All dates" becomes a fixed window from 1 January 1900 to 31 December 2099. Calendar
			// months count from zero, so 0 is January and 11 is December.
			Calendar cal = Calendar.getInstance();
			// set leaves the time-of-day fields as getInstance supplied them, so each bound
			// carries the current clock time.
			cal.set(1900,0,1);
			minDate = new java.sql.Date(cal.getTime().getTime());
			cal.set(2099,11,31);
			maxDate = new java.sql.Date(cal.getTime().getTime());			
		}
		

		// Check From/To product group
		String minProductGroup;
		String maxProductGroup;
		if(!cbAllProductGroups.isSelected())
		{
			if (cmbFromProductGroup.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res
						.getString("msgMinimum_ProductGroup"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProductGroup = ((ProductGroup)cmbFromProductGroup.getSelectedItem()).getCode();
			
			if (cmbToProductGroup.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res
						.getString("msgMaximum_ProductGroup"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProductGroup = ((ProductGroup)cmbToProductGroup.getSelectedItem()).getCode();

			// Group codes are compared as strings, so ordering is lexicographic: "10" sorts before
			// "9".
			if (minProductGroup.compareTo(maxProductGroup) > 0)
			{
				JOptionPane.showMessageDialog(this, res
						.getString("msgMaximum_ProductGroup1"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else  // All product groups
		{
			// A single space sorts below digits and letters in String ordering, and the run of Z's
			// serves as the upper bound in that same ordering used by the explicit checks.
			minProductGroup = " ";
			maxProductGroup = "ZZZZZZ";			
		}
		
		// Check From/To product
		String minProduct;
		String maxProduct;
		if(!cbAllProducts.isSelected())
		{
			if (srfFromProduct.getSelectedProduct() == null)
			{
				JOptionPane.showMessageDialog(this, res
						.getString("msgMinimum_Product"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProduct = srfFromProduct.getSelectedProduct().getCode();
			
			if (srfToProduct.getSelectedProduct() == null)
			{
				JOptionPane.showMessageDialog(this, res
						.getString("msgMaximum_Product"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProduct = srfToProduct.getSelectedProduct().getCode();

			// Product codes are compared lexicographically too, so a range such as "B100" to
			// "A200" is rejected.
			if (minProduct.compareTo(maxProduct) > 0)
			{
				JOptionPane.showMessageDialog(this, res
						.getString("msgMaximum_Product1"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else  // All products
		{
			// The "all products" bounds use a longer run of Z's than the product group bounds.
			minProduct = " ";
			maxProduct = "ZZZZZZZZZZZZ";			
		}
		
		// Check From/To size
		String minSize;
		String maxSize;
		if(!cbAllSizes.isSelected())
		{
			if (cmbFromSize.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res
						.getString("msgMinimum_Size"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minSize = ((SizeDefinition)cmbFromSize.getSelectedItem()).getCode();
			
			if (cmbToSize.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res
						.getString("msgMaximum_Size"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxSize = ((SizeDefinition)cmbToSize.getSelectedItem()).getCode();

			if (minSize.compareTo(maxSize) > 0)
			{
				JOptionPane.showMessageDialog(this, res
						.getString("msgMaximum_Size1"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else  // All sizes
		{
			// Sizes use the same wide bounds as products when "All sizes" is ticked.
			minSize = " ";
			maxSize = "ZZZZZZZZZZZZ";			
		}
		
		boolean receiveInStock;
		receiveInStock = cbReceiveInStock.isSelected();
		int receiveInStockOption;
		// Check option
		if(!cbAllReceiveInStock.isSelected())
		{
			// 0 matches none of the option values defined in ReceiveInStockComboModel, so it
			// counts as no option chosen.
			if(cmbReceiveInStock.getSelectedOption() == 0)
			{
				JOptionPane.showMessageDialog(this, 
						res.getString("msgReceiveInStock"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			receiveInStockOption = cmbReceiveInStock.getSelectedOption();
		}
		else
		{
			// -1 stands for every option. It is sent even when the kind itself is excluded,
			// because the kind's checkbox always leaves "All" ticked.
			receiveInStockOption = -1;
		}
		
		boolean removeFromStock;
		removeFromStock = cbRemoveFromStock.isSelected();
		int removeFromStockOption;
		// Check other option
		if(!cbAllRemoveFromStock.isSelected())
		{
			if(cmbRemoveFromStock.getSelectedOption() == 0)
			{
				JOptionPane.showMessageDialog(this, 
						res.getString("msgRemoveFromStock"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			removeFromStockOption = cmbRemoveFromStock.getSelectedOption();
		}
		else
		{
			removeFromStockOption = -1;
		}
		
		boolean administrative;
		administrative = cbAdministrative.isSelected();
		int administrativeOption;
		// Check option
		if(!cbAllAdministrative.isSelected())
		{
			if(cmbAdministrative.getSelectedOption() == 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgAdministrative"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			administrativeOption = cmbAdministrative.getSelectedOption();
		}
		else
		{
			administrativeOption = -1;
		}
		int stockType;
        stockType = btnGroupStockType.getSelectedValue();
		
        // check customer for customer related stock
        long relatedCustomerNo;
        // Only stock type 2 needs a customer; for any other value the customer number sent is -1.
        if (stockType == 2)
        {
        	if (srfRelatedToCustomer.getSelectedCustomer() == null)
        	{
        		JOptionPane.showMessageDialog(this, res.getString("msgRelatedCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        		return false;
        	}
        	else
        	{
        		relatedCustomerNo = srfRelatedToCustomer.getSelectedCustomer().getNumber();
        	}
        }
        else
        {
        	relatedCustomerNo = -1;
        }

		boolean onlyRelatedPO;
		long poNumber;
        onlyRelatedPO = cbOnlyRelatedToPO.isSelected();
		
		// Check option
        if(onlyRelatedPO)
        {
            // A ticked checkbox with the number left at 0 is rejected. When the box is unticked,
            // the number sent is -1.
            if(nfRelatedPO.getValue() == 0)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgPONumber"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            poNumber = nfRelatedPO.getValue();
        }
        else
        {
            poNumber = -1;
        }
        boolean printHistory = cbPrintHistory.isSelected();
        boolean printRemark = cbPrintRemark.isSelected();
        boolean selections = cbSelections.isSelected();
        boolean preview = cbPreview.isSelected();
        
        Language language = null;
        // The current language is used when it translates descriptions; otherwise the language of
        // the business unit's plant is used.
        if (ABSSettings.getCurrentLanguage().isTranslateDescription())
        	language = ABSSettings.getCurrentLanguage();
        else
        	language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        try{
        	// The language is reloaded before its code is read. If the load fails, the error is
        	// handled and the language chosen above is kept.
        	language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
        }
        catch (Exception ex) {ExceptionHandler.handle(ex);}
        
        String languageCode = language.getCode();
		
		try{
			// Only plain values are passed to the thread, so it never reads the dialog's controls.
			// Starting it lets actionOk return while the report is being produced.
			new MyThread(stockroom,minDate,maxDate,minProductGroup,maxProductGroup,minProduct,maxProduct,minSize,maxSize,
					receiveInStock,receiveInStockOption,removeFromStock,removeFromStockOption,administrative,administrativeOption,stockType,relatedCustomerNo,
					onlyRelatedPO,poNumber,printHistory,printRemark,selections,preview,languageCode).start();
        return true;
		}
        catch(Exception e) {ExceptionHandler.handle(e);
        				return false;
        }
	}
	
/**
 * Holds a snapshot of the validated criteria and, on its own thread, turns them into report
 * parameters and prints or previews the report.
 */
private class MyThread extends Thread{
		
		String stockroom;
        Date minDate;
        Date maxDate;
        String minProductGroup;
        String maxProductGroup;
        String minProduct;
        String maxProduct;
        String minSize;
        String maxSize;
        boolean receiveInStock;
        int receiveInStockOption;
        boolean removeFromStock;
        int removeFromStockOption;
        boolean administrative;
        int administrativeOption;
        int stockType;
        long relatedCustomerNo;
        boolean onlyRelatedPO;
        long poNumber;
        boolean printHistory;
        boolean printRemark;
        boolean selections;
        boolean preview;
        String languageCode;
		
		MyThread(String stockroom, java.sql.Date minDate, java.sql.Date maxDate, String minProductGroup, String maxProductGroup, String minProduct, String maxProduct, 
				String minSize, String maxSize, boolean receiveInStock, 
                int receiveInStockOption, boolean removeFromStock,
                int removeFromStockOption, boolean administrative, int administrativeOption, 
                int stockType, long relatedCustomerNo, boolean onlyRelatedPO, long poNumber, 
                boolean printHistory, boolean printRemark, boolean selections, boolean preview, String languageCode) throws RemoteException{
			
			// As a daemon thread it does not keep the JVM alive if the application exits while a
			// report is running.
			setDaemon(true);
			
			this.stockroom=stockroom;
			this.minDate=minDate;
			this.maxDate=maxDate;
			this.minProductGroup=minProductGroup;
			this.maxProductGroup=maxProductGroup;
			this.minProduct=minProduct;
			this.maxProduct=maxProduct;
			this.minSize=minSize;
			this.maxSize=maxSize;
			this.receiveInStock=receiveInStock;
	        this.receiveInStockOption=receiveInStockOption;
	        this.removeFromStock=removeFromStock;
	        this.removeFromStockOption=removeFromStockOption;
	        this.administrative=administrative;
	        this.administrativeOption=administrativeOption;
	        this.stockType=stockType;
	        this.relatedCustomerNo=relatedCustomerNo;
	        this.onlyRelatedPO=onlyRelatedPO;
	        this.poNumber=poNumber;
	        this.printHistory=printHistory;
	        this.printRemark=printRemark;
	        this.selections=selections;
	        this.preview=preview;
	        this.languageCode = languageCode;
		}
		
		/**
		 * Sets every parameter before calling print or printPreview. Any exception from building
		 * or printing the report goes to ExceptionHandler.
		 */
		public void run(){
			try {
				ReportEngineNew ren = new ReportEngineNew(reportName);

				// Every value goes through String.valueOf, so booleans become "true" or "false",
				// the sentinels become "-1", and java.sql.Date values become yyyy-mm-dd.
				ren.setParameter("{?PARAM_STOCKROOM}", String.valueOf(stockroom));
				ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(minDate));
				ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(maxDate));
				ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", String.valueOf(minProductGroup));
				ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", String.valueOf(maxProductGroup));
				ren.setParameter("{?PARAM_MIN_PRODUCT}", String.valueOf(minProduct));
				ren.setParameter("{?PARAM_MAX_PRODUCT}", String.valueOf(maxProduct));
				ren.setParameter("{?PARAM_MIN_SIZE}", String.valueOf(minSize));
				ren.setParameter("{?PARAM_MAX_SIZE}", String.valueOf(maxSize));
				ren.setParameter("{?PARAM_RECEIVE}", String.valueOf(receiveInStock));
				ren.setParameter("{?PARAM_RECEIVEORIGIN}", String.valueOf(receiveInStockOption));
				ren.setParameter("{?PARAM_REMOVE}", String.valueOf(removeFromStock));
				ren.setParameter("{?PARAM_REMOVEORIGIN}", String.valueOf(removeFromStockOption));
				ren.setParameter("{?PARAM_ADMINISTRATIVE}", String.valueOf(administrative));
				ren.setParameter("{?PARAM_ADMINISTRATIVEORIGIN}", String.valueOf(administrativeOption));
				ren.setParameter("{?PARAM_STOCKTYPE}", String.valueOf(stockType));
				ren.setParameter("{?PARAM_CUSTOMER}", String.valueOf(relatedCustomerNo));
				ren.setParameter("{?PARAM_ONLYRELATEDPURCHASE}", String.valueOf(onlyRelatedPO));
				ren.setParameter("{?PARAM_PURCHASEORDERNUMBER}", String.valueOf(poNumber));
				ren.setParameter("{?PARAM_PRINTHISTORY}", String.valueOf(printHistory));
				ren.setParameter("{?PARAM_PRINTREMARK}", String.valueOf(printRemark));
				ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections));
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
				// The plant name is read from the current settings when the thread runs, not when
				// actionOk collected the other values.
				ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
				
				// The preview flag picks printPreview; otherwise the report goes straight to
				// print.
				if(!preview)
					PrintingEngineManager.getInstance().print(ren); 
				else
					PrintingEngineManager.getInstance().printPreview(ren);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			} 
		}
	}
	
/**
 * Defines the two radio values that MyRBChangeListener and actionOk test: 1 for general stock and
 * 2 for customer-related stock.
 */
private class StockTypeRBBtnGroup extends ABSRBBtnGroupModel
{
    /**
     * This class loads its own bundle instead of using the outer res, so its texts do not depend
     * on res already being assigned.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("ReportStockValueFifoDetailedForm_Res");
    StockTypeRBBtnGroup()
    {
        // optionValues and optionText are parallel arrays: the entry at index i of optionText
        // labels the value at the same index of optionValues.
        optionValues = new int[2];
        optionText = new String[2];
        optionValues[0] = 1;
        optionText[0] = res.getString("rbGeneralStock");
        optionValues[1] = 2;
        optionText[1] = res.getString("rbCustomerRelated");
    }
}

/**
 * Supplies the five receive-in-stock options, with values 1 to 5, shown in cmbReceiveInStock.
 */
private class ReceiveInStockComboModel extends ABSRBBtnGroupModel
{
    ReceiveInStockComboModel()
    {
        /*
         * RECEIVE FROM STOCK OPTION xxxxxx01 Receive from PO
         * xxxxxx02 Receive without Po xxxxxx03 return to stock xxxxxx04 Stock
         * corrrection increase xxxxxx05 Grade change Used to New
         */
        optionValues = new int[5];
        optionText = new String[5];

        // Values start at 1, which leaves 0 free for actionOk's "nothing chosen" check.
        optionValues[0] = 1;
        optionText[0] = res.getString("cmbReceiveFromPurchaseOrder");

        optionValues[1] = 2;
        optionText[1] = res.getString("cmbReceiveWithoutPurchaseOrder");

        optionValues[2] = 3;
        optionText[2] = res.getString("cmbReturnToStock");

        optionValues[3] = 4;
        optionText[3] = res.getString("cmbStockCorrectionIncrease");

        optionValues[4] = 5;
        optionText[4] = res.getString("cmbGradeChangeUsedToNew");
    }
}

/**
 * Supplies the six remove-from-stock options, with values 1 to 6. The label keys are read from the
 * outer res.
 */
private class RemoveFromStockComboModel extends ABSRBBtnGroupModel
{
    RemoveFromStockComboModel()
    {
        /*
         * REMOVE from STOCK option xxxxxx01 Issue from stock with work order
         * xxxxxx02 Issue from stock without work order xxxxxx03 RAG from stock
         * xxxxxx04 Stock correction decrease xxxxxx05 Grade change New to Used
         * xxxxxx06 Issue from stock via delivery note
         */
        optionValues = new int[6];
        optionText = new String[6];

        optionValues[0] = 1;
        optionText[0] = res.getString("cmbIssueFromStockWithWorkOrder");

        optionValues[1] = 2;
        optionText[1] = res.getString("cmbIssueFromStockWithoutWorkOrder");

        optionValues[2] = 3;
        optionText[2] = res.getString("cmbRagFromStock");

        optionValues[3] = 4;
        optionText[3] = res.getString("cmbStockCorrectionDecrease");

        optionValues[4] = 5;
        optionText[4] = res.getString("cmbGradeChangeNewToUsed");
        
        // The sixth option uses value 6, continuing the sequence without gaps.
        optionValues[5] = 6;
        optionText[5] = res.getString("cmbIssueFromStockViaDeliveryNote");

    }
}
/**
 * Supplies the three administrative options, with values 1 to 3, in the same parallel-array form.
 */
private class AdministrativeComboModel extends ABSRBBtnGroupModel
{
    AdministrativeComboModel()
    {
        /*
         * ADMINISTRATIVE option xxxxxx01 initial Fill xxxxxx02 Inventory
         * write off xxxxxx03 Split
         */
        optionValues = new int[3];
        optionText = new String[3];

        // As in the other option models, no entry uses 0, so a cleared combo is told apart from a
        // real choice.
        optionValues[0] = 1;
        optionText[0] = res.getString("cmbInitialFill");

        optionValues[1] = 2;
        optionText[1] = res.getString("cmbInventoryWriteOff");

        optionValues[2] = 3;
        optionText[2] = res.getString("cmbSplit");
    }
}
}
