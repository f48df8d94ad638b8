package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.TouchScreenPage;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSDescriptionsGrid;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.button.ChangeColorAdapter;
import obvatia.swing.button.JABSColorChooserButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

public class JTouchScreenButton extends JABSPresentationObject {
  
  /**
   * Fields
   */
  protected ABSResourceBundle res;
  protected JLabel lblPageNumber;
  protected JABSNumberTextField txtPageNumber;
  protected JLabel lblApplication;
  protected JABSRedisplayField txtApplication;
  protected JLabel lblDescription;
  protected JABSDescriptionField txtDescription;
  protected JLabel lblColor;
  protected JABSStringTextField txtColor;
  protected JABSColorChooserButton btnColorChooser;
  protected JTabbedPane tab;
  protected TouchScreenButtonPerPageTable btnsTable;
  protected JABSDescriptionsGrid descriptionsGrid;
  private JABSFaddingLabel titleBtnPerPage;
   
/**
 * Touch screen page data entry form constructor
 */
public JTouchScreenButton() {
  super();
  setCurrentObject(new TouchScreenPage());
}

/**
 * Method that initializes the data container information for the specified persistent object.
 * The setEditingObject will set the currentObject too
 * @param po Touch screen page
 */
protected void mapObjectToScreen(PersistentObject po) {
  // A null object leaves the screen unchanged.
  if (po == null)
    return;
  TouchScreenPage tsp = (TouchScreenPage)po;
  
  ArrayList foreignDesc = (ArrayList)tsp.getForeignDescriptions(ABSSettings.getCurrentLanguage());
  descriptionsGrid.setAllDescriptions(foreignDesc);
  try{
    // In mode 1 the page number is asked from the server for the page's application code. In other
    // modes the stored number is shown. A failure in either is shown to the user.
    if (1 == getMode()){
      txtPageNumber.setValue(ProxyAppServer.getInstance().getPWBMgr().getMaxPageNumber(tsp.getApplicationCode()));
    }
    else{
      txtPageNumber.setValue(tsp.getPageNumber());
    }
   }catch(Exception e){
     ExceptionHandler.handle(e);
   }
  //here set value according to ApplicationCode
  if(tsp.getApplicationCode() == 1)
    txtApplication.setText(res.getString("touchscreen_appli_1"));
  else	if(tsp.getApplicationCode() == 2)
            txtApplication.setText(res.getString("touchscreen_appli_2"));
        else	if(tsp.getApplicationCode() == 3)
                  txtApplication.setText(res.getString("touchscreen_appli_3"));
  txtApplication.setEnabled(false);
  txtDescription.setDescriptionObject(tsp.getDescription(ABSSettings.getCurrentLanguage()));

  // A null colour shows white and stores "ffffff" in the chooser. An empty string leaves the
  // chooser and field as they were.
  if(tsp.getColor()==null){
    Color c = new Color(255,255,255);
    btnColorChooser.setHexadecimalColor("ffffff");
    txtColor.setBackground(c);
    txtColor.setEditable(false);
  }
  else if(!tsp.getColor().equals("")){
    btnColorChooser.setHexadecimalColor(tsp.getColor());
    txtColor.setBackground(btnColorChooser.getColor());
    txtColor.setEditable(false);
  }
  // The table is cleared before it is refilled, so rows from a previous page do not remain.
  btnsTable.clearTable();
  
  try{
    btnsTable.setParentObject(tsp);
	// In mode 2 the table is filled for this page's ID, and then populate() runs as well.
	if (2 == getMode()){
		  btnsTable.populate(tsp.getID());
	}
    btnsTable.populate();


    // The long page number goes through a string into Integer.parseInt. Values beyond the int
    // range throw here, and the surrounding catch swallows the exception.
    String pageNumber = Long.valueOf(txtPageNumber.getValue()).toString();
    btnsTable.setPageNumber(Integer.parseInt(pageNumber));
    }catch(Exception e){}
}

/**
 * Method that assigns the data-entry componentsvalues to their respective data container fields
 */
protected void mapScreenToObject(PersistentObject po) {
  if( po == null )
     return;
  TouchScreenPage tsp = (TouchScreenPage) po;
  // Same conversion as on load. Here an out-of-range page number throws to the caller.
  String pageNumber = Long.valueOf(txtPageNumber.getValue()).toString();
  tsp.setPageNumber(Integer.parseInt(pageNumber));
  
  tsp.setAllDescriptions(descriptionsGrid.getAllDescriptions());

  // The primary-language description is added after the foreign descriptions are set, so it is
  // included even though the grid was copied in first.
  tsp.addDescription(txtDescription.getDescriptionObject());
  tsp.setColor(btnColorChooser.getHexadecimalColor());
}

/**
 * This method will load the persistent object with the specified Object ID
 * and return the persistent object.
 * 
 * If the id is -1, no object is loaded and null is returned.
 * 
 * @param id long - the ID of the entity to load
 * @return objPo PersistentObject - the object to be loaded
 * @see PersistentObject
 * @exception Exception
 */
public PersistentObject load( long id ) throws Exception {
  if (id == -1)
    return null;
  PersistentObject po = ProxyAppServer.getInstance().getPWBMgr().genericLoad(id, TouchScreenPage.class);
  return po;
}

/**
 * This method will store the persistent object
 * 
 *
 * @exception Exception
 */
public void store() throws Exception{
  TouchScreenPage tsp = (TouchScreenPage) getCurrentObject();
  ProxyAppServer.getInstance().getPWBMgr().genericUpdate(tsp);
}

/**
 * This method will creates the persistent object in a database
 * 
 *
 * @exception Exception
 */
public void create() throws Exception{
  TouchScreenPage po = (TouchScreenPage) getCurrentObject();
  po.setID(ProxyAppServer.getInstance().getPWBMgr().genericCreate(po));
}

/**
 * This method will remove the persistent object
 * 
 *
 * @exception Exception
 */
public void remove() throws Exception{
  ProxyAppServer.getInstance().getPWBMgr().
      genericDelete(getCurrentObject().getID(), TouchScreenPage.class);
}

/**
 * Method that initializes the data-entry components for the data-entry form.
 */
protected void initialize() {
  res = ABSResourceBundle.getBundle("TouchScreenButton_Res");
  lblPageNumber = new JLabel();
  lblPageNumber.setText(res.getString("lblPageNumber_Text"));
  txtPageNumber = new JABSNumberTextField();
  txtPageNumber.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
  txtPageNumber.setNoOfChars(22);
  lblPageNumber.setLabelFor(txtPageNumber);
  // The button table follows the page number on every key release, before the form is saved.
  txtPageNumber.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        try{
          String pageNumber = Long.valueOf(txtPageNumber.getValue()).toString();
          btnsTable.setPageNumber(Integer.parseInt(pageNumber));
        }catch(NumberFormatException ex){}
        e.consume();
      }
    }
  );
   txtApplication = new JABSRedisplayField();
   txtApplication.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
   txtApplication.setEditable(false);
   txtApplication.setEnabled(false);
  lblApplication = new JLabel();
  lblApplication.setText(res.getString("appliComboLabel"));
  lblApplication.setLabelFor(txtApplication);
  lblDescription = new JLabel();
  lblDescription.setText(res.getString("lblDescription_Text"));
  txtDescription = new JABSDescriptionField();
  txtDescription.setNoOfChars(20);    
  txtDescription.setNotNull(true);
  txtDescription.setPreferredSize( ABSGridBagPanel.MEDIUM_2_FIELD );
  lblDescription.setLabelFor(txtDescription);
  lblColor = new JLabel();
  lblColor.setText(res.getString("lblColor_Text"));
  txtColor = new JABSStringTextField();
  txtColor.setNoOfChars(6);    
  txtColor.setPreferredSize( ABSGridBagPanel.SHORT_2_FIELD );
  txtColor.setText("");
  lblColor.setLabelFor(txtColor);
  
  //create colorchooser for button with width = shortfield-short_2_field
  btnColorChooser = new JABSColorChooserButton(false, this);
  // The chooser button fills the width left over when the short-2 field sits in a short-field
  // slot, minus a 2-pixel gap.
  int	width =(int) ( ABSGridBagPanel.SHORT_FIELD.getWidth()
 												- ABSGridBagPanel.SHORT_2_FIELD.getWidth() 
 												- 2 );
  int	heigth =(int) ( ABSGridBagPanel.SHORT_FIELD.getHeight() );
  btnColorChooser.setPreferredSize( new Dimension(width, heigth) );    
  btnColorChooser.addChangeColorListener(new	ChangeColorAdapter(){
 			public void colorChanged(){
		 		// Colour changes mark the form as changed and repaint the colour field to show the
		 		// new colour.
		 		setSomethingChanged(true);
     txtColor.setBackground(btnColorChooser.getColor());
		 	}
 		});
  
  descriptionsGrid = new JABSDescriptionsGrid();
  descriptionsGrid.setDescriptionLength(20);

  btnsTable = new TouchScreenButtonPerPageTable(this);
  btnsTable.setPreferredSize(new Dimension(700,400));
  titleBtnPerPage = new JABSFaddingLabel();
  titleBtnPerPage.setText(res.getString("titleButtonsPerPage"));  
}

