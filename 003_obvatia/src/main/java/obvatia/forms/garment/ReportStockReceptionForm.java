/*
 * Builds a Swing selection dialog for the stock reception reports and turns the user's choices
 * into report parameters. initializeMainPanel creates every field, links the All check boxes and
 * from/to combos to the set...Enabled helpers, lays them out on a grid and finishes with
 * fillDefaults. When the user confirms, actionOk checks each from/to pair, replaces every ticked
 * All box with full-range bounds and hands the values to a daemon MyThread, which picks a .rpt
 * file from the report type and show-by option and prints or previews it. The
 * USESTOCKROOMLOCATIONAREA server setting is cached in ssUseStockRoomLocationArea and read again
 * before each use; it decides whether the area code combo is created, laid out and checked.
 * Listeners on the dates, the product group combos and the report type radio group keep the
 * dependent check boxes and fields in step.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.Supplier;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.applicationaccess.WorkstationComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.forms.product.SupplierComboBox;
import obvatia.models.product.AreaComboBox;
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
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSTimeField;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.Time;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Report form for Stock Reception
 * 
 */
public class ReportStockReceptionForm extends ABSReportFormSelectionDialog {

	/**
	 * Resource bundle for all texts; it is assigned only in initializeMainPanel, so it is null
	 * until that method has run.
	 */
	ABSResourceBundle res;
	// GUI
	JABSFaddingLabel lblMainSelection;
	JABSFaddingLabel lblMiscellaneousSelection;
	JABSFaddingLabel lblProductSelection;
	
	private JLabel lblReportType;
    /**
     * Radio group whose selected value (1 or 2, see ReportTypeRBBtnGroup) chooses the report
     * family and which ranges stay editable.
     */
    private ABSRBBtnGroup btnGroupReportType;
    private JLabel lblStockroom;
    /**
     * Stockroom list for the current business unit; its selection scopes both the supplier lists
     * and the area code list.
     */
    private StockRoomComboBox cmbStockroom;
    private JLabel lblAreaCode;
    /**
     * Created only when USESTOCKROOMLOCATIONAREA was 1 during initializeMainPanel; each use below
     * first checks that the setting is 1.
     */
    private AreaComboBox cmbAreaCode;
	private JLabel lblFromDate, lblToDate;
	private JABSDateField dfFromDate, dfToDate;
	private JABSRedisplayDate rdFromDate, rdToDate;
	private JLabel lblFromTime, lblToTime;
	private JABSTimeField dfFromTime, dfToTime;
	/**
	 * When ticked, the time fields are cleared and disabled and actionOk uses the whole day; the
	 * date listener lets it be changed only while both dates are the same day.
	 */
	private JABSCheckBox cbAllTimes;
	private JLabel lblFromWorkstation, lblToWorkstation;
	private WorkstationComboBox cmbFromWorkstation, cmbToWorkstation;
	private JABSCheckBox cbAllWorkstations;
	private JLabel lblFromPurchaseOrder, lblToPurchaseOrder;
	private PurchaseOrderComboBox cmbFromPurchaseOrder, cmbToPurchaseOrder;
	private JABSCheckBox cbAllPurchaseOrders;
	private JLabel lblFromSupplier, lblToSupplier;
	private SupplierComboBox cmbFromSupplier, cmbToSupplier;
	private JABSCheckBox cbAllSuppliers;
	private JLabel lblShowBy;
    /**
     * Show-by choice, values 1 to 4; for report type 1 it selects the .rpt file in MyThread.run.
     */
    private ABSRBBtnGroup btnGroupShowBy;
    
    private JLabel lblFromProduct, lblToProduct, lblFromProductGroup, lblToProductGroup;
	/**
	 * cbAllProducts is enabled only while the from and to product groups hold the same group, so a
	 * product range always has one group to filter on.
	 */
	private JABSCheckBox cbAllProducts,cbAllProductGroups;
	private ProductGroupComboBox cmbFromProductGroup, cmbToProductGroup;
	private JABSProductSearchField srfFromProduct, srfToProduct;
	private JABSCheckBox cbPreview;
	// Data for default Workstation
	private Workstation defaultWorkstation;
	
	/**
	 * res is assigned only in initializeMainPanel, so that method must already have run inside
	 * super(f) for this title lookup to find the bundle.
	 */
	public ReportStockReceptionForm(Frame f) throws Exception {
		super(f);
		setTitle(res.getString("titleStockReceptionReport"));
	}

	/**
	 * Adds DateChangeListener, quick select options and fills default values  
	 */
	private void fillDefaults() {
		// Add DateChangeListener
		MyDateListener dateListener = new MyDateListener();
		// Both dates share one listener, so a change at either end decides again whether the All
		// times box may be used.
		dfFromDate.addDateChangeListener(dateListener);
		dfToDate.addDateChangeListener(dateListener);
		// Starts on report type 1 and show-by 1 (stockroom location), the first buttons laid out
		// in each group.
		btnGroupReportType.setSelectedValue(1);
		btnGroupShowBy.setSelectedValue(1);
		// Kept so that enabling the workstation range preselects this workstation at both ends.
		defaultWorkstation = ABSSettings.getWorkstationSettings();
		// The stockroom list is loaded again here; the supplier and area lists later read its
		// selection.
		cmbStockroom.refreshCurrentBU();
		// Times start as an explicit range: All times unticked and the time fields enabled with
		// their 06:00 to now defaults.
		cbAllTimes.setSelected(false);
		setTimeSelectionEnabled(true);
		// Each other range starts at All: the box is ticked first, then the helper clears and
		// disables its fields, matching what actionOk will read.
		cbAllPurchaseOrders.setSelected(true);
		setPurchaseOrderSelectionEnabled(false);
		cbAllWorkstations.setSelected(true);
		setWorkstationSelectionEnabled(false);
		cbAllSuppliers.setSelected(true);
		setSupplierSelectionEnabled(false);
		cbAllProductGroups.setSelected(true);
		setProductGroupSelectionEnabled(false);
		// cbAllProducts is disabled because with all product groups selected there is no single
		// group to pick products from.
		cbAllProducts.setEnabled(false);
		cbAllProducts.setSelected(true);
		setProductSelectionEnabled(false);
		// Preview is the default output; unticking it sends the report straight to the printer in
		// MyThread.run.
		cbPreview.setSelected(true);
		
	}

