/*
 * Detail form that edits a single location type: it builds labelled fields and checkboxes, copies
 * them to and from a LocationType object, validates them, and hands the object to the garment
 * manager on the application server to create, load, update or delete it. jbInit runs initialize
 * before laying out the components. mapObjectToScreen and mapScreenToObject move data between the
 * object and the widgets. An integer server setting read in initialize is shared by the
 * picking-location listener and mapObjectToScreen: while it is 0, the purchase-requisition
 * checkbox is forced on and locked whenever the type is a picking location.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.LocationType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSDescriptionsGrid;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Description: JLocationType is detail form of LocationType PO
 */
public class JLocationType extends JABSPresentationObject
{
  private ABSResourceBundle res; //resource bundle

  private JLabel lblCode;
  private JABSStringTextField txtCode;
  private JLabel lblFactoryDescription;
  private JABSStringTextField txtFactoryDescription;
  private JLabel lblDescription;
  private JABSDescriptionField txtDescription;
  private JABSCheckBox cbPickingLocation;
  private JLabel lblPickingLocation;
  private JABSCheckBox cbValueContribution;
  private JLabel lblValueContribution;
  private JLabel lblPriority;
  private JABSSpinField spPriority;
  private JLabel lblActive;
  private JABSCheckBox cbActive;
  protected JABSDescriptionsGrid descriptionsGrid;
  private JABSCheckBox cbUseForPurchReqCalculation;
  private JLabel lblUseForPurchReqCalculation;
  /**
   * Holds the ALLOWCHANGEPURCHREQCALC setting read in initialize. If the read throws, the field
   * keeps Java's default of 0, which turns on the locking of the purchase-requisition checkbox.
   */
  private int ssALLOWCHANGEPURCHREQCALC;

  /**
   * Starts with a new LocationType whose id is -1. create later overwrites that id with the value
   * the garment manager returns.
   */
  public JLocationType()
  {
    setCurrentObject(new LocationType(-1L));
  }

  /**
   * Inserts the current object through genericCreate and stores the returned id on it, so later
   * store or remove calls address the new record.
   */
  public void create() throws Exception
  {
    PersistentObject po = getCurrentObject();
    po.setID(ProxyAppServer.getInstance().getGarmentMgr().genericCreate(po));
  }

  /**
   * Fetches the location type with the given id and returns it; this method does not set it as the
   * current object.
   */
  public PersistentObject load(long id) throws Exception
  {
    PersistentObject po = ProxyAppServer.getInstance().getGarmentMgr().genericLoad(id, LocationType.class);
    return po;
  }

  public void remove() throws Exception
  {
    ProxyAppServer.getInstance().getGarmentMgr().genericDelete(getCurrentObject().getID(), LocationType.class);
  }

  public void store() throws Exception
  {
    ProxyAppServer.getInstance().getGarmentMgr().genericUpdate(getCurrentObject());
  }

  /**
   * jbInit calls this first because its layout code reads these fields directly.
   */
  protected void initialize()
  {
    res = ABSResourceBundle.getBundle("LocationType_Res");


    // set database parameters
    try {
      // A failed read is passed to ExceptionHandler instead of aborting, so the form is still
      // built.
      ssALLOWCHANGEPURCHREQCALC = ProxyAppServer.getInstance().getIntegerSettingValue("ALLOWCHANGEPURCHREQCALC");
    } catch (Exception ex) {
      ExceptionHandler.handle(ex);
    }

    lblCode = new JLabel();
    txtCode = new JABSStringTextField();
    txtCode.setNoOfChars(12);
    txtCode.setEditable(false);
    lblCode.setLabelFor(txtCode);
    lblCode.setText(res.getString("lblCode_Text"));

    lblFactoryDescription = new JLabel();
    txtFactoryDescription = new JABSStringTextField();
    txtFactoryDescription.setNoOfChars(25);
    txtFactoryDescription.setEditable(false);
    lblFactoryDescription.setLabelFor(txtFactoryDescription);
    lblFactoryDescription.setText(res.getString("lblFactoryDescription_Text"));

    lblDescription = new JLabel();
    txtDescription = new JABSDescriptionField();
    txtDescription.setNoOfChars(25);
    txtDescription.setEditable(true);
    txtDescription.setNotNull(false);
    lblDescription.setLabelFor(txtDescription);
    lblDescription.setText(res.getString("lblDescription_Text"));

    cbPickingLocation = new JABSCheckBox();
    lblPickingLocation  = new JLabel();
    cbPickingLocation.setSelected(true);
    lblPickingLocation.setText(res.getString("lblPickingLocation_Text"));
    lblPickingLocation.setLabelFor(cbPickingLocation);

    // Keeps the priority spinner and the purchase-requisition box in line with the picking flag.
    // spPriority and cbUseForPurchReqCalculation are created further down; this works because the
    // listener only fires after initialize has finished.
    cbPickingLocation.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if (cbPickingLocation.isSelected())
        {
          spPriority.setEnabled(true);
          // With the setting at 0, a picking location must count for purchase-requisition
          // calculation, so the box is ticked and locked.
          if (ssALLOWCHANGEPURCHREQCALC == 0) {
            cbUseForPurchReqCalculation.setSelected(true);
            cbUseForPurchReqCalculation.setEnabled(false);
          }
        }
        if (!cbPickingLocation.isSelected())
        {
          // Unticking asks for confirmation. Any answer other than No, including closing the
          // dialog, goes to the else branch.
          int answer = JOptionPane.showConfirmDialog(cbPickingLocation.getParent(), res.getString("msg_PickingLocation"), res.getString("msgWarning"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
          // user declined: restore the picking location flag
          if (answer == JOptionPane.NO_OPTION)
          {
            spPriority.setEnabled(true);
            cbPickingLocation.setSelected(true);
          }
          else
          {
            // On acceptance the priority is reset to 0 and frozen; with the setting at 0, the
            // purchase-requisition box becomes editable again.
            spPriority.setIntValue(0);
            spPriority.setEnabled(false);
            if (ssALLOWCHANGEPURCHREQCALC == 0) {
              cbUseForPurchReqCalculation.setEnabled(true);
            }

          }
        }
      }
    });
    
    

