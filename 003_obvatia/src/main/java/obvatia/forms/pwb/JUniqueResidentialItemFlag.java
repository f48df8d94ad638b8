package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Flag;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.bl.pwb.UniqueResidentialItemFlag;
import obvatia.forms.garment.FlagComboBox;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.sql.Date;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JUniqueResidentialItemFlag extends JABSPresentationObject {

  protected ABSResourceBundle	res;

  /**
   * UniqueID label
   */
  private JLabel lblUniqueID;
  
  /**
   * Flag label
   */
  private JLabel lblFlag;
  
  /**
   * Remark label
   */
  private JLabel lblRemark;

  /**
   * StartDate label
   */
  private JLabel lblStartDate;


  /**
   * Keeps unique id field
   */
  private JABSRedisplayField txtIDCode;
  
  /**
   * Keeps flag combo box
   */
  private FlagComboBox cmbFlag;
  
  /**
   * Keeps remark text field
   */
  private JABSTextField txtRemark;
  
  /**
   * Keeps start date field
   */
  private JABSDateField dfFlagStartDate;

  /**
   * Class constructor.
   */
  public JUniqueResidentialItemFlag() {
  	super();
  	setCurrentObject(new UniqueResidentialItemFlag());
  }
  /**
   * Method that initializes the data container information for the specified persistent object.
   * The setEditingObject will set the currentObject too
   * @param po Flag
   */
  protected void mapObjectToScreen(PersistentObject po) {
  
  	// The cast comes before the null check. A null object still reaches the check, because casting
  	// null does not throw.
  	UniqueResidentialItemFlag flag = (UniqueResidentialItemFlag)po;
  	if( po == null )
    	return;
  
  	UniqueResidentialItem uri = (UniqueResidentialItem) getParentObject();
    if (null == uri)
      return;
   	txtIDCode.setText( uri.getPrimaryid() );
   	// The flag cannot be changed in mode 2. In mode 3 the combo is also disabled; other modes
   	// enable it.
   	if (getMode() == 2) {
   	  cmbFlag.setEnabled(false);
   	} else {
   	  cmbFlag.setEnabled( getMode() != 3 );
   	}
  	cmbFlag.setSelectedItem(flag);
  	txtRemark.setText(flag.getFreeText());
    if(null == flag.getStartDate()){
      // A missing start date shows the current date, kept in the static date field.
      date = new Date(System.currentTimeMillis());
      dfFlagStartDate.setDate(date);
    }else{
      dfFlagStartDate.setDate(flag.getStartDate());
    }
  }
  
  /**
   * Method that assigns the data-entry components' values to their
   * respective data container fields
   */
  protected void mapScreenToObject(PersistentObject po) {
  
  	UniqueResidentialItemFlag flag = ( UniqueResidentialItemFlag ) po;
  	if( null == flag )
    	return;
  	UniqueResidentialItem uri = ( UniqueResidentialItem ) getParentObject();
  
  	if( null == uri )
    	return;
  	
  	// Outside mode 2 the selected Flag's ID, code and description are copied onto this item flag.
  	// Nothing is copied when no flag is selected.
  	if (getMode() != 2){
  		Flag fl = (Flag)cmbFlag.getSelectedItem();
  		if(null != fl){
  			flag.setID(fl.getID());
  			flag.setCode(fl.getCode());
  			flag.addDescription(fl.getDescription(ABSSettings.getCurrentLanguage()));
  		}
  	}
  	flag.setFreeText(txtRemark.getText());
  	flag.setStartDate(dfFlagStartDate.getSQLDate());
  }
  
  /**
   * This is a blank method which is not used.
   * @return Data item flag
   * @throws Exception
   */
  public PersistentObject load(long id) throws Exception {
  	return null;
  }
  
  /**
   * This is a blank method which is not used.
   * @throws Exception
   */
   public void store() throws Exception {
  }
  
  /**
   * This is a blank method which is not used.
   * @throws Exception
   */
  public void create() throws Exception {
  }
  
  /**
   * This is a blank method which is not used.
   * @throws Exception
   */
  public void remove() throws Exception {
  }

  /**
   * Method that initializes the data-entry components for the data-entry
   * form.
   */
  protected void initialize() {
    res = ABSResourceBundle.getBundle("UniqueItemFlag_Res");

    //Initialize UniqueID label
    lblUniqueID = new JLabel(res.getString("lblUniqueID_txt"));

    //Initialize Flag label  
    lblFlag = new JLabel(res.getString("lblFlag_txt"));

    //Initialize Remark label
    lblRemark = new JLabel(res.getString("lblRemark_txt"));

    //Initialize StartDate label  
    lblStartDate = new JLabel(res.getString("lblStartDate_txt"));

    //Initialize Unique Item 		
  	txtIDCode = new JABSRedisplayField();
  	txtIDCode.setPreferredSize( ABSGridBagPanel.MEDIUM_FIELD );
   
  	//Initialize Flag
  	cmbFlag = FlagComboBox.createComboBox();
  	// The combo box is refreshed with the arguments 4, "ItemsPerClient" and true.
  	cmbFlag.refresh(4, "ItemsPerClient", true);
  	cmbFlag.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
  	cmbFlag.setNotNull(true);

    //Initialize Remark
    txtRemark = new JABSTextField();
    txtRemark.setNoOfChars(80);
    txtRemark.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
    txtRemark.setNotNull(false);
    
    //Initialize Flag StartDate
    dfFlagStartDate = new JABSDateField();
    dfFlagStartDate.setPreferredSize( ABSGridBagPanel.MEDIUM_FIELD );
    dfFlagStartDate.setNotNull(true);
    
  }
  
  
  /**
   * Method that arranges the individual data-entry components on the
   * data-entry form, and also defines the order of the data-entry components.
   */
  protected void jbInit() {
    initialize();
    ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
  	gridBagPanel.addComponent(lblUniqueID, 1, 1);
  	gridBagPanel.addComponent(lblFlag, 2, 1);
  	gridBagPanel.addComponent(lblRemark, 3, 1);
  	gridBagPanel.addComponent(lblStartDate, 4, 1);
  	gridBagPanel.addComponent(txtIDCode, 1, 2);
  	gridBagPanel.addComponent(cmbFlag, 2, 2);
  	gridBagPanel.addComponent(txtRemark, 3, 2);
  	gridBagPanel.addComponent(dfFlagStartDate, 4, 2);
  	setLayout(new BorderLayout());
    add (gridBagPanel, BorderLayout.WEST);
  }
   
  /**
   * This is refreshed before each use and is shared by all instances. The default date and
   * the validation both use it, so they refer to the current time.
   */
  private static Date date = new Date(System.currentTimeMillis());
  protected boolean	validateObject(){
    Date d = dfFlagStartDate.getSQLDate();
    date = new Date(System.currentTimeMillis());
    Calendar dfCal = Calendar.getInstance();
    // This assumes the date field holds a date; setTime(null) would throw.
    dfCal.setTime(d);
    Calendar dCal = Calendar.getInstance();
    dCal.setTime(date);
    // do compare only if have different days
    if(dfCal.get(Calendar.DATE)==dCal.get(Calendar.DATE) &&
       dfCal.get(Calendar.MONTH)==dCal.get(Calendar.MONTH) &&
       dfCal.get(Calendar.YEAR)==dCal.get(Calendar.YEAR) ){
       return true;
     }
    
    // A start date on the same calendar day as the stored date is accepted. An earlier day shows a
    // message and fails validation. Later days pass.
    if(dfFlagStartDate.getSQLDate().before(date)){
      JOptionPane.showMessageDialog(this,res.getString("invalid_date"));
      return false;
    }

    return true;
  }

}
