/*
 * Runs the weighing-ticket search dialog. The user picks a date option, a date, an optional
 * customer and which ticket statuses to include, and the dialog turns these into selection
 * criteria. Its starting state comes from the owning JABSWeighingTicketSearchField: that field's
 * status flags preset and lock the two status check boxes, and its business-unit ids decide how
 * the customer picker is filtered. createSelectionCriteria starts from the field's filter criteria
 * and adds the date and customer conditions. It writes the chosen status codes back onto the field
 * instead of into the criteria.
 */
package obvatia.forms.delivery;

import obvatia.bl.customer.Customer;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSExclusiveSearchDialog;
import obvatia.swing.JABSExclusiveSearchField;
import obvatia.swing.JABSSearchField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class JABSWeighingTicketSearchDialog extends JABSExclusiveSearchDialog implements ListSelectionListener
{
  /**
   * Loaded in initialiseInputControls and null until then; the customer label, status label and
   * both check-box texts are read from it.
   */
  transient ABSResourceBundle res2;
  
  private JABSDateField dfDate;
  private JLabel lblCustomer;
  private JABSCustomerSearchField srfCustomer;
  private JLabel lblStatus;
  private JABSCheckBox cbProgressORPostponed;
  private JABSCheckBox cbPrinted;

  int historyConsult = 0;

  public JABSWeighingTicketSearchDialog(JABSSearchField searchField)
  {
    this(searchField, null);
  }
  public JABSWeighingTicketSearchDialog(JABSSearchField searchField, JFrame jFrame)
  {
    super(searchField, jFrame);
    try
    {
      historyConsult = 0;
        
    }
    catch (Exception e)
    {
      ExceptionHandler.handle(e);
    }
  }  
  /**
   * Keeps the fading label in step with the entry picked in the column list. Events that are still
   * adjusting are ignored. For a non-empty selection, the chosen entry's text is appended to the
   * field's fading-label prefix. Under single selection the minimum index is the one selected
   * entry.
   */
  public void valueChanged(ListSelectionEvent e)
  {
    if (e.getValueIsAdjusting())
      return;
    ListSelectionModel lsm = (ListSelectionModel) e.getSource();
    if (!lsm.isSelectionEmpty())
    {
      Object obj = columnSelectionList.getModel().getElementAt(lsm.getMinSelectionIndex());
      lblFadding.setText(searchField.getFaddingLabelText().concat((String) obj));
    }
  }
  protected void configureTable()
  {
    this.tblSearchResults.addSortCriteria(0, true, false);
  }
  public void initialiseInputControls()
  {
    res2 = ABSResourceBundle.getBundle("WeighingTicket_Res");
    Dimension defaultDim = getSelectionListDimension(columnSelectionModel);
    // The list keeps its computed height but gets a fixed width of 100.
    selectionListDimension = new Dimension(100, Double.valueOf(defaultDim.getHeight()).intValue());
    
    scrollPane = new JScrollPane(columnSelectionList);
    scrollPane.setPreferredSize(selectionListDimension);
    scrollPane.setMinimumSize(selectionListDimension);
    scrollPane.getViewport().setBackground(columnSelectionList.getBackground());
    scrollPane.getViewport().add(columnSelectionList, null);
    columnSelectionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Index 0 is preselected so that a date option is already chosen before the user touches the
    // list; with the field's list that is the On_Date entry.
    columnSelectionList.setSelectedIndex(0);
    
    dfDate = new JABSDateField();
    
    lblCustomer = new JLabel(res2.getString("lblCustomer"));
    srfCustomer = new JABSCustomerSearchField();
    
    // b, c and d are read from the field only here; they preset the status boxes, the Find button
    // and the customer picker.
    boolean b = ((JABSWeighingTicketSearchField)this.searchField).isFilterForOutStandingNotes();
    boolean c = ((JABSWeighingTicketSearchField)this.searchField).isFilterForPrintedNotes();
    boolean d = ((JABSWeighingTicketSearchField)this.searchField).isShowInactiveCustomers();
    // Showing inactive customers turns off the picker's active-only filter and instead marks
    // inactive customers with warnings and a changed background colour.
    if (d)
    {
      this.srfCustomer.setFilterForActive(false);
      this.srfCustomer.setShowInactiveWarnings(true);
      this.srfCustomer.setChangeBackgroundColorOnInactive(true);
    }

    // An internal/specific unit id above zero takes precedence. Otherwise the
    // processing-or-invoicing id is compared with the current unit's id. Example: internal id 0,
    // processing id 5 and current unit 5 select the business-unit filter, while processing id 0
    // (unset) and current unit 5 select the processed-BU filter.
    if (((JABSWeighingTicketSearchField)this.searchField).getFilterForProcessingOrInvoiceingOrInternalBusinessUnitId() > 0)
    {
      this.srfCustomer.setFilterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId(((JABSWeighingTicketSearchField)this.searchField).getFilterForProcessingOrInvoiceingOrInternalBusinessUnitId());   
    }
    else
    {
      if(((JABSWeighingTicketSearchField)this.searchField).getFilterForProcessingOrInvoiceingBusinessUnitId() == ABSSettings.getCurrentBusinessUnit().getID())
        {
          this.srfCustomer.setFilterForBusinessUnit(true);
        }
        else
        {
        this.srfCustomer.setFilterForProcessedBU(true);
        }
    }  
       
    lblStatus = new JLabel(res2.getString("lblStatus"));
    cbProgressORPostponed = new JABSCheckBox(res2.getString("cbIn_Progress_Postponed"));
    // The listener is attached before setSelected, so setSelected(true) already fires it while
    // cbPrinted is still null.
    cbProgressORPostponed.addItemListener(new MyItemListener());    
    // Each box starts ticked exactly when the field allows its status. A status the field excludes
    // therefore starts unticked, and because the box is then disabled it stays that way.
    cbProgressORPostponed.setSelected(b);
    cbProgressORPostponed.setEnabled(b && c); // can be toggled only when both status filters are allowed

    cbPrinted = new JABSCheckBox(res2.getString("cbPrinted"));
    cbPrinted.addItemListener(new MyItemListener());        
    cbPrinted.setSelected(c);
    cbPrinted.setEnabled(c && b); // can be toggled only when both status filters are allowed

    // Sets the final starting state after the listener calls above: Find is usable when at least
    // one status is allowed.
    btnFind.setEnabled(b || c);
    
    // A default customer supplied by the field pre-fills the customer picker.
    if (((JABSWeighingTicketSearchField)this.searchField).getDefaultCustomer() != null)
       srfCustomer.setPersistentObject(((JABSWeighingTicketSearchField)this.searchField).getDefaultCustomer());
  }
  public void initialiseOutputControls()
  {
    this.jScrollPane1.setPreferredSize(new Dimension(600, 300));
    super.initialiseOutputControls();
    this.btnStop.setRequestFocusEnabled(false);    
  }
  public void paint_searchDialog()
  {
    this.myPanel.addComponent(scrollPane, 1, 1, 1, 3, GridBagConstraints.WEST, GridBagConstraints.BOTH);
    this.myPanel.addComponent(dfDate, 1, 2);
    this.myPanel.addComponent(find_stop_Panel, 1, 6, 1, 3, GridBagConstraints.WEST, GridBagConstraints.BOTH);

    
    this.myPanel.addComponent(lblCustomer, 2, 2);
    this.myPanel.addComponent(srfCustomer, 2, 3, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);

    this.myPanel.addComponent(lblStatus, 3, 2);
    this.myPanel.addComponent(cbProgressORPostponed, 3, 3);
    this.myPanel.addComponent(cbPrinted, 3, 4);

    scrollPane.grabFocus();
  }
  /**
   * Builds the query for Find in three steps: the field's filter conditions, then a date condition
   * on the selected entry's property, then the customer. Index 0 or 2 gets operator code 1 and any
   * other index gets code 4. With the field's two-entry list, On_Date (0) uses code 1 and
   * From_Date (1) uses code 4, both on weighingDate.
   */
  public SelectionCriteria createSelectionCriteria()
  {
    SelectionCriteria sc = ((JABSWeighingTicketSearchField) searchField).createSelectionCriteriaFromFilters();

    String columnProperty = ((JABSExclusiveSearchField) searchField).getPropertyNameForListIndex(columnSelectionList.getSelectedIndex());

    if ((columnSelectionList.getSelectedIndex() == 0) || columnSelectionList.getSelectedIndex() == 2)
    {
      sc.addCondition(columnProperty, 1, dfDate.getSQLDate(), 9);
    }
    else 
    {
        sc.addCondition(columnProperty, 4, dfDate.getSQLDate(), 9);
    }
    
    // A customer condition is added only for a chosen customer whose id is not -1; an empty picker
    // adds no customer condition.
    Customer customer = (Customer) srfCustomer.getPersistentObject();
    if ((customer != null) && (customer.getID() != -1))
    {
      sc.addCondition("customer", 1, Long.valueOf(customer.getID()), 9);
    }
    // Ticked boxes map to status codes: in progress/postponed to "20" and printed to "30", so both
    // ticked gives ["20", "30"]. The list is stored on the search field, not in sc, and
    // addRowsInTableModelForCondition passes it to the server separately.
    ArrayList possibleStatuses = new ArrayList();
    if (cbProgressORPostponed.isSelected())
    {
      possibleStatuses.add("20");
    }
    if (cbPrinted.isSelected())
    {
      possibleStatuses.add("30");      
    }
    ((JABSWeighingTicketSearchField)this.searchField).setPossibleStatusCodes(possibleStatuses);    
    return sc;
  }

  public void close_Dialog(int selectedRow)
  {
    // The customer picker's own dialog is closed before this dialog closes.
    srfCustomer.closeDialog();
    super.close_Dialog(selectedRow);
  }

  private class MyItemListener implements ItemListener
  {
    public void itemStateChanged(ItemEvent ie)
    {
      // Disables Find only when both boxes exist and both are unticked. While
      // initialiseInputControls is still running, cbPrinted can be null, and in that case Find is
      // enabled until that method sets its final state.
      if ((cbProgressORPostponed != null && cbProgressORPostponed.isSelected() == false)
          &&
          (cbPrinted != null && cbPrinted.isSelected() == false))
      {
        btnFind.setEnabled(false);
      }
      else 
        btnFind.setEnabled(true);
    }
  }
  @Override
  public ArrayList enlargeCollectionToFitModel(ArrayList dataArray)
  {
    // Rows are used as returned: the array is handed back unchanged.
    return dataArray; //no enlargesment to be done
  }

}
