/*
 * Swing panel that lists a customer's wearer inventory lines in a table and lets the user filter
 * them, edit them through a dialog, delete them and build work orders from the selected rows.
 * getCollection asks the app server's garment manager for short inventory rows, each an ArrayList
 * read by fixed column index, using customerID, onlyActive, the radio-group mode in select,
 * showPrice and an optional wearer number. The header controls change those fields and reload
 * through populateLastSelectionCriteria. Selection changes drive refreshButtons.
 * actionGenerateWorkOrders turns the selected rows into WearerInventory objects and opens
 * GenerateWorkOrderForm, and processStarted and processFinished react to a running process.
 */
package obvatia.forms.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.customer.GenericPriceCellRenderer;
import obvatia.models.garment.WearersInventoryTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Implements ListSelectionListener so that every selection change reaches valueChanged, and
 * ABSProcessListener so that processStarted and processFinished can disable the generate button
 * and then reload the grid.
 */
public class WearersInventoryTable
	extends JABSTablePanel
            implements ListSelectionListener, ABSProcessListener
{
    /**
     * If this is read before field initializers have run, it is still null, which is why several
     * methods load the bundle again when they find res null.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("Wearer_Res");
    ABSResourceBundle res2 = ABSResourceBundle.getBundle("Buttons_Res");

    /**
     * Passed to the server as the customer filter, and stays 0 until setCustomerID stores a real
     * customer.
     */
    private long customerID = 0;
    /**
     * Set only by MyItemListener from the "only active" checkbox. createAddToolPanel selects that
     * checkbox, so the listener normally leaves this true.
     */
    private boolean onlyActive;
    protected javax.swing.JCheckBox cbOnlyShowActive;
    private Customer cust;
    private WearerEmployment we;
    private JABSPresentationObject parentDataEntryForm;
    /**
     * When greater than 0, getCollection adds a wearerNumber condition to the query. A value of 0
     * or less lists the whole customer.
     */
    long wearerNr;
    private ABSRBBtnGroup rbAll;
    /**
     * Radio value minus one: 0 for all inventories, 1 for not completed, 2 for not completed free
     * or extra. getCollection and GenerateWorkOrderForm read it as two booleans, select == 1 and
     * select == 2.
     */
    private int select = 0;
    /**
     * Rebuilt by determineSelectedRows on every call. It holds the model-row ArrayLists of the
     * current selection.
     */
    protected ArrayList selectedRows = null;
    JABSButton btnGenerateWO;
    private boolean hasStockRoom = false;
    /**
     * Read before AllRBBtnGroup is constructed, because it decides whether the radio group has two
     * or three options.
     */
    boolean allowFreeInventorySetting = false;
    GenerateWorkOrderForm dialogGenerateWorkOrder;
    protected JCheckBox cbShowPrice;
    private boolean showPrice;
    /**
     * Static, so the value is shared by every instance, and the last createHeaderPanel to run sets
     * it for all of them.
     */
    private static boolean wearerInvPrice = false;
    /**
     * The values 3 and 5 hide the price checkbox in setCustomer.
     */
    private int garmentRentSpecif;
    private GenericPriceCellRenderer gpCellRenderer;
    private boolean inactiveCustomer = false;
    /**
     * Read only when the edit dialog builds its JWearerInventory, so it must be set before that
     * dialog is first created to have any effect.
     */
    private boolean openFromContract;
    
    public WearersInventoryTable(JABSPresentationObject parentDataEntryForm)
    {
    	   // 127 is 0x7F, so bit 0x10 is set and populateLastSelectionCriteria takes the
    	   // superclass path: 127 & 0x10 = 16, which is not zero.
    	   this(parentDataEntryForm, 127);
    }
    
    public WearersInventoryTable(JABSPresentationObject parentDataEntryForm,int config)
    {
	  	
    	super(true,config,false,true,true,false);
		setTitle(res.getString("Wearers_Inventory1"));
        // With no parent object, populateLastSelectionCriteria and MyItemListener skip reloading,
        // so the checkboxes can change before a customer is attached without querying the server.
        setParentObject(null);
		setDelFromDatabase(true);
		setTitleFont(UIManager.getFont("FaddingLabel.font"));
		this.parentDataEntryForm = parentDataEntryForm;
		setOneFaddingLabel();
		// Several rows can be selected so that work orders can cover many inventory lines. Modify
		// and delete are still limited to exactly one row by refreshButtons.
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.getSelectionModel().addListSelectionListener(this);
        

    }

	public ArrayList getHeaderForPrint()
	{
		ArrayList header = new ArrayList();
		// Assumes the parent object is a Customer. The printed header carries the customer number
		// and name plus the state of the only-active checkbox.
		Customer cust = (Customer)getParentObject();

		header.add(new ABSPrintGridHeaderRow(res.getString("Customer"), Long.valueOf(cust.getNumber()), cust.getName()));
		header.add(new ABSPrintGridHeaderRow(res.getString("Only_Active1"), Boolean.valueOf(cbOnlyShowActive.isSelected())));
		return header;
	}


	protected void createHeaderPanel()
	{
		headerPanel = null;

		try
		{
			// Must be read before AllRBBtnGroup is built below. If the read throws, the flag stays
			// false and the group offers only two options.
			allowFreeInventorySetting = ProxyAppServer.getInstance().getBooleanSettingValue("ALLOWFREEINVENTORY");
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}

		JLabel lblSelect = new JLabel();
		lblSelect.setText("Select");
		headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		headerPanel.add(lblSelect);
		rbAll = new AllRBBtnGroup().createABSRBBtnGroup();
		// The selection is made before the change listener is attached, so this initial choice
		// does not start a refresh. Value 1 corresponds to select = 0, which is set a few lines
		// below.
		rbAll.setSelectedValue(1);
		rbAll.addPropertyChangeListener(new AllChangeListener());
		headerPanel.add(rbAll.getRBButton(1));
		headerPanel.add(rbAll.getRBButton(2));

		if (allowFreeInventorySetting)
		{
			headerPanel.add(rbAll.getRBButton(3));
		}

		select = 0;

		// Both settings are only stored here. setCustomer uses them to decide whether the price
		// checkbox is shown.
		wearerInvPrice = ProxyAppServer.getInstance().getBooleanSettingValue("WEARERINVENTPRICE");
		garmentRentSpecif = ProxyAppServer.getInstance().getIntegerSettingValue("GARMENTRENTSPECIFICATION");
		cbShowPrice = new JCheckBox(res.getString("cbShow_Price"));
		cbShowPrice.addItemListener(new MyShowPriceItemListener());
		headerPanel.add(cbShowPrice);
	}

	// Toolbar button for generating inset orders, only offered when the stock room module is present
	protected ArrayList getButtonsToolBarSpecial() {
		
		// If the module check throws, hasStockRoom stays false, so no generate button is created
		// and btnGenerateWO remains null; refreshButtons checks for that null.
		try {
			hasStockRoom = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), 
					"MAG");
			
		} catch (Exception e) {
			
			ExceptionHandler.handle(e);
		}
		
		if (hasStockRoom == false) {
			
			return null;
		
		} else {
			
			// The resource bundle is loaded again when this runs before the field initializer has
			// assigned it.
			if (res == null) {
				
				res = ABSResourceBundle.getBundle("Wearer_Res");
			
			}
			
			ArrayList listToolBar = new ArrayList();
			
			btnGenerateWO = new JABSButton(true);
			btnGenerateWO.setText(res.getString("btnGenerateInsetOrder_Text"));
			btnGenerateWO.setToolTipText(res.getString("toolTipGenerateWO"));
			btnGenerateWO.setTABTraverseable(false);
			btnGenerateWO.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif"));
			btnGenerateWO.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					
					actionGenerateWorkOrders();
				
				}
				
			});
			
			listToolBar.add(btnGenerateWO);
			
			return listToolBar;
		
		}
	
	}
	
	protected void configureTable()
	{
		// Column 0 colours the whole cell by the row's inactive date. Columns 3, 4 and 9 share one
		// renderer that shades each cell by its own flag column.
		table.setCellRenderer(0, new MyColorCellRenderer());
		InactiveCellRenderer icr = new InactiveCellRenderer();
		table.setCellRenderer(3, icr);
		table.setCellRenderer(4, icr);
		table.setCellRenderer(9, icr);		
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception
	{
		// The wearer condition is added to the result of makeCopy, not to the conditions the
		// caller passed in. When conditions is null and no wearer number is set, sc stays null.
		SelectionCriteria sc = conditions==null?null:(SelectionCriteria)conditions.makeCopy();
		if(wearerNr>0)
		{
			if(sc==null)
				sc = new SelectionCriteria();
			sc.addCondition("wearerNumber",1,Long.valueOf(wearerNr),9);
		}

		// select maps to the two booleans: the "not completed" option gives select 1, so the first
		// flag is true; the free/extra option gives select 2, so the second flag is true; "all"
		// leaves both false.
		return ProxyAppServer.getInstance().getGarmentMgr().getShortWearerInventoryForCustomer(customerID,
                                                    onlyActive, sc, select == 1, select == 2, showPrice);
    }
    protected String getColumnsThatNeedsToLoadAlways(){		
    	   // A list of model column indexes that starts with a comma. The renderers in this class
    	   // read 23, 51, 52 and 53 from it.
    	   return ",0,1,2,3,4,5,6,7,8,15,17,23,28,29,36,40,51,52,53,54,55,56,59,60,67,68,69";
    }

        /**
         * Allows a delete only when a row is selected, the row's circulating inventory at index 7
         * is zero, and the work-order lines for the id at index 41 hold no positive amount for the
         * row's product, size and finishing method.
         */
        protected boolean actionsBeforeDelete(Object obj)
	{
	   	if (table.getSelectedRow() >= 0 && tableModel.getRowCount() > 0 )
        {
	        ArrayList wi = (ArrayList)obj;
	        
	        if (((Integer)wi.get(7)).intValue() > 0) {
	        	
	        	JOptionPane.showMessageDialog(this,
                    res.getString("There_are_still1"),
	                    res.getString("Warning"), JOptionPane.WARNING_MESSAGE);
	        	return false;
	        
	        }

	        List<WorkOrderLine>workOrdersLines = null;
	       
	        try {
	        
	            // If this lookup throws, the error is shown and workOrdersLines stays null, so the
	            // delete is then allowed.
	            workOrdersLines = ProxyAppServer.getInstance().getGarmentMgr().getWorkOrderLinesAmounts((Long)wi.get(41));
	        
	        } catch (Exception e) {
	        	
	        	ExceptionHandler.handle(e);
	        }
	        
	        if (workOrdersLines != null && workOrdersLines.size() > 0) {
	        	
	        	int amnt = 0;
	 	       Product p = new Product(((Long)wi.get(55)).longValue());
    	       SizeDefinition sd = new SizeDefinition(((Long)wi.get(56)).longValue());
    	       FinishingMethod fm = new FinishingMethod(((Long)wi.get(57)).longValue());
    	       
    	       // The amount is checked with the flag true first and with false only when the first
    	       // result is not positive. For example, 0 with true and then 3 with false still
    	       // blocks the delete.
    	       amnt= JWearer.getAmountFromWorkOrderLines(workOrdersLines, p, sd, fm, true);
    	      
    	       boolean bool = amnt > 0?true:false;
    	       
    	       if (!bool) {
    	    	   
    	    	   amnt= JWearer.getAmountFromWorkOrderLines(workOrdersLines, p, sd, fm, false);
    	       }
    	       
    	       bool = amnt > 0?true:false;
	 	       
	 	       if (bool) {
	 	       		JOptionPane.showMessageDialog(this,
	 	       				res.getString("msgThere_are_still"),
	                    res.getString("Warning"), JOptionPane.WARNING_MESSAGE);
	 	       		return false;
	 	    	   
	 	    	   
	 	       } else {
	 	    	   
	 	    	   return true;
	 	       }
	        } else {
	        	return true;
	        }
        }
		// Reached when no row is selected or the model is empty, so nothing is deleted.
		return false;
	}
	
	public void deleteRecord(long id) throws Exception
	{
		ProxyAppServer.getInstance().getGarmentMgr().deleteWearerInventory(id);
	}

	public void setCustomerID(long custID, boolean inactiveCustomer) 
	{
        customerID = custID;
        // Stored for the adjustToolbarButtons calls made from setCustomer, MyItemListener and
        // refreshButtons.
        this.inactiveCustomer=inactiveCustomer;
	}
	 public void setCustomer(Customer customer)
        {
                cust = customer;
                // Missing first-issue and quality grades are taken from the customer selected in
                // the parent JWearers form. The parent form is assumed to be a JWearers.
                if(((JWearers)parentDataEntryForm)!=null && ((JWearers)parentDataEntryForm).srfCustomer.getSelectedCustomer() != null)
                {
                	if(cust.getFirstIssueGrade() == null)
                		cust.setFirstIssueGrade(((JWearers)parentDataEntryForm).srfCustomer.getSelectedCustomer().getFirstIssueGrade());
                	if(cust.getQualityGrade() == null)
                		cust.setQualityGrade(((JWearers)parentDataEntryForm).srfCustomer.getSelectedCustomer().getQualityGrade());

                }
                if (dataEntryDialog != null)
                {
                    ((WearerInventoryDialog)dataEntryDialog).setCustomer(customer);
                }

                // Example: garmentRentSpecif 4 with the price setting on shows the checkbox, while
                // 3 or 5 hides it. Clearing the checkbox here fires MyShowPriceItemListener when
                // it was checked, which resets showPrice and reloads.
                if (wearerInvPrice && garmentRentSpecif != 3 && garmentRentSpecif != 5) {
                	cbShowPrice.setVisible(true);
                	cbShowPrice.setSelected(false);
                	if (cust != null) {
                		Currency c = cust.getCurrency();

                		if (c != null) {
                			// The price column renderer uses the customer currency's decimal
                			// places, and is installed only when the customer has a currency.
                			table.setCellRenderer(41, new AmountCellRenderer(c.getDecimals()));
                		}
                	}
                	
                } else {
                	cbShowPrice.setVisible(false);
                }        
                adjustToolbarButtons(inactiveCustomer);
     }

        public void setRedisplayFields(Customer customer,WearerEmployment we)
        {
                cust = customer;
                this.we = we;
                // Forwards to the existing dialog. Without one, it builds a dialog through
                // createDataEntryDialog and passes the values to that dialog.
                if(dataEntryDialog!=null)
                    ((WearerInventoryDialog)dataEntryDialog).setRedisplayFields(cust,we);
		else
                {
                    try
                    {
				WearerInventoryDialog id = (WearerInventoryDialog)createDataEntryDialog();
				id.setRedisplayFields(customer,we);
                    }
                    catch(Exception e1)
                    {
                        ExceptionHandler.handle(e1);
                    }
                }
     }

     protected boolean actionsBeforeAdd()
     {
       int viewRow = table.getSelectedRow();
        // The view row is converted to the model row so that sorting does not pick the wrong
        // record; -1 means nothing is selected.
        int row = table.convertViewRowToModelRow(viewRow);
        if (row == -1)
        {
            JOptionPane.showMessageDialog(this,
                res.getString("There_is_no_row"),
                res.getString("Warning"), JOptionPane.WARNING_MESSAGE);
            return false;
        }
        ArrayList wi = (ArrayList)tableModel.getObjectAt(row);

        // load the wearer employment of the selected row directly
        try {
        	// Index 41 of the row holds the wearer employment id. If loading it fails, the stack
        	// trace is printed and the add is cancelled.
        	WearerEmployment we = (WearerEmployment)ProxyAppServer.getInstance().getGarmentMgr().getWearerEmployment((Long)wi.get(41));
        	setRedisplayFields(cust, we);
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        	return false;
        }        
        return true;
    }
	
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		// setCustomer runs before setRedisplayFields, so the presentation object knows the
		// customer when the employment fields are shown.
		WearerInventoryDialog wid = new WearerInventoryDialog(getAccessLevel(),tableModel);
		wid.setCustomer(cust);
		wid.setRedisplayFields(cust,we);
		return wid;
	}
	

	protected void createAddToolPanel()
	{

		if (res == null)
		{
			res = ABSResourceBundle.getBundle("Wearer_Res");
		}

		addToolPanel = new JPanel();

		// The listener is attached before setSelected(true), so that initial selection reaches
		// MyItemListener and sets onlyActive.
		cbOnlyShowActive = new JCheckBox(res.getString("Show_Only_ActiveW"));
		cbOnlyShowActive.addItemListener(new MyItemListener());
		cbOnlyShowActive.setSelected(true);
		addToolPanel.add(cbOnlyShowActive);
	}

	protected IABSTableModel initTableModel()
	{
		return new WearersInventoryTableModel();
	}

	protected TableColumnModel initTableColumnModel()
	{
		TableColumnModel tcm = new DefaultTableColumnModel();

		// Each TableColumn takes a model index and a width. Model indexes 0 to 10 and 15 are
		// shown, and the other model columns are kept only in the row data.
		tcm.addColumn(new TableColumn(0, 65));
		tcm.addColumn(new TableColumn(1, 140));
		tcm.addColumn(new TableColumn(2, 30));
		tcm.addColumn(new TableColumn(3, 75));
		tcm.addColumn(new TableColumn(4, 50));
		tcm.addColumn(new TableColumn(5, 100));
		tcm.addColumn(new TableColumn(6, 50));
		tcm.addColumn(new TableColumn(7, 75));
		tcm.addColumn(new TableColumn(8, 150));
                tcm.addColumn(new TableColumn(9, 100));
		tcm.addColumn(new TableColumn(10, 150));
		tcm.addColumn(new TableColumn(15, 75));

		return tcm;
	}

	/**
	 * Edit dialog that wraps a JWearerInventory. It forwards the customer and employment to that
	 * object and reloads the table after a successful save.
	 */
	private class WearerInventoryDialog
		extends JDataEntryDialog
	{

        ABSResourceBundle res = ABSResourceBundle.getBundle("Wearer_Res");

        public WearerInventoryDialog(int accessLevel,IABSTableModel myModel) throws Exception
		{
			super(accessLevel,myModel,true);
			this.setTitleForm(res.getString("Wearer_Inventory1"));
        }

		protected JABSPresentationObject createPresentationObject()
		{
            return new JWearerInventory(WearersInventoryTable.this.openFromContract);
        }

        public void setCustomer(Customer cust)
        {
            ((JWearerInventory)absPresentationObject).setCustomer(cust);
        }

        public void setRedisplayFields(Customer cust,WearerEmployment we)
        {
			((JWearerInventory) absPresentationObject).setRedisplayFields(cust,we);
        }
		public boolean actionSave(){
                boolean ret = super.actionSave();
                // The grid is reloaded only when the superclass save succeeded, so a failed save
                // keeps the current rows.
                if(ret)
                	WearersInventoryTable.this.populate();
                return ret;
            }

    }

	private class MyItemListener
		implements ItemListener
	{
		public void itemStateChanged(ItemEvent ie)
		{
			// 1 is ItemEvent.SELECTED, so a checked box means only active lines are requested.
			if (ie.getStateChange() == 1)
			{
				onlyActive = true;
			}
			else
			{
				onlyActive = false;
			}

			// A reload is attempted only when a customer is attached, with a wait cursor shown
			// during the load.
			if(getParentObject()!=null)
			{
				setCursor(new Cursor(Cursor.WAIT_CURSOR));
				populateLastSelectionCriteria();
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
            adjustToolbarButtons(inactiveCustomer);
        }
	}

        private class MyShowPriceItemListener implements ItemListener {
                public void itemStateChanged(ItemEvent ie){
                        // 1 is ItemEvent.SELECTED. The reload goes through
                        // populateLastSelectionCriteria, which itself does nothing without a
                        // parent object.
                        if (ie.getStateChange() == 1)
                        {
                                showPrice = true;
                        }
                        else
                        {
                                showPrice = false;
                        }
						populateLastSelectionCriteria();
                }
        }

	/**
	 * Reloads only when a parent object is set. Bit 0x10 of currentConfig chooses the superclass
	 * reload that reuses the last criteria; otherwise a plain populate is done.
	 */
	public void populateLastSelectionCriteria()
	{
		if(getParentObject()!=null)
		{
			if((currentConfig&0x10) != 0)
				super.populateLastSelectionCriteria();
			else
				populate();
		}
	}
	public void actionRefreshGrid()
	{
		// actionRefreshGrid is overridden so that a manual refresh also goes through the parent
		// check and the config bit above.
		if(!actionsBeforeRefresh())
			return;
		populateLastSelectionCriteria();
		actionsAfterRefresh();
	}

        public void dialogOpened() {
                // The parent form's customer field is disabled while the edit dialog is open and
                // enabled again in dialogClosed, so the customer cannot change under an open
                // dialog.
                super.dialogOpened();
                ((JWearers)parentDataEntryForm).srfCustomer.setEnabled(false);
        }
        
        public void dialogClosed() {
                super.dialogClosed();
                ((JWearers)parentDataEntryForm).srfCustomer.setEnabled(true);
        }
        
        public void setWearerNr(long wearerNr)
        {
        	this.wearerNr = wearerNr;
        }
    private class AllRBBtnGroup
                                    extends ABSRBBtnGroupModel{

                AllRBBtnGroup()
                {
                    // The resource bundle is loaded again here when it is still null at the time
                    // the group is built.
                    if (WearersInventoryTable.this.res == null)
                    {
                            WearersInventoryTable.this.res = ABSResourceBundle.getBundle("Wearer_Res");
                    }

                    // The arrays must match the number of radio buttons that createHeaderPanel
                    // adds: two normally, three when free inventory is allowed.
                    if (allowFreeInventorySetting)
                    {
                        optionValues = new int[3];
                        optionText = new String[3];
                    }
                    else
                    {
                        optionValues = new int[2];
                        optionText = new String[2];
                    }
                    optionValues[0] = 1;
                    optionText[0] = WearersInventoryTable.this.res.getString("msgAll_Inventories");

                    optionValues[1] = 2;
                    optionText[1] = WearersInventoryTable.this.res.getString("msgNot_Completed_Inventories");
                    if (allowFreeInventorySetting)
                    {
                        optionValues[2] = 3;
                        optionText[2] = WearersInventoryTable.this.res.getString("msgNot_Completed_Free_Extra");
                    }
                }
        }

        private class AllChangeListener implements  PropertyChangeListener
        {
                public void propertyChange(PropertyChangeEvent evt)
                {

                        // Example: choosing "not completed" (value 2) gives select 1, and the
                        // refresh then asks the server for not-completed lines only.
                        select = rbAll.getSelectedValue() - 1;

                        actionRefreshGrid();
                }
        }

        /**
         * Called on every selection change, including while the user is still dragging, so the
         * button states follow the selection live.
         */
        public void valueChanged(ListSelectionEvent e){
        	refreshButtons();
        }
        
        public void refreshButtons()
        {
            // Only access level 0 counts as full access; any other level leaves modify, delete and
            // generate disabled.
            boolean fullAccess = (getAccessLevel() == 0 ? true : false);
            determineSelectedRows();
            btnModify.setEnabled(selectedRows.size() == 1 && fullAccess);
            
            btnDelete.setEnabled(selectedRows.size() == 1 && fullAccess);
            
            if (btnGenerateWO != null)
            {
            	// select is reread from the radio group here. Generating needs at least one row
            	// and a mode other than "all"; for example, three rows in "not completed" mode
            	// enable the button.
            	select = rbAll.getSelectedValue() - 1;
                btnGenerateWO.setEnabled(selectedRows.size() >= 1 && select>0 && fullAccess);
            }
            adjustToolbarButtons(inactiveCustomer);           
        }

         protected void determineSelectedRows()
        {
            tableModel.getRowCount();
            selectedRows = new ArrayList();
            int[] selected = table.getSelectedRows();

            for (int i = 0; i < selected.length; i++)
            {
                // Each view row is converted to its model row. Rows that are null or empty are
                // skipped, so selectedRows can be shorter than the selection.
                ArrayList aa = (ArrayList)tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i]));

                if (aa != null && aa.size() > 0)
                {

                    selectedRows.add(aa);
                }
            }

        }

        protected void refreshToolbar()
        {
            super.refreshToolbar();
            refreshButtons();
        }

		public void processStarted()
		{
			// Disabled while a process runs. processFinished reloads the grid and refreshToolbar
			// then recomputes the button state.
			btnGenerateWO.setEnabled(false);
		}

		public void processFinished()
		{
			populateLastSelectionCriteria();
			refreshToolbar();
		}

		protected void actionGenerateWorkOrders()
        {
            try
            {
                // Any earlier work-order dialog is disposed first, so only one is open at a time.
                if (dialogGenerateWorkOrder != null)
                {
                    dialogGenerateWorkOrder.dispose();
                }
                
                select = rbAll.getSelectedValue() - 1;
                determineSelectedRows();

                //prepare data

                Wearer wearer = null;
                ArrayList wearerInventories = null;
                // -1 means no employment has been seen yet, and -2 means the rows belong to
                // different employments. For example, ids 10, 10 and 12 at index 41 give 10 and
                // then -2, and wearer becomes null.
                long wempID = -1;

                ArrayList row = null;
                WearerInventory wi = null;
                if (selectedRows != null && selectedRows.size() > 0)
				{ 

					for (Iterator it = selectedRows.iterator(); it.hasNext();)
					{ 
                        row = (ArrayList)it.next();

                        if (wempID == -1)
                        {                           
                        	if (row.get(41) != null)
                        	{
                                wempID = ((Long)row.get(41)).longValue();
							}
							wearer = new Wearer();
							
							if (row.get(1) != null)
							{
								wearer.setWearerNumber(((Long)row.get(1)).longValue());
                                }
							
							if (row.get(2) != null)
							{
								wearer.setFullName((String)row.get(2));
                                }
                                
							wearer.setCustomer(cust);
						} 
						else
						{
							// rows of different wearer employments: no single wearer
							if (wempID != -2	&&	row.get(41) != null	&&	((Long)row.get(41)).longValue() != wempID)
							{
								wempID = -2;
								wearer = null;
                            }
                        }
                                                
                        if (wearerInventories == null)
                        {                          
                        	wearerInventories = new ArrayList();
                        }
                        // Row indexes used below: 0 inventory id, 1 wearer number, 2 name, 3
                        // sequence, 4 product code, 5 size code, 6 product text, 7 circulating, 8
                        // changes per week, 9 size text, 10 finishing code, 16 max, 17 free
                        // quantity, 18 max free, 29 and 30 dates.
                        wi = new WearerInventory(((Long)row.get(0)).longValue());
                        
                        if(row.get(41) != null)
						{
                        	wi.setWearerEmployment(new WearerEmployment(((Long)row.get(41)).longValue()));
                        	wi.getWearerEmployment().setWearer(new Wearer());
							
                        	if(row.get(68) != null)
                        		wi.getWearerEmployment().getWearer().setID((Long)row.get(68));
                        	
							if (row.get(1) != null)
							{
								wi.getWearerEmployment().getWearer().setWearerNumber(((Long)row.get(1)).longValue());
                            }
							
							if (row.get(2) != null)
							{
								wi.getWearerEmployment().getWearer().setFullName((String)row.get(2));
                            }
                                
                            wi.getWearerEmployment().getWearer().setCustomer(cust);
							
							if (row.get(3) != null)
							{
								wi.getWearerEmployment().setSequenceNumber(((Short)row.get(3)).shortValue());
								}
						}
						
						if (row.get(4) != null)
						{
							wi.setProduct(new Product());
							wi.getProduct().setCode((String)row.get(4));
                            if (row.get(6) != null) 
                            {
								wi.getProduct().setShortDescription((String)row.get(6));
								DescriptionObject descriptionProduct = new DescriptionObject();
								descriptionProduct.setDescription((String)row.get(6));
								descriptionProduct.setLanguage(ABSSettings.getCurrentLanguage());
								
								wi.getProduct().addDescription(descriptionProduct);
							}
						}

						if (row.get(5) != null)
						{
							wi.setSizeDefinition(new SizeDefinition());
							wi.getSizeDefinition().setCode((String)row.get(5));
                            if (row.get(9) != null)
                            {
								DescriptionObject descriptionSize = new DescriptionObject();
								descriptionSize.setDescription((String)row.get(9));
								descriptionSize.setLanguage(ABSSettings.getCurrentLanguage());
								
								wi.getSizeDefinition().addDescription(descriptionSize);
                            }
                        }

                        if (row.get(8) != null)
                        {
							wi.setChangesPerWeek(((Integer)row.get(8)).intValue());
						}
						
						if (row.get(10) != null)
						{
							wi.setFinishingMethod(new FinishingMethod());
							wi.getFinishingMethod().setCode((String)row.get(10));
						}
						
						if (row.get(16) != null)
						{
							wi.setMaxInventory(((Integer)row.get(16)).intValue());
						}
						
						if (row.get(18) != null)
						{
							wi.setMaxFreeOfCharge(((Integer)row.get(18)).intValue());
						}
							
						if (row.get(7) != null)
						{
							wi.setCircInventory(((Integer)row.get(7)).intValue());
						}
                        
						if (row.get(17) != null)
						{
							wi.setFreeOfChargerQty(((Integer)row.get(17)).intValue());
                        }

						// The product, size and finishing ids at 55, 56 and 57 are unboxed without
						// a null check, so these row cells are expected to hold values. They
						// complete the objects built from the codes above, or create bare objects
						// holding only the id.
						if (wi.getProduct() != null)
						{
							wi.getProduct().setID(((Long)row.get(55)).longValue());
						} 
						else
						{
							wi.setProduct(new Product(((Long)row.get(55)).longValue()));
                        }

						if (wi.getSizeDefinition() != null)
						{
							wi.getSizeDefinition().setID(((Long)row.get(56)).longValue());
						} 
						else
						{
							wi.setSizeDefinition(new SizeDefinition(((Long)row.get(56)).longValue()));
                        }
                        
						if (wi.getFinishingMethod() != null)
						{
							wi.getFinishingMethod().setID(((Long)row.get(57)).longValue());
						} 
						else
						{
							wi.setFinishingMethod(new FinishingMethod(((Long)row.get(57)).longValue()));
						}
						
						if( row.get(29) != null)
                        {
							wi.setDateActive(ABSUtil.fromLongToDate((Long)row.get(29)));
                        }
                        
						if( row.get(30) != null)
                        {
							wi.setDateInActive(ABSUtil.fromLongToDate((Long)row.get(30)));
						}
						
						// special grade and special minimum grade of the function
						ArrayList<QualityGrade> gradesForWI = null;
						try
						{
							// The server is called once per selected row. If the call throws, the
							// grades stay unset; they are applied only when exactly two come back,
							// index 0 as the special grade and index 1 as the function's minimum
							// grade.
							gradesForWI = ProxyAppServer.getInstance().getGarmentMgr().getWearerInventoryInfoForDefaultGrade(wi.getID());
						}
						catch(Exception ex){
							ExceptionHandler.handle(ex);
						}

						 if (gradesForWI != null && gradesForWI.size() == 2)
						 {
							 if (gradesForWI.get(0) != null)
							 {
								 wi.setSpecialGrade((QualityGrade)gradesForWI.get(0));
							 }

                        	if (gradesForWI.get(1) != null)
							{
							   	if(wi.getWearerEmployment() == null)
							   	{
							   		wi.setWearerEmployment(new WearerEmployment());
								}
							   	if(wi.getWearerEmployment().getWearerFunction() == null)
							   	{
							   		wi.getWearerEmployment().setWearerFunction(new WearerFunction());
								}
								
                        		wi.getWearerEmployment().getWearerFunction().setSpecialMinimumGrade((QualityGrade)gradesForWI.get(1));
				}
				}

						int quantitySubstitute = 0;
						
						try
						{
							// If the server call fails, the substitute count stays 0.
							quantitySubstitute = ProxyAppServer.getInstance().getGarmentMgr().getNumberOfSubstitutesForWearerInventory(wi.getID());
						}
						catch(Exception ex)
						{
							ExceptionHandler.handle(ex);
						}
									
						wi.setNumberOfSubstitutes(quantitySubstitute);
						if (wi.getWearerEmployment() == null)
						{
							wi.setWearerEmployment(new WearerEmployment());
						}	
						// Every inventory gets a distribution point from index 69 and a department
						// from index 70, with an empty employment created first when the row had
						// none.
						wi.getWearerEmployment().setDistributionPoint(new DistributionPoint(((Long)row.get(69)).longValue()));
						wi.getWearerEmployment().getDistributionPoint().setDepartment(new Department(((Long)row.get(70)).longValue()));
						
						wearerInventories.add(wi);

                }
				}
                
                //verify if current db is EUT
                boolean isEUTdatabase = ProxyAppServer.getInstance().getDatabaseCode().equals("EUT") ? true : false;
                				
                // on EUT the departments of the selected items must not define different item types (-1)
                int onlyRentOrSalesItems = -1;
                
                if (isEUTdatabase)
                {
                	Iterator it = wearerInventories.iterator();
                	ArrayList wearerEmpIDs = new ArrayList();
                	
                	while(it.hasNext())
                	{
                		WearerInventory w = (WearerInventory)it.next();
                		wearerEmpIDs.add(w.getWearerEmployment().getID());
                	}
                	
                	// The server receives the employment id of each built inventory line.
                	onlyRentOrSalesItems = ProxyAppServer.getInstance().getGarmentMgr().getOnlyRentOrSalesItemForDepartment(wearerEmpIDs);
                }
                
                if (isEUTdatabase && onlyRentOrSalesItems == -1)
                {
                	JOptionPane.showMessageDialog(this,
                    		res.getString("differentItemTypeDefinedOnDepartments"),
                    		res.getString("msgError"), 
                    		JOptionPane.ERROR_MESSAGE);
                }
                else
                {
	                // The flags are derived from select: the "not completed" mode turns on the
	                // first flag, and the free/extra mode turns on the next two. wearer is null
	                // when the rows span several employments.
	                dialogGenerateWorkOrder = new GenerateWorkOrderForm(
	                    this.getParentFrame(),
	                    wearer,
	                    this,
	                    select == 1,
	                    select == 2,
	                    select == 2,
	                    false,
	                    true,
	                    this.cust,
	                    wearerInventories,
	                    false,
	                    null,
	                    false,
	                    null,
	                    true,
                                            false, true);
                    dialogGenerateWorkOrder.displayActualStock(false);
                    // reset the default reason code
                    dialogGenerateWorkOrder.resetReasonCode(true);
                    dialogGenerateWorkOrder.setAttributesWhenSingleDistributionPoint();
                }
        	}
        	catch (Exception e3)
        	{
        		ExceptionHandler.handle(e3);
        	}
    	}

            private class MyColorCellRenderer extends DefaultTableCellRenderer
        {
			public Component getTableCellRendererComponent(
				JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int col)
		   {
				JABSTable absTable = (JABSTable)table;
                // The view row is read through the table's sorter, which turns it into the model row.
                // Column 23 is the inactive date; a date on or before today marks the row
                // inactive.
                Date dateInactive = (Date) absTable.getModel().getValueAt(row, 23);
				Color color = table.getBackground();
                if (dateInactive != null)
				{
					// For example, a row whose inactive date is tomorrow keeps the table
					// background until that day comes.
					if (ABSUtil.compareSQLDates(dateInactive, new Date(System.currentTimeMillis())) <= 0)
					 {
					  color = ABSSettings.COLOR_INACTIVE;
					 }
				}
				// The colour is set before the superclass call, for every cell of this shared renderer.
				setBackground(color);
                Component comp = super.getTableCellRendererComponent(
                         table, value, isSelected, hasFocus, row, col);
				return comp;
            }
        }

         /**
          * Shades column 3, 4 or 9 when the model flag at 51, 52 or 53 respectively is
          * Boolean.FALSE. A flag that is true or null leaves the cell in its normal colour.
          */
         private class InactiveCellRenderer extends DefaultTableCellRenderer
           {
               public Component getTableCellRendererComponent(
                   JTable table, Object value, boolean isSelected,
                   boolean hasFocus, int row, int col)
               {
                   JABSTable absTable = (JABSTable)table;
                                   // The view column is converted to the model index so that the
                                   // check still hits the right column after the user reorders
                                   // columns.
                                   int colIdx = table.convertColumnIndexToModel(col);
                                   // The shared renderer keeps a colour once set, so every cell
                                   // starts again from the table's background.
                                   setBackground(null);
                                   if ((colIdx == 3 && Boolean.FALSE.equals(absTable.getModel().getValueAt(row,51)))
                                       || (colIdx == 4 && Boolean.FALSE.equals(absTable.getModel().getValueAt(row, 52)))
                                       || (colIdx == 9 && Boolean.FALSE.equals(absTable.getModel().getValueAt(row, 53)))
                                      )
                                   {
                                       setOpaque(true);
                                       setBackground(ABSSettings.COLOR_INACTIVE);

                                   }
                                   
                   Component comp = super.getTableCellRendererComponent(
                            table, value, isSelected, hasFocus, row, col);
                   return comp;
               }
           }

        public boolean actionDestroy(boolean poolJPO){
        	// The work-order dialog is disposed only when the superclass agrees to destroy the
        	// panel; otherwise it stays open.
        	if(super.actionDestroy(poolJPO)){
        		if(dialogGenerateWorkOrder!=null){
        			dialogGenerateWorkOrder.dispose();
        			dialogGenerateWorkOrder = null;
        		}
        		return true;
        	}
        		return false;
        	
        }
        
        /**
    	 * @param openFromContract The openFromContract to set.
    	 */
    	public void setOpenFromContract(boolean openFromContract) {
    		this.openFromContract = openFromContract;
    	}
}
