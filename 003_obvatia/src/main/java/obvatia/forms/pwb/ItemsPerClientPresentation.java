/*
 * Shows a customer's client together with that client's unique residential items in a grid, as a
 * display-only screen. Picking a customer loads the customer's residential settings and refreshes
 * the department and category combos. Picking a client reloads the client from the server, fills
 * in the customer field and the client details, and fills the grid with all of the client's items.
 * The select-only checkbox turns on the product combo, which narrows the grid to one product. The
 * fromClient and fromCustomer flags stop the two search-field listeners from undoing each other,
 * and initialize must build every component before addListeners and jbInit use them.
 */
package obvatia.forms.pwb;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerProdSizeFM;
import obvatia.bl.garment.Flag;
import obvatia.bl.product.Product;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientPrivatePerson;
import obvatia.bl.pwb.ClientResident;
import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.garment.FlagComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Nothing is ever saved from this screen: mapScreenToObject, create, store and remove are empty,
 * load returns null, and setSomethingChanged always passes false.
 */
public class ItemsPerClientPresentation extends JABSPresentationObject {
  /**
   * One bundle is shared by all instances and supplies the label texts and the message texts for
   * the dialogs.
   */
  static ABSResourceBundle res = ABSResourceBundle.getBundle("ItemsPerClient_Res");
  private JABSCustomerSearchField srfCustomer;
  private JABSClientSearchField srfClient;
  private DepartmentComboBox cmbDepartment;
  private JABSRedisplayField txtDepartment;
  private DepartmentRoomComboBox cmbDepartmentRoom;
  private JABSRedisplayField txtDepartmentRoom;
  private FlagComboBox cmbFlag;
  private JABSRedisplayField txtFlag;
  private JABSRedisplayDate txtFlagStartDate;
  private JCheckBox cbSelectOnly;
  private JABSProductSearchField srfProduct;
  private ProductComboBox cmbProduct;
  private ClientCategoryComboBox cmbClientCategory;
  private JABSRedisplayField txtClientCategory;
  private JABSRedisplayField txtName;
  private JABSRedisplayField txtGender;
  /**
   * Holds the ID of the last customer the customer listener handled, or -1 when there is none, so
   * that a repeated event for the same customer is ignored.
   */
  private long prevCustomerID = -1;
  /**
   * This table is optional; reloadData repopulates it only when it has been set.
   */
  private ProductInfoPerClientTable parentProductsTable;
  private ItemsClientTable itemsPerClientTable;
  /**
   * When this is true and all is false, setClientProduct fills the grid through
   * reloadGridJustForView, and the deferred startup code leaves the checkbox enabled.
   */
  private boolean justView;
  private JLabel lblCustomer;
  private JLabel lblClient;
  private JLabel lblDepartment;
  private JLabel lblRoom;
  private JLabel lblFlag_StartDate;
  private JLabel lblProduct;
  private JLabel lblCategory;
  private JLabel lblFirstName;
  private JLabel lblGender;
  /**
   * This stays true while the client listener writes into the customer field.
   */
  private boolean fromClient;
  /**
   * This stays true while the customer listener clears the client field, so that the client
   * listener returns at once instead of emptying the screen a second time.
   */
  private boolean fromCustomer;
  /**
   * When this is true, setClientProduct clears the product selection, so reloadGrid loads every
   * item of the client.
   */
  private boolean all;

  public boolean isJustView() {
    return justView;
  }

  /**
   * Turns the two search fields back on after setClientProduct has turned them off.
   */
  public void enableCustomerFieldForReadOnly() {
    srfCustomer.setEnabled(true);
    srfClient.setEnabled(true);
  }

  public void setJustView(boolean justView) {
    this.justView = justView;
  }

