/*
 * Shows the invoice headers of one customer dated from a "Show from" date on, with the date preset
 * by shifting today by minus one month. Both setCustomer and the date field's listener go through
 * the private populate(Customer, Date), which skips the load when either value is null or when the
 * pair equals the last one loaded, and otherwise builds the selection criteria and calls the
 * inherited populate. The table model is an anonymous subclass that renames some columns and turns
 * column 9 into an email status text that the user can edit and that is written back to the
 * server. The credit invoice button is enabled only for full access, a non-empty grid and an
 * active customer.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.forms.customer.EmailStatus;
import obvatia.models.billing.InvoiceHeaderModelListener;
import obvatia.models.billing.InvoiceHeaderTableModel;
import obvatia.models.billing.InvoiceHeaderWithoutMissingPricesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
This panel displays the invoice headers of the selected customer from a chosen date on.
*/

public class InvoiceHeaderTableCustomerSettled extends InvoiceHeaderTableForStatus {
  /**
  * the resource file for translations
  */
  ABSResourceBundle res;
  /**
  * label Show from showing "Show From:"
  */
  protected JLabel lblShowFrom;
  /**
  * date from which on the invoices are shown
  */
  protected JABSDateField dfShowFrom;
  /**
  * the current customer, which invoices are displayed in the table
  */
  protected Customer customerDelTo;
  /**
  * previously loaded customer (used not to load the data again)
  */
  protected Customer oldCustomerDelTo = null;
  /**
  * previous date of change (used when loading in table, not to populate again)
  */
  protected Date oldDate = null;
  /**
  * current date
  */
  protected Date today = new Date(System.currentTimeMillis());

  /**
   * value of the system setting SHOWINVOICESONWEB
   */
  private boolean isShowInvoicesOnWebSystemSetting;

  /**
   * A JABSComboBox as a table cell editor for editing the Email Status cell in the table
   */
  private JABSComboBox emailStatusTableComboBox;

  /**
   * Value of the EDITABLEEMAILSTATUSINV setting, read in initTableModel and set to 0 if reading
   * fails; only the value 1 lets isCellEditable open column 9 beyond what the superclass allows.
   */
  private int settingEditableEmailStatusInv;

  /**
  * @param parentDataEntryForm the parent form
  */
  public InvoiceHeaderTableCustomerSettled(JABSPresentationObject parentDataEntryForm) {
    super(parentDataEntryForm,112,"2");
    // The credit button is only made visible here; whether it is enabled is decided later by
    // setEnabledCreditButton.
    btnCreditInvoice.setVisible(true);
    btnClosePeriod.setVisible(false);
  }

  /**
  *@param customer the customer whose invoice headers are displayed from the "Show from" date on
  */
  public void setCustomer(Customer customer) {
    // The field is stored before populate runs, so even a null customer (which populate ignores)
    // updates it, and the next refreshToolbar or refreshButtons then disables the credit button.
    this.customerDelTo = customer;
    populate(customerDelTo, dfShowFrom.getSQLDate());
  }

   public void setEnabledCreditButton(boolean enable) {
    // All three conditions must hold: the caller's flag, access level 0 and at least one row. For
    // example, an active customer whose table is empty still gets a disabled button.
    boolean fullAccess   = (getAccessLevel() == 0);
    boolean gridFilled   = (tableModel.getRowCount() != 0);
    if (btnCreditInvoice != null)
      btnCreditInvoice.setEnabled(enable && fullAccess && gridFilled);
  }

  protected void refreshToolbar() {
    super.refreshToolbar();

    // Passes true only for a non-null, active customer, so this toolbar refresh and refreshButtons
    // apply the same rule.
    setEnabledCreditButton(customerDelTo != null && customerDelTo.isActive());
  }

  public void refreshButtons() {
    super.refreshButtons();

    setEnabledCreditButton(customerDelTo != null && customerDelTo.isActive());
  }

