/*
 * Shows one imported contract/PO record in a Swing form, lets the user edit it, and saves it back
 * through the customer manager of the app server proxy. initialize builds and configures every
 * field, jbInit lays them out row by row, mapObjectToScreen fills them from a record, and
 * mapScreenToObject copies them back into one. The line type combo decides whether the product
 * related fields are enabled and required. Option 0 (Blank PO) turns them off and option 1 turns
 * them on, both when a record is shown and whenever the user changes the selection. The customer's
 * currency sets how many fraction digits the price uses, with 4 as the fallback. validateObject
 * adds checks on date order, the max percentage range and customer identification to the base form
 * checks.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Imp_ContractPO;
import obvatia.bl.product.FinishingMethod;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.forms.product.FinishingMethodCodeComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Form for viewing and editing an imported contract/PO record, including its
 * processing status, contract data and optional product related line data.
 */
public class JImp_ContractPO extends JABSPresentationObject { 
	/** the resource bundle */
	private ABSResourceBundle res;
		
	/** Process Error */
	protected JLabel lblProcessError;
	
	/** Process Error value */
	protected JABSRedisplayField txtProcessError;
	
	/** Date Time */
	protected JLabel lblDateTime;
	
	/** Date Time value */
	protected JABSRedisplayField txtDateTime;

	/** Message */
	protected JLabel lblMessage;
	
	/** Message value */
	protected JABSRedisplayField txtMessage;

	/** flImportPO */
	protected JABSFaddingLabel lblImportPO;

	/** PO Number */
	protected JLabel lblPONumber;
	
	/** value */
	protected JABSStringTextField txtPONumber;
	
	/** Customer Number */
	protected JLabel lblCustomerNo;
	
	/** value */
	protected JABSNumberTextField txtCustomerNo;
	
	/** Contract Code */
	protected JLabel lblContractCode;
	
	/** Contract Code value */
	protected JABSStringTextField txtContractCode;
	
	/** Business Unit Code */
	protected JLabel lblBUCode;
	
	/** Business Unit Code value */
	protected JABSStringTextField txtBUCode;
	
	/** Start Date */
	protected JLabel lblStartDate;
	
	/** Start Date */
	protected JABSDateField dfStartDate;
	
	/** Expiration Date */
	protected JLabel lblExpirationDate;
	
	/** Expiration Date */
	protected JABSDateField dfExpirationDate;
	
	/** Value */
	protected JLabel lblValue;
	
	/** Value */
	protected JABSNumberTextField txtValue;
	
	/** Warning */
	protected JLabel lblWarning;
	
	/** Warning */
	protected JABSRealTextField txtWarning;
	
	/** labelCloseAction */
	protected JLabel lblCloseAction;
	
	/** cmbCloseAction */
	protected JABSOptionsComboBox cmbCloseAction;
	
	/** Max Perc */
	protected JLabel lblMaxPerc;
	
	/** Max Perc value */
	protected JABSRealTextField txtMaxPerc;
	
	/** Product Code */
	protected JLabel lblProductCode;
	
	/** Product Code value */
	protected JABSStringTextField txtProductCode;
	
	/** Size Code */
	protected JLabel lblSizeCode;
	
	/** Size Code value */
	protected JABSStringTextField txtSizeCode;
	
	/** FM Code */
	protected JLabel lblFMCode;
	
	/** FM Code ComboBox */
	protected FinishingMethodCodeComboBox cmbFMCode;
	
	/** Price */
	protected JLabel lblPrice;
	
	/** Price  */
	protected JABSRealTextField txtPrice;
	
	/** Customer Legacy Code */
	protected JLabel lblCustomerLegacyCode;
	
	/** value */
	protected JABSStringTextField txtCustomerLegacyCode;
	
	/** Manual PO */ 
	protected JABSCheckBox cbManualPO;
	
	/** Line Type */ 
	protected JLabel lblLineType;
	
	/** Line Type */ 
	protected JABSOptionsComboBox cmbLineType;
	
	/** Line Number */ 
	protected JLabel lblLineNumber;
	
	/** Line Number */
	protected JABSNumberTextField txtLineNumber;
	
	/** Wearer Number */ 
	protected JLabel lblWearerNumber;
	
