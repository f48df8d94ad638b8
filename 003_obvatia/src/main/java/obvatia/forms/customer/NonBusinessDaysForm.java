/*
 * A year-calendar dialog for editing the non-business days of a plant, customer, department or
 * stockroom; `param` (1 to 4) picks which, and the casts in `setParentPO` bind it to the owner
 * type. `setParentPO` stores the owner and triggers `actionYearChanged`, which loads that year's
 * days from every level into `retrievedDays` and paints them. Clicks never touch `retrievedDays`
 * directly: they add copies or new entries to `updatedDays`, flagged 'I', 'U' or 'D'. `actionSave`
 * sends that list to the server. Right-clicks open a popup that shifts a closed day's delivery by
 * up to three days, after `checkMoveDaysOk` has checked the target and the days in between.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.NonBusinessDay;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.Plant;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSYearDialog;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 * The dialog listens to its own move-days popup items, and `actionPerformed` turns the clicked
 * item into a move of -3 to +3 days.
 */
public class NonBusinessDaysForm extends JABSYearDialog implements ActionListener{	
	private transient ABSResourceBundle res;		
	/**
	 * The day values stored in a `NonBusinessDay`'s close status and in `currentStatus` come from
	 * the radio group and run 1 to 4, so colours are looked up with status - 1 for the edited
	 * level and status + 3 for inherited levels.
	 */
	private final static int CLOSED                        = 0;
	private final static int CLOSED_FOR_DELIVERY           = 1;
	private final static int OPEN                          = 2;
	private final static int CLOSED_STOP_RENT_TOO          = 3;
	
	private final static int INHERIT_CLOSED                = 4;
	private final static int INHERIT_CLOSED_FOR_DELIVERY   = 5;	
	private final static int INHERIT_OPEN                  = 6;
	private final static int INHERIT_CLOSED_STOP_RENT_TOO  = 7;
		
	/**
	 * Entries 0–3 colour days owned by the edited level and entries 4–7 colour days inherited from
	 * a higher level; for example, an inherited status 2 uses index 5, a darker orange.
	 */
	private static final Color[] STATUS_COLOR = { new Color(255, 0,   0),
		                                      		new Color(255, 255, 0),
		                                      		new Color( 0,  255, 0),
		                                      		new Color( 130, 0, 255),
		                                      		new Color( 160, 0,   0),
		                                      		new Color( 255, 190, 0),
		                                      		new Color( 0, 128, 0),
		                                      		new Color( 90, 0, 190)};
	/**
	 * Legend texts indexed by the status constants; only entries 0–6 are filled, in
	 * `initCentralPanel`.
	 */
	private String[] statusText;
							
	private JLabel lblRedisplay1;
	private JLabel lblRedisplay2;	
	private JABSRedisplayField txtRedisplay1;
	private JABSRedisplayField txtRedisplay2;	
	
	private ABSRBBtnGroup rbBtnGroup;
	private MoveDaysPopup  moveDaysPopup;
	private Date dfMaxDate;

    /**
     * 1 = plant, 2 = customer, 3 = department, 4 = stockroom; it also equals the level number
     * compared against `NonBusinessDay.getLevel()`.
     */
    private int param;    
    private PersistentObject parentPO;
    
    /**
     * Pending edits not yet saved. Each entry carries a db flag: 'I' for a new row, 'U' for a
     * changed row, 'D' for a row to delete. It is created lazily on the first click and is not
     * cleared when the year changes.
     */
    private ArrayList updatedDays;
    /**
     * Every stored day for the shown year, across all levels up to the edited one; entries whose
     * level equals `param` belong to this owner, and the others are inherited.
     */
    private ArrayList retrievedDays;    
    /**
     * Four or more 'E' letters make `SimpleDateFormat` print the full weekday name, used in
     * tooltips and error messages.
     */
    private SimpleDateFormat simpleDateFormat; 
    
    /**
     * Starts at 1 to match the radio button preselected in `createAndAddStatuses`;
     * `propertyChange` keeps it in step afterwards.
     */
    private int currentStatus;
    /**
     * Stays 0 when the setting cannot be read, which disables the rent-stop confirmation in
     * `actionSave`.
     */
    private int ssAutoCreateRentStop; 
    boolean hasBM2Excess;
    boolean hasDirectInvoices;
    /**
     * Latest invoicing cut-off of the customer; clicks on dates before it are refused unless it
     * equals the system maximum date. It stays at its previous value when the server call fails.
     */
    private Date cutOffDate;
    
    /**
     * 0 skips the delivery check in `validateSelection`, 1 asks for confirmation and 2 refuses the
     * change.
     */
    private int nonBusinessDayCheckSystemSetting = 0;
        
	public NonBusinessDaysForm(int param){
		super(param);
		
		this.param = param;
		
		// The title lookups below use `res`, which is assigned in `initCentralPanel`, so that
		// method must have run by this point.
		currentStatus = CLOSED_FOR_DELIVERY;
		switch(param){		  
		  case 1:
				setTitleLabel(res.getString("Plant_Non_Business"));
				setTitle(res.getString("Plant"));	 
				break;
		  case 2:
				setTitleLabel(res.getString("Customer_Non_Business"));
				setTitle(res.getString("Customer"));		 
			    break;
		  case 3:			
				setTitleLabel(res.getString("Department_Non"));
				setTitle(res.getString("Department"));		 
				break;
		  case 4:		
				setTitleLabel(res.getString("Stockroom_Non"));
				setTitle(res.getString("Stockroom"));		 
				break;			  
		}
		
		simpleDateFormat = new SimpleDateFormat("EEEEE");
				
		ssAutoCreateRentStop = 0;
		try{
			ssAutoCreateRentStop = ProxyAppServer.
		      	                                 getInstance().
		             	                         getIntegerSettingValue(
		             	                      		              "AUTOCREATERENTSTOP");
		} catch(Exception ex){
			ExceptionHandler.handleWithLogOnly(ex,
											   "Error getting system setting AUTOCREATERENTSTOP");
		}
		
		nonBusinessDayCheckSystemSetting = 0;
		try{
			nonBusinessDayCheckSystemSetting = ProxyAppServer.
		      	                                 getInstance().
		             	                         getIntegerSettingValue(
		             	                      		              "NONBUSINESSDAYCHECK");		
		} catch(Exception ex){
			ExceptionHandler.handleWithLogOnly(ex,
											   "Error getting system setting NONBUSINESSDAYCHECK");
		}		
	}
	
