/*
 * Applies one payment (an AR transaction) to a customer's open charges in a Swing form.
 * mapObjectToScreen fills the header fields and populates two tables: the open-charges table,
 * where rows are ticked and given applied amounts and discounts, and the applied-to table. Rows
 * can be ticked by hand or through the filter radio group (all open, oldest open, statement, quick
 * entry). actionApply moves ticked rows into the applied-to table, and store sends the applied
 * rows to the billing manager's applyCash. Every comparison follows the sign of checkAmount, every
 * amount is rounded to the currency's decimals, and calculateTotalAmountSelected colours the
 * selected total and decides whether Apply is enabled.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.StatementLine;
import obvatia.forms.MainFrame;
import obvatia.models.billing.ApplyCashAppliedToDebitsTableModel;
import obvatia.models.billing.OpenChargesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;

/**
 * Cash-application form; the open-charges model routes every cell edit to
 * setValueAtOpenChargesTable, and table change events call back into enableDisableRBAllOpen and
 * calculateApplied.
 */
public class JApplyCash extends JABSPresentationObject
{
  /**
   * Loaded in initialize; must be set before ShowFilterRBBtnGroup is built, because that
   * constructor reads its option texts from it.
   */
  ABSResourceBundle res;

  JLabel lblCustomer;
  JLabel lblReference;
  JLabel lblPaymentType;
  JLabel lblDate;
  JLabel lblAmount;
  JLabel lblDifference;
  JLabel lblApplied;
  JABSRedisplayField txtCustomer;
  JABSRedisplayField txtReference;
  JABSRedisplayField txtPaymentType;
  JABSRedisplayField txtDate;
  JABSRealTextField txtAmount;
  JABSRealTextField txtDifference;
  JABSRealTextField txtApplied;

  ABSRBBtnGroup rbShowFilter;

  JLabel lblSelect;
  JLabel lblTotalAmountSelected;
  JABSRealTextField txtTotalAmountSelected;
  JABSButton btnApply;
  OpenChargesTable openChargesTable;

  ApplyCashAppliedToDebitsTable applyToTable;

  /**
   * Payment being applied, set by mapObjectToScreen; store, calculateApplied, actionApply and the
   * statement actions all read it.
   */
  ARTransaction currentObj;
  NumberFormat nf;
  /**
   * Invoice-amount decimals of the payment's currency; it keeps its earlier value (0 at first)
   * when a loaded payment has no currency.
   */
  int decimals;
  /**
   * Upper bound, by magnitude, on a remaining difference that store offers to book as discount.
   */
  double settingOverpayDiscountLevel;
  /**
   * Cap on the default early-payment discount and on a discount typed into the discount column.
   */
  double settingMaxDiscountCashAppl;

  StatementsComboBox cmbStatement;
  /**
   * True when the loaded payment amount is 0; it stops setValueAtOpenChargesTable from unticking
   * rows when nothing is left to apply.
   */
  boolean zeroAmount=false;
  /**
   * Amount of the loaded payment; its sign picks the direction of every "below / above the
   * difference" test in this form.
   */
  double checkAmount=0;
  /**
   * checkAmount of the previous load, kept to detect a change of sign between loads; starts at 0,
   * which counts as non-negative.
   */
  double prevCheckAmount=0;
  
  /**
   * When 1, ticking an open charge computes a default early-payment discount from its invoice
   * header.
   */
  int cashApplEarlyPayDiscount;

  /**
   * Quick-entry form while its dialog is open; set to null again when the dialog closes.
   */
  private ApplyCashQuickEntryForm formApplyCashQuickEntry;

  /**
   * Reads the discount settings from the application server; if a read fails the exception is
   * handled and the field stays 0. A failure on the first read also skips the second read in the
   * same try.
   */
  public JApplyCash()
  {
    setCurrentObject(new ARTransaction());

    try
    {
      settingOverpayDiscountLevel = ProxyAppServer.getInstance().getFloatSettingValue("OVERPAYDISCOUNTLEVEL").
              doubleValue();
      settingMaxDiscountCashAppl = ProxyAppServer.getInstance().getFloatSettingValue("MAXDISCOUNTCASHAPPL").
              doubleValue();
    } catch (Exception e)
    {
      ExceptionHandler.handle(e);
    }
    try
    {
      cashApplEarlyPayDiscount = ProxyAppServer.getInstance().getIntegerSettingValue("CASHAPPLEARLYPAYDISCOUNT");
    } catch (Exception e)
    {
      ExceptionHandler.handle(e);
    }
  }

  /**
   * Maps the debit/credit flag and payment type code to a localized label. A flag of "D" uses the
   * debit codes 0 COD and 1 Charge, and any other flag uses the credit codes 0 to 4. An unmatched
   * code returns an empty string, e.g. a debit with type 2.
   */
  public static String getPaymentTypeDesc(ARTransaction ar)
  {
    ABSResourceBundle res = ABSResourceBundle.getBundle("CashApplication_Res");
    if (ar.getDebitCredit().equals("D"))
    {
      switch (ar.getPaymenttype())
        {
        case 0:
          return res.getString("COD");
        case 1:
          return res.getString("Charge");
      }
    } else
    {
      switch (ar.getPaymenttype())
        {
        case 0:
          return res.getString("Cash");
        case 1:
          return res.getString("Check");
        case 2:
          return res.getString("Credit_Card");
        case 3:
          return res.getString("EFT");
        case 4:
          return res.getString("EDI");
      }
    }
    return "";
  }

