/*
 * Edits one DiscountListPerCustomer record for the parent Customer: its discount type, whether a
 * general discount list applies and which one, a priority from 1 to 99, and an active and inactive
 * date. mapObjectToScreen and mapScreenToObject copy values between the record and the widgets,
 * and load, store and create pass the record to the contract manager's generic calls. The discount
 * type combo and the radio group both lead to refreshList, which reloads the general list combo
 * only when its key differs from the one kept in prevID. validateObject checks the date order and,
 * for discount types whose copy-price setting is on, ties the priority to the radio choice.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DiscountListPerCustomer;
import obvatia.bl.customer.GeneralDiscountList;
import obvatia.models.customer.PriceListPrioritiesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JDiscountListPriorities extends JABSPresentationObject {

  ABSResourceBundle res;
  private JLabel lblCustomer;
  private JABSRedisplayField txtCustomer;
  private JLabel lblDiscountType;
  private JABSOptionsComboBox cmbDiscountType;
  private GeneralDiscountListComboBox cmbGeneralDiscountList;
  private ABSRBBtnGroup rbGeneralDiscountList;
  private JLabel lblPriority;
  private JABSSpinField spPriority;
  private JLabel lblDateActive;
  private JABSDateField dfDateActive;
  private JLabel lblDateInactive;
  private JABSDateField dfDateInactive;
  /**
   * Maps a discount type option to a value read from a server setting at construction.
   * validateObject looks it up with the selected option, and a type with no entry skips the
   * priority rules.
   */
  private Hashtable copyPricesSettings;
  /**
   * Key the general list combo was last refreshed with, or -1 when radio value 1 is chosen.
   * refreshList compares against it to skip reloads with an unchanged key.
   */
  private int prevID = -1;

  /**
   * The settings are read once here, so later changes on the server are not seen while this form
   * exists. Keys 2 and 5 read the same setting.
   */
  public JDiscountListPriorities() {
    copyPricesSettings = new Hashtable(5);
    copyPricesSettings.put(2, ProxyAppServer.getInstance().getBooleanSettingValue("COPYRENTPRICE"));
    copyPricesSettings.put(1, ProxyAppServer.getInstance().getBooleanSettingValue("COPYWASHPRICE"));
    copyPricesSettings.put(5, ProxyAppServer.getInstance().getBooleanSettingValue("COPYRENTPRICE"));

    // Starts with an empty record so the form has a current object before anything is loaded.
    setCurrentObject(new DiscountListPerCustomer());
  }

  @Override
  protected void mapObjectToScreen(PersistentObject po) {
    DiscountListPerCustomer discountListPerCustomer = (DiscountListPerCustomer)po;

    Customer cust = (Customer)getParentObject();

    // Without a parent customer the customer field keeps whatever it showed before.
    if (cust != null) {
      txtCustomer.setText(String.valueOf(cust.getNumber()), cust.getName(),cust.isDisplayInactive());
    }

    cmbDiscountType.setSelectedOption(discountListPerCustomer.getPriceType());
    // A record with no general list selects radio value 1. The combo is cleared and made optional
    // so validation does not demand a list.
    if (discountListPerCustomer.getGeneralDiscountList() == null){
      rbGeneralDiscountList.setSelectedValue(1);
      cmbGeneralDiscountList.setSelectedItem(null);
      cmbGeneralDiscountList.setNotNull(false);
      prevID = -1;
    }
    else {
      rbGeneralDiscountList.setSelectedValue(2);
      cmbGeneralDiscountList.setNotNull(true);
      // The combo is refreshed for the record's price type before the item is selected, so the
      // item can be found in it. prevID gets the same key, so a following refreshList with that
      // type does not reload the list again.
      cmbGeneralDiscountList.refresh(discountListPerCustomer.getPriceType());
      cmbGeneralDiscountList.setSelectedItem(discountListPerCustomer.getGeneralDiscountList());
      prevID = discountListPerCustomer.getPriceType();
    }

    // In mode 2 the type and list choice are locked. Otherwise they are enabled only when the
    // access level is not 1, and at level 1 their enabled state is left unchanged.
    if (getMode() == 2) {
      cmbDiscountType.setEnabled(false);
      rbGeneralDiscountList.setEnabled(false);
    }
    else if (getAccessLevel() != 1) {
      cmbDiscountType.setEnabled(true);
      rbGeneralDiscountList.setEnabled(true);
    }

    spPriority.setIntValue(discountListPerCustomer.getPriority());
    dfDateActive.setDate(discountListPerCustomer.getDateActive());
    dfDateInactive.setDate(discountListPerCustomer.getDateInactive());
  }

  @Override
  protected void mapScreenToObject(PersistentObject po) {
    DiscountListPerCustomer discountListPerCustomer = (DiscountListPerCustomer)po;

    Customer cust = (Customer)getParentObject();
    discountListPerCustomer.setCustomer(cust);

    discountListPerCustomer.setPriceType((short)cmbDiscountType.getSelectedOption());
    // The combo holds null whenever radio value 1 is chosen, because both the listener and
    // mapObjectToScreen clear it, so this also removes a general list from the record.
    discountListPerCustomer.setGeneralDiscountList((GeneralDiscountList)cmbGeneralDiscountList.getSelectedItem());

    // The spin field range of 1 to 99 keeps this cast to short lossless.
    discountListPerCustomer.setPriority((short)spPriority.getIntValue());
    discountListPerCustomer.setDateActive(dfDateActive.getSQLDate());
    discountListPerCustomer.setDateInactive(dfDateInactive.getSQLDate());
  }

  /**
   * Returns whatever genericLoad gives, without casting it to DiscountListPerCustomer.
   */
  public PersistentObject load(long id) throws Exception {
    PersistentObject po = ProxyAppServer.getInstance().getContractMgr().genericLoad(id, DiscountListPerCustomer.class);
    return po;
  }

  public void store() throws Exception {
    DiscountListPerCustomer po = (DiscountListPerCustomer)getCurrentObject();
    ProxyAppServer.getInstance().getContractMgr().genericUpdate(po);
  }

  /**
   * The id returned by genericCreate is written back onto the current object, so later store calls
   * send a record that carries its new id.
   */
  public void create() throws Exception {
    PersistentObject po = getCurrentObject();
    po.setID(ProxyAppServer.getInstance().getContractMgr().genericCreate(po));
  }

  /**
   * Reacts to every property change fired by the radio group. Value 1 disables, clears and
   * un-requires the list combo. Value 2 enables it and makes it required, but only when the access
   * level is not 1.
   */
  private class GeneralDiscountListListener implements PropertyChangeListener {
    public void propertyChange(PropertyChangeEvent evt) {
      if (evt.getSource() == rbGeneralDiscountList) {
        switch (rbGeneralDiscountList.getSelectedValue()) {
          case 1:
            // Called before the combo is cleared, so prevID becomes -1. A later switch to value 2
            // then always reloads the list for the current type.
            refreshList();
            cmbGeneralDiscountList.setEnabled(false);
            cmbGeneralDiscountList.setSelectedItem(null);
            cmbGeneralDiscountList.setNotNull(false);
            break;
          case 2:
            if (getAccessLevel() != 1) {
              refreshList();
              cmbGeneralDiscountList.setEnabled(true);
              cmbGeneralDiscountList.setNotNull(true);
            }
            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * The key is -1 when radio value 1 is selected, and the selected discount type otherwise. For
   * example, with prevID 3, changing the type to 4 reloads the list with 4, while picking the same
   * type again does nothing.
   */
  public void refreshList() {
    int newID = rbGeneralDiscountList.getSelectedValue() == 1 ?
        -1 :
        cmbDiscountType.getSelectedOption();

    if (prevID != newID) {
      prevID = newID;
      cmbGeneralDiscountList.refresh(prevID);
    }
  }

  protected void initialize() {
    res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");

    lblCustomer = new JLabel();
    lblCustomer.setText(res.getString("lblCustomer_Text"));
    txtCustomer = new JABSRedisplayField();
    txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblCustomer.setLabelFor(txtCustomer);

    lblDiscountType = new JLabel();
    lblDiscountType.setText(res.getString("lblDiscountType_Text"));
    // Every type change calls refreshList. With radio value 1 selected the key stays -1, so
    // nothing is reloaded.
    cmbDiscountType = PriceListPrioritiesTableModel.createDiscountTypeRBGroupModel().createComboBox();
    cmbDiscountType.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    cmbDiscountType.setNotNull(true);
    cmbDiscountType.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        refreshList();
      }

    });
    lblDiscountType.setLabelFor(cmbDiscountType);

    rbGeneralDiscountList = new GeneralSpecificOrGeneralPriceListRBBtnGroup().createABSRBBtnGroup();
    rbGeneralDiscountList.addPropertyChangeListener(new GeneralDiscountListListener());
    JLabel lblDiscountList = new JLabel(res.getString("titleGeneral_Discount_List"));
    cmbGeneralDiscountList = GeneralDiscountListComboBox.createComboBox();
    cmbGeneralDiscountList.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblDiscountList.setLabelFor(cmbGeneralDiscountList);

    lblPriority = new JLabel();
    lblPriority.setText(res.getString("lblPriority_Text"));
    spPriority = new JABSSpinField();
    // This range keeps the short cast in mapScreenToObject safe and includes the value 1 that
    // validateObject treats specially.
    spPriority.setMinMaxValues(1, 99);
    spPriority.setNotNull(true);
    lblPriority.setLabelFor(spPriority);

    lblDateActive = new JLabel();
    lblDateActive.setText(res.getString("lblDateActive_Text"));
    dfDateActive = new JABSDateField();
    dfDateActive.setNotNull(true);
    lblDateActive.setLabelFor(dfDateActive);

    lblDateInactive = new JLabel();
    lblDateInactive.setText(res.getString("lblDateInactive_Text"));
    dfDateInactive = new JABSDateField();
    dfDateInactive.setNotNull(true);
    dfDateInactive.setEndDateField();
    lblDateInactive.setLabelFor(dfDateInactive);
  }

  /**
   * initialize must run first, because the layout adds the widgets it creates. The rows run from 1
   * to 7. The two radio buttons take rows 3 and 4, with the list combo beside the second button.
   */
  protected void jbInit() {
    initialize();

    ABSGridBagPanel mainPanel = new ABSGridBagPanel();

    mainPanel.addComponent(lblCustomer, 1, 1);
    mainPanel.addFilledComponent(txtCustomer, 1, 2, 2, 1, GridBagConstraints.HORIZONTAL);

    mainPanel.addComponent(lblDiscountType, 2, 1);
    mainPanel.addComponent(cmbDiscountType, 2, 2, 2, 1);

    mainPanel.addComponent(rbGeneralDiscountList.getRBButton(1), 3, 2, 2, 1);
    mainPanel.addComponent(rbGeneralDiscountList.getRBButton(2), 4, 2, 1, 1);
    mainPanel.addComponent(cmbGeneralDiscountList, 4, 3, 1, 1);

    mainPanel.addComponent(lblPriority, 5, 1);
    mainPanel.addComponent(spPriority, 5, 2);

    mainPanel.addComponent(lblDateActive, 6, 1);
    mainPanel.addComponent(dfDateActive, 6, 2, 2, 1);
    mainPanel.addComponent(lblDateInactive, 7, 1);
    mainPanel.addComponent(dfDateInactive, 7, 2, 2, 1);

    setLayout(new BorderLayout());
    add(mainPanel, BorderLayout.WEST);
  }

  protected boolean validateObject() {
    // The base checks run first. The first failing check shows one error dialog and stops
    // validation.
    if (!super.validateObject()) return false;

    // Equal dates pass. Only an active date later than the inactive date is rejected.
    if (dfDateActive.getSQLDate().compareTo(dfDateInactive.getSQLDate()) > 0) {
      JOptionPane.showMessageDialog(this, res.getString("msgDate_inactive_should"), res.getString("msgError"),
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }

    int priceType = cmbDiscountType.getSelectedOption();
    // Example: if the selected option is 1 and its setting is true, a customer-specific entry must
    // have priority 1, and an entry using a general list must have a priority from 2 to 99. A null
    // or false setting allows any priority.
    Boolean setting = (Boolean)copyPricesSettings.get(priceType);
    if (setting != null && setting.booleanValue()) {
      // customer specific должно иметь приоритет 1
      if (rbGeneralDiscountList.getSelectedValue() == 1 &&
          spPriority.getIntValue() != 1) {

        JOptionPane.showMessageDialog(this, res.getString("msgCustomer_specificDiscount"),
                                      res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }

      // Для общего списка приоритет должен быть больше 1
      if (rbGeneralDiscountList.getSelectedValue() == 2 &&
          spPriority.getIntValue() == 1) {

        JOptionPane.showMessageDialog(this, res.getString("msgOnly_CustomerDiscount"),
                                      res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }

    return true;
  }
}
