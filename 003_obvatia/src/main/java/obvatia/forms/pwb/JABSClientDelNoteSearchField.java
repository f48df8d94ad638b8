package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WarningException;
import obvatia.models.pwb.ClientDelNoteTableModelForSearch;
import obvatia.proxy.ProxyAppServer;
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

import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This is a Search field user interface component for ClientDeliveryNote class.
 */
public class JABSClientDelNoteSearchField extends JABSExclusiveSearchField
{

    private transient ABSResourceBundle res;

    /**
     * Constructor, following defaults are initialized:
     *
     * <p><li> <code>filterForBusinessUnit</code> will be set true
     * <p><li> <code>filterForActive</code> will be set true
     */
    public JABSClientDelNoteSearchField()
    {
        super();
        res = ABSResourceBundle.getBundle("Client_Res");
        setErrorMessageNotFound(res.getString("ClientDelNote_not_found"));
        setTitle(res.getString("Find_ClientDelNote"));
        setFaddingLabelText(getTitle());
        setFilterForBusinessUnit(true);
        setFilterForActive(true);
    }

    public void setCustomerToFilterFor(Customer customerToFilterFor) {
        this.customerToFilterFor = customerToFilterFor;
    }

    /**
     * @return the customerToFilterFor
     */
    public Customer getCustomerToFilterFor() {
        return customerToFilterFor;
    }

    public void setClientToFilterFor(Client clientToFilterFor) {
        this.clientToFilterFor = clientToFilterFor;
    }

    /**
     * @return the clientToFilterFor
     */
    public Client getClientToFilterFor() {
        return clientToFilterFor;
    }

