/*
 * Swing form that edits one standard-location-per-product record. The record links a stock room
 * location, a product, an optional customer, a priority, an allowed grade and optional per-size
 * rows. jbInit builds the components through initialize and lays them out; mapObjectToScreen fills
 * them from the record and its parent, and mapScreenToObject copies them back. validateObject
 * gates create or store, which send the record to the stock room manager. Fields shared across
 * these steps hold the location, the stock type found for it and the per-size rows the user
 * removed, and some radio and checkbox handlers query current stock before a change stands.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.StandardLocationPerProduct;
import obvatia.bl.garment.StandardLocationPerSize;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JStandardLocationPerProduct extends JABSPresentationObject
{
  ABSResourceBundle res;
  JLabel lblStockroom;
  JABSRedisplayField txtStockroom;
  JLabel lblRow;
  JABSRedisplayField txtRow;
  JLabel lblLocation;
  JABSRedisplayField txtLocation;
  JLabel lblArea;
  JABSRedisplayField txtArea;
  JLabel lblProduct;
  JABSProductSearchField srfProduct;
  JLabel lblType;
  ABSRBBtnGroup rbType;
  JLabel lblCustomer;
  JABSCustomerSearchField srfCustomer;
  JLabel lblPriority;
  JABSNumberTextField txtPriority;
  JABSCheckBox cbActive;
  JABSCheckBox cbDefinePerSize;
  JLabel lblUsedFor;
  ABSRBBtnGroup rbUsedFor;
  StandardLocationPerSizeTable sizesTable;
  
  /**
   * Set by mapObjectToScreen and read by almost every later handler; while it is null
   * mapScreenToObject copies nothing.
   */
  StockRoomLocation location;
  /**
   * Filled by determineStockType in mode 1. Empty or "E" means no stock type is recorded;
   * otherwise the first character is N or Y and the rest is a customer ID. validateObject compares
   * the chosen type against it.
   */
  String stockType = "";
  /**
   * Customer whose ID was parsed out of stockType; null when no stock type was found or the lookup
   * failed.
   */
  Customer customerRelated = null;
  /**
   * Used-for value captured when the record was displayed; actionUsedForChanged restores it if the
   * user cancels.
   */
  int prevUsedFor;
  /**
   * Stored per-size rows the user removed by clearing the per-size box, each flagged D; null until
   * the first removal.
   */
  ArrayList deletedSizes;

  boolean  hasWashRoomLicense;  
  JABSFaddingLabel lblStandardTruckLoad;
  JLabel lblQuantity;       
  JABSSpinField spQuantity;
  /**
   * Setting value read in initialize; only the value 1 shows the area field and selects the wider
   * first-row layout.
   */
  int useStockRoomLocationArea;

  public JStandardLocationPerProduct()
  {
    // Starts with a fresh empty record as the current object.
    setCurrentObject(new StandardLocationPerProduct());
  }

  public void create()
    throws Exception
  {
    StandardLocationPerProduct  srl = (StandardLocationPerProduct)getCurrentObject();
    if (!srl.isDefinePerSize())
    {
      // Without the per-size flag the rows are dropped, so none are sent with the new record.
      srl.setAllSizes(null);
    }
    // The manager's generic create returns the new ID, which is written back onto the record.
    srl.setID(ProxyAppServer.getInstance().getStockRoomMgr().genericCreate(srl));
  }

  public PersistentObject load(long id)
    throws Exception
  {
    // Loads by ID through the stock room manager's generic loader, naming the record class.
    PersistentObject po = ProxyAppServer.getInstance().getStockRoomMgr().genericLoad(id, StandardLocationPerProduct.class);
    return po;
  }

  public void remove()
    throws Exception
  {
  }

  public void store()
    throws Exception
  {
    StandardLocationPerProduct  srl = (StandardLocationPerProduct)getCurrentObject();
    if (deletedSizes != null)
    {
      // Removed rows go back at the front of the list with their D flag, so the generic update
      // also receives them.
      srl.getAllSizes().addAll(0, deletedSizes);
    }
    ProxyAppServer.getInstance().getStockRoomMgr().genericUpdate(srl);
  }

  protected void mapScreenToObject(PersistentObject po)
  {
    StandardLocationPerProduct  srl = (StandardLocationPerProduct)po;
    // With no location the record is left exactly as it was loaded or created.
    if (location == null)
      return;
    srl.setStockRoomLocation(location);
    srl.setProduct(srfProduct.getSelectedProduct());
    // Only type value 3 stores customer-owned; values 1 and 2 both store false and differ only in
    // whether a customer is set.
    srl.setCustomerOwned(rbType.getSelectedValue()==3);
    srl.setCustomer(srfCustomer.getSelectedCustomer());
    srl.setPriority((int)txtPriority.getValue());
    // Used-for buttons 1, 2 and 3 map to codes N, U and B; any other value, including 4, stores D.
    // mapObjectToScreen applies the reverse mapping.
    srl.setAllowedGrade(rbUsedFor.getSelectedValue()==1 ? "N" :
                        rbUsedFor.getSelectedValue()==2 ? "U" :
                        rbUsedFor.getSelectedValue()==3 ? "B" : "D");
    srl.setActive(cbActive.isSelected());
    srl.setDefinePerSize(cbDefinePerSize.isSelected());
    // The table's rows replace the record's size list, so a table emptied by the per-size checkbox
    // stores an empty list.
    srl.setAllSizes(sizesTable.getTableModel().getDataArray());
    // A hidden spinner stores 0, so a truck load is kept only where mapObjectToScreen showed the
    // field.
    srl.setStandardTruckLoad(spQuantity.isVisible()?spQuantity.getIntValue():0);
  }

  protected void mapObjectToScreen(PersistentObject po)
  {
    StandardLocationPerProduct  srl = (StandardLocationPerProduct)po;
    try
    {
      // The parent is expected to be a location; if the cast fails, the handler below takes the
      // location from the record.
      location = (StockRoomLocation)getParentObject();
    }
    catch (ClassCastException e)
    {
      // the parent is a stock room, so the location comes from the object itself
      location = srl.getStockRoomLocation();
      location.setStockRoom((StockRoom)getParentObject());
    }
    // A fresh display discards any rows removed during the previous edit.
    deletedSizes = null;
    // Without a location or stock room, the remaining fields are not filled.
    if (location==null || location.getStockRoom()==null)
      return;
    txtStockroom.setText(location.getStockRoom().getCode(), location.getStockRoom().getName());
    txtRow.setText(location.getRowCode());
    txtLocation.setText(location.getLocationCode());
    // The area is shown only when the setting equals 1, matching the layout chosen in jbInit.
    if (useStockRoomLocationArea== 1)
    {
      txtArea.setText(location.getAreaCode());
    }
    srfProduct.setPersistentObject(srl.getProduct());
    // The product can be changed only in mode 1; actionProductSelected then applies the
    // merchandise-type rules to the loaded product.
    srfProduct.setEnabled(getMode()==1);
    actionProductSelected();
    // The type is derived from the record: no customer gives 1, a customer with the owned flag
    // gives 3, otherwise 2.
    if (srl.getCustomer()!=null)
    {
      if (srl.isCustomerOwned())
      {
        rbType.setSelectedValue(3);
      }
      else
      {
        rbType.setSelectedValue(2);
      }
    }
    else
    {
      rbType.setSelectedValue(1);
    }
    srfCustomer.setPersistentObject(srl.getCustomer());
    // In mode 1 the stock type already recorded for the location may overwrite the type and
    // customer just set.
    if (getMode()==1)
    {
      determineStockType();
    }
    rbType.setEnabled(getMode()==1);
    txtPriority.setValue(srl.getPriority());
    rbUsedFor.setSelectedValue(srl.getAllowedGrade().equals("N") ? 1 :
                               srl.getAllowedGrade().equals("U")  ? 2 :
                               srl.getAllowedGrade().equals("B")  ? 3 : 4);
    // Snapshot taken after the used-for value is set, so the stock check compares against the
    // displayed value.
    prevUsedFor = rbUsedFor.getSelectedValue();
    cbActive.setSelected(srl.isActive());
    // The defect option, button 4, is enabled only when both the product and the stock room carry
    // the grade-category-defect flag.
    if (srfProduct.getSelectedProduct()!=null && srfProduct.getSelectedProduct().isUseGradeCategoryDefect() && location.getStockRoom().isUseGradecategoryDefect())
    {
      rbUsedFor.getRBButton(4).setEnabled(true);
    }
    else
    {
      rbUsedFor.getRBButton(4).setEnabled(false);
    }

    // The truck-load fields appear only with the module licence and a location type ID of 8;
    // otherwise they stay hidden.
    if (hasWashRoomLicense && location.getLocationType().getID() == 8L)
    {
      lblStandardTruckLoad.setVisible(true);
      lblQuantity.setVisible(true);
      spQuantity.setVisible(true);
      spQuantity.setIntValue(srl.getStandardTruckLoad());
    }
    else
    {
      lblStandardTruckLoad.setVisible(false);
      lblQuantity.setVisible(false);
      spQuantity.setVisible(false);
    }
    // The same location-type test switches the size table's service mode.
    sizesTable.setIsService(location.getLocationType().getID() == 8L);
    
    sizesTable.populate(srl.getAllSizes());
    // The per-size checkbox is derived from whether any rows exist, so an empty or null list shows
    // it cleared.
    if (srl.getAllSizes()!=null && !srl.getAllSizes().isEmpty())
    {
      cbDefinePerSize.setSelected(true);
    }
    else
    {
      cbDefinePerSize.setSelected(false);
    }
    // The toolbar is refreshed after the rows are loaded, so it reflects the populated table.
    sizesTable.refreshToolbar();
  }

  protected void initialize()
  {
    res = ABSResourceBundle.getBundle("StockRoomLocation_Res");

    try
    {
      // If the setting cannot be read, the fallback 0 hides the area field and keeps the shorter
      // first-row layout.
      useStockRoomLocationArea = ProxyAppServer.getInstance().getIntegerSettingValue("USESTOCKROOMLOCATIONAREA");
    }
    catch (Exception ex)
    {
      ExceptionHandler.handleWithLogOnly(ex, res.getString("Error"));
      useStockRoomLocationArea = 0;
    }

    lblStockroom = new JLabel();
    lblStockroom.setText(res.getString("lblStockroom_Text"));
    txtStockroom = new JABSRedisplayField();
    txtStockroom.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
    lblRow = new JLabel();
    lblRow.setText(res.getString("lblRow_Text1"));
    txtRow = new JABSRedisplayField();
    txtRow.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    lblRow.setLabelFor(txtRow);
    lblLocation = new JLabel();
    lblLocation.setText(res.getString("lblLocation_Text"));
    txtLocation = new JABSRedisplayField();
    txtLocation.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    lblLocation.setLabelFor(txtLocation);

    lblArea = new JLabel();
    lblArea.setText(res.getString("lblArea_Text"));
    txtArea = new JABSRedisplayField();
    txtArea.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    lblArea.setLabelFor(txtArea);

    lblProduct = new JLabel();
    lblProduct.setText(res.getString("lblProduct_Text"));
    srfProduct = new JABSProductSearchField();
    srfProduct.setType('B');
    srfProduct.setNotNull(true);
    SelectionCriteria sc = new SelectionCriteria();
    // only products that record passive stock
    sc.addCondition("recordPassiveStock", 1, "Y", 9);
    srfProduct.setAdditionalSelectionCriteria(sc);
    srfProduct.setAllowedTypesOfMerchandize(1, 3, 2, 4);
    srfProduct.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
    srfProduct.getAccessibleContext().setAccessibleName(lblProduct.getText());
    // Every product choice re-runs the merchandise-type checks in actionProductSelected.
    srfProduct.addActionListener(
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          actionProductSelected();
        }
      });
    lblType = new JLabel();
    lblType.setText(res.getString("lblType_Text"));
    rbType = new TypeRBBtnGroup().createABSRBBtnGroup();
    // The group fires property changes; TypeChangeListener turns those from rbType into
    // actionTypeSelected, which enables or clears the customer field.
    rbType.addPropertyChangeListener(new TypeChangeListener());
    lblCustomer = new JLabel();
    lblCustomer.setText(res.getString("lblCustomer_Text"));
    srfCustomer = new JABSCustomerSearchField();
    srfCustomer.setFilterForCustomerRelated(1);
    srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfCustomer.getAccessibleContext().setAccessibleName(lblCustomer.getText());
    lblPriority = new JLabel();
    lblPriority.setText(res.getString("lblPriority_Text"));
    txtPriority = new JABSNumberTextField();
    // Priority is limited to two positive digits, and validateObject still rejects values of 0 or
    // less.
    txtPriority.setNoOfChars(2);
    txtPriority.setPositive(true);
    txtPriority.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    lblPriority.setLabelFor(txtPriority);
    lblUsedFor = new JLabel();
    lblUsedFor.setText(res.getString("lblUsedFor_Text"));
    rbUsedFor = new UsedForRBBtnGroup().createABSRBBtnGroup();
    // All four used-for buttons share one handler that compares the new value with prevUsedFor.
    rbUsedFor.getRBButton(1).
      addActionListener(new ActionListener()
                        {
                          public void actionPerformed(ActionEvent e)
                          {
                            actionUsedForChanged();
                          }
                        });
    rbUsedFor.getRBButton(2).
      addActionListener(new ActionListener()
                        {
                          public void actionPerformed(ActionEvent e)
                          {
                            actionUsedForChanged();
                          }
                        });
    rbUsedFor.getRBButton(3).
      addActionListener(new ActionListener()
                        {
                          public void actionPerformed(ActionEvent e)
                          {
                            actionUsedForChanged();
                          }
                        });
    rbUsedFor.getRBButton(4).
      addActionListener(new ActionListener()
                        {
                          public void actionPerformed(ActionEvent e)
                          {
                            actionUsedForChanged();
                          }
                        });

    cbActive = new JABSCheckBox();
    cbActive.setText(res.getString("cbActive_Text"));
    cbActive.addActionListener(new java.awt.event.ActionListener()
       {
         public void actionPerformed(java.awt.event.ActionEvent e)
         {
           // Stock is checked only in mode 2 and only when the box is being cleared.
           if (getMode() == 2 && !cbActive.isSelected())
           {
             actionActiveDeselected();
           }
         }
       });
    cbDefinePerSize = new JABSCheckBox();
    cbDefinePerSize.setText(res.getString("cbDefinePerSize_Text"));
    cbDefinePerSize.addActionListener(new java.awt.event.ActionListener()
       {
         public void actionPerformed(java.awt.event.ActionEvent e)
         {
           // Clearing the per-size box while live rows exist asks for confirmation; No or Cancel
           // re-checks the box.
           if (!cbDefinePerSize.isSelected() && thereAreSizesDefined())
           {
             int ret = JOptionPane.showConfirmDialog(null, res.getString("msgThere_are_sizes"),
                                                     res.getString("Warning"), JOptionPane.YES_NO_CANCEL_OPTION);
             if (ret != JOptionPane.YES_OPTION)
             {
               cbDefinePerSize.setSelected(true);
             }
             else
             {
               ArrayList sizes = sizesTable.getTableModel().getDataArray();
               for (Iterator it = sizes.iterator(); it.hasNext(); )
               {
                 StandardLocationPerSize s = (StandardLocationPerSize)it.next();
                 if (s.getDbFlag()!= 'I')
                 {
                   s.setDbFlag('D');
                   if (deletedSizes == null)
                     deletedSizes = new ArrayList<>();
                   deletedSizes.add(s);
                 }
               }
               // The table is emptied either way, so only deletedSizes still holds the removed
               // rows.
               sizesTable.getTableModel().removeAllRows();
             }
           }
           // The table is told to refresh after every click, whether or not rows were removed.
           sizesTable.tableChanged(null);
         }
       });

    lblStandardTruckLoad = new JABSFaddingLabel();
    lblStandardTruckLoad.setText(res.getString("lblStandardTruckLoad_Text"));                                   

    lblQuantity = new JLabel();
    lblQuantity.setText(res.getString("lblQuantity_Text"));
    spQuantity = new JABSSpinField();
    // The truck load is limited to 0 through 9999.
    spQuantity.setMinMaxValues(0,9999);

    sizesTable = new StandardLocationPerSizeTable(this);
    sizesTable.setPreferredSize(new Dimension(500, 200));
  }

  protected void jbInit()
  {
    // initialize must run first: it creates every component and reads useStockRoomLocationArea,
    // which picks the layout below.
    initialize();

    ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

    gridBagPanel.addComponent(lblStockroom, 1,1);
    gridBagPanel.addComponent(txtStockroom, 1,2,1,1);

    // With the area setting, area, row and location fill columns 3 to 8; otherwise row and
    // location take columns 3 to 6 and the location field stretches.
    if (useStockRoomLocationArea == 1)
    {
      gridBagPanel.addComponent(lblArea, 1,3);
      gridBagPanel.addFilledComponent(txtArea, 1,4,1,1,GridBagConstraints.HORIZONTAL);

      gridBagPanel.addComponent(lblRow, 1,5);
      gridBagPanel.addComponent(txtRow, 1,6,1,1);

      gridBagPanel.addComponent(lblLocation, 1,7);
      gridBagPanel.addComponent(txtLocation, 1,8,1,1);
    }
    else
    {
      gridBagPanel.addComponent(lblRow, 1,3);
      gridBagPanel.addComponent(txtRow, 1,4,1,1);

      gridBagPanel.addComponent(lblLocation, 1,5);
      gridBagPanel.addFilledComponent(txtLocation, 1,6,1,1,GridBagConstraints.HORIZONTAL);
    }

    gridBagPanel.addComponent(lblProduct,   2, 1);
    gridBagPanel.addFilledComponent(srfProduct, 2, 2, 5, 1, GridBagConstraints.HORIZONTAL);
    gridBagPanel.addComponent(lblType,      3, 1);
    // The three type buttons stack in rows 3 to 5, with the customer field beside button 2.
    gridBagPanel.addComponent(rbType.getRBButton(1), 3, 2);
    gridBagPanel.addComponent(rbType.getRBButton(2), 4, 2);
    gridBagPanel.addComponent(lblCustomer,  4, 3);
    gridBagPanel.addFilledComponent(srfCustomer, 4, 4, 3, 1, GridBagConstraints.HORIZONTAL);
    gridBagPanel.addComponent(rbType.getRBButton(3), 5, 2);
    gridBagPanel.addComponent(lblPriority,  6, 1);
    gridBagPanel.addComponent(txtPriority,  6, 2);
    gridBagPanel.addComponent(lblUsedFor,   6, 3);
    gridBagPanel.addComponent(rbUsedFor.getRBButton(1), 6, 4);

    hasWashRoomLicense = false;
    try
    {
      // The module check for the current business unit's plant decides whether the defect button
      // and truck-load fields are placed at all; any failure counts as unlicensed.
      hasWashRoomLicense = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "WASHROOM");
    }
    catch (Exception ex)
    {
      hasWashRoomLicense = false;
    }
    if (hasWashRoomLicense)
    {
      gridBagPanel.addComponent(rbUsedFor.getRBButton(4), 6, 5);

      gridBagPanel.addFilledComponent(lblStandardTruckLoad, 9,1,6,1,GridBagConstraints.HORIZONTAL);
      gridBagPanel.addComponent(lblQuantity,    10, 1);
      gridBagPanel.addComponent(spQuantity,     10, 2);                                  
    }

    // Used-for buttons 1 to 3 stack in column 4 on rows 6 to 8, beside priority, active and
    // per-size.
    gridBagPanel.addComponent(rbUsedFor.getRBButton(2), 7, 4);
    gridBagPanel.addComponent(rbUsedFor.getRBButton(3), 8, 4);

    gridBagPanel.addComponent(cbActive,              7, 2);
    gridBagPanel.addComponent(cbDefinePerSize,       8, 2);

    // The form fields sit at the top and the size table takes the remaining space.
    setLayout(new BorderLayout());
    add(gridBagPanel, BorderLayout.NORTH);
    add(sizesTable, BorderLayout.CENTER);
  }

  private class TypeRBBtnGroup extends ABSRBBtnGroupModel
  {
    TypeRBBtnGroup()
    {
      // Values 1, 2 and 3 are the ones tested throughout the form: 1 has no customer and 3 is
      // customer owned.
      optionValues = new int[3];
      optionText = new String[3];

      optionValues[0] = 1;
      optionText[0] = res.getString("General_stock");
      optionValues[1] = 2;
      optionText[1] = res.getString("Customer_related");
      optionValues[2] = 3;
      optionText[2] = res.getString("Customer_owned_stock");
    }
  }

  private void actionUsedForChanged()
  {
    // The stock check runs only in mode 2.
    if (getMode() != 2)
      return;
    if ( (rbUsedFor.getSelectedValue() == 1) ||
        (rbUsedFor.getSelectedValue() == 2) ||
        (rbUsedFor.getSelectedValue() == 3) ||
        (rbUsedFor.getSelectedValue() == 4)
        )
    {
      // Clicking the value shown at load does nothing.
      if (prevUsedFor != rbUsedFor.getSelectedValue())
      {
        boolean customerOwned = rbType.getSelectedValue() == 3;
        // With no customer selected, -1 is passed as the customer ID.
        long customerID = srfCustomer.getPersistentObject()==null ? -1 :
            srfCustomer.getPersistentObject().getID();
        try
        {
          long actualStock = ProxyAppServer.getInstance().getStockRoomMgr().
            getActualStockPerStandardLocation(location.getID(), srfProduct.getSelectedProduct().getID(),
                                              customerOwned, customerID);
          // Positive stock asks for confirmation, and No or Cancel restores the value captured at
          // display.
          if (actualStock > 0)
          {
            int ret = JOptionPane.showConfirmDialog(this, res.getString("msgThere_is_actual_stock"),
                                                    res.getString("Warning"), JOptionPane.YES_NO_CANCEL_OPTION);
            if (ret != JOptionPane.YES_OPTION)
            {
              rbUsedFor.setSelectedValue(prevUsedFor);
            }
          }
        }
        catch (Exception e)
        {
          ExceptionHandler.handle(e);
        }
      }
    }
  }

  private class UsedForRBBtnGroup extends ABSRBBtnGroupModel
  {
    UsedForRBBtnGroup()
    {
      // Values 1 to 4 match the grade-code mapping in mapScreenToObject and mapObjectToScreen.
      optionValues = new int[4];
      optionText = new String[4];

      optionValues[0] = 1;
      optionText[0] = res.getString("New");
      optionValues[1] = 2;
      optionText[1] = res.getString("Used");
      optionValues[2] = 3;
      optionText[2] = res.getString("Both");
      optionValues[3] = 4;
      optionText[3] = res.getString("Defect");
      
    }

  }

  private void determineStockType()
  {
    if (getMode()==1)
    {
      customerRelated = null;
      stockType = "";
      try
      {
        // The stock type comes from the first product already on the location if there is one,
        // otherwise from the manager by location ID.
        if (location.getAllProducts()!=null && location.getAllProducts().size()>0)
        {
          stockType = ProxyAppServer.getInstance().getStockRoomMgr().
            getStandardLocationPerProductStockType((StandardLocationPerProduct)location.getAllProducts().get(0));
        }
        else
        {
          stockType = ProxyAppServer.getInstance().getStockRoomMgr().getStockType(location.getID());
        }
      }
      catch (Exception e)
      {
        ExceptionHandler.handle(e);
      }
      // Empty or "E" stops here with customerRelated still null.
      if (stockType.equals("") || stockType.equals("E"))
      {
        return;
      }

      // Everything after the first character is the customer ID, so "N42" gives 42; a failed
      // customer lookup resets stockType to empty.
      long id = Long.parseLong(stockType.substring(1));
      try
      {
        customerRelated = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getCustomerMinimalInfo(id);
      }
      catch (Exception e)
      {
        ExceptionHandler.handle(e);
        stockType = "";
        return;
      }
      // N selects type 2, and any other first letter selects type 3, both with the loaded
      // customer.
      if (stockType.substring(0,1).equals("N"))
      {
        rbType.setSelectedValue(2);
        srfCustomer.setPersistentObject(customerRelated);
      }
      else
      {
        rbType.setSelectedValue(3);
        srfCustomer.setPersistentObject(customerRelated);
      }
    }
  }

  private class TypeChangeListener implements PropertyChangeListener
  {
    public void propertyChange(PropertyChangeEvent evt)
    {
      // Only changes coming from the type group are handled.
      if (evt.getSource() == rbType)
      {
        actionTypeSelected();
      }
    }
  }

  private void actionTypeSelected()
  {
    switch (rbType.getSelectedValue())
    {
      // General stock clears the customer and makes it optional.
      case 1 :
        srfCustomer.setEnabled(false);
        srfCustomer.setNotNull(false);
        srfCustomer.setPersistentObject(null);
        break;
      // Types 2 and 3 require a customer, which can be edited only in mode 1.
      default :
        srfCustomer.setEnabled(getMode()==1);
        srfCustomer.setNotNull(true);
    }
  }

  private void actionActiveDeselected()
  {
    // Without a product there is nothing to check.
    if (srfProduct.getPersistentObject()==null)
      return;
    boolean customerOwned = rbType.getSelectedValue() == 3;
    long customerID = srfCustomer.getPersistentObject()==null ? -1 :
        srfCustomer.getPersistentObject().getID();
    try
    {
      long actualStock = ProxyAppServer.getInstance().getStockRoomMgr().
        getActualStockPerStandardLocation(location.getID(), srfProduct.getSelectedProduct().getID(),
                                          customerOwned, customerID);
      // Positive stock asks for confirmation, and No or Cancel re-checks the Active box.
      if (actualStock > 0)
      {
        int ret = JOptionPane.showConfirmDialog(this, res.getString("msgThere_is_actual_stock"),
                                                res.getString("Warning"), JOptionPane.YES_NO_CANCEL_OPTION);
        if (ret != JOptionPane.YES_OPTION)
        {
          cbActive.setSelected(true);
        }
      }
    }
    catch (Exception e)
    {
      ExceptionHandler.handle(e);
    }
  }

  public boolean thereAreSizesDefined()
  {
    // A null data array counts as no sizes, and rows flagged D do not count either.
    if (sizesTable.getTableModel().getDataArray() == null)
    {
      return false;
    }
    for (Iterator it = sizesTable.getTableModel().getDataArray().iterator(); it.hasNext(); )
    {
      StandardLocationPerSize s = (StandardLocationPerSize)it.next();
      if (s.getDbFlag() != 'D')
      {
        return true;
      }
    }
    return false;
  }

  protected boolean validateObject()
  {
    // The base checks run first, and their failure ends validation.
    boolean ret = super.validateObject();
    if (!ret)
    {
      return false;
    }
    // In mode 1 the chosen type must agree with stockType: types 2 and 3 need a matching entry for
    // the same customer, and general stock is refused when an N or Y entry exists.
    if (getMode()==1)
    {
      if (rbType.getSelectedValue() != 1)
      {
        // An empty stock type refuses types 2 and 3, including after a failed customer lookup in
        // determineStockType.
        if (stockType.equals(""))
        {
          JOptionPane.showMessageDialog(this, res.getString("msgLocation_already"),
            res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
          return false;
        }
        if (rbType.getSelectedValue() == 2)
        {
          // For example, stockType "N42" with customer 57 selected is refused and the message
          // names customer 42.
          if (stockType.substring(0,1).equals("N") &&
              srfCustomer.getPersistentObject().getID()!=customerRelated.getID())
          {
            JOptionPane.showMessageDialog(this, res.getString("msgLocation_already1") +
                  " " + customerRelated.getNumber() + " ! " +
                  res.getString("msgSelect_this_customer_"),
              res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
            return false;
          }
          // A Y entry means the location holds customer-owned stock, so customer-related is
          // refused.
          if (stockType.substring(0,1).equals("Y"))
          {
            JOptionPane.showMessageDialog(this, res.getString("msgLocation_already2") +
                                          " " + customerRelated.getNumber() + " ! " +
                                          res.getString("msgSelect_customer_owned"),
                                          res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
            return false;
          }
        }
        if (rbType.getSelectedValue() == 3)
        {
          if (stockType.substring(0,1).equals("Y") &&
              srfCustomer.getPersistentObject().getID()!=customerRelated.getID())
          {
            JOptionPane.showMessageDialog(this, res.getString("msgLocation_already2") +
                  " " + customerRelated.getNumber() + " ! " +
                  res.getString("msgSelect_this_customer_"),
              res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
            return false;
          }
          // An N entry refuses customer-owned, whatever customer is chosen.
          if (stockType.substring(0,1).equals("N"))
          {
            JOptionPane.showMessageDialog(this, res.getString("msgLocation_already1") +
                                          " " + customerRelated.getNumber() + " ! " +
                                          res.getString("msgSelect_customer"),
                                          res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
            return false;
          }
        }
      }
      else
      {
        // General stock passes when stockType is empty or starts with anything other than Y or N,
        // such as "E".
        if (!stockType.equals(""))
        {
          if (stockType.substring(0,1).equals("Y"))
          {
            JOptionPane.showMessageDialog(this, res.getString("msgLocation_already2") +
                                          " " + customerRelated.getNumber() + " ! " +
                                          res.getString("msgSelect_customer_owned"),
                                          res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
            return false;
          }
          if (stockType.substring(0,1).equals("N"))
          {
            JOptionPane.showMessageDialog(this, res.getString("msgLocation_already1") +
                                          " " + customerRelated.getNumber() + " ! " +
                                          res.getString("msgSelect_customer"),
                                          res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
            return false;
          }
        }

      }
    }
    // Checked in every mode, after the stock-type rules.
    if (txtPriority.getValue() <= 0)
    {
      JOptionPane.showMessageDialog(this, res.getString("msgPriority_should_be"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    // A checked per-size box needs at least one row not flagged D.
    if (cbDefinePerSize.isSelected() && !thereAreSizesDefined())
    {
      JOptionPane.showMessageDialog(this, res.getString("msgDefineSizes"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    return true;
  }

  public void actionProductSelected()
  {
    // A merchandise-type 4 product is cleared with an error unless the stock room's
    // isServiceEmblem flag is set.
    if (srfProduct.getSelectedProduct()!=null &&
        srfProduct.getSelectedProduct().getTypeOfMerchandise()==4 &&
        !location.getStockRoom().isServiceEmblem()
        )
    {
      JOptionPane.showMessageDialog(this, res.getString("msgStockroomNotForEmblems"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
      srfProduct.setPersistentObject(null);
    }
    // A remaining type 4 product forces type 1 and used-for 1 and disables the other choices; any
    // other product re-enables them.
    if (srfProduct.getSelectedProduct()!=null &&
        srfProduct.getSelectedProduct().getTypeOfMerchandise()==4)
    {
      rbType.setSelectedValue(1);
      rbType.getRBButton(2).setEnabled(false);
      rbType.getRBButton(3).setEnabled(false);
      rbUsedFor.setSelectedValue(1);
      rbUsedFor.getRBButton(2).setEnabled(false);
      rbUsedFor.getRBButton(3).setEnabled(false);
      rbUsedFor.getRBButton(4).setEnabled(false);
    }
    else
    {
      rbType.getRBButton(2).setEnabled(true);
      rbType.getRBButton(3).setEnabled(true);
      rbUsedFor.getRBButton(2).setEnabled(true);
      rbUsedFor.getRBButton(3).setEnabled(true);
      // Button 4 is again gated by both the product's and the stock room's defect flags, as in
      // mapObjectToScreen.
      if (srfProduct.getSelectedProduct()!=null && srfProduct.getSelectedProduct().isUseGradeCategoryDefect() && location.getStockRoom().isUseGradecategoryDefect())
      {
        rbUsedFor.getRBButton(4).setEnabled(true);
      }
      else
      {
        rbUsedFor.getRBButton(4).setEnabled(false);
      }
    }
  }
}