	/**
	 * The owner must match `param` (Plant for 1, Customer for 2, Department for 3, StockRoom for
	 * 4) or the cast fails and the error is passed to `ExceptionHandler`.
	 */
	public void setParentPO(PersistentObject parentPO){
		this.parentPO = parentPO;
				
		try{	
			switch(param){
			  case 1:
			  	Plant plant = (Plant)parentPO;
			  	txtRedisplay1.setText(plant.getCode(),
			                        plant.getName());
			  	break;  
			  case 2:			  	
			  	Customer customer = (Customer)parentPO;
		        txtRedisplay1.setText(String.valueOf(customer.getNumber()),
		                              customer.getName());	
		        
		        try{
		        	// Only customers and departments carry a cut-off date; a failure here is
		        	// ignored and leaves `cutOffDate` unchanged.
		        	cutOffDate = ABSUtil.fromLongToDate(ProxyAppServer.
		        			                               getInstance().
		        			                               getCustomerMgr().
		        			                               getMaxCutOffDate(customer.getID()));
		        } catch(Exception ex){		        	
		        }		        
		        
		        break;
			  case 3:			  	
				Department department = (Department)parentPO;
				txtRedisplay1.setText(String.valueOf(department.getCustomer().getNumber()),
				                     department.getCustomer().getName());
				txtRedisplay2.setText(String.valueOf(department.getNumber()),
				                     department.getDescription());
				try{
					cutOffDate = ABSUtil.fromLongToDate(ProxyAppServer.
									   getInstance().
									   getCustomerMgr().
									   getMaxCutOffDate(department.getCustomer().getID()));										   
				} catch(Exception ex){
				}
				
				break;
			  case 4:			  	
			  	StockRoom stockroom = (StockRoom)parentPO;
				txtRedisplay1.setText(stockroom.getCode(),
									  stockroom.getName());		        
				break;
			}
		} catch(Exception ex){
			ExceptionHandler.handle(ex);
		}		
			
		// Loads the days for the year currently in the spinner; before this call `parentPO` is
		// null and `actionYearChanged` does nothing.
		actionYearChanged(spYear.getIntValue());		
	}	
	
	@Override
	public boolean actionSave(){	       	       	       	
	    try{
			// Customers use the rent-stop variant whenever AUTOCREATERENTSTOP is positive, but
			// departments only when it equals 2. The user's yes/no answer is passed as the flag
			// (`YES_OPTION` and `OK_OPTION` are both 0 in Swing).
			if(param == 2 &&
			   ssAutoCreateRentStop > 0){
				int option = JOptionPane.showConfirmDialog(this,
													   res.getString("msgSave"),
													   res.getString("msgWarning"),
													   JOptionPane.YES_NO_OPTION);	    					
				ProxyAppServer.getInstance().
				               getCustomerMgr().
				               storeNonBusinessDaysAndTempStops(updatedDays,
				                                                option == JOptionPane.OK_OPTION);							    			
				}
				else if(param == 3 &&
						ssAutoCreateRentStop == 2){					
					int option = JOptionPane.showConfirmDialog(this,
							   res.getString("msgSave"),
							   res.getString("msgWarning"),
							   JOptionPane.YES_NO_OPTION);	    					
					ProxyAppServer.getInstance().
					getCustomerMgr().
			        storeNonBusinessDaysAndTempStops(updatedDays,
			                                         option == JOptionPane.OK_OPTION);
				}			
				else if(param == 4){		    		   						
					ProxyAppServer.getInstance().
						           getStockRoomMgr().
						           storeAllNonBusinessDaysForStockroom(updatedDays);
				}					
				else{	    			  
					ProxyAppServer.getInstance().
	                               getCustomerMgr().
	                               storeAllNonBusinessDays(updatedDays);	
				}
				// True only when the store call did not throw; a failure shows the Cannot_save_
				// dialog and falls through to false.
				return true;	       			       
			} catch(Exception ex){
				ExceptionHandler.
				   handleWithDialog(ex,
						   		    res.getString("Cannot_save_"));
			}	    
		
		return false; 	       	       			
	}
	
	@Override
	public void actionYearChanged(int newValueYear) {
		// Guards the early calls made before `setParentPO` has supplied an owner.
		if(parentPO == null)
			return;
		        
		try {
			// Cleared first so a failed fetch leaves no days from the previous year behind.
			retrievedDays = null;
			
			switch(param){
			  case 1:
				  retrievedDays = ProxyAppServer.
				                     getInstance().
				                     getCustomerMgr().
				                     getAllPlantNonBusinessDays(parentPO.getID(),
				                                           newValueYear);
			      break;
			  case 2:
				  retrievedDays = ProxyAppServer.
                                     getInstance().
                                     getCustomerMgr().
                                     getAllCustomerNonBusinessDays(parentPO.getID(),
                                                               newValueYear);
			      break;
			  case 3:
				  Department department = (Department)parentPO;									  
				  retrievedDays = (ArrayList)ProxyAppServer.
                                     			getInstance().
                                     			getCustomerMgr().
                                     			getAllDepartmentNonBusinessDays(department.getCustomer().getID(),
                                     								        department.getID(),
                                     								        newValueYear);
				  
				  break;
			  case 4:
			  	  StockRoom stockroom = (StockRoom)parentPO;
			  	  retrievedDays = ProxyAppServer.
			  					     getInstance().
			  	                     getStockRoomMgr().
			  	                     getStockroomNonBusinessDaysCollection(stockroom.getID(),
			  	                                                       newValueYear);	                     
				  break;
			}															
			// Stored days are painted first and pending edits second, so unsaved changes overwrite
			// what the database holds.
			displayRetrievedDays();
			displayUpdates();
		} catch (Exception ex){
			ExceptionHandler.handleWithDialog(ex, res.getString("Error_retrieving_days"));								   						  
		}
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt){
		super.propertyChange(evt);
		
		if(rbBtnGroup != null &&
		   evt.getSource() == rbBtnGroup){
			// The radio group's values are the 1–4 close statuses, not the group index.
			currentStatus = ((Integer)rbBtnGroup.getSelectedValue()).intValue();
		}
	}
	
