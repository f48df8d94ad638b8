/*
 * Provides the weighing-ticket search field, whose filters drive both direct code lookup and the
 * search dialog. A typed ticket number goes to getPersistentObjectForCode. That method may add the
 * current business unit's number prefix, combines the filter criteria with the number and the
 * allowed status codes, and takes the first ticket the delivery manager returns. createDialog
 * opens JABSWeighingTicketSearchDialog, which reads the status, customer and business-unit
 * settings from this field. The dialog stores its chosen status codes back in possibleStatusCodes
 * for addRowsInTableModelForCondition. The remaining methods set up the results table model, its
 * default columns and the two date search options.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.WeighingTicket;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.WarningException;
import obvatia.models.delivery.WeighingTicketTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSExclusiveSearchField;
import obvatia.swing.JABSSearchDialog;
import obvatia.swing.JABSSearchField;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTextField;
import obvatia.swing.table.ABSTableSorter;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JABSWeighingTicketSearchField extends JABSExclusiveSearchField
{
  transient ABSResourceBundle res = ABSResourceBundle.getBundle("WeighingTicket_Res");
  
  /**
   * Instance initialisers run in declaration order, so res is already loaded when both titles are
   * read from it.
   */
  String strTitle = res.getString("titleFind_Weighing_Ticket");
  String fdTitle = strTitle;
  
  /**
   * Written by the dialog's createSelectionCriteria and read by addRowsInTableModelForCondition;
   * null until set.
   */
  private ArrayList possibleStatusCodes;
  /**
   * Both status flags default to true. Typed lookups then accept statuses "20" and "30", and the
   * dialog opens with both boxes ticked and editable.
   */
  private boolean filterForOutStandingNotes = true;
  private boolean filterForPrintedNotes = true;
  /**
   * Passed as is to both server queries; null unless setPossibleOrigins is called.
   */
  private ArrayList possibleOrigins = null;
  /**
   * The origin flags add origin condition 1 (standard, on by default) and origin condition 2
   * (correction, off by default).
   */
  private boolean filterForOriginStandard = true;
  private boolean filterForOriginCorrection = false;
  
  private boolean showInactiveCustomers = false;
  private Customer defaultCustomer = null;
  /**
   * Three-state: null adds no soil condition, while TRUE or FALSE adds a soilTicket condition with
   * that value.
   */
  private Boolean filterForSoil = null;
  
  /**
   * Zero or less means unset, and only values above zero add a business-unit condition. The first
   * id also suppresses number prefixing and changes the dialog's customer filter.
   */
  private long filterForProcessingOrInvoiceingOrInternalBusinessUnitId;
  private long filterForProcessingOrInvoiceingBusinessUnitId;
  
  public JABSWeighingTicketSearchField()
  {
    // All message and title texts come from the WeighingTicket_Res bundle.
    setErrorMessageNotFound(res.getString("msgWeighing_Ticket_not"));
    setTitle(strTitle);
    setFaddingLabelText(fdTitle);
    setDisplayOneColumn(true);
    setInnerFaddingLabelText(res.getString("msgFound"));
  }
  
  public void setFilterForSoil(Boolean filterForSoil)
  {
    this.filterForSoil= filterForSoil;
  }   
  
  public Boolean isFilterForSoil()
  {
    return this.filterForSoil;
  } 
  
  public void setFilterForProcessingOrInvoiceingOrInternalBusinessUnitId(long filterForProcessingOrInvoiceingOrInternalBusinessUnitId)
  {
    this.filterForProcessingOrInvoiceingOrInternalBusinessUnitId = filterForProcessingOrInvoiceingOrInternalBusinessUnitId;
  }   
  
  public long getFilterForProcessingOrInvoiceingOrInternalBusinessUnitId()
  {
    return this.filterForProcessingOrInvoiceingOrInternalBusinessUnitId;
  } 
  public void setFilterForProcessingOrInvoiceingBusinessUnitId(long filterForProcessingOrInvoiceingBusinessUnitId)
  {
    this.filterForProcessingOrInvoiceingBusinessUnitId = filterForProcessingOrInvoiceingBusinessUnitId;
  }   
  
  public long getFilterForProcessingOrInvoiceingBusinessUnitId()
  {
    return this.filterForProcessingOrInvoiceingBusinessUnitId;
  }   
  
  public void setFilterForOriginStandard(boolean filterForOriginStandard)
  {
    this.filterForOriginStandard = filterForOriginStandard;
  }

  public boolean isFilterForOriginStandard()
  {
    return this.filterForOriginStandard ;
  }

  public void setFilterForOriginCorrection(boolean filterForOriginCorrection)
  {
    this.filterForOriginCorrection = filterForOriginCorrection;
  }

  public boolean isFilterForOriginCorrection()
  {
    return this.filterForOriginCorrection ;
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

  /**
   * Creates new criteria when no additional criteria are set; otherwise conditions go onto the
   * object makeCopy returns. Each enabled filter adds one condition. Example: default flags, no
   * soil filter, business-unit flags off and both ids 0 add only origin = 1.
   */
  public SelectionCriteria createSelectionCriteriaFromFilters()
  {
    SelectionCriteria sc;
    if (getAdditionalSelectionCriteria() == null)
    {
      sc = new SelectionCriteria();
    }
    else
    {
      sc = (SelectionCriteria) getAdditionalSelectionCriteria().makeCopy();
    }
    if(filterForOriginStandard)
    {
      sc.addCondition("origin", 1, Integer.valueOf(1), 9); 
    }
    if(filterForOriginCorrection)
    {
      sc.addCondition("origin", 1, Integer.valueOf(2), 9); 
    }
    if(filterForSoil != null)
    {
      sc.addCondition("soilTicket", 1, filterForSoil, 9); 
    }
    // Both flag-driven unit conditions use the current business unit's id, not the two id fields
    // below.
    if (isFilterForBusinessUnit())
    {
      sc.addCondition("processBU", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);
    }
    if(isFilterForInternalProcessingBU())
    {
        sc.addCondition("intenalProcessingBU", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);
    }
    if (filterForProcessingOrInvoiceingOrInternalBusinessUnitId > 0)
        {    
            sc.addCondition("BUSSINESSUNIT_ID_Proc_or_Inv_or_Intern", 1, Long.valueOf(filterForProcessingOrInvoiceingOrInternalBusinessUnitId), 9);            
        } 
    if (filterForProcessingOrInvoiceingBusinessUnitId > 0)
        {    
            sc.addCondition("BUSSINESSUNIT_ID_Proc_or_Inv", 1, Long.valueOf(filterForProcessingOrInvoiceingBusinessUnitId), 9);            
        } 
    return sc;
  }

  public PersistentObject getPersistentObjectForCode(String weighingTicketNumber)
  {
    // A blank or all-space number counts as no selection and makes no server call.
    if(weighingTicketNumber.trim().equals(""))
    {
      return null;
    }
    // the prefix of the current business unit is added only when no internal or specific business unit filter is set
    if ((!isFilterForInternalProcessingBU()) && (filterForProcessingOrInvoiceingOrInternalBusinessUnitId <= 0) && ABSSettings.getWorkstationSettings().isAutomaticAddPrefix())
    {
      try 
      {
        // Rewrites the typed number using the current unit's weighing-ticket prefix and number
        // length. Any failure is reported with the weighing-ticket message and ends the lookup.
        weighingTicketNumber = addPrefixToNoteNumber(weighingTicketNumber, ABSSettings.getCurrentBusinessUnit().getWeighingTicketNumberPrefix(),  ABSSettings.getCurrentBusinessUnit().getWeighingTicketNumberLength());
      } 
      catch (Exception e) 
      {
        ExceptionHandler.handle(e, res.getString("msgWeighing_Ticket"));
        return null; // for the case of error message
      }
    }
    ArrayList collection = null;
    // The ticket number is added on top of the filter conditions, so typed lookups still honour
    // the origin, soil and business-unit filters.
    SelectionCriteria sc = createSelectionCriteriaFromFilters();
    sc.addCondition("ticketNumber", 1, weighingTicketNumber, 9);
    // Statuses here come from the two flags, not from possibleStatusCodes, so the dialog's check
    // boxes do not affect typed lookups. Example: with only filterForPrintedNotes true, the list
    // is ["30"].
    ArrayList<String> possibleStatuses = new ArrayList<>();
    if (filterForOutStandingNotes)
    {
      possibleStatuses.add("20");
    }
    if (filterForPrintedNotes)
    {
      possibleStatuses.add("30");
    }
    try
    {
      collection = ProxyAppServer.getInstance().getDeliveryMgr().getAllWeighingTicketsForSearchField(null, sc, possibleStatuses, possibleOrigins);
    }
    catch (WarningException e)
    {
      // A WarningException is shown as an error box naming the ticket and the server's reason, and
      // focus returns to the editor so the user can retype.
      JOptionPane.showMessageDialog(this, res.getString("msgWeighingTicket") + " " + weighingTicketNumber + " " + res.getString("msgNotFoundReasons") + e.getMessage(),
            res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      ((JABSTextField)getEditor().getEditorComponent()).grabFocus();
      return null;
    }
    catch (Exception ex)
    {
      ExceptionHandler.handle(ex);
      return null;
    }
    // No match gives null; with several matches, only the first one is returned.
    if (collection == null || collection.size() < 1)
    {
      return null;
    }
    return (WeighingTicket) collection.get(0);
  }

  public void setPersistentObject(PersistentObject po)
  {
    this.po = po;
    // Casting null is allowed, so a null po reaches the branch below and clears both the code and
    // the description.
    WeighingTicket wt = (WeighingTicket) po;
    if (po == null)
    {
      setDisplayedCode(null);
      setDisplayedDescription(null);
    }
    else
    {
      // Shows the ticket number as the code and leaves the description empty.
      setDisplayedCode(Long.toString(wt.getTicketNumber()));
      setDisplayedDescription("");
    }
    ((JABSSearchField.ABSSearchControlEditor) editor).setItemFocusLost();

  }

  public void addRowsInTableModelForCondition(CallbackObject pl, SelectionCriteria sc) throws Exception
  {

    // Dialog table search: combines the criteria passed in with the status codes the dialog stored
    // and the origins list.
    setDataArrayNoRemoteDataContainer(ProxyAppServer.getInstance().getDeliveryMgr().getAllWeighingTicketsSearchFieldTable(sc, possibleStatusCodes, possibleOrigins));
  }

  public void initTableModel()
  {
    tblSearchResultsModel = new WeighingTicketTableModel();
  }

  private TableColumnModel getDefaultColumns() // used from installDefaultforDialog()
  {
    DefaultTableColumnModel tcmDefault = new DefaultTableColumnModel();
    // Default layout of four columns with widths 60, 250, 60 and 60, 430 in all.
    tcmDefault.addColumn(new TableColumn(0, 60));
    tcmDefault.addColumn(new TableColumn(1, 250));
    tcmDefault.addColumn(new TableColumn(2, 60));
    tcmDefault.addColumn(new TableColumn(3, 60));
    return tcmDefault;
  }

  public void installDefaultforDialog()
  {
    // Chooses the column layout: the default when the dialog has no saved grid info, otherwise the
    // saved layout. If the saved layout cannot be built, it falls back to the default and deletes
    // the saved info.
    if (tblSearchResultsModel != null)
    {
      tblSearchResults.setModel(tblSearchResultsModel);
      tableSorter = (ABSTableSorter) tblSearchResults.getModel();
      if (dialog.getGridInfo() == null)
      {
        tableColumnModel = getDefaultColumns();
        tblSearchResults.setColumnModel(tableColumnModel);
      }
      else
      {
        try
        {
          // the saved column layout may no longer fit the model
       tableColumnModel = dialog.getGridInfo().getTableColumnModel(tblSearchResultsModel.getColumnCount());
          tblSearchResults.setColumnModel(tableColumnModel);
      }
        catch (Exception e)
        {
          tableColumnModel = getDefaultColumns();
          tblSearchResults.setColumnModel(tableColumnModel);
          //should delete the saved information for the grid columns
          dialog.deleteSavedGridInfo();
        }
      }
    }
    // The table is then recreated from the model and the chosen column model, and the sorter is
    // read again. The cast requires the table's model to be an ABSTableSorter.
    tblSearchResults = new JABSTable(tblSearchResultsModel, tableColumnModel);
    tableSorter = (ABSTableSorter) tblSearchResults.getModel();

  }

  public void addRowsInListModel()
  {
    try
    {
      // Clearing first keeps repeated calls from duplicating entries. Entry order must match
      // getPropertyNameForListIndex and the dialog's operator choice: 0 is On_Date and 1 is
      // From_Date.
      columnSelectionModel.removeAllElements();
      columnSelectionModel.addElement(res.getString("On_Date"));
      columnSelectionModel.addElement(res.getString("From_Date"));
      
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public String getPropertyNameForListIndex(int selectionCriteriaRow)
  {
    // Both entries query weighingDate and differ only in the operator the dialog adds. Any other
    // index throws, with the index appended to the message.
    switch (selectionCriteriaRow)
    {
    case 0:
      return "weighingDate";
    case 1:
      return "weighingDate";
    default: throw new IllegalArgumentException(res.getString("msgWeighing_Ticket1") + selectionCriteriaRow);
    }
  }

  public WeighingTicket getSelectedNote()
  {
    // Returns the ticket currently held by the field, or null when none is set.
    return (WeighingTicket) po;
  }
  public ArrayList getPossibleStatusCodes()
  {
    return possibleStatusCodes;
  }
  public void setPossibleStatusCodes(ArrayList possibleStatusCodes)
  {
    this.possibleStatusCodes = possibleStatusCodes;
  }
  public ArrayList getPossibleOrigins()
  {
    return possibleOrigins;
  }
  public void setPossibleOrigins(ArrayList possibleOrigins)
  {
    this.possibleOrigins = possibleOrigins;
  }

  
   /**
     * Creates the dialog associated with the given search field.
     * 
     * @return A reference to the newly created dialog.
     */
    public JABSSearchDialog createDialog()
    {
        // The field is disabled before the dialog is built with this field as its owner.
        setEnabled(false);
        return new JABSWeighingTicketSearchDialog(this, createDummyFrame());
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
}