  @Override
  protected void mapObjectToScreen(PersistentObject po)
  {
    ARTransaction trans = (ARTransaction) po;
    currentObj = trans;
    // The zero-amount flag is recomputed on every load, so it never carries over from a previous
    // payment.
    if (trans.getAmount() == 0)
    {
      zeroAmount = true;
    } else
    {
      zeroAmount = false;
    }
    checkAmount=0;
    // Decimals change only when a currency is present; the formatter and the fraction digits of
    // all four amount fields follow them.
    if (trans.getCurrency() != null)
    {
      decimals = trans.getCurrency().getInvoiceAmountDecimals();
    }
    nf = NumberFormat.getInstance();
    nf.setMinimumFractionDigits(decimals);
    nf.setMaximumFractionDigits(decimals);

    txtAmount.setFractionDigits(decimals);
    txtApplied.setFractionDigits(decimals);
    txtDifference.setFractionDigits(decimals);
    txtTotalAmountSelected.setFractionDigits(decimals);

    if (trans.getBillToCustomerLinK() != null)
    {
      txtCustomer.setText(String.valueOf(trans.getBillToCustomerLinK().getCustomerNumber()),
              trans.getBillToCustomerLinK().getName());
    }
    txtReference.setText(trans.getRemitIdentification());

    // An open payment starts with nothing applied, so the difference equals the full amount and
    // the applied amount is 0.
    if (trans.isIsOpen_YN())
    {
      txtPaymentType.setText(getPaymentTypeDesc(trans));
      txtAmount.setValue(ABSUtil.round(trans.getAmount(), decimals));
      checkAmount=trans.getAmount();
      txtDifference.setValue(ABSUtil.round(trans.getAmount(), decimals));
      txtApplied.setValue(0);
      openChargesTable.setAccessLevel(getAccessLevel());
    } else
    {
      // For a closed payment the applied amount is the amount minus the stored open difference,
      // each value rounded first: amount 100.00 with open difference 12.50 shows 87.50 applied.
      txtAmount.setValue(ABSUtil.round(trans.getAmount(), decimals));
      checkAmount=trans.getAmount();
      txtDifference.setValue(ABSUtil.round(trans.getAmountOpenDifference(), decimals));
      txtApplied.setValue(ABSUtil.round(ABSUtil.round(trans.getAmount(), decimals) -
              ABSUtil.round(trans.getAmountOpenDifference(), decimals), decimals));
      // a closed payment without open difference is shown read-only
      if (trans.getOpenDifference() != null)
      {
        txtPaymentType.setText(getPaymentTypeDesc(trans));
        openChargesTable.setAccessLevel(getAccessLevel());
      } else
      {
        txtPaymentType.setText(getPaymentTypeDesc(trans));
        // Access level 1 is passed to the open-charges table when a closed payment has no open
        // difference.
        openChargesTable.setAccessLevel(1);
      }
    }
    txtDate.setText(String.valueOf(ABSUtil.getABSDateFormatted(Locale.getDefault(), trans.getArtransactionDate())));
    // The totals are display-only; Apply is enabled again only through
    // calculateTotalAmountSelected.
    txtDifference.setEnabled(false);
    txtApplied.setEnabled(false);
    txtTotalAmountSelected.setEnabled(false);
    btnApply.setEnabled(false);

    if (trans.getCurrency() != null)
    {
      // Both tables are populated only when the payment has a currency, so a payment without one
      // shows whatever rows the tables already hold.
      openChargesTable.populate();
      applyToTable.populate();
    }

    // Each load resets the filter to Manual (value 1); the listener then disables the statement
    // combo.
    rbShowFilter.setSelectedValue(1);
    calculateTotalAmountSelected();
    //this one is needed to test if checkAmount is changed from + to - and vice versa
    if (prevCheckAmount >= 0 && checkAmount < 0)
    {
      // The payment went from non-negative to negative since the last load, so the difference cell
      // editor is switched with false; the reverse switch follows below.
      openChargesTable.setDifferenceCellEditor(false);
    } else if (prevCheckAmount < 0 && checkAmount >= 0)
    {
      openChargesTable.setDifferenceCellEditor(true);
    }
    // Remembered so the next load can compare signs; loads that keep the same sign leave the
    // editor alone.
    prevCheckAmount = checkAmount;
  }

  /**
   * Intentionally empty: nothing is copied back field by field, because store builds the server
   * call itself.
   */
  @Override
  protected void mapScreenToObject(PersistentObject po)
  {
  }

  @Override
  public PersistentObject load(long id) throws Exception
  {
    // Loads the transaction by id through the billing manager's generic loader.
    return ProxyAppServer.getInstance().getBillingMgr().
            genericLoad(id, ARTransaction.class);
  }

  @Override
  public void store() throws Exception
  {
    double difference;
    boolean discount = false;
    // The difference shown on screen is the payment amount minus everything in the applied-to
    // table, as computed by calculateApplied.
    difference = txtDifference.getValue();
    currentObj.setAmountOpenDifference(difference);

    //if a small difference remains, ask whether it should be booked as discount
    if (((checkAmount >= 0 && difference <= settingOverpayDiscountLevel && difference > 0) ||
            (checkAmount < 0 && -difference <= settingOverpayDiscountLevel  && difference < 0)) &&
            JOptionPane.showConfirmDialog(this, res.getString("Do_you_want_to_book") + " " +
            difference + " " + res.getString("as_discount_"), res.getString("Question1"), JOptionPane.YES_NO_OPTION) ==
            JOptionPane.YES_OPTION)
    {
      // Reached only when a small remainder in the payment's direction is confirmed: level 1.00
      // and difference 0.40 (or -0.40 on a negative payment) asks, 0 or 1.20 do not. On Yes the
      // open difference is cleared, but the local difference still holds 0.40 and goes to
      // applyCash along with discount true.
      discount = true;
      currentObj.setAmountOpenDifference(0);
    }
    long parentID = currentObj.getID();

    java.util.ArrayList<ARTransaction> data = applyToTable.getTableModel().getDataArray();
    // With an empty applied-to table it returns before contacting the server, so the open
    // difference set on currentObj above is not sent.
    if (data == null || data.size() == 0)
    {
      return;
    }

    ArrayList<ARTransaction> unsaveLines = new ArrayList<ARTransaction>();
    ARTransaction at;
    Iterator<ARTransaction> it = data.iterator();
    while (it.hasNext())
    {
      at = it.next();
      // Rows without a business unit, or with id 0, get the current business unit before sending;
      // every row is also given origin 6.
      if (at.getProcessBusinessUnit() == null || at.getProcessBusinessUnit().getID() == 0)
        at.setProcessBusinessUnitID(ABSSettings.getCurrentBusinessUnit());
      at.setOrigin(6);

      // Only rows that are still open and were moved by actionApply are sent; applyCash updates
      // and applies them in a single call.
      if (at.isIsOpen_YN() && at.isAppliedArtransaction())
      {//updates and applies are done in one call
        unsaveLines.add(at);
      }
    }
    ProxyAppServer.getInstance().getBillingMgr().
            applyCash(unsaveLines, parentID, difference, discount);
  }

  @Override
  public void create() throws Exception
  {
  }

  @Override
  public void remove()
  {
  }

  /**
   * Always passes false to the superclass, so cell edits never mark the form as changed;
   * actionApply calls the superclass with true directly. The selected total is recomputed on every
   * call.
   */
  @Override
  public void setSomethingChanged(boolean changed)
  {
    super.setSomethingChanged(false);
    calculateTotalAmountSelected();
  }