	/**
	 * Toggles one day. It rejects invoiced dates, then either changes the pending entry, undoes
	 * it, or creates a pending copy or new entry, and repaints the button to match.
	 */
	@Override
	public void mouseLeftClicked(JButton object, Date date){		
		Customer customer = null;
		
		if(parentPO instanceof Customer){
			customer = (Customer)parentPO;
		}
		else if(parentPO instanceof Department){
			Department department = (Department)parentPO;
			customer = department.getCustomer();
		}
		
		// Reset on every click so a result from an earlier customer or day is not reused.
		hasDirectInvoices = false;
		
		// Direct invoices are only looked up for customers whose invoice frequency number is 0; a
		// lookup error leaves the flag false.
		if(customer != null &&
		   customer.getInvoiceFrequency().getInvoiceFrequencyNumber() == 0){
			try{
				hasDirectInvoices = ProxyAppServer.
				                       getInstance().
				                       getCustomerMgr().
				                       hasDirectInvoicesForNonBusinessDay(customer.getID(),
				                                                          ABSUtil.fromDateToLong(date));				
			    			
			} catch(Exception ex){
				ExceptionHandler.handle(ex);
			}		 
		}
		
		dfMaxDate = ABSUtil.getABSMaxDate();
		
		// Example: with a cut-off of the 15th that is not the system maximum date, a click on the
		// 10th is refused.
		if((cutOffDate != null &&
			ABSUtil.compareSQLDates(cutOffDate,
					                dfMaxDate) != 0 &&
		    date.before(cutOffDate)) ||
		   hasDirectInvoices){		
			JOptionPane.showMessageDialog(this,
			                              res.getString("Date_already_invoiced"),
			                              res.getString("Error"),
			                              JOptionPane.ERROR_MESSAGE);							
			return;
		}	
		
		// The pending and stored lookups search only this level, while `nbdInheritIndex` finds the
		// nearest higher-level entry that shows once this level's entry is gone.
		int nbdUpdIndex = findNonBusinessDayIndex(date,
		                                         updatedDays,
		                                         true); 
		int nbdDBIndex = findNonBusinessDayIndex(date,
		                                         retrievedDays,
		                                         true);
	    int nbdInheritIndex = findNonBusinessDayIndex(date,
		                                         retrievedDays,
		                                         false);
	    NonBusinessDay nbd;
		    	
		if(nbdUpdIndex != -1){
			nbd = (NonBusinessDay)updatedDays.get(nbdUpdIndex);
				
			// A pending entry marked for deletion, or one with another status, takes the current
			// status. The same status on a live entry toggles it off instead.
			if(nbd.getDbFlag() == 'D' || 
		       nbd.getCloseStatus() != currentStatus){
				if(!validateSelection(date, date)){
					return;
				}
				
				nbd.setCloseStatus(currentStatus);
				
				// A row that is still pending insert keeps 'I', because it does not exist in the
				// database yet.
				if(nbd.getDbFlag() != 'I'){
					nbd.setDbFlag('U');
				}
				
				object.setBackground(STATUS_COLOR[currentStatus - 1]);				
				object.setToolTipText(getToolTipText(nbd));				
			}
			else{	
				// A never-saved insert is dropped outright; a stored row is only flagged for
				// deletion so that save removes it.
				if(nbd.getDbFlag() == 'I'){ 
					updatedDays.remove(nbdUpdIndex);
				}
				else{ // updated
					nbd.setDbFlag('D');
				}				
				if(nbdInheritIndex != -1){ // get status and tool tip from higher level
					NonBusinessDay nbd1 = (NonBusinessDay)retrievedDays.get(nbdInheritIndex);
					
					object.setBackground(STATUS_COLOR[nbd1.getCloseStatus() + 3]);
					object.setToolTipText(getToolTipText(nbd1));
				}
				else{
					jYear.resetDateBackground(date);									
					object.setToolTipText(null);
				}				
			}							
		}
		else{
			// `updatedDays` is first created here on the first click of a session.
			if(updatedDays == null){				
				updatedDays = new ArrayList();
			}
			
			nbd = null;
			
			if(nbdDBIndex != -1){ // in db
				// Works on a copy so `retrievedDays` keeps showing the stored state, which later
				// lookups and repaints rely on.
				nbd = (NonBusinessDay)((NonBusinessDay)retrievedDays.get(nbdDBIndex)).makeCopy();
				
				// Clicking a stored day with the status already selected marks it for deletion.
				if(nbd.getCloseStatus() == currentStatus){ // db <- deletion
					nbd.setDbFlag('D');	   
					if(nbdInheritIndex == -1){ // no <- yes reset color to normal
					   	jYear.resetDateBackground(date);									
					   	object.setToolTipText(null);		   							   	   							   	   								   							   							   							   							   								  						
					}
					else{ // get status and tool tip from higher level					
						NonBusinessDay nbd1 = (NonBusinessDay)retrievedDays.get(nbdInheritIndex);
					
						object.setBackground(STATUS_COLOR[nbd1.getCloseStatus() + 3]);
						object.setToolTipText(getToolTipText(nbd1));    				      
					}							
				}
				else{ // db: different status
					// Only a stored day with the value of `CLOSED_STOP_RENT_TOO` needs the
					// delivery check before it becomes closed; other status changes skip it.
					if(nbd.getCloseStatus() == CLOSED_STOP_RENT_TOO){
						if(!validateSelection(date, date)){
							return;
						}
					}
					object.setBackground(STATUS_COLOR[currentStatus - 1]);				
					object.setToolTipText(getToolTipText(nbd));
					
					nbd.setCloseStatus(currentStatus);
				    nbd.setDbFlag('U');					
				}												
			}
			else{ // not in db
				// New days are checked for deliveries first; a refusal leaves nothing pending.
				if(!validateSelection(date, date)){
					return;
				}
				
				// The owner fields set depend on the level: customers and departments also get the
				// current business unit's plant, and departments also get their customer.
				nbd = new NonBusinessDay();
					
			    switch(param){
			      case 1:
			      	nbd.setPlant((Plant)parentPO);
			      	break;
			      case 2:
			        nbd.setPlant(ABSSettings.getCurrentBusinessUnit().getPlant());
				    nbd.setCustomer((Customer)parentPO);
			      	break;
			      case 3:		      		      	
			      	Department dep = (Department)parentPO;
					nbd.setPlant(ABSSettings.getCurrentBusinessUnit().getPlant());
					nbd.setCustomer(dep.getCustomer());
					nbd.setDepartment(dep);
			      	break;
			      case 4:
			      	nbd.setStockroom((StockRoom)parentPO);
			      	break;			      
			    }									
				nbd.setNonBusinessDay(date);
				nbd.setCloseStatus(currentStatus);				
				object.setBackground(STATUS_COLOR[currentStatus - 1]);				
				object.setToolTipText(getToolTipText(nbd));
				
				nbd.setDbFlag('I');
			}
			// Reached for every path that did not return early, including deletions, so a stored
			// day flagged 'D' becomes pending too.
			updatedDays.add(nbd);
		}
		setSomethingChanged(true);			
	}	
	
