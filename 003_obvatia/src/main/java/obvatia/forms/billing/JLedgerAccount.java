/*
 * Edits a ledger account's number, description, tax group, export code and active flag, with a
 * table below listing rows linked to the account. jbInit reads the TAXDEFINITION setting into
 * bIsEU before initialize builds the fields, because the tax group row and its required flag
 * depend on it. Both mapping methods copy the tax group only under EU. Loading an account also
 * populates the table, filtered by the account's ID, and the tax group stays editable only while
 * that table has no rows. load, create and store use the billing manager's generic calls; remove
 * does nothing.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.LedgerAccount;
import obvatia.bl.billing.TaxGroup;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JLedgerAccount extends JABSPresentationObject {


  ABSResourceBundle res;
  private JLabel lblAccountNumber;
  private JABSNumberTextField txtAccountNumber;
  private JLabel lblDescription;
  private JABSStringTextField txtDescription;
  private JLabel lblTaxGroup;
  private TaxGroupComboBox cmbTaxGroup;
  private JLabel lblExportCode;
  private JABSStringTextField txtExportCode;
  private JLabel lblActive;
  private JABSCheckBox cbActive;

  protected LedgerAcctsPerTurnovergroupTable ledgerAccTable;

  public JLedgerAccount() {
    super();
    // A fresh LedgerAccount is the current object until an account is loaded or created.
    setCurrentObject(new LedgerAccount());
  }

  /**
   * Set only in jbInit and false before it runs; it controls the tax group row, its required flag
   * and its mapping.
   */
  boolean bIsEU;

  protected void mapObjectToScreen(PersistentObject po) {

    LedgerAccount ledgeraccount = (LedgerAccount)po;
    txtAccountNumber.setValue(ledgeraccount.getAccountNumber());
    txtDescription.setText(ledgeraccount.getDescription());
    if (bIsEU) {
      cmbTaxGroup.setSelectedItem(ledgeraccount.getTaxGroup());
    }
    txtExportCode.setText(ledgeraccount.getExportCode());
    cbActive.setSelected(ledgeraccount.isActive());
    // Restricts the table to rows matched on LEDGERACCOUNTS_ID against this account's ID.
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("LEDGERACCOUNTS_ID", 1,
                    Long.valueOf(ledgeraccount.getID()), 9);
    ledgerAccTable.populate(sc);
    // Once any row is linked to this account, the tax group can no longer be changed.
    cmbTaxGroup.setEnabled(ledgerAccTable.getTableModel().getRowCount() == 0);
  }

  protected void mapScreenToObject(PersistentObject po) {

    LedgerAccount ledgeraccount = (LedgerAccount)po;
    ledgeraccount.setAccountNumber(txtAccountNumber.getValue());
    ledgeraccount.setDescription(txtDescription.getText());
    // Outside EU the tax group is not touched, so the object keeps the loaded value.
    if (bIsEU) {
      ledgeraccount.setTaxGroup((TaxGroup)cmbTaxGroup.getSelectedItem());
    }
    ledgeraccount.setExportCode(txtExportCode.getText());
    ledgeraccount.setActive(cbActive.isSelected());

  }

  public PersistentObject load(long oID) throws Exception {

    return(ProxyAppServer.getInstance().getBillingMgr().
           genericLoad(oID, LedgerAccount.class));

  }

  public void store() throws Exception {
    ProxyAppServer.getInstance().getBillingMgr().genericUpdate(getCurrentObject());
  }

  public void create() throws Exception {
    // Stores the server-assigned ID on the current object so later store calls update the created
    // row.
    getCurrentObject().setID(ProxyAppServer.getInstance().getBillingMgr().genericCreate(getCurrentObject()));
  }

  public void remove() throws Exception {

  }

  protected void initialize() {
    res = ABSResourceBundle.getBundle("LedgerAccount_Res");
    lblAccountNumber = new JLabel();
    lblAccountNumber.setText(res.getString("lblAccountNumber_Text"));
    txtAccountNumber = new JABSNumberTextField();
    txtAccountNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    lblAccountNumber.setLabelFor(txtAccountNumber);
    txtAccountNumber.setNotNull(true);
    // The account number is required and at most 12 characters.
    txtAccountNumber.setNoOfChars(12);
    lblDescription = new JLabel();
    lblDescription.setText(res.getString("lblDescription_Text"));
    txtDescription = new JABSStringTextField();
    txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblDescription.setLabelFor(txtDescription);
    txtDescription.setNotNull(true);
    txtDescription.setNoOfChars(30);
    lblTaxGroup = new JLabel();
    lblTaxGroup.setText(res.getString("lblTaxGroup_Text"));
    cmbTaxGroup = TaxGroupComboBox.createComboBox();
    cmbTaxGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblTaxGroup.setLabelFor(cmbTaxGroup);
    // Required only under EU, the only case in which jbInit places the combo on the panel.
    if (bIsEU) {
      cmbTaxGroup.setNotNull(true);
    }
    lblExportCode = new JLabel();
    lblExportCode.setText(res.getString("lblExportCode_Text"));
    txtExportCode = new JABSStringTextField();
    txtExportCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    lblExportCode.setLabelFor(txtExportCode);
    txtExportCode.setNoOfChars(15);
    lblActive = new JLabel();
    lblActive.setText(res.getString("lblActive_Text"));
    cbActive = new JABSCheckBox();
    cbActive.setText(res.getString("lblActive_Text"));
    cbActive.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    lblActive.setLabelFor(cbActive);
    // The anonymous subclass replaces the column model. It shows model columns 7, 8 and 0 in that
    // order, at widths 106, 225 and 107.
    ledgerAccTable = new LedgerAcctsPerTurnovergroupTable(this, 96) {
      protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(7, 106));
        tcm.addColumn(new TableColumn(8, 225));
        tcm.addColumn(new TableColumn(0, 107));
        return tcm;
      }
    };
    ledgerAccTable.setPreferredSize(new Dimension(450, 250));
    ledgerAccTable.setTitle(res.getString("ledgerAccTable_Title"));
  }

  protected void jbInit() {
    // Exact, case-sensitive match on "EU"; this must run before initialize, which reads bIsEU.
    bIsEU = ProxyAppServer.getInstance().getStringSettingValue("TAXDEFINITION").equals("EU") ;
    initialize();
    ABSGridBagPanel panel = new ABSGridBagPanel();
    panel.addComponent(lblAccountNumber, 1, 1);
    panel.addComponent(txtAccountNumber, 1, 2);
    panel.addComponent(lblDescription, 2, 1);
    panel.addComponent(txtDescription, 2, 2);
    // Outside EU row 3 stays empty and the export code keeps row 4.
    if (bIsEU) {
      panel.addComponent(lblTaxGroup, 3, 1);
      panel.addComponent(cmbTaxGroup, 3, 2);
    }
    panel.addComponent(lblExportCode, 4, 1);
    panel.addComponent(txtExportCode, 4, 2);
    panel.addComponent(cbActive, 5, 2);
    setLayout(new BorderLayout());
    // The fields sit on the left, with the linked-rows table along the bottom.
    add(panel, BorderLayout.WEST);
    add(ledgerAccTable, BorderLayout.SOUTH);
  }
}