  /**
   * Sums the applied amounts of the ticked open charges, then colours the total and enables Apply.
   * Red means too much is selected, yellow means partial, green means exact, and grey means
   * nothing is selected.
   */
  public void calculateTotalAmountSelected()
  {
    ArrayList data = openChargesTable.getTableModel().getDataArray();
    if (data == null || data.size() == 0)
    {
      // Nothing to select: total 0, grey, Apply disabled.
      btnApply.setEnabled(false);
      txtTotalAmountSelected.setValue(0);
      txtTotalAmountSelected.setBackground(Color.gray);
      txtTotalAmountSelected.setForeground(Color.white);
      txtTotalAmountSelected.setDisabledTextColor(Color.white);
      return;
    }
    Iterator it = data.iterator();
    ARTransaction at;
    double total = 0;
    boolean isApplyDisabled = false;
    boolean somethingSelected = false;
    while (it.hasNext())
    {
      at = (ARTransaction) it.next();
      // A ticked row that over-applies disables Apply. On a debit row with amount 100 and 40
      // already applied, the remaining balance is 60, so applied 50 plus discount 15 (65)
      // over-applies. For credit rows the test is mirrored.
      if (at.isSelected())
      {
        total += at.getAppliedAmount();
        somethingSelected=true;
        //if debit and apply amount + discount > remaining amount then disable apply button
        //OR if credit and apply amount + discount < remaining amount then disable apply button
        if ((at.getAmount() >= 0 && ABSUtil.round(at.getAppliedAmount() + at.getDiscount(), decimals) >
                ABSUtil.round(at.getAmount() - at.getTotalAppliedAmount(),
                 decimals)) ||
                (at.getAmount() <= 0 && ABSUtil.round(at.getAppliedAmount() + at.getDiscount(),
                 decimals) <
                ABSUtil.round(at.getAmount() - at.getTotalAppliedAmount(), decimals)))
        {
          isApplyDisabled = true;
        }
      }
    }
    // Rounded so the exact-match test against the difference field below compares values of equal
    // precision.
    total=ABSUtil.round(total,decimals);
    txtTotalAmountSelected.setValue(total);
    try
    {
      // For a non-negative payment with difference 100: a total of 80 is yellow, 100 green, and
      // 120 red with Apply disabled. For a negative payment the below and above tests are swapped.
      if ((checkAmount >= 0 && total < txtDifference.getValue()) ||
              (checkAmount < 0 && total > txtDifference.getValue()))
      {
        txtTotalAmountSelected.setBackground(ABSStyleProperties.NEW_YELLOW_COLOR);
        txtTotalAmountSelected.setForeground(Color.black);
        txtTotalAmountSelected.setDisabledTextColor(Color.black);
        btnApply.setEnabled(true);
      } else if (total == txtDifference.getValue())
      {
        txtTotalAmountSelected.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
        txtTotalAmountSelected.setForeground(Color.white);
        txtTotalAmountSelected.setDisabledTextColor(Color.white);
        btnApply.setEnabled(true);
      } else if ((checkAmount >= 0 && total > txtDifference.getValue()) ||
              (checkAmount < 0 && total < txtDifference.getValue()))
      {
        txtTotalAmountSelected.setBackground(ABSStyleProperties.NEW_RED_COLOR);
        txtTotalAmountSelected.setForeground(Color.white);
        txtTotalAmountSelected.setDisabledTextColor(Color.white);
        btnApply.setEnabled(false);
      }
      // A row that over-applies disables Apply whatever the colour chosen above.
      if (isApplyDisabled) //disable apply in any case if discount is too big
      {
        btnApply.setEnabled(false);
      }
    } catch (Exception e)
    {
      ExceptionHandler.handle(e);
    }
    finally
    {
      // Runs even after an exception: no ticked row and a zero total always end grey and disabled.
      if(total==0&&!somethingSelected)
      {
        txtTotalAmountSelected.setBackground(Color.gray);
        txtTotalAmountSelected.setForeground(Color.white);
        txtTotalAmountSelected.setDisabledTextColor(Color.white);
        btnApply.setEnabled(false);
      }
    }
  }

  /**
   * Called on every change of the applied-to table. It sums the applied amounts there into the
   * applied field and sets the difference to the payment amount minus that sum: 500.00 minus
   * 320.25 shows 179.75 on red, and exactly 0 turns the field green.
   */
  public void calculateApplied()
  {
    ArrayList data = applyToTable.getTableModel().getDataArray();
    if (data == null || data.size() == 0)
    {
      // With an empty applied-to table nothing is applied and the difference equals the full
      // payment amount.
      txtApplied.setValue(0);
      txtDifference.setValue(ABSUtil.round(currentObj.getAmount(), decimals));
      return;
    }
    Iterator it = data.iterator();
    ARTransaction obj;
    double total_amount = 0;
    while (it.hasNext())
    {
      obj = (ARTransaction) it.next();
      total_amount += obj.getAppliedAmount();
    }
    total_amount = ABSUtil.round(total_amount, decimals);
    txtApplied.setValue(total_amount);
    txtDifference.setValue(ABSUtil.round(currentObj.getAmount() - total_amount, decimals));
    txtDifference.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
    if (txtDifference.getValue() == 0)
    {
      txtDifference.setBackgroundColorOverride(Color.green);
      txtDifference.setForeground(Color.black);
      txtDifference.setDisabledTextColor(Color.black);
    } else
    {
      txtDifference.setBackground(ABSStyleProperties.NEW_RED_COLOR);
      txtDifference.setForeground(Color.white);
      txtDifference.setDisabledTextColor(Color.white);
    }
  }

  /**
   * Returns null when the open-charges table is empty, otherwise a new list (possibly empty) of
   * the ticked rows; the quick-entry form receives it.
   */
  public ArrayList getSelectedOpenCharges()
  {
    ArrayList data = openChargesTable.getTableModel().getDataArray();
    ArrayList newData = new ArrayList();
    if (data == null || data.size() == 0)
    {
      return null;
    }

    Iterator it = data.iterator();
    while (it.hasNext())
    {
      ARTransaction at = (ARTransaction) it.next();
      if (at.isSelected())
      {
        newData.add(at);
      }
    }
    return newData;
  }

  public void actionApply()
  {
    try
    {
      // Any cell edit in progress is cancelled before the rows are read, so a half-typed value is
      // not applied.
      openChargesTable.cancelEditing();
      ArrayList data = openChargesTable.getTableModel().getDataArray();
      ArrayList newData = new ArrayList();
      if (data == null || data.size() == 0)
      {
        return;
      }

      Iterator it = data.iterator();
      while (it.hasNext())
      {
        // Ticked rows go to the applied-to table, which marks it edited, and are flagged as
        // applied so store will send them; unticked rows are kept for the open-charges table.
        ARTransaction at = (ARTransaction) it.next();
        if (at.isSelected())
        {
          applyToTable.getTableModel().addObject(at);
          ((ApplyCashAppliedToDebitsTableModel) applyToTable.getTableModel()).setAnythingEdited(true);
          at.setAppliedArtransaction(true);
        } else
        {
          newData.add(at);
        }
      }
      // The first row of the applied-to table is selected after the move.
      applyToTable.getTable().setRowSelectionInterval(0, 0);
      // Replacing the data array removes the moved rows from the open-charges table.
      openChargesTable.getTableModel().setDataArray(newData);
      calculateTotalAmountSelected();

      if (currentObj != null)
      {
        // The aging control is reloaded for the payment's bill-to customer after the rows leave
        // the open list.
        openChargesTable.repopulateDebitsInAgingControl(currentObj.getBillToCustomerLinK().getID());
      }

      // Goes to the superclass directly, because this class's own setSomethingChanged always
      // passes false.
      super.setSomethingChanged(true);
    } catch (Exception e)
    {
      ExceptionHandler.handle(e);
    }
  }

