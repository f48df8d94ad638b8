/*
 * Swing form for the descriptions of one OOSRestriction record. It shows the record's fixed
 * factory text, an editable description in the session language, and a grid with the descriptions
 * in other languages. jbInit calls initialize to create the widgets, then places them in a
 * grid-bag panel. mapObjectToScreen fills the widgets from the record and mapScreenToObject writes
 * them back. load and store go through the stock-room manager of the application server proxy.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.OOSRestriction;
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

public class JOOSRestrictions extends JABSPresentationObject {
  // this isnot a business-object -- just a
  // helper PresentationObject to facilitate
  // dealing with foreign descriptions of the OOSRestriction


  private ABSResourceBundle res;

  protected JPanel panelMain;

  protected JLabel lblFactoryDescription;
  protected JABSStringTextField txtFactoryDescription;
  protected JLabel lblDescription;
  protected JABSDescriptionField txtDescription;
  protected JABSDescriptionsGrid descriptionsGrid;

  public JOOSRestrictions() {
    // A fresh OOSRestriction acts as the current object until a real record is loaded.
    setCurrentObject(new OOSRestriction());
  }

  @Override
  protected void mapObjectToScreen(PersistentObject po) {
    OOSRestriction oosRestriction = (OOSRestriction)po;
    // The editable field holds only the description for the current language; the grid holds the
    // rest.
    txtDescription.setDescriptionObject(oosRestriction.getDescription(ABSSettings.getCurrentLanguage()));
    txtFactoryDescription.setText(oosRestriction.getFactoryDescription());
    ArrayList foreignDesc = (ArrayList)oosRestriction.getForeignDescriptions(ABSSettings.getCurrentLanguage());
    descriptionsGrid.setAllDescriptions(foreignDesc);
    txtFactoryDescription.setEnabled(false); // disable only after set value
  }

  @Override
  protected void mapScreenToObject(PersistentObject po) {
    OOSRestriction oosRestriction = (OOSRestriction)po;
    // First the grid's descriptions are applied, then the current-language description from the
    // field is added, so the record carries both.
    oosRestriction.setAllDescriptions(descriptionsGrid.getAllDescriptions());
    oosRestriction.addDescription(txtDescription.getDescriptionObject());
  }

  public PersistentObject load(long id) throws Exception {
    // The class argument makes the generic load produce an OOSRestriction, which mapObjectToScreen
    // casts directly.
    PersistentObject po =
        ProxyAppServer.getInstance().getStockRoomMgr().genericLoad(id,
        OOSRestriction.class);
    return po;
  }

  public void store () throws Exception {
    // Sends the current object as it stands, so mapScreenToObject has to run before this.
    ProxyAppServer.getInstance().getStockRoomMgr().genericUpdate(getCurrentObject());
  }

  public void create () throws Exception{};
  public void remove () throws Exception {};

  protected void initialize() {
    // The label texts are read from this bundle by key.
    res = ABSResourceBundle.getBundle("OOSRestrictions_Res");

    lblFactoryDescription = new JLabel();
    lblFactoryDescription.setText(res.getString("lblFactoryDescription_Text"));

    txtFactoryDescription = new JABSStringTextField ();
    // The factory text can be read but not edited, and it is never copied back into the record.
    txtFactoryDescription.setEditable(false);
    txtFactoryDescription.setNoOfChars(60);
    txtFactoryDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    // Links the label to its field, so assistive tools and label mnemonics reach the field.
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
    // Has to come first: the panel below adds the components that initialize creates.
    initialize();

    ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

    gridBagPanel.addComponent(lblFactoryDescription, 1, 1);
    gridBagPanel.addComponent(txtFactoryDescription, 1, 2, 2, 1);
    gridBagPanel.addComponent(lblDescription, 2, 1);
    gridBagPanel.addComponent(txtDescription, 2, 2, 2, 1);

    // The foreign-description grid is added only when more than one language is configured; with a
    // single language it stays off the form.
    if (ABSSettings.getAllConfiguredLanguages().size() > 1) {
      gridBagPanel.addFilledComponent(descriptionsGrid, 5, 1, 3, 3, 1);
    }

    setLayout(new BorderLayout());
    add(gridBagPanel, BorderLayout.CENTER);

    }

  protected boolean validateObject() {
    // Performs no checks beyond the base class and returns its result.
    if(!super.validateObject()) {
      return false;
    }

    return true;
  }

  @Override
  public JComponent getFocusedComponent(int mode) {
    JComponent focusedComponent;
    // Both mode 2 and all other modes focus the editable description field.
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