  /**
  * this is overriden to preset the date field "Show from: " to one month ago
  * @see obvatia.forms.billing.InvoiceHeaderTableForStatus#createHeaderPanel()
  */
  protected void createHeaderPanel() {
    res = ABSResourceBundle.getBundle("MaintainInvoices_Res");
    headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    //Label "Show From: "
    lblShowFrom = new JLabel();
    lblShowFrom.setText(res.getString("lblShowFrom_Text1"));

    //the date used in the date field component
    Date oneMonthAgo = new Date(System.currentTimeMillis());
    // The preset date is today's date shifted by -1 months, so a first load shows about the last
    // month of invoices.
    oneMonthAgo = ABSUtil.getDatePlusMonths(oneMonthAgo,-1);
    dfShowFrom = new JABSDateField();
    dfShowFrom.setDate(oneMonthAgo);
    lblShowFrom.setLabelFor(dfShowFrom);
    //add property change listener: populate again on change of this value
    dfShowFrom.addPropertyChangeListener(new MyPropertyChangeListener());

    headerPanel.add(lblShowFrom);
    headerPanel.add(dfShowFrom);

    // Save Paid Amount Button
    createSaveBtnPaidAmount();
    // createSaveBtnPaidAmount may leave the button null, so it is only added to the header when it
    // exists.
    if(btnSavePaidAmount!=null)
      headerPanel.add(btnSavePaidAmount);
  }

  /**
  * create table column model for the table
  * @return TableColumnModel
  */
  protected TableColumnModel initTableColumnModel() {
    // Each TableColumn takes a model column index and a preferred width. When settlement is
    // active, model columns 43 and 44 replace column 36.
    TableColumnModel tcm = new DefaultTableColumnModel();
    if(isSettlementActive) {
      tcm.addColumn(new TableColumn(3, 70));
      tcm.addColumn(new TableColumn(2, 50));
      tcm.addColumn(new TableColumn(1, 100));
      tcm.addColumn(new TableColumn(11, 90));
      tcm.addColumn(new TableColumn(12, 75));
      tcm.addColumn(new TableColumn(43, 75));
      tcm.addColumn(new TableColumn(44, 75));
      tcm.addColumn(new TableColumn(6, 75));
      tcm.addColumn(new TableColumn(7, 75));
      tcm.addColumn(new TableColumn(4, 75));
      tcm.addColumn(new TableColumn(5, 75));
    } else {
      tcm.addColumn(new TableColumn(3, 70));
      tcm.addColumn(new TableColumn(2, 50));
      tcm.addColumn(new TableColumn(1, 100));
      tcm.addColumn(new TableColumn(11, 90));
      tcm.addColumn(new TableColumn(12, 75));
      tcm.addColumn(new TableColumn(36, 75));
      tcm.addColumn(new TableColumn(6, 75));
      tcm.addColumn(new TableColumn(7, 75));
      tcm.addColumn(new TableColumn(4, 75));
      tcm.addColumn(new TableColumn(5, 75));
    }

    return tcm;
  }

  /**
   * Populates the table with the invoices of the customer from the given date on,
   * unless customer and date are unchanged.
   */
  private void populate(Customer cust, Date date) {
    // No query runs until both a customer and a date are available, and the last loaded pair is
    // left as it was.
    if(cust==null || date==null)    {
      return;
    }
    // This avoids reloading when the date listener fires but neither customer (compared with
    // equals) nor date has changed.
    if( (oldCustomerDelTo!=null && oldCustomerDelTo.equals(cust) && oldDate!=null && oldDate.equals(date)))  {
      return;
    }
    // The pair is recorded before the query is built, so a second call with the same values
    // returns at the check above.
    oldCustomerDelTo = cust;
    oldDate = date;

    SelectionCriteria sc = new SelectionCriteria();
    //date must be >= given date
	    sc.addCondition("invoiceDate", 4, date, 9);


    sc.addCondition("customer", 1, Long.valueOf(cust.getID()), 9);

    setExtraSelectionCriteria(sc);
    btnMarkAll.setEnabled(true);
    btnUnMarkAll.setEnabled(true);
    // The show-on-web button starts disabled after each load; the model listener added in
    // initTableModel enables it again when the model reports a change and the button is visible.
    btnShowOnWeb.setEnabled(false);
    // And populate tab
    populate(getSelectionCriteriaFromDB());
  }