  /**
   * Resets the statement combo for the customer and unticks every open charge. Each untick goes
   * through the model into setValueAtOpenChargesTable, column 0, which resets the row's applied
   * amount to its open balance and clears its discount. It does nothing until a payment with a
   * customer and the combo exist.
   */
  public void deselectAll()
  {
    if (cmbStatement == null || currentObj == null || currentObj.getBillToCustomerLinK() == null)
      return;

    cmbStatement.refresh(null, currentObj.getBillToCustomerLinK().getID());
    int rows = openChargesTable.getTableModel().getRowCount();
    for (int i = 0; i < rows; i++)
    {
      openChargesTable.getTableModel().setValueAt(false, i, 0);
    }
  }

  /**
   * Ticks rows in table order until their open amounts reach the difference. Example with
   * difference 150 and rows open 100, 80 and 60: row 1 gives total 100; row 2 would reach 180, so
   * the running total is capped at 150 and the row is ticked; row 3 is skipped because the total
   * is no longer below 150.
   */
  public void actionSelectOldestOpen()
  {
    deselectAll();
    try
    {
      int rows = openChargesTable.getTableModel().getRowCount();
      ARTransaction at;
      double total = 0;
      double dif = txtDifference.getValue();
      for (int i = 0; i < rows; i++)
      {
        at = (ARTransaction) openChargesTable.getTableModel().getObjectAt(i);
        // Once the total reaches the difference, the remaining rows stay unticked; for a negative
        // payment the tests are mirrored.
        if ((checkAmount >= 0 && total < dif) ||
                (checkAmount < 0 && total > dif))
        {
          if ((checkAmount >= 0 && ABSUtil.round(at.getAmountOpen() + total, decimals) >
                  dif) ||
                  (checkAmount < 0 && ABSUtil.round(at.getAmountOpen() + total, decimals) <
                  dif))
          {
            double minus = ABSUtil.round(at.getAmountOpen() + total - dif, decimals);
            total = ABSUtil.round(total + at.getAmountOpen() - minus, decimals);
            openChargesTable.getTableModel().setValueAt(true, i, 0);
          } else
          {
            total = ABSUtil.round(total + at.getAmountOpen(), decimals);
            openChargesTable.getTableModel().setValueAt(true, i, 0);
          }
        }
      }
      // Ticking changes the rows through the model, so the table is repainted to show the new
      // state.
      openChargesTable.getTable().repaint();
    } catch (Exception e)
    {
      ExceptionHandler.handle(e);
    }

  }

  /**
   * Unticks everything, then ticks every row; each tick runs the column-0 logic in
   * setValueAtOpenChargesTable, which can cap or untick rows.
   */
  public void actionSelectAllOpen()
  {
    deselectAll();
    int rows = openChargesTable.getTableModel().getRowCount();
    for (int i = 0; i < rows; i++)
    {
      openChargesTable.getTableModel().setValueAt(true, i, 0);
    }
    openChargesTable.getTable().repaint();
  }

  /**
   * Collects the ids of all rows in the open-charges table and refreshes the statement combo for
   * those charges and the customer. An empty table first triggers a refresh with a null list, then
   * a second refresh with the empty list.
   */
  public void actionRefreshStatements()
  {
    deselectAll();
    if (openChargesTable.getTableModel().getRowCount() == 0)
      cmbStatement.refresh(null, currentObj.getBillToCustomerLinK().getID());

    ArrayList openChargesID = new ArrayList();
    int rows = openChargesTable.getTableModel().getRowCount();
    for (int i = 0; i < rows; i++)
    {
      openChargesID.add(Long.valueOf(openChargesTable.getTableModel().getRowID(i)));
    }
    cmbStatement.refresh(openChargesID, currentObj.getBillToCustomerLinK().getID());
  }

  /**
   * Runs on every item-state change of the statement combo. It unticks all rows, loads the lines
   * of the chosen statement and ticks the matching open charges until their open amounts reach the
   * difference, using the same capping as actionSelectOldestOpen.
   */
  public void actionSelectStatement()
  {

    int rows = openChargesTable.getTableModel().getRowCount();
    for (int i = 0; i < rows; i++)
    {
      openChargesTable.getTableModel().setValueAt(false, i, 0);
    }

    //was not selected
    if (cmbStatement.getSelectedItem() == null)
      return;

    InvoiceHeader statementHeader = (InvoiceHeader) cmbStatement.getSelectedItem();
    ArrayList<StatementLine> stmtLines = null;
    try
    {
      // If loading the lines fails, the list stays null and no row is ticked.
      stmtLines = ProxyAppServer.getInstance().getBillingMgr().
              getStatementLinesForInvoiceHeaderID(statementHeader.getID());
    } catch (Exception e)
    {
    }


    try
    {
      if (stmtLines != null && stmtLines.size() > 0)
      {
        Iterator<StatementLine> it = stmtLines.iterator();
        StatementLine stl;
        ARTransaction at = null;
        int selRow = -1;
        double total = 0;
        double dif = txtDifference.getValue();
        // selRow ends at the last matched row whose full open amount fit within the difference;
        // that row is selected in the table afterwards.
        double minus = -1;
        while (it.hasNext())
        {
          stl = (StatementLine) it.next();
          rows = openChargesTable.getTableModel().getRowCount();
          for (int i = 0; i < rows; i++)
          {
            // A row matches a line when its invoice number equals the line's reference, or when
            // the line is a finance charge and the row carries the statement's own invoice number.
            // For a non-negative payment a row is still taken while the total equals the
            // difference.
            at = (ARTransaction) openChargesTable.getTableModel().getObjectAt(i);
            //the transaction reference is a string, so the invoice number is compared as string
            if ((Long.toString(at.getInvoiceNumber()).equals(stl.getTransactionReference()) ||
                    ("Finance charge".equalsIgnoreCase(stl.getTransactionReference()) &&
                    (at.getInvoiceNumber() == statementHeader.getInvoiceNumber()))) &&
                    ((checkAmount >= 0 && total <= dif) ||
                    (checkAmount < 0 && total > dif)))
            {
              if ((checkAmount >= 0 && ABSUtil.round(at.getAmountOpen() + total, decimals) >
                      dif) ||
                      (checkAmount < 0 && ABSUtil.round(at.getAmountOpen() + total, decimals) <
                      dif))
              {
                {
                  minus = ABSUtil.round(at.getAmountOpen() + total - dif, decimals);
                  total = ABSUtil.round(total + at.getAmountOpen() - minus, decimals);
                  // Only rows that are currently unticked are ticked, so a row matched by two
                  // lines does not go through the column-0 logic twice.
                  if (Boolean.valueOf(false).equals(openChargesTable.getTableModel().getValueAt(i, 0)))
                    openChargesTable.getTableModel().setValueAt(true, i, 0);
                }
              } else
              {
                total = ABSUtil.round(total + at.getAmountOpen(), decimals);
                if (Boolean.valueOf(false).equals(openChargesTable.getTableModel().getValueAt(i, 0)))
                  openChargesTable.getTableModel().setValueAt(true, i, 0);
                selRow = i;
              }
            }
          }
        }
        if (selRow > -1)
          openChargesTable.getTable().setRowSelectionInterval(selRow, selRow);
      }
      openChargesTable.getTable().repaint();
    } catch (Exception e)
    {
      ExceptionHandler.handle(e);
    }
  }

