/*
 * Maintenance form for a ledger account type: code, active flag, factory description, and a
 * description per language. Create, load, store and remove each go straight to the billing
 * manager's generic methods, with the type's class passed where the manager needs it.
 * mapObjectToScreen locks the code and factory description once a record is shown. validateObject
 * runs the base checks first and then refuses to save the type as inactive while
 * ledger-account-per-product records still use it.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.LedgerAccountType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSDescriptionsGrid;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class JLedgerAccountType extends JABSPresentationObject
{
  ABSResourceBundle res;

  protected JPanel panelMain;
  protected JLabel lblCode;
  protected JABSStringTextField txtCode;
  protected JLabel lblDescription;
  protected JABSDescriptionField txtDescription;
  protected JLabel lblFactoryDescription;
  protected JABSStringTextField txtFactoryDescription;
  protected JABSDescriptionsGrid descriptionsGrid;
  protected JABSCheckBox cbActive;

  public JLedgerAccountType()
  {
    // A new empty type is set as the current object at construction, so the maps have an object
    // before any load.
    setCurrentObject(new LedgerAccountType());
  }

  @Override
  public void create() throws Exception
  {
    PersistentObject po = getCurrentObject();
    // The ID returned by the manager is written back so later store or remove calls use the
    // created row.
    po.setID(ProxyAppServer.getInstance().getBillingMgr().genericCreate(po));
  }

  @Override
  public PersistentObject load(long id) throws Exception
  {
    PersistentObject po = (PersistentObject) ProxyAppServer.getInstance().getBillingMgr().genericLoad(id, LedgerAccountType.class);
    return po;
  }

  @Override
  public void remove() throws Exception
  {
    ProxyAppServer.getInstance().getBillingMgr().genericDelete(getCurrentObject().getID(), LedgerAccountType.class);
  }

  @Override
  public void store() throws Exception
  {
    ProxyAppServer.getInstance().getBillingMgr().genericUpdate(getCurrentObject());
  }

  @Override
  protected void mapScreenToObject(PersistentObject po)
  {
    LedgerAccountType led  = (LedgerAccountType)po;

    led.setCode(txtCode.getText());

    // The grid's descriptions are set first and the description for the current language is added
    // after them, so the field's value goes in last.
    led.setAllDescriptions(descriptionsGrid.getAllDescriptions());
    led.addDescription(txtDescription.getDescriptionObject());
    led.setActive(cbActive.isSelected());
    led.setFactoryDescription(txtFactoryDescription.getText());
  }

  @Override
  protected void mapObjectToScreen(PersistentObject po)
  {
    LedgerAccountType led = (LedgerAccountType)po;

    txtCode.setText(led.getCode());
    txtFactoryDescription.setText(led.getFactoryDescription());
    txtDescription.setDescriptionObject(
      led.getDescription(ABSSettings.getCurrentLanguage()));
    cbActive.setSelected(led.isActive());
    // Only the descriptions for languages other than the current one go to the grid; the current
    // language goes to the single description field.
    ArrayList foreignDesc = (ArrayList)led.getForeignDescriptions(ABSSettings.getCurrentLanguage());
    descriptionsGrid.setAllDescriptions(foreignDesc);

    // After any record is shown, code and factory description can no longer be edited; nothing on
    // this form enables them again.
    txtCode.setEnabled(false);
    txtFactoryDescription.setEnabled(false);
  }

  /**
   * Every mode, including mode 2, puts the focus on the code field.
   */
  public JComponent getFocusedComponent(int mode)
  {
    switch (mode)
    {
      case 2:
        return txtCode;
      default:
        return txtCode;
    }
  }

  protected void initialize()
  {
    // Uses the same resource bundle name as the ledger-account-per-product form.
    res = ABSResourceBundle.getBundle("LedgerAccntPerProduct_Res");

    // instantiation of components
    lblCode = new JLabel();

    lblCode.setText(res.getString("lblCode_Text"));
    txtCode = new JABSStringTextField();
    txtCode.setNotNull(true);
    // Code is required, at most 12 characters, and converted to uppercase.
    txtCode.setNoOfChars(12);
    txtCode.setUppercase(true);
    txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    lblCode.setLabelFor(txtCode);
    lblDescription = new JLabel();

    lblDescription.setText(res.getString("lblDescription_Text"));
    txtDescription = new JABSDescriptionField();
    txtDescription.setNoOfChars(40);
    txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblDescription.setLabelFor(txtDescription);
    lblFactoryDescription = new JLabel();

    lblFactoryDescription.setText(res.getString("lblFactoryDescription_Text"));
    txtFactoryDescription = new JABSStringTextField();
    txtFactoryDescription.setNotNull(false);
    txtFactoryDescription.setNoOfChars(40);
    txtFactoryDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblFactoryDescription.setLabelFor(txtFactoryDescription);
    cbActive = new JABSCheckBox();

    cbActive.setText(res.getString("cbActive_Text"));
    cbActive.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
      }
    });
    descriptionsGrid = new JABSDescriptionsGrid();
  }

  protected void jbInit()
  {
    // instantiation
    initialize();

    ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
    gridBagPanel.addComponent(lblCode, 1, 1);
    gridBagPanel.addComponent(txtCode, 1, 2);
    gridBagPanel.addComponent(cbActive, 1, 3);
    gridBagPanel.addComponent(lblFactoryDescription, 2, 1);
    gridBagPanel.addComponent(txtFactoryDescription, 2, 2,2,1);
    gridBagPanel.addComponent(lblDescription, 3, 1);
    gridBagPanel.addComponent(txtDescription, 3, 2,2,1);

    // The per-language grid is built in every case but placed on the panel only when more than one
    // language is configured; with one language only the single description field shows.
    if (ABSSettings.getAllConfiguredLanguages().size() > 1)
    {
      gridBagPanel.addFilledComponent(descriptionsGrid, 7, 1, 2, 7, 1);
    }

    this.setLayout(new BorderLayout());
    this.add(gridBagPanel, BorderLayout.CENTER);
  }

  /**
   * Base validation runs first, so field-level errors are reported before the billing manager is
   * asked whether the type is in use.
   */
  protected boolean validateObject()
  {
    if (super.validateObject() == false)
      return false;
    PersistentObject po = getCurrentObject();

    boolean existsLedgerAcc = false;

    // If the check throws, the type is treated as in use and cannot be set inactive.
    try
    {
      existsLedgerAcc   = ProxyAppServer.getInstance().getBillingMgr().
                        existLedgerAccPerProd(po.getID(),-1);

    }catch(Exception e)
      {
        existsLedgerAcc = true;
      }
    // An active type always passes this check; an inactive one fails when a record exists or when
    // the check threw.
    if (!cbActive.isSelected() && existsLedgerAcc)
    {
        JOptionPane.showMessageDialog(JLedgerAccountType.this,res.getString("msgExistsRecordLedgerAccProduct"),
                                    res.getString("msgError"),
                                    JOptionPane.ERROR_MESSAGE);
    return false;
    }
    return true;
  }
}
