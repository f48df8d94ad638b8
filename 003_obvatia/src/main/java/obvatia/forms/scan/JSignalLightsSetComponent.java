/*
 * Edits one component of a signal lights set, chosen as light or buzzer, with a description, a
 * triggering event and a table of flags. The component is not loaded, stored, created or removed
 * by itself: load returns null, the other three do nothing, and the parent set returned by
 * getParentObject carries it. mapObjectToScreen links the component to that parent, fills the
 * fields, then sets how far the flag table and the event combo can be edited; mapScreenToObject
 * reads type, description, event and flags back. setMaxPosition should be called before the form
 * is shown in add mode, because the proposed sequence number is derived from it.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.scan.SignalLightsSet;
import obvatia.bl.scan.SignalLightsSetComponent;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

@SuppressWarnings("serial")
public class JSignalLightsSetComponent extends JABSPresentationObject {
	private ABSResourceBundle res;

	private JLabel lblSignalLightsSet;
	private JABSRedisplayField txtSignalLightsSet;
	
	private JLabel lblSequenceNumber;
	private JABSRedisplayField txtSequenceNumber;
	
	private JLabel lblComponentType;
	private ABSRBBtnGroup rdComponentType;
	
	private JLabel lblDescription;
	private JABSStringTextField txtDescription;
	
	private JLabel lblEvent;
	private JABSOptionsComboBox cmbEvent;
	
	private ABSGridBagPanel panelMain;
	private SignalLightsSetComponentFlagTable componentFlagsTable;
	
	/**
	 * Highest sequence number already used, set through setMaxPosition; if it is never set it
	 * stays 0 and add mode proposes 1.
	 */
	private long maxPosition;
	
	public JSignalLightsSetComponent() {
		super();
		setCurrentObject(new SignalLightsSetComponent(-1));
	}

	@Override
	protected void mapObjectToScreen(PersistentObject po) {
		SignalLightsSetComponent slsc = (SignalLightsSetComponent)po;
		SignalLightsSet sls = (SignalLightsSet) getParentObject();
		
		//So that parent object is also set on component
		slsc.setSignalLightsSet(sls);
		
		// The parent may be null; both halves of the display then become empty strings instead of
		// failing on a null dereference.
		txtSignalLightsSet.setText(sls!=null ? sls.getCode() : "", sls!=null ? sls.getDescription() : "");
		
		// In add mode the shown number is maxPosition+1, e.g. 3 gives "4"; otherwise the
		// component's stored number. This field is display-only and mapScreenToObject does not
		// copy it back.
		txtSequenceNumber.setText(isAddMode() ? ""+(maxPosition+1) : String.valueOf(slsc.getSequenceNumber()));
		rdComponentType.setSelectedValue(slsc.getComponentType());
		txtDescription.setText(slsc.getDescription());
		cmbEvent.setSelectedOption(slsc.getEvent());
		// Runs after the event is selected, so the flag table's access level follows the event
		// just loaded rather than the one shown before.
		eventSelected();
		
		componentFlagsTable.populate(slsc.getAllFlags());
		
		//Event can only be changed while the component has no flags
		setEventsEnabled(slsc.getAllFlags()==null || slsc.getAllFlags().size()==0);
	}

	public void setEventsEnabled(boolean enable) {
		cmbEvent.setEnabled(enable);
	}
	
	public void setMaxPosition(long maxPosition) {
		this.maxPosition = maxPosition;
	}
	
	@Override
	protected void mapScreenToObject(PersistentObject po) {
		SignalLightsSetComponent slsc = (SignalLightsSetComponent)po;
		SignalLightsSet sls = (SignalLightsSet) getParentObject();
		
		// Only refreshes the read-only parent display; nothing from the parent is written to the
		// component here.
		txtSignalLightsSet.setText(sls!=null ? sls.getCode() : "", sls!=null ? sls.getDescription() : "");

		slsc.setComponentType(rdComponentType.getSelectedValue());
		slsc.setDescription(txtDescription.getText());
		slsc.setEvent(cmbEvent.getSelectedOption());
		
		// The flag table's data array replaces the component's whole flag list.
		slsc.setAllFlags(componentFlagsTable.getTableModel().getDataArray());
	}

	@Override
	public PersistentObject load(long oID) {
		// Returns null because the component is never fetched by id; it reaches this form through
		// its parent set.
		return null;
	}

	@Override
	public void store() {
		//This object is not stored (it is stored through SignalLightsSet)
	}

	@Override
	public void create() {
		//This object is not created (it is created through SignalLightsSet)
	}

	@Override
	public void remove() {
		//This object is not deleted (it is deleted through SignalLightsSet)
	}
	
	public void eventSelected() {
		//If event is flag-specific
		boolean enable = cmbEvent.getSelectedOption()==4;
		
		// The flag table gets access level 0 only for the flag-specific event and 1 for every
		// other event, including 0.
		componentFlagsTable.setAccessLevel(enable ? 0 : 1);
	}
	
	protected void initialize() {
		res = ABSResourceBundle.getBundle("SignalLightsSet_Res");
		
		//Signal Lights Set
		lblSignalLightsSet = new JLabel(res.getString("lblSignalLightsSet"));
		txtSignalLightsSet = new JABSRedisplayField();
		txtSignalLightsSet.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblSignalLightsSet.setLabelFor(txtSignalLightsSet);

		//Sequence Number
		lblSequenceNumber = new JLabel();
		lblSequenceNumber.setText(res.getString("SequenceNumber"));

		txtSequenceNumber = new JABSRedisplayField();
		txtSequenceNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblSequenceNumber.setLabelFor(txtSequenceNumber);
		
		//Signal Type
		lblComponentType = new JLabel();
		lblComponentType.setText(res.getString("ComponentType"));

		// The radio group is built from SignalTypeRBBtnGroup, whose values are 1 and 2; jbInit
		// puts buttons 1 and 2 side by side on one row.
		rdComponentType = new SignalTypeRBBtnGroup().createABSRBBtnGroup();
		rdComponentType.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

		//Description
		lblDescription = new JLabel();
		lblDescription.setText(res.getString("lblDescription"));

		txtDescription = new JABSStringTextField();
		txtDescription.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblDescription.setLabelFor(txtDescription);
		
		//Event
		lblEvent = new JLabel();
		lblEvent.setText(res.getString("Event"));

		cmbEvent = new EventRBBtnGroup().createComboBox();
		cmbEvent.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbEvent.setNotNull(true);
		// Each change of the combo re-runs eventSelected, so choosing or leaving the flag-specific
		// event changes the flag table's access at once.
		cmbEvent.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				eventSelected();
			}
		});
		
		lblEvent.setLabelFor(cmbEvent);
		
		componentFlagsTable = new SignalLightsSetComponentFlagTable(this);
		Dimension dim = componentFlagsTable.getPreferredSize();
		// Keeps the table's preferred width but fixes its preferred height at 200.
		dim.height = 200;
		componentFlagsTable.setPreferredSize(dim);
	}
	
	@Override
	protected void jbInit() {
		initialize();
		
		panelMain = new ABSGridBagPanel();
		// Each row's last add uses line++, so the label and its field share a row and the next row
		// starts one lower.
		int line = 1;
		
		panelMain.addComponent(lblSignalLightsSet, line, 1);
		panelMain.addFilledComponent(txtSignalLightsSet, line++, 2, 2, 1, GridBagConstraints.HORIZONTAL);
		
		panelMain.addComponent(lblSequenceNumber, line, 1);
		panelMain.addComponent(txtSequenceNumber, line++, 2);

		panelMain.addComponent(lblComponentType, line, 1);
		panelMain.addComponent(rdComponentType.getRBButton(1), line, 2);
		panelMain.addComponent(rdComponentType.getRBButton(2), line++, 3);
		
		panelMain.addComponent(lblDescription, line, 1);
		panelMain.addFilledComponent(txtDescription, line++, 2, 2, 1, GridBagConstraints.HORIZONTAL);

		panelMain.addComponent(lblEvent, line, 1);
		panelMain.addFilledComponent(cmbEvent, line++, 2, 2, 1, GridBagConstraints.HORIZONTAL);

		setLayout(new BorderLayout());
		add(panelMain, BorderLayout.NORTH);
		add(componentFlagsTable, BorderLayout.CENTER);
	}
	
	@SuppressWarnings("serial")
	public static class SignalTypeRBBtnGroup extends ABSRBBtnGroupModel {
		static ABSResourceBundle res = ABSResourceBundle.getBundle("SignalLightsSet_Res");
		
		public SignalTypeRBBtnGroup() {
			// The two arrays are paired by index: value 1 with the light text and value 2 with the
			// buzzer text.
			optionValues = new int[2];
			optionText = new String[2];
			
			optionValues[0] = 1;
			optionText[0] = res.getString("optLight");
			
			optionValues[1] = 2;
			optionText[1] = res.getString("optBuzzer");
		}
	}
	
	@SuppressWarnings("serial")
	public static class EventRBBtnGroup extends ABSRBBtnGroupModel {
		static ABSResourceBundle res = ABSResourceBundle.getBundle("SignalLightsSet_Res");
		
		public EventRBBtnGroup() {
			// Five events with values 0 to 4, each paired by index with its text from the resource
			// bundle.
			optionValues = new int[5];
			optionText = new String[5];
			
			optionValues[0] = 0;
			optionText[0] = res.getString("optUnused");
			
			optionValues[1] = 1;
			optionText[1] = res.getString("optScanAccepted");
			
			optionValues[2] = 2;
			optionText[2] = res.getString("optRejected");
			
			optionValues[3] = 3;
			optionText[3] = res.getString("optFlagAll");
			
			optionValues[4] = 4;
			optionText[4] = res.getString("optFlagSpecific");
		}
	}
}
