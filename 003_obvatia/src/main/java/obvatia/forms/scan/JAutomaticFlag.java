/*
 * Edits one AutomaticFlag: the text of an event and the Flag linked to it, with its deletable and
 * transferable settings shown read-only. mapObjectToScreen fills the widgets and records the
 * loaded flag's ID in prevAutoFlagID. validateObject compares that ID with the combo's current
 * choice to decide which flags to ask the scan manager about, and asks the user to confirm before
 * a linked flag is detached or attached. mapScreenToObject copies the event and flag back, and for
 * category 2 also fills a missing plant ID. The widgets are built in initialize, which jbInit
 * calls, so jbInit must run before either mapping method.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Flag;
import obvatia.bl.scan.AutomaticFlag;
import obvatia.forms.garment.FlagComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * <p>
 * Data entry form for the AutomaticFlag-class
 * </p>
 */
public class JAutomaticFlag extends JABSPresentationObject {

	
	/**
	 * initialize assigns this again from the same bundle name.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("AutomaticFlags_Res");

	private JLabel lblEvent;
	private JABSRedisplayField txtEvent;
	
	private JLabel lblFlag;
	/**
	 * Lists the Flag choices; mapScreenToObject stores its selection on the object.
	 */
	public FlagComboBox cmbFlag;
	
	/**
	 * These two checkboxes only show values: mapObjectToScreen disables them and mapScreenToObject
	 * never reads them.
	 */
	private JABSCheckBox cbDeletable;
	private JABSCheckBox cbTransferable;
	
	// support for validating
	private long prevAutoFlagID = -1;

	/**
	 * Separates the lines of the confirmation messages built in validateObject.
	 */
	public static final String CRLF = "\r\n";
	
	/**
	 * Only the value 2 changes behaviour, in mapScreenToObject; any other value leaves the plant
	 * ID alone.
	 */
	private int flagCategory;
	
	// default flag category
	public JAutomaticFlag() {
		this(3);
	}
	
	public JAutomaticFlag(int flagCategory) {
		this.flagCategory = flagCategory;
	
		// The form starts with an empty AutomaticFlag until another object is mapped in.
		setCurrentObject(new AutomaticFlag());
	}

	/**
	 * Map PersistentObject to Screen
	 * 
	 * @param o PersistentObject
	 * @see obvatia.swing.JABSPresentationObject#mapObjectToScreen(PersistentObject)
	 */
	protected void mapObjectToScreen(PersistentObject o) {
		AutomaticFlag auf = (AutomaticFlag)o;
		txtEvent.setText(auf.getEvent());
		cmbFlag.setSelectedItem(auf.getFlag());
		// Records the loaded flag's ID as the baseline for validateObject; -1 means no flag was
		// loaded.
		if (auf.getFlag() != null)
			prevAutoFlagID = auf.getFlag().getID();
		else
			prevAutoFlagID = -1;

		cbDeletable.setSelected(auf.isDeletable());
		// The checkboxes are disabled again every time an object is mapped.
		cbDeletable.setEnabled(false);	
		cbTransferable.setSelected(auf.isTransferable());
		cbTransferable.setEnabled(false);
	}


