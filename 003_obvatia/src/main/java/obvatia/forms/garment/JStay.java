/*
 * Shows a Stay record in a Swing form for editing. jbInit first asks the app server whether the
 * current plant has the WEARERSERVICE module. It then calls initialize to build the labels,
 * fields, checkbox and location radio group, and lays them out on a grid panel. mapObjectToScreen
 * fills the fields from a Stay, locks the number, type and factory description, and shows the rag
 * checkbox and location buttons only for matching stay types. mapScreenToObject writes
 * descriptions, the checkbox and, when the buttons are shown, the location back to the Stay.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Stay;
import obvatia.models.garment.StayTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSDescriptionsGrid;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JStay extends JABSPresentationObject {

  private ABSResourceBundle res;
  
  /**
   * Set by initializeSystemSettingsAndModules before the layout is built; it decides whether the
   * location label and buttons are placed on the panel at all. It stays false when the module
   * lookup throws.
   */
  boolean hasWEARERSERVICE = false;
  
  protected JPanel panelMain;
  protected JLabel lblTypeOfStay;
  protected JABSStringTextField txtTypeOfStay;
  protected JLabel lblStayNr;
  protected JABSNumberTextField txtStayNr;
  protected JLabel lblFactoryDescription;
  protected JABSStringTextField txtFactoryDescription;
  protected JLabel lblDescription;
  protected JABSDescriptionField txtDescription;
  protected JABSDescriptionsGrid descriptionsGrid;
  protected JABSCheckBox cbIncludedRagInBatch;
  protected JLabel lblLocation;
  protected ABSRBBtnGroup locationGroup;

  public JStay() {
    super();
    // Starts the form with an empty Stay, so a current object exists before any load.
    setCurrentObject(new Stay());
  }

  protected void mapObjectToScreen(PersistentObject po) {
    Stay stay = (Stay)po;
    this.txtTypeOfStay.setText(StayTableModel.getTypeOfStay(stay.getStayType()));
    this.txtStayNr.setValue(stay.getStayNr());
    this.txtDescription.setDescriptionObject(stay.getDescription(ABSSettings.getCurrentLanguage()));
    this.txtFactoryDescription.setText(stay.getFactoryDescription());
    ArrayList foreignDesc = (ArrayList) stay.getForeignDescriptions(ABSSettings.getCurrentLanguage());
    this.descriptionsGrid.setAllDescriptions(foreignDesc);
    this.txtStayNr.setEnabled(false);
    this.txtTypeOfStay.setEnabled(false);
    this.txtFactoryDescription.setEnabled(false);
    this.cbIncludedRagInBatch.setSelected(stay.isIncludedRagInBatch());
    // Compares display text: the checkbox shows only when the translated stay type equals the
    // bundle's Garments string, so res must already be loaded by initialize.
    if( StayTableModel.getTypeOfStay(stay.getStayType()).equals( res.getString("Garments") ) ){
      this.cbIncludedRagInBatch.setVisible( true );
    }
    else {
      this.cbIncludedRagInBatch.setVisible( false );
    }
    this.locationGroup.setSelectedValue(stay.getLocation());
    // the location buttons only have a parent when they were added to the panel
    if(locationGroup.getRBButton(1).getParent() != null) {
      // Only stay type 1 shows the location controls; for example, type 2 hides the label and all
      // four buttons together.
      boolean isLocationGroupVisible = stay.getStayType() == 1;
      lblLocation.setVisible(isLocationGroupVisible);
      locationGroup.getRBButton(1).setVisible(isLocationGroupVisible);
      locationGroup.getRBButton(2).setVisible(isLocationGroupVisible);
      locationGroup.getRBButton(3).setVisible(isLocationGroupVisible);
      locationGroup.getRBButton(4).setVisible(isLocationGroupVisible);
    }
}
  protected void mapScreenToObject(PersistentObject po) {
    Stay stay = (Stay)po;
    // The foreign descriptions from the grid are set first, then the current-language description
    // from txtDescription is added to them.
    stay.setAllDescriptions( this.descriptionsGrid.getAllDescriptions());
    stay.addDescription( this.txtDescription.getDescriptionObject() );
    stay.setIncludedRagInBatch( this.cbIncludedRagInBatch.isSelected() );
    // Location is written back only when the location buttons are laid out and shown, so hidden
    // buttons keep the stored location untouched.
    if(locationGroup.getRBButton(1).getParent() != null && locationGroup.getRBButton(1).isVisible()) {
      // The group's values are 1 to 4 from LocationRbBtnGroup, so the narrowing cast to short
      // keeps them intact.
      stay.setLocation((short)locationGroup.getSelectedValue());
    }
  }

  public PersistentObject load(long id) throws Exception {
      // Fetches the record by id through the garment manager, asking for the Stay class.
      PersistentObject po = ProxyAppServer.getInstance().getGarmentMgr().genericLoad(id, Stay.class);
      return po;
  }

  public void store() throws Exception {
      // Sends the current object to the garment manager; create and remove below are empty, so
      // this form only updates stays that already exist.
      ProxyAppServer.getInstance().getGarmentMgr().genericUpdate(getCurrentObject());
  }

  public void create() throws Exception  {
  }

  public void remove() throws Exception {
  }

  protected void initialize(){
    // Must run before the location group is built, because the LocationRbBtnGroup constructor
    // reads its option texts from res.
    res = ABSResourceBundle.getBundle("Stay_Res");
    lblTypeOfStay = new JLabel();
    lblTypeOfStay.setText(res.getString("lblTypeOfStay_Text"));
    txtTypeOfStay = new JABSStringTextField();
    txtTypeOfStay.setNoOfChars(30);
    txtTypeOfStay.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    lblTypeOfStay.setLabelFor(txtTypeOfStay);
    lblStayNr = new JLabel();
    lblStayNr.setText(res.getString("lblStayNr_Text"));
    txtStayNr = new JABSNumberTextField();
    txtStayNr.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    lblStayNr.setLabelFor(txtStayNr);
    lblFactoryDescription = new JLabel();
    lblFactoryDescription.setText(res.getString("lblFactoryDescription_Text"));
    txtFactoryDescription = new JABSStringTextField();
    txtFactoryDescription.setEditable(false);
    txtFactoryDescription.setNoOfChars(40);
    txtFactoryDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblFactoryDescription.setLabelFor(txtFactoryDescription);
    lblDescription = new JLabel();
    lblDescription.setText(res.getString("lblDescription_Text"));
    txtDescription = new JABSDescriptionField();
    txtDescription.setNoOfChars(30);
    txtDescription.setEditable(true);
    txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblDescription.setLabelFor(txtDescription);
    descriptionsGrid = new JABSDescriptionsGrid();
    cbIncludedRagInBatch = new JABSCheckBox();
    cbIncludedRagInBatch.setText(res.getString("cbIncludedRagInBatch"));

    lblLocation = new JLabel(); 
    lblLocation.setText(res.getString("lblLocation"));
    // The model defines the four options, and createABSRBBtnGroup turns it into the buttons used
    // by the layout and mapping code.
    locationGroup = new LocationRbBtnGroup().createABSRBBtnGroup();
    lblLocation.setLabelFor(locationGroup);
  }

  protected void jbInit() {
    initializeSystemSettingsAndModules();
    initialize();

    ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
    // Each label and field share a row; lineNo++ on the second component moves to the next row.
    // For example, lblTypeOfStay goes to row 1 column 1, txtTypeOfStay to row 1 column 2, and then
    // lineNo becomes 2.
    int lineNo = 1;
    gridBagPanel.addComponent(lblTypeOfStay,lineNo,1);
    gridBagPanel.addComponent(txtTypeOfStay,lineNo++,2);
    gridBagPanel.addComponent(lblStayNr,lineNo,1);
    gridBagPanel.addComponent(txtStayNr,lineNo++,2);
    gridBagPanel.addComponent(lblFactoryDescription,lineNo,1);
    gridBagPanel.addComponent(txtFactoryDescription,lineNo++,2,2,1);
    gridBagPanel.addComponent(lblDescription,lineNo,1);
    gridBagPanel.addComponent(txtDescription,lineNo++,2,2,1);
    gridBagPanel.addComponent(cbIncludedRagInBatch,lineNo++,2);
    // Places the four buttons in a 2 by 2 block: buttons 1 and 2 in columns 2 and 3 on one row,
    // buttons 3 and 4 on the next. Buttons left out here get no parent, which the mapping methods
    // check.
    if(hasWEARERSERVICE) {
      gridBagPanel.addComponent(lblLocation, lineNo, 1);
      gridBagPanel.addComponent(locationGroup.getRBButton(1), lineNo, 2);
      gridBagPanel.addComponent(locationGroup.getRBButton(2), lineNo++, 3);
      gridBagPanel.addComponent(locationGroup.getRBButton(3), lineNo, 2);
      gridBagPanel.addComponent(locationGroup.getRBButton(4), lineNo++, 3);
    }

    // The foreign-descriptions grid appears only when more than one language is configured.
    if (ABSSettings.getAllConfiguredLanguages().size() > 1) {
      gridBagPanel.addFilledComponent(descriptionsGrid,lineNo++,1,3,3,1);
    }
    this.setLayout(new BorderLayout());
    this.add(gridBagPanel, BorderLayout.CENTER);
  }

  private void initializeSystemSettingsAndModules() {
    hasWEARERSERVICE = false;
    try {
      // Looks up the module by the code of the current business unit's plant; a failure is only
      // logged and leaves the flag false.
      hasWEARERSERVICE = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"WEARERSERVICE");
    } catch(Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex,"Error");
    }
  }

  protected boolean validateObject() {
    // validate the common fields
    if (!super.validateObject()) return false;
    return true;
  }

  public JComponent getFocusedComponent(int mode) {
      // Every mode, including 2, puts the focus on txtDescription.
      switch (mode) {
          case 2  : return txtDescription;
          default : return txtDescription;
      }
  }
  /**
   * Radio model with values 1 to 4 for laundry, customer, repair and transport. It reads the outer
   * res, so it can only be created after initialize has loaded the bundle.
   */
  private class LocationRbBtnGroup extends ABSRBBtnGroupModel {

    LocationRbBtnGroup() {
      optionValues = new int[4];
      optionText = new String[4];
      optionValues[0] = 1;
      optionText[0] = res.getString("rbLocationLaundry");
      optionValues[1] = 2;
      optionText[1] = res.getString("rbLocationCustomer");
      optionValues[2] = 3;
      optionText[2] = res.getString("rbLocationRepair");
      optionValues[3] = 4;
      optionText[3] = res.getString("rbLocationTransport");
    }
  }
}