    cbValueContribution = new JABSCheckBox();
    lblValueContribution  = new JLabel();
    lblValueContribution.setText(res.getString("lblValueContribution_Text"));
    lblValueContribution.setLabelFor(cbValueContribution);
    cbValueContribution.setSelected(true);

    lblPriority = new JLabel();
    spPriority = new JABSSpinField();
    lblPriority.setText(res.getString("lblPriority_Text"));
    lblPriority.setLabelFor(spPriority);
    // The spinner allows 0 to 99, but validateObject accepts only 1 to 99 for a picking location,
    // so the initial 0 must be changed before such a type can be saved.
    spPriority.setIntValue(0);
    spPriority.setMinMaxValues(0,99);

    lblActive = new JLabel();
    cbActive = new JABSCheckBox();
    cbActive.setSelected(true);
    lblActive.setText(res.getString("lblActive_Text"));
    lblActive.setLabelFor(cbActive);

    descriptionsGrid = new JABSDescriptionsGrid();
    descriptionsGrid.setDescriptionLength(30);
    
    cbUseForPurchReqCalculation = new JABSCheckBox();
    lblUseForPurchReqCalculation = new JLabel();
    lblUseForPurchReqCalculation.setText(res.getString("lblUseForPurchReqCalculation"));
    lblUseForPurchReqCalculation.setLabelFor(cbUseForPurchReqCalculation);