	/**
	 * Returns whether the days from `startDate` to `endDate` may be closed for the owner, using
	 * the NONBUSINESSDAYCHECK setting and the server's delivery lookup.
	 */
	private boolean validateSelection(Date startDate, Date endDate){
		// Stockrooms are never checked for deliveries.
		if(parentPO instanceof StockRoom){
			return true;
		}
		
		// A check setting of 0, no owner, or the value of `CLOSED_STOP_RENT_TOO` as the selected
		// status skips the server lookup.
		if(nonBusinessDayCheckSystemSetting == 0 ||
		   parentPO == null ||
		   currentStatus == CLOSED_STOP_RENT_TOO){
			return true;
		}
				
		boolean hasDeliveries = false;
					
		try{
			hasDeliveries = ProxyAppServer.
			                   getInstance().
			                   getCustomerMgr().
			                   hasDeliveriesForNonBusinessDays(param,
			                                                   parentPO.getID(),
			                                                   ABSUtil.fromDateToLong(startDate),
			                                                   ABSUtil.fromDateToLong(endDate));						
		} catch(Exception ex){
			// A failed lookup refuses the change rather than allowing it unchecked.
			ExceptionHandler.handle(ex);
			return false;
		}
				
		if(!hasDeliveries){
			return true;
		}
		
		String msg = "";
		
		switch(param){
		  case 1:
			msg = res.getString("msgDeliveriesPlant");
		    break;
		  case 2:
		  	msg = res.getString("msgDeliveriesCustomer");
		    break;
		  case 3:
		  	msg = res.getString("msgDeliveriesDepartment");			  
			break;
		}
		
		boolean alllowSave = false;
		
		// A setting of 1 allows the change only when the user answers yes (0). A setting of 2
		// always refuses after showing the error. Any other value refuses without a dialog.
		switch(nonBusinessDayCheckSystemSetting){
		  case 1: //warning 
		  	msg += "\n" +
		  		   res.getString("msgDeliveriesYouMustMove") +
                   "\n" +
                   res.getString("msgDeliveriesWarning");
		  			
		    alllowSave = 0 == JOptionPane.
		    					  showConfirmDialog(this,											  
		    					                    msg,
											  		res.getString("msgWarning"), 
											  		JOptionPane.YES_NO_OPTION);			    
		    break;
		  case 2: // error
			msg += "\n" + 
			       res.getString("msgDeliveriesError");
		    JOptionPane.
					showMessageDialog(this,
					                  msg,
					                  res.getString("Error"), 
					                  JOptionPane.ERROR_MESSAGE);			    					    
		    break;
		}
		
		return alllowSave;
	}
		
	/**
	 * Applies the current status to every day of a range with one delivery check for the whole
	 * range. When no day changes, the same range is toggled off day by day through the single-day
	 * handler.
	 */
	@Override
	public void mouseLeftClicked(JButton object, Date dateStart, Date dateEnd){	
		dfMaxDate = ABSUtil.getABSMaxDate();
		
		// The range check blocks only when the cut-off differs from the system maximum date and
		// the range start is before it; days with direct invoices are not checked here.
		if((cutOffDate != null &&
			ABSUtil.compareSQLDates(cutOffDate, dfMaxDate) != 0) &&
			dateStart.before(cutOffDate)){
				JOptionPane.showMessageDialog(this,
											  res.getString("Date_already_invoiced"),
											  res.getString("Error"),
											  JOptionPane.ERROR_MESSAGE);							
				return;
		}				
		
		// One server check covers the whole range, before any day is changed.
		if(!validateSelection(dateStart, dateEnd)){
			return;
		}
		
		Date date = dateStart;
		boolean unselectAll = true; // unselect all dates between the two dates
		
		// Example: from the 3rd to the 5th, the loop visits the 3rd, 4th and 5th, because the end
		// date is inclusive.
		while(ABSUtil.compareSQLDates(date, dateEnd) <= 0){
			int nbdUpdIndex = findNonBusinessDayIndex(date,
                    updatedDays,
                    true);
			int nbdDBIndex = findNonBusinessDayIndex(date,
                    retrievedDays,
                    true);

			// The passed button is replaced by each day's own button, so colouring follows the day
			// being processed.
			object = jYear.getJDOMFromDate(date);					
			
			NonBusinessDay nbd;			
			
			// A pending day already at the current status and not deleted is left as it is and
			// does not clear `unselectAll`.
			if(nbdUpdIndex != -1){
				nbd = (NonBusinessDay)updatedDays.get(nbdUpdIndex);
				
				if(nbd.getDbFlag() == 'D' ||
				   nbd.getCloseStatus() != currentStatus) {					
					nbd.setCloseStatus(currentStatus);
					
					if(nbd.getDbFlag() != 'I'){
									nbd.setDbFlag('U');
									
					}
					object.setBackground(STATUS_COLOR[currentStatus - 1]);					
					object.setToolTipText(getToolTipText(nbd));
					unselectAll = false;
				}
			}
			else{
				if(updatedDays == null){				
					updatedDays = new ArrayList();
				}
				
				nbd = null;
					
				// A stored day with the same status is still added to `updatedDays` as an
				// unchanged copy with its existing flag.
				if(nbdDBIndex != -1){
		 		nbd = (NonBusinessDay)((NonBusinessDay)retrievedDays.get(nbdDBIndex)).makeCopy();
		 	
		 		if(nbd.getCloseStatus() != currentStatus) { // different status
		 			object.setBackground(STATUS_COLOR[currentStatus - 1]);					
		 			object.setToolTipText(getToolTipText(nbd));
		 				  
		 			nbd.setCloseStatus(currentStatus);
		 			nbd.setDbFlag('U');
		 			unselectAll = false;					
		 		}
				}
				else{ // not in db
					nbd = new NonBusinessDay();		
				
					switch(param){
					  case 1:
					  	nbd.setPlant((Plant)parentPO);
					  	break;
					  case 2:
					  	nbd.setPlant(ABSSettings.getCurrentBusinessUnit().getPlant());
						nbd.setCustomer((Customer)parentPO);   	
						break;	  
				      case 3:		      		      	
				      	Department dep = (Department)parentPO;
						nbd.setPlant(ABSSettings.getCurrentBusinessUnit().getPlant());
						nbd.setCustomer(dep.getCustomer());
						nbd.setDepartment(dep);
				      	break;
				      case 4:
				      	nbd.setStockroom((StockRoom)parentPO);
				      	break;					  	    	
					}
					
					nbd.setNonBusinessDay(date);
					nbd.setCloseStatus(currentStatus);					
					object.setBackground(STATUS_COLOR[currentStatus - 1]);
					object.setToolTipText(getToolTipText(nbd));
							
					nbd.setDbFlag('I');					
					unselectAll = false;					
				}
				updatedDays.add(nbd);			
			}		
			
			date = ABSUtil.getDatePlusDays(date, 1);
		}
	
		// Nothing changed, so every day already had the selected status. Each day is passed to the
		// single-day handler, which toggles it off and repeats the invoice and delivery checks per
		// day.
		if(unselectAll){
			date = dateStart;
	
			while(ABSUtil.compareSQLDates(date, dateEnd) <= 0) { // unselect all
				object = jYear.getJDOMFromDate(date);
				mouseLeftClicked(object, date);
				date = ABSUtil.getDatePlusDays(date, 1);
			}
		}		
		setSomethingChanged(true);
	}
	