    /**
     * Retrieve the database record for the search code. This method is called automatically
     * when the user enter a value (Notenumber) in the component and press enter.
     *
     * @param str the Notenumber searched for in the database.
     * @return the PersistentObject found or <code>null</code> in not found
     */
    public PersistentObject getPersistentObjectForCode(String str)
    {
        // Blank, "0" and values starting with a minus sign are treated as no code, so no server
        // call is made; any other text that is not a valid long throws NumberFormatException,
        // which the generic catch below handles by returning null.
        if( str.trim().equals("") || str.trim().equals("0") || str.indexOf("-")==0)
            return null;

        ArrayList collection = null;
        try
        {
          // The base criteria come from createSelectionCriteriaFromFilters, so when a dialog
          // exists its checkbox state also overwrites the cached customer, client, year, week,
          // batch and residential-note fields before they are read here.
          SelectionCriteria sc = searchField.createSelectionCriteriaFromFilters();
            //add a criteria making sure the notenumber in db will be equal to the notenumber entered
          sc.addConditionWithDeletePrevious("noteNumber", 1, Long.valueOf(str), 9);
          // The explicit filters below repeat conditions the base criteria may already hold;
          // addConditionWithDeletePrevious replaces rather than duplicates them, so the field
          // values win.
          if(clientToFilterFor!=null)
              sc.addConditionWithDeletePrevious("client_id", 1, clientToFilterFor.getID(), 9);
          if(customerToFilterFor!=null)
              sc.addConditionWithDeletePrevious("customer_id", 1, customerToFilterFor.getID(), 9);
          // A value of -1 means "no filter" for year, week and batch; these fields are only set by
          // createSelectionCriteriaFromFilters from the dialog, not by setYearWeekBatch.
          if(yearToFilterFor!=-1)
              sc.addConditionWithDeletePrevious("batchYear", 1, yearToFilterFor, 9);
          if(weekToFilterFor!=-1)
              sc.addConditionWithDeletePrevious("batchWeek", 1, weekToFilterFor, 9);
          if(batchNumberToFilterFor!=-1)
              sc.addConditionWithDeletePrevious("batchNr", 1, batchNumberToFilterFor, 9);
          if(residentialDNToFilterFor!=null)
              sc.addConditionWithDeletePrevious("packingNote", 1, residentialDNToFilterFor.getID(), 9);
          // Begin and end row of 1 limit the fetch to a single row, since only the first match is
          // used.
          sc.setBeginRow(1);
          sc.setEndRow(1);
          sc.setVisibleColumns(null);

            //retrieve collection of entities with notenumber = entered noteNumber
            collection = ProxyAppServer.getInstance().getPWBMgr().genericDynamicGetAll(sc, ClientDeliveryNote.class);

      }
        catch(ServerArchipelException sae)
        {
          // A warning is shown to the user as "not found" plus the server text; other server
          // errors go to the generic handler. In both cases focus returns to the editor so the
          // user can correct the code.
          if (sae instanceof WarningException)
          {
              JOptionPane.showMessageDialog(this, res.getString("ClientDelNote_not_found") + sae.getMessage(), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            }
          else
          {
              ExceptionHandler.handle(sae);
            }
          ((JABSTextField) getEditor().getEditorComponent()).grabFocus();
          return null;
        }
        catch(Exception ex)
        {
            ExceptionHandler.handle(ex);
            return null;
        }

        //if not found return null else return first element
        if(collection==null || collection.size()==0)
            return null;
        else //found
            return (collection.get(0) instanceof ClientDeliveryNote?(ClientDeliveryNote)collection.get(0):null);
    }

    /**
     * Sets the current persistent object assigned to this search field and
     * refresh displayed text accordingly.
     * @param po the current persistent object assigned to this search field
     * @see #getPersistentObject()
     */
    public void setPersistentObject(PersistentObject po)
    {
        this.po = po;
        // The cast happens before the null check; a null po casts fine, but a non-null object of
        // another type throws ClassCastException here.
        ClientDeliveryNote c = (ClientDeliveryNote) po;
        if(po == null )
        {
            setDisplayedCode(null);
            setDisplayedDescription(null);
        }
        else
        {
            setDisplayedCode(String.valueOf(c.getNoteNumber()));
            setDisplayedDescription(c.getName());
        }
        ((JABSSearchField.ABSSearchControlEditor)editor).setItemFocusLost();
    }

    /**
     * This method has the task to return the name of the property corresponding to
     * given list index. Add your property here if you add a search criteria in
     * addRowsInListModel.
     *
     * @param selectionCriteriaRow the index of the search criteria on which to search.
     * It corresponds to the method addRowsInListModel initialisation order.
     * @return a string representing a property.
     * @exception IllegalArgumentException when the selectionCriteriaRow is not valid.
     * @see #addRowsInListModel
     */
    public String getPropertyNameForListIndex(int selectionCriteriaRow)
    {
        // Indexes must match the order of the labels added in addRowsInListModel: 0 creation date,
        // 1 closing date, 2 delivery date.
        switch(selectionCriteriaRow)
        {
            case 0: return "creationDateTrunc";
            case 1: return "closingDateTrunc";
            case 2: return "deliveryDate";
            default: throw new IllegalArgumentException(res.getString("ClientDelNote_search_field") + selectionCriteriaRow);
        }
    }

    /**
     * abstract method implemetnation for this serch field. Construct a table model for this object.
     * @see #tblSearchResultsModel
     */
    public void initTableModel()
    {
        tblSearchResultsModel = new ClientDelNoteTableModelForSearch();
    }

    /**
     * This method returns a new search dialog for this object's search field component.
     * @return a new instance of JABSClientDelNoteSearchDialog having this search field as its owner.
     */
    public JABSSearchDialog createDialog()
    {
        return new JABSClientDelNoteSearchDialog(this,createDummyFrame());
    }

    /**
     * This method set a default column model for the table search result, with preffered sizes.
     * @see #installDefaultforDialog()
     */
    private TableColumnModel getDefaultColumns()
    {
        DefaultTableColumnModel tcmDefault = new DefaultTableColumnModel();
        // Model column 9 sits between 4 and 5 in view order, so the visible column order differs
        // from the model index order.
        tcmDefault.addColumn(new TableColumn(0, 50));
        tcmDefault.addColumn(new TableColumn(1, 40));
        tcmDefault.addColumn(new TableColumn(2, 40));
        tcmDefault.addColumn(new TableColumn(3, 40));
        tcmDefault.addColumn(new TableColumn(4, 80));
        tcmDefault.addColumn(new TableColumn(9, 40));
        tcmDefault.addColumn(new TableColumn(5, 80));
        tcmDefault.addColumn(new TableColumn(6, 87));
        tcmDefault.addColumn(new TableColumn(7, 90));
        tcmDefault.addColumn(new TableColumn(8, 90));

        return tcmDefault;
    }

    /**
     * This method make a standarrd initialization for the component inside the dialog.
     * If you redefine a new table model() then redefine this method too.
     * Falls back to the default columns if the saved grid info cannot be applied.
     */
    public void installDefaultforDialog()
    {
        if (tblSearchResultsModel!=null)
        {
            tblSearchResults.setModel(tblSearchResultsModel);
            tableSorter = (ABSTableSorter)tblSearchResults.getModel();
            // Saved grid info is tried first; if it cannot build a column model for the current
            // column count, the defaults are used and the saved layout is deleted so the failure
            // does not recur.
            if (dialog.getGridInfo()==null)
            {
                tableColumnModel=getDefaultColumns();
                tblSearchResults.setColumnModel(tableColumnModel);
            }
            else
            try
            {
                tableColumnModel = dialog.getGridInfo().getTableColumnModel(tblSearchResultsModel.getColumnCount());
                tblSearchResults.setColumnModel(tableColumnModel);
              }
            catch (Exception e)
            {
                tableColumnModel=getDefaultColumns();
                tblSearchResults.setColumnModel(tableColumnModel);
                dialog.deleteSavedGridInfo();
            }
        }
        // The table is rebuilt even when the model is null; then tableColumnModel keeps whatever
        // value it already had.
        tblSearchResults = new JABSTable(tblSearchResultsModel,tableColumnModel);
        tableSorter = (ABSTableSorter)tblSearchResults.getModel();
    }


    /**
     * Retrieves through the AppServer all the ClientDeliveryNotes satisfying the search
     * condition and sets them as the data of this search field.
     * @see SelectionCriteria
     */
    public void addRowsInTableModelForCondition(CallbackObject callback,SelectionCriteria sc) throws Exception
    {
        setDataArrayNoRemoteDataContainer(ProxyAppServer.getInstance().getPWBMgr().genericDynamicGetAll(sc, ClientDeliveryNote.class));
    }

    /**
     * This method is in charge of adding new column properties in
     * the list model (<code>columnSelectionModel</code>) used by the left list in
     * the dialog, in order to enable the user to select the property
     * he is searching for.
     * @see #getPropertyNameForListIndex
     */
    public void addRowsInListModel()
    {
        try {
            columnSelectionModel.removeAllElements();
            columnSelectionModel.addElement(res.getString("lblCreationDate"));
            columnSelectionModel.addElement(res.getString("lblClosingDate"));
            columnSelectionModel.addElement(res.getString("lblDeliveryDate"));
            }
        catch (Exception e)
        {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Builds criteria from, in order, a copy of the additional criteria, the dialog or cached
     * filters, and this field's own origin, date and business-unit settings. The copy keeps the
     * shared additional criteria unchanged.
     */
    public SelectionCriteria createSelectionCriteriaFromFilters()
    {
        SelectionCriteria sc;
        if (getAdditionalSelectionCriteria()==null)
          sc = new SelectionCriteria();
        else
            sc = (SelectionCriteria)getAdditionalSelectionCriteria().makeCopy();

      Customer customer = customerToFilterFor;
      Client client = clientToFilterFor;

      boolean applyCustomerFilter = customer != null;
      boolean applyClientFilter = client != null;
      boolean applyYearWeekBatch = false;
      boolean applyResidentialDNFilter = false;

      // With a dialog open, its state overrides the values set through setters, and is written
      // back to the cached fields so later code lookups use the same filters.
      if (dialog != null)
      {
        JABSClientDelNoteSearchDialog dlg = (JABSClientDelNoteSearchDialog)dialog;
        applyCustomerFilter = dlg.isFilterForCustomer();
        customer = dlg.getCustomerFilter();

        applyClientFilter = dlg.isFilterForClient();
        client = dlg.getClientFilter();

        applyYearWeekBatch = dlg.isFilterForYearWeekBatch();
        if (applyYearWeekBatch)
        {
            yearToFilterFor = dlg.getYear();
            weekToFilterFor = dlg.getWeek();
            batchNumberToFilterFor=dlg.getBatch();
        }
        else
        {
            // Unticking the year/week/batch filter resets all three to -1 so
            // getPersistentObjectForCode stops applying them.
            yearToFilterFor = -1;
            weekToFilterFor = -1;
            batchNumberToFilterFor=-1;
        }
        applyResidentialDNFilter = dlg.isFilterForResidentialDN();
        if (applyResidentialDNFilter)
            residentialDNToFilterFor = dlg.getResidentialDNFilter();
        else
            residentialDNToFilterFor = null;
        customerToFilterFor = customer;
        clientToFilterFor = client;
      }

      // With a dialog, the flag comes from the dialog alone; a selected flag with no customer or
      // client chosen would give a null here.
      if (applyCustomerFilter)
        sc.addConditionWithDeletePrevious("customer_id", 1, customer.getID(), 9);
      if (applyClientFilter)
          sc.addConditionWithDeletePrevious("client_id", 1, client.getID(), 9);
      if (applyYearWeekBatch)
      {
          sc.addConditionWithDeletePrevious("batchYear", 1, yearToFilterFor, 9);
          sc.addConditionWithDeletePrevious("batchWeek", 1, weekToFilterFor, 9);
          sc.addConditionWithDeletePrevious("batchNr", 1, batchNumberToFilterFor, 9);
      }
      if (applyResidentialDNFilter)
      sc.addConditionWithDeletePrevious("packingNote", 1, residentialDNToFilterFor.getID(), 9);
       // Both origin conditions use the same property; if addConditionWithDeletePrevious replaces
       // by property, the "not origin" condition (operator 2) removes the "origin" one (operator
       // 1).
       if (getOriginToFilterFor() != -1)
          sc.addConditionWithDeletePrevious("origin", 1, origin, 9);
      if (getNotOriginToFilterFor() != -1)
          sc.addConditionWithDeletePrevious("origin", 2, notOrigin, 9);
      if (isClosingDateNotNullFilter())
          sc.addConditionWithDeletePrevious("closingDate", 14, null, 9);
       if (getDeliveryDateFilter() != null)
          sc.addConditionWithDeletePrevious("deliveryDate", 5, deliveryDateFilter, 9);
      // Values of 0 or below, including the default -1, disable each business-unit filter.
      if (filterForProcessingOrInvoiceingBU > 0)
          sc.addConditionWithDeletePrevious("FILTERFORPROCESSINGORINVOICEINGBU", 2, filterForProcessingOrInvoiceingBU, 9);
        if (filterForProcessingOrInvoiceingOrInternalBU > 0)
          sc.addConditionWithDeletePrevious("FILTERFORPROCESSINGORINVOICEINGORINTERNALBU", 2, filterForProcessingOrInvoiceingOrInternalBU, 9);
        return sc;
    }
    private Customer customerToFilterFor = null;
    private Client clientToFilterFor = null;
    private int yearToFilterFor = -1;
    private int weekToFilterFor = -1;
    private long batchNumberToFilterFor=-1;
    private PackingNote residentialDNToFilterFor = null;

    /**
     * These year, week and batch values are separate from yearToFilterFor, weekToFilterFor and
     * batchNumberToFilterFor, and are not read when building criteria.
     */
    private int year=-1;
    /**
     *
     * @return the number of the year of delivery batch for which you want to filter the
     * deliverynotes.
     */
    public int getYear(){
            return year;
    }
    private int week=-1;
    /**
     *
     * @return the number of the week of delivery batch for which you want to filter the
     * deliverynotes.
     */
    public int getWeek(){
        return week;
    }

      private int batch=-1;
    /**
     *
     * @return the number of the batch of delivery for which you want to filter the
     * deliverynotes.
     */
    public int getBatch(){
        return batch;
    }


    /**
     *
     * @param year delivery batch year for which you want to filter the deliverynotes.
     * @param week delivery batch week for which you want to filter the deliverynotes.
     * @param batch delivery batch number for which you want to filter the deliverynotes.
     */
    public void setYearWeekBatch(int year, int week, int batch){
        // Year must be 1950–2099 and week 1 to the week count of that year, for example 1–52 or
        // 1–53; batch is not checked.
        if (1950>year || year>2099)
            throw new IllegalArgumentException(res.getString("year_range_exc_msg"));
        if (1>week || week>ABSUtil.getWeeksInYear(year))
            throw new IllegalArgumentException(res.getString("week_range_exc_msg"));
        this.year=year;
        this.week=week;
        this.batch=batch;
    }

    public  void clearYearWeek(){
        year=-1;
        week=-1;
        batch=-1;
    }

    /**
     * Returns the client delivery note currently assigned to this field.
     *
     * @return the client delivery note assigned to this field or
     * <code>null</code> if no note is selected
     */
    public ClientDeliveryNote getSelectedNote(){
        // Throws ClassCastException if a non-ClientDeliveryNote object was assigned through the
        // inherited po field.
        return (ClientDeliveryNote) po;
    }
    private int origin = -1;
    private int notOrigin = -1;

    public void setOriginToFilterFor(int origin) {
        this.origin = origin;
    }

    public int getOriginToFilterFor() {
        return origin;
    }

    public void setNotOriginToFilterFor(int notOrigin) {
        this.notOrigin = notOrigin;
    }

    public int getNotOriginToFilterFor() {
        return notOrigin;
    }
    private boolean closingDateFilter=false;

    public void setClosingDateNotNullFilter(boolean closingDateFilter) {
        this.closingDateFilter = closingDateFilter;
    }

    public boolean isClosingDateNotNullFilter() {
        return closingDateFilter;
    }
    private Date deliveryDateFilter=null;

    public void setDeliveryDateFilter(Date deliveryDateFilter) {
        this.deliveryDateFilter = deliveryDateFilter;
    }

    public Date getDeliveryDateFilter() {
        return deliveryDateFilter;
    }

    private long filterForProcessingOrInvoiceingOrInternalBU = -1;

    public void setFilterForProcessingOrInvoiceingOrInternalBU(long bu) {
        this.filterForProcessingOrInvoiceingOrInternalBU = bu;
    }

    public long getFilterForProcessingOrInvoiceingOrInternalBU() {
        return filterForProcessingOrInvoiceingOrInternalBU;
    }

    private long filterForProcessingOrInvoiceingBU = -1;

    public void setFilterForProcessingOrInvoiceingBU(long bu) {
        this.filterForProcessingOrInvoiceingBU = bu;
    }

    public long getFilterForProcessingOrInvoiceingBU() {
        return filterForProcessingOrInvoiceingBU;
    }
}
