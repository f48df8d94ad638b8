/*
 * Shows a modal dialog where the user picks one active treatment type and runs it on the given
 * cleanroom batch. The constructor builds the components, loads the treatment types from the scan
 * manager and then shows the dialog, which blocks until OK or Cancel hides it. The types are paged
 * five at a time across a fixed set of buttons. startIndex marks the first type on the current
 * page, and the up and down buttons move it by five. Clicking a type button stores that type in
 * selectedObject and marks the button red, and OK sends that selection to the server.
 */
package obvatia.forms.scan;

import obvatia.bl.DescriptionObject;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.product.TreatmentType;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTextField;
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
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Dialog for selection a treatment type, which will be executed on batch
 * 
 *
 */
public class ExecuteTreatmentBatchJobDialog extends JDialog {
	/** number of buttons to display */
	private static final int NUMBER_OF_TREATMENT_TYPES_SHOWN = 5;
	/** resources */
	private ABSResourceBundle res;
	/** top panel */
	private JPanel northPanel;
	/** top panel content */
	private ABSGridBagPanel northPanelContent;
	/** label batch number */
	private JLabel lblBatchNumber;
	/** label remark */
	private JLabel lblRemark;
	/** field batch number */
	private JABSRedisplayField txtBatchNumber;
	/** field remark */
	private JABSTextField txtRemark;
	/** up button */
	private JABSUpButton btnUp;
	/** down button */
	private JABSDownButton btnDown;
	/** cancel button */
	private JABSCancelButton btnCancel;
	/** OK button */
	private JABSOKButton btnOK;
	/** treatment types buttons array */
	private ABSTreatmentButton[] btnDataObject;
	/** start index */
	private int startIndex;
	/** selected object */
	private TreatmentType selectedObject;
	/** data objects list */
	private List<TreatmentType> dataObjects;
	/** title TreatmentType */
	private JABSFaddingLabel titleTreatmentType;
	/** cleanroom batch */
	private CleanroomBatch cleanroomBatch;
	