	/**
	 * Enables or disables workstation selection and loads its data
	 * @param enabled true to enable workstation selection, false to disable
	 */
	private void setWorkstationSelectionEnabled(boolean enabled) {
		// Clearing before disabling leaves no old selection behind; actionOk does not read these
		// combos while All is ticked.
		if (!enabled) {
			cmbFromWorkstation.clearField();
			cmbToWorkstation.clearField();
		}
		cmbFromWorkstation.setEnabled(enabled);
		cmbToWorkstation.setEnabled(enabled);
		if (enabled) {
            // Both ends list the workstations of the current business unit's plant, loaded without
            // details.
            cmbFromWorkstation.refreshWithoutDetails(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
            cmbToWorkstation.refreshWithoutDetails(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
			// Both ends start on the same workstation, giving a one-item range, e.g. from W01 to
			// W01.
			cmbFromWorkstation.setSelectedItem(defaultWorkstation);
			cmbToWorkstation.setSelectedItem(defaultWorkstation);
		}
	}

	/**
	 * Enables or disables supplier selection and loads its data
	 * @param enabled true to enable supplier selection, false to disable
	 */
	private void setSupplierSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromSupplier.clearField();
			cmbToSupplier.clearField();
		}
		cmbFromSupplier.setEnabled(enabled);
		cmbToSupplier.setEnabled(enabled);
		if (enabled) {
			// Suppliers are loaded for the selected stockroom's ID, so a stockroom must be
			// selected before this range is enabled.
			cmbFromSupplier.refreshForStockRoom(((StockRoom)cmbStockroom.getSelectedItem()).getID());
			cmbToSupplier.refreshForStockRoom(((StockRoom)cmbStockroom.getSelectedItem()).getID());
			// The range starts as wide as possible, first item in from and last in to; with 5
			// suppliers the to index is 4, and with none it is -1.
			cmbFromSupplier.setSelectedIndex(0);
			cmbToSupplier.setSelectedIndex(cmbToSupplier.getModel().getSize() - 1);
		}
	}