	@Override
	public void mouseRightClicked(JButton object, Date date){
		// Moving deliveries applies only to customers and departments, and only when the
		// customer's standard quantity definition is 2.
		if(param == 1 ||
		   param == 4){
			return;
		}
		
		if(param == 2){			
			Customer customer = (Customer)parentPO;
			if(customer.getStandardQtyDefinition() != 2){
				return;
			}
		}
		
		if(param == 3){			
			Department dep = (Department)parentPO;
			if(dep.getCustomer().getStandardQtyDefinition() != 2){
				return;
			}
		}		
		
		NonBusinessDay nbd = null;
		// A pending entry wins over the stored one; when only the stored one exists, that same
		// object from `retrievedDays` is handed to the popup, not a copy.
		int index = findNonBusinessDayIndex(date,
                updatedDays,
                true);
		if(index == -1){
			index = findNonBusinessDayIndex(date,														    
											retrievedDays,
											true);
			if(index == -1){ // not currently selected
				return;
			}			
			
			nbd = (NonBusinessDay)retrievedDays.get(index);			
		}
		else{
			nbd = (NonBusinessDay)updatedDays.get(index);
			
			if(nbd.getDbFlag() == 'D'){ // deleted
				return;
			}
		}		
		
		// No popup for a day whose status equals `CLOSED_STOP_RENT_TOO`.
		if(nbd.getCloseStatus() == CLOSED_STOP_RENT_TOO){ // open
			return;
		}
		// The popup is created once and reused, with this dialog registered on all seven items.
		if(moveDaysPopup == null){
			moveDaysPopup = new MoveDaysPopup();
			moveDaysPopup.addActionListener(this);
		}	
		
		// Shown 20 pixels to the right of the day button and vertically centred on it.
		// `setNonBusinessDay` then clicks the item for the day's current move, which also runs
		// `actionPerformed`.
		moveDaysPopup.show((Component)object,
				           20,
						   (int) (-moveDaysPopup.getHeight() / 2));
		moveDaysPopup.setNonBusinessDay(nbd);				
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		NonBusinessDay nbd = moveDaysPopup.getNonBusinessDay();
		// Item position minus 3 gives the move. Example: the second item (index 1) gives -2, two
		// days earlier; the middle item gives 0.
		int moveDays = -3 + moveDaysPopup.getComponentIndex((Component)e.getSource());
		
		if(!checkMoveDaysOk(nbd,
		                   moveDays)){
			return;
		}		
	
		nbd.setMoveDays(moveDays);
		
		// An entry flagged 'X' is turned into an update and added to the pending list so the new
		// move is saved; entries already pending keep their flag.
		if(nbd.getDbFlag() == 'X'){
			if(updatedDays == null){
				updatedDays = new ArrayList();
			}
			nbd.setDbFlag('U');
			updatedDays.add(nbd);		
		}
					
		// The tooltip is changed in place; the colour stays because the close status is unchanged.
		jYear.setDateToolTipText(nbd.getNonBusinessDay(),
								 getToolTipText(nbd));
							
		setSomethingChanged(true);
	}
	