  /**
   * Sums the full amounts of all open charges. "All Open" is enabled only when that sum fits
   * within the difference and the access level is 0: with difference 500 and rows 200 and 250 the
   * sum 450 fits. Runs after every open-charges table change.
   */
  public void enableDisableRBAllOpen()
  {
    ArrayList data = openChargesTable.getTableModel().getDataArray();
    if (data == null || data.size() == 0)
    {
      return;
    }
    Iterator it = data.iterator();
    ARTransaction at;
    double total = 0;
    while (it.hasNext())
    {
      at = (ARTransaction) it.next();
      total += at.getAmount();
    }

    try
    {
      double dif = txtDifference.getValue();
      if ((checkAmount >= 0 && total <= dif) ||
              (checkAmount < 0 && total >= dif))
      {
        // can't perform 'All Open' with insufficient access rights
        rbShowFilter.getRBButton( 2).setEnabled( getAccessLevel() == 0);  // access level 0
      } else
      {
        // Selecting all rows would overshoot the difference, so the option is disabled.
        rbShowFilter.getRBButton(2).setEnabled(false);
      }
    } catch (Exception e)
    {
      ExceptionHandler.handle(e);
    }

  }

  /**
   * Sum of the negative applied amounts of the ticked rows: credits applied at -30 and -20 give
   * -50, and an empty table gives 0.
   */
  private double calculateNegativePaymentFromCreditInvoices()
  {
        ArrayList data = openChargesTable.getTableModel().getDataArray();
    if (data == null || data.size() == 0)
    {
      return 0.0;
    }

    Iterator it = data.iterator();
    double totalNegativePayment = 0.0;
    while (it.hasNext())
    {
      ARTransaction at = (ARTransaction) it.next();
      if(at.isSelected()){
          if (at.getAppliedAmount() < 0)
            totalNegativePayment += at.getAppliedAmount();
      }
    }

     return totalNegativePayment;
  }