  /**
   * Presets the screen for a given client and optional product and locks both search fields. The
   * product combo is refreshed with the client's items before the product is selected, so the
   * product can be found in its list. Example: with product null and justView false, the checkbox
   * is cleared, the product combo is disabled and reloadGrid loads all items.
   */
  public void setClientProduct(Client client, Product product) {
    srfCustomer.setPersistentObject(client.getCustomer());
    cmbProduct.refreshPerClientForUniqueResidentialItem(client.getID());
    srfClient.setPersistentObject(client);
    cmbProduct.setSelectedItem(product);
    cbSelectOnly.setSelected(product != null);
    cmbProduct.setEnabled(product != null);
    srfCustomer.setEnabled(false);
    srfClient.setEnabled(false);
    itemsPerClientTable.setClient(client);

    // The two instanceof checks are independent, and each redisplay needs a customer already set
    // in the customer field.
    if (client instanceof ClientPrivatePerson)
      redisplay((ClientPrivatePerson) client);
    if (client instanceof ClientResident)
      redisplay((ClientResident) client);

    // Example: with all true and a product given, the combo is cleared while the checkbox stays
    // selected and the combo stays enabled, so reloadGrid finds no product and loads all items.
    if ((justView) && (!all))
      reloadGridJustForView();
    else {
      if (all) {
        cmbProduct.setSelectedItem(null);
        cbSelectOnly.setSelected(product != null);
        cmbProduct.setEnabled(product != null);
      }
      reloadGrid();
    }
  }

  /**
   * The client comes from the parent object, and po is read only for its product; a null po leaves
   * the screen as it is.
   */
  protected void mapObjectToScreen(PersistentObject po) {
    if (null == po)
      return;
    Client client = (Client) getParentObject();
    CustomerProdSizeFM cpfm = (CustomerProdSizeFM) (Object) po;
    setClientProduct(client, cpfm.getProduct());
  }

  protected void mapScreenToObject(PersistentObject po) {
  }

  /**
   * Copies the customer from the customer field onto the client held in the client field and
   * returns that client, so a client must already be selected.
   */
  Client getClient() {
    Client client = (Client) srfClient.getPersistentObject();
    client.setCustomer((Customer) srfCustomer.getPersistentObject());
    return client;
  }

  /**
   * The residential-settings result is discarded; the call serves only as a check. On failure both
   * fields are cleared and the combos are not refreshed. On success nullify empties the detail
   * fields and the grid, which the client listener then fills again.
   */
  private void actionCustomerFromClient(Customer customer) {
    try {
      ProxyAppServer.getInstance().getPWBMgr().getCustomerResidentialSettings(customer.getID());
    }
    catch (Exception e) {
      ExceptionHandler.handleWithDialog(e, res.getString("Residential_Settings"));
      srfCustomer.setPersistentObject(null);
      srfClient.setPersistentObject(null);
      return;
    }
    cmbDepartment.refresh(customer.getID());
    cmbClientCategory.refresh(customer.getID());
    cmbClientCategory.setSelectedItem(null);
    if (srfClient.getPersistentObject() != null) {
      cmbProduct.refreshPerClientForUniqueResidentialItem(((Client) srfClient.getPersistentObject()).getID());
    }
    cbSelectOnly.setEnabled(true);
    nullify();
  }