	/**
	 * Returns whether the day can be moved by `moveDays`. The target must be free, not a normal
	 * delivery day, and no free delivery day may lie between the original day and the target. Each
	 * failure shows its own error.
	 */
	private boolean checkMoveDaysOk(NonBusinessDay nbd,
	                                int moveDays){
		// A zero move, meaning no delivery, is always allowed.
		if(moveDays == 0){
			return true;
		}			
		
		// popup just closed
		if(moveDaysPopup.isVisible()){
			return true;
		}
		this.repaint(); // to remove the grey/blue
		
		Date movedDate = ABSUtil.getDatePlusDays(nbd.getNonBusinessDay(),
												 moveDays);	
		
		// `getDateCloseStatus` reports a day with no entry at any level as the value of
		// `CLOSED_STOP_RENT_TOO`, so only such days count as free targets.
		int closeStatus = getDateCloseStatus(movedDate);						
						
		if(closeStatus != CLOSED_STOP_RENT_TOO){			
			String message = simpleDateFormat.format(movedDate) +
							 "," +				 
				             ABSUtil.getDefaultDateFormat().format(movedDate) +				             			   
				             " " +
				             res.getString("is_closed");
			// Status 2 adds the for_delivery suffix to the message.
			if(closeStatus == 2){
				message += res.getString("for_delivery");
			}
		
			JOptionPane.showMessageDialog(this,
										  message,
										  res.getString("Error"),
										  JOptionPane.ERROR_MESSAGE);							
		
			return false;
		}			
		
		// The target must not be a day the owner is already delivered on.
		if(isParentDeliveredOn(movedDate)){
			String message = simpleDateFormat.format(movedDate) +
			 				 "," +				 
			    ABSUtil.getDefaultDateFormat().format(movedDate) +				             			   
			 			   " " +
			 			   res.getString("is_a_normal_delivery");
			
			if(param == 2){
				message = message +	res.getString("Customer_");			    
			}
			else if(param == 3){		
				message = message +	res.getString("Department_");
			}
		       
			JOptionPane.showMessageDialog(this,
							  			  message,
							  			  res.getString("Error"),
										  JOptionPane.ERROR_MESSAGE);							
		
			return false;				
		}
		else{
			Date fromDate;
			Date toDate;
			
			// The two ends are ordered so one forward loop covers both directions.
			if(ABSUtil.compareSQLDates(movedDate,
					                   nbd.getNonBusinessDay()) == -1){ // backward move
				fromDate = movedDate;
				toDate   = nbd.getNonBusinessDay();
			}
			else{
				fromDate = nbd.getNonBusinessDay();
				toDate   = movedDate;
			}
			
			// Both ends are excluded. Example: moving the 10th by +3 targets the 13th and checks
			// only the 11th and 12th.
			fromDate = ABSUtil.getDatePlusDays(fromDate, 1);
			
			while(ABSUtil.compareSQLDates(fromDate, toDate) == -1){
				if(getDateCloseStatus(fromDate) == CLOSED_STOP_RENT_TOO &&
				   isParentDeliveredOn(fromDate)){
					String message = simpleDateFormat.format(fromDate) +
					                 "," +				 
					                 ABSUtil.getDefaultDateFormat().format(fromDate) +				             			   
					                 " " +
					                 res.getString("is_a_normal_delivery");				
			          
					if(param == 2){
						message = message +	res.getString("Customer_");			    
					}
					else if(param == 3){		
						message = message +	res.getString("Department_");
					}
			       
					JOptionPane.showMessageDialog (this,
							  					   message,
							  					   res.getString("Error"),
												   JOptionPane.ERROR_MESSAGE);
					return false;
				}
				
				fromDate = ABSUtil.getDatePlusDays(fromDate, 1);
			}
		}			
		
		return true;
	}				
				
	/**
	 * Customers check their linen and garment delivery dates; departments check by day of week;
	 * every other level answers false.
	 */
	private boolean isParentDeliveredOn(Date date){
		if(param == 2){
			Customer customer = (Customer)parentPO;
			return customer.isDeliveredLinenOnDate(date) ||
				   customer.isDeliveredGarmOnDate(date);
		}
		else if(param == 3){
			Department department = (Department)parentPO;
			return department.isDeliveredOn(ABSUtil.getABSDayOfWeek(date));
		}
		return false;
	}	
	
	/**
	 * Returns the effective status of a date: a live pending entry first, else the stored entry of
	 * this level, else the nearest inherited one, else the value of `CLOSED_STOP_RENT_TOO`.
	 */
	private int getDateCloseStatus(Date date){
		// get from updated days (no deletions etc.)
    	int index = findNonBusinessDayIndex(date,
    										updatedDays,
								            true);
    	
    	NonBusinessDay nbd = null;    	
    	
    	if(index != -1){ // if currently selected -> retrieve from here
    		nbd = (NonBusinessDay)updatedDays.get(index);
    		
    		// A day pending deletion falls through to the inherited levels, skipping this level's
    		// stored entry.
    		if(nbd.getDbFlag() == 'D'){ // deleted
    			index = -1;
    			nbd = null;
    		}
    	}
    	else{ // same level
    		index = findNonBusinessDayIndex(date,
							                retrievedDays,
							                true);
    		if(index != -1){
    			nbd = (NonBusinessDay)retrievedDays.get(index);
    		}
    	}
    	
    	if(index == -1){ // not selected at same level -> check the other levels
    		index = findNonBusinessDayIndex(date,
							                retrievedDays,
							                false);
    		if(index != -1){    		  
    			nbd = (NonBusinessDay)retrievedDays.get(index);
    		}    	  		
    	}
    	
    	return nbd == null ? CLOSED_STOP_RENT_TOO : nbd.getCloseStatus();
	}
	
	/**
	 * The tooltip describes the delivery move. Example: a move of -2 reads as "2", the Day text
	 * plus the s suffix, Earlier, "at", then the weekday and date of the moved delivery.
	 */
	private String getToolTipText(NonBusinessDay nbd){
		// A day whose status equals `CLOSED_STOP_RENT_TOO` gets no tooltip.
		if(nbd.getCloseStatus() == CLOSED_STOP_RENT_TOO){
			return null;
		}
		if(nbd.getMoveDays() == 0){
			return res.getString("No_Delivery");
		}
				
		String toolTipText = "" + Math.abs(nbd.getMoveDays()) +
		                     res.getString("Day"); 
				                
		if(Math.abs(nbd.getMoveDays()) != 1){
			toolTipText += res.getString("s");		           				          
		}
		toolTipText += " " + (nbd.getMoveDays() < 0 ? res.getString("Earlier") :
		                                              res.getString("Later"));
		toolTipText += " " + res.getString("at") + " " +
		               simpleDateFormat.format(nbd.getMovedDate()) +
		               "," +
		               ABSUtil.getDefaultDateFormat().format(nbd.getMovedDate());
		   	
		return toolTipText;
	}
	
