package obvatia.forms.delivery;

import obvatia.bl.delivery.DeliveryTerm;
import obvatia.bl.delivery.DeliveryTermPrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.models.delivery.DeliveryTermPriceTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.AmountCellEditor;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.DateCellEditor;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.RealCellEditor;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Cursor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table panel showing and editing the prices of one delivery term.
 */
public class DeliveryTermPriceTable extends JABSTablePanel implements PropertyChangeListener {
	
 
  /**
   * Set by cell edits and deletes through setSomethingChanged. addAction marks the parent form
   * instead.
   */
  protected boolean somethingChanged = false;
  
  /**
   * Assigned only in createAddToolPanel and read in the constructor right after super(...). A
   * field initializer here would run after super(...) returns and replace any value set before it.
   */
  ABSResourceBundle res;
  protected JCheckBox cbOnlyShowActive;
  
 
  public DeliveryTermPriceTable(JABSPresentationObject parentDataEntryForm) {
	
    super(false, 101);
    setParentPresentationObject(parentDataEntryForm);
    setTitle(res.getString("titleDeliveryTermPrices"));
    setAccessLevel(parentDataEntryForm.getAccessLevel());
    // Deleted rows are only removed from the table here, since deleteRecord does nothing.
    setDelFromDatabase(false);
    populate();
  }

  /**
   * Applies the currency decimals to the price column and rounds every loaded price in place. It
   * needs priceCellEditor and priceCellRenderer, which configureTable creates. Because the
   * rounding changes the price objects themselves, a price stored with 2 decimals loses them when
   * 0 digits are set.
   */
  public void setFractionDigits(int fractionDigits) {
    // Set the new number of fraction digits for the editor and renderer
    priceCellEditor.setNoOfDecimals(fractionDigits);
    priceCellRenderer.setFractionDigits(fractionDigits);

    // Also round the prices to the correct decimals
    for (int i = 0, rows = tableModel.getRowCount(); i < rows; i++) {
      // The loop runs over view rows and maps each to its model row, because sorting can make the
      // two orders differ.
      IPOPrice ipoPrice =((IPOPrice)tableModel.getObjectAt(table.convertViewRowToModelRow(i)));
      ipoPrice.setPrice(ABSUtil.round(ipoPrice.getPrice(), fractionDigits));
    }
  }

  /**
   * Does the cell specific settings of the table
   */
  protected void configureTable() {
    // With false, an edit in progress is not ended when focus leaves the table. actionDestroy
    // removes a leftover editor.
    table.putClientProperty("terminateEditOnFocusLost", Boolean.FALSE);

    // set the cell editor and renderer for the weight column, shown with 2 decimals
    amountCellEditor = AmountCellEditor.createAmountCellEditor(10, 2, true);
    table.setCellEditor(0, amountCellEditor);
	amountCellRenderer = new AmountCellRenderer();
	amountCellRenderer.setFractionDigits(2);
	table.setCellRenderer(0, amountCellRenderer);

    // set the cell editor for the date column
    JABSDateField dateCellEditorField = new JABSDateField();
    table.setCellEditor(1, new DateCellEditor(dateCellEditorField));
   
    
    // set a specific cell editor for the price column, its decimals are adjusted in setFractionDigits
    priceCellEditor = RealCellEditor.createRealCellEditor(10, 5);
    table.setCellEditor(2, priceCellEditor);
    priceCellRenderer = new AmountCellRenderer();
    table.setCellRenderer(2, priceCellRenderer);

    // add a property change listener so when the user changes data the property 'text' is changed, here we determine if there were changes made
    table.addPropertyChangeListener(this);

    // Add the sort criteria to the table
    super.getTable().addSortCriteria(0, true, false);
    // Rows are sorted on weight and on start date, so view order and model order can differ.
    super.getTable().addSortCriteria(1, true, true);
    

    super.getTable().sort();
  }

  /**
   * Creates the tool panel with the check box to show only the active prices
   */
  protected void createAddToolPanel() {
	  res = ABSResourceBundle.getBundle("DeliveryTerm_Res");
    addToolPanel = new JPanel();
    cbOnlyShowActive=new JCheckBox();
    cbOnlyShowActive.setText(res.getString("cbShowOnlyActive"));
    cbOnlyShowActive.setSelected(true);
    cbOnlyShowActive.addItemListener(new MyItemListener());
    addToolPanel.add(cbOnlyShowActive);
  }

  /**
   * Create the tablemodel here
   * @return IABSTableModel
   */
  protected IABSTableModel initTableModel() {
    return new DeliveryTermPriceTableModel();
  }

