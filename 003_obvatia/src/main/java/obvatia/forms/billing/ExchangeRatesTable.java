/*
 * Shows the history of currency exchange rates in a table panel, filtered by a base currency
 * chosen in the header or by the All box, and optionally narrowed to rates active on a chosen
 * date. Every filter control's handler calls populate, which leads to getCollection. getCollection
 * adds the currency condition from buildCurrentSelectionCriteria and the active-date condition,
 * then queries the billing manager. The inner dialog edits one rate, presets its from-currency
 * from the header combo and reloads the grid after a successful save. Modify and Delete are
 * enabled only when every selected row's element 3 date is today.
 */
package obvatia.forms.billing;

import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CurrencyExchangeRate;
import obvatia.forms.customer.CurrencyComboBox;
import obvatia.models.billing.CurrencyExchangeRateTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

// history of currency exchange rates

public class ExchangeRatesTable extends JABSTablePanel
{ 
  /**
   * Assigned only in createHeaderPanel, yet the constructor reads it right after super returns, so
   * that hook must already have run by then. It has no initializer, so a value assigned during the
   * superclass constructor is not overwritten when this class's field initializers run.
   */
  private transient ABSResourceBundle res;
  private JLabel    lblFromCurrency;
  private CurrencyComboBox cmbCurrency;
  private JABSCheckBox cbAll;
  private JABSCheckBox cbOnlyShowActive;
  private JABSDateField dfDateSelection;
  /**
   * Integer setting EXCHANGERATESOURCE, read once in the constructor and left at 0 if the lookup
   * throws; refreshToolbar sets the access level to 1 whenever it equals 1.
   */
  private int exchangeRateSource;

