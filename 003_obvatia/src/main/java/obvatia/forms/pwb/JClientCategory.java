package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.pwb.ClientCategory;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Edit form for one client category of the parent customer, including its inventory rows.
 */
public class JClientCategory
    extends JABSPresentationObject {
  ABSResourceBundle res;

  private JLabel lblCustomer;
  private JABSRedisplayField txtCustomer;
  private JLabel lblCategoryCode;
  private JABSStringTextField txtCategoryCode;
  private JLabel lblDescription;
  private JABSStringTextField txtDescription;

  private ClientCategoryInventoryTable clientCategoryInventoryTable;

  public JClientCategory() {
    setCurrentObject(new ClientCategory());
  }

  /**
   * This is an abstract method that need to be overridden by the
   * class extending JABSPresentationObject. That method should copy
   * data from the properties of the parameter to the screen
   * widgets (e.g. str = po.getName(); txtName.setText(str)).
   */
  protected void mapObjectToScreen(PersistentObject po) {
    Customer customer = (Customer) getParentObject();

    // Without a parent customer, both mapping methods return early and leave the screen or object
    // untouched.
    if (customer == null) {
      return;
    }

    ClientCategory cc = (ClientCategory) po;

    txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName());
    txtCategoryCode.setText(cc.getCategoryCode());
    txtDescription.setText(cc.getDescription());
    // Amounts in the inventory table use the customer currency's invoice decimals, so the currency
    // must be fully loaded on the parent.
    clientCategoryInventoryTable.setAmountFractionDigits(customer.getCurrency().getInvoiceAmountDecimals());
    clientCategoryInventoryTable.populate(cc.getAllInventories());
  }

  /**
   * This is an abstract method that need to be overridden by the
   * class extending JABSPresentationObject. That method should copy
   * data from the screen widgets to the properties of business
   * object provided in a parameter (e.g. name = txtName.getName(); po.setName(name)).
   */
  protected void mapScreenToObject(PersistentObject po) {
    Customer customer = (Customer) getParentObject();

    if (customer == null) {
      return;
    }

    ClientCategory cc = (ClientCategory) po;
    cc.setCustomer(customer);
    cc.setCategoryCode(txtCategoryCode.getText());
    cc.setDescription(txtDescription.getText());
    // The table model's row list is assigned to the category as is, and any later edits in the
    // table can show up in the object.
    cc.setAllInventories(clientCategoryInventoryTable.getTableModel().getDataArray());
  }

  /**
   * Stores new business object on server.
   * @throws Exception thrown in case of an error
   */
  public void create() throws Exception {
    PersistentObject po = getCurrentObject();

    try {
      po.setID(ProxyAppServer.getInstance().getPWBMgr().genericCreate(po));
    }
    catch (UniqueConstrainedException ex) {
      // Only a violation naming this constraint becomes the localized duplicate-code message.
      // indexOf(...) > 0 does not match the name at position 0. Other unique violations are
      // rethrown unchanged.
      if (ex.getOriginalMessage() != null && ex.getOriginalMessage().indexOf("XAK1CLIENTCATEGORY") > 0) {
        throw new Exception(res.getString("msgCodeAlreadyExists"));
      }
      else {
        throw ex;
      }
    }
  }

  /**
   * Loads data on server for the current business object.
   * @param id ID of a business object
   * @return business object
   * @throws Exception thrown in case of an error
   */
  public PersistentObject load(long id) throws Exception {
    PersistentObject po = ProxyAppServer.getInstance().getPWBMgr().genericLoad(id, ClientCategory.class);
    return po;
  }

  /**
   * Removes data for the current business object on server.
   * @throws Exception thrown in case of an error
   */
  public void remove() throws Exception {
    ProxyAppServer.getInstance().getPWBMgr().genericDelete(getCurrentObject().getID(), ClientCategory.class);
  }

  /**
   * Stores changed properties on server.
   * @throws Exception thrown in case of an error
   */
  public void store() throws Exception {
    ProxyAppServer.getInstance().getPWBMgr().genericUpdate(getCurrentObject());
  }

  /**
   * Creates and initializes all widgets and adds them to the
   * container.
   */
  protected void initialize() {
    res = ABSResourceBundle.getBundle("ClientCategories_Res");

    lblCustomer = new JLabel();
    lblCustomer.setText(res.getString("lblCustomer_Text"));
    txtCustomer = new JABSRedisplayField();
    txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblCustomer.setLabelFor(txtCustomer);

    lblCategoryCode = new JLabel();
    lblCategoryCode.setText(res.getString("lblCategoryCode"));
    txtCategoryCode = new JABSStringTextField();
    txtCategoryCode.setNotNull(true);
    txtCategoryCode.setUppercase(true);
    txtCategoryCode.setNoOfChars(6);
    txtCategoryCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    lblCategoryCode.setLabelFor(txtCategoryCode);

    lblDescription = new JLabel();
    lblDescription.setText(res.getString("lblDescription"));
    txtDescription = new JABSDescriptionField();
    txtDescription.setNoOfChars(30);
    txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblDescription.setLabelFor(txtDescription);

    clientCategoryInventoryTable = new ClientCategoryInventoryTable(this);

    ABSGridBagPanel mainPanel = new ABSGridBagPanel();
    mainPanel.addComponent(lblCustomer, 1, 1);
    mainPanel.addComponent(txtCustomer, 1, 2);
    mainPanel.addComponent(lblCategoryCode, 2, 1);
    mainPanel.addComponent(txtCategoryCode, 2, 2);
    mainPanel.addComponent(lblDescription, 3, 1);
    mainPanel.addComponent(txtDescription, 3, 2);
    mainPanel.addFilledComponent(clientCategoryInventoryTable, 4, 1, 2, 3, 1);
    setLayout(new BorderLayout());
    add(mainPanel, BorderLayout.CENTER);
  }

  /**
   * Creates and initializes all widgets and adds them to the
   * container.
   */
  protected void jbInit() {
    initialize();
  }
}