	/** 
	 * Map Screen to PersistentObject
	 * @param o PersistentObject
	 * @see obvatia.swing.JABSPresentationObject#mapScreenToObject(PersistentObject)
	 */
	protected void mapScreenToObject(PersistentObject o) {
		AutomaticFlag auf = (AutomaticFlag)o;
		auf.setEvent(txtEvent.getText());
		auf.setFlag((Flag)cmbFlag.getSelectedItem());
		// An existing plant ID is kept; only a null plant ID under category 2 is filled from the
		// current business unit.
		if (flagCategory == 2
				&& auf.getPlantID() == null)
			auf.setPlantID(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
		
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#load(long)
	 */
	public PersistentObject load(long id) throws Exception {
		// nothing to load
		return null;
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#store()
	 */
	public void store() throws Exception {
		//nothing to store
	}
 
	/**
	 * @see obvatia.swing.JABSPresentationObject#create()
	 */
	public void create() {
		// nothing to create
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#remove()
	 */
	public void remove() {
		// nothing to remove
	}

 	/**
	 * Initializes all components in the panel
	 */
	protected void initialize() {
		res = ABSResourceBundle.getBundle("AutomaticFlags_Res");

		lblEvent = new JLabel();
		lblEvent.setText(res.getString("lblEvent_Text"));
		
		txtEvent = new JABSRedisplayField();
		txtEvent.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblEvent.setLabelFor(txtEvent);
		
		lblFlag = new JLabel();
		lblFlag.setText(res.getString("lblFlag_Text"));
		
		cmbFlag = FlagComboBox.createComboBox();
		cmbFlag.setPreferredSize(ABSGridBagPanel.LONG_FIELD); 
		lblFlag.setLabelFor(cmbFlag);
		
		cbDeletable = new JABSCheckBox();
		cbDeletable.setText(res.getString("cbDeletable"));
		
		cbTransferable = new JABSCheckBox();
		cbTransferable.setText(res.getString("cbTransferable"));
	}

	/**
	 * Sets up panel's GUI layout
	 */
	protected void jbInit() {
		// The components must exist before they are placed in the grid.
		initialize();
		
		ABSGridBagPanel absgp = new ABSGridBagPanel();
		absgp.addComponent(lblEvent,1,1);
		absgp.addFilledComponent(txtEvent,1,2,1,1,GridBagConstraints.HORIZONTAL);
		
		absgp.addComponent(lblFlag,2,1);
		absgp.addFilledComponent(cmbFlag,2,2,1,1,GridBagConstraints.HORIZONTAL);

		// The checkboxes have no labels and sit in column 2, below the two field rows.
		absgp.addFilledComponent(cbDeletable,3,2,1,1,GridBagConstraints.HORIZONTAL);
		absgp.addFilledComponent(cbTransferable,4,2,1,1,GridBagConstraints.HORIZONTAL);
		setLayout(new BorderLayout());
		// Placing the panel WEST keeps the fields at their preferred width.
		add(absgp,BorderLayout.WEST);
	}

	/**
	 * Runs the base checks first, then up to three scan-manager checks. Example: with flag 5
	 * loaded and flag 8 chosen, items linked to 5 trigger the detach prompt and items linked to 8
	 * trigger the attach prompt. Only a No answer returns false; closing the dialog gives
	 * CLOSED_OPTION and passes.
	 */
	protected boolean validateObject() {
		if (super.validateObject()) {
			String event = txtEvent.getText();

			// FlagID
			long newFlagID = -1;
			if (cmbFlag.getSelectedItem() != null)
				newFlagID = ((Flag)cmbFlag.getSelectedItem()).getID();
			
			// Covers a loaded flag that was changed, including one cleared to no flag (newFlagID
			// -1).
			if (prevAutoFlagID != -1
					&& newFlagID != prevAutoFlagID) {
				boolean giveWarning = false;
				try {
					giveWarning = ProxyAppServer.getInstance().getScanMgr().
							existsItemsLinkedToFlag(prevAutoFlagID);
				} catch (Exception ex) {
					// If the lookup fails, giveWarning stays false and no prompt is shown.
					ExceptionHandler.handle(ex);
				}
				
				if (giveWarning) {
					String message = res.getString("msgFlagAlreadyAttached") + CRLF
								   + res.getString("msgDettach1") + event
								   + res.getString("msgDettach2") + CRLF
								   + res.getString("msgConfirmation");
					int op = JOptionPane.showConfirmDialog(this,message,
													res.getString("msgError"),
													JOptionPane.YES_NO_OPTION);
					if (op == JOptionPane.NO_OPTION) {
						return false;
					}
				}
			}
			
			// Runs for any newly chosen flag, including when none was loaded before
			// (prevAutoFlagID -1).
			if (newFlagID != -1
					&& newFlagID != prevAutoFlagID) {
				boolean giveWarning = false;
				try {
					giveWarning = ProxyAppServer.getInstance().getScanMgr().
							existsItemsLinkedToFlag(newFlagID);
				} catch (Exception ex) {
					ExceptionHandler.handle(ex);
				}
				
				if (giveWarning) {
					String message = res.getString("msgFlagAlreadyAttached") + CRLF
								   + res.getString("msgAttach1") + event
								   + res.getString("msgAttach2") + CRLF
								   + res.getString("msgConfirmation");
					int op = JOptionPane.showConfirmDialog(this,message,
													res.getString("msgError"),
													JOptionPane.YES_NO_OPTION);
					if (op == JOptionPane.NO_OPTION) {
						return false;
					}
				}
			}	
			// add warning for condition where automaticFlag-Flag relationship will be adjusted
			int i = 0;
			try {
				i = ProxyAppServer.getInstance().getScanMgr().validateAutomaticFlag(
						(AutomaticFlag)getCurrentObject());
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
			// This warning does not block saving; validation still returns true.
			if (i > 0) {
				String message = res.getString("msgFlagSettingsAdjust") + CRLF
							   + res.getString("msgConfirmation");
				
				JOptionPane.showMessageDialog(this,
						res.getString("msgFlagSettingsAdjust"),
						res.getString("msgWarning"),
						JOptionPane.WARNING_MESSAGE);
				
			}
			return true;
		}
		return false;
	}
}
