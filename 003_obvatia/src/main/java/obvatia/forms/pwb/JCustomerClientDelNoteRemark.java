/*
 * Edit form for one dated remark of the customer held as the parent object, with start date, end
 * date and text. mapObjectToScreen fills the fields, giving a record without a start date today's
 * date and the maximum date. mapScreenToObject copies the fields back and sets the customer ID.
 * Loading, storing, creating and removing go to the PWB manager on the application server, and
 * removal identifies the record by customer ID and start date. validateObject checks the date
 * order and that an end date is set, and in mode 1 it also checks that no row of the parent
 * dialog's table has the same start date.
 */
package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.pwb.CustomerClientDelNoteRemark;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTextArea;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JCustomerClientDelNoteRemark extends JABSPresentationObject
{
  protected ABSResourceBundle res;

  private JLabel lblCustomer;
  private JABSRedisplayField txtCustomer;

  private JLabel lblStartDate;
  private JABSDateField dfStartDate;

  private JLabel lblEndDate;
  private JABSDateField dfEndDate;

  private JLabel lblRemark;
  private JABSTextArea txtRemark;

  Customer customer;

  public JCustomerClientDelNoteRemark()
  {
    // A blank record is set as the current object, so the form has an object to map from the
    // start.
    setCurrentObject(new CustomerClientDelNoteRemark());
  }

  protected void mapObjectToScreen(PersistentObject po)
  {
    CustomerClientDelNoteRemark cdn = (CustomerClientDelNoteRemark)po;
    // The parent customer is read before the null check, so it is refreshed even when no record is
    // passed.
    customer = (Customer)getParentObject();

    if (po == null)
    {
      return;
    }

    if (customer != null)
    {
      txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName());
    }

    // A record with no start date is treated as new, and the start field first gets today's date
    // while the end field gets the maximum date.
    if (cdn.getStartDate() == null)
    {
      dfStartDate.setDate(new java.sql.Date(System.currentTimeMillis()));
      dfEndDate.setDate(ABSUtil.getABSMaxDate());
      dfEndDate.setEndDateField();
    }
    else
      dfStartDate.setDate(cdn.getStartDate());

    // The start date can be edited only outside modes 2 and 3, because remove and the uniqueness
    // check identify the record by it.
    dfStartDate.setEnabled((2 != getMode()) && (3 != getMode()));

    dfEndDate.setDate(cdn.getEndDate());
    txtRemark.setText(cdn.getRemark());
  }

  protected void mapScreenToObject(PersistentObject po)
  {
    if (po == null)
    {
      return;
    }

    customer = (Customer)getParentObject();

    CustomerClientDelNoteRemark cdn = (CustomerClientDelNoteRemark)po;
    cdn.setStartDate(dfStartDate.getSQLDate());
    cdn.setEndDate(dfEndDate.getSQLDate());
    cdn.setRemark(txtRemark.getText());
    if (customer != null)
    {
      cdn.setCustomerID(customer.getID());
    }
  }

  public PersistentObject load(long id) throws Exception
  {
    customer = (Customer)getParentObject();

    // A parent customer must be set, because its ID is sent together with the requested id.
    PersistentObject po = ProxyAppServer.getInstance().getPWBMgr().getCustomerClientDelNoteRemark(customer.
      getID(), id);
    return po;
  }

  public void store() throws Exception
  {
    CustomerClientDelNoteRemark cdn = (CustomerClientDelNoteRemark)getCurrentObject();
    customer = (Customer)getParentObject();

    // Only when there is no current object is one built from the fields. Otherwise the current
    // object is sent as it is.
    if (cdn == null)
    {
      cdn = new CustomerClientDelNoteRemark();
      if (customer != null)
      {
        cdn.setCustomerID(customer.getID());
      }
      cdn.setStartDate(dfStartDate.getSQLDate());
      cdn.setEndDate(dfEndDate.getSQLDate());
      cdn.setRemark(txtRemark.getText());
      setCurrentObject(cdn);
    }

    ProxyAppServer.getInstance().getPWBMgr().updateCustomerClientDelNoteRemark(cdn);
  }

  public void create() throws Exception
  {
    CustomerClientDelNoteRemark cdn = (CustomerClientDelNoteRemark)getCurrentObject();
    // The current object is sent to the server unchanged.
    ProxyAppServer.getInstance().getPWBMgr().addCustomerClientDelNoteRemark(cdn);
  }

  public void remove() throws Exception
  {
    CustomerClientDelNoteRemark cdn = (CustomerClientDelNoteRemark)getCurrentObject();
    // The record to delete is found by the date in the start field, converted with ABSUtil, not by
    // a date read from the record.
    long ldate = ABSUtil.fromDateToLong(dfStartDate.getSQLDate());

    ProxyAppServer.getInstance().getPWBMgr().deleteCustomerClientDelNoteRemark(cdn.getCustomerID(), ldate);
  }

  protected void initialize()
  {
    res = ABSResourceBundle.getBundle("Customer_Res");
    // Labels
    lblCustomer = new JLabel();
    lblCustomer.setText(res.getString("lblCustomer"));

    txtCustomer = new JABSRedisplayField();
    txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);

    lblStartDate = new JLabel();
    lblStartDate.setText(res.getString("lblStartDate"));

    dfStartDate = new JABSDateField();
    dfStartDate.setNotNull(true);
    lblStartDate.setLabelFor(dfStartDate);

    lblEndDate = new JLabel();
    lblEndDate.setText(res.getString("lblEndDate"));

    dfEndDate = new JABSDateField();
    dfEndDate.setNotNull(true);
    lblEndDate.setLabelFor(dfEndDate);

    lblRemark = new JLabel();
    lblRemark.setText(res.getString("lblRemark"));

    txtRemark = new JABSTextArea();
    txtRemark.setPreferredSize(new Dimension(300, 100));
    txtRemark.setNoOfChars(80);
    txtRemark.setNotNull(true);
    txtRemark.setNotNullColor(Color.black);
    lblRemark.setLabelFor(txtRemark);
  }

  protected void jbInit()
  {
    initialize();

    /* Ab hier Standard-Code */
    ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

    gridBagPanel.addComponent(lblCustomer, 1, 1);
    gridBagPanel.addFilledComponent(txtCustomer, 1, 2, 1, 1,
                                    GridBagConstraints.HORIZONTAL);

    gridBagPanel.addComponent(lblStartDate, 2, 1);
    gridBagPanel.addComponent(dfStartDate, 2, 2, 1, 1);

    gridBagPanel.addComponent(lblEndDate, 3, 1);
    gridBagPanel.addComponent(dfEndDate, 3, 2, 1, 1);

    gridBagPanel.addComponent(lblRemark, 4, 1);
    gridBagPanel.addComponent(txtRemark, 4, 2, 3, 1);

    setLayout(new BorderLayout());
    add(gridBagPanel, BorderLayout.CENTER);
  }

  public JComponent getFocusedComponent(int mode)
  {
    // Every mode, including 2, puts the focus on the start date field.
    switch (mode)
    {
      case 2:
      {
        return dfStartDate;
      }
      default:
      {
        return dfStartDate;
      }
    }
  }

  protected boolean validateObject()
  {
    java.sql.Date startDate = null;
    startDate = dfStartDate.getSQLDate();
    java.sql.Date endDate = null;
    endDate = dfEndDate.getSQLDate();

    // A start after the end fails. Equal dates pass, because only compareTo > 0 is rejected, and
    // the check is skipped when either date is empty.
    if (startDate != null && endDate != null && startDate.compareTo(endDate) > 0)
    {
      JOptionPane.showMessageDialog(this, res.getString("msgErrorStartDate"));
      return false;
    }

    // An empty end date is rejected with an error dialog.
    if (dfEndDate.getSQLDate() == null)
    {
      JOptionPane.showMessageDialog(this, res.getString("msgDateInactive"),
                                   res.getString("msgError"),
                                   JOptionPane.ERROR_MESSAGE);
      return false;
    }

    // The parent form must be a JDataEntryDialog, and column 0 of its table model is read as each
    // row's start date.
    JDataEntryDialog parent = (JDataEntryDialog)getParentDataEntryForm();
    ArrayList data = parent.getTableModel().getDataArray();

    data.iterator();

    // Only in mode 1 is every row compared with the entered start date, and any row with an equal
    // date rejects the input. Rows with no date are skipped.
    if (1 == getMode())
    {
      for (int i = 0; i < data.size(); i++)
      {
        java.sql.Date startdateTable = (java.sql.Date)parent.getTableModel().getValueAt(i, 0);
        if (startdateTable != null && startDate != null)
        {
          if (ABSUtil.compareSQLDates(startdateTable, startDate) == 0)
          {
            JOptionPane.showMessageDialog(this, res.getString("msgErrorUniqueStartDate"));
            return false;
          }
        }
      }
    }
    // Only after these checks pass does the inherited validation run.
    return super.validateObject();
  }
}