  /**
  * creates the table model
  * @return IABSTableModel
  */
  protected IABSTableModel initTableModel() {
    //get system settings:
    loadSystemSettingsForTableModel();

    try {
      // Any non-zero value turns the setting on. On any exception the error is handled and the
      // setting is treated as off.
      isShowInvoicesOnWebSystemSetting = (Integer.valueOf(ProxyAppServer.getInstance().getIntegerSettingValue("SHOWINVOICESONWEB")).intValue()!=0);
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
      isShowInvoicesOnWebSystemSetting = false;
    }

    try {
      // Read separately from SHOWINVOICESONWEB, so a failure here does not affect that flag.
      settingEditableEmailStatusInv = ProxyAppServer.getInstance().getIntegerSettingValue("EDITABLEEMAILSTATUSINV");
    } catch (Exception e) {
      ExceptionHandler.handle(e);
      settingEditableEmailStatusInv = 0;
    }

    InvoiceHeaderTableModel tm = new InvoiceHeaderWithoutMissingPricesTableModel(isSettlementActive,false, isEDITPAIDAMOUNT, isUnderuseWeekly,"2", isShowInvoicesOnWebSystemSetting) {
      ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");
      //color background when the data is filtered in the table
      public Color getBackgroundColorForRow(int modelRow) {
        return InvoiceHeaderTableCustomerSettled.this.getBackgroundColorForRow2(modelRow);
      }
      public String getColumnName(int col) {
        // The two branches differ only at a few columns: under settlement column 12 is labelled as
        // a prebill amount, column 35 as a stop number and column 66 as the paid amount; without
        // settlement, column 12 is labelled Amount and the paid amount label moves to column 57.
        if (isSettlementActive) {
          switch (col) {
            case 1:
              return res.getString("Manual_Generated");
            case 5:
              return res.getString("End_Month");
            case 10:
              return res.getString("Payment_Type");
            case 11:
              return res.getString("RealPayment_Type");
            case 12:
              return res.getString("Prebill_Amt_");
            case 35:
              return res.getString("Stopnumber");
            case 66: {
                return res.getString("lblPaidAmount");
            }
            default:
              return super.getColumnName(col);
          }
        } else {
          switch (col) {
            case 1:
              return res.getString("Manual_Generated");
            case 5:
              return res.getString("End_Month");
            case 10:
              return res.getString("Payment_Type");
            case 11:
              return res.getString("RealPayment_Type");
            case 12:
              return res.getString("Amount");
            case 57: {
                return res.getString("lblPaidAmount");
            }
            default:
              return super.getColumnName(col);
          }

        }
      }

        public boolean isCellEditable(int row, int col) {

            boolean isCellEditable = super.isCellEditable(row, col);

            InvoiceHeader invoiceHeader = (InvoiceHeader) getObjectAt(row);

            // Column 9 is made editable only when every condition holds: email status is not 2,
            // the setting equals 1, the debtor's billing info has sendInvoiceBy 2, and the invoice
            // number is non-zero. In every other case the superclass answer is kept.
            if (col == 9 &&
                invoiceHeader.getEmailStatus() != 2 &&
                settingEditableEmailStatusInv == 1 &&
                invoiceHeader.getDTODebtor().getDTOCustomerBillingInfo().
                getSendInvoiceBy() == 2 &&
                invoiceHeader.getInvoiceNumber() != 0) {
              return true;
            }

            return isCellEditable;
        }

        public Class getColumnClass(int col) {
            Class columnClass = super.getColumnClass(col);
            // Column 9 is reported as String because getValueAt replaces its value with the
            // description text of the email status code.
            if (col == 9) {
                return String.class;
            }

            return columnClass;
        }

        public Object getValueAt(int row, int col) {
            InvoiceHeader invoiceheader = (InvoiceHeader) getObjectAt(row);

            // The superclass value is computed for every column; for column 9 it is then replaced
            // by the description of the row's email status.
            Object value = super.getValueAt(row, col);

            if (col == 9) {
                value = EmailStatus.getEmailStatusDescriptionFromCode(invoiceheader.
                    getEmailStatus());
            }

            return value;
        }

        public void setValueAt(Object value, int row, int col) {

            // The superclass setter runs first for every column, including column 9.
            super.setValueAt(value, row, col);

            InvoiceHeader invoiceheader = (InvoiceHeader) getObjectAt(row);

            if (col == 9 && value != null) {
                String es  = (String)value;
                // Nothing is sent when the chosen description maps to the code the invoice already
                // has.
                if (EmailStatus.getEmailStatusCodeFromDescription((String) es) !=
                    invoiceheader.getEmailStatus()) {
                    try {
                        boolean errorNoEmail = false;
                        String emailAddress = null;
                        // The address check reads the combo box's selected item rather than the
                        // passed value, so it depends on the editor having been set with
                        // setEmailStatusTableComboBox. For code 1, a null address shows an error
                        // dialog and blocks the update.
                        if (EmailStatus.getEmailStatusCodeFromDescription( (String)
                                getEmailStatusTableComboBox().getSelectedItem()) == 1) {
                            emailAddress = ProxyAppServer.getInstance().
                                getBillingMgr().
                                getEmailAddressForInvoiceHeader(invoiceheader.
                                getID());

                            if (emailAddress == null) {

                                errorNoEmail = true;

                                JOptionPane.
                                    showMessageDialog(InvoiceHeaderTableCustomerSettled.
                                                      this.getParent(),

                                    res.getString("msgEmailStatusError"),
                                    res.getString("msgError"),
                                    JOptionPane.ERROR_MESSAGE);

                            }
                        }
                        if (!errorNoEmail) {
                            // The new code is written to the EMAILSTATUS column of INVOICEHEADER
                            // for this invoice's ID. Only after that succeeds is it copied into
                            // the row's object, so that getValueAt shows it. If the call throws,
                            // the exception is handled and the local status stays unchanged.
                            ProxyAppServer.getInstance().
                                getBillingMgr().
                                updateColumn("INVOICEHEADER", "EMAILSTATUS",
                                             invoiceheader.getID(),
                                             EmailStatus.
                                             getEmailStatusCodeFromDescription(
                                (String) es),
                                             4);
                            invoiceheader.setEmailStatus(EmailStatus.
                                getEmailStatusCodeFromDescription( (String)
                                es));
                        }
                    } catch (Exception e) {
                        ExceptionHandler.handle(e);
                    }
                }
            }
        }

    };
    tm.setShowPAIDAMOUNT(true);
    tm.setIsShowInvoicesOnWeb(isShowInvoicesOnWebSystemSetting);
    // This is the only place here that enables the show-on-web button again after the private
    // populate disabled it.
    tm.addInvoiceHeaderModelListener( new InvoiceHeaderModelListener(){
      public void invoiceTableModelChanged() {
      //enable the show on web button
      if (btnShowOnWeb != null && btnShowOnWeb.isVisible())
        btnShowOnWeb.setEnabled(true);
      }
    });
    return  tm;
  }

    /**
     * Must be called with the editor combo box before column 9 is edited, because setValueAt reads
     * its selected item.
     */
    public void setEmailStatusTableComboBox(JABSComboBox emailStatusTableComboBox) {
        this.emailStatusTableComboBox = emailStatusTableComboBox;
    }

    public JABSComboBox getEmailStatusTableComboBox() {
        return emailStatusTableComboBox;
    }

  /** When the date changes the table is loaded again
  */
  private class MyPropertyChangeListener implements PropertyChangeListener {
     /**
      * Reloads with the current customer and the new date. If the customer is still null, or the
      * pair has not changed, the private populate returns without loading.
      */
     public void propertyChange(PropertyChangeEvent evt) {
      //load the table
      populate(customerDelTo, dfShowFrom.getSQLDate());
     }
  }

}