	/**
	 * Enables or disables Purchase order selection and loads its data
	 * @param enabled true to enable purchase order selection, false to disable
	 */
	private void setPurchaseOrderSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromPurchaseOrder.clearField();
			cmbToPurchaseOrder.clearField();
		}
		cmbFromPurchaseOrder.setEnabled(enabled);
		cmbToPurchaseOrder.setEnabled(enabled);
		if (enabled) {
			// Purchase orders are reloaded each time the range is enabled and, unlike suppliers,
			// are not scoped to the stockroom.
			cmbFromPurchaseOrder.refresh();
			cmbToPurchaseOrder.refresh();
			// Same first-to-last default as the supplier range.
			cmbFromPurchaseOrder.setSelectedIndex(0);
			cmbToPurchaseOrder.setSelectedIndex(cmbToPurchaseOrder.getModel().getSize() - 1);
		}
	}
	
	/**
	 * Enables or disables time selection 
	 * @param enabled false to disable time selection, true to enable it
	 */
	private void setTimeSelectionEnabled(boolean enabled) {
		// Cleared fields are not read later: actionOk takes the times only while All times is
		// unticked.
		if (!enabled) {
			dfFromTime.clearField();
			dfToTime.clearField();
		}
		dfFromTime.setEnabled(enabled);
		dfToTime.setEnabled(enabled);
		if (enabled) {
			Calendar cal = Calendar.getInstance();
			// HOUR is the 12-hour field, so together with AM_PM set to AM this gives 06:00:00.000
			// today.
			cal.set(Calendar.HOUR, 6);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			cal.set(Calendar.AM_PM, Calendar.AM);
			dfFromTime.setTime(new Time(cal.getTime().getTime()));
			// A fresh Calendar gives the current time as the upper end, e.g. enabled at 14:20 the
			// range is 06:00 to 14:20; before 06:00 the from time is later than the to time and
			// actionOk shows msgMaxTime1.
			cal = Calendar.getInstance();
			dfToTime.setTime(new Time(cal.getTime().getTime()));
		}
	}
	/**
	 * Enables or disables Product selection
	 * @param enabled
	 */
	private void setProductSelectionEnabled(boolean enabled) {
		// Unlike the other helpers, enabling neither clears nor preloads products; only the group
		// filter is set.
		srfFromProduct.setEnabled(enabled);
		srfToProduct.setEnabled(enabled);
		if (enabled) {
			// If either group box has no selection the product filters are left as they were.
			if(cmbFromProductGroup.getSelectedItem() == null ||  cmbToProductGroup.getSelectedItem() == null);
			else{
			// Both product fields are filtered to the group chosen in the from-group box;
			// cbAllProducts can be unticked only when both group boxes hold that same group.
			srfFromProduct.setFilterForProductGroup(((ProductGroup)cmbFromProductGroup.getSelectedItem()).getID());
			srfToProduct.setFilterForProductGroup(((ProductGroup)cmbFromProductGroup.getSelectedItem()).getID());
			}
		} else {
			// Disabling reloads the group lists, replaces the group filter with -1 and then clears
			// both product fields.
			cmbFromProductGroup.refresh();
			cmbToProductGroup.refresh();
			srfFromProduct.setFilterForProductGroup(-1);
			srfToProduct.setFilterForProductGroup(-1);
			srfFromProduct.clearField();
			srfToProduct.clearField();
		}			
	}
	
	/**
	 * Checks if cbAllProducts must be selected and enabled
	 */
	public void checkProductGroupSelection() {
		// Select cbAllProducts and enable it only if cmbFromProductGroup and cmbToProductGroup have the same selection
		if(cmbFromProductGroup.getSelectedItem() == null || cmbToProductGroup.getSelectedItem() == null) return;
		else {
			// Any change of group range resets products to All and disables the product fields, so
			// a product range chosen for an earlier group is dropped; from A to A enables the box,
			// from A to C leaves it disabled.
			cbAllProducts.setSelected(true);
		cbAllProducts.setEnabled(cmbFromProductGroup.getSelectedItem().equals(cmbToProductGroup.getSelectedItem()));
		setProductSelectionEnabled(false);
		} 
	}

	/**
	 * Enables or disables Product group selection
	 * @param enabled
	 */
	private void setProductGroupSelectionEnabled(boolean enabled) {
		// Clears before disabling, as the other range helpers do.
		if (!enabled) {
			cmbFromProductGroup.clearField();
			cmbToProductGroup.clearField();
		}
		cmbFromProductGroup.setEnabled(enabled);
		cmbToProductGroup.setEnabled(enabled);
		if (enabled) {			
			// Widest group range, first and last item; cbAllProducts is then enabled only when
			// both ends have the same ID, e.g. a list holding a single group.
			cmbFromProductGroup. setSelectedIndex(0);
			cmbToProductGroup. setSelectedIndex(cmbToProductGroup.getModel().getSize() - 1);	
            ProductGroup fromPD = (ProductGroup)cmbFromProductGroup.getSelectedItem();
            ProductGroup toPD = (ProductGroup)cmbToProductGroup.getSelectedItem();
			if(fromPD.getID()==toPD.getID()){
				cbAllProducts.setEnabled(true);
			}else{cbAllProducts.setEnabled(false);
			}
		}
		// The setting is read from the server again; if the read fails the earlier value stays,
		// and that value starts at -1.
		try {
		    ssUseStockRoomLocationArea = ProxyAppServer.getInstance().getIntegerSettingValue("USESTOCKROOMLOCATIONAREA");
		} catch ( Exception e) { }
		// Reloads the area list restricted to the selected stockroom's ID, only when the area
		// setting is on and a stockroom is selected.
		if(ssUseStockRoomLocationArea==1 && cmbStockroom.getSelectedItem() != null){
			SelectionCriteria sc = new SelectionCriteria();
			// The list is reloaded for the selected stockroom and the current choice is kept.
			Object area = cmbAreaCode.getSelectedItem();
			sc.addCondition("sl.stockroom_id", 1,Long.valueOf(((StockRoom)cmbStockroom.getSelectedItem()).getID()),9);
			cmbAreaCode.refresh(sc, true);
			cmbAreaCode.setSelectedItem(area);
		}
	}

	
	/**
	 * Checks if cbAllTimes must be selected and enabled
	 */
	public void checkDateSelection() {
	//if the same dates are selected, enable cbAllTimes
		cbAllTimes.setSelected(true);
		// All times is forced on and disabled first, then enabled again only when both dates are
		// set and on the same day; a span of several days always uses all times.
		cbAllTimes.setEnabled(false);
		setTimeSelectionEnabled(false);
		// With a missing date the box stays disabled; actionOk then reports the missing date.
		if(dfFromDate.getDate() == null || dfToDate.getDate() == null) return;
		else cbAllTimes.setEnabled(dfFromDate.getDate().equals(dfToDate.getDate()));
	}

	
	/**
	 * Creates all components, registers their listeners, lays out mainPanel and applies defaults;
	 * fillDefaults must come last because it touches nearly every field created here.
	 */
	public void initializeMainPanel() throws Exception {
		// The bundle must be loaded before any label text below is read.
		res = ABSResourceBundle.getBundle("ReportStockReceptionForm_Res");
		// GUI
		lblMainSelection = new JABSFaddingLabel();
		lblMainSelection.setText(res.getString("lblMainSelection_Text"));
		
		lblReportType = new JLabel();
        lblReportType.setText(res.getString("lblReportType_Text"));
        // The property listener reacts to report type changes and, once per type, adds the action
        // listeners that reload the area list.
        btnGroupReportType = (new ReportTypeRBBtnGroup()).createABSRBBtnGroup();
        btnGroupReportType.addPropertyChangeListener(new MyRBChangeListener());
		
		// Read early so the area combo is created below only under the current setting.
		try {
		    ssUseStockRoomLocationArea = ProxyAppServer.getInstance().getIntegerSettingValue("USESTOCKROOMLOCATIONAREA");
		} catch ( Exception e) { }
        
		lblStockroom = new JLabel();
		lblStockroom.setText(res.getString("lblStockroom_Text"));
		cmbStockroom = StockRoomComboBox.createComboBox();
		cmbStockroom.refreshCurrentBU();
		cmbStockroom.setNotNull(true);
		cmbStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		// Changing stockroom reloads the area list for it and resets the choice to the All entry
		// whose text is msgAll.
		cmbStockroom.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    ssUseStockRoomLocationArea = ProxyAppServer.getInstance().getIntegerSettingValue("USESTOCKROOMLOCATIONAREA");
                } catch (Exception e1) { }
                if(ssUseStockRoomLocationArea==1){
                    SelectionCriteria sc = new SelectionCriteria();
                    sc.addCondition("sl.stockroom_id", 1,Long.valueOf(((StockRoom)cmbStockroom.getSelectedItem()).getID()),9);
                    cmbAreaCode.refresh(sc, true);
                    // Selects the All entry by its text; actionOk recognises this same text and
                    // turns it into the full area range.
                    cmbAreaCode.setSelectedItem(res.getString("msgAll"));
                }
            }
        });
        
		try {
            ssUseStockRoomLocationArea = ProxyAppServer.getInstance().getIntegerSettingValue("USESTOCKROOMLOCATIONAREA");
        } catch ( Exception e) { }
        // With the area setting off, the area label and combo stay null, and the layout below
        // skips their row as well.
        if(ssUseStockRoomLocationArea==1){
            lblAreaCode  = new JLabel();
            lblAreaCode.setText(res.getString("lblAreaCode_Text"));
            cmbAreaCode = AreaComboBox.createComboBox();
            cmbAreaCode.setNotNull(true);
            cmbAreaCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		}
        
		lblFromDate = new JLabel();
		lblFromDate.setText(res.getString("lblFromDate_Text"));
		dfFromDate = new JABSDateField();
		dfFromDate.setNotNull(true);
		rdFromDate = new JABSRedisplayDate();
		rdFromDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		rdFromDate.setRedisplayFor(dfFromDate);

		lblToDate = new JLabel();
		lblToDate.setText(res.getString("lblTo"));
		dfToDate = new JABSDateField();
		dfToDate.setNotNull(true);
		rdToDate = new JABSRedisplayDate();
		rdToDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		rdToDate.setRedisplayFor(dfToDate);

		lblFromTime = new JLabel();
		lblFromTime.setText(res.getString("lblFromTime_Text"));
		dfFromTime = new JABSTimeField();
		dfFromTime.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		dfFromTime.setStepMinute(1);

		lblToTime = new JLabel();
		lblToTime.setText(res.getString("lblTo"));
		dfToTime = new JABSTimeField();
		dfToTime.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		dfToTime.setStepMinute(1);

		cbAllTimes = new JABSCheckBox();
		cbAllTimes.setText(res.getString("lblAll"));
		// Ticking All times disables the time fields; unticking fills them again with 06:00 and
		// the current time.
		cbAllTimes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setTimeSelectionEnabled(!cbAllTimes.isSelected());
			}
		});
		
		lblFromWorkstation = new JLabel();
		lblFromWorkstation.setText(res.getString("lblFromWorkstation_Text"));
		cmbFromWorkstation = WorkstationComboBox.createComboBox();
		cmbFromWorkstation.setNotNull(true);
        cmbFromWorkstation.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToWorkstation = new JLabel();
		lblToWorkstation.setText(res.getString("lblTo"));
		cmbToWorkstation = WorkstationComboBox.createComboBox();
		cmbToWorkstation.setNotNull(true);
        cmbToWorkstation.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        // linkFromToField ties each from/to pair through the base dialog; it is applied to
        // workstations, purchase orders, suppliers, product groups and products, but not to dates
        // or times.
        linkFromToField(cmbFromWorkstation, cmbToWorkstation);

		cbAllWorkstations = new JABSCheckBox();
		cbAllWorkstations.setText(res.getString("lblAll"));
		cbAllWorkstations.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setWorkstationSelectionEnabled(!cbAllWorkstations.isSelected());
			}
		});
		
		lblFromPurchaseOrder = new JLabel();
		lblFromPurchaseOrder.setText(res.getString("lblFromPurchaseOrder_Text"));
		cmbFromPurchaseOrder = PurchaseOrderComboBox.createComboBox();
		cmbFromPurchaseOrder.setNotNull(true);
		cmbFromPurchaseOrder.setOptimiseCombo(true);
        cmbFromPurchaseOrder.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToPurchaseOrder = new JLabel();
		lblToPurchaseOrder.setText(res.getString("lblTo"));
		cmbToPurchaseOrder = PurchaseOrderComboBox.createComboBox();
		cmbToPurchaseOrder.setNotNull(true);
		cmbToPurchaseOrder.setOptimiseCombo(true);
        cmbToPurchaseOrder.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        linkFromToField(cmbFromPurchaseOrder, cmbToPurchaseOrder);

		cbAllPurchaseOrders = new JABSCheckBox();
		cbAllPurchaseOrders.setText(res.getString("lblAll"));
		cbAllPurchaseOrders.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setPurchaseOrderSelectionEnabled(!cbAllPurchaseOrders.isSelected());
			}
		});
		
		lblFromSupplier = new JLabel();
		lblFromSupplier.setText(res.getString("lblFromSupplier_Text"));
		cmbFromSupplier = SupplierComboBox.createComboBox();
		cmbFromSupplier.setNotNull(true);
		cmbFromSupplier.setOptimiseCombo(true);
        cmbFromSupplier.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToSupplier = new JLabel();
		lblToSupplier.setText(res.getString("lblTo"));
		cmbToSupplier = SupplierComboBox.createComboBox();
		cmbToSupplier.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToSupplier.setNotNull(true);
		cmbToSupplier.setOptimiseCombo(true);
        
        linkFromToField(cmbFromSupplier, cmbToSupplier);

		cbAllSuppliers = new JABSCheckBox();
		// Suppliers use their own All label key, while the workstation, purchase order and time
		// ranges share lblAll.
		cbAllSuppliers.setText(res.getString("cbAllSuppliers_Text"));
		cbAllSuppliers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setSupplierSelectionEnabled(!cbAllSuppliers.isSelected());
			}
		});
		
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
		
		lblShowBy = new JLabel();
        lblShowBy.setText(res.getString("lblShowBy_Text"));
        // No listener here: the show-by choice is read only in actionOk.
        btnGroupShowBy = (new ShowByRBBtnGroup()).createABSRBBtnGroup();
		
        cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));
      
		lblProductSelection = new JABSFaddingLabel();
        lblProductSelection.setText(res.getString("lblProductSelection"));
        cmbFromProductGroup = ProductGroupComboBox.createComboBox();
		cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromProductGroup.setOptimiseCombo(true);
		// Both group combos call checkProductGroupSelection, so changing either end resets the
		// product range to All.
		cmbFromProductGroup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
			    checkProductGroupSelection();
			}
		});
		
		cmbToProductGroup = ProductGroupComboBox.createComboBox();
		cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToProductGroup.setOptimiseCombo(true);
		cmbToProductGroup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
			    checkProductGroupSelection();
			}
		});
		linkFromToField(cmbFromProductGroup, cmbToProductGroup);
	   
		cbAllProducts = new JABSCheckBox();
	    cbAllProducts.setText(res.getString("cbAllProducts"));
	    // Unticking enables the product fields with the group filter; ticking clears them and
	    // reloads the group lists.
	    cbAllProducts.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			setProductSelectionEnabled(!cbAllProducts.isSelected());
		}
	    });
	    
		cbAllProductGroups = new JABSCheckBox();
		// Uses the same text key as cbAllProducts.
		cbAllProductGroups.setText(res.getString("cbAllProducts"));
		cbAllProductGroups.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
			}
		});
	    
	    lblFromProductGroup = new JLabel();
	    lblFromProductGroup.setText(res.getString("lblFromProdGroup"));
	    lblFromProduct = new JLabel();
	    lblFromProduct.setText(res.getString("lblFromProduct"));
	    srfFromProduct = new JABSProductSearchField();
	    srfFromProduct.setNotNull(true);
	    // Both product fields get the same search setup: type 'B', five allowed merchandise types,
	    // searching for not existing products allowed and the active filter switched off.
	    srfFromProduct.setType('B');
	    srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
	    srfFromProduct.setSearchForNotExisting(true);
	    srfFromProduct.setFilterForActive(false);
	    srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	    lblToProductGroup = new JLabel();
	    lblToProductGroup.setText(res.getString("lblToProdGroup"));
	    lblToProduct = new JLabel();
	    lblToProduct.setText(res.getString("lblToProduct"));
	    srfToProduct = new JABSProductSearchField();
	    srfToProduct.setNotNull(true);
	    srfToProduct.setType('B');
	    srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
	    srfToProduct.setSearchForNotExisting(true);
	    srfToProduct.setFilterForActive(false);
	    srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	    
	    linkFromToField(srfFromProduct, srfToProduct);
			
	
		// main panel
		mainPanel = new ABSGridBagPanel();
		// now add components to main panel
		int row = 1;
		// A row advances only on the component placed with row++, so the components before it
		// share that grid row; labels use columns 1 and 5, from fields 2, to fields 6 and All
		// boxes 9, as passed.
		mainPanel.addFilledComponent(lblMainSelection, row++, 1, 9, 1, 2);
		// The two report type buttons sit side by side on one row.
		mainPanel.addComponent(btnGroupReportType.getRBButton(ReportStockReceptionForm.ReportTypeRBBtnGroup.RECEIVEDITEMSFROMSUPPLIER), row, 2, 3, 1);
		mainPanel.addComponent(btnGroupReportType.getRBButton(ReportStockReceptionForm.ReportTypeRBBtnGroup.TAKENOUTOFCIRC), row++, 6, 3, 1);
		// stockroom
		mainPanel.addComponent(lblStockroom, row, 1);
		mainPanel.addComponent(cmbStockroom, row++, 2, 3, 1);
		// Read again so the area row is laid out only when the combo was created above under the
		// same setting.
		try {
            ssUseStockRoomLocationArea = ProxyAppServer.getInstance().getIntegerSettingValue("USESTOCKROOMLOCATIONAREA");
        } catch ( Exception e) { }
		if(ssUseStockRoomLocationArea==1){
		    mainPanel.addComponent(lblAreaCode, row, 1);
	        mainPanel.addComponent(cmbAreaCode, row++, 2, 3, 1);
		}
		// from date
		mainPanel.addComponent(lblFromDate, row, 1);
		mainPanel.addComponent(dfFromDate, row, 2,1,1);
		mainPanel.addComponent(rdFromDate, row, 3,2,1);
		// to date
		mainPanel.addComponent(lblToDate, row, 5);
		mainPanel.addComponent(dfToDate, row, 6,1,1);
		mainPanel.addComponent(rdToDate, row++, 7,2,1);
		// from time
		mainPanel.addComponent(lblFromTime, row, 1);
		mainPanel.addComponent(dfFromTime, row, 2, 3, 1);
		// to time
		mainPanel.addComponent(lblToTime, row, 5);
		mainPanel.addComponent(dfToTime, row, 6, 3, 1);
		mainPanel.addComponent(cbAllTimes, row++, 9, 1, 1);
		// from workstation
		mainPanel.addComponent(lblFromWorkstation, row, 1);
		mainPanel.addComponent(cmbFromWorkstation, row, 2, 3, 1);
		// to workstation
		mainPanel.addComponent(lblToWorkstation, row, 5);
		mainPanel.addComponent(cmbToWorkstation, row, 6, 3, 1);
		mainPanel.addComponent(cbAllWorkstations, row++, 9, 1, 1);
		// from purchase order
		mainPanel.addComponent(lblFromPurchaseOrder, row, 1);
		mainPanel.addComponent(cmbFromPurchaseOrder, row, 2, 3, 1);
		// to purchase order
		mainPanel.addComponent(lblToPurchaseOrder, row, 5);
		mainPanel.addComponent(cmbToPurchaseOrder, row, 6, 3, 1);
		mainPanel.addComponent(cbAllPurchaseOrders, row++, 9, 1, 1);
		// from supplier
		mainPanel.addComponent(lblFromSupplier, row, 1);
		mainPanel.addComponent(cmbFromSupplier, row, 2, 3, 1);
		// to supplier
		mainPanel.addComponent(lblToSupplier, row, 5);
		mainPanel.addComponent(cmbToSupplier, row, 6, 3, 1);
		mainPanel.addComponent(cbAllSuppliers, row++, 9, 1, 1);
		// product select panel  
	    mainPanel.addFilledComponent(lblProductSelection, row++, 1, 9, 1, 2);
	    // product group
	    mainPanel.addComponent(lblFromProductGroup, row, 1);
	    mainPanel.addComponent(cmbFromProductGroup, row, 2,3,1);
	    mainPanel.addComponent(lblToProductGroup, row, 5);
	    mainPanel.addComponent(cmbToProductGroup, row, 6, 3, 1);
	    mainPanel.addComponent(cbAllProductGroups,row++, 9, 1, 1);
	    // product
	    mainPanel.addComponent(lblFromProduct, row, 1);
	    mainPanel.addComponent(srfFromProduct, row, 2, 3, 1);
	    mainPanel.addComponent(lblToProduct, row, 5);
	    mainPanel.addComponent(srfToProduct, row, 6, 3, 1);
	    mainPanel.addComponent(cbAllProducts, row++, 9, 1, 1); 
		//  miscellaneous selection
		mainPanel.addFilledComponent(lblMiscellaneousSelection, row++, 1, 9, 1, 2);
		// The four show-by buttons stack in column 2, one per row, with cbPreview beside the
		// first.
		mainPanel.addComponent(lblShowBy, row, 1);
		mainPanel.addComponent(btnGroupShowBy.getRBButton(ReportStockReceptionForm.ShowByRBBtnGroup.STOCKROOMLOCATION), row, 2, 3, 1);
		mainPanel.addComponent(cbPreview, row++, 6, 3, 1);
		mainPanel.addComponent(btnGroupShowBy.getRBButton(ReportStockReceptionForm.ShowByRBBtnGroup.PURCHASEORDER), row++, 2, 3, 1);
		mainPanel.addComponent(btnGroupShowBy.getRBButton(ReportStockReceptionForm.ShowByRBBtnGroup.PRODUCTDAY), row++, 2, 3, 1);
		mainPanel.addComponent(btnGroupShowBy.getRBButton(ReportStockReceptionForm.ShowByRBBtnGroup.WORKORDERPERPROD), row++, 2, 3, 1);

		// fill default values
		fillDefaults();
		
	}
	       // Value of the USESTOCKROOMLOCATIONAREA setting, -1 until it has been loaded
           int ssUseStockRoomLocationArea = -1;

	/**
	 * Check if selection criteria are valid and call report
	 */
    public boolean actionOk() {
        // Every value is assigned below before the thread is built, except the area values, which
        // stay null if the setting is neither 0 nor 1.
        String stockroom;
        String areacode = null;
        String minAreaCode = null;
        String maxAreaCode = null;
        Date minDate;
        Date maxDate;
        Time minTime;
        Time maxTime;
        long minT;
        long maxT;
        long minPurchaseOrderNo;
        long maxPurchaseOrderNo;
        int minSupplier;
        int maxSupplier;
        String minWorkstation;
        String maxWorkstation;
        String fromProductGroup;
        String toProductGroup;
        String fromProduct;
        String toProduct;
        // Get selection criteria
        int reportType = btnGroupReportType.getSelectedValue();
        int showBy = btnGroupShowBy.getSelectedValue();
        // Stockroom 
        if (cmbStockroom.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgStockroom"), res.getString("msgError"),
                JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The stockroom is passed on by its code, not its ID.
        stockroom = ((StockRoom) cmbStockroom.getSelectedItem()).getCode();
        // Check if option AreaCode is selected, if in Stockroom - Stocklocation - Areacode is valid for use
        // if in Stockroom- Stocklocation - Areacode is not valid for use - areacode=false 
        try {
            // Area handling depends on the fresh setting: 1 with no area picked is an error, 1
            // with one area gives a one-area range, 1 with the All entry gives the full range, and
            // 0 sends false with the full range.
            ssUseStockRoomLocationArea = ProxyAppServer.getInstance().getIntegerSettingValue("USESTOCKROOMLOCATIONAREA");
        } catch (Exception e) { }
        if(ssUseStockRoomLocationArea==1 && cmbAreaCode.getSelectedItem() == null){
            JOptionPane.showMessageDialog(this,res.getString("msgAreaCode"), res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
            return false;
        }else{
            // Here min and max are the same area code, e.g. A1 to A1.
            if(ssUseStockRoomLocationArea==1 && cmbAreaCode.getSelectedItem() != null && !((String)cmbAreaCode.getSelectedItem()).equals(res.getString("msgAll"))){
            	areacode="true";
            	minAreaCode = (String) cmbAreaCode.getSelectedItem();
            	maxAreaCode = (String) cmbAreaCode.getSelectedItem();
            }
        }
        // The All text is matched again after the else branch, giving the full range with areacode
        // still true.
        if(ssUseStockRoomLocationArea==1 && cmbAreaCode.getSelectedItem()!=null && ((String)cmbAreaCode.getSelectedItem()).equals(res.getString("msgAll"))){
            areacode="true";
            minAreaCode = " ";
            maxAreaCode = "ZZZZZZZZZZZZ";
        }
        // With the setting off, areacode is sent as the string false together with the full range.
        if (ssUseStockRoomLocationArea==0)
        {
            areacode="false";
            minAreaCode = " ";
            maxAreaCode = "ZZZZZZZZZZZZ";
        }
        // Min date
        if (dfFromDate.getDate() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgMinimum_date"), res.getString("msgError"),
                JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The null check uses getDate, but the SQL date is what is passed on.
        minDate = dfFromDate.getSQLDate();
        // Max date
        if (dfToDate.getDate() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_date"), res.getString("msgError"),
                JOptionPane.ERROR_MESSAGE);
            return false;
        }
        maxDate = dfToDate.getSQLDate();
        // Check if minimum date is less or equals maximum
        if (minDate.compareTo(maxDate) > 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_date1"), res.getString("msgError"),
                JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Min and max time
        if (!cbAllTimes.isSelected()) {
            minTime = dfFromTime.getTime();
            maxTime = dfToTime.getTime();
            // Check if minimum time is less or equals maximum
            if (ABSUtil.compareTimes(minTime, maxTime) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxTime1"), res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // Define minimum and maximum time to look for all records
            Calendar c = Calendar.getInstance();
            c.set(1900, 11, 31, 0, 0, 0);
            minTime = new Time(c.getTime().getTime());
            c.set(2099, 11, 31, 23, 59, 59);
            maxTime = new Time(c.getTime().getTime());
        }
        // Create starting and ending time as long for selection
        Calendar c = Calendar.getInstance();
        c.setTime(minTime);
        minT = c.get(Calendar.HOUR_OF_DAY) * 10000 + c.get(Calendar.MINUTE) * 100 + c.get(Calendar.SECOND);
        c.setTime(maxTime);
        maxT = c.get(Calendar.HOUR_OF_DAY) * 10000 + c.get(Calendar.MINUTE) * 100 + c.get(Calendar.SECOND);
        // Min and max workstation
        if (!cbAllWorkstations.isSelected()) {
            if (cmbFromWorkstation.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinWorkstation"), res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minWorkstation = ((Workstation) cmbFromWorkstation.getSelectedItem()).getCode();
            if (cmbToWorkstation.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxWorkstation"), res.getString("msgError"),
                   JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxWorkstation = ((Workstation) cmbToWorkstation.getSelectedItem()).getCode();
            // Compare maximum and minimum workstation
            if (minWorkstation.compareTo(maxWorkstation) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxWorkstation1"), res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // Select all workstations
            minWorkstation = " ";
            maxWorkstation = "ZZZZZZZZZZZZ";
        }
        // Min and max purchase order		
        if (!cbAllPurchaseOrders.isSelected()) {
            if (cmbFromPurchaseOrder.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinPurchaseOrder"), res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minPurchaseOrderNo = ((PurchaseOrderHeader) cmbFromPurchaseOrder.getSelectedItem()).getPurchaseOrderNumber();
            if (cmbToPurchaseOrder.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxPurchaseOrder"), res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxPurchaseOrderNo = ((PurchaseOrderHeader) cmbToPurchaseOrder.getSelectedItem()).getPurchaseOrderNumber();
            // Compare maximum and minimum purchase orders
            if (maxPurchaseOrderNo < minPurchaseOrderNo) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxPurchaseOrder1"), res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // Select all purchase orders
            minPurchaseOrderNo = 0;
            maxPurchaseOrderNo = 999999999999L;
        }
        // Min and max Supplier
        if (!cbAllSuppliers.isSelected()) {
            if (cmbFromSupplier.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Supplier"), res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minSupplier = ((Supplier) cmbFromSupplier.getSelectedItem()).getSupplierNumber();
            if (cmbToSupplier.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Supplier"), res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxSupplier = ((Supplier) cmbToSupplier.getSelectedItem()).getSupplierNumber();
            // Compare maximum and minimum suppliers
            if (maxSupplier < minSupplier) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Supplier1"), res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // Select all suppliers
            minSupplier = 0;
            maxSupplier = 999999;
        }
        //   - product group
        if(!cbAllProductGroups.isSelected()){
            if(cmbFromProductGroup.getSelectedItem() == null){
                JOptionPane.showMessageDialog(this, res.getString("msgMinimum_ProductGroup"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
            fromProductGroup = ((ProductGroup)cmbFromProductGroup.getSelectedItem()).getCode();
            if(cmbToProductGroup.getSelectedItem() == null){
                JOptionPane.showMessageDialog(this, res.getString("msgMaximum_ProductGroup"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
            toProductGroup = ((ProductGroup)cmbToProductGroup.getSelectedItem()).getCode();
            //compare to
            if (fromProductGroup.compareTo(toProductGroup) > 0){
                JOptionPane.showMessageDialog(this, res.getString("msgMaximum_ProductGroup1") ,res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
            
        }else{
            fromProductGroup = " ";
            toProductGroup = "ZZZZZZ";
        }
        //   - product code
        if(!cbAllProducts.isSelected()){
            if(srfFromProduct.getSelectedProduct() == null){
                JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Product"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
            fromProduct = srfFromProduct.getSelectedProduct().getCode();
            if(srfToProduct.getSelectedProduct() == null){
                JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Product"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
            toProduct = srfToProduct.getSelectedProduct().getCode();
            //compare to
            if (fromProduct.compareTo(toProduct) > 0){
                JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Product1") ,res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }else{
            fromProduct = " ";
            toProduct = "ZZZZZZZZZZZZ";
        }
        //   - preview
        boolean preview = cbPreview.isSelected();
        Language language = null;
        // Descriptions use the user's language when it is marked for translation, otherwise the
        // plant's language.
        if(ABSSettings.getCurrentLanguage().isTranslateDescription())
            language = ABSSettings.getCurrentLanguage();
        else
            language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        // If the reload fails the error is reported and the language object already held still
        // supplies its code.
        try {   // Reload language from the server
            language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        String languageCode = language.getCode();
        // Create new thread and start it
        try {
            // The thread gets its own copies of the values, so edits to the dialog afterwards do
            // not change this report; true is returned before the report is produced.
            new MyThread(reportType, stockroom, areacode, minAreaCode, maxAreaCode, minDate, maxDate, minTime, maxTime,
                minT, maxT, minWorkstation, maxWorkstation, minPurchaseOrderNo, maxPurchaseOrderNo, minSupplier,maxSupplier, fromProduct,toProduct, fromProductGroup,toProductGroup,showBy,preview,languageCode).start();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            // A failure while creating or starting the thread is reported and the method returns
            // false.
            return false;
        }
        return true;
    }

    /**
     * The Thread creates the report and prints or previews it in the background.
     */
	private class MyThread extends Thread {

		// parameters
		int reportType;
		/**
		 * The times travel only as the HHMMSS numbers minT and maxT.
		 */
		String stockroom;
		String areacode;
		String minAreaCode;
		String maxAreaCode;
		 Date minDate;
		 Date maxDate;
		 long minT;
		 long maxT;
		String minWorkstation;
		String maxWorkstation;
		long minPurchaseOrderNo;
		long maxPurchaseOrderNo;
		int minSupplier;
		int maxSupplier;
		String fromProduct;
		String toProduct;
		String fromProdGroup;
		String toProdGroup;
		int showBy;
		boolean preview;
		String languageCode;

	    /**
		 * Stores all report parameters collected in the form.
		 */
        MyThread(int reportType, String stockroom,String areacode,String minAreaCode, String maxAreaCode,Date minDate,
				Date maxDate, Time minTime, Time maxTime,long minT,long maxT,String minWorkstation, String maxWorkstation, long minPurchaseOrderNo,
				long maxPurchaseOrderNo, int minSupplier, int maxSupplier,String fromProduct, String toProduct, String fromProdGroup, String toProdGroup,int showBy,boolean preview,String languageCode)
			throws RemoteException {

			// As a daemon thread it does not keep the JVM alive if the application exits while the
			// report is still running.
			setDaemon(true);
			this.reportType = reportType;
			this.stockroom = stockroom;
			this.areacode = areacode;
			this.minAreaCode = minAreaCode;
			this.maxAreaCode = maxAreaCode;
			this.minDate = minDate;
			this.maxDate = maxDate;
			this.minT = minT;
			this.maxT = maxT;
			this.minWorkstation = minWorkstation;
			this.maxWorkstation = maxWorkstation;
			this.minPurchaseOrderNo = minPurchaseOrderNo;
			this.maxPurchaseOrderNo = maxPurchaseOrderNo;
			this.minSupplier = minSupplier;
			this.maxSupplier = maxSupplier;
			this.showBy = showBy;
			this.preview = preview;
			this.languageCode = languageCode;	
			this.fromProdGroup=fromProdGroup;
	        this.toProdGroup=toProdGroup;
	        this.fromProduct=fromProduct;
	        this.toProduct=toProduct;
		}

		public void run() {

			try {
				// create new report
				String reportName = "StockReception.rpt";	
				if(reportType==1){
					if(showBy == 2) reportName = "StockReceptionPerWorkOrder.rpt";
					else if(showBy == 3) reportName = "StockReceptionPerProductDay.rpt";
					else if(showBy == 4) reportName = "StockReceptionPerProductWorkOrder.rpt";
				}
				if(reportType == 2) {
					reportName = "ReceivedItemsInStock.rpt";
				}	
				// Every parameter goes in as a string, numbers and dates through String.valueOf,
				// e.g. a java.sql.Date prints as yyyy-mm-dd and minT 60000 as 60000.
				ReportEngineNew ren = new ReportEngineNew(reportName);
				ren.setParameter("{?PARAM_STOCKROOM}",String.valueOf(stockroom));
				ren.setParameter("{?PARAM_AREA_CODE}",areacode);
				ren.setParameter("{?PARAM_MIN_AREA_CODE}",minAreaCode);
				ren.setParameter("{?PARAM_MAX_AREA_CODE}",maxAreaCode);
			    ren.setParameter("{?PARAM_MIN_DATE}",String.valueOf(minDate));
				ren.setParameter("{?PARAM_MAX_DATE}",String.valueOf(maxDate));
				ren.setParameter("{?PARAM_MIN_TIME}",String.valueOf(minT)); //Time
				ren.setParameter("{?PARAM_MAX_TIME}",String.valueOf(maxT)); //Time
				ren.setParameter("{?PARAM_MIN_WORKSTATION}",String.valueOf(minWorkstation));
				ren.setParameter("{?PARAM_MAX_WORKSTATION}",String.valueOf(maxWorkstation));
				ren.setParameter("{?PARAM_MIN_PURCHASEORDER}",String.valueOf(minPurchaseOrderNo));
				ren.setParameter("{?PARAM_MAX_PURCHASEORDER}",String.valueOf(maxPurchaseOrderNo));
				ren.setParameter("{?PARAM_MIN_SUPPLIER}",String.valueOf(minSupplier));
				ren.setParameter("{?PARAM_MAX_SUPPLIER}",String.valueOf(maxSupplier));
				ren.setParameter("{?PARAM_MIN_PRODGR}",String.valueOf(fromProdGroup));
				ren.setParameter("{?PARAM_MAX_PRODGR}",String.valueOf(toProdGroup));
				ren.setParameter("{?PARAM_MIN_PRODUCT}",String.valueOf(fromProduct));
				ren.setParameter("{?PARAM_MAX_PRODUCT}",String.valueOf(toProduct));
			    ren.setParameter("{?PARAM_LANGUAGECODE}",String.valueOf(languageCode));
				// Preview goes to the preview window, otherwise straight to the printer, both
				// through the shared PrintingEngineManager instance.
				if (!preview)
					PrintingEngineManager.getInstance().print(ren);
				else
					PrintingEngineManager.getInstance().printPreview(ren);
			} catch (Exception e) {
				// in case of an exception pass it to the exception handler
				ExceptionHandler.handle(e);	
			}
		}
	}  
  
	/**
	 *	RB Button Group for report type 
	 */
	private class ReportTypeRBBtnGroup extends ABSRBBtnGroupModel {
		
		/**
		 * Values stored in optionValues and returned by getSelectedValue; MyThread.run and
		 * MyRBChangeListener switch on them.
		 */
		public static final int RECEIVEDITEMSFROMSUPPLIER = 1;
		public static final int TAKENOUTOFCIRC = 2;

		/**
		 * Shadows the dialog's res inside this model, loading the same bundle by name.
		 */
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportStockReceptionForm_Res");
		
        ReportTypeRBBtnGroup() {

            // The arrays are index-aligned: optionValues[i] holds a value and optionText[i] its
            // button text.
            optionValues = new int [2];
            optionText = new String[2];
            optionValues[0] =RECEIVEDITEMSFROMSUPPLIER;
            optionText[0] = res.getString("rbReceivedFromSupplier_Text");
            optionValues[1] =TAKENOUTOFCIRC;
            optionText[1] = res.getString("rbTakenOutOfCirculation_Text");
        }

	}

	/**
	 *	RB Button Group for information details 
	 */
	private class ShowByRBBtnGroup extends ABSRBBtnGroupModel {
		/**
		 * Values 1 to 4 choose the report file in MyThread.run, only for report type 1.
		 */
		public static final int STOCKROOMLOCATION = 1;
		public static final int PURCHASEORDER = 2;
		public static final int PRODUCTDAY = 3;
		public static final int WORKORDERPERPROD = 4;

		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportStockReceptionForm_Res");

		ShowByRBBtnGroup() {

			// Index-aligned value and text arrays, as in the report type model.
			optionValues = new int [4];
			optionText = new String[4];
			//
			optionValues[0] = ShowByRBBtnGroup.STOCKROOMLOCATION;
			optionText[0] = res.getString("rbStockRoomLocation_Text");
			//
			optionValues[1] = ShowByRBBtnGroup.PURCHASEORDER;
			optionText[1] = res.getString("rbPurchaseOrder_Text");
			//
			optionValues[2] = ShowByRBBtnGroup.PRODUCTDAY;
			optionText[2] = res.getString("rbProductDeliveryDate_Text");
			//
			optionValues[3] = ShowByRBBtnGroup.WORKORDERPERPROD;
			optionText[3] = res.getString("rbWorkOrderPerProd_Text");
		}
	}
	
	/**
	 * Update the time selection based on date selection. cbAllTimes is selected
	 * and it is enabled only if the same dates are selected.
	 *
	 */
	public class MyDateListener implements DateChangeListener {

        /**
         * Same rule as checkDateSelection, but comparing the SQL dates.
         */
        public void dateChanged(DateChangeEvent e) {
			// Any date change resets times to All and disables the box before deciding again.
			cbAllTimes.setSelected(true);
			setTimeSelectionEnabled(false);
			cbAllTimes.setEnabled(false);
			if (dfFromDate.getSQLDate() != null && dfToDate.getSQLDate() != null) {
				// Both dates on the same day enable the box; any span of days keeps all times
				// forced.
				cbAllTimes.setEnabled(dfFromDate.getSQLDate().equals(dfToDate.getSQLDate()));
			}
        }
	}
	
	/**
	 * Enables and disables components when a ReportType radio button is selected
	 *
	 */
	private class MyRBChangeListener implements PropertyChangeListener {

        /**
         * Guard flags for the once-only action listeners below, kept in this single listener
         * instance.
         */
        private boolean receivedListenerAdded, takenOutListenerAdded;

        public void propertyChange(PropertyChangeEvent evt) {
			// Only events from the report type group are handled; other property changes are
			// ignored.
			if (evt.getSource() == btnGroupReportType)
				switch (btnGroupReportType.getSelectedValue()) {
					case ReportStockReceptionForm.ReportTypeRBBtnGroup.RECEIVEDITEMSFROMSUPPLIER:
						// Report type 1: show-by can be changed again and is reset to stockroom
						// location.
						btnGroupShowBy.setEnabled(true);
						btnGroupShowBy.setSelectedValue(ReportStockReceptionForm.ShowByRBBtnGroup.STOCKROOMLOCATION);
						try {
			                ssUseStockRoomLocationArea = ProxyAppServer.getInstance().getIntegerSettingValue("USESTOCKROOMLOCATIONAREA");
			            } catch (Exception e) { }
						// Each report type adds its listener once, and it acts only while that
						// report type is selected.
						if (!receivedListenerAdded) {
						receivedListenerAdded = true;
						btnGroupReportType.addActionListener(new ActionListener() {
				            public void actionPerformed(ActionEvent e) {
				                // Reloads the area list for the stockroom and picks the All entry,
				                // only while type 1 is selected and the setting is on.
				                if(btnGroupReportType.getSelectedValue() == ReportStockReceptionForm.ReportTypeRBBtnGroup.RECEIVEDITEMSFROMSUPPLIER && ssUseStockRoomLocationArea==1 && cmbStockroom.getSelectedItem() != null){
				                	SelectionCriteria sc = new SelectionCriteria();
				                	sc.addCondition("sl.stockroom_id", 1,Long.valueOf(((StockRoom)cmbStockroom.getSelectedItem()).getID()),9);
				                    cmbAreaCode.refresh(sc, true);
				                    cmbAreaCode.setSelectedItem(res.getString("msgAll"));
				                }
				            }
				        });
						}
						// The area combo becomes editable, starting empty.
						if(ssUseStockRoomLocationArea==1){
							cmbAreaCode.clearField();
							cmbAreaCode.setEnabled(true);
						}	
						// Purchase order and supplier ranges go back to All but can be changed.
						cbAllPurchaseOrders.setSelected(true);
						cbAllPurchaseOrders.setEnabled(true);
						setPurchaseOrderSelectionEnabled(false);
						cbAllSuppliers.setSelected(true);
						cbAllSuppliers.setEnabled(true);
						setSupplierSelectionEnabled(false);
						break;
					// Report type 2: show-by is locked to stockroom location; MyThread.run does
					// not read it for this type.
					case ReportStockReceptionForm.ReportTypeRBBtnGroup.TAKENOUTOFCIRC:
						btnGroupShowBy.setSelectedValue(ShowByRBBtnGroup.STOCKROOMLOCATION);
						btnGroupShowBy.setEnabled(false);
						try {
			                ssUseStockRoomLocationArea = ProxyAppServer.getInstance().getIntegerSettingValue("USESTOCKROOMLOCATIONAREA");
			            } catch (Exception e) { }
						if (!takenOutListenerAdded) {
						takenOutListenerAdded = true;
						btnGroupReportType.addActionListener(new ActionListener() {
				            public void actionPerformed(ActionEvent e) {
				                if(btnGroupReportType.getSelectedValue() == ReportStockReceptionForm.ReportTypeRBBtnGroup.TAKENOUTOFCIRC && ssUseStockRoomLocationArea==1 && cmbStockroom.getSelectedItem() != null){
				                	SelectionCriteria sc = new SelectionCriteria();
				                	sc.addCondition("sl.stockroom_id", 1,Long.valueOf(((StockRoom)cmbStockroom.getSelectedItem()).getID()),9);
				                    // Disabled before the refresh, so the list shows the All entry
				                    // but cannot be changed.
				                    cmbAreaCode.setEnabled(false);
				                    cmbAreaCode.refresh(sc, true);
				                    cmbAreaCode.setSelectedItem(res.getString("msgAll"));
				                }
				            }
				        });
						}
						if(ssUseStockRoomLocationArea==1){
							cmbAreaCode.clearField();
							cmbAreaCode.setEnabled(false);
						}
						// Purchase order and supplier ranges are locked on All, so actionOk sends
						// their full bounds for this report.
						cbAllPurchaseOrders.setSelected(true);
						cbAllPurchaseOrders.setEnabled(false);						
						setPurchaseOrderSelectionEnabled(false);
						cbAllSuppliers.setSelected(true);
						cbAllSuppliers.setEnabled(false);				
						setSupplierSelectionEnabled(false);
						break;
				}
		}
	}	

}
