/*
 * Builds a search dialog for delivery notes. A column list picks the property that the date field
 * filters on, a customer field and status check boxes narrow the search, and the results table
 * sorts on its first column. The owning search field must be a JABSDeliveryNoteSearchField,
 * because every flag is read through that cast, and it decides which boxes are shown, ticked and
 * enabled. initialiseInputControls creates the controls that the painting, validation and criteria
 * methods read. Ticked boxes become status codes that are stored on the search field before its
 * filters are turned into criteria. A workstation setting decides whether dates before today, or
 * before today minus seven days, are refused.
 */
package obvatia.forms.delivery;

import obvatia.bl.customer.Customer;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSExclusiveSearchDialog;
import obvatia.swing.JABSExclusiveSearchField;
import obvatia.swing.JABSSearchField;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * <p>Description: Search dialog speciaal voor leveringsbonnen</p>
 */

public class JABSDeliveryNoteSearchDialog extends JABSExclusiveSearchDialog implements ListSelectionListener {
  private transient ABSResourceBundle resBundle;
  private JABSDateField dfDate;
  private JLabel lblCustomer;
  private JABSCustomerSearchField srfCustomer;
  private JLabel lblStatus;
  private JABSCheckBox cbPackingNote, cbProgressORPostponed, cbPrinted, cbSpecialOrder, cbCancelled;
  /**
   * Reference date for both history limits; it stays null until initialiseInputControls runs.
   */
  private Date sqlToday;
  /**
   * History-consult mode: 1 refuses dates before sqlToday, 2 refuses dates more than seven days
   * before it, and any other value, including the 0 kept when loading the setting fails, applies
   * no limit.
   */
  int historyConsult=0;

  public JABSDeliveryNoteSearchDialog(JABSSearchField searchField) {
    // Chains on with no parent frame.
    this(searchField, null);
  }

  public JABSDeliveryNoteSearchDialog(JABSSearchField searchField, JFrame jFrame) {
    // Chains on with false as the last argument.
    this(searchField, jFrame, false);
  }
/**
 *
 * @param searchField JABSSearchField
 * @param jFrame JFrame
 * @param filterForOriginSpecialOrder boolean - bonnen die komen voor special orders of bewerken
 */
  public JABSDeliveryNoteSearchDialog(JABSSearchField searchField, JFrame jFrame, boolean filterForOriginSpecialOrder) {
    super(searchField, jFrame);
  }


  /**
   * Builds the label from the search field's fadding label text, a space and the chosen column's
   * text. Events fired while the selection is still adjusting are ignored, as is an empty
   * selection, and only the lowest selected index is read.
   */
  public void valueChanged(ListSelectionEvent e) {
    if (e.getValueIsAdjusting()) return;

    ListSelectionModel lsm = (ListSelectionModel) e.getSource();
    if (!lsm.isSelectionEmpty()) {
      // Find out which indexes are selected.
      Object obj = columnSelectionList.getModel().getElementAt(lsm.getMinSelectionIndex());
      lblFadding.setText(searchField.getFaddingLabelText().concat(" " + (String) obj));
    }
  }