	/** Wearer Number */
	protected JABSNumberTextField txtWearerNumber;
	
	/** Quantity */ 
	protected JLabel lblQuantity;
	
	/** Quantity */
	protected JABSStringTextField txtQuantity;
	
	/** Close action : Close PO */
	public static final int SEARCH_CLOSE_ACTION_CLOSE_PO = 0;
	/** Close action : Value exceeds until expired */
	public static final int SEARCH_CLOSE_ACTION_EXCEED_VALUE_UNTIL_EXPIRED = 1;
	/** Close action : Value exceeds until expired or maxPerc */
	public static final int SEARCH_CLOSE_ACTION_EXCEED_VALUE_UNTIL_EXPIRED_OR_MAX_PERC = 2;

	/**
	 * Empty constructor.
	 */
	public JImp_ContractPO() {
		super();
		// Starts the form with an empty record, so there is a current object of the right type
		// before any record is loaded.
		setCurrentObject(new Imp_ContractPO());
	}
   
   /**
	 * @see obvatia.swing.JABSPresentationObject#create()
	 */ 
	public void create() throws Exception {
	}

  /**
	 * @see obvatia.swing.JABSPresentationObject#load(long)
	 */
	public PersistentObject load(long id) throws Exception {
		// Loads the record generically by id, passing the class so the manager knows which type
		// and table to read.
		PersistentObject po=ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id,Imp_ContractPO.class);
		return po;
	}
  
  /**
	 * @see obvatia.swing.JABSPresentationObject#remove()
	 */
	public void remove() throws Exception {
	}
   
  /**
	 * @see obvatia.swing.JABSPresentationObject#store()
	 */
	public void store() throws Exception {
		Imp_ContractPO currentContractPO = (Imp_ContractPO)getCurrentObject();
		// Sends the current object as it stands to the server. Nothing here copies the screen into
		// it, so it holds whatever the form last mapped into it.
		ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(currentContractPO);
	}

   /**
	 * @see obvatia.swing.JABSPresentationObject#mapScreenToObject(PersistentObject)
	 */
	protected void mapScreenToObject(PersistentObject po) {
		Imp_ContractPO imp_ContractPO = (Imp_ContractPO)po;
		// Text fields are copied as typed. Numeric fields are converted from the widget values
		// below.
		imp_ContractPO.setPoNumber(txtPONumber.getText());
		imp_ContractPO.setCustomerNumber(txtCustomerNo.getValue());
		imp_ContractPO.setContractCode(txtContractCode.getText());
		imp_ContractPO.setBusinessUnitCode(txtBUCode.getText());
		// With an empty start date the setter is not called, so the record keeps its previous
		// start date.
		if (dfStartDate.getDate() != null) {
			imp_ContractPO.setStartDate(new java.sql.Date(dfStartDate.getDate().getTime()));
		}
		// An empty expiration date is stored as the application's maximum date, which means the
		// contract never expires, rather than as null.
		if (dfExpirationDate.getDate() != null) {
			imp_ContractPO.setExpirationDate(new java.sql.Date(dfExpirationDate.getDate().getTime()));
		} else {
			imp_ContractPO.setExpirationDate(ABSUtil.getABSMaxDate());
		}
		imp_ContractPO.setValue((int)txtValue.getValue());
		// The int cast drops any fractional part the warning field holds. The value and max
		// percentage lines above and below are truncated the same way.
		imp_ContractPO.setWarnLevel((int)txtWarning.getValue());
		// Stores the option value, not the text: 0, 1 or 2 as defined by the SEARCH_CLOSE_ACTION
		// constants.
		imp_ContractPO.setCloseAction(cmbCloseAction.getSelectedOption());
		imp_ContractPO.setMaxPercentage((int)txtMaxPerc.getValue());
		imp_ContractPO.setProductCode(txtProductCode.getText());
		imp_ContractPO.setSizeCode(txtSizeCode.getText());
		FinishingMethod finishingMethod = (FinishingMethod)cmbFMCode.getSelectedItem();
		// With no finishing method selected, the setter is skipped and the record keeps its old
		// code.
		if( finishingMethod != null) {
			imp_ContractPO.setFinishingMethodCode(finishingMethod.getCode());
		}
		imp_ContractPO.setPrice(txtPrice.getValue());
		imp_ContractPO.setCustomerLegacyCode(txtCustomerLegacyCode.getText());
		imp_ContractPO.setManualPO(cbManualPO.isSelected());
		imp_ContractPO.setLineType(cmbLineType.getSelectedOption());
		// An empty Line Number or Quantity is stored as 0, e.g. for a Blank PO, where these fields
		// are disabled; a non-numeric quantity makes parseInt throw.
		imp_ContractPO.setLineNumber((int)txtLineNumber.getValue());
		// An empty wearer number is stored as the marker -999, not 0. mapObjectToScreen turns -999
		// back into an empty field, so the round trip is preserved.
		imp_ContractPO.setWearerNumber((txtWearerNumber.getText() == null || txtWearerNumber.getText().equals("")) ? -999 : Integer.parseInt(txtWearerNumber.getText()));
		imp_ContractPO.setQuantity((txtQuantity.getText() == null || txtQuantity.getText().equals("")) ? 0 : Integer.parseInt(txtQuantity.getText()));
	}
	   
   /**
    * @see obvatia.swing.JABSPresentationObject#mapObjectToScreen(PersistentObject)
    */
   protected void mapObjectToScreen(PersistentObject po) {
	   // Default price precision, used when the customer or its currency cannot be loaded.
	   int noDecimals = 4;
	   Imp_ContractPO imp_ContractPO = (Imp_ContractPO)po;
	   // Maps the processing status to a text and a colour: 0 is new (white), 1 imported (green),
	   // -1 intermediate record processed (yellow). Any other value, for example 2 or -5, shows as
	   // an error in red.
	   if (imp_ContractPO.getStatus() == 0) {
			txtProcessError.setText(res.getString("txtNew"));
			txtProcessError.setBackground(Color.WHITE);
	   } else if (imp_ContractPO.getStatus() == 1) {
		   txtProcessError.setText(res.getString("txtImported"));
		   txtProcessError.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
	   } else if (imp_ContractPO.getStatus() == -1) {
		   txtProcessError.setText(res.getString("txtIntermediateRecordProcessed"));
		   txtProcessError.setBackground(ABSStyleProperties.NEW_YELLOW_COLOR);
	   } else {
		   txtProcessError.setText(res.getString("txtError"));
		   txtProcessError.setBackground(ABSStyleProperties.NEW_RED_COLOR);
	   }
	   // A null processing timestamp shows as an empty field. Otherwise its string form is shown.
	   txtDateTime.setText(imp_ContractPO.getProcessingTimestmap() !=null ? imp_ContractPO.getProcessingTimestmap()+"" : "");
	   txtMessage.setText(imp_ContractPO.getMessage() != null ? imp_ContractPO.getMessage() : "");
	   txtPONumber.setText(imp_ContractPO.getPoNumber());
	   txtCustomerNo.setValue(imp_ContractPO.getCustomerNumber());
	   try{
		   // Looks up the customer from the number just placed in the field, to read its
		   // currency's decimal count. Any failure, such as an unknown customer, is swallowed and
		   // leaves noDecimals at 4.
		   Customer cust = ProxyAppServer.getInstance().getCustomerMgr().loadCustForSearchField(txtCustomerNo.getValue(), false);
		   noDecimals = cust.getCurrency().getDecimals();
	   } catch(Exception e){}
	   txtContractCode.setText(imp_ContractPO.getContractCode());
	   txtBUCode.setText(imp_ContractPO.getBusinessUnitCode());
	   dfStartDate.setDate(imp_ContractPO.getStartDate());
	   dfExpirationDate.setDate(imp_ContractPO.getExpirationDate());
	   txtValue.setValue(imp_ContractPO.getValue());
	   txtWarning.setValue(imp_ContractPO.getWarnLevel());
	   cmbCloseAction.setSelectedOption(imp_ContractPO.getCloseAction());
	   txtMaxPerc.setValue(imp_ContractPO.getMaxPercentage());
	   txtProductCode.setText(imp_ContractPO.getProductCode());
	   txtSizeCode.setText(imp_ContractPO.getSizeCode());
	   FinishingMethod fm = new FinishingMethod();
		try{
			// The stored code is trimmed before lookup. A FinishingMethod carrying the found id
			// and code is then selected in the combo. With a null code the combo is not touched
			// and keeps its previous selection.
			if (imp_ContractPO.getFinishingMethodCode() != null ) {
				long finishingMethodID = ProxyAppServer.getInstance().getHelperMgr().getIDByCode(
							"finishingmethod", "code" , "finishingmethod_id", imp_ContractPO.getFinishingMethodCode().trim());
				fm.setID(finishingMethodID);
				fm.setCode(imp_ContractPO.getFinishingMethodCode().trim());
				cmbFMCode.setSelectedItem(fm);
			}			  
		}catch(ExhaustedResultSetException e){
		     // Reached when the code lookup finds no row: the combo is cleared instead of
		     // reporting an error. Any other failure goes to the shared exception handler.
		     cmbFMCode.setSelectedItem(null);
		}catch(Exception e){
		     ExceptionHandler.handle(e);
		}
		// The price is rounded to the currency's decimal count, and the field is set to the same
		// number of fraction digits. For example, a currency with 2 decimals gives 2 digits, and a
		// failed customer lookup gives 4.
		txtPrice.setText(ABSUtil.round(imp_ContractPO.getPrice(), noDecimals) + "");	
		txtPrice.setFractionDigits(noDecimals);
		txtCustomerLegacyCode.setText(imp_ContractPO.getCustomerLegacyCode());	
	    cbManualPO.setSelected(imp_ContractPO.isManualPO());
	    cmbLineType.setSelectedOption(imp_ContractPO.getLineType());
	    txtLineNumber.setText(String.valueOf(imp_ContractPO.getLineNumber()));
	    // -999 is the no-wearer marker written by mapScreenToObject, so it shows as an empty
	    // field.
	    txtWearerNumber.setText(imp_ContractPO.getWearerNumber() != -999 ? String.valueOf(imp_ContractPO.getWearerNumber()) : "");
	    txtQuantity.setText(String.valueOf(imp_ContractPO.getQuantity()));
	    // Applies the enable and required rules for the loaded line type, so the form matches the
	    // record and not the previous selection.
	    checkLineType((cmbLineType.getSelectedOption() == 0));
   } 
   
   /**
	 * Defines business rules of the form
	 * @see obvatia.swing.JABSPresentationObject#validateObject()
	 */
	protected boolean validateObject() {
		// The form rules run only after the base checks pass, and at most one error dialog is
		// shown.
		if (super.validateObject()) {
			return isObjectValid();
		} else
			return false;
	}
	
	/**
	 * Checks that: <br>
	 * <ul><li>start date is not after end date</li>
	 * <li>max_perc is between 100 and 999</li>
	 * <li>at least one of Customer Number or Customer Legacy code is filled</li>
	 * </ul>
	 * @return is object valid
	 */
	public boolean isObjectValid(){

		// The dates are compared only when both are set. Equal dates pass; a start date one day
		// after the end date fails.
		java.util.Date startDate = (java.util.Date)dfStartDate.getDate(); 
		java.util.Date endDate = (java.util.Date)dfExpirationDate.getDate(); 
		  
		// check if start date <= end date
		if (startDate != null && endDate != null && ABSUtil.compareSQLDates(startDate, endDate) > 0) {
			JOptionPane.showMessageDialog(
		        this,
		        res.getString("msgStartDateShouldBe"),
			 	res.getString("msgError"),
		        JOptionPane.ERROR_MESSAGE);
		    return false;
		}
		
		// Checks if Max Percentage is within 100..999
		double maxPerc = txtMaxPerc.getValue();
		
		// The bounds are inclusive: 100 and 999 pass, while 99.5 or 1000 fail. This range is
		// checked whatever close action is chosen.
		if (maxPerc<100 || maxPerc>999){
			JOptionPane.showMessageDialog(
			        this,
			        res.getString("msgMaxPercNotCorrect"),
				 	res.getString("msgError"),
			        JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		/* 
		 * At least one of Customer Number or Customer Legacy code
		 * must be filled, otherwise display an error message.
		 */
		if ("".equals(txtCustomerNo.getText()) && "".equals(txtCustomerLegacyCode.getText())) {
			// Fails only when both fields are empty text. One of them alone is enough.
			JOptionPane.showMessageDialog(this, 
				      res.getString("msgAtLeastCustNrOrCustLegCode"), 
				      res.getString("msgError"), 
				      JOptionPane.ERROR_MESSAGE);
			return false;
		}
			
		// All form rules passed.
		return true;		
	}   
   
	/**
	 * Instatiates all components in the grid 
	 */
	protected void initialize() {
		// The bundle must be loaded first: every label below and both option models read their
		// texts from it.
		res = ABSResourceBundle.getBundle("Imp_ContractPO_Res");

		lblProcessError = new JLabel();
		lblProcessError.setText(res.getString("lblProcessError"));
		txtProcessError=new JABSRedisplayField();
		txtProcessError.setPreferredSize(ABSGridBagPanel.LONG_FIELD);      
		lblProcessError.setLabelFor(txtProcessError);
		  
		lblDateTime = new JLabel();
		lblDateTime.setText(res.getString("lblDateTime"));
		txtDateTime=new JABSRedisplayField();
		txtDateTime.setPreferredSize(ABSGridBagPanel.LONG_FIELD);      
		lblDateTime.setLabelFor(txtDateTime);
		  
		lblMessage = new JLabel();
		lblMessage.setText(res.getString("colMessage"));
		txtMessage=new JABSRedisplayField();
		txtMessage.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);      
		lblMessage.setLabelFor(txtMessage);

		lblImportPO = new JABSFaddingLabel();
		lblImportPO.setText(res.getString("flImportPO"));

		lblPONumber = new JLabel();
		lblPONumber.setText(res.getString("colPONumber"));
		txtPONumber = new JABSStringTextField();
		txtPONumber.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtPONumber.setNotNull(true);
		// Limits the length of the PO number to 40 characters. The other code fields below use
		// their own limits (15, 6, 12).
		txtPONumber.setNoOfChars(40);
		lblPONumber.setLabelFor(txtPONumber);
		
		lblCustomerNo = new JLabel();
		lblCustomerNo.setText(res.getString("colCustomerNumber"));
		txtCustomerNo = new JABSNumberTextField();
		txtCustomerNo.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtCustomerNo.setNotNull(true);
		// Whenever the customer number field loses focus, the price precision is recomputed from
		// that customer's currency, so it follows a newly typed customer before saving.
		txtCustomerNo.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent fe) {
			// Same fallback as in mapObjectToScreen. Only the digit count changes; the price text
			// already shown is not rounded again.
			int noDecimals = 4;		
		try{
	  	   Customer cust = ProxyAppServer.getInstance().getCustomerMgr().loadCustForSearchField(txtCustomerNo.getValue(), false);
	  	   noDecimals = cust.getCurrency().getDecimals();
		} catch(Exception e){}	
		txtPrice.setFractionDigits(noDecimals);
		}
		public void focusGained(FocusEvent fe) {};
		});

		lblCustomerNo.setLabelFor(txtCustomerNo);

		lblContractCode = new JLabel();
		lblContractCode.setText(res.getString("colContractCode"));
		txtContractCode = new JABSStringTextField();
		txtContractCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtContractCode.setNotNull(false);
		txtContractCode.setNoOfChars(15);
		lblContractCode.setLabelFor(txtContractCode);
		
		lblBUCode = new JLabel();
		lblBUCode.setText(res.getString("colBusinessUnitCode"));
		txtBUCode = new JABSStringTextField();
		txtBUCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtBUCode.setNotNull(false);
		txtBUCode.setNoOfChars(6);
		lblBUCode.setLabelFor(txtBUCode);

		lblStartDate = new JLabel();
		lblStartDate.setText(res.getString("colStartDate"));
		dfStartDate = new JABSDateField();
		dfStartDate.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		dfStartDate.setNotNull(true);
		lblStartDate.setLabelFor(dfStartDate);

		lblExpirationDate = new JLabel();
		lblExpirationDate.setText(res.getString("colExpirationDate"));
		dfExpirationDate = new JABSDateField();
		dfExpirationDate.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblExpirationDate.setLabelFor(dfExpirationDate);

		lblValue = new JLabel();
		lblValue.setText(res.getString("colValue"));
		txtValue = new JABSNumberTextField();
		txtValue.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtValue.setNotNull(true);
		lblValue.setLabelFor(txtValue);

		lblWarning = new JLabel();
		lblWarning.setText(res.getString("valWarningLevel"));
		txtWarning = new JABSRealTextField();
		txtWarning.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtWarning.setNotNull(true);
		txtWarning.setPositive(true);
		txtWarning.setMaxValue(100);
		lblWarning.setLabelFor(txtWarning);
		 
		lblCloseAction = new JLabel();
		lblCloseAction.setText(res.getString("colCloseAction"));
		// The combo offers the three close actions built by CloseActionTabModel.
		cmbCloseAction = (new CloseActionTabModel()).createComboBox();
		cmbCloseAction.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbCloseAction.setNotNull(true);
		lblCloseAction.setLabelFor(cmbCloseAction);

		lblMaxPerc = new JLabel();
		lblMaxPerc.setText(res.getString("colMaxPerc"));
		txtMaxPerc = new JABSRealTextField();
		txtMaxPerc.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtMaxPerc.setNoOfChars(6);
		txtMaxPerc.setNotNull(true);
		lblMaxPerc.setLabelFor(txtMaxPerc);
		      
		lblProductCode = new JLabel();
		lblProductCode.setText(res.getString("colProductCode"));
		txtProductCode = new JABSStringTextField();
		txtProductCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtProductCode.setNotNull(false);
		txtProductCode.setNoOfChars(12);
		lblProductCode.setLabelFor(txtProductCode);

		lblSizeCode = new JLabel();
		lblSizeCode.setText(res.getString("colSizeCode"));
		txtSizeCode = new JABSStringTextField();
		txtSizeCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtSizeCode.setNotNull(false);
		txtSizeCode.setNoOfChars(12);
		lblSizeCode.setLabelFor(txtSizeCode);
			    
		lblFMCode = new JLabel();
		lblFMCode.setText(res.getString("colFMCode"));
		cmbFMCode = FinishingMethodCodeComboBox.createComboBox();
		cmbFMCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFMCode.setNotNull(false);
		lblFMCode.setLabelFor(cmbFMCode);
		// Fills the finishing method list before the form is used, so mapObjectToScreen has items
		// to select from.
		cmbFMCode.refresh();

		lblPrice = new JLabel();
		lblPrice.setText(res.getString("colPrice"));
		txtPrice = new JABSRealTextField();
		txtPrice.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtPrice.setNotNull(false);
		lblPrice.setLabelFor(txtPrice);

		lblCustomerLegacyCode = new JLabel();
		lblCustomerLegacyCode.setText(res.getString("colCustomerLegacyCode"));
		txtCustomerLegacyCode = new JABSStringTextField();
		txtCustomerLegacyCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtCustomerLegacyCode.setNoOfChars(12);
		lblCustomerLegacyCode.setLabelFor(txtCustomerLegacyCode);

		// Unlike the other fields, the manual PO check box carries its own text and has no
		// separate label.
		cbManualPO = new JABSCheckBox(res.getString("cbManualPO"));
		cbManualPO.setNotNull(true);
		    
		lblLineType = new JLabel();
		lblLineType.setText(res.getString("colLineType"));
		cmbLineType = (new LineTypeTabModel()).createComboBox();
		cmbLineType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbLineType.setNotNull(true);
		// Each time the line type changes, the line fields are enabled or disabled at once. Option
		// 0 is Blank PO, as defined in LineTypeTabModel.
		cmbLineType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkLineType(cmbLineType.getSelectedOption() == 0);
			}
		});
		lblLineType.setLabelFor(cmbLineType);

		lblLineNumber = new JLabel();
		lblLineNumber.setText(res.getString("colLineNumber"));
		txtLineNumber = new JABSNumberTextField();
		txtLineNumber.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblLineNumber.setLabelFor(txtLineNumber);

		lblWearerNumber = new JLabel();
		lblWearerNumber.setText(res.getString("colWearerNumber"));
		txtWearerNumber = new JABSNumberTextField();
		txtWearerNumber.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblWearerNumber.setLabelFor(txtWearerNumber);

		lblQuantity = new JLabel();
		lblQuantity.setText(res.getString("colQuantity"));
		txtQuantity = new JABSStringTextField();
		txtQuantity.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblQuantity.setLabelFor(txtQuantity);
	}
	
	/**
	 * Composes all components of the grid 
	 */
	protected void jbInit(){
		initialize();
		// initialize the grid
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();		

		// Row counter: each addComponent call that uses index++ ends a row, so the next component
		// starts on the following row.
		int index = 1;
		     
		//Process Error     
		gridBagPanel.addComponent(lblProcessError, index, 1);
		// Column 1 holds labels and column 2 holds fields. The PO row adds the manual PO check box
		// in column 3.
		gridBagPanel.addComponent(txtProcessError, index++, 2);
		
		//Date Time
		gridBagPanel.addComponent(lblDateTime, index, 1);
		gridBagPanel.addComponent(txtDateTime, index++, 2);
		
		//Message
		gridBagPanel.addComponent(lblMessage, index, 1);
		// The message and the import header span more columns than a single field, so they use
		// addFilledComponent.
		gridBagPanel.addFilledComponent(txtMessage, index++, 2, 2, 1, 2);

		// flImportPO
		gridBagPanel.addFilledComponent(lblImportPO, index++, 1, 3, 1, 2);
			
		// PONumber
		gridBagPanel.addComponent(lblPONumber, index, 1);
		gridBagPanel.addComponent(txtPONumber, index, 2);
		gridBagPanel.addComponent(cbManualPO, index++, 3);
		
		// CustomerNo
		gridBagPanel.addComponent(lblCustomerNo, index, 1);
		gridBagPanel.addComponent(txtCustomerNo, index++, 2);
		
		gridBagPanel.addComponent(lblCustomerLegacyCode, index, 1);
		gridBagPanel.addComponent(txtCustomerLegacyCode, index++, 2);
		
		// ContractCode
		gridBagPanel.addComponent(lblContractCode, index, 1);
		gridBagPanel.addComponent(txtContractCode, index++, 2);

		gridBagPanel.addComponent(lblBUCode, index, 1);
		gridBagPanel.addComponent(txtBUCode, index++, 2);

		// StartDate
		gridBagPanel.addComponent(lblStartDate, index, 1);
		gridBagPanel.addComponent(dfStartDate, index++, 2);

		// ExpirationDate
		gridBagPanel.addComponent(lblExpirationDate, index, 1);
		gridBagPanel.addComponent(dfExpirationDate, index++, 2);

		// Value
		gridBagPanel.addComponent(lblValue, index, 1);
		gridBagPanel.addComponent(txtValue, index++, 2);
		
		// WarnLevel
		gridBagPanel.addComponent(lblWarning, index, 1);
		gridBagPanel.addComponent(txtWarning, index++, 2);

		// CloseAction
		gridBagPanel.addComponent(lblCloseAction, index, 1);
		gridBagPanel.addComponent(cmbCloseAction, index++, 2);

		// MaxPercentage
		gridBagPanel.addComponent(lblMaxPerc, index, 1);
		gridBagPanel.addComponent(txtMaxPerc, index++, 2);
		
		// ProductCode
		gridBagPanel.addComponent(lblProductCode, index, 1);
		gridBagPanel.addComponent(txtProductCode, index++, 2);
		
		// SizeCode
		gridBagPanel.addComponent(lblSizeCode, index, 1);
		gridBagPanel.addComponent(txtSizeCode, index++, 2);
		
		// FMCode
		gridBagPanel.addComponent(lblFMCode, index, 1);
		gridBagPanel.addComponent(cmbFMCode, index++, 2);
		
		// Price
		gridBagPanel.addComponent(lblPrice, index, 1);
		gridBagPanel.addComponent(txtPrice, index++, 2);
			
		// Quantity
		gridBagPanel.addComponent(lblQuantity, index, 1);
		gridBagPanel.addComponent(txtQuantity, index++, 2);
	
		// Line Type
		gridBagPanel.addComponent(lblLineType, index, 1);
		gridBagPanel.addComponent(cmbLineType, index++, 2);

		// Line Number
		gridBagPanel.addComponent(lblLineNumber, index, 1);
		gridBagPanel.addComponent(txtLineNumber, index++, 2);

		// Wearer Number
		gridBagPanel.addComponent(lblWearerNumber, index, 1);
		gridBagPanel.addComponent(txtWearerNumber, index++, 2);

		// Wrapping the grid in a BorderLayout NORTH panel keeps the rows at their preferred
		// height, pinned to the top instead of stretched.
		JPanel panelDummy = new JPanel();
		panelDummy.setLayout(new BorderLayout());
		panelDummy.add(gridBagPanel, BorderLayout.NORTH);
		setLayout(new BorderLayout());
		add(panelDummy, BorderLayout.NORTH);
	}
	
    /**
    *  Close action options model
    */
	public class CloseActionTabModel extends ABSRBBtnGroupModel {
    	/**
		 * Initialize the model
		 */
		public CloseActionTabModel() {
			// get the resource bundle.
			if(res == null)
			    res = ABSResourceBundle.getBundle("Imp_ContractPO_Res");
			    
		    // Builds parallel arrays: optionValues[i] is stored and optionText[i] is shown.
		    int noOfOptions = 3;

			optionValues = new int[noOfOptions];
			optionText  = new String[noOfOptions];
			
			int idx = 0;
			// The option values are the class constants, so the combo's selected option can be
			// written directly to the record's close action.
			optionValues[idx]=SEARCH_CLOSE_ACTION_CLOSE_PO;
			optionText[idx++]=res.getString("txtClosePO");
						
			optionValues[idx]=SEARCH_CLOSE_ACTION_EXCEED_VALUE_UNTIL_EXPIRED;
			optionText[idx++]=res.getString("txtExceedUntilExpired");
			
			optionValues[idx]=SEARCH_CLOSE_ACTION_EXCEED_VALUE_UNTIL_EXPIRED_OR_MAX_PERC;
			optionText[idx++]=res.getString("txtExceedUntilExpiredOrMaxPerc");			    
		}	
  	}  	
	
	/**
	 * Options for the line type: 0 is Blank PO and 1 is Product Related PO. The form treats 0 as
	 * the value that disables the line fields.
	 */
	public class LineTypeTabModel extends ABSRBBtnGroupModel {
    	/**
		 * Initialize the model
		 */
		public LineTypeTabModel() {
			// get the resource bundle.
			if(res == null)
			    res = ABSResourceBundle.getBundle("Imp_ContractPO_Res");
			    
		    int noOfOptions = 2;

			optionValues = new int[noOfOptions];
			optionText  = new String[noOfOptions];
			
			int idx = 0;
			// This 0 is the value compared against in checkLineType callers. Changing it would
			// invert which line type disables the fields.
			optionValues[idx]=0;
			optionText[idx++]=res.getString("txtBlankPO");
						
			optionValues[idx]=1;
			optionText[idx++]=res.getString("txtProductRelatedPO");
		    
		}	
  	}	
	
	/**
	 * For a Blank PO, the line number, product code, size code, finishing method and price are
	 * disabled and made optional. For a product related PO they are enabled and required.
	 */
	private void checkLineType(boolean isLineTypeBlankPO) {
		txtLineNumber.setNotNull(!isLineTypeBlankPO);
		txtLineNumber.setEnabled(!isLineTypeBlankPO);
		txtProductCode.setNotNull(!isLineTypeBlankPO);
		txtProductCode.setEnabled(!isLineTypeBlankPO);
		txtSizeCode.setNotNull(!isLineTypeBlankPO);
		txtSizeCode.setEnabled(!isLineTypeBlankPO);
		cmbFMCode.setNotNull(!isLineTypeBlankPO);
		cmbFMCode.setEnabled(!isLineTypeBlankPO);
		txtPrice.setNotNull(!isLineTypeBlankPO);
		txtPrice.setEnabled(!isLineTypeBlankPO);	
		// The quantity and wearer number are only enabled or disabled here. They never become
		// required, because empty input is mapped to 0 and -999.
		txtQuantity.setEnabled(!isLineTypeBlankPO);		
		txtWearerNumber.setEnabled(!isLineTypeBlankPO);	
	}
}
