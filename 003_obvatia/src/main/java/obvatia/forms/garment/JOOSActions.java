/*
 * Swing form for the descriptions of one OOSAction record. It shows the record's read-only factory
 * description, an editable description in the current language, and a grid of descriptions in the
 * other languages. jbInit builds the widgets through initialize and lays them out.
 * mapObjectToScreen and mapScreenToObject copy values between the record and these widgets. load
 * and store reach the record through the application server's stock-room manager.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.OOSAction;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSDescriptionsGrid;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JOOSActions extends JABSPresentationObject {
  // this isnot a business-object -- just a
  // helper PresentationObject to facilitate
  // dealing with foreign descriptions of the OOSAction
  private ABSResourceBundle res; 

  protected JPanel panelMain;

  protected JLabel lblFactoryDescription;
  protected JABSStringTextField txtFactoryDescription;
  protected JLabel lblDescription;
  protected JABSDescriptionField txtDescription;
  protected JABSDescriptionsGrid descriptionsGrid;

  public JOOSActions() {
    // Starts with an empty OOSAction, so the form has a current object before any record is
    // loaded.
    setCurrentObject(new OOSAction());
  }

  @Override
  protected void mapObjectToScreen(PersistentObject po) {
    OOSAction oosAction = (OOSAction)po;
    // Only the entry for the active language goes into the editable field; the other languages are
    // shown in the grid below.
    txtDescription.setDescriptionObject(oosAction.getDescription(ABSSettings.getCurrentLanguage()));
    txtFactoryDescription.setText(oosAction.getFactoryDescription());
    ArrayList foreignDesc = (ArrayList)oosAction.getForeignDescriptions(ABSSettings.getCurrentLanguage());
    descriptionsGrid.setAllDescriptions(foreignDesc);
    txtFactoryDescription.setEnabled(false); // disable only after set value
  }

  @Override
  protected void mapScreenToObject(PersistentObject po) {
    OOSAction oosAction = (OOSAction)po;
    // The grid's list is applied first, and the current-language entry from the field is added to
    // it afterwards, so the saved record holds both.
    oosAction.setAllDescriptions(descriptionsGrid.getAllDescriptions());
    oosAction.addDescription(txtDescription.getDescriptionObject());
  }

  public PersistentObject load(long id) throws Exception {
    // Passing the class lets the generic load return an OOSAction, which mapObjectToScreen later
    // casts without a check.
    PersistentObject po =
        ProxyAppServer.getInstance().getStockRoomMgr().genericLoad(id,
        OOSAction.class);
    return po;
  }

  public void store () throws Exception {
    // Saves whatever object is current, so mapScreenToObject must already have copied the fields
    // into it.
    ProxyAppServer.getInstance().getStockRoomMgr().genericUpdate(getCurrentObject());
  }

  public void create () throws Exception{};
  public void remove () throws Exception {};

  protected void initialize() {
    // The label texts below are looked up in this bundle by key.
    res = ABSResourceBundle.getBundle("OOSActions_Res");

    lblFactoryDescription = new JLabel();
    lblFactoryDescription.setText(res.getString("lblFactoryDescription_Text"));

    txtFactoryDescription = new JABSStringTextField ();
    // The factory description is shown but never typed into; mapScreenToObject does not read it
    // back.
    txtFactoryDescription.setEditable(false);
    txtFactoryDescription.setNoOfChars(60);
    txtFactoryDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    // Links the label to its field, which lets assistive tools and label mnemonics target the
    // field.
    lblFactoryDescription.setLabelFor(txtFactoryDescription);

    lblDescription = new JLabel();
    lblDescription.setText(res.getString("lblDescription_Text"));

    txtDescription = new JABSDescriptionField();
    txtDescription.setNoOfChars(60);
    txtDescription.setEditable(true);
    txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    lblDescription.setLabelFor(txtDescription);

    descriptionsGrid = new JABSDescriptionsGrid();
  }

  protected void jbInit() {
    // Must run first, because the layout below adds the widgets that initialize creates.
    initialize();

    ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

    gridBagPanel.addComponent(lblFactoryDescription, 1, 1);
    gridBagPanel.addComponent(txtFactoryDescription, 1, 2, 2, 1);
    gridBagPanel.addComponent(lblDescription, 2, 1);
    gridBagPanel.addComponent(txtDescription, 2, 2, 2, 1);

    // With only one configured language there are no foreign descriptions to edit, so the grid is
    // created but never added.
    if (ABSSettings.getAllConfiguredLanguages().size() > 1) {
      gridBagPanel.addFilledComponent(descriptionsGrid, 5, 1, 3, 3, 1);
    }

    setLayout(new BorderLayout());
    add(gridBagPanel, BorderLayout.CENTER);

    }

  protected boolean validateObject() {
    // Adds no checks of its own and passes on the base class result.
    if(!super.validateObject()) {
      return false;
    }
    return true;
  }

  @Override
  public JComponent getFocusedComponent(int mode) {
    JComponent focusedComponent;
    // Every mode, including 2, puts focus on the editable description field.
    switch (mode) {
      case 2:
        focusedComponent = txtDescription;
        break;
      default:
        focusedComponent = txtDescription;
    }
    return focusedComponent;
  }
  }
