/*
 * Collects a bank range and a per-bank locker range for one customer and delivery point, previews
 * the locker codes they produce, and asks the application server to create them.
 * initializeMainPanel reads three server settings that preset, lock or disable input fields, then
 * lays out the grid. Each edit, Enter press or focus loss on an input calls computeCreationFields,
 * which rebuilds bankAndLockerList, shows the first code, last code and total, and enables Create
 * only when its checks pass. actionOk sends that same list to the server to look for existing
 * lockers, asks before creating over them, then creates on a background thread and refreshes the
 * table given through setParentTable.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.DeliveryPointComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JABSTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Selection dialog whose OK button is relabelled Create and is enabled only by
 * computeCreationFields.
 */
@SuppressWarnings({"serial", "rawtypes", "unchecked"})
public class MultipleCreateDialog extends ABSSelectionDialog {

	// Assigned only in initializeMainPanel, so that method has to have run before the constructor
	// reads the title from it.
	private ABSResourceBundle res;	
	
	// Section headings for the bank, locker-per-bank and result groups of the grid.
	private JABSFaddingLabel lblBanksSelection;
	private JABSFaddingLabel lblLockersPerBankSelection;
	private JABSFaddingLabel lblCreationSelection;
	
	private JLabel lblCustomer;
	private JABSRedisplayField txtCustomer;
	private JLabel lblDeliveryPoint;
	private DeliveryPointComboBox cmbDeliveryPoint;	
	private JLabel lblBanksStartingValue;
	private JABSStringTextField txtBanksStartingValue;
	private JABSCheckBox cbSkipIOU;
	private JLabel lblNumberOfBanks;
	private JABSNumberTextField txtNumberOfBanks;
	private JLabel lblLockersStartingValue;
	private JABSNumberTextField txtLockersStartingValue;
	private JLabel lblLength;
	private JABSNumberTextField txtLength;
	private JLabel lblNumberOfLockers;
	private JABSNumberTextField txtNumberOfLockers;
	private JLabel lblCreationStartingValue;	
	// Read-only outputs filled by computeCreationFields: first code, then last code or an error
	// text, then the total count.
	private JABSRedisplayField txtCreationStartingValue;
	private JLabel lblEndingValue;
	private JABSRedisplayField txtEndingValue;
	private JLabel lblTotalLockers;
	private JABSRedisplayField txtTotalLockers;
	
	private Customer customer;
	// DEFAULTMULTIBANKLOCKER setting; above zero it presets the bank start to "-", the bank count,
	// locker start and length to 0, and the locker count to this value.
	private int defaultMultiBankLockerSS;
	// DISABLELOCKERBANKS setting; when true the bank start, bank count and skip checkbox are
	// blanked or disabled and get no listeners, so only the locker fields drive the preview.
	private boolean disableLockerBanksSS;
	
	/**
	 * 1 = start at 1 with 4 digits
	 */
	private int defaultMultiLockerCreate;
	
	// Delivery point whose ID is sent with both the overlap check and the creation call.
	DeliveryPoint deliveryPoint = null;
	
    // Table refreshed after creation; the background thread in actionOk reads it, so
    // setParentTable has to be called before Create is pressed.
    private JABSTablePanel table;
	
	// Every locker code from the latest computeCreationFields run; actionOk sends it to the
	// overlap check as previewed. Stays null until a run with a locker start and a non-zero locker
	// count.
	private List<String> bankAndLockerList = null;
	// True when the setting has an explicit value rather than its default; the fields it presets
	// are then disabled so the user cannot change them.
	private boolean isFixedDefaultMultiLockerCreate;	
	private boolean isFixedDefaultMultiBankLockerSS;
	
	// Opens on the main frame with an empty customer and delivery point.
	public MultipleCreateDialog() {
		this(MainFrame.getInstance(), new Customer(), new DeliveryPoint() );
	}
	
