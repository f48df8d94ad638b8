/*
 * Provides a search field that turns typed text into one PackingNote loaded from the application
 * server. The text can be a delivery or packing note number or, when bag tags are enabled, a bag
 * tag id. The field also supplies rows for the search dialog. Setters hold flags, business unit
 * ids and an origin list. createSelectionCriteriaFromFilters turns the flags and ids into criteria
 * conditions, and getPersistentObjectForCode adds number, date, status and history conditions on
 * each lookup. The dialog path, addRowsInTableModelForCondition, adds to the caller's criteria and
 * sends the separately set possibleStatusCodes list. Each search reads the fields at call time, so
 * filters must be set before searching, and some setters also rewrite the title and error
 * messages.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.BagTag;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.plant.PlantDepartment;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WarningException;
import obvatia.models.delivery.DeliveryNoteTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSExclusiveSearchField;
import obvatia.swing.JABSSearchDialog;
import obvatia.swing.JABSSearchField;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTextField;
import obvatia.swing.table.ABSTableSorter;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JABSDeliveryNoteSearchField extends JABSExclusiveSearchField

{

  /**
   * Supplies every title, label and message text used below; it is transient, so it is left out
   * when the field is serialized.
   */
  private transient ABSResourceBundle res = ABSResourceBundle.getBundle("DeliveryNote_Res");

  /**
   * Status list sent only by the dialog search. getPersistentObjectForCode builds its own list
   * from the status flags instead. It stays null until setPossibleStatusCodes is called.
   */
  private ArrayList possibleStatusCodes;
  /**
   * Works with plantDepartmentID. A department condition is added only when this flag is true and
   * the id is not -1, which means no department.
   */
  private boolean filterForPackingDepartment= false;
  private long plantDepartmentID = -1;
  /**
   * Each status flag below adds one or two fixed status codes to the list built in
   * getPersistentObjectForCode; the first three are on by default.
   */
  protected boolean filterForPackingNote = true;
  protected boolean filterForOutStandingNotes = true;
  protected boolean filterForPrintedNotes = true;
  protected boolean filterForSpecialOrder = false;
  
  protected boolean filterForCancelled = false;
  
  
  protected boolean filterForPrePackingNote = false;
  protected boolean filterForDates = false;
  /**
   * Origin codes sent to the server with each search; null means no origin list is sent. The
   * origin setters only append, so calling one twice adds the same code twice. resetOrigins or
   * setPossibleOrigins replaces the list.
   */
  protected ArrayList<Integer> possibleOrigins= null;

  /**
   * The generated order and correction ticket flags are only stored and returned. The criteria use
   * the NOT flags and possibleOrigins instead.
   */
  private boolean filterForOriginGeneratedOrder = false;
  private boolean filterForOriginCorrectionTicket = false;
  /**
   * The two NOT flags are on by default, so createSelectionCriteriaFromFilters excludes origin 3
   * and origin 5 until the matching setters clear them.
   */
  private boolean filterForOriginNOTCorrectionTicket = true;
  private boolean filterForOriginSpecialOrder = false;
  private boolean filterForOriginNOTSpecialOrder = true;
  private boolean filterForOriginJUSTSpecialOrder = false;
  
  /**
   * showInactiveCustomers and defaultCustomer are only stored and returned by this class.
   */
  private boolean showInactiveCustomers = false;
  
  /**
   * Business unit ids for combined filters. The default is -1, and any value of 0 or less adds no
   * condition.
   */
  private long filterForProcessingOrInvoiceingOrInternalBU = -1;
  private long filterForProcessingOrInvoiceingBU = -1;
  
  /**
   * msgTitlePackingDept holds the department suffix appended to the title. msgInitialTitle holds
   * the title without it, which is restored when the department filter is dropped.
   */
  private String msgTitlePackingDept = "";
  private String msgInitialTitle = "";
  
  private Customer defaultCustomer = null;
  
  /**
   * Accepted-BU ids follow the same rule: only positive values add a condition.
   */
  private long filterAcceptedProcessBU = -1;
  private long filterAcceptedInternalProcessingBU = -1;
  private long filterAcceptedInvoiceBU = -1;

  /**
   * Only filterForOriginNOTSalesOrder reaches the criteria, where it excludes origins 12 and 11.
   * The other flag only changes possibleOrigins inside its setter.
   */
  private boolean filterForOriginSalesOrder = false;
  private boolean filterForOriginNOTSalesOrder = false;
  
  /**
   * When set, each search adds a history date condition whose reference date depends on the
   * workstation setting. A setting other than 1 or 2 clears this flag during the next search.
   */
  protected boolean filterForHistoryConsult = false;
  
  /**
   * Read once in the constructor, so a module change on the server is seen only by a newly created
   * field.
   */
  private boolean hasBagTags = false;
  
  
  /**
   * Sets the default texts, a width of 22 characters and the business unit filter. It then stores
   * the base title for the department filter and asks the server once whether bag tags are
   * available.
   */
  public JABSDeliveryNoteSearchField ()
  {
  	setErrorMessageNotFound(res.getString("msgPacking_Delivery_Note"));
  	setTitle(res.getString("titleFind_Packing_Delivery"));
  	setInnerFaddingLabelText(res.getString("msgFound"));
  	setDisplayOneColumn(true);
  	setNoOfChars(22);

    setFaddingLabelText(getTitle());
    setFilterForBusinessUnit(true);
    setFireActionEventOnNull(false);
    msgInitialTitle = getTitle();
    hasBagTags = hasBagTags();
  }

  /**
   * Set if the Search Field may find Delivery Notes with origin SpecialOrder
   * true - notes with SpecialOrder origin are not excluded
   * false - it can be notes with any origin BUT SpecialOrder
   * @param filterForOriginSpecialOrder
   */
  public void setFilterForOriginSpecialOrder(boolean filterForOriginSpecialOrder)
  {
  	this.filterForOriginSpecialOrder = filterForOriginSpecialOrder;
  	filterForOriginNOTSpecialOrder = !filterForOriginSpecialOrder; 
  }

  /**
   * Set if the Search Field should filter on Delivery Notes with origin SpecialOrder
   * true - only notes with SpecialOrder origin are taken into account
   * When true, the SpecialOrder origin is added to the allowed origins
   * @param filterForOriginJUSTSpecialOrder
   */
  public void setFilterForOriginJUSTSpecialOrder(boolean filterForOriginJUSTSpecialOrder)
  {
  	// Sets both origin flags to the argument and the special order status flag too. The NOT flag
  	// becomes the opposite, so true stops origin 5 from being excluded.
  	filterForOriginSpecialOrder = filterForOriginJUSTSpecialOrder;
  	filterForSpecialOrder = filterForOriginJUSTSpecialOrder;
  	filterForOriginNOTSpecialOrder = !filterForOriginJUSTSpecialOrder; 
  	this.filterForOriginJUSTSpecialOrder = filterForOriginJUSTSpecialOrder;
  	
  	if (filterForOriginJUSTSpecialOrder)
  	{
  		setErrorMessageNotFound(res.getString("msgSpecialOrderNotFound"));
  		setTitle(res.getString("titleSpecialOrder"));
  		setInnerFaddingLabelText(res.getString("msgFoundSpecialOrder"));
  		
  		// Clears the generated order and correction ticket flags and turns the exclusion of origin
  		// 3 back on. Earlier entries in possibleOrigins are kept.
  		filterForOriginGeneratedOrder = false;
  		filterForOriginCorrectionTicket = false;
  		filterForOriginNOTCorrectionTicket = true;
  		
  		if (possibleOrigins == null)
  			resetOrigins();
  		
  		// This is appended again on every call with true.
  		possibleOrigins.add(Integer.valueOf(5));
  	}
  	else
  	{
  		// Restores the default texts set in the constructor. Any origin 5 added by an earlier call
  		// with true stays in possibleOrigins.
  		setErrorMessageNotFound(res.getString("msgPacking_Delivery_Note"));
  		setTitle(res.getString("titleFind_Packing_Delivery"));
  		setInnerFaddingLabelText(res.getString("msgFound"));
  	}
  	
  	// Both branches reset the title, which drops a department suffix added earlier by
  	// setFilterForPackingDepartment. Call this setter before that one.
  	msgInitialTitle = getTitle();
  }

  public boolean isFilterForOriginJUSTSpecialOrder()
  {
  	return filterForOriginJUSTSpecialOrder;
  }
  
  
  public boolean isFilterForOriginSpecialOrder()
  {
  	return filterForOriginSpecialOrder;
  }
  
  
  /**
   * Starts a new, empty list of allowed origins
   */
  public void resetOrigins()
  {
  	possibleOrigins = new ArrayList<Integer>();
  }
  
  
  /**
   * Set if the Search Field should filter on Delivery Notes with origin GeneratedOrder
   * The GeneratedOrder origin is added to the allowed origins whatever the value
   * @param filterForOriginGeneratedOrder
   */
  public void setFilterForOriginGeneratedOrder(boolean filterForOriginGeneratedOrder)
  {
  	this.filterForOriginGeneratedOrder = filterForOriginGeneratedOrder;
  	
  	if (possibleOrigins == null)
  		resetOrigins();
  	
  	possibleOrigins.add(Integer.valueOf(0));
  }

  public boolean isFilterForOriginGeneratedOrder()
  {
  	return filterForOriginGeneratedOrder;
  }

  
  /**
   * Set if the Search Field should filter on Delivery Notes with origin Correction Ticket
   * true -  notes with CT origin are taken into account
   * use with care - does not work if put on false. It will always filter for CT
   * @param filterForOriginCorrectionTicket
   */
  public void setFilterForOriginCorrectionTicket(boolean filterForOriginCorrectionTicket)
  {
  	this.filterForOriginCorrectionTicket = filterForOriginCorrectionTicket;
  	
  	if (possibleOrigins == null)
  		resetOrigins();
  		
  		possibleOrigins.add(Integer.valueOf(3));
  }

  
  public boolean isFilterForOriginCorrectionTicket()
  {
  	return filterForOriginCorrectionTicket;
  }
  
  
  public void setFilterForOriginNOTCorrectionTicket(boolean filterForOriginNOTCorrectionTicket)
  {
  	// Only this flag decides whether origin 3 is excluded in createSelectionCriteriaFromFilters;
  	// the correction ticket setter above does not change it.
  	this.filterForOriginNOTCorrectionTicket = filterForOriginNOTCorrectionTicket;
  }

  
  public boolean isFilterForOriginNOTCorrectionTicket()
  {
  	return filterForOriginNOTCorrectionTicket;
  }
  
  
  public void setFilterForPackingNotes(boolean filterForPackingNote) 
  {
    this.filterForPackingNote = filterForPackingNote;
  }

  public boolean isFilterForPackingNotes() 
  {
    return filterForPackingNote;
  }

  public void setFilterForOutStandingNotes(boolean filterForOutStandingNotes) 
  {
    this.filterForOutStandingNotes = filterForOutStandingNotes;
  }

  public boolean isFilterForOutStandingNotes() 
  {
    return filterForOutStandingNotes;
  }

  public void setFilterForPrintedNotes(boolean filterForPrintedNotes) 
  {
    this.filterForPrintedNotes = filterForPrintedNotes;
  }

  public boolean isFilterForPrintedNotes() 
  {
    return filterForPrintedNotes;
  }

  public void setFilterForSpecialOrder(boolean filterForSpecialOrder) 
  {
  	this.filterForSpecialOrder = filterForSpecialOrder;
  }

  public boolean isFilterForSpecialOrder() 
  {
    return filterForSpecialOrder;
  }

  public void setFilterForCancelled(boolean filterForCancelled) 
  {
  	this.filterForCancelled = filterForCancelled;
  }

  public boolean isFilterForCancelled() 
  {
    return filterForCancelled;
  }
  

  public void setFilterForProcessingOrInvoiceingOrInternalBU(long filterForProcessingOrInvoiceingOrInternalBU)
  {
  	this.filterForProcessingOrInvoiceingOrInternalBU = filterForProcessingOrInvoiceingOrInternalBU;
  }

  
  public long getFilterForProcessingOrInvoiceingOrInternalBU()
  {
  	return filterForProcessingOrInvoiceingOrInternalBU;
  }
  
  
  public void setFilterForProcessingOrInvoiceingBU(long filterForProcessingOrInvoiceingBU)
  {
  	this.filterForProcessingOrInvoiceingBU = filterForProcessingOrInvoiceingBU;
  }

  
  public long getFilterForProcessingOrInvoiceingBU()
  {
  	return filterForProcessingOrInvoiceingBU;
  }
  
  
  public void setFilterForDates(boolean filterForDates)
  {
  	this.filterForDates = filterForDates;
  }

  public boolean isFilterForDates()
  {
    return filterForDates;
  }
  

  /**
   * Starts from a copy of getAdditionalSelectionCriteria when one is set, otherwise from an empty
   * SelectionCriteria. It then adds one condition for each active filter held by this class.
   * Status flags, dates and history are left to getPersistentObjectForCode.
   */
  public SelectionCriteria createSelectionCriteriaFromFilters()
  {
  	SelectionCriteria sc;

    if (getAdditionalSelectionCriteria() == null)
      sc = new SelectionCriteria();
    else
      sc = (SelectionCriteria) getAdditionalSelectionCriteria().makeCopy();
  	
  	// The -1 check keeps the condition off when the workstation had no department at the time
  	// setFilterForPackingDepartment ran.
  	if (filterForPackingDepartment && plantDepartmentID!= -1)
  		 sc.addCondition("plantDepartment", 1, Long.valueOf(plantDepartmentID), 9);

  	// With the default flags, both exclusions below are added, giving two origin conditions, one
  	// for code 3 and one for code 5.
  	if (filterForOriginNOTCorrectionTicket)
  	{
  		sc.addCondition("origin", 2, Integer.valueOf(3), 9);
  	}

  	if (filterForOriginNOTSpecialOrder)
  	{
  		sc.addCondition("origin", 2, Integer.valueOf(5), 9);
  	}
  	
  	// Both BU conditions use the id of the current business unit at call time, not at
  	// construction.
  	if (isFilterForBusinessUnit())
      sc.addCondition("processBU", 1, 
        Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);


  	if (isFilterForInternalProcessingBU())
      sc.addCondition("internalProcessingBU", 1, 
        Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);
    
    if (filterAcceptedProcessBU > 0)
      sc.addCondition("filterAcceptedProcessBU", 1, Long.valueOf(filterAcceptedProcessBU), 
       9);
    
    if (filterAcceptedInternalProcessingBU > 0)
      sc.addCondition("filterAcceptedInternalProcessingBU", 1, Long.valueOf(filterAcceptedInternalProcessingBU), 
       9);
    
    if (filterAcceptedInvoiceBU > 0)
      sc.addCondition("filterAcceptedInvoiceBU", 1, Long.valueOf(filterAcceptedInvoiceBU), 
       9);

  	// Adds two conditions on the same property, 12 then 11, with the same argument 2 used by the
  	// origin exclusions above.
  	if (filterForOriginNOTSalesOrder)
  	{
  		 sc.addCondition("origin", 2, Integer.valueOf(12), 9);
       sc.addCondition("origin", 2, Integer.valueOf(11), 9);
  	}

  	
  	// These two filters use upper-case property names and argument 2, unlike the accepted-BU
  	// conditions above, which pass 1.
  	if (filterForProcessingOrInvoiceingBU > 0)
  		sc.addCondition("FILTERFORPROCESSINGORINVOICEINGBU", 2, Long.valueOf(filterForProcessingOrInvoiceingBU), 9);
  	
  	if (filterForProcessingOrInvoiceingOrInternalBU > 0)
  		sc.addCondition("FILTERFORPROCESSINGORINVOICEINGORINTERNALBU", 2, Long.valueOf(filterForProcessingOrInvoiceingOrInternalBU), 9);
  	
  	return sc;
  }

  /**
   * Asks the server whether the current plant, given by its code, has the BAGTAGS module. Any
   * exception is handled and leaves the result false.
   */
  protected boolean hasBagTags(){
      boolean hasBagTags = false;
      try{
          hasBagTags = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"BAGTAGS");
      }catch(Exception e){
          ExceptionHandler.handle(e);
      }

      return hasBagTags;
  }

  /**
   * Steps: reject empty or invalid input; when bag tags are on, map a long code to a note number;
   * add the prefix if the workstation asks for it; combine the filter criteria with number, date,
   * status and history conditions; query the server and take the first result. The argument must
   * not be null, since trim is called on it first.
   */
  public PersistentObject getPersistentObjectForCode(String deliveryNoteNumber)
  {
    
    // Trimmed empty text, "0", and text whose first character is '-' all return null without a
    // server call. "-12" is rejected, but "12-3" passes this check.
    if ((deliveryNoteNumber.trim().equals("")) || (deliveryNoteNumber.trim().equals("0")) || (deliveryNoteNumber.indexOf("-") == 0))
    {
      return null;
    } 
    else 
    {

        if (hasBagTags) {
            // A code longer than a note number is a bag tag id: note number plus two trailing characters
            if (ABSSettings.getCurrentBusinessUnit().getPackNoteNumberLength() < deliveryNoteNumber.trim().length()) {
                // Example with a note length of 8: "1234567801" has 10 characters, so the note
                // number becomes "12345678" and the full text is kept as the bag tag id.
                String BTPrimaryId = deliveryNoteNumber;
                deliveryNoteNumber = deliveryNoteNumber.substring(0, deliveryNoteNumber.length() - 2);

                // When a prefix is added, the bag tag id is rebuilt from the prefixed number plus
                // the same two trailing characters, for example "01". A failure only shows a
                // dialog, and the lookup continues with the values as they were.
                if (!isFilterForInternalProcessingBU() && ABSSettings.getWorkstationSettings().isAutomaticAddPrefix())
                    try {
                        deliveryNoteNumber = addPrefixToNoteNumber(deliveryNoteNumber, ABSSettings.getCurrentBusinessUnit().getPackNoteNumberPrefix(),
                            ABSSettings.getCurrentBusinessUnit().getPackNoteNumberLength());

                        BTPrimaryId = deliveryNoteNumber + BTPrimaryId.substring(BTPrimaryId.length() - 2);
                    } catch (Exception e) {
                        ExceptionHandler.handleWithDialog(e, res.getString("msgDelivery_note_number"));
                    }

                try {
                    // A missing tag leaves the stripped number in place. A tag with no packing
                    // note stops the lookup with an error dialog. Otherwise the tag's note number
                    // replaces the typed text.
                    BagTag bagTag = (BagTag) ProxyAppServer.getInstance().getDeliveryMgr().getBagTag(BTPrimaryId);

                    if(bagTag != null && bagTag.getPackingNote() == null){
                        JOptionPane.showMessageDialog(this, res.getString("msgNoPNLinkedToBagTag"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                        return null;
                    }

                    if(bagTag != null)
                        deliveryNoteNumber = bagTag.getPackingNote().getNoteNumber() + "";

                } catch (Exception ex) {
                    // A server error here shows a dialog, and the search continues with the
                    // stripped number.
                    ExceptionHandler.handleWithDialog(ex, res.getString("Error"));
                }
            }
        }
    	
    	// Runs for every code that reaches this point, including a number taken from a bag tag.
    	// Unlike the bag tag branch, a failure here ends the lookup with null.
    	if (!isFilterForInternalProcessingBU() && ABSSettings.getWorkstationSettings().isAutomaticAddPrefix())
    	{
        try
        {
        	deliveryNoteNumber = addPrefixToNoteNumber(deliveryNoteNumber, ABSSettings.getCurrentBusinessUnit().getPackNoteNumberPrefix(), ABSSettings.getCurrentBusinessUnit().getPackNoteNumberLength());
        }
        catch (Exception e)
        {
          ExceptionHandler.handleWithDialog(e, res.getString("msgDelivery_note_number"));
          return null;
        }
      }

    	ArrayList collection = null;
    	SelectionCriteria sc;

			// The note number condition is added to the criteria built from the filters, so both
			// apply together.
			sc = createSelectionCriteriaFromFilters(); 
    	    	sc.addCondition ("noteNumber", 1, deliveryNoteNumber, 9);
    	
    	if (filterForDates)
    	{
	  		// The date comes from the client clock at call time, converted to java.sql.Date.
	  		java.sql.Date sqlToday = new java.sql.Date(Calendar.getInstance().getTime().getTime());

	  		sc.addCondition("deliveryDate", 4, sqlToday, 9);
    	}
    	
    	// Built again on every call from the flags. If every flag is false, the list is empty but
    	// is still sent. With the defaults it holds "10", "20", "50" and "30".
    	ArrayList<String> possibleStatuses = new ArrayList<String>();
    	
    	if (filterForPackingNote)
    		possibleStatuses.add("10");
    	
    	if (filterForOutStandingNotes)
    	{
    		possibleStatuses.add("20");
    		possibleStatuses.add("50");
    	}
    	
    	if (filterForPrintedNotes)
    		possibleStatuses.add("30");
    	
    	if (filterForSpecialOrder)
        	possibleStatuses.add("5");
      	
      	if (filterForCancelled)
      		possibleStatuses.add("40");
      	

    	if (filterForPrePackingNote)
    		possibleStatuses.add("60");
    	
    	if (filterForHistoryConsult)
		{
    		// Setting 2 moves the reference date back 7 days and setting 1 keeps today. Any other
    		// value turns the flag off for this search and every later one, until
    		// setFilterForHistoryConsult(true) is called again.
    		java.sql.Date refDate = new java.sql.Date(Calendar.getInstance().getTime().getTime());
    		if (ABSSettings.getWorkstationSettings().getDelNoteHistoryConsult() == 2)
    			refDate = ABSUtil.getDatePlusDays(refDate, -7);
    		else if (ABSSettings.getWorkstationSettings().getDelNoteHistoryConsult() != 1)
    			filterForHistoryConsult = false;
    	          		
			if (filterForHistoryConsult)
			{
    			sc.addCondition("filterForHistoryConsult", 4, refDate, 9);
			}
		}


    	try
    	{
    		// possibleOrigins may be null here, in which case no origin list is sent.
    		collection = ProxyAppServer.getInstance().getDeliveryMgr().getAllPackingNotesForSearchField(null, sc, possibleStatuses, possibleOrigins);
    	
    	}
		  catch (ServerArchipelException sae)
      {
      	// A WarningException shows the note number and the server's reason to the user, and other
      	// server errors go to the generic handler. In both cases focus returns to the text editor
      	// and null is returned.
      	if (sae instanceof WarningException)
       	{
       		JOptionPane.showMessageDialog(this, res.getString("lblNoteNumber_Text") +" " + deliveryNoteNumber + " " + res.getString("msgReasonsNotFound") + sae.getMessage(), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
       	}
       	else
       	{
      	  ExceptionHandler.handle(sae);
      	}
      	((JABSTextField)this.getEditor().getEditorComponent()).grabFocus();
       	return null;
      }
      catch (Exception e)
      {
        ExceptionHandler.handle(e);
        return null;
      } 
        
      // Only the first element is used when the server returns several notes.
      if ((collection != null) && (collection.size() >= 1)) 
      {
         return (PackingNote)collection.get(0);
      }
      return null;
    } 
  }


  /**
   * Shows the note number as the code with an empty description, and null clears both.
   * setItemFocusLost is then called on the editor. Any non-null argument must be a PackingNote.
   */
  public void setPersistentObject(PersistentObject po)
  {
    this.po = po;
    // The cast comes before the null check; casting null is allowed in Java, so no exception is
    // thrown here.
    PackingNote pn = (PackingNote)po;
    if (po == null)
    {
      setDisplayedCode(null);
      setDisplayedDescription(null);
    }
    else
    {
    	setDisplayedCode(Long.toString(pn.getNoteNumber()));
    	setDisplayedDescription("");
    }
    ((JABSSearchField.ABSSearchControlEditor)this.editor).setItemFocusLost();
  }


  /**
   * Adds conditions to the criteria passed in by the caller and sends possibleStatusCodes, not
   * statuses built from flags. The history rule matches the single lookup: setting 2 uses today
   * minus 7 days, setting 1 uses today, and any other value clears the flag.
   */
  public void addRowsInTableModelForCondition(CallbackObject pl, SelectionCriteria sc)throws Exception
  {
  	if (filterForHistoryConsult)
  	{
  		java.sql.Date refDate = new java.sql.Date(Calendar.getInstance().getTime().getTime());
  		if (ABSSettings.getWorkstationSettings().getDelNoteHistoryConsult() == 2)
  			refDate = ABSUtil.getDatePlusDays(refDate, -7);
  		else if (ABSSettings.getWorkstationSettings().getDelNoteHistoryConsult() != 1)
  			filterForHistoryConsult = false;
	          		
			if (filterForHistoryConsult)
			{
    			sc.addCondition("filterForHistoryConsult", 4, refDate, 9);
			}
		}

		setDataArrayNoRemoteDataContainer(ProxyAppServer.getInstance().getDeliveryMgr().getDynamicCollectionForSearchField(pl, sc, possibleStatusCodes, possibleOrigins));
  }


  /**
   * Must run before installDefaultforDialog, which skips the model and column setup when the model
   * is null.
   */
  public void initTableModel()
  {
    
    tblSearchResultsModel = new DeliveryNoteTableModel();
  }

  /**
   * Uses the dialog's saved grid layout when there is one. It falls back to the default columns
   * when there is no saved layout or reading it throws, and in that case deletes the saved layout.
   */
  public void installDefaultforDialog()
  {
     if (tblSearchResultsModel!= null)
      {
        tblSearchResults.setModel(tblSearchResultsModel);
        tableSorter = (ABSTableSorter) tblSearchResults.getModel();
        if (dialog.getGridInfo() == null )
        {
          tableColumnModel = getDefaultColumns();
          tblSearchResults.setColumnModel(tableColumnModel);
        }
        else
      	{
      		try
      		{
      			tableColumnModel = dialog.getGridInfo().getTableColumnModel(tblSearchResultsModel.getColumnCount());
      			tblSearchResults.setColumnModel(tableColumnModel);
      		} 
      		catch(Exception e)
      		{
      			tableColumnModel = getDefaultColumns();
      			tblSearchResults.setColumnModel(tableColumnModel);
      			dialog.deleteSavedGridInfo();
      		}
      	}
      }
      // The table is then built again from the model and column model. The cast on the next line
      // requires the table's model to be an ABSTableSorter.
      tblSearchResults = new JABSTable(tblSearchResultsModel, tableColumnModel);
      tableSorter = (ABSTableSorter) tblSearchResults.getModel();
}


  /**
   * Each TableColumn takes a model column index and a preferred width in pixels. The special order
   * layout shows six columns, with index 7 moved to third place; the other layout shows all eight
   * indexes, 0 to 7, in order.
   */
  private TableColumnModel getDefaultColumns()
  {
    DefaultTableColumnModel tcmDefault = new DefaultTableColumnModel();
    
    if (isFilterForOriginJUSTSpecialOrder())
    {
	    tcmDefault.addColumn(new TableColumn(0,120));
	    tcmDefault.addColumn(new TableColumn(1,180));
	    tcmDefault.addColumn(new TableColumn(7,80));
	    tcmDefault.addColumn(new TableColumn(4,70));
	    tcmDefault.addColumn(new TableColumn(5,70));
	    tcmDefault.addColumn(new TableColumn(6,70));
    }
    else
    {
	    tcmDefault.addColumn(new TableColumn(0,120));
	    tcmDefault.addColumn(new TableColumn(1,160));
	    tcmDefault.addColumn(new TableColumn(2,70));
	    tcmDefault.addColumn(new TableColumn(3,70));
	    tcmDefault.addColumn(new TableColumn(4,60));
	    tcmDefault.addColumn(new TableColumn(5,80));
	    tcmDefault.addColumn(new TableColumn(6,80));
	    tcmDefault.addColumn(new TableColumn(7,70));
    }
    return tcmDefault;
  }

  /**
   * The order of these four entries must match the indexes handled in getPropertyNameForListIndex.
   */
  public void addRowsInListModel()
  {
    try
  {
    columnSelectionModel.removeAllElements();
    columnSelectionModel.addElement(res.getString("On_Production_Date"));
    columnSelectionModel.addElement(res.getString("From_Production_Date"));
    columnSelectionModel.addElement(res.getString("On_Delivery_Date"));
    columnSelectionModel.addElement(res.getString("From_Delivery_Date"));  
  }
  catch (Exception e)
  {
    ExceptionHandler.handle(e);
  }
}

  /**
   * Rows 0 and 1 both map to productionDate, and rows 2 and 3 to deliveryDate, so the property
   * name alone does not separate the "on" and "from" entries. Any other index throws
   * IllegalArgumentException with the message text followed by the index.
   */
  public String getPropertyNameForListIndex(int selectionCriteriaRow)
  {
    switch (selectionCriteriaRow)
    {
      case 0:   return "productionDate";
      case 1:   return "productionDate";
      case 2:   return "deliveryDate";
      case 3:   return "deliveryDate";
      default:  throw new IllegalArgumentException(res.getString("msgPacking_Delivery_note")+ selectionCriteriaRow);
    }
  }

  /**
   * Returns the last object passed to setPersistentObject, cast to PackingNote.
   */
  public PackingNote getSelectedNote()
  {
    return (PackingNote)po;
  }


	public ArrayList getPossibleStatusCodes() {
		return possibleStatusCodes;
	}


	public void setPossibleStatusCodes(ArrayList possibleStatusCodes) {
		this.possibleStatusCodes = possibleStatusCodes;
	}


	public ArrayList getPossibleOrigins() {
		return possibleOrigins;
	}


	public void setPossibleOrigins(ArrayList possibleOrigins) {
		this.possibleOrigins = possibleOrigins;
	}


	public boolean isFilterForPackingDepartment() {
		return filterForPackingDepartment;
	}


	/**
	 * Passes fromDeliveryNote as false, so the flag alone decides whether the workstation
	 * department is used.
	 */
	public void setFilterForPackingDepartment(boolean filterForPackingDepartment) {
		setFilterForPackingDepartment (filterForPackingDepartment, false);
	}
	
	public void setFilterForPackingDepartment(boolean filterForPackingDepartment, boolean fromDeliveryNote)
  {
  	this.filterForPackingDepartment = filterForPackingDepartment;

  	// Because && binds tighter than ||, the test is one of two cases. Either fromDeliveryNote is
  	// false, the flag is set and the workstation has a department. Or fromDeliveryNote is true,
  	// getDelNoteAllPlantDepartments() is 0 and a department exists. In the second case the id is
  	// taken even when the flag is false, but the criteria still need the flag.
  	if (!fromDeliveryNote && filterForPackingDepartment && ABSSettings.getWorkstationSettings().getPlantDepartment() != null || 
  			 fromDeliveryNote && ABSSettings.getWorkstationSettings().getDelNoteAllPlantDepartments() == 0 && ABSSettings.getWorkstationSettings().getPlantDepartment() != null)
  	{
  		 plantDepartmentID =  ABSSettings.getWorkstationSettings().getPlantDepartment().getID();
  		 
       try
       {
         // The department is loaded only for the title text. If loading fails, the suffix becomes
         // a single space.
         PlantDepartment plantDept = (PlantDepartment)ProxyAppServer.getInstance().getPlantMgr().genericLoad(plantDepartmentID, PlantDepartment.class);
         msgTitlePackingDept = " "+ res.getString("msgForPackDept" )+" "+ plantDept.getCode() + " "+ plantDept.getDescription();
       }
       catch(Exception e)
       {
       	msgTitlePackingDept = " ";
       }
       
       // The contains check stops the suffix from being appended twice when this setter runs again
       // for the same department.
       if (!getTitle().contains(msgTitlePackingDept))
       	super.setTitle(getTitle()+ msgTitlePackingDept);
  		 
  	}
  	else
  	{
  		 // Restores the stored base title through super.setTitle, which bypasses this class's
  		 // override, so setFaddingLabelText is not called here.
  		 plantDepartmentID = -1;
  		 msgTitlePackingDept = "";
       super.setTitle(msgInitialTitle);
  	}
  	
  }
	
	
	public long getFilterPackingDepartmentID()
	{
		return plantDepartmentID;
	}
	

	/**
	 * Disables this field before building the dialog. The dialog's input setup also refilters its
	 * customer search field when isRefilterCustomerSearchFieldForSpecialOrder returns true.
	 */
	public JABSSearchDialog createDialog()
	{
		setEnabled(false);
		return new JABSDeliveryNoteSearchDialog(this,createDummyFrame())
		{
			
			 public void initialiseInputControls()
			 {
				 super.initialiseInputControls();
				 if (JABSDeliveryNoteSearchField.this.isRefilterCustomerSearchFieldForSpecialOrder())
					 JABSDeliveryNoteSearchField.this.refilterCustomerSearchFieldForSpecialOrder();
			 }
		};
	} 
	
	
	/**
	 * This override keeps the fading label text equal to the title on every call that goes through
	 * it.
	 */
	public void setTitle(String title)
	{
		super.setTitle(title);
		setFaddingLabelText(title);
	}


	public void setDefaultCustomer(Customer defaultCustomer)
	{
		this.defaultCustomer = defaultCustomer;
	}


	public Customer getDefaultCustomer()
	{
		return defaultCustomer;
	}

	public void setShowInactiveCustomers(boolean showInactiveCustomers)
	{
		this.showInactiveCustomers = showInactiveCustomers;
	}


	public boolean isShowInactiveCustomers()
	{
		return showInactiveCustomers;
	}

	
	public void setFilterAcceptedProcessBU( long filterAcceptedProcessBU)
	{
		this.filterAcceptedProcessBU = filterAcceptedProcessBU;
	}


	public long getFilterAcceptedProcessBU()
	{
		return filterAcceptedProcessBU;
	}


	public void setFilterAcceptedInternalProcessingBU(long filterAcceptedInternalProcessingBU)
	{
		this.filterAcceptedInternalProcessingBU = filterAcceptedInternalProcessingBU;
	}


	public long getFilterAcceptedInternalProcessingBU()
	{
		return filterAcceptedInternalProcessingBU;
	}


	public void setFilterAcceptedInvoiceBU(long filterAcceptedInvoiceBU)
	{
		this.filterAcceptedInvoiceBU = filterAcceptedInvoiceBU;
	}


	public long getFilterAcceptedInvoiceBU()
	{
		return filterAcceptedInvoiceBU;
	}



  public void setFilterForOriginSalesOrder(boolean filterForOriginSalesOrder)
  {
  	this.filterForOriginSalesOrder = filterForOriginSalesOrder;
  	
	  // With true, it appends origins 0, 1, 11, 12, 13 and 2. With false, only the flag changes
	  // and nothing is removed from possibleOrigins.
	  if (filterForOriginSalesOrder)
  	{
  		if (possibleOrigins == null)
  			resetOrigins();

  		possibleOrigins.add(Integer.valueOf(0));
  		possibleOrigins.add(Integer.valueOf(1));
  		possibleOrigins.add(Integer.valueOf(11));
  		possibleOrigins.add(Integer.valueOf(12));
      possibleOrigins.add(Integer.valueOf(13));
      possibleOrigins.add(Integer.valueOf(2));
  	}
  }

  public boolean isFilterForOriginSalesOrder()
  {
  	return filterForOriginSalesOrder;
  }

	public void setFilterForOriginNOTSalesOrder(boolean filterForOriginNOTSalesOrder)
	{
		this.filterForOriginNOTSalesOrder = filterForOriginNOTSalesOrder;
	}


	public boolean isFilterForOriginNOTSalesOrder()
	{
		return filterForOriginNOTSalesOrder;
	}

	public void setFilterForHistoryConsult(boolean filterForHistoryConsult)
	{
		this.filterForHistoryConsult = filterForHistoryConsult;
	}


	public boolean isFilterForHistoryConsult()
	{
		return filterForHistoryConsult;
	}
	
	
	/**
	 * Returns false here; subclasses return true to refilter the customer search field of the dialog for special orders
	 */
	public boolean isRefilterCustomerSearchFieldForSpecialOrder()
	{
		return  false;
	}
	
	
	/**
	 * Requires dialog to be a JABSDeliveryNoteSearchDialog, as built by createDialog. It switches
	 * the customer field from the processed-BU filter to the business unit filter.
	 */
	public void refilterCustomerSearchFieldForSpecialOrder()
	{
		((JABSDeliveryNoteSearchDialog)dialog).getSrfCustomer().setFilterForProcessedBU(false);
		((JABSDeliveryNoteSearchDialog)dialog).getSrfCustomer().setFilterForBusinessUnit(true);
	}

  public boolean isFilterForPrePackingNote()
  {
    return filterForPrePackingNote;
  }

  public void setFilterForPrePackingNote(boolean filterForPrePackingNote)
  {
    this.filterForPrePackingNote = filterForPrePackingNote;
  }
}