  /**
   * Runs when the dialog builds its controls. The today limit, from which the one-week limit is
   * counted, is computed once here, so neither moves while the dialog stays open.
   */
  public void initialiseInputControls() {
    resBundle = ABSResourceBundle.getBundle("DeliveryNote_Res");
    try {
      historyConsult = ABSSettings.getWorkstationSettings().getDelNoteHistoryConsult();
    } catch (Exception e) {
      ExceptionHandler.handle(e);
    }
    sqlToday = new Date(java.util.Calendar.getInstance().getTime().getTime());
    selectionListDimension = getSelectionListDimension(columnSelectionModel);
    scrollPane = new JScrollPane(columnSelectionList);
    scrollPane.setPreferredSize(selectionListDimension);
    scrollPane.setMinimumSize(selectionListDimension);
    scrollPane.getViewport().setBackground(columnSelectionList.getBackground());
    scrollPane.getViewport().add(columnSelectionList, null);
    // Only while filtering for history consult does changing the column re-run checkDeliveryDate,
    // so switching to the delivery date column clamps an old date at once.
    if (((JABSDeliveryNoteSearchField) searchField).isFilterForHistoryConsult())
      columnSelectionList.addListSelectionListener(new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
          checkDeliveryDate();
        }
      });
    columnSelectionList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
    // Selecting index 0 up front gives createSelectionCriteria a column. If the history listener
    // is attached, this also fires checkDeliveryDate, which returns early because dfDate has not
    // been created yet.
    columnSelectionList.setSelectedIndex(0);


    //Input Fields
    dfDate = new JABSDateField();
    if (((JABSDeliveryNoteSearchField) searchField).isFilterForHistoryConsult())
      dfDate.addDateChangeListener(new DateChangeListener() {
        public void dateChanged(DateChangeEvent e) {
          checkDeliveryDate();
        }
      });
    lblCustomer = new JLabel(resBundle.getString("lblCustomer1"));

    srfCustomer = new JABSCustomerSearchField();
    if (searchField.isFilterForInternalProcessingBU())
      srfCustomer.setFilterCustomerActivitiesInternalProcessingCurrentBU(true);
    // A positive combined business-unit id takes precedence. Otherwise the customer field filters
    // on the current business unit when the processing/invoicing id equals it, and on processed
    // business units when it does not.
    if (((JABSDeliveryNoteSearchField) searchField).getFilterForProcessingOrInvoiceingOrInternalBU() > 0) {
      srfCustomer.setFilterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId(((JABSDeliveryNoteSearchField) searchField).getFilterForProcessingOrInvoiceingOrInternalBU());
    }
    else {
      if (((JABSDeliveryNoteSearchField) searchField).getFilterForProcessingOrInvoiceingBU() == ABSSettings.getCurrentBusinessUnit().getID())
        srfCustomer.setFilterForBusinessUnit(true);
      else
        srfCustomer.setFilterForProcessedBU(true);
    }
    srfCustomer.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    boolean filterPackingNote = ((JABSDeliveryNoteSearchField) searchField).isFilterForPackingNotes(),
        filterOutStanding = ((JABSDeliveryNoteSearchField) searchField).isFilterForOutStandingNotes(),
        filterPrinted = ((JABSDeliveryNoteSearchField) searchField).isFilterForPrintedNotes();
    boolean filterSpecialOrder = ((JABSDeliveryNoteSearchField) searchField).isFilterForSpecialOrder(), showInactive = ( (JABSDeliveryNoteSearchField)
        searchField) .isShowInactiveCustomers();
    // Lets inactive customers be chosen, flagging them with warnings and a changed background.
    if (showInactive) {
      srfCustomer.setFilterForActive(false);
      srfCustomer.setShowInactiveWarnings(true);
      srfCustomer.setChangeBackgroundColorOnInactive(true);
    }
    lblStatus = new JLabel(resBundle.getString("lblStatus1"));
    cbPackingNote = new JABSCheckBox(resBundle.getString("cbPacking_Note"));
    cbPackingNote.addItemListener(new MyItemListener());
    cbProgressORPostponed = new JABSCheckBox(resBundle.getString("cbIn_Progress_Postponed"));
    cbProgressORPostponed.addItemListener(new MyItemListener());
    cbPrinted = new JABSCheckBox(resBundle.getString("cbPrinted"));
    cbPrinted.addItemListener(new MyItemListener());
    cbSpecialOrder = new JABSCheckBox(resBundle.getString("cbSpecialOrder"));
    cbSpecialOrder.addItemListener(new MyItemListener());
    cbCancelled = new JABSCheckBox(resBundle.getString("cbCancelled"));
    cbCancelled.addItemListener(new MyItemListener());

    // Each of the first three boxes starts ticked when its filter is on and is editable only if
    // one of the other two filters is also on, so a lone filter can't be unticked. For example,
    // packing notes alone gives a ticked but disabled box.
    cbPackingNote.setSelected(filterPackingNote);
    cbPackingNote.setEnabled(filterPackingNote && (filterOutStanding || filterPrinted));
    cbProgressORPostponed.setSelected(filterOutStanding);
    cbProgressORPostponed.setEnabled(filterOutStanding && (filterPackingNote || filterPrinted));
    cbPrinted.setSelected(filterPrinted);
    cbPrinted.setEnabled(filterPrinted && (filterPackingNote || filterOutStanding));
    cbSpecialOrder.setSelected(filterSpecialOrder);
    // The listeners already fired on the setSelected calls above, so Find's state is set again
    // here. Without the origin filter, Find needs one of the first three filters; with it, Find
    // needs packing notes or special order.
    if (!( (JABSDeliveryNoteSearchField) searchField) .isFilterForOriginSpecialOrder()) {
      cbSpecialOrder.setSelected(false);
      cbCancelled.setSelected(( (JABSDeliveryNoteSearchField) searchField).isFilterForCancelled());
      btnFind.setEnabled(filterPackingNote || filterOutStanding || filterPrinted);

    }
    else {
      cbProgressORPostponed.setSelected(false);
      cbPrinted.setSelected(false);
      btnFind.setEnabled(filterPackingNote || filterSpecialOrder);
    }
    // A default customer from the search field is preselected.
    if ( ( (JABSDeliveryNoteSearchField) searchField).getDefaultCustomer() != null) {
      srfCustomer.setPersistentObject(( (JABSDeliveryNoteSearchField) searchField).
                                      getDefaultCustomer());
    }
  }

  public void initialiseOutputControls() {
    // Sizes the results scroll pane to 300 by 200 before the inherited output setup runs.
    // Afterwards a mouse click no longer moves focus to the Stop button.
    jScrollPane1.setPreferredSize(new Dimension(300, 200));
    super.initialiseOutputControls();
    btnStop.setRequestFocusEnabled(false);
  }

  public void paint_searchDialog() {
    myPanel.addComponent(scrollPane, 1, 1, 1, 3, GridBagConstraints.WEST,
                         GridBagConstraints.BOTH);
    myPanel.addComponent(dfDate, 1, 2, 2, 1);
    myPanel.addComponent(find_stop_Panel, 1, 6, 1, 2,
                         GridBagConstraints.WEST,
                         GridBagConstraints.BOTH);
    myPanel.addComponent(lblCustomer, 2, 2);
    myPanel.addComponent(srfCustomer, 2, 3, 2, 1, GridBagConstraints.WEST,
                         GridBagConstraints.HORIZONTAL);
    myPanel.addComponent(lblStatus, 3, 2);
    myPanel.addComponent(cbPackingNote, 3, 3);
    // This painting test reads the just-special-order flag, while initialiseInputControls reads
    // the origin-special-order flag. With it, special order takes the in-progress box's place, and
    // cancelled is painted only when the cancelled filter is on.
    if (! ( (JABSDeliveryNoteSearchField) searchField).isFilterForOriginJUSTSpecialOrder()) {
      myPanel.addComponent(cbProgressORPostponed, 3, 4);
      myPanel.addComponent(cbPrinted, 3, 5);
    } else {
      myPanel.addComponent(cbSpecialOrder,3,4);
      myPanel.addComponent(cbPrinted, 3, 5);
      if( ( (JABSDeliveryNoteSearchField) searchField).isFilterForCancelled()) myPanel.addComponent(cbCancelled,3,6);
    }
    scrollPane.grabFocus();
  }

  public SelectionCriteria createSelectionCriteria() {
    //eerst de flags opvragen zodat je hier onmiddellijk ook de juiste individuele statuscodes hebt
    ArrayList possibleStatuses = new ArrayList();
    // For example, ticking packing note and printed gives ["10", "30"]; the in-progress box adds
    // both "20" and "50".
    if (cbPackingNote.isSelected()) possibleStatuses.add("10");
    if (cbProgressORPostponed.isSelected()){
      possibleStatuses.add("20");
      possibleStatuses.add("50");
    }
    if (cbPrinted.isSelected()) possibleStatuses.add("30");
    // With the special-order filter on, "5" and "40" follow their boxes. Otherwise "40" is added
    // whenever the cancelled filter is on, whatever the cancelled box shows.
    if (((JABSDeliveryNoteSearchField) searchField).isFilterForSpecialOrder()) {
      if (cbSpecialOrder.isSelected()) possibleStatuses.add("5");
      if (cbCancelled.isSelected()) possibleStatuses.add("40");

    }
    else if (((JABSDeliveryNoteSearchField) searchField).isFilterForCancelled()) possibleStatuses.add("40");
    ((JABSDeliveryNoteSearchField) searchField).setPossibleStatusCodes(possibleStatuses);

    SelectionCriteria sc = searchField.createSelectionCriteriaFromFilters();

    String columnProperty = ((JABSExclusiveSearchField) searchField).getPropertyNameForListIndex(columnSelectionList.getSelectedIndex());
    // List indexes 0 and 2 compare the date with operator 1 and all other indexes use operator 4.
    if (columnSelectionList.getSelectedIndex() == 0 || columnSelectionList.getSelectedIndex() == 2)
      sc.addCondition(columnProperty, 1, dfDate.getSQLDate(), 9);
    else
      sc.addCondition(columnProperty, 4, dfDate.getSQLDate(), 9);
    //Allow no initial customer to be selected here yet
    Customer customer = (Customer) srfCustomer.getPersistentObject();
    // An ID of -1 adds no customer condition; a real customer is matched on its number, not its
    // ID.
    if (customer != null && customer.getID() != -1) {
      sc.addCondition("customernumber", 1, Long.valueOf(customer.getNumber()), 9);
    }
    return sc;
  }


  public boolean checkAllFields() {
    // Dates are checked only when the date filter flag is on. Unlike checkDeliveryDate, this
    // ignores the chosen column and does not correct the date; it warns and returns false.
    if (!( (JABSDeliveryNoteSearchField) searchField).isFilterForDates())
      return true;
    if (historyConsult == 1 && ABSUtil.compareSQLDates(dfDate.getDate(), sqlToday) < 0) {
      dfDate.requestFocus();
      JOptionPane.showMessageDialog(this, resBundle.getString("msgToo_old_date_selected"), resBundle.getString("msgWarning1"), JOptionPane.WARNING_MESSAGE);
      // Focus is requested again once the modal message has closed.
      dfDate.requestFocus();
      return false;
    }
    else if (historyConsult == 2 && ABSUtil.compareSQLDates(dfDate.getDate(), ABSUtil.getDatePlusDays(sqlToday, -7)) < 0) {
      dfDate.requestFocus();
      JOptionPane.showMessageDialog(this, resBundle.getString("msgToo_old_date_selected1"), resBundle.getString("msgWarning1"), JOptionPane.WARNING_MESSAGE);
      dfDate.requestFocus();
      return false;
    }
    return true;
  }

  public void close_Dialog(int selectedRow) {
    srfCustomer.closeDialog();
    super.close_Dialog(selectedRow);
  }

  /**
   * Empty: the only sort criterion is the one set in configureTable.
   */
  protected void updateSortCriterias() {
  }

  /**
   * Hier kan je per screen de sorteer boel intikken.
   */
  protected void configureTable() {
    tblSearchResults.addSortCriteria(0, true, false);
  }

  public ArrayList enlargeCollectionToFitModel(ArrayList dataArray) {
    // Returns the list unchanged.
    return dataArray;
  }

  /**
   * Clamps rather than refuses: a date before the limit is reset to that limit and an error is
   * shown. In mode 2 on the 10th, a date of the 1st becomes the 3rd. It acts only when the chosen
   * column's property equals "deliveryDate" (case ignored) or when no column is selected.
   */
  public void checkDeliveryDate() {
    // This is still null when the list listener fires during initialiseInputControls.
    if (dfDate == null)
      return;
    if (columnSelectionList.getSelectedIndex() >= 0 &&
        !"deliveryDate".equalsIgnoreCase( ( (JABSExclusiveSearchField) searchField).getPropertyNameForListIndex(columnSelectionList.getSelectedIndex())))
      return;
    if (historyConsult == 1 && ABSUtil.compareSQLDates(dfDate.getDate(),sqlToday)<0){
      dfDate.setDate(sqlToday);
      JOptionPane.showMessageDialog(this, resBundle.getString("msgWrongDateHistoryConsult1"), resBundle.getString("msgWarning1") , JOptionPane.ERROR_MESSAGE );
    }
    if (historyConsult == 2 && ABSUtil.compareSQLDates(dfDate.getDate(),ABSUtil.getDatePlusDays(sqlToday,-7))<0){
      dfDate.setDate(ABSUtil.getDatePlusDays(sqlToday,-7));
      JOptionPane.showMessageDialog(this, resBundle.getString("msgWrongDateHistoryConsult2"), resBundle.getString("msgWarning1") , JOptionPane.ERROR_MESSAGE );
    }
  }

  /**
   * Null until initialiseInputControls has run.
   */
  public JABSCustomerSearchField getSrfCustomer() {
    return srfCustomer;
  }

  private class MyItemListener implements ItemListener {
    public void itemStateChanged(ItemEvent ie) {
      // All five boxes are checked, including ones that are not painted in the current mode.
      if (!cbPackingNote.isSelected() && !cbProgressORPostponed.isSelected() && !cbPrinted.isSelected() && !cbCancelled.isSelected() && !cbSpecialOrder.isSelected())
        btnFind.setEnabled(false);
      else
        btnFind.setEnabled(true);

    }
  }

}