    cbUseForPurchReqCalculation.setSelected(true);
    // Unticking purchase-requisition use only shows a warning; the unticked state is kept.
    cbUseForPurchReqCalculation.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if (!cbUseForPurchReqCalculation.isSelected())
        {
          JOptionPane.showMessageDialog(cbUseForPurchReqCalculation.getParent(), res.getString("msgChangeUseForPurchReqCalculation"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
        } 
      } 
    });

  }

  /**
   * Places one field or flag pair per row, in order: code, factory description, description,
   * picking flag with priority, value contribution, purchase-requisition flag and active flag.
   */
  protected void jbInit()
  {
    initialize();

    ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

    gridBagPanel.addComponent(lblCode, 1, 1);
    gridBagPanel.addFilledComponent(txtCode, 1, 2, 4, 1, GridBagConstraints.HORIZONTAL);

    gridBagPanel.addComponent(lblFactoryDescription, 2, 1);
    gridBagPanel.addFilledComponent(txtFactoryDescription, 2, 2, 4, 1, GridBagConstraints.HORIZONTAL);

    gridBagPanel.addComponent(lblDescription, 3, 1);
    gridBagPanel.addFilledComponent(txtDescription, 3, 2, 4, 1, GridBagConstraints.HORIZONTAL);

    gridBagPanel.addComponent(cbPickingLocation, 4, 2);
    gridBagPanel.addComponent(lblPickingLocation, 4, 4);
    gridBagPanel.addComponent(lblPriority, 4, 9);
    gridBagPanel.addComponent(spPriority, 4, 12);

    gridBagPanel.addComponent(cbValueContribution, 5, 2);
    gridBagPanel.addComponent(lblValueContribution, 5, 4);
    
    gridBagPanel.addComponent(cbUseForPurchReqCalculation, 6, 2);
    gridBagPanel.addComponent(lblUseForPurchReqCalculation, 6, 4);

    gridBagPanel.addComponent(cbActive, 7, 2);
    gridBagPanel.addComponent(lblActive, 7, 4);

    // The per-language descriptions grid is laid out only when more than one language is
    // configured.
    if (ABSSettings.getAllConfiguredLanguages().size() > 1)
      gridBagPanel.addFilledComponent(descriptionsGrid, 8, 1, 10, 7, GridBagConstraints.BOTH);

    setLayout(new BorderLayout());
    add(gridBagPanel, BorderLayout.CENTER);
  } 


  /**
   * Copies only the editable widgets into the LocationType; code and factory description are
   * read-only and are not written back.
   */
  protected void mapScreenToObject(PersistentObject po)
  {
    if (po ==null) return;
    LocationType lt= (LocationType)po;

    lt.setPickingLocation(cbPickingLocation.isSelected());
    lt.setActive(cbActive.isSelected());
    lt.setValueContribution(cbValueContribution.isSelected());
    // The grid's descriptions are set first and the current-language field is added afterwards, so
    // the field's description is applied last.
    lt.setAllDescriptions(descriptionsGrid.getAllDescriptions());
    lt.addDescription(txtDescription.getDescriptionObject ());
    lt.setPriority(spPriority.getIntValue());
    // Stores the purchase-requisition flag as an int: 1 when ticked, 0 otherwise.
    lt.setUseForPurchReqCalculation (cbUseForPurchReqCalculation.isSelected() ? 1 : 0 );

  }

  /**
   * Fills the widgets from a LocationType, then re-applies the enable rules the listeners
   * maintain, because setting a checkbox's selection in code does not go through its action
   * listener.
   */
  protected void mapObjectToScreen(PersistentObject po)
  {
    if (po==null) return;

    LocationType lt = (LocationType) po;
    txtCode.setText(lt.getCode());
    txtFactoryDescription.setText (lt.getFactoryDescription());
    txtDescription.setDescriptionObject(lt.getDescription(ABSSettings.getCurrentLanguage()));
    ArrayList foreignDesc = lt.getAllDescriptions();

    cbPickingLocation.setSelected(lt.isPickingLocation());
    cbValueContribution.setSelected(lt.isValueContribution());
    cbActive.setSelected(lt.isActive());

    if (cbPickingLocation.isSelected())
        spPriority.setEnabled(true);
    else
        spPriority.setEnabled(false);

    spPriority.setIntValue(lt.getPriority());

    descriptionsGrid.setAllDescriptions(foreignDesc);
    
    cbUseForPurchReqCalculation.setSelected((lt.isUseForPurchReqCalculation() == 1));
    
    // For example, with the setting at 0 a picking location shows the purchase-requisition box
    // disabled and a non-picking one shows it enabled. Any other setting value leaves the box
    // enabled.
    if (ssALLOWCHANGEPURCHREQCALC == 0) {
      cbUseForPurchReqCalculation.setEnabled(!cbPickingLocation.isSelected());
    } else {
      cbUseForPurchReqCalculation.setEnabled(true);
    }
  }

  /**
   * Runs the base checks, then rejects an inactive type for which existStockroomLocation reports
   * true, a picking type whose priority is outside 1 to 99 or not unique, and an empty
   * description. Each failure shows a message and returns false.
   */
  protected boolean validateObject()
  {
    if (!super.validateObject()) return false;
    
    // With no object, the server checks receive id -1 and priority 0.
    long objId = (getObject() == null) ? -1L : getObject().getID();
    int priority = (getObject() == null) ? 0 :spPriority.getIntValue();

    if (!cbActive.isSelected())
    {
      try
      {
        // This check runs only when the active box is unticked.
        boolean b = ProxyAppServer.getInstance().getGarmentMgr().existStockroomLocation(objId);
        if (b)
        {
          JOptionPane.showMessageDialog(this, res.getString("msg_Active"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
          return false;
        } 
     } catch (Exception ex)
     {
         ExceptionHandler.handle(ex);
         // A server error counts as a failed check, so nothing is saved when the lookup cannot be
         // made.
         return false;
     } 
    }

    if (cbPickingLocation.isSelected())
    {
      // For example, priority 0 with picking ticked fails here, while 5 goes on to the uniqueness
      // check.
      if ((spPriority.getIntValue()<=0)||(spPriority.getIntValue()>99))
      {
        JOptionPane.showMessageDialog(this, res.getString("msg_Priority2"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      try
      {
        // A priority that another location type holds is refused.
        boolean b = ProxyAppServer.getInstance().getGarmentMgr().isUniquePriority(objId, priority);
        if (!b)
        {
          JOptionPane.showMessageDialog(this, res.getString("msg_Priority"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
          return false;
        }
      } catch (Exception ex)
      {
        ExceptionHandler.handle(ex);
        return false;
      }
    }
    
    // Only an exactly empty string is rejected. The field was set with setNotNull(false) in
    // initialize, so emptiness is enforced here.
    if ((txtDescription.getText().equals("")))
    {
      JOptionPane.showMessageDialog(this, res.getString("msgDescription"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }

    return true;
  }

}