	public MultipleCreateDialog(Frame frame, Customer customer, DeliveryPoint deliveryPoint) {
		super(frame);	
		this.setTitle(res.getString("titleMultipleCreate"));
		this.deliveryPoint = deliveryPoint;
		
		// With a customer, its number and name are shown and the combo is set to the given point
		// and locked, so creation targets that pair.
		if (customer != null){
			this.customer = customer;
			this.txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName());
			this.cmbDeliveryPoint.refreshExtraObjectAndSelect(deliveryPoint);
			this.cmbDeliveryPoint.setEnabled(false);
		}
	}
	
	public void actionDestroy() {
		
	}

	// Settings are read first because their values decide which fields below are preset, disabled
	// or given listeners.
	@Override
	public void initializeMainPanel() {
		res = ABSResourceBundle.getBundle("Locker_Res");
		
		// Stays 0 when the server call fails, which means no multi-bank preset applies.
		defaultMultiBankLockerSS = 0;
		try {
			defaultMultiBankLockerSS = ProxyAppServer.getInstance().getIntegerSettingValue("DEFAULTMULTIBANKLOCKER");
			isFixedDefaultMultiBankLockerSS = !ProxyAppServer.getInstance().isSettingUsedAsDefault("DEFAULTMULTIBANKLOCKER");
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		
		// A failed read here is only logged and leaves bank inputs enabled, while the other two
		// settings report errors through ExceptionHandler.handle.
		try{
			disableLockerBanksSS = ProxyAppServer.getInstance().getBooleanSettingValue("DISABLELOCKERBANKS");
		}catch (Exception e){
			disableLockerBanksSS = false;
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}

		defaultMultiLockerCreate = 0;
		try {
			defaultMultiLockerCreate = ProxyAppServer.getInstance().getIntegerSettingValue("DEFAULTMULTILOCKERCREATE");
			isFixedDefaultMultiLockerCreate = !ProxyAppServer.getInstance().isSettingUsedAsDefault("DEFAULTMULTILOCKERCREATE");
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		
		this.btnOk.setText(res.getString("btnCreate"));
		// Stays disabled until computeCreationFields accepts the inputs.
		this.btnOk.setEnabled(false);
		
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer"));
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setName("txtCustomer");
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblDeliveryPoint = new JLabel();
		lblDeliveryPoint.setText(res.getString("lblDeliveryPoint"));
		cmbDeliveryPoint = DeliveryPointComboBox.createComboBox();
		cmbDeliveryPoint.setName("cmbDeliveryPoint");
		cmbDeliveryPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblDeliveryPoint.setLabelFor(this.cmbDeliveryPoint);
		
		lblBanksSelection = new JABSFaddingLabel();
		lblBanksSelection.setText(res.getString("lblBanks_Selection"));
		lblBanksStartingValue = new JLabel();
		lblBanksStartingValue.setText(res.getString("lblStartingValue"));
		txtBanksStartingValue = new JABSStringTextField();
		txtBanksStartingValue.setName("txtBanksStartingValue");
		txtBanksStartingValue.setNoOfChars(6);
		txtBanksStartingValue.setUppercase(true);
		txtBanksStartingValue.setHorizontalAlignment(SwingConstants.RIGHT);
		txtBanksStartingValue.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		// With the multi-bank preset the bank start is "-", which is not a number, so
		// computeCreationFields takes the non-numeric bank path.
		if (defaultMultiBankLockerSS > 0) {
			txtBanksStartingValue.setText("-");
			if ( isFixedDefaultMultiBankLockerSS ) {
				txtBanksStartingValue.setEnabled(false);
			}
		}else{
			// Without the preset, letters and digits are both accepted, giving either a numeric or
			// a lettered bank sequence.
			txtBanksStartingValue.setAlfaNumeric(true);
		}
		
		// Disabling banks overrides the presets set above and adds no listeners, so these fields
		// never trigger a recompute.
		if (disableLockerBanksSS){
			txtBanksStartingValue.setText("");
			txtBanksStartingValue.setEditable(false);
		} else {
			txtBanksStartingValue.addFocusListener(new InputValidationFocusListener());
			txtBanksStartingValue.addActionListener(ev -> {
				computeCreationFields();
			});
		}
		
		// The checkbox value goes both to the lettered bank sequence builder and to the server
		// call.
		cbSkipIOU = new JABSCheckBox(res.getString("cbSkip"));		
		cbSkipIOU.setName("cbSkip");
		if (disableLockerBanksSS){
			cbSkipIOU.setEnabled(false);
		}
		else {				
			cbSkipIOU.addActionListener(ev -> {
				computeCreationFields();
			});			
		}
		lblNumberOfBanks = new JLabel();
		lblNumberOfBanks.setText(res.getString("lblNumberOfBanks"));
		txtNumberOfBanks = new JABSNumberTextField();
		txtNumberOfBanks.setName("txtNumberOfBanks");
		txtNumberOfBanks.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtNumberOfBanks.setNoOfChars(4);
		if (defaultMultiBankLockerSS > 0) {
			txtNumberOfBanks.setValue(0L);
			if ( isFixedDefaultMultiBankLockerSS ) {
				txtNumberOfBanks.setEnabled(false);
			}
		}
		
		if ( disableLockerBanksSS) {
			txtNumberOfBanks.setText("");
			txtNumberOfBanks.setEditable(false);
		} else {
			txtNumberOfBanks.addFocusListener(new InputValidationFocusListener());
			txtNumberOfBanks.addActionListener(ev -> {
				computeCreationFields();
			});
		}
		
		lblLockersPerBankSelection = new JABSFaddingLabel();
		lblLockersPerBankSelection.setText(res.getString("lblLockersPerBank_Selection"));
		lblLockersStartingValue = new JLabel();
		lblLockersStartingValue.setText(res.getString("lblStartingValue"));
		txtLockersStartingValue = new JABSNumberTextField();
		txtLockersStartingValue.setNoOfChars(6);
		// Locker numbers are limited to 0..999999; computeCreationFields compares the last locker
		// and the last numeric bank against this maximum.
		txtLockersStartingValue.setMinValue(0L);
		txtLockersStartingValue.setMaxValue(999999L);
		txtLockersStartingValue.setName("txtLockersStartingValue");
		txtLockersStartingValue.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtLockersStartingValue.addFocusListener(new InputValidationFocusListener());
		txtLockersStartingValue.addActionListener(ev -> {
			computeCreationFields();
			});
		if (defaultMultiBankLockerSS > 0) {
			txtLockersStartingValue.setValue(0L);
		}
		// Setting value 1 presets start 1 with width 4, so the first code ends in 0001.
		if ( defaultMultiLockerCreate == 1 ) {
			txtLockersStartingValue.setValue(1L);
			if ( isFixedDefaultMultiLockerCreate ){
				txtLockersStartingValue.setEnabled(false);
			}
		}
		lblLength = new JLabel();
		lblLength.setText(res.getString("lblLength"));
		txtLength = new JABSNumberTextField();
		txtLength.setName("txtLength");
		txtLength.setMinValue(0L);
		// Width 0..6 is the number of digits each locker number is zero-padded to in the codes.
		txtLength.setMaxValue(6L);
		txtLength.setNoOfChars(6);
		txtLength.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtLength.addFocusListener(new InputValidationFocusListener());
		if (defaultMultiBankLockerSS > 0) {
			txtLength.setValue(0L);
		}
		if ( defaultMultiLockerCreate == 1 ) {
			txtLength.setValue(4L);
			if ( isFixedDefaultMultiLockerCreate ){
				txtLength.setEnabled(false);
			}
		}
		
		lblNumberOfLockers = new JLabel();
		lblNumberOfLockers.setText(res.getString("lblNumberOfLockers"));
		txtNumberOfLockers = new JABSNumberTextField();
		txtNumberOfLockers.setName("txtNumberOfLockers");
		txtNumberOfLockers.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtNumberOfLockers.setNoOfChars(4);
		txtNumberOfLockers.addFocusListener(new InputValidationFocusListener());
		txtNumberOfLockers.addActionListener(ev -> {
			computeCreationFields();
			});
		// The preset value becomes the locker count per bank.
		if (defaultMultiBankLockerSS > 0) {
			txtNumberOfLockers.setValue(defaultMultiBankLockerSS);
		}

		lblCreationSelection = new JABSFaddingLabel();
		lblCreationSelection.setText(res.getString("lblCreation_Selection"));
		lblCreationStartingValue = new JLabel();
		lblCreationStartingValue.setText(res.getString("lblStartingValue"));
		txtCreationStartingValue = new JABSRedisplayField();
		txtCreationStartingValue.setName("txtCreationStartingValue");
		txtCreationStartingValue.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtCreationStartingValue.setHorizontalAlignment(SwingConstants.RIGHT);
		lblEndingValue = new JLabel();
		lblEndingValue.setText(res.getString("lblEndingValue"));
		txtEndingValue = new JABSRedisplayField();
		txtEndingValue.setName("txtEndingValue");
		txtEndingValue.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtEndingValue.setHorizontalAlignment(SwingConstants.RIGHT);
		
		lblTotalLockers = new JLabel();
		lblTotalLockers.setText(res.getString("lblTotalLockers"));
		txtTotalLockers = new JABSRedisplayField();
		txtTotalLockers.setName("txtTotalLockers");
		txtTotalLockers.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		
		// Row counter; line++ on the last component of a row moves later components down one row.
		int line = 1;		

		this.mainPanel = new ABSGridBagPanel();
	
		this.mainPanel.addComponent(this.lblCustomer, line, 1);
		this.mainPanel.addComponent(this.txtCustomer, line++, 2, 3, 1);
		this.mainPanel.addComponent(this.lblDeliveryPoint, line, 1);
		this.mainPanel.addComponent(this.cmbDeliveryPoint, line++, 2, 3, 1);
		this.mainPanel.addFilledComponent(lblBanksSelection, line++, 1, 9, 1, 2);
		this.mainPanel.addComponent(lblBanksStartingValue, line, 1);
		this.mainPanel.addComponent(txtBanksStartingValue, line, 2);				
		this.mainPanel.addComponent(cbSkipIOU, line++, 5);
		
		this.mainPanel.addComponent(lblNumberOfBanks, line, 1);
		this.mainPanel.addComponent(txtNumberOfBanks, line++, 2);
		this.mainPanel.addFilledComponent(lblLockersPerBankSelection, line++, 1, 9, 1, 2);
		this.mainPanel.addComponent(lblLockersStartingValue, line, 1);
		this.mainPanel.addComponent(txtLockersStartingValue, line, 2);
		this.mainPanel.addComponent(lblLength, line, 3);
		this.mainPanel.addComponent(txtLength, line++, 4);
		
		this.mainPanel.addComponent(lblNumberOfLockers, line, 1);
		this.mainPanel.addComponent(txtNumberOfLockers, line++, 2);
		this.mainPanel.addFilledComponent(lblCreationSelection, line++, 1, 9, 1, 2);
		this.mainPanel.addComponent(lblCreationStartingValue, line, 1);
		this.mainPanel.addComponent(txtCreationStartingValue, line, 2);
		this.mainPanel.addComponent(lblEndingValue, line, 3);
		this.mainPanel.addComponent(txtEndingValue, line, 4);	
		this.mainPanel.addComponent(lblTotalLockers, line, 5);
		this.mainPanel.addComponent(txtTotalLockers, line++, 6 );
	}
	
	// Returns true whether or not lockers are created, including when the user answers No.
	@Override
	public boolean actionOk() {
		
		boolean addMultipleLockersInput = false;
		boolean existsOverlaps = false;
		
		try {
			
			// Checks the list from the latest computeCreationFields run; if the call throws, the
			// error is reported and existsOverlaps stays false, so creation goes ahead without the
			// question.
			existsOverlaps = ProxyAppServer.getInstance().getGarmentMgr().existBankLockers(customer.getID(), deliveryPoint.getID(), bankAndLockerList);
			
		} catch (Exception e) {
			
			ExceptionHandler.handle(e);
			
		}
		
		if (existsOverlaps) {

			Object[] options = { res.getString("btnYes"), res.getString("btnNo") };
			// Index 0 is Yes and No is preselected; closing the dialog returns a value other than
			// 0, which also cancels.
			if (0 == JOptionPane.showOptionDialog(this, res.getString("msgExistingBankLockers"),
					res.getString("msgQuestion"),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE,
					null,
					options,
					options[1])) {
				addMultipleLockersInput = true;
			}
		}

		if (!existsOverlaps || addMultipleLockersInput) {

			// Creation runs off the event thread, so this method returns before the lockers exist.
			// The table refresh is queued on the event thread once the call finishes.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {

						// Sends the field texts and values rather than bankAndLockerList, so the
						// server builds the codes from the same inputs; the length is cast to int.
						ProxyAppServer.getInstance().getGarmentMgr().addMultipleLockers(customer.getID(),
								deliveryPoint.getID(), 
								txtBanksStartingValue.getText(),
								txtNumberOfBanks.getValue(),
								txtLockersStartingValue.getText(),
								txtNumberOfLockers.getValue(),
								cbSkipIOU.isSelected(),
								(int) txtLength.getValue()
								);

						// The refresh is queued on the event thread because Swing components are
						// updated there; an exception here is only reported through
						// ExceptionHandler.
						SwingUtilities.invokeLater(table::actionRefresh);

					} catch (Exception e) {
						ExceptionHandler.handle(e);							
					}
				}
			});							
			thread.start();

		}

		return true;
	}
	
	// True when the generated bank list has as many entries as the bank count field; 3 requested
	// but 2 generated fails.
	private boolean letterOK(int banksize, long numberOfBanks) {		
		return banksize == numberOfBanks;				
	}
	
	// Returns the zeros that widen value to finalLength digits: padding(4, 7) gives "000",
	// padding(2, 123) gives "" since nothing is cut.
	private String padding(int finalLength, int value) {
		int paddingLength = finalLength - String.valueOf(value).length();
		// A new char array holds '\0' characters, which replace turns into a run of '0'.
		String padding = paddingLength > 0 ? new String(new char[paddingLength]).replace('\0', '0') : "";
		return padding;
	}
	
	// Called by every input listener; the button is disabled first, so each error branch below
	// leaves it off.
	private void computeCreationFields() {
		
		btnOk.setEnabled(false);		
		
		String bankStartCode = txtBanksStartingValue.getText();
		long numberOfBanks = txtNumberOfBanks.getValue();
		boolean skipIOU = cbSkipIOU.isSelected();		
		String lockerStartCode = txtLockersStartingValue.getText();
		long numberOfLockers = txtNumberOfLockers.getValue();		
		int lockerFinalLength = (int) txtLength.getValue();
		
		// Provisional first code, e.g. bank "A", width 4, start "7" gives "A0007"; replaced by the
		// list's first entry when the checks pass.
		if (!"".equals(lockerStartCode)) {
			
			txtCreationStartingValue.setText(bankStartCode + padding(lockerFinalLength, Integer.parseInt(lockerStartCode)) + lockerStartCode );
			
		} else {
			
			txtCreationStartingValue.setText("");						
		}
		
		// Holds Integer banks for a numeric start, otherwise whatever the string builder adds.
		List bankLists = new ArrayList<>();	
		
		// Codes are built only with a locker start and a non-zero count; otherwise bankLists stays
		// empty and bankAndLockerList keeps its previous contents.
		if( !"".equals(lockerStartCode) && numberOfLockers != 0 ) {
		
			try {
				
				// A numeric start, e.g. 10 with 3 banks, yields 10, 11, 12; an empty or lettered
				// start throws and takes the string path.
				int bankStart = Integer.parseInt(bankStartCode);
				
				bankLists.addAll(IntStream.range(bankStart, (int) (bankStart + numberOfBanks))
					.mapToObj( number -> number )
					.collect(Collectors.toList()));
				
			} catch (NumberFormatException ne) {								

				int i = 1;
				
				ABSUtil.constructListOfConsecutiveString(bankStartCode, numberOfBanks, skipIOU, bankLists, i);	

			}

			int lockerStart = Integer.parseInt(lockerStartCode);
		
			bankAndLockerList = new ArrayList<>();

			if( bankLists.size() > 0 ) {
				
				// Bank-major order: banks 10 and 11, start 1, count 2, width 3 give 10001, 10002,
				// 11001, 11002.
				for (Object t : bankLists) {

					bankAndLockerList.addAll(IntStream.range(lockerStart, (int) (lockerStart + numberOfLockers))
							.mapToObj( number -> String.valueOf(t) + padding(lockerFinalLength, number) + String.valueOf(number) )
							.collect(Collectors.toList()));

				}
						
			} else {
				// Without banks the codes are the padded numbers alone: start 1, count 3, width 3
				// give 001, 002, 003.
				bankAndLockerList.addAll(IntStream.range(lockerStart, (int) (lockerStart + numberOfLockers))
						.mapToObj(number -> padding(lockerFinalLength, number) + String.valueOf(number))
						.collect(Collectors.toList()));
			}

		}
	
		// First check: the bank list did not produce the requested number of banks.
		if ( !letterOK(bankLists.size(), txtNumberOfBanks.getValue()) && !"".equals(lockerStartCode) && numberOfLockers !=0) {
			
			//Error: mismatched banks name
			txtEndingValue.setText(res.getString("msgErrorNumberOfBanks"));
			txtEndingValue.setDisabledTextColor(ABSStyleProperties.NEW_RED_COLOR);
			txtTotalLockers.setText(res.getString("msgErrorNumberOfBanks"));
			txtTotalLockers.setDisabledTextColor(ABSStyleProperties.NEW_RED_COLOR);
			
		} else if ( !"".equals(lockerStartCode) && Integer.parseInt(lockerStartCode) + numberOfLockers - 1 > txtLockersStartingValue.getMaxValue()  ) {
			
			// Second check: the last locker number passes 999999, e.g. start 999990 with 20
			// lockers ends at 1000009.
			txtEndingValue.setText(res.getString("msgErrorNumberOfLockers"));
			txtEndingValue.setDisabledTextColor(ABSStyleProperties.NEW_RED_COLOR);
			txtTotalLockers.setText(res.getString("msgErrorNumberOfLockers"));
			txtTotalLockers.setDisabledTextColor(ABSStyleProperties.NEW_RED_COLOR);
			
		} else if ( "ZZ".equals(bankStartCode) && numberOfBanks > 1 ) {
			
			// Third check: bank start "ZZ" allows only a single bank.
			txtEndingValue.setText(res.getString("msgErrorNumberOfBanks"));
			txtEndingValue.setDisabledTextColor(ABSStyleProperties.NEW_RED_COLOR);
			txtTotalLockers.setText(res.getString("msgErrorNumberOfLockers"));
			txtTotalLockers.setDisabledTextColor(ABSStyleProperties.NEW_RED_COLOR);
				
		} else {
			
			txtEndingValue.setDisabledTextColor(Color.BLACK);
			txtTotalLockers.setDisabledTextColor(Color.BLACK);
			
			int noOfLockersToCreate = 0;
			
			if (bankAndLockerList != null && bankAndLockerList.size() > 0) {

				txtCreationStartingValue.setText(bankAndLockerList.get(0).toString());
				// Total is banks times lockers, or lockers alone without banks; e.g. 3 banks of 20
				// give 60, the list size, so index total-1 is the last code.
				noOfLockersToCreate = bankLists.size() > 0 ? (int) (bankLists.size() * numberOfLockers) : (int) numberOfLockers;  	
			
			}
			
			if (!"".equals(lockerStartCode) && noOfLockersToCreate > 0 ) {
				
				String lastLockerCode = bankAndLockerList.get(noOfLockersToCreate - 1);
				
				// A '[' in the last code is shown as a bank error and Create stays disabled.
				if ( lastLockerCode.contains("[") ) {
				
					txtEndingValue.setText(res.getString("msgErrorNumberOfBanks"));
					txtEndingValue.setDisabledTextColor(ABSStyleProperties.NEW_RED_COLOR);
					txtTotalLockers.setText(res.getString("msgErrorNumberOfLockers"));
					txtTotalLockers.setDisabledTextColor(ABSStyleProperties.NEW_RED_COLOR);
				
				} else if ( !"".equals(lastLockerCode) && !lastLockerCode.contains("[") ) {
					
					
					txtEndingValue.setText(lastLockerCode);					
					txtTotalLockers.setText(String.valueOf(noOfLockersToCreate));		
					
					// Only place Create is enabled, though the numeric-bank check below can
					// disable it again.
					btnOk.setEnabled(true);

				}
				
			}else{
				
				// No locker start or a zero total clears the outputs; Create stays disabled.
				txtEndingValue.setText("");
				txtTotalLockers.setText("");
			}
		}
		
		// Verify that the last numeric bank does not exceed the maximum locker value
		if(!"".equals(lockerStartCode) && 
				bankLists != null && !bankLists.isEmpty()) {

			
			try {
				
				// Runs after the branches above and can override them: a numeric last bank above
				// 999999, e.g. start 999999 with 2 banks, is an error; a lettered bank throws and
				// the check is skipped.
				int lastElementOfBankList = Integer.parseInt(String.valueOf(bankLists.get(bankLists.size() -1)));
			
				if ( lastElementOfBankList > txtLockersStartingValue.getMaxValue() ) {
					
					txtEndingValue.setText(res.getString("msgErrorNumberOfBanks"));
					txtEndingValue.setDisabledTextColor(ABSStyleProperties.NEW_RED_COLOR);
					txtTotalLockers.setText(res.getString("msgErrorNumberOfBanks"));
					txtTotalLockers.setDisabledTextColor(ABSStyleProperties.NEW_RED_COLOR);
					btnOk.setEnabled(false);
							
				}
			
			} catch (NumberFormatException e) {				
				
			}
		}
		
		// Moves focus to Create whenever an ending value or an error text is shown.
		if (!"".equals(txtEndingValue.getText())) {
			btnOk.requestFocus();
		}		
	}

	
	// Focus listener - strips leading zeros, warns when the locker length is too short and recomputes the creation fields
	private class InputValidationFocusListener implements FocusListener {
		@Override
		public void focusGained(FocusEvent e) {
			// nothing to be done
		}
		/**
		 * Runs for each field it is attached to, so leaving a field by mouse or Tab also
		 * recomputes the preview.
		 */
		@Override
		public void focusLost(FocusEvent e) {
			
			JABSTextField inputField = (JABSTextField) e.getSource();
			
			// Removes leading zeros but keeps a lone zero: "007" becomes "7" and "000" becomes
			// "0".
			inputField.setText(inputField.getText().replaceFirst("^0+(?!$)", ""));
			
			if (e.getSource() == txtLength) {
				
				// Number of digits of the last locker value
				int computedLength = String.valueOf(Math.max(txtLockersStartingValue.getValue(), txtLockersStartingValue.getValue() + txtNumberOfLockers.getValue() - 1)).length();
				
				// Warns without blocking when the width is below the digit count of the largest
				// locker number; start 1 with 120 lockers needs 3, so a width of 2 warns.
				if (!"".equals(inputField.getText()) && 
							(((JABSNumberTextField) inputField).getValue() < computedLength)) {
					
					JOptionPane.showMessageDialog(MultipleCreateDialog.this.getComponent(0),
						res.getString("msgLengthTooShort"),
						res.getString("msgWarning"),
						JOptionPane.WARNING_MESSAGE);
				}
			}	
			// Computes the ending value and the total creation for locker
			computeCreationFields();
		}
	}
	
	// Has to be called before Create is pressed, since actionOk's background thread refreshes this
	// table after creation.
	public void setParentTable(LockerTable lockerTable) {
		
		this.table = lockerTable; 
	}
}