	/**
	 * Returns the list index of the entry for `date`, or -1 for a null or empty list or no match.
	 * With `sameLevel` true it matches only this level; otherwise it matches every other level.
	 */
	private int findNonBusinessDayIndex(Date date,
			                            ArrayList days,
			                            boolean sameLevel){
		if(days == null ||
		   days.size() == 0){
			return -1;
		}
		
		NonBusinessDay nbd = null;
		int index = -1;
		int i = 0;		
		Iterator it = days.iterator();		
		
		while(it.hasNext()){
			NonBusinessDay nonBusinessDay = (NonBusinessDay)it.next();
			
			boolean levelOk = sameLevel ? param == nonBusinessDay.getLevel() :
				                          param != nonBusinessDay.getLevel();
			
			if(levelOk &&
			   ABSUtil.compareSQLDates(nonBusinessDay.getNonBusinessDay(),
					                   date) == 0){
				// Among several matches the highest level wins, and the first one wins a tie.
				// Example: with plant (1) and customer (2) entries for a date and `param` 3, the
				// customer entry is returned.
				if(nbd == null){
					nbd = nonBusinessDay;
					index = i;
				}
				if(nbd.getLevel() < nonBusinessDay.getLevel()){
					nbd = nonBusinessDay;
					index = i;
				}
			}
			i++;
		}
		return index;
	}
	
	private void displayRetrievedDays(){
		if(retrievedDays == null ||
		   retrievedDays.size() == 0){
			return;
		}
		
		// Levels are painted from the top down, so a lower level's colour overwrites a higher
		// level's colour on the same date; levels above `param` are never painted.
		for(int level = 1; level <= param; level++){
			Iterator it = retrievedDays.iterator();		

			while(it.hasNext()){
				NonBusinessDay nonBusinessDay = (NonBusinessDay)it.next();			
			
				if(nonBusinessDay.getLevel() == level){
					int colorIndex = nonBusinessDay.getCloseStatus() - 1;
									
					// Inherited days take the darker colour at index status + 3.
					if(level < param){
						colorIndex += 4;
					}			
					// Days with status 4 are not shown at all without the BM2EXCESS module.
					if(!hasBM2Excess &&
					    nonBusinessDay.getCloseStatus() == 4){					    	
					    continue;	
					}
				
					jYear.setDateBackground(nonBusinessDay.getNonBusinessDay(),
								    	    STATUS_COLOR[colorIndex]);
					jYear.setDateToolTipText(nonBusinessDay.getNonBusinessDay(), 
					                         getToolTipText(nonBusinessDay));	
				}
			}
		}
	}
	
	private void displayUpdates(){
		if(updatedDays == null ||
		   updatedDays.size() == 0){
			return;
		}		
		
		Iterator it = updatedDays.iterator();		

		while(it.hasNext()){
			NonBusinessDay nonBusinessDay = (NonBusinessDay)it.next();			

			// A pending deletion shows the nearest inherited day, or the plain background when
			// there is none.
			if(nonBusinessDay.getDbFlag() == 'D'){
				int nbdInheritIndex = findNonBusinessDayIndex(nonBusinessDay.getNonBusinessDay(),
				       									      retrievedDays,
				       									      false);
				
				if(nbdInheritIndex == -1){
				    jYear.resetDateBackground(nonBusinessDay.getNonBusinessDay());
				    jYear.setDateToolTipText(nonBusinessDay.getNonBusinessDay(),
				                             null);
		        } 
				else{
		       	    NonBusinessDay nbd = (NonBusinessDay)retrievedDays.get(nbdInheritIndex);
		       
		            jYear.setDateBackground(nbd.getNonBusinessDay(),
		        		                    STATUS_COLOR[nbd.getCloseStatus() + 3]);
					jYear.setDateToolTipText(nbd.getNonBusinessDay(),
		        		                     getToolTipText(nbd));
				}
			}
			else{
				// All other pending entries are painted in this level's own colour for their
				// status.
				int colorIndex = nonBusinessDay.getCloseStatus() - 1;
				
				jYear.setDateBackground(nonBusinessDay.getNonBusinessDay(),
						                STATUS_COLOR[colorIndex]);				
				jYear.setDateToolTipText(nonBusinessDay.getNonBusinessDay(),
										 getToolTipText(nonBusinessDay));											
			}			
		} 
	}
	
	@Override
	protected void initCentralPanel(int param) {
		// The bundle is loaded here, not in the constructor, so every later `res` lookup depends
		// on this method having run.
		res = ABSResourceBundle.getBundle("NonBusinessDays_Res");
		
		statusText = new String[7];
		
		statusText[CLOSED]                   = res.getString("Closed");
		statusText[CLOSED_FOR_DELIVERY]      = res.getString("Closed_for_delivery");
		statusText[OPEN]                     = res.getString("Open");
		statusText[CLOSED_STOP_RENT_TOO]     = res.getString("Closed_stop_rent_too");
		statusText[INHERIT_CLOSED]           = res.getString("Closed_on_higher");        
		statusText[INHERIT_CLOSED_FOR_DELIVERY] = res.getString("Closed_for_delivery1");
		statusText[INHERIT_OPEN]             = res.getString("Open_on_higher_level");
						
		ABSGridBagPanel panel = new ABSGridBagPanel();
		
		createAndAddRedisplays(param,
							   panel);
		createAndAddStatuses(param,
							 panel);
					
		// The legend and owner fields sit at the left of `controlsPanel`.
		controlsPanel.setLayout(new BorderLayout());
		controlsPanel.add(panel,
		                  BorderLayout.WEST);								
	}
	
	/**
	 * Builds the owner read-only fields and places the year controls. Departments get a second
	 * field for the department, and the year controls move from positions (1,3)/(1,4) to
	 * (3,1)/(3,2).
	 */
	private void createAndAddRedisplays(int param,
			                            ABSGridBagPanel panel){		
		lblRedisplay1 = new JLabel();
		txtRedisplay1 = new JABSRedisplayField();
		txtRedisplay1.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		if(param == 1){
			lblRedisplay1.setText(res.getString("Plant"));
		}
		else if(param == 4){
			lblRedisplay1.setText(res.getString("Stockroom"));
		}
		else{		
			lblRedisplay1.setText(res.getString("Customer"));
		}				
						
		if(param == 3){
			lblRedisplay2 = new JLabel(res.getString("Department"));
			txtRedisplay2 = new JABSRedisplayField();		
			txtRedisplay2.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		}
		
		panel.addComponent(lblRedisplay1,
		                   1,
				           1);
	    panel.addComponent(txtRedisplay1,
	    		           1,
	    		           2);
	    if(param == 3){
	    	panel.addComponent(lblRedisplay2,
	    			           2,
	    			           1);
	    	panel.addComponent(txtRedisplay2,
	    			           2,
	    			           2);
	    	panel.addComponent(lblYear,
	                           3,
	                           1);
	        panel.addComponent(spYear,
	        			       3,
	                           2);
	    }
	    else{
			panel.addComponent(lblYear,
			                   1,
			                   3);
			panel.addComponent(spYear,
					           1,
					           4);
	    }								
	}
	
