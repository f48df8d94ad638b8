package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SafetyCheck;
import obvatia.models.delivery.TruckSafetyTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;

import javax.swing.JLabel;

/**
 * Edit form for a single SafetyCheck record: code, description, active flag and one of three
 * frequency options. All persistence goes through the billing manager's generic create, load,
 * update and delete calls.
 */
public class JTruckSafety extends JABSPresentationObject {
  ABSResourceBundle res;
  JLabel lblCode;
  JABSStringTextField txtCode;
  JLabel lblDescription;
  JABSStringTextField txtDescription;
  JLabel lblFrequency;
  ABSRBBtnGroup rbFrequency;
  JABSCheckBox cbActive;

  /**
   * The form starts with a new SafetyCheck, so create() has an object to fill and send even before
   * anything is loaded.
   */
  public JTruckSafety() {

    super();
    setCurrentObject(new SafetyCheck());
  }

  public void create() throws Exception {
    PersistentObject po = getCurrentObject();
    // The server returns the new ID, which is written back onto the current object so that later
    // store() and remove() calls target the created row.
    po.setID(ProxyAppServer.getInstance().getBillingMgr().genericCreate
             (po));
  }

  public PersistentObject load(long id) throws Exception {
    return ProxyAppServer.getInstance().getBillingMgr().genericLoad(id,
        SafetyCheck.class);
  }

  public void remove() throws Exception {
    // Deletes by the current object's ID; for an object that was never created, that is whatever
    // ID the new SafetyCheck carries.
    ProxyAppServer.getInstance().getBillingMgr().genericDelete
        (getCurrentObject().getID(), SafetyCheck.class);
  }

  public void store() throws Exception {
    ProxyAppServer.getInstance().getBillingMgr().genericUpdate(
        getCurrentObject());
  }

  /********************************************
   ** Method      : initialize
   ** Objectif : Création et Initialisation de tous les controls (sauf gridbagpanel)
   ** Paramètres  : none
   ** Retourne    : None
   ********************************************/

  protected void initialize() {
    res = ABSResourceBundle.getBundle("Truck_Res");
//   Code Champs Texte
    lblCode = new JLabel();
    lblCode.setText(res.getString("lblCode"));
    txtCode = new JABSStringTextField();
    txtCode.setNotNull(true);
    txtCode.setNoOfChars(6);
    txtCode.setUppercase(true);
    txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    lblCode.setLabelFor(txtCode);
//   Description Champs Texte
    lblDescription = new JLabel();
    lblDescription.setText(res.getString("lblDescription_Text"));
    txtDescription = new JABSStringTextField();
    txtDescription.setNotNull(true);
    txtDescription.setNoOfChars(60);
    txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblDescription.setLabelFor(txtDescription);
    // Active
    cbActive = new JABSCheckBox();
    cbActive.setText(res.getString("lblActive"));
    cbActive.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    // Frequency
    lblFrequency=new JLabel();
    lblFrequency.setText(res.getString("lblFrequency"));
    // The radio group model reads the res field, so res must be set first; its constructor also
    // loads the bundle itself if res is still null.
    rbFrequency=new FrequenciesRadioBtnGroup().createABSRBBtnGroup();
    lblFrequency.setLabelFor(rbFrequency);
  }

  /********************************************
   ** Method      : mapScreenToObject()
   ** Objectif    : Pour chaque champ gridbag panel positionner la valeur
   ** correspondante dans l'objet SafetyCheck - code, description,
   ** actif et fréquence
   ** Paramètres  : objet SafetyCheck
   ********************************************/
  protected void mapScreenToObject(PersistentObject po) {
    // The cast assumes the form only ever handles SafetyCheck objects; any other PersistentObject
    // throws ClassCastException.
    SafetyCheck s = (SafetyCheck) po;
    s.setCode(txtCode.getText());
    s.setDescription(txtDescription.getText());
    s.setActive(cbActive.isSelected());
    // Saves the selected option value, 0 to 2, from optionValues, not the button index or the
    // label text.
    s.setFrequency(rbFrequency.getSelectedValue());
  }