	/**
	 * Constructor
	 * @param cleanroomBatch cleanroom batch
	 */
	public ExecuteTreatmentBatchJobDialog(CleanroomBatch cleanroomBatch) {
		super();
		// The batch must be assigned before initialize, because initialize writes its batch number
		// into the read-only field.
		this.cleanroomBatch = cleanroomBatch;
		// The type buttons must exist before setDataObjects, because it fills them through
		// navigateUpDown.
		initialize();
		setDataObjects();
		// The dialog is set modal in initialize, so this call blocks and the constructor returns
		// only after OK or Cancel hides the dialog.
		setVisible(true);
	}
	/**
	 * initializes this dialog
	 */
	private void initialize() {
		res = ABSResourceBundle.getBundle("Inscan_Res");
		
		setTitle(res.getString("titleExecuteTreatment"));
		final ImageIcon iconlogo = ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/abslogo.png");
		setIconImage(iconlogo.getImage());
		northPanel = new JPanel(new BorderLayout());
		northPanelContent = new ABSGridBagPanel();
		titleTreatmentType = new JABSFaddingLabel();
		titleTreatmentType.setText(res.getString("titleTreatmentTypes"));
		northPanel.add(northPanelContent, BorderLayout.WEST);
		northPanel.add(titleTreatmentType, BorderLayout.SOUTH);
		
		//init components
		lblBatchNumber = new JLabel(res.getString("lblBatchNo"));
		lblRemark = new JLabel(res.getString("lblRemark"));
		txtBatchNumber = new JABSRedisplayField(); 
		txtBatchNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtBatchNumber.setHorizontalAlignment(SwingConstants.RIGHT);
		txtRemark = new JABSTextField();
		txtRemark.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtBatchNumber.setEditable(false);
		txtRemark.setEditable(false);
		
		//add components to panel
		northPanelContent.addComponent(lblBatchNumber, 1, 1);
		northPanelContent.addComponent(txtBatchNumber, 1, 2);
		northPanelContent.addComponent(lblRemark, 2, 1);
		northPanelContent.addFilledComponent(txtRemark, 2, 2);
		// These calls run after the fields are placed and leave both fields at LONG_FIELD, so the
		// SHORT_FIELD size set on the batch field earlier does not last.
		txtBatchNumber.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtRemark.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		txtBatchNumber.setText(String.valueOf(cleanroomBatch.getCleanRoomBatchNumber()));
		
		//init buttons
		dataObjects = null;
		startIndex = 0;
		// One fixed set of five buttons is reused for every page; navigateUpDown only changes
		// their text, data object, color and visibility.
		btnDataObject = new ABSTreatmentButton[NUMBER_OF_TREATMENT_TYPES_SHOWN];
		for(int i = 0; i < NUMBER_OF_TREATMENT_TYPES_SHOWN; i++) {
			btnDataObject[i] = new ABSTreatmentButton();
			btnDataObject[i].setFont(TSSettings.BUTTON_BIG_FONT);
			btnDataObject[i].setFocusPainted(false);
			btnDataObject[i].setPreferredSize(new Dimension(300, 45));
			btnDataObject[i].addActionListener(ev -> {
				// The selection is taken from the clicked button's data object, so it stays valid
				// after paging even when that button later shows another type.
				selectedObject = ((ABSTreatmentButton) ev.getSource()).getDataObject();
				//set the foreground of all buttons to black
				for(int j = 0; j < NUMBER_OF_TREATMENT_TYPES_SHOWN; j++) {
					// All five buttons are reset first, so at most one button is red after a
					// click.
					btnDataObject[j].setForeground(Color.BLACK);
				}
				//set the selected button foreground to red
				((ABSTreatmentButton) ev.getSource()).setForeground(Color.RED);
			});
				
		}
		btnUp = new JABSUpButton();
		btnUp.setMargin(new Insets(30, 30, 30, 30));
		btnUp.addActionListener(ev -> {
			navigateUpDown(true);
		});
		btnDown = new JABSDownButton();
		btnDown.setMargin(new Insets(30, 30, 30, 30));
		btnDown.addActionListener(ev -> {
			navigateUpDown(false);
		});
		btnCancel = new JABSCancelButton();
		btnCancel.setMargin(new Insets(30, 30, 30, 30));
		btnCancel.addActionListener(ev -> {
			// A null selection marks the dialog as cancelled, and nothing is sent to the server.
			selectedObject = null;
			setVisible(false);
		});
		btnOK = new JABSOKButton();
		btnOK.setMargin(new Insets(30, 30, 30, 30));
		btnOK.addActionListener(ev -> {
			// With no selection, executeTreatment only shows an error message; the dialog is
			// hidden in both cases.
			executeTreatment();
			setVisible(false);
		});

		
		//add panels to dialog
		JPanel panelData = new JPanel(new GridLayout(NUMBER_OF_TREATMENT_TYPES_SHOWN, 1));
		for(int i = 0; i < NUMBER_OF_TREATMENT_TYPES_SHOWN; i++) {
			panelData.add(btnDataObject[i]);
		}
		JPanel panelButtons = new JPanel(new GridLayout(1, 5));
		panelButtons.add(btnUp);
		panelButtons.add(btnDown);
		panelButtons.add(btnCancel);
		panelButtons.add(btnOK);	
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(northPanel, BorderLayout.NORTH);
		getContentPane().add(new JSeparator());
		getContentPane().add(panelData, BorderLayout.CENTER);
		getContentPane().add(panelButtons, BorderLayout.SOUTH);
		setModal(true);
		setSize(800, 600);
		setLocationRelativeTo(null);
	}
	/**
	 * executes the selected treatment type on the cleanroom batch
	 */
	private void executeTreatment() {
		if(selectedObject != null) {
			try {
				// The batch object is updated locally before the server call, so it keeps the new
				// type even when the call fails and the exception goes to ExceptionHandler.
				cleanroomBatch.setTreatmentType(selectedObject);
				ProxyAppServer.getInstance().getScanMgr().executeTreatmentOnCleanroomBatch(cleanroomBatch, selectedObject);
			} catch (ServerArchipelException e) {
				ExceptionHandler.handle(e);
			}
			
		}
		else {
			JOptionPane.showMessageDialog(this, res.getString("msgPleaseSelectTreatmentTypeForExecution"), res.getString("titleError"), JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * sets all data objects for the buttons up/down navigation
	 */
	private void setDataObjects() {
		final SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("plant", 1, ABSSettings.getCurrentBusinessUnit().getPlant().getID(), 9);
		sc.addCondition("status", 1, 1, 9);
		try {
			// If loading fails, dataObjects stays null and navigateUpDown then hides every type
			// button.
			dataObjects = ProxyAppServer.getInstance().getScanMgr().getActiveTreatmentTypesForBatch();
		}
		catch(Exception ex) {
			ExceptionHandler.handle(ex);
		}
		//start index
		startIndex = NUMBER_OF_TREATMENT_TYPES_SHOWN;
		navigateUpDown(true);
	}
	
	  /**
	   * Navigate up down.
	   * 
	   * @param up
	   *          is up
	   */
	  protected void navigateUpDown(final boolean up) {

	    if (dataObjects == null) {
	      //no objects available
	      for (int i = 0; i < NUMBER_OF_TREATMENT_TYPES_SHOWN; i++) {
	        this.btnDataObject[i].setVisible(false);
	      }
	      return;
	    }
	    // Moves by one full page: from 5, up gives 0 and down gives 10.
	    this.startIndex = up ? this.startIndex - NUMBER_OF_TREATMENT_TYPES_SHOWN : this.startIndex + NUMBER_OF_TREATMENT_TYPES_SHOWN;
	    // A start at or past the end shows nothing new and leaves the buttons as they were;
	    // refreshToolbar enables down only while startIndex + 5 < size.
	    if (dataObjects.size() <= startIndex) {
	      //end of list reached
	      return;
	    }
	    for (int i = 0; i < NUMBER_OF_TREATMENT_TYPES_SHOWN; i++) {
	      // Slots past the end of the list are hidden; with 12 types, the page starting at 10
	      // shows two buttons and hides three.
	      if (dataObjects.size() > startIndex + i) {
	        final TreatmentType obj = dataObjects.get(startIndex + i);
	        String description = null;
	        // The description in the current language is preferred, and the type's plain
	        // description is used when that object or its text is null.
	        final DescriptionObject descriptionObject = obj.getDescription(ABSSettings.getCurrentLanguage());
          if (descriptionObject != null && descriptionObject.getDescription() != null) {
            description = descriptionObject.getDescription();
          }
          //check if description is set
          if (description == null) {
            description = obj.getDescription();
          }
	        btnDataObject[i].setText(description);
	        btnDataObject[i].setDataObject(obj);
	        //check that the current object is selected
	        if (this.selectedObject != null && this.selectedObject.getID() == obj.getID()) {
	          btnDataObject[i].setForeground(Color.RED);
	        }
	        else {
	          btnDataObject[i].setForeground(Color.BLACK);
	        }
	        btnDataObject[i].setVisible(true);
	      }
	      else {
	        btnDataObject[i].setVisible(false);
	      }
	    }
	    // refresh navigation buttons
	    refreshToolbar();
	  }
	  			
  /** refresh toolbar */
  private void refreshToolbar() {
    // Up is enabled on any page after the first, and down only when a type exists past this page:
    // start 5 with 12 types gives 10 < 12, which is enabled, while start 10 gives 15, which is
    // disabled.
    btnUp.setEnabled(startIndex > 0);
    btnDown.setEnabled(startIndex + NUMBER_OF_TREATMENT_TYPES_SHOWN < dataObjects.size());
  }
  /**
   * Button class to hold a pointer to the data object
   */
  private final class ABSTreatmentButton extends JButton {
    /**
     * navigateUpDown sets this for each visible slot, and the click listener reads it to get the
     * chosen type.
     */
    TreatmentType dataObject;
    public void setDataObject(TreatmentType dataObject) {
      this.dataObject = dataObject;
    }
    public TreatmentType getDataObject() {
      return dataObject;
    }
  }
}