/**
 * Method that arrange the individual data-entry components on the data-entry form,
 * and also defines the order of the data-entry components.
 */
protected void jbInit() {
  initialize();

  ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
  gridBagPanel.addComponent(lblPageNumber, 1, 1);
  gridBagPanel.addFilledComponent(txtPageNumber, 1, 2, 1, 1, GridBagConstraints.HORIZONTAL);
  gridBagPanel.addComponent(lblApplication, 1, 3, 1, 1);
  gridBagPanel.addComponent(txtApplication, 1, 4, 3, 1);
  gridBagPanel.addComponent(lblDescription, 3, 1);
  gridBagPanel.addComponent(txtDescription, 3, 2, 3, 1);
  gridBagPanel.addComponent(lblColor, 4, 1);
  gridBagPanel.addComponent(txtColor, 4, 2);
  gridBagPanel.addComponent(btnColorChooser, 4, 3,1,1);
  tab = new JTabbedPane();
  tab.add(res.getString("tabButtons"), btnsTable);
  // The foreign-description tab appears only when more than one language is configured.
  if (ABSSettings.getAllConfiguredLanguages().size() > 1)
    tab.add(res.getString("Foreign_descriptions"), descriptionsGrid);
  
  gridBagPanel.addFilledComponent(tab, 12, 1, 6, 7, GridBagConstraints.BOTH);

  setLayout(new BorderLayout());
  add (gridBagPanel, BorderLayout.CENTER);
}

/**
 * Returns the component that should be focused according to the screen mode (create or edit).
 * @param mode int - screen mode (create or edit)
 * @return JComponent
 */
public JComponent getFocusedComponent( int mode )    {

  // Both branches return the page number field, so every mode focuses it.
  switch( mode )    {

    case 2:
        return txtPageNumber;

    default:
        return txtPageNumber;
  }
}

/**
 * Returns true if the data-entry screen has something changed.
 *
 * Be aware that all components of the screen have to notify the system
 * when data have been changed.
 *
 * @return boolean
 */
public boolean isSomethingChanged() {
  boolean isSomethingChanged = super.isSomethingChanged();
  if (!isSomethingChanged) return false;
  return true;
}
}