  /**
   * Initialises a TableColummnModel using a DefaultTableColumnModel and returns it
   * @return TableColumnModel the TableColummnModel of the table
   */
  protected TableColumnModel initTableColumnModel() {
    TableColumnModel tcm = new DefaultTableColumnModel();
    tcm.addColumn(new TableColumn(0, 100));
    tcm.addColumn(new TableColumn(1, 100));
    tcm.addColumn(new TableColumn(2, 150));

    return tcm;
  }

  /**
   * No dialog is used, rows are edited directly in the table
   * @return DataEntryFormIC
   * @exception Exception
   */
  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    return null;
  }

  public void populate() {
    populate(null);
  }
  /**
   * Get the prices of the delivery term, only the active ones if the check box is selected
   * @return Collection all datasets we want to display in the table are loaded here
   * @exception Exception
   */
  public Collection getCollection(SelectionCriteria sc) throws Exception {
	    DeliveryTerm deliveryTerm = (DeliveryTerm)getParentPresentationObject().getObject();
	    // 2 decimals is the default when the term has no currency. In that case setFractionDigits
	    // is not called, so the price column keeps the digits set for an earlier term, or 5 at
	    // first.
	    decimals = 2;
	    if (deliveryTerm == null) {
	      return null;
	    } else {
	      if (deliveryTerm.getCurrency() != null) {
	        decimals = deliveryTerm.getCurrency().getDecimals();
	        setFractionDigits(decimals);
	      }
	    }
    ArrayList allPossiblePrices = deliveryTerm.getAllDeliveryTermPrices();
    // Without the filter, or when the term has no price list, the list from
    // getAllDeliveryTermPrices is passed on as is.
    ArrayList allPricesToShow = allPossiblePrices;
    boolean goodToShow;
    DeliveryTermPrice otherPrice;
    // For each weight, only the started price with the latest start date is kept, and prices
    // starting after today are hidden. For one weight with prices started 10 days ago and 3 days
    // ago, plus one starting tomorrow, only the 3-days-ago price is shown. Two started prices with
    // the same weight and the same start date are both shown, because the later-start test is
    // strict.
    if (cbOnlyShowActive.isSelected() && allPossiblePrices != null) {
      allPricesToShow = new ArrayList();
      for (int i = 0; i < allPossiblePrices.size(); i++) {
        DeliveryTermPrice price = (DeliveryTermPrice)allPossiblePrices.get(i);
        goodToShow = (ABSUtil.compareSQLDates(price.getStartDate(), new Date(System.currentTimeMillis())) <= 0);
        if (goodToShow) {
          // hide the price if a later started price for the same weight is already active
          for (int j = 0; j < allPossiblePrices.size(); j++) {
            otherPrice = (DeliveryTermPrice)allPossiblePrices.get(j);
            if (price.getID() != otherPrice.getID() && price.getFromWeight() == otherPrice.getFromWeight() && ABSUtil.compareSQLDates(otherPrice.getStartDate(), new Date(System.currentTimeMillis()) ) <= 0 && ABSUtil.compareSQLDates(price.getStartDate(), otherPrice.getStartDate()) < 0) {
              goodToShow = false;
            }
          }
          if (goodToShow) {
            allPricesToShow.add(price);
          }
        }
      }
    }
    return allPricesToShow;
  }

  /**
   * Delete a record
   * @param id long
   * @exception Exception
   */
  public void deleteRecord(long id) throws Exception {
    // rows are not deleted from the database individually here
  }

  /**
   * Creates a new price row for the delivery term of the parent
   * @return Object the new instance
   */
  protected Object createNewRow() {
	// A new price starts today and carries the current user and a fresh timestamp. It belongs to
	// the parent's term.
	DeliveryTermPrice price = new DeliveryTermPrice();
    price.setDeliveryTerm((DeliveryTerm)getParentPresentationObject().getObject());
    price.setStartDate(new java.sql.Date(System.currentTimeMillis()));
    price.setSystemUserID(ProxyAppServer.getInstance().getCurrentSysUserID());
    price.setTimestamp(new Timestamp(System.currentTimeMillis()));
    return price;
  }

    /**
    * Adds a new row directly to the table model, selects it and marks the parent as changed
    */

  protected void addAction() {
    try {
      // Drops a pending cell edit so it is not applied while the row is added.
      table.editingCanceled(null);
      Object obj = createNewRow();
      tableModel.addObject(obj);
      // The new object is the last model row. Its view row can differ because of sorting, and is
      // -1 when the view does not show it.
      int modelRow = tableModel.getRowCount() - 1;
      int wiewRow = table.convertModelRowToViewRow(modelRow);
      if(wiewRow != -1)
        table.setRowSelectionInterval(wiewRow,wiewRow);
      // Marks the parent form as changed, not this panel's flag.
      getParentPresentationObject().setSomethingChanged(true);
    }
    catch (Exception ex) {
      ExceptionHandler.handleWithDialog(ex, ex.toString(), getParentFrame());
    }
    finally {
      // Reset even when adding fails.
      setCursor(Cursor.getDefaultCursor());
    }
  }

  public void propertyChange(PropertyChangeEvent evt) {
    if (evt.getPropertyName().equals("text"))
      setSomethingChanged(true);
  }

  public void setSomethingChanged(boolean somethingChanged) {
    this.somethingChanged = somethingChanged;
  }
  protected void actionsAfterDelete() {
    setSomethingChanged(true);
  }

  /**
   * Stops at the first failing row, selects the failing cell and shows a message. Selection uses
   * the view index i, while data comes from the mapped model row. Each row is checked in this
   * order: weight below 0, missing start date, price not above 0.
   */
  public boolean validateRows() {
    IPOPrice row = null;
    for (int i = 0, rows = tableModel.getRowCount(); i < rows; i++) {
      row = (IPOPrice)tableModel.getObjectAt(table.convertViewRowToModelRow(i));
     DeliveryTermPrice oReceiptPrice = (DeliveryTermPrice)row;

      if (oReceiptPrice.getFromWeight() < 0) {
        table.setRowSelectionInterval(i, i);
        table.setColumnSelectionInterval(0, 0);
        JOptionPane.showMessageDialog(getParentFrame(),
                                         res.getString("msgWeightShouldBeGreater") + " 0 !" ,
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      else if ( row.getStartDate() == null) {
        table.setRowSelectionInterval(i, i);
        table.setColumnSelectionInterval(1, 1);
        JOptionPane.showMessageDialog(getParentFrame(),
                                        res.getString("msgStartDateShouldBeFilled"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      else if (row.getPrice() <= 0) {
          table.setRowSelectionInterval(i, i);
          table.setColumnSelectionInterval(2, 2);
          JOptionPane.showMessageDialog(getParentFrame(),
                                        res.getString("msgPriceShouldBePositive"),
                                        res.getString("msgError"),
                                        JOptionPane.ERROR_MESSAGE);
          return false;
      }
    }

    // two rows overlap when they have the same start date and the same weight
    IPOPrice row2;
    // Only reached when every row has a start date, so this comparison never sees null.
    for (int i = 0, rows = tableModel.getRowCount(); i < rows; i++) {
      row = (IPOPrice)tableModel.getObjectAt(table.convertViewRowToModelRow(i));
      for (int j=i+1;j<rows;j++) {
        row2 = (IPOPrice)tableModel.getObjectAt(table.convertViewRowToModelRow(j));
        if (ABSUtil.compareSQLDates(row.getStartDate(),row2.getStartDate()) == 0) {
        	DeliveryTermPrice oReceiptPrice1 = (DeliveryTermPrice)row;
        	DeliveryTermPrice oReceiptPrice2 = (DeliveryTermPrice)row2;
           if ( oReceiptPrice1.getFromWeight() == oReceiptPrice2.getFromWeight()) {
          // The later row of the pair is selected, and the message names the earlier one by its
          // 1-based view row number.
          table.setRowSelectionInterval(j, j);
          table.setColumnSelectionInterval(0, 0);
          JOptionPane.showMessageDialog(getParentFrame(),
                                         res.getString("msgThisrowoverlapsrow") + " " + (i+1) + "!",
                                        res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
          return false;
       }
        }
      }
    }
    return true;
  }

 /**
   * Destroy the table
   * @return boolean always true
   */
  public boolean actionDestroy(boolean poolJPO) {
    // The listener and any open editor are removed before the parent's destroy. The method returns
    // true in every case.
    table.removePropertyChangeListener(this);
    table.removeEditor();
    super.actionDestroy(poolJPO);
     amountCellEditor = null;
     amountCellRenderer = null;
     priceCellEditor = null;
     priceCellRenderer = null;

    return true;
  }
  /**
   * When the checkbox is pressed the table must be repopulated
   */
  private class MyItemListener implements ItemListener {
    /**
     * Fires both on selecting and on deselecting, so each toggle reloads once with the new filter.
     */
    public void itemStateChanged(ItemEvent ie) {
      DeliveryTermPriceTable.this.populate();
    }
  }
  
  protected AmountCellEditor amountCellEditor;
  protected AmountCellRenderer amountCellRenderer;
  protected RealCellEditor priceCellEditor;
  protected AmountCellRenderer priceCellRenderer;
  /**
   * Decimals of the term's currency from the last getCollection call, or 2 when the term has no
   * currency.
   */
  int decimals;
  public int getDecimals() {
	    return decimals;
	  }
  
  
}
