/*
 * Lets the user create a new cleanroom batch for treatment scanning, optionally tied to a
 * treatment type picked from a paged list of buttons. The constructor reads the integer server
 * setting DEFINEBATCHTREATMENT, builds the layout from it, loads the active treatment types, and
 * then shows the modal dialog. When the setting is 0, five type buttons with up/down paging are
 * shown and a type must be chosen before OK creates the batch. Otherwise the list and paging are
 * left out and the batch is created without a type. The batch number is fetched from the server
 * before the dialog is shown, and the created batch is handed to LastTreatmentBatchContainer.
 */
package obvatia.forms.scan;

import obvatia.bl.DescriptionObject;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.product.TreatmentType;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSDownButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.swing.button.JABSUpButton;
import obvatia.ts.TSSettings;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class AddTreatmentBatchJobDialog extends JDialog{
	/**
	 * Page size: this many type buttons exist, and paging moves startIndex by this amount.
	 */
	private static final int NUMBER_OF_TREATMENT_TYPES_SHOWN = 5;
	
	private ABSResourceBundle res;
	private JPanel northPanel;
	private ABSGridBagPanel northPanelContent; 
	private JLabel lblBatchNumber;
	private JLabel lblRemark;
	private TreatmentBatchTextField txtBatchNumber;
	private TreatmentBatchTextField txtRemark;
	private JABSUpButton btnUp;
	private JABSDownButton btnDown;
	private JABSCancelButton btnCancel;
	private JABSOKButton btnOK;
	private ABSTreatmentButton[] btnDataObject;
	/**
	 * Index into dataObjects of the type shown on the first button; navigateUpDown moves it in
	 * steps of NUMBER_OF_TREATMENT_TYPES_SHOWN.
	 */
	private int startIndex;
	private TreatmentType selectedObject;
	private List<TreatmentType> dataObjects;
	private JABSFaddingLabel titleTreatmentType;
	
	private SelectTreatmentBatchJobDialog parent;
	private long cleanroomBatchNumber;
	/**
	 * 0 means a treatment type must be chosen from the list; any other value hides the list and
	 * paging buttons.
	 */
	private int systemSettingDefineBatchTreatment;
	
	public AddTreatmentBatchJobDialog(SelectTreatmentBatchJobDialog parent) {
		this.parent=parent;
		// Must run before initialize, because the layout, the paging buttons and the dialog size
		// all branch on this setting.
		initializeSystemSettings();
		initialize(parent);
		setDataObjects();
		// The dialog is modal, so this call blocks until it is hidden or disposed.
		this.setVisible(true);
	}
	
	private void initializeSystemSettings(){
		try {
			this.systemSettingDefineBatchTreatment = ProxyAppServer.getInstance().
					getIntegerSettingValue("DEFINEBATCHTREATMENT");
		}catch (Exception ex) {
			// On failure the setting stays at its default of 0, so the dialog falls back to the
			// type-choosing layout.
			ExceptionHandler.handleWithLogOnly(ex, "Error");

		}
	}

	private void initialize(Container parent) {
		res=ABSResourceBundle.getBundle("Inscan_Res");
		setTitle(res.getString("titleAddNewBatch"));
		
		ImageIcon iconlogo=ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/abslogo.png");
		this.setIconImage(iconlogo.getImage());
		
		northPanel=new JPanel(new BorderLayout());
		northPanelContent=new ABSGridBagPanel();
		titleTreatmentType = new JABSFaddingLabel();
		titleTreatmentType.setText(res.getString("titleTreatmentTypes"));
		northPanel.add(northPanelContent,"West");
		if (this.systemSettingDefineBatchTreatment ==0) {
			northPanel.add(titleTreatmentType,"South");
		}
		
		lblBatchNumber = new JLabel(res.getString("lblBatchNo"));
		lblBatchNumber.setFont(ABSScanSettings.IDCODE_FONT);
		lblRemark = new JLabel(res.getString("lblRemark"));
		lblRemark.setFont(ABSScanSettings.IDCODE_FONT);
		txtBatchNumber = new TreatmentBatchTextField();
		txtRemark = new TreatmentBatchTextField();
		txtRemark.setNoOfChars(30);
		txtBatchNumber.setEditable(false);
		northPanelContent.addComponent(lblBatchNumber,1,1,1,2);
		northPanelContent.addComponent(txtBatchNumber,1,2,1,2);
		
		northPanelContent.addComponent(lblRemark,3,1,1,2);
		northPanelContent.addComponent(txtRemark,3,2,1,2);
		
		try {
			// On failure cleanroomBatchNumber stays 0, the field stays empty, and that 0 is what
			// createNewBatchJob sends.
			cleanroomBatchNumber = ProxyAppServer.getInstance().getScanMgr().getNextCleanroomBatchNumber();
			txtBatchNumber.setText(String.valueOf(cleanroomBatchNumber));
		} catch (ServerArchipelException e) {
			ExceptionHandler.handle(e);
		} 

		dataObjects=null;
		startIndex=0;
		
		btnDataObject=new ABSTreatmentButton[NUMBER_OF_TREATMENT_TYPES_SHOWN];
		for(int i=0;i<NUMBER_OF_TREATMENT_TYPES_SHOWN;i++){
			btnDataObject[i]=new ABSTreatmentButton();
			btnDataObject[i].setFont(TSSettings.BUTTON_BIG_FONT);
			btnDataObject[i].setFocusPainted(false);
			btnDataObject[i].setPreferredSize(new Dimension(300,45));

			
			// A click records the button's type as the selection and paints only that button red,
			// resetting all five to black first.
			btnDataObject[i].addActionListener(( ev)->{
					selectedObject=((ABSTreatmentButton)ev.getSource()).getDataObject();
					for(int j=0;j<NUMBER_OF_TREATMENT_TYPES_SHOWN;j++)
						btnDataObject[j].setForeground(java.awt.Color.BLACK);
					((ABSTreatmentButton)ev.getSource()).setForeground(java.awt.Color.RED);
			});	
		} 
		
		btnUp=new JABSUpButton();
		btnUp.setMargin(new Insets(30, 30, 30, 30));
		btnUp.addActionListener(( ev)->navigateUpDown(true));
		
		btnDown=new JABSDownButton();
		btnDown.setMargin(new Insets(30, 30, 30, 30));
		btnDown.addActionListener(( ev)-> navigateUpDown(false));
		
		btnCancel=new JABSCancelButton();
		btnCancel.setMargin(new Insets(30, 30, 30, 30));
		btnCancel.addActionListener(( ev)->{
												selectedObject=null;
												dispose();
												// Cancel reopens the selection dialog in place of
												// this one.
												new SelectTreatmentBatchJobDialog(null,true);
									});
		
		btnOK=new JABSOKButton();
		btnOK.setMargin(new Insets(30, 30, 30, 30));
		btnOK.addActionListener(( ev)-> {
			// The dialog stays open when a type is required but none was selected, so the user
			// can pick one.
			createNewBatchJob();
			if ((selectedObject!=null) || (systemSettingDefineBatchTreatment !=0))
				setVisible(false);
		});
		
		JPanel panelData=new JPanel(new GridLayout(NUMBER_OF_TREATMENT_TYPES_SHOWN, 1));
		for(int i=0;i<NUMBER_OF_TREATMENT_TYPES_SHOWN;i++)
			panelData.add(btnDataObject[i]);
	
		// With one fixed row, GridLayout makes one column per added component: four in type mode,
		// and five otherwise, where three empty boxes take up the left columns.
		JPanel panelButtons=new JPanel(new GridLayout(1, 5));
		if (systemSettingDefineBatchTreatment ==0){
			panelButtons.add(btnUp);
			panelButtons.add(btnDown);
		}else{
			panelButtons.add(Box.createVerticalBox());
			panelButtons.add(Box.createVerticalBox());
			panelButtons.add(Box.createVerticalBox());
		}
		panelButtons.add(btnCancel);
		panelButtons.add(btnOK);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(northPanel,BorderLayout.NORTH);
		if (systemSettingDefineBatchTreatment ==0){
			getContentPane().add(new JSeparator());
			getContentPane().add(panelData,BorderLayout.CENTER);
		}
		getContentPane().add(panelButtons,BorderLayout.SOUTH);

		setModal(true);
		if (systemSettingDefineBatchTreatment ==0){
			// Type mode gets a fixed size for the button list; the smaller layout is packed to fit
			// its fields.
			setSize(800,600);
		}else{
			pack();
		}
		
		setLocationRelativeTo(parent);
	}
	
	private void createNewBatchJob() {
		try {			
			// Only type mode requires a selection; the message leaves the dialog open.
			if ((selectedObject==null) && (systemSettingDefineBatchTreatment ==0)){
				JOptionPane.showMessageDialog(this,res.getString("msgPleaseSelectTreatmentType"),
						res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return;
			}
			// selectedObject is null when the setting is non-zero; the batch number is the one
			// shown in the read-only field.
			CleanroomBatch batch= ProxyAppServer.getInstance().getScanMgr().
					createNewCleanroomBatchForTreatmentScan(ABSSettings.getCurrentPlantDepartment(), 
															ABSSettings.getWorkstationSettings(),
															txtRemark.getText(),
															selectedObject,
															cleanroomBatchNumber);
			LastTreatmentBatchContainer.getInstance().setBatch(batch);
		}catch(ServerArchipelException e){
			ExceptionHandler.handle(e);
		}
	}

	private void setDataObjects() {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("plant", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()), 9);
		sc.addCondition("status", 1, Integer.valueOf(1), 9);
		
		// In the other mode dataObjects stays null, so navigateUpDown hides all type buttons and
		// disables paging.
		if (systemSettingDefineBatchTreatment ==0){
			try {
					dataObjects=ProxyAppServer.getInstance().getScanMgr().getActiveTreatmentTypesForBatch();
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
		}
		
		// navigating up from here lands on the first page
		startIndex=NUMBER_OF_TREATMENT_TYPES_SHOWN;

		// Starting one page ahead and moving up puts startIndex at 0, showing the first page.
		navigateUpDown(true);
	}
	
	protected void navigateUpDown(boolean up) {
		// With nothing to show, every type button is hidden and both paging buttons are disabled.
		if((dataObjects==null) || (dataObjects.isEmpty()))
		{
			for (int i = 0; i < NUMBER_OF_TREATMENT_TYPES_SHOWN; i++)
				btnDataObject[i].setVisible(false);

			btnUp.setEnabled(false);
			btnDown.setEnabled(false);
			return;
		}
		
		startIndex=up?startIndex-NUMBER_OF_TREATMENT_TYPES_SHOWN:startIndex+NUMBER_OF_TREATMENT_TYPES_SHOWN;
		
		// A step past the last item changes startIndex but leaves the buttons and toolbar as they
		// were.
		if (dataObjects.size()<=startIndex)
			return;
		
		// Example with 12 types on the page at startIndex 10: buttons 0 and 1 show items 10 and
		// 11, and buttons 2 to 4 are hidden.
		for(int i=0;i<NUMBER_OF_TREATMENT_TYPES_SHOWN;i++)
			if(dataObjects.size()>(startIndex+i)){
				TreatmentType obj=dataObjects.get(startIndex+i);
				String description = null;
				// The description for the current language is used when it has text; otherwise the
				// type's default description is used.
				DescriptionObject descriptionObject = obj.getDescription(ABSSettings.getCurrentLanguage());
				if(descriptionObject != null && descriptionObject.getDescription() != null)
					description = descriptionObject.getDescription();
				if(description == null)
					description = obj.getDescription();
				
				btnDataObject[i].setText(description);
				btnDataObject[i].setDataObject(obj);
				// Matching by ID keeps the chosen type red when the user pages away and back.
				if(selectedObject!=null && selectedObject.getID() == obj.getID())
					btnDataObject[i].setForeground(java.awt.Color.RED);
				else
					btnDataObject[i].setForeground(java.awt.Color.BLACK);
				btnDataObject[i].setVisible(true);
			}
			else
				btnDataObject[i].setVisible(false);
		
		refreshToolbar();
	}
	
	private void refreshToolbar() {
		// Up is enabled past the first page; down is enabled while items remain after this page,
		// e.g. startIndex 5 with 12 items gives 10 < 12, so down is enabled.
		btnUp.setEnabled(startIndex>0);
		btnDown.setEnabled((startIndex+NUMBER_OF_TREATMENT_TYPES_SHOWN)<dataObjects.size());
	}
	
	/**
	 * Type button that carries the TreatmentType it shows, so the click handler can read the
	 * selection from the event source.
	 */
	private final class ABSTreatmentButton extends JButton{
		TreatmentType dataObject;
		
		public void setDataObject(TreatmentType dataObject) {
			this.dataObject=dataObject;
		}
		public TreatmentType getDataObject() {
			return dataObject;
		}
	}
	
	/**
	 * Text field with the ID-code font, size and a white background, used for both the batch
	 * number and the remark.
	 */
	private final class TreatmentBatchTextField extends JABSStringTextField {
		public TreatmentBatchTextField() {
			setFont(ABSScanSettings.IDCODE_FONT);
			setPreferredSize(ABSScanSettings.IDCODE_DIMENSION);
			setBackground(java.awt.Color.WHITE);
		}
	}
}