  /**********************************************
   ** Method      : mapObjectToScreen()
   ** Objectif    : Pour chaque champ du gridbag panel, positionner la valeur
   ** de l'objet SafetyCheck - code, description, fréquence et actif
   ** Paramètres  : objet SafetyCheck
   *********************************************/
  protected void mapObjectToScreen(PersistentObject po) {
    SafetyCheck s = (SafetyCheck) po;
    txtCode.setText(s.getCode());
    txtDescription.setText(s.getDescription());
    // The frequency is matched against the option values 0, 1 and 2, so a stored value outside
    // that range has no matching button.
    rbFrequency.setSelectedValue(s.getFrequency());
    cbActive.setSelected(s.isActive());
  }

  /********************************************
   ** Method      : jbInit()
   ** Paramètres  : none
   ** Objectif     : Creation et placement de tous les Gridbag components
   ** Le fond du panel est un BorderLayout Layout
   ********************************************/
  protected void jbInit() {
    // Controls must exist before they are placed, so initialize() has to run first.
    initialize();
    ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
    // première Rangée: (1, 1) et (1, 2), avec (1, 3) comme espace vide pour l'alignement.
    gridBagPanel.addComponent(lblCode, 1, 1);
    gridBagPanel.addComponent(txtCode, 1, 2);
    JLabel lblDummy = new JLabel();
     // The blank text and MEDIUM_FIELD size give the empty cell a width, so the active box in
     // column 5 stays to the right.
     lblDummy.setText("             ");
     lblDummy.setVisible(true);
     lblDummy.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    gridBagPanel.addFilledComponent(lblDummy, 1,3,2,1,GridBagConstraints.HORIZONTAL);
    gridBagPanel.addComponent(cbActive, 1, 5);  // Position 5
    cbActive.setAlignmentX(1.0f);        // Alligner à l'extrême droite
////////////deuxième rangée: lblDescription (2, 1); txtDescription (2, 2)
    gridBagPanel.addComponent(lblDescription, 2, 1);
    // Spans columns 2 to 5 so the 60-character description lines up under the code, spacer and
    // active box.
    gridBagPanel.addFilledComponent(txtDescription, 2, 2, 4, 1,
                                    GridBagConstraints.HORIZONTAL);

////////////De 3eme à la 5eme rangée: Frequency
    gridBagPanel.addComponent(lblFrequency, 3, 1);
    // The buttons are read by index 0 to 2, so the group must have exactly the three options built
    // in FrequenciesRadioBtnGroup.
    gridBagPanel.addComponent(rbFrequency.getRBButton(0), 3, 2, 2, 1);
    gridBagPanel.addComponent(rbFrequency.getRBButton(1), 4, 2, 2, 1);
    gridBagPanel.addComponent(rbFrequency.getRBButton(2), 5, 2, 2, 1);
    setLayout(new BorderLayout());
    add(gridBagPanel, BorderLayout.CENTER);
  }

  /*********************************************
   ** Class      : private class FrequenciesRadioBtnGroup
   ** Objectif   : Présente les champs de bouton radio pour Frequency
   *********************************************/
  private class FrequenciesRadioBtnGroup
      extends ABSRBBtnGroupModel {
    FrequenciesRadioBtnGroup() {
      if (res == null)
        res = ABSResourceBundle.getBundle("Truck_Res");
      // Index i holds value i, and its label comes from the same frequency names the table model
      // shows, so the form and table agree.
      optionValues = new int[3];
      optionText = new String[3];
      optionValues[0] = 0;
      optionText[0] = TruckSafetyTableModel.getFrequencyName(res,
          0);
      optionValues[1] = 1;
      optionText[1] = TruckSafetyTableModel.getFrequencyName(res,
          1);
      optionValues[2] = 2;
      optionText[2] = TruckSafetyTableModel.getFrequencyName(res,
          2);

    } // Constructeur
  } // classe FrequenciesRadioBtnGroup

} // fin class JTruckSafety