  /**
   * Handles every cell edit of the open-charges model. Column 0 ticks or unticks, 7 is the applied
   * amount, 8 the discount, 16 the remark and 17 the write-off type. After ticking, applied amount
   * or discount changes, the write-off choice is reset, and the row is written back to the model.
   * A null or blank value is ignored.
   */
  protected void setValueAtOpenChargesTable(Object value, int row, int col, ARTransaction at)
  {
    if (value == null || value.toString().equals(""))
    {
      return;
    }

    // Local decimals from the row's currency; they shadow the form's field for this edit, and the
    // formatter used to parse typed amounts follows them.
    int decimals = at.getCurrency().getInvoiceAmountDecimals();
    NumberFormat numberFormat = NumberFormat.getInstance();
    numberFormat.setMaximumFractionDigits(decimals);
    numberFormat.setMinimumFractionDigits(decimals);

    double val2;

    if (col == 0)
    {
      at.setSelected(((Boolean) value).booleanValue());
      if (at.isSelected())
      {
        double dif = 0;
        try
        {
          // Room left before this row counts: the difference minus the selected total, which does
          // not yet include this row. Difference 200 with 150 already selected gives 50.
          dif = ABSUtil.round(ABSUtil.round(txtDifference.getValue(), decimals) -
                  ABSUtil.round(txtTotalAmountSelected.getValue(), decimals), decimals);
        } catch (Exception e)
        {
          ExceptionHandler.handle(e);
        }

        // Default early-payment discount, only when the setting is 1 and the invoice has discount
        // days, a discount percentage and is still within its term. Example: amount 1000 at 2%
        // gives 20, capped at a maximum of 15. The discount is dropped when applied plus discount
        // stays below the amount.
        if (cashApplEarlyPayDiscount == 1 && at.getInvoiceHeader() != null &&
                    at.getInvoiceHeader().getPaymentDiscountDays() > 0 &&
                    at.getInvoiceHeader().getPaymentDiscount() > 0 && at.isInvoiceInEarlyPaymentTerm())
        {
          //calculate default discount based on invoice header PaymentDiscount
          double discountAmount = ABSUtil.round((at.getAmount() * at.getInvoiceHeader().getPaymentDiscount()) / 100.0,
                  decimals);
          //the default discount is capped at settingMaxDiscountCashAppl
          if (discountAmount > settingMaxDiscountCashAppl)
          {
            discountAmount = settingMaxDiscountCashAppl;
          }
          //round discount with decimal settings
          discountAmount = ABSUtil.round(discountAmount, decimals);
          //check if discount + applied amount < original amount then we wouldn't apply default discount
          if (ABSUtil.round(at.getAppliedAmount() + discountAmount, decimals) <
                  ABSUtil.round(at.getAmount(), decimals))
          {
            at.setDiscount(0);
          } else
          {
            at.setDiscount(discountAmount);
            if (!at.isDiscounted())
            {
              at.setDiscounted(true);
            }
          }
          //if the discount is greater than 0 and equals the remaining open amount,
          //the applied amount stays; otherwise the discount is taken off the applied amount
          if ((at.getDiscount() > 0 && (ABSUtil.round(at.getAmount() - at.getTotalAppliedAmount() -
                  at.getAppliedAmount(), decimals) == ABSUtil.round(at.getDiscount(), decimals))))
          {
              //leave applied amount
          } else
          {
            at.setAppliedAmount(ABSUtil.round(at.getAppliedAmount() - at.getDiscount(), decimals));
          }
        } else
        {
          at.setDiscount(0);
        }
        //nothing left to apply: undo the selection
        if (checkAmount >= 0 && dif <= 0 && at.isSelected() && !zeroAmount)
        {
          // A non-negative, non-zero payment with nothing left (dif at most 0): an open row is
          // unticked when the total is already red or green. Its discount is cleared either way,
          // and the row is written back. The colour test compares the colour objects by reference.
          if (at.isIsOpen_YN())
          {
            if ((txtTotalAmountSelected.getBackground() == ABSStyleProperties.NEW_RED_COLOR) ||
                    (txtTotalAmountSelected.getBackground() == ABSStyleProperties.NEW_GREEN_COLOR))
              at.setSelected(false);
            at.setDiscount(0);
            try
            {
              openChargesTable.getTableModel().updateObject(row, at);
              openChargesTable.repaint();
            } catch (Exception e)
            {
              ExceptionHandler.handle(e);
            }
          }
        } else if (checkAmount < 0 && at.getAmount() > 0 && at.isSelected() && !zeroAmount &&
                ((txtTotalAmountSelected.getBackground() == ABSStyleProperties.NEW_RED_COLOR) ||
                (txtTotalAmountSelected.getBackground() == ABSStyleProperties.NEW_GREEN_COLOR)) &&
                at.isIsOpen_YN())
        {
          // A negative payment cannot take a positive charge once the total is red or green, so
          // the row is unticked.
          at.setSelected(false);
          at.setDiscount(0);
          try
          {
            openChargesTable.getTableModel().updateObject(row, at);
            openChargesTable.repaint();
          } catch (Exception e)
          {
            ExceptionHandler.handle(e);
          }
        }


        // Stops here when the row ended up unticked.
        if (!at.isSelected())
        {
          return;
        }
        //automatically update applied amount if checkbox is selected
        try
        {
          // The payment amount plus the magnitude of the ticked credits: 500 with credits of -50
          // gives 550 available.
          double paymentAmount = ABSUtil.round(ABSUtil.round(txtAmount.getValue(), decimals) -
                  ABSUtil.round(calculateNegativePaymentFromCreditInvoices(), decimals), decimals);
          double paymentTotalAmountSelected = ABSUtil.round(txtTotalAmountSelected.getValue(), decimals);
          double paymentTotalAppliedAmount = ABSUtil.round(txtApplied.getValue(), decimals);

          if (paymentAmount > 0)
          {
            // Caps the row's applied amount by what is left of the payment after the selection, by
            // what is left after earlier applications, and finally by dif. Example: available 550,
            // selected 300, applied 100, so min(250, 450) = 250; a row applying 400 becomes 250,
            // and with dif 200 it ends at 200.
            double min =ABSUtil.round(Math.min(ABSUtil.round(paymentAmount - paymentTotalAmountSelected, decimals),
                     ABSUtil.round(paymentAmount - paymentTotalAppliedAmount, decimals)), decimals);
            double amount = ABSUtil.round(Math.min(at.getAppliedAmount(), min), decimals);

            if (amount < dif)
            {
              at.setAppliedAmount(amount);
            } else
            {
              at.setAppliedAmount(dif);
            }
          }
        } catch (Exception e)
        {
          ExceptionHandler.handle(e);
        }
      } else
      {
        //if checkbox is unselected then reset applied amount to balance amount
        at.setAppliedAmount(ABSUtil.round(at.getAmount() - at.getTotalAppliedAmount(), decimals));
        at.setDiscount(0);
        at.setDiscounted(false);
      }
      // Recomputed only for tick changes; edits to the other columns rely on the later model
      // update.
      calculateTotalAmountSelected();
    }

    try
    {
      if (col == 7)
      {
        // Parsed with the default-locale number format; a parse failure goes to the handler below
        // and leaves the row unchanged.
        val2 = ABSUtil.round(numberFormat.parse((String) value).doubleValue(), decimals);
        at.setAppliedAmount(val2);
        // A row with neither an applied amount nor a discount is unticked.
        if (ABSUtil.round(at.getAppliedAmount(), decimals) == 0 && ABSUtil.round(at.getDiscount(), decimals) == 0)
        {
          at.setSelected(false);
          at.setDiscounted(false);
        }
      }
      if (col == 8)
      {
        val2 = ABSUtil.round(numberFormat.parse((String) value).doubleValue(), decimals);
        // Example with a maximum of 50: on a non-negative payment a discount of 60 is refused. On
        // a negative payment -60 and any positive value such as 5 are refused, while 0 passes.
        if ((checkAmount >= 0 && val2 > settingMaxDiscountCashAppl)
                || (checkAmount < 0 && ( (val2!=0&&val2 < -settingMaxDiscountCashAppl) || val2 > 0)))
        {
          JOptionPane.showMessageDialog(this, res.getString("Discount_can_t_be1"),
                  res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
          return;
        }
        //set discount only if amount is within boundaries
        if ((ABSUtil.round(at.getAmount() - at.getTotalAppliedAmount(), decimals) > 0 &&
                val2 > ABSUtil.round(at.getAmount() - at.getTotalAppliedAmount(), decimals)) ||
                (ABSUtil.round(at.getAmount() - at.getTotalAppliedAmount(), decimals) < 0 &&
                val2 < ABSUtil.round(at.getAmount() - at.getTotalAppliedAmount(), decimals)))
        {
          JOptionPane.showMessageDialog(this, res.getString("msg_Invalid_Discount_Amount"),
                  res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
          return;
        }
        // Applied amount plus discount may not go past the open balance (&& binds before ||):
        // balance 100 with applied 90 refuses a discount of 15, since 105 exceeds it.
        if (ABSUtil.round(at.getAmount() - at.getTotalAppliedAmount(), decimals) > 0 &&
                ABSUtil.round(at.getAppliedAmount() + val2, decimals) >
                ABSUtil.round(at.getAmount() - at.getTotalAppliedAmount(), decimals) || ABSUtil.round(at.getAmount() -
                at.getTotalAppliedAmount(), decimals) < 0 &&
                ABSUtil.round(at.getAppliedAmount() + val2, decimals) <
                ABSUtil.round(at.getAmount() - at.getTotalAppliedAmount(), decimals))
        {
          JOptionPane.showMessageDialog(this, res.getString("msg_Invalid_Apply_Discount_Amount"),
                  res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
          return;
        } else
        {
          at.setDiscount(val2);
        }
        if (at.getAppliedAmount() == 0 && at.getDiscount() == 0)
        {
          at.setSelected(false);
          at.setDiscounted(false);
        }

      }
      if (col == 16)
      {
        at.setRemark(String.valueOf(value));
      }
      if (col == 17)
      {
        at.setWriteOff((ARTransactionType) value);
      }
      // For ticked positive rows the open remainder is amount minus earlier applications, applied
      // amount and discount. The tolerance is 10 to the power -(decimals+1), 0.001 for two
      // decimals. A remainder within the tolerance or negative offers only "No Change"; otherwise
      // write-off types are offered and a default is preselected.
      if ((col == 0) || (col == 7) || (col == 8)) // select, apply, discount
      {
        if (at.isSelected() && at.getAmount() > 0)
        {
          double openDif = ABSUtil.round(
                  at.getAmount() - at.getTotalAppliedAmount() - at.getAppliedAmount() -
                  at.getDiscount(), at.getCurrency().getInvoiceAmountDecimals());
          double limit = Math.pow(10, -(decimals + 1));
          if ((openDif <= limit && openDif >= -limit) ||
                  (openDif < 0))
          {
            // enabling "No Change" option
            openChargesTable.refreshEditorWriteOff();
            at.setWriteOff(null);
          } else
          {
            // enabling Write-Off Types options
            openChargesTable.refreshEditorWriteOff(openDif != 0);
            at.setWriteOff(openChargesTable.getDefaultItemForWriteOff(openDif < 0));
          }

        } else
        {
          openChargesTable.refreshEditorWriteOff();
          at.setWriteOff(null);
        }
      }
      // Writes the changed row back to the model so the table shows it.
      openChargesTable.getTableModel().updateObject(row, at);
    } catch (Exception pe)
    {
      ExceptionHandler.handle(pe);
    }
  }

  /**
   * Builds all fields, buttons, the filter group and both tables; jbInit calls it first, and
   * mapObjectToScreen relies on these components existing.
   */
  protected void initialize()
  {
    res = ABSResourceBundle.getBundle("CashApplication_Res");

    //fields, buttons, labels; row 1
    lblCustomer = new JLabel();
    lblCustomer.setText(res.getString("lblCustomer_Text"));
    txtCustomer = new JABSRedisplayField();
    txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
    lblCustomer.setLabelFor(txtCustomer);

    //fields, buttons, labels; row 2
    lblReference = new JLabel();
    lblReference.setText(res.getString("lblReference_Text1"));
    txtReference = new JABSRedisplayField();
    txtReference.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
    lblReference.setLabelFor(txtReference);

    lblPaymentType = new JLabel();
    lblPaymentType.setText(res.getString("lblPaymentType_Text1"));
    txtPaymentType = new JABSRedisplayField();
    txtPaymentType.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);

    lblDate = new JLabel();
    lblDate.setText(res.getString("lblDate_Text"));
    txtDate = new JABSRedisplayField();
    txtDate.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);

    lblAmount = new JLabel();
    lblAmount.setText(res.getString("lblAmount_Text1"));
    txtAmount = new JABSRealTextField(15, 6);
    txtAmount.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
    txtAmount.setEditable(false);

    lblDifference = new JLabel();
    lblDifference.setText(res.getString("lblDifference_Text"));
    txtDifference = new JABSRealTextField(15, 6);
    txtDifference.setMargin(new Insets(0, 3, 0, 0));
    txtDifference.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
    txtDifference.setBackground(ABSStyleProperties.NEW_RED_COLOR);
    txtDifference.setForeground(Color.white);
    txtDifference.setDisabledTextColor(Color.white);

    lblApplied = new JLabel();
    lblApplied.setText(res.getString("lblApplied_Text"));
    // Foreground follows the background: white text on green, red or navy, the look-and-feel text
    // colour on anything else.
    txtApplied = new JABSRealTextField(15, 6)
    {
      @Override
      public void setBackground(Color color)
      {
        super.setBackground(color);
        if (ABSStyleProperties.NEW_GREEN_COLOR.equals(color) ||
                ABSStyleProperties.NEW_RED_COLOR.equals(color) ||
                color.equals(new Color(0, 0, 128)))
        {
          setForeground(Color.WHITE);
          setDisabledTextColor(Color.WHITE);
        } else
        {
          setForeground(UIManager.getColor("TextField.foreground"));
          setDisabledTextColor(UIManager.getColor("TextField.foreground"));
        }
      }
    };
    txtApplied.setMargin(new Insets(0, 3, 0, 0));
    txtApplied.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
    // Navy background by default, which the override above pairs with white text.
    txtApplied.setBackgroundColorOverride(new Color(0, 0, 128));
    txtApplied.setForeground(Color.white);

    //fields, buttons, labels; row 3
    lblSelect = new JLabel();
    lblSelect.setText(res.getString("lblSelect_Text"));
    // The group's values 1 to 5 come from ShowFilterRBBtnGroup and drive the switch in
    // ShowFilterChangeListener.
    rbShowFilter = new ShowFilterRBBtnGroup().createABSRBBtnGroup();

    rbShowFilter.addPropertyChangeListener(new ShowFilterChangeListener());

    cmbStatement = StatementsComboBox.createComboBox();
    cmbStatement.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    // Item events fire on deselection as well as selection, so one change of statement can run
    // actionSelectStatement twice.
    cmbStatement.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
        actionSelectStatement();
      }
    });

    lblTotalAmountSelected = new JLabel();
    lblTotalAmountSelected.setText(res.getString("lblTotalAmountSelected_Text"));
    txtTotalAmountSelected = new JABSRealTextField(15, 6);
    txtTotalAmountSelected.setMargin(new Insets(0, 3, 0, 0));
    txtTotalAmountSelected.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);

    btnApply = new JABSOKButton(false);
    btnApply.setText(res.getString("btnApply_Text"));
    btnApply.setToolTipText(res.getString("btnApply_Text") + "(F8)");

    Action applyAction = new AbstractAction("apply")
    {
      public void actionPerformed(ActionEvent e)
      {
        actionApply();
      }
    };

    // F8 triggers Apply on key release from anywhere in the focused window, through the action
    // named "apply".
    btnApply.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
            .put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0, true), "apply");
    btnApply.getActionMap().put(applyAction.getValue(Action.NAME), applyAction);

    btnApply.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        actionApply();
      }
    });

    // Open-charges table whose model routes every cell edit to setValueAtOpenChargesTable and then
    // marks itself edited; each table change re-evaluates the "All Open" option.
    openChargesTable = new OpenChargesTable(this)
    {
      public void tableChanged(TableModelEvent e)
      {
        super.tableChanged(e);
        enableDisableRBAllOpen();
      }

      protected IABSTableModel initTableModel()
      {
        return new OpenChargesTableModel()
        {
          public void setValueAt(Object value, int row, int col)
          {
            ARTransaction at = (ARTransaction) getObjectAt(row);
            setValueAtOpenChargesTable(value, row, col, at);
            isAnythingEdited = true;
          }

        };
      }
    };
    openChargesTable.setPreferredSize(new Dimension(700, 220));

    // Applied-to table; every change recomputes the applied and difference fields.
    applyToTable = new ApplyCashAppliedToDebitsTable(this)
    {
      public void tableChanged(TableModelEvent e)
      {
        super.tableChanged(e);
        calculateApplied();
      }
    };
    applyToTable.setPreferredSize(new Dimension(650, 200));
  }
  
  /**
   * Returns the filter to Manual; called when the quick-entry dialog closes.
   */
  public void actionDeselectQEntry()
  {
     rbShowFilter.setSelectedValue(1)  ;
  }

  // Quick Entry
  protected void quickEntryAction()
  {
    deselectAll();
    JDialog frame = new JDialog((Frame) null, true)
    {
      @Override
      protected void processWindowEvent(WindowEvent e)
      {
        super.processWindowEvent(e);

        if (e.getID() == WindowEvent.WINDOW_CLOSING)
        {
          formApplyCashQuickEntry = null;
          setVisible(false);
          actionDeselectQEntry();
          dispose();
        }
      }
    };
    frame.setTitle(res.getString("Quick_Entry"));
    frame.setIconImage(MainFrame.getInstance().getIconImage());
    formApplyCashQuickEntry = new ApplyCashQuickEntryForm(0, null, currentObj,
    		getSelectedOpenCharges(), openChargesTable.getTableModel(), 
    		this, frame);

    JPanel contentPane = (JPanel) frame.getContentPane();
    contentPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    contentPane.setLayout(new BorderLayout());

    contentPane.add(formApplyCashQuickEntry, BorderLayout.NORTH);
    frame.pack();
    // The fixed size set after pack replaces the packed size.
    frame.setSize(760, 550);
    frame.setLocationRelativeTo(getParentFrame());
    frame.setVisible(true);
    frame.setModal(true);
  }

  /**
   * Lays out four grid rows: customer, amount and applied; reference, type, date and difference;
   * filter buttons 1, 3 and 5; then buttons 2 and 4, the statement combo, the selected total and
   * Apply. The open-charges table sits above the applied-to table.
   */
  @Override
  protected void jbInit()
  {
    initialize();
    ABSGridBagPanel formPanel = new ABSGridBagPanel();
    int row = 1;
    formPanel.addComponent(lblCustomer, row, 1);
    formPanel.addFilledComponent(txtCustomer, row, 2, 5, 1, 2);
    formPanel.addComponent(lblAmount, row, 7);
    formPanel.addComponent(txtAmount, row, 8, 1, 1);
    formPanel.addComponent(lblApplied, row, 9);
    formPanel.addComponent(txtApplied, row++, 10, 1, 1);
    formPanel.addComponent(lblReference, row, 1);
    formPanel.addComponent(txtReference, row, 2, 1, 1);
    formPanel.addComponent(lblPaymentType, row, 3);
    formPanel.addComponent(txtPaymentType, row, 4, 1, 1);
    formPanel.addComponent(lblDate, row, 5);
    formPanel.addComponent(txtDate, row, 6, 1, 1);
    formPanel.addComponent(lblDifference, row, 7);
    formPanel.addComponent(txtDifference, row++, 8, 1, 1);
    formPanel.addComponent(lblSelect, row, 1);
    formPanel.addComponent(rbShowFilter.getRBButton(1), row, 2, 1, 1);
    formPanel.addComponent(rbShowFilter.getRBButton(3), row, 3, 2, 1);
    formPanel.addComponent(rbShowFilter.getRBButton(5), row++, 5, 2, 1);
    formPanel.addComponent(rbShowFilter.getRBButton(2), row, 2, 1, 1);
    formPanel.addComponent(rbShowFilter.getRBButton(4), row, 3, 2, 1);
    formPanel.addFilledComponent(cmbStatement, row, 5, 2, 1, 2);
    formPanel.addComponent(lblTotalAmountSelected, row, 7);
    formPanel.addComponent(txtTotalAmountSelected, row, 8, 1, 1);
    formPanel.addComponent(btnApply, row++, 10, 1, 1);

    JPanel contentPane = new JPanel(new BorderLayout());
    JPanel topPane = new JPanel(new BorderLayout());
    topPane.add(formPanel, BorderLayout.WEST);

    JPanel chargeContentPane = new JPanel(new BorderLayout());
    chargeContentPane.add(openChargesTable, BorderLayout.CENTER);
    chargeContentPane.add(applyToTable, BorderLayout.SOUTH);

    contentPane.add(topPane, BorderLayout.NORTH);
    contentPane.add(chargeContentPane, BorderLayout.CENTER);

    this.setLayout(new BorderLayout());
    this.add(contentPane, BorderLayout.CENTER);

  }

  @Override
  public void actionDestroy()
  {
    if (openChargesTable != null)
    {
      // Saves the open-charges grid layout before the superclass tears the form down.
      openChargesTable.storeDefaultGridInfo();
    }
    super.actionDestroy();
  }

  public OpenChargesTable getOpenChargesTable()
  {
    return openChargesTable;
  }

  public ApplyCashAppliedToDebitsTable getApplyToTable()
  {
    return applyToTable;
  }

  /**
   * Filter options: 1 Manual, 2 All Open, 3 Oldest Open, 4 Statement, 5 Quick Entry; the same
   * numbers select buttons in jbInit and branches in the listener.
   */
  private class ShowFilterRBBtnGroup extends ABSRBBtnGroupModel
  {
    ShowFilterRBBtnGroup()
    {
      optionValues = new int[5];
      optionText = new String[5];

      optionValues[0] = 1;
      optionText[0] = res.getString("Manual");
      optionValues[1] = 2;
      optionText[1] = res.getString("All_Open");
      optionValues[2] = 3;
      optionText[2] = res.getString("Oldest_Open");
      optionValues[3] = 4;
      optionText[3] = res.getString("Statement");
      optionValues[4] = 5;
      optionText[4] = res.getString("Quick_Entry");
    }
  }

  private class ShowFilterChangeListener implements PropertyChangeListener
  {
    public void propertyChange(PropertyChangeEvent evt)
    {
      // Reacts only to events from the filter group; the statement combo is usable only in
      // Statement mode.
      if (evt.getSource() == rbShowFilter)
      {
        switch (rbShowFilter.getSelectedValue())
          {
          case 1: // manual
            cmbStatement.setEnabled(false);
            break;
          case 2: // all open
            cmbStatement.setEnabled(false);
            actionSelectAllOpen();
            break;
          case 3: // oldest open
            cmbStatement.setEnabled(false);
            actionSelectOldestOpen();
            break;
          case 4: // statement
            // Statements are refreshed for the current open charges before the combo is enabled.
            actionRefreshStatements();
            cmbStatement.setEnabled(true);
            break;
          case 5: // quick entry
            quickEntryAction();
            break;
        }
      }
    }
  }

  // truncate number (not round) with 2 decimals
  private static double truncate(double x){
       // Positives go through floor and everything else through ceil, so both move toward zero:
       // 2.789 gives 2.78, -2.789 gives -2.78, and 0 stays 0.
       if(x>0)
         return Math.floor(x * 100) / 100;
       else
         return Math.ceil(x*100)/100;
  }

}
