/*
 * Detail form for one location-type assignment of a stockroom: a LocationTypePerStockroom whose
 * parent object is the StockRoom being edited. The user picks a location type from a combo box,
 * and its picking, value-contribution, priority and purchase-requisition values are copied onto
 * checkboxes and a spinner. mapObjectToScreen always leaves those widgets disabled, so only the
 * type and the default flag are chosen by hand. mapScreenToObject writes these values and the
 * parent stockroom into the object, and create and store pass it, with the parent id, to the
 * stockroom manager. load finds the record through the parent id held by the surrounding dialog's
 * table.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.LocationType;
import obvatia.bl.garment.LocationTypePerStockroom;
import obvatia.bl.garment.StockRoom;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JLocationTypeStockroom extends JABSPresentationObject
{
  private ABSResourceBundle res; //resource bundle
  private JLabel lblCode;
  private JABSStringTextField txtCode;
  private JLabel lblBU;
  private JABSStringTextField txtBU;
  private JLabel lblDescription;
  private JABSDescriptionField txtDescription;
  private JABSCheckBox cbPickingLocation;
  private JLabel lblPickingLocation;
  private JABSCheckBox cbValueContribution;
  private JLabel lblValueContribution;
  private JLabel lblPriority;
  private JABSSpinField spPriority;
  private JABSCheckBox cbDefaultLocation;
  private JLabel lblDefaultLocation;
  /**
   * Package-visible, unlike the other widgets. Its action listener copies the chosen type's flags
   * onto the read-only widgets below.
   */
  LocationTypeComboBox cmbLocationType;
  private JABSCheckBox cbUseForPurchReqCalculation;
  private JLabel lblUseForPurchReqCalculation;

  public JLocationTypeStockroom()
  {
    //set default seetings for the current object
    setCurrentObject(new LocationTypePerStockroom(-1L));
  }

  /**
   * create and store both call insertUpdateLocationType with the parent stockroom's id. They
   * differ only in the third argument, true here and false in store; here the returned id is set
   * on the object.
   */
  public void create() throws Exception
  {
    PersistentObject po = getCurrentObject();
    po.setID(ProxyAppServer.getInstance().getStockRoomMgr().insertUpdateLocationType(po, 
                                                                                     getParentObject().getID(),
                                                                                     true, false));
  }

  /**
   * Requires the form to sit in a JDataEntryDialog whose table panel is a
   * LocationTypesStockroomTable; otherwise the casts throw ClassCastException. The table supplies
   * the stockroom id, used together with the given record id.
   */
  public PersistentObject load(long id) throws Exception
  {
    JDataEntryDialog parent = (JDataEntryDialog) getParentDataEntryForm();
    LocationTypesStockroomTable stockTable = (LocationTypesStockroomTable) parent.getTablePanel();
    PersistentObject po = ProxyAppServer.getInstance().getStockRoomMgr().getLocationTypeStockroom(stockTable.getParentID(), id);
    return po;
  }

  public void remove() throws Exception
  {
  }

  public void store() throws Exception
  {
    ProxyAppServer.getInstance().getStockRoomMgr().insertUpdateLocationType(getCurrentObject(), 
                                                                            getParentObject().getID(), 
                                                                            false, false);
  }

  /**
   * The combo listener refers to checkboxes and a spinner created after it, which works because it
   * only fires once initialize is done.
   */
  protected void initialize()
  {
    res = ABSResourceBundle.getBundle("StockRoom_Res");

    lblCode = new JLabel();

    txtCode = new JABSStringTextField();
    txtCode.setNoOfChars(12);
    txtCode.setEditable(false);
    txtCode.setEnabled(false);
    lblCode.setLabelFor(txtCode);
    lblCode.setText(res.getString("Stockroom"));

    lblBU = new JLabel();

    txtBU = new JABSDescriptionField();
    txtBU.setNoOfChars(25);
    txtBU.setEditable(false);
    txtBU.setEnabled(false);
    txtBU.setNotNull(false);
    lblBU.setLabelFor(txtBU);
    lblBU.setText(res.getString("lblBusinessUnit_Text"));

    lblDescription = new JLabel();

    cmbLocationType = LocationTypeComboBox.createComboBox();
    lblDescription.setLabelFor(cmbLocationType);
    lblDescription.setText(res.getString("titleLocationTypes"));
    cmbLocationType.setNotNull(true);
    cmbLocationType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    
    cmbLocationType.addActionListener(new ActionListener ()
    {
      public void actionPerformed(ActionEvent e)
      {
        LocationType ltst = (LocationType)cmbLocationType.getSelectedItem();
        // A null selection leaves the widgets unchanged.
        if (ltst !=null)
        {
          cbPickingLocation.setSelected(ltst.isPickingLocation());
          cbValueContribution.setSelected(ltst.isValueContribution());
          spPriority.setIntValue(ltst.getPriority());
          cbUseForPurchReqCalculation.setSelected(ltst.isUseForPurchReqCalculation() == 1);
        }
      }
    });

    lblPriority = new JLabel();
    spPriority = new JABSSpinField();
    lblPriority.setText(res.getString("Priority"));
    lblPriority.setLabelFor(spPriority);

    cbDefaultLocation  = new JABSCheckBox();
    lblDefaultLocation  = new JLabel();
    lblDefaultLocation.setText(res.getString("Default"));
    lblDefaultLocation.setLabelFor(cbDefaultLocation);

    cbPickingLocation = new JABSCheckBox();
    lblPickingLocation  = new JLabel();
    lblPickingLocation.setText(res.getString("Picking_location"));
    lblPickingLocation.setLabelFor(cbPickingLocation);

    cbValueContribution = new JABSCheckBox();
    lblValueContribution  = new JLabel();
    lblValueContribution.setText(res.getString("lblValueContribution"));
    lblValueContribution.setLabelFor(cbValueContribution);
    
    cbUseForPurchReqCalculation = new JABSCheckBox();
    lblUseForPurchReqCalculation = new JLabel();
    lblUseForPurchReqCalculation.setText(res.getString("lblUseForPurchReqCalculation"));
    lblUseForPurchReqCalculation.setLabelFor(cbUseForPurchReqCalculation);

    cbUseForPurchReqCalculation.setSelected(true);    
  }

  /**
   * initialize runs first so every component exists before it is placed.
   */
  protected void jbInit()
  {
    initialize();

    ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
    gridBagPanel.addComponent(lblCode, 1, 1);
    gridBagPanel.addFilledComponent(txtCode, 1, 2, 4, 1,GridBagConstraints.HORIZONTAL);
    gridBagPanel.addComponent(lblBU, 2, 1);
    gridBagPanel.addFilledComponent(txtBU, 2, 2, 4, 1,GridBagConstraints.HORIZONTAL);
    gridBagPanel.addComponent(lblDescription, 3, 1);
    gridBagPanel.addComponent(cmbLocationType, 3, 2,4,1);
    gridBagPanel.addComponent(cbDefaultLocation, 4, 2);
    gridBagPanel.addComponent(lblDefaultLocation, 4, 4);
    gridBagPanel.addComponent(lblPriority, 4, 9);
    gridBagPanel.addComponent(spPriority, 4, 12);
    gridBagPanel.addComponent(cbPickingLocation, 5, 2);
    gridBagPanel.addComponent(lblPickingLocation, 5, 4);
    gridBagPanel.addComponent(cbValueContribution, 6, 2);
    gridBagPanel.addComponent(lblValueContribution, 6, 4);
    gridBagPanel.addComponent(cbUseForPurchReqCalculation, 7, 2);
    gridBagPanel.addComponent(lblUseForPurchReqCalculation, 7, 4);

    setLayout(new BorderLayout());
    add(gridBagPanel, BorderLayout.CENTER);
  }


  /**
   * Writes the parent stockroom and the selected location type into the link. The flags come from
   * the widgets, which show either the chosen type's values or those loaded with the link.
   */
  protected void mapScreenToObject(PersistentObject po)
  {
    if (po ==null) return;
    LocationTypePerStockroom lts = (LocationTypePerStockroom)po;
    StockRoom sr = (StockRoom) getParentObject();
    lts.setStockroom (sr);
    if (cmbLocationType!=null)
    {
      LocationType lt = (LocationType)cmbLocationType.getSelectedItem();
      lts.setLocationType(lt);
    }
    lts.setDefaultLocation(cbDefaultLocation.isSelected());
    lts.setPickingLocation(cbPickingLocation.isSelected());
    lts.setValueContribution(cbValueContribution.isSelected());
    lts.setPriority(spPriority.getIntValue());
    
    lts.setUseForPurchReqCalculation(cbUseForPurchReqCalculation.isSelected() ? 1 : 0);
  }

  /**
   * Shows the stockroom and its business unit, fills the combo when the link has no type yet, then
   * either loads the link's values or, in mode 1, resets the form. In both cases every
   * type-derived widget is disabled at the end.
   */
  protected void mapObjectToScreen(PersistentObject po)
  {
    if (po==null) return;
    LocationTypePerStockroom lts = (LocationTypePerStockroom)po;
    StockRoom sr = (StockRoom) getParentObject();
    boolean hasDefault=false;

    if (sr!=null)
    {
      txtCode.setText(sr.getCode()+" | "+sr.getName());
      if (sr.getManagedByBU() != null)
        txtBU.setText(sr.getManagedByBU().getCode()+" | "+sr.getManagedByBU().getDescription());
      
      if (lts.getLocationType() ==null)
      {
        // For a stockroom with a positive id, the combo loads its candidates from the server by
        // that id. Otherwise the candidates are worked out locally from all location types.
        if (sr.getID()>0)
        {
          cmbLocationType.refreshLocationTypes(sr.getID());
        }
        else
        {
          try
          {
            ArrayList allLocationsTypes = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(null,LocationType.class);
            // offer only the location types not yet assigned to the stockroom
            if (sr.getAllLocationTypes()!=null && sr.getAllLocationTypes().size()>0)
            {
              ArrayList ltl = sr.getAllLocationTypes();
              for (Iterator it=ltl.iterator(); it.hasNext();)
              {
                LocationTypePerStockroom ltp =(LocationTypePerStockroom)it.next();
                // ArrayList.remove drops the first element equal to the assigned type, so this
                // filtering depends on LocationType.equals. A type not in the list is ignored.
                allLocationsTypes.remove (ltp.getLocationType());
              }
            }
            cmbLocationType.refreshLocationTypesArray(allLocationsTypes);
          }
          catch(Exception e)
          {
            // The failure is printed and then shown in a dialog titled with the combo's label.
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, e.toString(), lblDescription.getText(),
                                          JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    }
    // Outside mode 1, the link's own type is shown and the combo is disabled, so the type cannot
    // be changed here.
    if (getMode()!=1)
    {
      if (lts.getLocationType()!=null)
      {
        cmbLocationType.showLocationType(lts.getLocationType());      
        cmbLocationType.setSelectedItem(lts.getLocationType());
        cmbLocationType.setEnabled(false);
      }
      cbDefaultLocation.setSelected(lts.isDefaultLocation());
      // A link that is already the default cannot be unticked here; a non-default one may be made
      // default.
      if (lts.isDefaultLocation())
      {  
        cbDefaultLocation.setEnabled(false);
      } 
      else
      {
        cbDefaultLocation.setEnabled(true);
      }
      cbPickingLocation.setSelected(lts.isPickingLocation());
      cbValueContribution.setSelected(lts.isValueContribution());
      spPriority.setIntValue(lts.getPriority());
      cbUseForPurchReqCalculation.setSelected((lts.isUseForPurchReqCalculation() == 1));
    }
    else
    {
      cmbLocationType.setSelectedNullItem();
      cmbLocationType.setEnabled(true);      
      
      if (sr!=null && sr.getAllLocationTypes()!=null && sr.getAllLocationTypes().size()>0)
      {
        for (Iterator it= sr.getAllLocationTypes().iterator(); it.hasNext();)
        {
          LocationTypePerStockroom lt = (LocationTypePerStockroom) it.next();
          if (lt.isDefaultLocation())
          {
            hasDefault=true;
            break;
          }
        }
      }
      // For example, if no link on the stockroom is the default, the new one is ticked and locked.
      // If one is, the box starts unticked and editable.
      cbDefaultLocation.setSelected(!hasDefault);
      cbDefaultLocation.setEnabled(hasDefault);      
      cbPickingLocation.setSelected(false);
      cbValueContribution.setSelected(false);
      spPriority.setIntValue(0);
      cbDefaultLocation.setSelected(!hasDefault);
      cbDefaultLocation.setEnabled(hasDefault);      
      // A new link starts with purchase-requisition use ticked and the other flags cleared until a
      // type is picked.
      cbUseForPurchReqCalculation.setSelected(true);
    }
    // Whatever the mode, these widgets only mirror the location type and cannot be edited on this
    // form.
    spPriority.setEnabled(false);
    cbPickingLocation.setEnabled(false);
    cbValueContribution.setEnabled(false);
    cbUseForPurchReqCalculation.setEnabled(false);
  }
}
