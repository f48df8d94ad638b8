/*
 * Lists delivery scans for one day in a multi-select table whose header holds the delivery date;
 * changing that date fires a selection change. The toolbar builds delivery notes, prints container
 * stickers and marks or unmarks all rows, and refreshToolbar enables these by row count, selection
 * size and access level. For delivery notes, the selected scans' route controls are stamped with
 * the header date and merged by ID with their customers. A map of route-control ID to customer ID
 * to IDs is also built, and all of it goes to a MakeDeliveryNoteDialog. The resource bundle is
 * loaded both when the header is built and when the toolbar is built.
 */
package obvatia.forms.scan;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.scan.DeliveryScan;
import obvatia.forms.MainFrame;
import obvatia.models.scan.DayDeliveryScanTableModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class DayDeliveryScanTableOld extends BatchDeliveryNoteAbstractTable {
	
	/**
	 * Loaded from the BatchDeliveryNote_Res bundle in createHeaderPanel and
	 * getButtonsToolBarSpecial; the constructor reads it for the title, so one of those must have
	 * run by then.
	 */
	private transient ABSResourceBundle res ;
	private JABSButton btnGenerateDeliveryNotes;
	private JABSButton btnContainerSticker;
	private JABSDateField txtDeliveryDate;
	private JABSButton btnMarkAll;
	private JABSButton btnUnMarkAll;
	/**
	 * Stays null until getButtonsToolBarSpecial creates it and binds it to the F8 button.
	 */
	private AbstractAction actionGenerateDeliveryNotes = null;
	
	public DayDeliveryScanTableOld(JABSPresentationObject parentDataEntryForm){
		super(parentDataEntryForm, 2, false, 98);
		setTitle(res.getString("msgOutscanned_items_not"));
		setDelFromDatabase(true);
		// Several rows must be selectable because note generation and mark-all work on the whole
		// selection.
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		setOneFaddingLabel();
		setSelectFirstLineAfterPopulate(false);
	}
	
	@Override
  protected void createHeaderPanel() {
	headerPanel = null;
	res = ABSResourceBundle.getBundle("BatchDeliveryNote_Res");
		
	JLabel lblDeliveryDate = new JLabel();
	lblDeliveryDate.setText(res.getString("lblDate_Text"));
	
	txtDeliveryDate = new JABSDateField();
	lblDeliveryDate.setLabelFor(txtDeliveryDate);
	
	// Listeners react to the selection change and read the new date through getSelectedDate.
	txtDeliveryDate.addDateChangeListener(new DateChangeListener(){
		public void dateChanged(DateChangeEvent event) { 	
			fireSelectionChanged();
		}
	});
	
	headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	headerPanel.add(lblDeliveryDate);
	headerPanel.add(txtDeliveryDate);
  }
	
	@Override
  protected Date getSelectedDate(){
		// The header date is the day used for the table, the stickers and the delivery notes.
		return txtDeliveryDate.getSQLDate();		
	}
	
	@Override
	public void deleteRecord(long id) throws Exception{
  }
	
	@SuppressWarnings("unchecked")
  @Override
	protected ArrayList getButtonsToolBarSpecial() {
	  
	  // The bundle is loaded here too, so these labels do not depend on createHeaderPanel having
	  // run.
	  res = ABSResourceBundle.getBundle("BatchDeliveryNote_Res");
		ArrayList list = super.getButtonsToolBarSpecial();
		
		// The parent may supply no buttons, so a fresh list is started.
		if (list == null){
			list = new ArrayList();
	  }
		
		//Make Delivery Note button		
	  btnGenerateDeliveryNotes = new JABSButton(true);
	  btnGenerateDeliveryNotes.setTABTraverseable(false);
	  btnGenerateDeliveryNotes.setText("F8 "+res.getString("btnMakeDelNote_Text"));
	  btnGenerateDeliveryNotes.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif"));
	  btnGenerateDeliveryNotes.setToolTipText(res.getString("btnMakeDelNote_Text"));
	  // Starts disabled; refreshToolbar enables it once the table has rows.
	  btnGenerateDeliveryNotes.setEnabled(false);
	  actionGenerateDeliveryNotes = new GenerateDeliveryNotes();
	  // The last KeyStroke argument is onKeyRelease, so F8 fires when the key is released.
	  linkActionToButton(actionGenerateDeliveryNotes, btnGenerateDeliveryNotes ,KeyStroke.getKeyStroke(KeyEvent.VK_F8,0,true));
	  
		list.add(btnGenerateDeliveryNotes);
		
		//Container sticker button   
    btnContainerSticker = new JABSButton(true);
    btnContainerSticker.setText("F6 "+res.getString("btnContainerSticker"));
    btnContainerSticker.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/printgrid.gif"));

    AbstractAction actionContainerSticker = new AbstractAction("containerSticker"){
      @Override
      public void actionPerformed(ActionEvent e) {
        // Only the first selected row is used; refreshToolbar enables this button only when
        // exactly one row is selected.
        int[] rows = table.getSelectedRows();
        // Selected rows are view indexes, so they are mapped to model rows before fetching the
        // scan.
        int modelRow = table.convertViewRowToModelRow(rows[0]);
        DeliveryScan ds = (DeliveryScan) DayDeliveryScanTableOld.this.getTableModel().getObjectAt(modelRow);
        if (ds != null) {
          ((JBatchDeliveryNote)DayDeliveryScanTableOld.this.getParentPresentationObject()).printContainerStickers(
                (ds.getRouteControl() != null ? ds.getRouteControl().getRoute().getID() : -1L), 
                ds.getDistributionPointLink().getID(), 
                ds.getDeliveryPointLink().getID(), 
                ds.getCustomerLink().getID(), 
                DayDeliveryScanTableOld.this.txtDeliveryDate.getSQLDate(), 
                ((JBatchDeliveryNote)DayDeliveryScanTableOld.this.getParentPresentationObject()).getContainerStickersNo()
          );
        }
      }
    };
    
    // F6 is bound whether or not the button is shown; the workstation setting only decides if it
    // is added to the toolbar.
    linkActionToButton(actionContainerSticker, btnContainerSticker,KeyStroke.getKeyStroke(KeyEvent.VK_F6,0,true));
    
    if (ABSSettings.getWorkstationSettings().isPrintContainerSticker()) {
      list.add(btnContainerSticker);  
    }
    
    //Mark all button
    btnMarkAll = new JABSButton(true);
    btnMarkAll.setText(res.getString("btnMarkAll_Text"));
    btnMarkAll.setToolTipText(res.getString("btnMarkAll_ToolTipText"));
    btnMarkAll.setTABTraverseable(false);
    btnMarkAll.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/selectall.gif"));
    
    AbstractAction markAllAction = new AbstractAction("markall"){
       public void actionPerformed(ActionEvent e) {
       actionMarkAll();       
      }
    };
    
    // Enable stuff for keyboard accelerator.
		btnMarkAll.getInputMap(JButton.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_MASK, true), "markall");
    btnMarkAll.getActionMap().put(markAllAction.getValue(Action.NAME), markAllAction);    
    
    //Mark All button listener
    btnMarkAll.addActionListener(new ActionListener() {      
      public void actionPerformed(ActionEvent e) {
        actionMarkAll();
      }
    });
    
    list.add(btnMarkAll);
    
    //UnMark All button
    btnUnMarkAll = new JABSButton(true);
    btnUnMarkAll.setText(res.getString("btnUnMarkAll_Text"));
    btnUnMarkAll.setToolTipText(res.getString("btnUnMarkAll_ToolTipText"));
    btnUnMarkAll.setTABTraverseable(false);
    btnUnMarkAll.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/deselectall.gif"));
    
    AbstractAction unmarkAllAction = new AbstractAction("unmarkall"){
       public void actionPerformed(ActionEvent e) {
       actionUnMarkAll();       
      }
    };
    
    // Enable stuff for keyboard accelerator.
		btnUnMarkAll.getInputMap(JButton.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_U, KeyEvent.CTRL_MASK, true), "unmarkall");
    btnUnMarkAll.getActionMap().put(unmarkAllAction.getValue(Action.NAME), unmarkAllAction);    
    
    //UnMark All button listener
    btnUnMarkAll.addActionListener(new ActionListener() {      
      public void actionPerformed(ActionEvent e) {
        actionUnMarkAll();
      }
    });
    
    list.add(btnUnMarkAll);
    
		return list;
	}

	protected void generateDeliveryNotes(){
		
		// View indexes; each is converted to a model row in the loop, and the raw indexes are also
		// handed to the dialog.
		int[] selected = table.getSelectedRows();
		
		if(selected.length > 0){
			   
		  	// The anonymous subclass makes isFromBatchDeliveryNoteDialog return true for this
		  	// dialog.
		  	MakeDeliveryNoteDialog makeDialog = new MakeDeliveryNoteDialog(MainFrame.getInstance(), getParentPresentationObject(), 1, false){

			  protected boolean isFromBatchDeliveryNoteDialog(){
				  return true;
			  }
		    
		  };
		  	
	  	makeDialog.setWithRoute(true);
		  makeDialog.setCalledFromTab(3);
		  makeDialog.setParentTable(this,selected);
		  
	
		  // A route control is appended once per selected scan, so repeats occur; removeDuplicates
		  // drops them before the dialog sees the list.
		  ArrayList<RouteControl> routecontrols = new ArrayList<RouteControl>(); 
		  CustomerLink customer = null;
		  ArrayList<CustomerLink> customers = new ArrayList<CustomerLink>();
		  
		  HashMap<Long, HashMap<Long, ArrayList<Long>>> deliveryPointsPerCustomerAndRouteControlId  = new HashMap<Long, HashMap<Long, ArrayList<Long>>>();
		  HashMap<Long, ArrayList<Long>> deliveryPointsPerCustomerId = new HashMap<Long, ArrayList<Long>>();
		  
		  for (int i = 0; i < selected.length; i++) {
		      DeliveryScan ds = (DeliveryScan) getTableModel().getObjectAt(getTable().convertViewRowToModelRow(selected[i]));
		      
		      if(ds != null && ds.getRouteControl() != null){
		        // Every route control is stamped with the header date before use, so notes are
		        // made for that date and not for the scan's own date. Scans without a route
		        // control are skipped.
		        ds.getRouteControl().setDrivingDate(txtDeliveryDate.getSQLDate());
		        RouteControl rc = ds.getRouteControl() ;
		      
		        // The customer list is created lazily so the contains and add calls below can rely
		        // on it.
		        if (rc.getCustomerIDList() == null) {
		        	ArrayList<CustomerLink> custIDs = new ArrayList<CustomerLink>(); 
		        	rc.setCustomerIDList(custIDs);
		        }
		        
		        //adauga custID in lista de customers
		        customer = ds.getCustomerLink();
		        // Collects each distinct customer across all selected scans, whatever their route
		        // control.
		        if(!customers.contains(ds.getCustomerLink()))
		            customers.add(customer);
		                
		        if(!rc.getCustomerIDList().contains(customer)) {
		        	ArrayList<CustomerLink> l = rc.getCustomerIDList();
		        	l.add(customer);
		        	rc.setCustomerIDList(l);
		        }
		        
		        routecontrols.add(rc);
		        
		        // merge the customers of rc into route controls with the same ID
		        updateRouteControlForCustomerIds(routecontrols, rc);
		        
		        //adauga delivery points pt fiecare customers pentru fiecare rc
		        Long rcKey = ds.getRouteControl().getID();
		        // Reuses the inner map if this route control was seen before; a new one is stored
		        // by the put at the end.
		        deliveryPointsPerCustomerId = deliveryPointsPerCustomerAndRouteControlId.get(rcKey);
		        if (deliveryPointsPerCustomerId == null) {
		        	deliveryPointsPerCustomerId = new HashMap<Long, ArrayList<Long>>();
		        } 
		        Long key = ds.getCustomerLink().getID();
		        // A positive system user ID is appended under the customer ID; otherwise the
		        // customer's entry is dropped. Example: in route control 5, scans for customer 7
		        // with IDs 12 then 0 leave {5:{}}; two scans with 12 give {5:{7:[12,12]}}.
		        if(ds.getCustomerLink().getSystemUserID() > 0){
		        	ArrayList<Long> delPoints = deliveryPointsPerCustomerId.get(key);
		        	if(delPoints == null) delPoints = new ArrayList<Long>();
		        	delPoints.add(ds.getCustomerLink().getSystemUserID());
		        	deliveryPointsPerCustomerId.put(key, delPoints);
		        }
		        else {
		        	deliveryPointsPerCustomerId.remove(key);
		        }
		        // Needed on the first visit, when the inner map was just created and is not yet in
		        // the outer map.
		        deliveryPointsPerCustomerAndRouteControlId.put(rcKey, deliveryPointsPerCustomerId);
	      }
		  }
		  
		  // Passed even when empty, which happens if no selected scan had a route control.
		  makeDialog.setDeliveryPointsToBeProcessed(deliveryPointsPerCustomerAndRouteControlId);
		  makeDialog.setRedisplayFields(ABSUtil.removeDuplicates(routecontrols),
                                      customers, null, null, txtDeliveryDate.getSQLDate());
		  makeDialog.setVisible(true);
	  
		}
	}
  
  /**
   * Adds the customers of rc to every route control in the list with the same ID.
   */
  private void updateRouteControlForCustomerIds(
      ArrayList<RouteControl> routecontrols, RouteControl rc) {
    
    // The list also holds rc itself, so matching against itself only re-finds customers it already
    // has.
    for (RouteControl crtRC : routecontrols) {
      if (crtRC.getID() == rc.getID()) {
        for (CustomerLink customer : rc.getCustomerIDList()) {
         if (!crtRC.getCustomerIDList().contains(customer)) {
           crtRC.getCustomerIDList().add(customer);
         }
        }
      }
    }
  }
  
  @Override
	protected void refreshToolbar() {
	  super.refreshToolbar();
	  
	  boolean gridFilled = tableModel.getRowCount() != 0;
	  // Level 0 counts as full access for mark and unmark; level 1 is handled after the row checks
	  // below.
	  boolean fullAccess = getAccessLevel() == 0;
	  
	  btnMarkAll.setEnabled(fullAccess && gridFilled);
	  btnUnMarkAll.setEnabled(fullAccess && gridFilled);	  	
		
		if (getTableModel().getRowCount() > 0){
			// Modify and the sticker need exactly one selected row; generation only needs rows, as
			// it does nothing itself when nothing is selected.
			btnModify.setEnabled(table.getSelectedRows().length == 1);
			btnGenerateDeliveryNotes.setEnabled(true);
      btnContainerSticker.setEnabled(table.getSelectedRows().length == 1);
		}else{
		  btnGenerateDeliveryNotes.setEnabled(false);
		  btnContainerSticker.setEnabled(false);
		}		
		
		// Runs last so it overrides the enabling above; the sticker button is left as set there.
		if (getAccessLevel()==1){
			btnModify.setEnabled(false);
			btnGenerateDeliveryNotes.setEnabled(false);			
		}
	  }

  protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// The dialog shares this table's model and access level.
		return new DeliveryScanDialog(getAccessLevel(), tableModel); 
	}
	
	protected IABSTableModel initTableModel() {
		return new DayDeliveryScanTableModel();
	}
	
	protected TableColumnModel initTableColumnModel() {
		// coloanele ce vor fi afisate
		   TableColumnModel tcm = new DefaultTableColumnModel();
		   
		   // Six visible columns, model indexes 0 to 5, with their widths in pixels.
		   tcm.addColumn(new TableColumn(0,100));
		   tcm.addColumn(new TableColumn(1,150));
		   tcm.addColumn(new TableColumn(2,80));
		   tcm.addColumn(new TableColumn(3,110));
		   tcm.addColumn(new TableColumn(4,150));
		   tcm.addColumn(new TableColumn(5,50));
		   
		return tcm;
	}
	
	@Override
	public boolean isColumnSuposeToShow(int columnIndex) {
		// Column 6 shows for outscans without delivery or for an EUT customer, column 13 only for
		// an EUT customer; all others follow the parent rule.
		if((columnIndex == 6))
			return hasOutScanNoDelivery() || isCustomerEUT();
		else if ((columnIndex == 13))
			return isCustomerEUT();
		return super.isColumnSuposeToShow(columnIndex);
	}
	
	@Override
	protected void setCurrentDeliveryScanInsideDialog(JDataEntryDialog dialog, DeliveryScan ds) {
		// A null scan leaves the dialog as it is; otherwise the scan's route control is read for
		// both its route and its ID.
		if(ds == null)
			return;
		
		((JDeliveryScanOld)dialog.getPresentationObject()).setRedisplayFields(ds.getRouteControl().getRoute(),
		   		   														ds.getCustomerLink(), 
		                                                            		ds.getDepartmentLink(),
		                                                            		ds.getDistributionPointLink(),
		                                                            		ds.getRouteControl().getID(),
		                                                            		getPlantDepartmentId(),
		                                                            		null);
	}
  
	public void actionMarkAll(){
		// Selects rows 0 to count-1, then refreshes so selection-dependent buttons follow the new
		// selection; the button is disabled on an empty grid.
		table.setRowSelectionInterval(0, tableModel.getRowCount()-1);
		refreshToolbar();
	}
	
	public void actionUnMarkAll(){
		// Clears the selection, so the selection-dependent buttons are disabled; the button is
		// disabled on an empty table.
		table.clearSelection();
		refreshToolbar();
	}
	
	/**
	 * Wraps generateDeliveryNotes so the F8 key and the button share one action.
	 */
	protected class GenerateDeliveryNotes extends AbstractAction{
		
	    public void actionPerformed(ActionEvent e) {
	    	
	    	generateDeliveryNotes();
	    }  
	}
}
