package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.BatchColor;
import obvatia.models.pwb.BatchColorTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.ChangeColorAdapter;
import obvatia.swing.button.JABSColorChooserButton;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * Edit form for one BatchColor: number, description, screen colour and active flag, stored through
 * the PWB manager's generic create, load and update calls.
 */
public class JBatchColor extends JABSPresentationObject {
  private JLabel lblColorNumber;
  private JABSNumberTextField txtBatchColorNumber;
  private JLabel lblDescription;
  private JABSStringTextField txtDescription;
  private JABSColorChooserButton btnColorChooser;
  private JLabel lblColor;
  private JABSStringTextField txtColor;
  private JABSCheckBox cbActive;
  private ABSResourceBundle res;

  public JBatchColor() {
    setCurrentObject(new BatchColor());
  }

  /**
   * This is an abstract method that need to be overridden by the
   * class extending JABSPresentationObject. That method should copy
   * data from the properties of the parameter to the screen
   * widgets (e.g. str = po.getName(); txtName.setText(str)).
   */
  protected void mapObjectToScreen(PersistentObject po) {
    BatchColor batchcolor = (BatchColor) po;
    txtBatchColorNumber.setValue(batchcolor.getBatchColorNumber());
    txtDescription.setText(batchcolor.getDescription());
    String cl = batchcolor.getScreenColor();

    //Provjeravamo da li je boja zapisana, ako nije postavljamo defaultnu
    if (null != cl && 0 != cl.length()) {
      btnColorChooser.setHexadecimalColor(batchcolor.getScreenColor());
    } else {
      btnColorChooser.setColor(UIManager.getColor("Panel.background"));
    }

    // The preview field is tinted after the button colour is settled, so it always matches
    // whichever branch ran above.
    txtColor.setBackground(btnColorChooser.getColor());
    // In modes 1 and 4 the number loaded from the object is replaced by a proposed next number. If
    // the form has no parent dialog, -1 is written, which the positive-only check on the field
    // rejects.
    if (getMode() == 1 || getMode() == 4) {
      int m = getFirstAvailableSequenceNumber();
      txtBatchColorNumber.setValue(m);
    }
    cbActive.setSelected(batchcolor.isActive());
  }

  /**
   * This is an abstract method that need to be overridden by the
   * class extending JABSPresentationObject. That method should copy
   * data from the screen widgets to the properties of business
   * object provided in a parameter (e.g. name = txtName.getName(); po.setName(name)).
   */
  protected void mapScreenToObject(PersistentObject po) {
    BatchColor batchcolor = (BatchColor) po;
    // The field's value is narrowed to int, so a value beyond the int range wraps instead of being
    // stored as entered.
    batchcolor.setBatchColorNumber((int) txtBatchColorNumber.getValue());
    batchcolor.setDescription(txtDescription.getText());
    // The colour is always written from the button, so a record that had no colour gets the
    // default panel background saved in hex once it is stored.
    batchcolor.setScreenColor(btnColorChooser.getHexadecimalColor());
    batchcolor.setActive(cbActive.isSelected());
  }

  /**
   * Loads data on server for the current business object.
   * @param oID ID of a business object
   * @return business object
   * @throws Exception thrown in case of an error
   */
  public PersistentObject load(long oID) throws Exception {
    return ProxyAppServer.getInstance().getPWBMgr().genericLoad(oID, BatchColor.class);
  }

  /**
   * Stores changed properties on server.
   * @throws Exception thrown in case of an error
   */
  public void store() throws Exception {
    ProxyAppServer.getInstance().getPWBMgr().genericUpdate(getCurrentObject());
  }

  /**
   * Stores new business object on server.
   * @throws Exception thrown in case of an error
   */
  public void create() throws Exception {
    PersistentObject po = getCurrentObject();
    po.setID(ProxyAppServer.getInstance().getPWBMgr().genericCreate(po));
  }

  /**
   * Does nothing.
   */
  public void remove() throws Exception {
  }

  /**
   * Creates and initializes all widgets.
   */
  protected void initialize() {
    res = ABSResourceBundle.getBundle("BatchColor_Res");
    lblColorNumber = new JLabel();
    lblColorNumber.setText(res.getString("lblNumber_Txt"));
    txtBatchColorNumber = new JABSNumberTextField();
    txtBatchColorNumber.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    txtBatchColorNumber.setNotNull(true);
    txtBatchColorNumber.setPositive(true);
    lblColorNumber.setLabelFor(txtBatchColorNumber);

    lblDescription = new JLabel();
    lblDescription.setText(res.getString("lblDescription_Txt"));
    txtDescription = new JABSStringTextField();
    txtDescription.setNoOfChars(30);
    txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    txtDescription.setNotNull(true);
    lblDescription.setLabelFor(txtDescription);

    cbActive = new JABSCheckBox();
    cbActive.setText(res.getString("cbActive_Txt"));

    // The button starts white, and mapObjectToScreen replaces that colour whenever an object is
    // shown.
    btnColorChooser = new JABSColorChooserButton(false, Color.white, this);

    //preferred size za button: razlika sirina SHORT_FIELD i SHORT_2_FIELD
    int width = (int) (ABSGridBagPanel.SHORT_FIELD.getWidth() -
        ABSGridBagPanel.SHORT_2_FIELD.getWidth() - 2);
    int heigth = (int) ABSGridBagPanel.SHORT_FIELD.getHeight();
    btnColorChooser.setPreferredSize(new Dimension(width, heigth));
    // Picking a colour marks the form dirty and updates the read-only preview. This is the only
    // path that changes txtColor's background after load.
    btnColorChooser.addChangeColorListener(new ChangeColorAdapter() {
      public void colorChanged() {
        setSomethingChanged(true);
        txtColor.setBackground(btnColorChooser.getColor());
      }
    });

    lblColor = new JLabel();
    lblColor.setText(res.getString("lblColor_Txt"));
    txtColor = new JABSStringTextField();
    txtColor.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    txtColor.setNoOfChars(6);
    txtColor.setEditable(false);
    lblColor.setLabelFor(txtColor);
  }

  /**
   * Creates and initializes all widgets and adds them to the
   * container.
   */
  protected void jbInit() {
    initialize();
    ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
    gridBagPanel.addComponent(lblColorNumber, 1, 1);
    gridBagPanel.addComponent(lblDescription, 2, 1);
    gridBagPanel.addComponent(lblColor, 4, 1);
    gridBagPanel.addComponent(txtBatchColorNumber, 1, 2);
    gridBagPanel.addComponent(txtDescription, 2, 2, 2, 1);
    gridBagPanel.addComponent(cbActive, 3, 2);
    gridBagPanel.addComponent(txtColor, 4, 2);
    gridBagPanel.addComponent(btnColorChooser, 4, 3);
    setLayout(new BorderLayout());
    add(gridBagPanel, BorderLayout.WEST);
  }

  /**
   * Proposes one more than the highest number in the parent dialog's table model, so it sees only
   * rows loaded there. An empty list gives 1, and the result does not avoid clashes with rows not
   * loaded.
   */
  private int getFirstAvailableSequenceNumber() {
    JDataEntryDialog dialog = (JDataEntryDialog) getParentDataEntryForm();
    if (null == dialog) {
      return -1;
    }
    BatchColorTableModel tm = (BatchColorTableModel) dialog.getTableModel();

    ArrayList list = tm.getDataArray();
    int max = 0;
    int t;

    for (Iterator i = list.iterator(); i.hasNext(); ) {
      t = ( (BatchColor) i.next()).getBatchColorNumber();
      max = (max < t) ? t : max;
    }

    return 1 + max;
  }
}