	private void createAndAddStatuses(int param,
			                          ABSGridBagPanel panel){
		// Without the module, or when the check throws, status 4 cannot be chosen and is hidden in
		// `displayRetrievedDays`.
		hasBM2Excess = false; 
		
		try{
			hasBM2Excess = ProxyAppServer.
			                   getInstance().
			                   hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
			                            "BM2EXCESS");
		} catch(Exception ex){
			ExceptionHandler.handle(ex);
		}
		// Plants and stockrooms have no status choice; their legend shows only the colour at index
		// 0.
		if(param == 1 ||
		   param == 4){
			panel.addComponent(new StatusLabelText(statusText[CLOSED],
		                   	   					   STATUS_COLOR[CLOSED]),
		                   	   1,
		                   	   5);
		}
		else{
			// Each radio button sits next to the colour of its stored value minus 1. Example: the
			// button for value 1 sits next to `STATUS_COLOR[0]`.
			rbBtnGroup = new CloseStatusRBBtnGroup().
		                     createABSRBBtnGroup();		
			rbBtnGroup.setSelectedValue(CLOSED_FOR_DELIVERY);
			rbBtnGroup.addPropertyChangeListener(this);	
					
			panel.addComponent(new StatusLabel(STATUS_COLOR[CLOSED]),
					           1,
					           5);
			panel.addComponent(rbBtnGroup.
		                               getRBButton(CLOSED_FOR_DELIVERY),
		                   	   1,
		                   	   6);
			panel.addComponent(new StatusLabel(STATUS_COLOR[CLOSED_FOR_DELIVERY]),
			                   2,
			                   5);
			panel.addComponent(rbBtnGroup.
			                   	       getRBButton(OPEN),
			                   	   2,
			                   	   6);
			panel.addComponent(new StatusLabel(STATUS_COLOR[OPEN]),
			                   3,
			                   5);
			panel.addComponent(rbBtnGroup.
			            	    	       getRBButton(CLOSED_STOP_RENT_TOO),
			            	       3,
			            	       6);
			// The fourth status button appears only for customers with the BM2EXCESS module.
			if(param == 2 &&
			   hasBM2Excess){
				panel.addComponent(new StatusLabel(STATUS_COLOR[CLOSED_STOP_RENT_TOO]),
                                   4,
                                   5);
				panel.addComponent(rbBtnGroup.
                                   	getRBButton(4),
                                   4,
                                   6);								 		
			}
			panel.addComponent(new StatusLabelText(statusText[INHERIT_CLOSED],
			              	   					    STATUS_COLOR[INHERIT_CLOSED]),
			              	   1,
			              	   7);
			// The extra inherited legends are shown only for departments, which can inherit from
			// both plant and customer.
			if(param == 3){
				panel.addComponent(new StatusLabelText(statusText[INHERIT_CLOSED_FOR_DELIVERY],
                                                       STATUS_COLOR[INHERIT_CLOSED_FOR_DELIVERY]),
                                   					   2,
                                   					   7);
				panel.addComponent(new StatusLabelText(statusText[INHERIT_OPEN],
												       STATUS_COLOR[INHERIT_OPEN]),
								   					   3,
								   					   7);
			}
		}				
	}
		
	/**
	 * Radio model whose values are the 1–4 close statuses stored on days; each text is that of the
	 * status constant one below its value.
	 */
	public static class CloseStatusRBBtnGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("NonBusinessDays_Res");

		CloseStatusRBBtnGroup() {
			optionValues = new int[4];
			optionText = new String[4];

			optionValues[0] = CLOSED_FOR_DELIVERY;
			optionText[0] = res.getString("Closed");
			optionValues[1] = OPEN;
			optionText[1] = res.getString("Closed_for_delivery");
			optionValues[2] = CLOSED_STOP_RENT_TOO;
			optionText[2] = res.getString("Open");	             
			optionValues[3] = 4;
			optionText[3] = res.getString("Closed_stop_rent_too");
	    }
	}
	
	/**
	 * Seven items, in order, for moves of -3 to +3 days, so an item's index minus 3 is its move.
	 */
	private static class MoveDaysPopup extends JPopupMenu {	
		ABSResourceBundle res = ABSResourceBundle.getBundle("NonBusinessDays_Res");
		private NonBusinessDay nbd;
		
	 	MoveDaysPopup(){
			add(res.getString("3Days_Earlier"));
			add(res.getString("2Days_Earlier"));					
	 		add(res.getString("1Day_Earlier"));
	 		add(res.getString("No_Delivery"));
	 		add(res.getString("1Day_Later"));
	 		add(res.getString("2Days_Later"));
	 		add(res.getString("3Days_Later"));				 		
	 	}
	
	 	void addActionListener(ActionListener al){
	 		for(int i = 0; i < 7; i++){
	 			((JMenuItem)getComponent(i)).addActionListener(al);
	 		}
	 	}
	
	 	/**
	 	 * Remembers the day the popup edits and clicks the item matching its current move, which
	 	 * fires the dialog's listener.
	 	 */
	 	void setNonBusinessDay(NonBusinessDay nbd){		
	 		this.nbd = nbd;

	 		// item index = move days + 3 (the "No_Delivery" item sits at index 3)
	 		((JMenuItem)getComponent(
	 		                   (int)(3 + nbd.getMoveDays()))).doClick();	 			
	 	}
	 		
	 	NonBusinessDay getNonBusinessDay(){
	 		return nbd;
	 	}	
	}			
}
