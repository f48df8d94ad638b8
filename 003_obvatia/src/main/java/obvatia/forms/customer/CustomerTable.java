/*
 * Lists the customers of the current business unit in a table panel, with an active-only checkbox,
 * an open-file button, and a nested CustomerDialog for editing one record. The main constructor
 * asks the application server for module flags (CRM, TRADE, LOADOPTIMIZER) and the
 * DEFAULTCUSTOMERNR and BILLINGTAB settings. Those values later drive refreshToolbar,
 * actionBeforeSort and actionSelectionChanged. Full or limited access, from
 * AccessControllerCustomer, picks the model variant and the visible columns, and adds a condition
 * to every query in getCollection. Per-user form controls, fetched in createActionsAndButtons,
 * gate add, modify and delete. CustomerDialog keeps its size and location in a per-class settings
 * file in the user config folder.
 */
package obvatia.forms.customer;

import obvatia.forms.AccessControllerCustomer;
import obvatia.models.customer.CustomerDetailsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSTableSorter;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSFolders;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CustomerTable extends JABSTablePanel {

  private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
  protected JCheckBox cbOnlyShowActive;
  SelectionCriteria lastSelection;
  int settingDefaultCustomerNr;
  boolean hasCRM;
  private transient AccessControllerCustomer accessControllerCustomer;
  boolean  hasTRADE;
  boolean useLoadOptimizer;
  protected JABSButton btnOpenFile;
  protected int settingBillingTab;
  protected long customerID;
  String path = null;
  protected HashMap<String, Integer> formControls;


  public CustomerTable(Frame parent) {
    super(true, 127, false, true, true, true, "Customer");
    setTitle(res.getString("titleCustomers"));
    // cbOnlyShowActive and btnOpenFile are used right after super(...), so they must already
    // exist; they are created in createAddToolPanel and getButtonsToolBarOthers.
    cbOnlyShowActive.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        populate(cbOnlyShowActive.isSelected());
      }
    });
    getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener(){
    	public void valueChanged(ListSelectionEvent e) {
    		actionSelectionChanged();
    	}
    });
    btnOpenFile.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e) {
          try {
        	  if(path != null) {
        		  ABSUtil.launchAssociatedApp(path);
        	  }
          }
          catch (Exception ex) {
            ExceptionHandler.handle(ex);
          }
        }
      });
    // Both lookups share one try, so if the CRM check throws, settingDefaultCustomerNr is never
    // read and keeps its default of 0.
    try{
    	hasCRM = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CRMINTERFACE");
    	settingDefaultCustomerNr = ProxyAppServer.getInstance().getIntegerSettingValue("DEFAULTCUSTOMERNR");
    }catch(Exception e){
     	ExceptionHandler.handle(e);
    }
     
    hasTRADE = false;
    // Each remaining lookup has its own try, so one failure leaves only that flag or setting at
    // its default (false or 0).
    try {
    	hasTRADE = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "TRADE");
    }catch (Exception e) {
    	ExceptionHandler.handle(e);
    }
    
    useLoadOptimizer = false;
    try {
    	useLoadOptimizer = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "LOADOPTIMIZER");
    } catch (Exception e) {
    	ExceptionHandler.handle(e);
    }
    
    // On failure this stays 0, which keeps the open-file button hidden and selection lookups off,
    // since both require the value 2.
    settingBillingTab = 0;
    try {
    	settingBillingTab = ProxyAppServer.getInstance().getIntegerSettingValue("BILLINGTAB");
    }catch (Exception e) {
      ExceptionHandler.handle(e);
    }
    
  }

  /**
   * This constructor skips every server lookup and listener, so all flags stay false and
   * settingBillingTab stays 0.
   */
  public CustomerTable(int config) {
	  super(false, 96, false, true, true, true);
  }

  protected void configureTable(){
	    // Cells whose column class is Color are drawn as coloured swatches.
	    table.setDefaultRenderer(Color.class, new MyColorCellRenderer());
  }

  private AccessControllerCustomer getAccessControllerCustomer(){
	  // Created on first use, because initTableModel and initTableColumnModel may need it before
	  // the field could otherwise be set.
	  if (accessControllerCustomer == null){
		  accessControllerCustomer = new AccessControllerCustomer();
	  }
	  return accessControllerCustomer;
  }
  private class MyColorCellRenderer extends DefaultTableCellRenderer {

    /**
     * On DefaultTableCellRenderer, setBackground stores the colour for unselected cells, so a
     * selected row still shows the selection colour; the empty text leaves only the colour
     * visible.
     */
    public Component getTableCellRendererComponent(JTable table,
        Object value, boolean isSelected, boolean hasFocus, int row, int col) {
      if (value != null){
        setBackground((Color)value);
      }
      Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
      return comp;
    }
  }

  protected void createAddToolPanel(){
	// If this runs from the superclass constructor, the field initializer of res has not run yet,
	// so the bundle is fetched here again.
	res = ABSResourceBundle.getBundle("Customer_Res");
    this.addToolPanel = new JPanel();
    cbOnlyShowActive = new JCheckBox(res.getString("lblOnly_show_active"));
    addToolPanel.add(cbOnlyShowActive);
  }

  protected ArrayList getButtonsToolBarOthers() {
	  ArrayList tbList = super.getButtonsToolBarOthers();

	  // Same reason as in createAddToolPanel: res may still be unset when the superclass builds
	  // the toolbar.
	  res = ABSResourceBundle.getBundle("Customer_Res");
	  btnOpenFile = new JABSButton(true);
	  btnOpenFile.setText(res.getString("lblOpenFile"));
	  btnOpenFile.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/next.gif"));
	  btnOpenFile.setToolTipText(res.getString("lblOpenFile"));

	  tbList.add(btnOpenFile);
	  return tbList;
  }
  
  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    // The dialog gets the panel's access level only while Modify is enabled, and level 1
    // otherwise; refreshToolbar treats only level 0 as able to edit.
    return new CustomerDialog((btnModify.isEnabled()) ? getAccessLevel() : 1, tableModel);
  }

  public void deleteRecord(long id) throws Exception {
	ProxyAppServer.getInstance().getCustomerMgr().deleteCustomer(id);
  }

  protected IABSTableModel initTableModel() {
	  // Full access uses model variant 0 and limited access variant 1; initTableColumnModel must
	  // make the same choice, because its column indices refer to this model.
	  boolean allColumns = getAccessControllerCustomer().isFullAccess();
	  if (allColumns){
		  return new CustomerDetailsTableModel((byte) 0);
	  }
	  return new CustomerDetailsTableModel((byte) 1);
  }

  public void actionsAfterShowColumns() {
	  populate(getCurrentSelectionCriteria());
  }

  protected TableColumnModel initTableColumnModel() {
	  boolean allColumns = getAccessControllerCustomer().isFullAccess();
	  TableColumnModel tcm = new DefaultTableColumnModel();
	  // Model indices differ between variants: for example, the name is model column 3 with full
	  // access but column 1 with limited access.
	  if (allColumns){
		  tcm.addColumn(new TableColumn(0, 120)); // small name
		  tcm.addColumn(new TableColumn(2, 75)); // group

		  tcm.addColumn(new TableColumn(3, 200)); // name

		  tcm.addColumn(new TableColumn(4, 75)); // parent customer

    	  tcm.addColumn(new TableColumn(5, 100)); // customer type
    	  tcm.addColumn(new TableColumn(9, 100)); // phone

	  }
	  else{
		  tcm.addColumn(new TableColumn(0, 120)); // small name
		  tcm.addColumn(new TableColumn(1, 200)); // name

	      tcm.addColumn(new TableColumn(2, 100)); // customer type
	  }
	  return tcm;
  }

  public Collection getCollection(SelectionCriteria sc) throws Exception{
			if (sc == null){
				sc = new SelectionCriteria();
			}

		    // A "Y" value becomes 1 and any other value becomes 0, e.g. "N" gives 0.
		    SelectionCriteria.ConditionObject printLoadOptimizerCondition = sc.getConditionForField("PRINTLOADOPTIMIZERDOCUMENT");
		    if (printLoadOptimizerCondition != null) {
		    	printLoadOptimizerCondition.value = printLoadOptimizerCondition.value.equals("Y")? 1:0;
		    }

		    // Every query is limited to the current business unit, whatever criteria were passed
		    // in.
		    sc.addCondition("businessunit_id", 1, ABSSettings.getCurrentBusinessUnit().getID(), 9);

		    if (cbOnlyShowActive.isSelected()){
		      sc.addCondition("active_YN", 1, "Y", 9);
		    }

		    boolean allColumns = getAccessControllerCustomer().isFullAccess();
			if (!allColumns){

				String fieldName = "RowHelperForCustomerLimitedAccess";
			    SelectionCriteria.ConditionObject limitedAccessCondition = sc.getConditionForField(fieldName);
			    // The check keeps a reused criteria object from collecting a second copy of the
			    // limited-access condition.
			    if (limitedAccessCondition == null) {
			    	limitedAccessCondition = new SelectionCriteria.ConditionObject();
			    	limitedAccessCondition.field = fieldName;
			    	limitedAccessCondition.boolOperator = 1;
			    	limitedAccessCondition.value = "";
			    	limitedAccessCondition.relOperator = 9;
			    	sc.addCondition(limitedAccessCondition);
			    }
			}

	return ProxyAppServer.getInstance().getCustomerMgr().getCustomerDetailsDataContainer(sc);
  }

  protected void openDialog(int mode) throws Exception {
    super.openDialog(mode);
  }


  /**
   * The active_YN condition is added only when the box is checked and no such condition exists
   * yet. In every other case, both the Boolean.TRUE and "Y" forms are removed, and the removal is
   * repeated in a loop bounded by the condition count. getCollection adds the "Y" form again
   * whenever the checkbox is selected.
   */
  protected void populate(boolean onlyShowActive) {
	SelectionCriteria sc = getCurrentSelectionCriteria();
	if (sc == null){
		sc = new SelectionCriteria();
	}
	if (onlyShowActive && (sc.getConditionForField("active_YN") == null)){
		sc.addCondition("active_YN", 1, Boolean.TRUE, 9);
	}
	else{
		if (sc.getConditionForField("active_YN") != null){
			for (int i = 0; i <= sc.getNoConditions(); i++) {
				sc.removeCondition("active_YN", 1, Boolean.TRUE, 9);
				sc.removeCondition("active_YN", 1, "Y", 9);
			}
		}
	}
	populate(sc);

  }

  public class CustomerDialog extends JDataEntryDialog {

    private JCustomer myJCustomer;
    @Override
    public synchronized boolean actionOpen(int mode, JABSTablePanel tablePanel, JABSPresentationObjectGeneric parentPresentationObject) {
    	if (myJCustomer != null){
    		this.myJCustomer.setEnabled(mode == 2);
    	}
    	boolean responseActionOpen = super.actionOpen(mode, tablePanel, parentPresentationObject);
    	enableAllFields();
		return responseActionOpen;
    }
    protected DialogDimensionData dSize = null;
    public CustomerDialog(int accessLevel, IABSTableModel myModel) throws Exception {
      super(accessLevel, myModel, true, true, "Customer");

      setTitleForm(res.getString("titleCustomer"));

      // The saved size is always applied, but the location only if it was actually read from the
      // settings file.
      dSize = retrieveDialogSize();

      if(dSize != null) {
    	  this.setSize(dSize.getSize());
    	  
    	  if(dSize.isLocationRetrieved())
    		  this.setLocation(dSize.getLocation());
      }

      // Keeps dSize in step with the window, so saveDialogSize writes the latest size and
      // location; a resize records the location as well.
      this.addComponentListener(new ComponentAdapter() {
  	    public void componentResized(ComponentEvent ce) {
  	    	if(dSize == null) return;
  	    	
  	    	dSize.setSize(getSize());
  	    	dSize.setLocation(getLocation());
  	    }
  	    public void componentMoved(ComponentEvent ce) {
  	    	if(dSize == null) return;
  	    	
  	    	dSize.setLocation(getLocation());
  	    }
  	});


    }

    protected JABSPresentationObject createPresentationObject() {
      this.myJCustomer = new JCustomer();
      
      myJCustomer.setAccessController(getAccessController());

      myJCustomer.srfCustomer.setShowInstructions(true, this, "Customer");
  	  myJCustomer.srfCustomer.bringToFrontInstructionsScreenDialog();
      
      return myJCustomer;
    }
    
    protected void showDlgInFront() {
    	myJCustomer.srfCustomer.bringToFrontInstructionsScreenDialog();
    }
    
    /**
     * Reads <user config folder>/<class name>.settings. On any I/O or class error it returns
     * defaults of 1250x650 at (0,0) with locationRetrieved false, so the constructor leaves the
     * location alone.
     */
    private DialogDimensionData retrieveDialogSize() {
    	FileInputStream fin = null;
    	ObjectInputStream oin = null;
  	    
    	DialogDimensionData dSize = null;
    	
    	try {
    		
  	      fin = new FileInputStream(ABSFolders.getInstance().getUserConfigFolder() + File.separatorChar + this.getClass().getName() + ".settings");
  	      oin = new ObjectInputStream(fin);
          
          dSize = (DialogDimensionData)oin.readObject();
          dSize.setLocationRetrieved(true);
        } catch (IOException | ClassNotFoundException e) {
      	  // no stored settings: fall back to the default size
      	  dSize = new DialogDimensionData();
      	  dSize.setLocationRetrieved(false);
        } finally {
      	  try {
      		  if(fin != null) fin.close();
          	  if(oin != null) oin.close();
            } catch (IOException ioe) {
          	  ExceptionHandler.handleWithLogOnly(ioe, "");
            }
        }    	
  	    
  	    return dSize;
        }
      
      /**
       * Overwrites the same file that retrieveDialogSize reads; an IOException while writing is
       * ignored.
       */
      private void saveDialogSize() {
    	  FileOutputStream fout = null;
    	  ObjectOutputStream out = null;
    	  
    	  try {  		  
    		  fout = new FileOutputStream(ABSFolders.getInstance().getUserConfigFolder() + File.separatorChar + this.getClass().getName() + ".settings");
    		  out = new ObjectOutputStream(fout);
    		  out.writeObject(dSize);
    	  } catch(IOException e) {
          } finally {
        	  try {
        		  if(fout != null) fout.close();
        		  if(out != null) out.close();
              } catch (IOException ioe) {
        		  ExceptionHandler.handleWithLogOnly(ioe, "");
              }
          }
      }
      
      /**
       * The size is saved and the customer form released only when the superclass allows the
       * dialog to be destroyed.
       */
      public boolean actionDestroy() {
  		if(super.actionDestroy()) {
  			saveDialogSize();
  			
  			myJCustomer = null;
  			
  			return true;
  		}
  		
  		return false;
  	  }     

      public boolean actionSave(){
        // Child dialogs must be closable before anything is saved.
        if (myJCustomer.canCloseChildDialogs()){
          if (saveCurrentRecord()){
            table.sort();
            // a new or duplicated customer must actually have been created
            if (((myJCustomer.getMode() == 1) || (myJCustomer.getMode() == 6)) && !myJCustomer.isCustomerCreated()){
                return false;
            }
            this.myJCustomer.setSomethingChanged(false);
            // In mode 6 the dialog stays open and reopens in mode 6 for the next entry. Otherwise
            // the grid row is updated, the dialog is hidden and the panel is told it closed.
            if (getMode() == 6) {
            	this.actionOpen(6, this.tablePanel, null);
            	this.myJCustomer.setFocusOnFirstField();
            } else {
            	updateCurrentRecordGrid();
            	table.repaint();
            	this.setVisible(false);

            	this.tablePanel.dialogClosed();

            	JFrame frame = tablePanel.getParentFrame();
            	// An iconified parent frame is restored, and its location and size are captured
            	// before setState and set again afterwards.
            	if (frame != null && frame.getState() == java.awt.Frame.ICONIFIED) {
            		Point p = frame.getLocation();
            		Dimension size = frame.getSize();
            		frame.setState(java.awt.Frame.NORMAL);
            		frame.setLocation(p);
            		frame.setSize(size);
            		frame.setVisible(true);
            	}
            	if (frame != null) frame.requestFocus();
            	this.table.requestFocus();
            }

            return true;
          }else{
            return false;
          }
        }
        return false;
      }
      private class DialogDimensionData implements Serializable {
    	
    	/**
    	 * Defaults are used when no settings file can be read.
    	 */
    	private Dimension size = new Dimension(1250, 650);
    	private Point p = new Point(0,0);
    	private boolean locationRetrieved = false;
		  
		private Dimension getSize() {
			return size;
		}

		private void setSize(Dimension Size) {
			size = Size;
		}
		
		private void setLocation(Point Location) {
			p = Location;
		}
		
		private Point getLocation() {

			return p;
        }

		
		/**
		 * Only the location and size are written, in that order, and readObject must read them in
		 * the same order; locationRetrieved is not stored and is set by retrieveDialogSize after
		 * reading.
		 */
		private void writeObject(ObjectOutputStream stream) throws IOException {
			stream.writeObject(p);
	        stream.writeObject(size);
	    }

	    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
	    	p = (Point) stream.readObject();
	        size = (Dimension) stream.readObject();
	    }
	    
	    private void setLocationRetrieved(boolean b) {
	    	locationRetrieved = b;
	    }
	    
	    private boolean isLocationRetrieved() {
	    	return locationRetrieved;
	    }
      }
    }



  /**
   * With CRM, Add and Duplicate are always disabled. Otherwise Add, Duplicate and Delete need
   * access level 0, isAllowingAdd, and a value of 0 for their key in formControls, while Modify
   * needs only level 0 and MODIFY 0. For example, at level 0 with {ADD=0, MODIFY=1, DELETE=0} and
   * adding allowed, Add and Delete are enabled but Modify is not.
   */
  protected void refreshToolbar() {
    super.refreshToolbar();
    
    if(this.hasCRM) {
      this.btnAdd.setEnabled(false);
      this.btnDuplicate.setEnabled(false);
    } else {
		  if(this.btnAdd != null){
		    btnAdd.setEnabled(getAccessLevel() == 0 && ErpSettings.getInstance().isAllowingAdd()
		    		&& (formControls == null || formControls.get("ADD") == 0));
		    this.btnDuplicate.setEnabled(getAccessLevel() == 0 && ErpSettings.getInstance().isAllowingAdd()
		    		&& (formControls == null || formControls.get("ADD") == 0));
		  }
    }
    
    if(btnModify != null){
      this.btnModify.setEnabled(getAccessLevel() == 0 &&
    		  (formControls == null || formControls.get("MODIFY") == 0));
    }
    if (btnDelete != null){
      this.btnDelete.setEnabled(getAccessLevel() == 0 && ErpSettings.getInstance().isAllowingAdd()
    		  && (formControls == null || formControls.get("DELETE") == 0));
    }
    if(settingBillingTab == 2) {
    	btnOpenFile.setVisible(true);
    } else {
    	btnOpenFile.setVisible(false);
    }
  }

  public void actionBeforeSort(){
	  // The load-optimizer column and the two delivery-term columns are taken out of sorting when
	  // their modules are active, before the default handling runs.
	  ABSTableSorter tableSorter = (ABSTableSorter)table.getModel();
      if(useLoadOptimizer) tableSorter.removeSortingColumn(tableModel.findColumn(res.getString("lblTransportArticleDesc")));
      if(hasTRADE) {
    	  tableSorter.removeSortingColumn(tableModel.findColumn(res.getString("colDeliveryTermCode")));
    	  tableSorter.removeSortingColumn(tableModel.findColumn(res.getString("colDeliveryTermDesc")));
      }
      super.actionBeforeSort();
  }
  
  /**
   * Runs only when BILLINGTAB is 2. It maps the selected view row to a model row, whose first
   * element is taken as the customer id. It then asks the server for that customer's file path,
   * which the open-file button launches.
   */
  public void actionSelectionChanged() {
	  if(settingBillingTab == 2) {
		  boolean isFullAccess = 
			  (getAccessLevel() == 0);
		
		  int row = getTable().convertViewRowToModelRow(getTable().getSelectedRow());
		  // With no selection the row is negative, and the previous path and button state are
		  // kept.
		  if(row < 0) return;
		  
		  Object obj = tableModel.getObjectAt(row);
		
		  ArrayList record = (ArrayList)obj;
		  customerID = ((Long)record.get(0)).longValue();
		
		  try {
			  path = ProxyAppServer.getInstance().getCustomerMgr().getPathToOpenFile(customerID);
		  } catch (Exception e) {
			  path = null;
			  ExceptionHandler.handleWithLogOnly(e, "");
		  }
		
		  // The file button needs full access and a path from the server; a failed lookup clears
		  // the path.
		  btnOpenFile.setEnabled(isFullAccess && path != null);
	  }
  }
  
  protected void createActionsAndButtons() {
	  super.createActionsAndButtons();
	  
	  // The empty map is kept, and filled with refusals, only if the server lookup throws.
	  this.formControls = new HashMap<String, Integer>();
	  try{
			formControls = ProxyAppServer.getInstance().getApplicationAccessMgr().getFormControls(ProxyAppServer.getInstance().getCurrentSysUserID()
	    			, "Customer");
	  }catch(Exception ex){
		  ExceptionHandler.handle(ex);
		  ex.printStackTrace();
		  // On failure add, modify and delete count as refused (1), as for a user without those rights.
		  formControls.put("ADD", 1);
		  formControls.put("MODIFY", 1);
		  formControls.put("DELETE", 1);
	}
	   
  }
  
  /**
   * Without Modify enabled, the row opens read-only in mode 3 whatever mode was requested.
   */
  protected void openDialogFromExistingRow(int mode) throws Exception{
	  if(btnModify.isEnabled()){
		  super.openDialog(mode);
	  }else{
		  openDialogReadOnly(false, 3);
	  }
  }
}