  private void addListeners() {
    srfCustomer.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        Customer customer = srfCustomer.getSelectedCustomer();
        // A null customer never takes this early return, so clearing the field is always handled
        // below.
        if ((customer != null) && (customer.getID() == prevCustomerID))
          return;
        else {
          srfCustomer.getActionCommand();
          // The ID is remembered before any server call, so a failed load is still not retried for
          // the same customer.
          prevCustomerID = customer != null ? customer.getID() : -1;
          // fromCustomer is set only around the clearing of the client, so the client listener's
          // own null handling is skipped.
          if (null == customer) {
            if (!fromClient) {
              fromCustomer = true;
              srfClient.setPersistentObject(null);
              fromCustomer = false;
            }
            srfClient.setCustomerToFilterFor(null);
            cmbProduct.removeAllItems();
            cmbProduct.setEnabled(false);
            cbSelectOnly.setEnabled(false);
          }
          else {
            CustomerResidentialSettings crs;

            try {
              // The settings are attached to the customer object; if loading fails, both fields
              // and the detail fields are reset and the listener stops.
              crs = ProxyAppServer.getInstance().getPWBMgr().getCustomerResidentialSettings(customer.getID());
              customer.setCustomerResidentialSettings(crs);
            }
            catch (Exception e) {
              ExceptionHandler.handleWithDialog(e, res.getString("Residential_Settings"));
              srfCustomer.setPersistentObject(null);
              srfClient.setPersistentObject(null);
              cmbProduct.setEnabled(false);
              nullify();
              return;
            }
            // The client search is narrowed only when the user picked the customer; when the
            // change comes from the client listener, that listener has already set the filter.
            if (!(fromClient)) {
              srfClient.setCustomerToFilterFor(customer);
            }
            cmbDepartment.refresh(customer.getID());
            cmbClientCategory.refresh(customer.getID());
            cmbClientCategory.setSelectedItem(null);
            if (srfClient.getPersistentObject() != null) {
              cmbProduct.refreshPerClientForUniqueResidentialItem(((Client) srfClient.getPersistentObject()).getID());
            }
            cbSelectOnly.setEnabled(true);
            // The product combo can be used only while the checkbox is selected.
            cmbProduct.setEnabled(cbSelectOnly.isSelected());
          }
          // Every customer change empties the redisplay fields and the grid and clears the client
          // unless it comes from the client listener, because a client shown under another
          // customer would be out of place.
          nullify();
          if (!fromClient)
            srfClient.setPersistentObject(null);
        }
      }
    });
    srfClient.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        if (fromCustomer)
          return;
        // A single date is used for both the future-activation check and the decease check.
        java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());
        srfClient.getActionCommand();
        Client client = (Client) srfClient.getPersistentObject();
        // An emptied client field clears the screen and turns off label generation.
        if (null == client) {
          nullify();
          itemsPerClientTable.enableGenLabel(false);
          return;
        }
        try {
          setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          // The client is replaced by a fresh copy from the server before any of its dates are
          // read.
          client = (Client) ProxyAppServer.getInstance().getPWBMgr().getClient(client.getID());
          // These messages are only informational and processing continues. Example: a resident
          // whose decease date equals today makes compareSQLDates return at most 0, so the
          // stopped-services message is shown.
          if (!client.isActive()) {
            if (client.getDateActive().after(currentDate))
              JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgClientActiveInFuture") + " " + client.getDateActive());
          } else { if ((client instanceof ClientResident)) {
            ClientResident cr = (ClientResident) client;
            if ((cr.getDeceseadDate() != null) && (ABSUtil.compareSQLDates(cr.getDeceseadDate(), currentDate) <= 0))
              JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgServicesStopedClient") + " " + cr.getDeceseadDate());
          }}
          // The customer is loaded by the client's customer ID through the customer manager and
          // then used for both the filter and the customer field.
          Customer cc = (Customer) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(client.getCustomer().getID(), Customer.class);

          // fromClient stays true while the customer field is set from the client, so the customer
          // listener neither narrows the client search nor clears the client. The flag is reset in
          // the finally block, also when genericLoad or actionCustomerFromClient throws.
          fromClient = true;
          srfClient.setCustomerToFilterFor(cc);
          srfCustomer.setPersistentObject(cc);
          actionCustomerFromClient(cc);
          fromClient = false;
        }
        catch (Exception e) {
          // After a failure the rest of the listener is skipped, so nothing is redisplayed. The
          // finally block still resets fromClient and the cursor.
          ExceptionHandler.handle(e);
          return;
        }
        finally {
          fromClient = false;
          setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        // The checkbox is unchecked on every client change, so the grid below always starts with
        // all items.
        cbSelectOnly.setEnabled(true);

        cbSelectOnly.setSelected(false);

        // Generating labels is allowed only while the inactive date is today or later, and it is
        // turned off again for a resident who is already deceased. A client with no inactive date
        // is allowed.
        itemsPerClientTable.enableGenLabel(client.getDateInactive() == null || !client.getDateInactive().before(new java.sql.Date(System.currentTimeMillis())));
        if (client instanceof ClientResident) {
          ClientResident cr = (ClientResident) client;
          if ((cr.getDeceseadDate() != null) && (ABSUtil.compareSQLDates(cr.getDeceseadDate(), currentDate) <= 0))
            itemsPerClientTable.enableGenLabel(false);
        }

        // Any client that is not a ClientPrivatePerson is cast to ClientResident, so clients are
        // expected to be one of these two types.
        if ((client instanceof ClientPrivatePerson))
          redisplay((ClientPrivatePerson) client);
        else {
          redisplay((ClientResident) client);
        }
        // Because the checkbox was just cleared and neither redisplay touches it, this branch runs
        // every time.
        if (!cbSelectOnly.isSelected()) {
          try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            ArrayList data = ProxyAppServer.getInstance().getPWBMgr().getAllUniqueResidentialItems(client.getID());
            itemsPerClientTable.populate(data);
          }
          catch (Exception e) {
            ExceptionHandler.handle(e);
          }
          finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
          }
        }
      }
    });
    // Checking the box only enables the product combo, and the grid changes once a product is
    // chosen. Unchecking it clears the product and reloads all items of the current client.
    cbSelectOnly.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        cmbProduct.setEnabled(cbSelectOnly.isSelected());
        if (!cbSelectOnly.isSelected()) {
          cmbProduct.setSelectedItem(null);
          Client client = (Client) srfClient.getPersistentObject();
          if (null == client)
            return;
          try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            ArrayList data = ProxyAppServer.getInstance().getPWBMgr().getAllUniqueResidentialItems(client.getID());
            itemsPerClientTable.populate(data);
          }
          catch (Exception e) {
            ExceptionHandler.handle(e);
          }
          finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
          }
        }
      }
    });
    // Events are skipped while the customer field's last action command is "focusLost". Otherwise
    // the grid is filled with the client's items for the chosen product, and nothing happens
    // without both a client and a product.
    cmbProduct.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        String actionCommand = srfCustomer.getActionCommand();
        if ("focusLost".equals(actionCommand))
          return;
        Product p = (Product) cmbProduct.getSelectedItem();
        Client client = (Client) srfClient.getPersistentObject();
        if (null == client || null == p)
          return;
        try {
          setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          ArrayList data = ProxyAppServer.getInstance().getPWBMgr().getAllUniqueResidentialItemProducts(client.getID(), p.getID());
          itemsPerClientTable.populate(data);
        }
        catch (Exception e) {
          ExceptionHandler.handle(e);
        }
        finally {
          setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
      }
    });
  }

  /**
   * With a client and a product the grid shows that product's items, with only a client it shows
   * all items, and without a client it is left untouched.
   */
  void reloadGrid() {
    Product p = (Product) cmbProduct.getSelectedItem();
    Client client = (Client) srfClient.getPersistentObject();
    if (null == client || null == p) {
      if (null != client)
        try {
          setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          ArrayList data = ProxyAppServer.getInstance().getPWBMgr().getAllUniqueResidentialItems(client.getID());
          itemsPerClientTable.populate(data);
        }
        catch (Exception e) {
          ExceptionHandler.handle(e);
        }
        finally {
          setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
      return;
    }
    try {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      ArrayList data = ProxyAppServer.getInstance().getPWBMgr().getAllUniqueResidentialItemProducts(client.getID(), p.getID());
      itemsPerClientTable.populate(data);
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
    }
    finally {
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
  }

  /**
   * The parent products table, when present, is refreshed before the grid so that both show the
   * same server state.
   */
  void reloadData() {
    if (parentProductsTable != null)
      parentProductsTable.populate();
    reloadGrid();
  }

  /**
   * Works like reloadGrid, except that with a client but no product it queries items by client and
   * by the status ID looked up below.
   */
  void reloadGridJustForView() {
    Product p = (Product) cmbProduct.getSelectedItem();
    Client client = (Client) srfClient.getPersistentObject();
    if (null == client || null == p) {
      if (null != client) {
        long unassignedStatusID = -1;
        // If the status lookup fails, the error is handled and the query still runs with the
        // initial value of -1.
        try {
          unassignedStatusID = ProxyAppServer.getInstance().getAppServerMgr().getStatusID("UR", "20", Locale.getDefault());
        }
        catch (Exception ex) {
          ExceptionHandler.handle(ex);
        }

        try {
          setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          SelectionCriteria sc = new SelectionCriteria();
          // The condition arguments are passed exactly as shown; the query returns
          // UniqueResidentialItem rows for this client.
          sc.addCondition("client", 1, Long.valueOf(client.getID()), 9);
          sc.addCondition("status", 1, Long.valueOf(unassignedStatusID), 9);

          ArrayList uris = ProxyAppServer.getInstance().getPWBMgr().genericGetAll(sc, UniqueResidentialItem.class);

          itemsPerClientTable.populate(uris);
        }
        catch (Exception e) {
          ExceptionHandler.handle(e);
        }
        finally {
          setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
      }
      return;
    }
    try {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      ArrayList data = ProxyAppServer.getInstance().getPWBMgr().getAllUniqueResidentialItemProducts(client.getID(), p.getID());
      itemsPerClientTable.populate(data);
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
    }
    finally {
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
  }

  /**
   * Reloads the item's flags from the server and stores them on the item itself; the repaint works
   * because the grid draws from the item object. If the load fails, the handled error leaves null
   * stored as the flag list.
   */
  public void refreshAfterMaintainingFlags(UniqueResidentialItem uri) {
    ArrayList uniqueResidentialItemFlags = null;
    try {
      uniqueResidentialItemFlags = ProxyAppServer.getInstance().getPWBMgr().getAllUniqueResidentialItemFlags(uri.getID(), false);
    }
    catch (Exception ex) {
      ExceptionHandler.handle(ex);
    }
    uri.setAllUniqueResidentialItemFlags(uniqueResidentialItemFlags);
    itemsPerClientTable.repaint();
  }

  /**
   * Clears every detail field, the product, the checkbox and the grid, but not the two search
   * fields.
   */
  private void nullify() {
    cmbDepartment.setSelectedItem(null);
    txtDepartment.setText("");
    cmbDepartmentRoom.setSelectedItem(null);
    txtDepartmentRoom.setText("");
    cmbFlag.setSelectedItem(null);
    txtFlag.setText("");
    txtFlagStartDate.setText(null);
    cmbProduct.setSelectedItem(null);
    cmbClientCategory.setSelectedItem(null);
    txtClientCategory.setText(null);
    txtName.setText(null);
    txtGender.setText(null);
    cbSelectOnly.setSelected(false);
    // The cast picks the populate overload that takes a list, and the grid is emptied with null.
    itemsPerClientTable.populate((ArrayList) null);
  }

  /**
   * Requires a customer in the customer field. The department comes from the distribution point,
   * and the room fields are cleared because this client type carries no room here.
   */
  private void redisplay(ClientPrivatePerson client) {
    cmbDepartment.refresh(srfCustomer.getSelectedCustomer().getID());
    cmbDepartment.setSelectedItem(client.getDistributionPoint().getDepartment());
    // The text is the department number, padding, a bar and the description.
    txtDepartment.setText(client.getDistributionPoint().getDepartment().getNumber() + "                  |" + client.getDistributionPoint().getDepartment().getDescription());
    cmbDepartmentRoom.setSelectedItem(null);
    txtDepartmentRoom.setText("");

    cmbFlag.setSelectedItem(client.getFlag());
    Flag flag = (Flag) client.getFlag();
    // The flag is loaded again to read its description in the current language. A failure is only
    // logged, leaving the earlier flag text in place.
    if (flag != null) {
      try {
        flag = (Flag) ProxyAppServer.getInstance().getGarmentMgr().genericLoad(flag.getID(), Flag.class);
        String s = flag.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
        txtFlag.setText(flag.getCode() + "                  |" + s);
      }
      catch (Exception e) {
        ExceptionHandler.handleWithLogOnly(e, "");
      }
    }

    txtFlagStartDate.setDate((java.sql.Date) client.getFlagStartDate());
    txtName.setText(client.getFirstName());
    txtGender.setText("" + client.getGender());
  }

  /**
   * The room is optional. When it is missing, the department and room fields keep whatever they
   * held before, which is empty after nullify.
   */
  private void redisplay(ClientResident client) {
    cmbDepartment.refresh(srfCustomer.getSelectedCustomer().getID());
    if (client.getDepartmentRoom() != null) {
      cmbDepartment.setSelectedItem(client.getDepartmentRoom().getDepartment());
      if (client.getDepartmentRoom().getDepartment() != null) {
        txtDepartment.setText(client.getDepartmentRoom().getDepartment().getNumber() + "                  |" + client.getDepartmentRoom().getDepartment().getDescription());
        // The room combo is refreshed for the room's department before the room is selected, so
        // the room can be found in its list.
        cmbDepartmentRoom.refresh(client.getDepartmentRoom().getDepartment().getID());
      }
      cmbDepartmentRoom.setSelectedItem(client.getDepartmentRoom());
      txtDepartmentRoom.setText(client.getDepartmentRoom().getRoomNumber());
    }

    cmbFlag.setSelectedItem(client.getFlag());
    Flag flag = (Flag) client.getFlag();
    if (flag != null) {
      try {
        flag = (Flag) ProxyAppServer.getInstance().getGarmentMgr().genericLoad(flag.getID(), Flag.class);
        DescriptionObject dObj = flag.getDescription(ABSSettings.getCurrentLanguage());
        // The description is null when the flag has none for the current language.
        txtFlag.setText(flag.getCode(), dObj == null ? null : dObj.getDescription());
      }
      catch (Exception e) {
        ExceptionHandler.handleWithLogOnly(e, "Error");
      }
    }

    txtFlagStartDate.setDate((java.sql.Date) client.getFlagStartDate());

    // The category combo is refreshed for the current customer before the client's category is
    // selected.
    cmbClientCategory.refresh(srfCustomer.getSelectedCustomer().getID());
    cmbClientCategory.setSelectedItem(client.getClientCategory());
    if (null != client.getClientCategory()) {
      txtClientCategory.setText(client.getClientCategory().getCategoryCode() + "                  |" + client.getClientCategory().getDescription());
    }

    txtName.setText(client.getFirstName());
    txtGender.setText("" + client.getGender());

  }

  /**
   * Builds every component and then attaches the listeners. If the module check fails, the error
   * is handled and the customer field is built without the internal-process filter.
   */
  protected void initialize() {
    boolean hasINTERNALCALC = false;
    try {
      hasINTERNALCALC = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC");
    }
    catch (Exception ex) {
      ExceptionHandler.handle(ex);
    }

    lblCustomer = new JLabel(res.getString("lblCustomer_txt"));
    lblClient = new JLabel(res.getString("lblClient_txt"));
    lblDepartment = new JLabel(res.getString("lblDepartment_txt"));
    lblRoom = new JLabel(res.getString("lblRoom_txt"));
    lblFlag_StartDate = new JLabel(res.getString("lblFlag_StartDate_txt"));
    lblProduct = new JLabel(res.getString("lblProduct_txt"));
    lblCategory = new JLabel(res.getString("lblCategory_txt"));
    lblFirstName = new JLabel(res.getString("lblFirstName_txt"));
    lblGender = new JLabel(res.getString("lblGender_txt"));

    srfCustomer = new JABSCustomerSearchField();
    srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfCustomer.setNotNull(true);
    srfCustomer.setFilterForDefaultBU(false);
    srfCustomer.setFilterForBusinessUnit(true);
    srfCustomer.setCalledFromMainFrame(true);
    srfCustomer.setRememberLastCustomer(true);
    // Only with the INTERNALCALC module does the customer search also filter on the current
    // business unit's ID.
    if(hasINTERNALCALC)
      srfCustomer.setFilterCustActivitiesInternalProcessBU(ABSSettings.getCurrentBusinessUnit().getID());
    srfCustomer.setFilterForPWB(Boolean.TRUE);

    srfClient = new JABSClientSearchField();
    srfClient.setNotNull(true);
    srfClient.setFilterForActive(false);
    srfClient.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbDepartment = DepartmentComboBox.createComboBox();
    cmbDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    txtDepartment = new JABSRedisplayField();
    txtDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    cmbDepartmentRoom = DepartmentRoomComboBox.createComboBox();
    cmbDepartmentRoom.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    txtDepartmentRoom = new JABSRedisplayField();
    txtDepartmentRoom.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

    cmbFlag = FlagComboBox.createComboBox();
    // The argument 4 is passed to refresh as it stands.
    cmbFlag.refresh(4);
    cmbFlag.setPreferredSize(ABSGridBagPanel.DIMENSION_170);
    txtFlag = new JABSRedisplayField();
    txtFlag.setPreferredSize(ABSGridBagPanel.DIMENSION_170);
    txtFlagStartDate = new JABSRedisplayDate(JTextField.RIGHT);
    txtFlagStartDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

    cbSelectOnly = new JCheckBox();
    cbSelectOnly.setText(res.getString("cbSelectOnly_txt"));

    cmbProduct = ProductComboBox.createComboBox();
    cmbProduct.setPreferredSize(new java.awt.Dimension(190, ABSGridBagPanel.MEDIUM_2_FIELD.height));

    cmbClientCategory = ClientCategoryComboBox.createComboBox();
    cmbClientCategory.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    txtClientCategory = new JABSRedisplayField();
    txtClientCategory.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    txtName = new JABSRedisplayField();
    txtName.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    txtGender = new JABSRedisplayField();
    txtGender.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

    // The print header has two rows, customer number and name, then client number and name, with
    // blank values when a field is empty.
    itemsPerClientTable = new ItemsClientTable(this) {
          public ArrayList getHeaderForPrint() {
            ArrayList header = new ArrayList();
            Customer cust = srfCustomer.getPersistentObject() == null ? null : (Customer) srfCustomer.getPersistentObject();
            Client client = srfClient.getPersistentObject() == null ? null : (Client) srfClient.getPersistentObject();
            String custStr1 = cust != null ? "" + cust.getNumber() : "";
            String custStr2 = cust != null ? "" + cust.getName() : "";

            String clientStr1 = client != null ? "" + client.getClientNumber() : "";
            String clientStr2 = client != null ? client.getName() : "";
            header.add(new ABSPrintGridHeaderRow(res.getString("lblCustomer_txt"), " : " + custStr1 + " " + custStr2));
            header.add(new ABSPrintGridHeaderRow(res.getString("lblClient_txt"), " : " + clientStr1 + " " + clientStr2));
            return header;
          }
        };
    // Listeners are attached only after every component they reference exists.
    addListeners();
    // This starts the product combo with no selection.
    cmbProduct.setSelectedItem(null);
  }

  /**
   * The labels and read-only fields go into one grid panel. The combos are built but not placed,
   * apart from the product combo, and they serve only as the selection state that nullify and the
   * redisplays keep.
   */
  protected void jbInit() {
    initialize();
    ABSGridBagPanel panel = new ABSGridBagPanel();
    panel.addComponent(lblCustomer, 1, 1);
    panel.addComponent(lblClient, 2, 1);
    panel.addComponent(lblDepartment, 3, 1);
    panel.addComponent(lblRoom, 4, 1);
    panel.addComponent(lblFlag_StartDate, 5, 1);
    panel.addComponent(lblProduct, 6, 1);

    panel.addComponent(srfCustomer, 1, 2, 3, 1);
    panel.addComponent(srfClient, 2, 2, 3, 1);
    panel.addComponent(txtDepartment, 3, 2, 3, 1);
    panel.addComponent(txtDepartmentRoom, 4, 2, 2, 1);
    panel.addComponent(txtFlag, 5, 2, 2, 1);
    panel.addComponent(cbSelectOnly, 6, 2);

    panel.addComponent(cmbProduct, 6, 3, 2, 1);
    panel.addComponent(txtFlagStartDate, 5, 4);

    panel.addComponent(lblCategory, 1, 5);
    panel.addComponent(lblFirstName, 2, 5);
    panel.addComponent(lblGender, 3, 5);

    panel.addComponent(txtClientCategory, 1, 6);
    panel.addComponent(txtName, 2, 6);
    panel.addComponent(txtGender, 3, 6);

    // Runs later on the event dispatch thread, so these enabled states are applied after the
    // events already queued. The combos stay disabled, and the checkbox is enabled only in view
    // mode.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        cmbDepartment.setEnabled(false);
        cmbDepartmentRoom.setEnabled(false);
        cmbFlag.setEnabled(false);
        cmbClientCategory.setEnabled(false);
        cmbProduct.setEnabled(false);
        if (justView) {
          cbSelectOnly.setEnabled(true);
          cbSelectOnly.setSelected(false);
        }
        else
          cbSelectOnly.setEnabled(false);
      }
    });

    // Putting the form on the west of a north panel keeps it at its preferred width, while the
    // item table fills the center.
    this.setLayout(new BorderLayout());
    JPanel p = new JPanel(new BorderLayout());
    p.add(panel, BorderLayout.WEST);
    this.add(p, BorderLayout.NORTH);
    this.add(itemsPerClientTable);
  }

  public void create() throws Exception {
  }

  public PersistentObject load(long id) throws Exception {
    return null;
  }

  public void remove() throws Exception {
  }

  /**
   * The argument is ignored, so the screen never reports unsaved changes.
   */
  public void setSomethingChanged(boolean b) {
    super.setSomethingChanged(false);
  }

  public void store() throws Exception {

  }

  public void setAll(boolean all) {
    this.all = all;
  }

  public void setParentProductsTable(ProductInfoPerClientTable parentProductsTable) {
    this.parentProductsTable = parentProductsTable;
  }

  public ProductInfoPerClientTable getParentProductsTable() {
    return parentProductsTable;
  }

  /**
   * Returns null while the client field is not filled.
   */
  public Client getCurrentClient() {
    if (!srfClient.isFilled())
      return null;
    return (Client) srfClient.getPersistentObject();
  }

  public Customer getCurrentCustomer() {
    if (!srfCustomer.isFilled())
      return null;
    return (Customer) srfCustomer.getPersistentObject();
  }

  /**
   * Uses only the first selected row and converts it from a view row to a model row before reading
   * the object. It writes the item back, refreshes the grid and selects the same view row again.
   * At least one row must be selected, and it returns true even when the update fails.
   */
  boolean actionPutFlagtoAllSelectedGarments() {
    int[] selected = this.itemsPerClientTable.getTable().getSelectedRows();
    int row = itemsPerClientTable.getTable().convertViewRowToModelRow(selected[0]);
    Object obj = this.itemsPerClientTable.getTableModel().getObjectAt(row);
    if (obj instanceof UniqueResidentialItem) {
      UniqueResidentialItem ui = (UniqueResidentialItem) obj;
      try {
        itemsPerClientTable.getTableModel().updateObject(row, ui);
        this.itemsPerClientTable.refreshGridFromParent();
        this.itemsPerClientTable.getTable().setRowSelectionInterval(selected[0], selected[0]);
      } catch (Exception e) {
        ExceptionHandler.handle(e);
      }
    }
    return true;
  }

}