  public ExchangeRatesTable(Frame parent)
  {
    super(true,127,false,false,true,true);
    setTitle(res.getString("titleExchangeRatesHistory"));
    setParentObject(null);
    
    try {
      exchangeRateSource=ProxyAppServer.getInstance().getIntegerSettingValue("EXCHANGERATESOURCE");
    }
    catch (Exception ex) {ExceptionHandler.handle(ex);}
    // Each change to the row selection re-runs refreshButtons, which gates Modify and Delete on
    // the date held in element 3 of each selected row.
    getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener(){
      @Override
      public void valueChanged(ListSelectionEvent e){
        refreshButtons();
      }
    });
  }
  
  @Override
  protected void createHeaderPanel(){
    res = ABSResourceBundle.getBundle("Currency_Res");
    this.headerPanel = new JPanel(new BorderLayout());
    ABSGridBagPanel myPanel = new ABSGridBagPanel();
    lblFromCurrency = new JLabel();
    lblFromCurrency.setText(res.getString("lblFromCurrency"));
    cmbCurrency = CurrencyComboBox.createComboBox();
    cmbCurrency.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
    // With no currency selected and All unticked, getCollection returns an empty list, so the
    // table stays empty until the user picks a currency or ticks All.
    cmbCurrency.setSelectedItem(null);
    lblFromCurrency.setLabelFor(cmbCurrency);
    cmbCurrency.addActionListener(e ->  actionCurrencySelected());
    
    cbAll = new JABSCheckBox();
    cbAll.setText(res.getString("cbAll"));
    cbAll.addActionListener(e ->  actionAllSelected());
    
    myPanel.addComponent(lblFromCurrency,1,1);
    myPanel.addComponent(cmbCurrency,1,2);
    myPanel.addComponent(cbAll,1,3);
    
    headerPanel.add(myPanel,BorderLayout.WEST);
  }

  @Override
  protected void createAddToolPanel(){
    this.addToolPanel = new JPanel();
    cbOnlyShowActive = new JABSCheckBox();
    cbOnlyShowActive.setText(res.getString("cbOnlyShowActive"));
    cbOnlyShowActive.addActionListener(e ->  actionShowOnlyActive());
    // Ticked by default, so the first query already adds the dateActive condition using
    // dfDateSelection's date.
    cbOnlyShowActive.setSelected(true);
    dfDateSelection = new JABSDateField();
    dfDateSelection.addDateChangeListener(e ->  actionDateSelectionChanged());
    addToolPanel.add(cbOnlyShowActive);
    addToolPanel.add(dfDateSelection);
  }

  @Override
  protected DataEntryFormIC createDataEntryDialog() throws Exception{
    return new CurrencyExchangeRateDialog(getAccessLevel(), getTableModel());
  }

  @Override
  protected IABSTableModel initTableModel(){
    return new CurrencyExchangeRateTableModel();
  }
  
  @Override
  protected TableColumnModel initTableColumnModel(){
    // Only model columns 0, 1, 2, 5 and 6 get view columns; columns 3 and 4 stay hidden but remain
    // in the row data, and refreshButtons reads element 3.
    TableColumnModel tcm = new DefaultTableColumnModel();
    tcm.addColumn(new TableColumn(0,100));//from currency
    tcm.addColumn(new TableColumn(1,100));//to currency
    tcm.addColumn(new TableColumn(2,100));
    tcm.addColumn(new TableColumn(5,100));//start date
    tcm.addColumn(new TableColumn(6,100));//end date
    return tcm;
  }
  
  @Override
  protected void configureTable(){
    AmountCellRenderer renderer  = new AmountCellRenderer();
    // Values in model column 2 are rendered with six fraction digits.
    renderer.setFractionDigits(6);
    table.setCellRenderer(2,renderer);
  }
  
  @Override
  public Collection getCollection(SelectionCriteria sc) throws Exception
  {
    sc = buildCurrentSelectionCriteria(sc);
    // The query runs only when the criteria carry at least one condition or All is ticked;
    // otherwise an empty list is returned and nothing is loaded.
    if((sc != null && sc.getConditions().size() != 0) || cbAll.isSelected()) 
    {
      try
      {
        if (cbOnlyShowActive.isSelected()) {
          sc.addConditionWithDeletePrevious("dateActive", 1, ABSUtil.fromDateToLong(dfDateSelection.getSQLDate()), 9);
        }
        return ProxyAppServer.getInstance().getBillingMgr().genericDynamicGetAll(sc,CurrencyExchangeRate.class);
      }
      catch (Exception ex)
      {
        ExceptionHandler.handle(ex);
        // Query failures are reported through ExceptionHandler and yield null instead of
        // propagating to the caller.
        return null;
      }
    }
    else return new ArrayList();
  }

  @Override
  public void deleteRecord(long id) throws Exception
  {
    ProxyAppServer.getInstance().getBillingMgr().genericDelete(id,CurrencyExchangeRate.class);
  }

  private void actionShowOnlyActive()
  {
    dfDateSelection.setEnabled(cbOnlyShowActive.isSelected());
    if (!cbOnlyShowActive.isSelected()) {
      // When the filter is turned off, the disabled picker is reset to today, so re-enabling it
      // starts from the current date.
      dfDateSelection.setDate(new java.sql.Date(System.currentTimeMillis()));
    }
    
    populate(getCurrentSelectionCriteria());
  }
  
  private void actionDateSelectionChanged()
  {
    populate(getCurrentSelectionCriteria());
  }
  
  private void actionCurrencySelected()
  {
    populate(getCurrentSelectionCriteria());
  } 

  private void actionAllSelected()
  {
    // With All ticked, the combo is disabled and cleared, so buildCurrentSelectionCriteria adds no
    // baseCurrency condition.
    cmbCurrency.setEnabled(!cbAll.isSelected());
    if (cbAll.isSelected()) cmbCurrency.setSelectedItem(null);
    populate(getCurrentSelectionCriteria());
  }      
  
  private SelectionCriteria buildCurrentSelectionCriteria(SelectionCriteria sc)
  {
    // The selected Currency's ID becomes the baseCurrency condition; with nothing selected, sc is
    // returned unchanged.
    if (cmbCurrency.getSelectedItem() != null) sc.addConditionWithDeletePrevious("baseCurrency", 1, ((Currency)cmbCurrency.getSelectedItem()).getID(), 9);
    return sc;
  }
  
  public class CurrencyExchangeRateDialog extends JDataEntryDialog
  {
    private ABSResourceBundle res = ABSResourceBundle.getBundle("Currency_Res");
    
    public CurrencyExchangeRateDialog(int accessLevel, IABSTableModel myModel) throws Exception{
      super(accessLevel,myModel);
      this.setTitleForm(res.getString("titleCurrencyExchangeRateHistoryDialog"));
    }

    @Override
    protected JABSPresentationObjectGeneric createPresentationObject(){
      JExchangeRateHistory presObj = new JExchangeRateHistory();
      presObj.setCurrentFromCurrency((Currency)cmbCurrency.getSelectedItem());
      return presObj;
    }
    
    @Override
    public synchronized boolean actionOpen(int mode, JABSTablePanel tablePanel, JABSPresentationObjectGeneric parentPresentationObject)
    {
      JExchangeRateHistory presObj = (JExchangeRateHistory) absPresentationObject;
      // The from-currency is copied from the outer combo both when the presentation object is
      // created and on every open, so it follows the current header choice (null while All is
      // ticked).
      presObj.setCurrentFromCurrency((Currency)cmbCurrency.getSelectedItem());
      boolean ret = super.actionOpen(mode, tablePanel, parentPresentationObject);
      // mode 4: modifying a record whose start date is not today
      if(getMode() == 4 && 
         ABSUtil.compareSQLDates(new java.sql.Date(System.currentTimeMillis()), presObj.getObject().getStartDate()) != 0) {
        // Marks the form as changed as soon as it opens, so modifying a rate whose start date
        // isn't today counts as an edit even before the user types.
        presObj.setSomethingChanged(true);
      }
      return ret;
    }
    
    @Override
    public boolean actionSave(){
      boolean ret = super.actionSave();
      if (ret) {
        // The outer grid is reloaded only after a successful save, so the new or changed rate
        // appears.
        ExchangeRatesTable.this.actionRefreshGrid();
      }
      return ret;
    }

  }

  @Override
  protected void refreshToolbar()
  {
    super.refreshToolbar();
    // Load All mirrors whatever enabled state the superclass gave Load More.
    btnLoadAll.setEnabled(btnLoadMore.isEnabled());
    // Runs on every toolbar refresh, so the access level is reapplied each time from the value
    // read once in the constructor.
    if (exchangeRateSource == 1) setAccessLevel(1);
  }

  private void refreshButtons(){
    int[] selectedRows = table.getSelectedRows();
    // With no rows selected, both buttons keep their current state.
    if (selectedRows == null || selectedRows.length == 0) return;
    boolean enable = true;
    java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());
    for (int i=0;i<selectedRows.length;i++){
      ArrayList currency=(ArrayList)tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
      if (currency != null)
      {
        // Element 3 may arrive as a Long or as a date; a Long is converted before comparing.
        Object d = currency.get(3);
        if(d instanceof Long) {
          d = ABSUtil.fromLongToDate((Long) currency.get(3));
        }
        // A single row not dated today disables both buttons and ends the loop, while rows whose
        // entry is null are skipped. For example, rows dated today and yesterday leave Modify and
        // Delete disabled.
        enable = enable && ABSUtil.compareSQLDates((java.sql.Date) d, currentDate) == 0;
        if(!enable) {
          break;
        }
      }
    }
    btnModify.setEnabled(enable);
    btnDelete.setEnabled(enable);
  }

  @Override
  protected void setHeaderControlsEnabled(boolean enabled)
  {
    super.setHeaderControlsEnabled(enabled);
    // The superclass enables all header controls, so the combo is disabled again while All is
    // ticked, keeping it consistent with actionAllSelected.
    if (enabled) cmbCurrency.setEnabled(!cbAll.isSelected());
  }

}
