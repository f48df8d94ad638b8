/*
 * Swing form for editing a general user instruction: a code, a description and an instruction text
 * for each language the customer manager returns, display dates, an end date for the automatic
 * message, and three tabbed tables for screens, customers and excluded plant departments. jbInit
 * calls initialize to build the widgets, then lays them out as one tab per language or, with a
 * single language, directly in the grid. mapObjectToScreen fills the fields from an object and
 * derives default dates from the plant setting INSTRUCTIONDISPLAYWEEKS. mapScreenToObject copies
 * the fields back and flags per-language texts for deletion or drops them. create and store send
 * the object through the application access manager, then save the excluded plant department
 * lines.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.GeneralUserInstruction;
import obvatia.bl.applicationaccess.GeneralUserInstructionExclPlantDep;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTextArea;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

@SuppressWarnings({"serial", "unused"})
public class JGeneralUserInstruction extends JABSPresentationObject {
	// Set only in initialize, so initialize must run before any label text or validation message
	// is read.
	private transient ABSResourceBundle res;

	// Each array below is indexed in the same order as this list, so index i of every array
	// belongs to languages.get(i).
	ArrayList<Language> languages;

	JLabel lblCode;
	JABSStringTextField txtCode;

	JLabel[] lblDescription;
	JABSDescriptionField[] txtDescription;

	JLabel[] lblInstruction;
	MyTextAreaDescription[] txtInstruction;

	// Stays null unless there are at least two languages; each entry then holds one language's
	// fields for a tab.
	ABSGridBagPanel[] panelLanguage;

	JLabel lblShowFrom;
	JLabel lblTo;
	JLabel lblEndDateAutoMsg;

	JABSDateField txtFromDate;
	JABSDateField txtToDate;
	JABSDateField txtEndDateAutoMsg;
	
	UserInstructionPerScreenTable screensTable;
	
	ExcludedPlantDepTable<GeneralUserInstructionExclPlantDep> excludePlantDepartmentsTable;
	CustomersUsingGeneralUserInstructionTable customersTable;
	
	// Stays null when there is only one language, which is why mapObjectToScreen checks it before
	// selecting a tab.
	JTabbedPane centerPanel;

	public JGeneralUserInstruction() {
		setCurrentObject(new GeneralUserInstruction());
	}

	@Override
	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// The ID returned by genericCreate is set on the object before the excluded plant
		// department lines are created, because those lines are created with that ID.
		po.setID(ProxyAppServer.getInstance().getApplicationAccessMgr().genericCreate(po));
		excludePlantDepartmentsTable.createAllLines(po.getID());
		
	}

	@Override
	public PersistentObject load(long id) throws Exception {
		PersistentObject po = ProxyAppServer.getInstance().getApplicationAccessMgr()
			.genericLoad(id, GeneralUserInstruction.class);
		return po;
	}

	@Override
	public void remove() throws Exception {
	}

	@Override
	public void store() throws Exception {
		// The instruction is updated first and the excluded plant department lines are saved
		// separately afterwards.
		ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdate(getCurrentObject());
		excludePlantDepartmentsTable.saveAllLines();

	}

	@Override
	protected void mapScreenToObject(PersistentObject po) {
		GeneralUserInstruction obj = (GeneralUserInstruction) po;	
		obj.setCode(txtCode.getText());
		ArrayList<DescriptionObject> descriptions = new ArrayList<DescriptionObject>();
		ArrayList<DescriptionObject> instructions = new ArrayList<DescriptionObject>();
		
		// For each language, an empty field whose object came back flagged 'U' is kept and flagged
		// 'D'. Any other empty field is dropped, and its field object is reset to null so the next
		// call starts fresh. For the instruction area, a text that was never loaded gets a new 'I'
		// object from getDescriptionObject, which the else branch then discards; a loaded text
		// comes back 'U' and becomes 'D'.
		for(int i=0; i<languages.size(); i++) {
			DescriptionObject dobj = txtDescription[i].getDescriptionObject(languages.get(i));
			if (!txtDescription[i].isFilled() && dobj.getDbFlag() == 'U') {
				dobj.setDbFlag('D');
			} else if (!txtDescription[i].isFilled()) {
				dobj = null;
				txtDescription[i].setDescriptionObject(null);
			}
			if (dobj!=null) {
				descriptions.add(dobj);
			}
			dobj = txtInstruction[i].getDescriptionObject(languages.get(i));
			if (!txtInstruction[i].isFilled() && dobj.getDbFlag() == 'U') {
				dobj.setDbFlag('D');
			} else if (!txtInstruction[i].isFilled()) {
				dobj = null;
				txtInstruction[i].setDescriptionObject(null);
			}
			if (dobj!=null) {
				instructions.add(dobj);
			}
		}
		obj.setAllDescriptions(descriptions);
		obj.setAllInstructions(instructions);
		obj.setDateActive(txtFromDate.getSQLDate());
		obj.setDateInactive(txtToDate.getSQLDate());
		obj.setEndDateAutoMsg(txtEndDateAutoMsg.getSQLDate());
		// The screen list is taken straight from the data array of the screens table model.
		obj.setAllScreens(screensTable.getTableModel().getDataArray());
		

	}

	@Override
	protected void mapObjectToScreen(PersistentObject po) {
		GeneralUserInstruction obj = (GeneralUserInstruction) po;
		// In mode 1, an object without an active date is given today's date as its active date.
		if (getMode()==1) {
            if (obj.getDateActive()==null)
            	obj.setDateActive(new Date(System.currentTimeMillis()));
		}	

		txtCode.setText(obj.getCode());
		
		for(int i=0; i<languages.size(); i++) {
			txtDescription[i].setDescriptionObject(obj.getDescription(languages.get(i)));
			txtInstruction[i].setDescriptionObject(obj.getInstruction(languages.get(i)));
		}

		txtFromDate.setDate(obj.getDateActive());
		txtToDate.setDate(obj.getDateInactive());
		
		// Show in screens;
		screensTable.populate(obj.getAllScreens());
		// The excluded table gets a new query object carrying this instruction's ID before
		// populate reads its lines.
		excludePlantDepartmentsTable.setPO(new GeneralUserInstructionExclPlantDep(obj.getID()));
		excludePlantDepartmentsTable.populate();
		
		// Customers;		
		if ((getMode()==1) || (getMode()==4) ) {
			customersTable.getTableModel().removeAllRows();
		} else {
			customersTable.populate(obj.getID());
		}
		// End Date Automatic Message				
		Date endDateAutoMsg = null;
		int nrWeek = 0;
		// The week count comes from the current business unit's plant. Any failure is logged and
		// leaves the count at 0, including a null setting, which throws when it is unboxed to int.
		try {
			Plant plant = (Plant) ProxyAppServer.getInstance().getPlantMgr()
					.genericLoad(ABSSettings.getCurrentBusinessUnit().getPlant().getID(), Plant.class);
			nrWeek = (Integer) ProxyAppServer.getInstance().getSettingValue(plant, "INSTRUCTIONDISPLAYWEEKS");
		} catch (Exception e1) {
			ExceptionHandler.handleWithLogOnly(e1, "Error getting system setting INSTRUCTIONDISPLAYWEEKS");
			nrWeek=0;
		}
		
		// Only in mode 1 with no stored end date: the end date is the active date plus nrWeek
		// weeks, capped at the inactive date. With 4 weeks and an inactive date 10 days after the
		// active date, the cap applies and the end date equals the inactive date.
		if ((obj.getEndDateAutoMsg()==null) && (getMode()==1)) {
			
			endDateAutoMsg= ABSUtil.getDatePlusWeeks(obj.getDateActive(), nrWeek);
			if ((obj.getDateInactive() != null) && (endDateAutoMsg.compareTo(obj.getDateInactive()) > 0)) {
				endDateAutoMsg = obj.getDateInactive();
			}
			obj.setEndDateAutoMsg(endDateAutoMsg);
		} 		
		txtEndDateAutoMsg.setDate(obj.getEndDateAutoMsg());	
		
		// Selects the current language's tab. If that language is not in the list, indexOf gives
		// -1 and no tab is selected.
		if (centerPanel!=null)
			centerPanel.setSelectedIndex(languages.indexOf(ABSSettings.getCurrentLanguage()));
		// When the end date field holds the ABS max date, it is set to the active date plus nrWeek
		// weeks and then clearField is called on it.
		if (txtEndDateAutoMsg.getSQLDate().compareTo(ABSUtil.getABSMaxDate())==0) {
			txtEndDateAutoMsg.setDate(ABSUtil.getDatePlusWeeks(obj.getDateActive(), nrWeek));
			txtEndDateAutoMsg.clearField();
		}	
		// When the to date holds the ABS max date, it takes the end date if that is not the max
		// date. Otherwise it takes the active date plus nrWeek weeks and the end date field is
		// cleared. clearField is called on the to date either way.
		if (txtToDate.getSQLDate().compareTo(ABSUtil.getABSMaxDate())==0) {
			if (txtEndDateAutoMsg.getSQLDate().compareTo(ABSUtil.getABSMaxDate())!=0) {
				txtToDate.setDate(txtEndDateAutoMsg.getSQLDate());
			} else {
				txtToDate.setDate(ABSUtil.getDatePlusWeeks(obj.getDateActive(), nrWeek));
				txtEndDateAutoMsg.clearField();
			}
			txtToDate.clearField();
		}				

	}

	protected void initialize() {
		res = ABSResourceBundle.getBundle("GeneralUserInstructions_Res");

		lblCode = new JLabel();
		lblCode.setText(res.getString("lblCode_Text"));
		txtCode = new JABSStringTextField();
		txtCode.setNotNull(true);
		txtCode.setNoOfChars(6);
		txtCode.setUppercase(true);
		txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblCode.setLabelFor(txtCode);

		SelectionCriteria sc = new SelectionCriteria();
		// Only languages that match this condition on useforsystemuser are loaded.
		sc.addCondition("useforsystemuser", 1, "Y", 9);
	    try {
			languages = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, Language.class);
		} catch (Exception e) {
			// The error is handled and the screen falls back to the current language only, since the
			// array sizing below depends on the list.
			ExceptionHandler.handle(e);
			languages = new ArrayList<Language>();
			languages.add(ABSSettings.getCurrentLanguage());
		}

		// The arrays are sized from the language list, so the one-language fallback list still
		// gives one field of each kind.
		lblDescription = new JLabel[languages.size()];
		txtDescription = new JABSDescriptionField[languages.size()];
		lblInstruction = new JLabel[languages.size()];
		txtInstruction = new MyTextAreaDescription[languages.size()];
		if (languages.size()>1)
			panelLanguage = new ABSGridBagPanel[languages.size()];
		
		for(int i=0; i<languages.size(); i++) {
			Language lan = languages.get(i);
			
			lblDescription[i] = new JLabel();
			lblDescription[i].setText(res.getString("lblDescription"));
			txtDescription[i] = new JABSDescriptionField();
			// Only the current language's description and instruction are mandatory. The others
			// may stay empty and are then dropped or flagged for deletion in mapScreenToObject.
			txtDescription[i].setNotNull(lan.getID()==ABSSettings.getCurrentLanguage().getID());
			txtDescription[i].setNoOfChars(30);
			txtDescription[i].setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			txtDescription[i].getAccessibleContext().setAccessibleName(lblDescription[i].getText() + " " +
					res.getString("lblFor") + " " + languages.get(i).getDescription());
	
			lblInstruction[i] = new JLabel();
			lblInstruction[i].setText(res.getString("lblInstruction"));
			txtInstruction[i] = new MyTextAreaDescription();
			txtInstruction[i].setNoOfChars(4000);
			txtInstruction[i].setNotNull(lan.getID()==ABSSettings.getCurrentLanguage().getID());			
			txtInstruction[i].setPreferredSize(new Dimension(380, 80));
			txtInstruction[i].getAccessibleContext().setAccessibleName(lblInstruction[i].getText() + " " +
					res.getString("lblFor") + " " + languages.get(i).getDescription());
			
			// Per-language panels are built only when there are two or more languages; with one,
			// jbInit places the fields directly in the main grid.
			if (languages.size()>1) {
				panelLanguage[i] = new ABSGridBagPanel();
				panelLanguage[i].addComponent(lblDescription[i], 1, 1);
				panelLanguage[i].addFilledComponent(txtDescription[i], 1, 2, 1, 1, 2);
				panelLanguage[i].addComponent(lblInstruction[i], 2, 1);
				JScrollPane scrollPane = new JScrollPane(txtInstruction[i]);
				scrollPane.setPreferredSize(new Dimension(380, 80));
				panelLanguage[i].addFilledComponent(scrollPane, 2, 2, 1, 4, 1);
			}	
		}

		lblShowFrom = new JLabel();
		lblShowFrom.setText(res.getString("lblShowFrom_Text"));
		txtFromDate = new JABSDateField();
		txtFromDate.setNotNull(true);
		lblShowFrom.setLabelFor(txtFromDate);

		lblTo = new JLabel();
		lblTo.setText(res.getString("lblTo_Text"));
		txtToDate = new JABSDateField();
		txtToDate.setNotNull(true);
		txtToDate.setEndDateField();
		txtToDate.getAccessibleContext().setAccessibleName(res.getString("lblToDate"));
		// Moving the to date before the end date pulls the end date back to the to date, keeping
		// the end date from running past it.
		txtToDate.addDateChangeListener(new DateChangeListener() {
			public void dateChanged(DateChangeEvent e) {
				if (ABSUtil.compareSQLDates(txtEndDateAutoMsg.getSQLDate(),txtToDate.getSQLDate())>0) {	
					txtEndDateAutoMsg.setValue(txtToDate.getValue());
				}
			}
		});
		
		lblEndDateAutoMsg = new JLabel();
		lblEndDateAutoMsg.setText(res.getString("lblEndDateAutoMsg_Text"));
		txtEndDateAutoMsg = new JABSDateField();
		txtEndDateAutoMsg.setNotNull(true);
		txtEndDateAutoMsg.setEndDateField();
		txtEndDateAutoMsg.getAccessibleContext().setAccessibleName(res.getString("lblEndDateAutoMsg_Text"));
		// Applies the same cap as the to date listener. In addition, while the to date holds the
		// ABS max date, it is set to the new end date and then cleared.
		txtEndDateAutoMsg.addDateChangeListener(new DateChangeListener() {
			public void dateChanged(DateChangeEvent e) {
				if (ABSUtil.compareSQLDates(txtEndDateAutoMsg.getSQLDate(),txtToDate.getSQLDate())>0) {	
					txtEndDateAutoMsg.setValue(txtToDate.getValue());
				}
				if (ABSUtil.compareSQLDates(txtToDate.getSQLDate(),ABSUtil.getABSMaxDate())==0) {	
					txtToDate.setDate(txtEndDateAutoMsg.getSQLDate());
					txtToDate.clearField();
				}
			}
		});
		
		// Show in screens
		screensTable = new UserInstructionPerScreenTableNonCustomerSpecific(this);
		screensTable.setPreferredSize(new Dimension(250,200));
		
		//Exclude plant departments
		excludePlantDepartmentsTable = new ExcludedPlantDepTable<GeneralUserInstructionExclPlantDep>(this);
		excludePlantDepartmentsTable.setPreferredSize(new Dimension(250,200));	
		
		// Customers
		customersTable = new CustomersUsingGeneralUserInstructionTable(this);
		customersTable.setPreferredSize(new Dimension(250,200));
	}

	@Override
	protected void jbInit() {
		// initialize must run first, because the layout below uses the fields, arrays and resource
		// bundle it creates.
		initialize();

		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		gridBagPanel.addComponent(lblCode, 1, 1);
		gridBagPanel.addComponent(txtCode, 1, 2);

		centerPanel = null;
		// With several languages, each language gets a tab titled with its description; otherwise
		// the fields at index 0 are laid out directly.
		if (languages.size()>1) {
			centerPanel = new JTabbedPane();
			for(int i=0; i<languages.size(); i++) {
				JPanel panel = new JPanel(new BorderLayout());
				panel.add(panelLanguage[i], BorderLayout.WEST);
				centerPanel.addTab(languages.get(i).getDescription(), panel);
			}
			gridBagPanel.addFilledComponent(centerPanel, 2, 1, 5, 6, 2);
		} else {
			gridBagPanel.addComponent(lblDescription[0], 2, 1);
			gridBagPanel.addFilledComponent(txtDescription[0], 2, 2, 4, 1, 2);
			gridBagPanel.addComponent(lblInstruction[0], 3, 1);
			JScrollPane scrollPane = new JScrollPane(txtInstruction[0]);
			scrollPane.setPreferredSize(new Dimension(380, 80));
			gridBagPanel.addFilledComponent(scrollPane, 3, 2, 4, 1, 1);
		}
		gridBagPanel.addComponent(lblShowFrom, 8, 1);
		gridBagPanel.addComponent(txtFromDate, 8, 2);
		gridBagPanel.addComponent(lblTo, 8, 3);
		gridBagPanel.addComponent(txtToDate, 8, 4);
		gridBagPanel.addComponent(lblEndDateAutoMsg, 9, 1);
		gridBagPanel.addComponent(txtEndDateAutoMsg, 9, 2);

		// Add tabs to south panel
		JTabbedPane southPanel = new JTabbedPane();
		southPanel.addTab(res.getString("tabShow_At"), screensTable);		
		southPanel.addTab(res.getString("tabIn_Use_By"), customersTable);
		southPanel.addTab(res.getString("tabExcludePD"), excludePlantDepartmentsTable);
		setLayout(new BorderLayout());
		add(gridBagPanel, BorderLayout.NORTH);
		add(southPanel, BorderLayout.CENTER);
	}

	// Instruction text area that remembers the DescriptionObject it shows, so mapScreenToObject
	// can tell a loaded text from a new one.
	private class MyTextAreaDescription extends JABSTextArea {
		private DescriptionObject descriptionObject = null;
		
		public MyTextAreaDescription() {
			super(100, 10);
		}
		
		/**
		 * Null clears the text; otherwise the area shows the object's description.
		 */
		public void setDescriptionObject(DescriptionObject descriptionObject) {	
			this.descriptionObject = descriptionObject;
			if (descriptionObject==null) {
				setText("");
			} else {
				setText(descriptionObject.getDescription());
			}
		}
		/**
		 * Each call stamps a flag and copies in the current text. When no object is held, it
		 * creates one with the given language flagged 'I'. Otherwise it flags the held object 'U',
		 * even if the text is unchanged. The new object is kept, so a second call returns it
		 * flagged 'U'.
		 */
		public DescriptionObject getDescriptionObject(Language lan) {			
			if (descriptionObject == null) {
				// No description yet: create a new one to be inserted
				descriptionObject = new DescriptionObject();
				descriptionObject.setLanguage(lan);
				descriptionObject.setDbFlag('I');
			} else {
				descriptionObject.setDbFlag('U');
			}
			descriptionObject.setDescription(getText());
			return descriptionObject;
		}
	}

	@Override
	protected boolean validateObject() {
		// The checks run in order, and the first failure shows its message and returns false: from
		// date after to date, then end date after to date, then end date before from date. Only
		// when all three pass does the superclass validation run.
		if (ABSUtil.compareSQLDates(txtFromDate.getSQLDate(),txtToDate.getSQLDate())>0) {
			JOptionPane.showMessageDialog(this, res.getString("msgFromDate"));
			return false;
		}
		if (ABSUtil.compareSQLDates(txtEndDateAutoMsg.getSQLDate(),txtToDate.getSQLDate())>0) {
			JOptionPane.showMessageDialog(this, res.getString("msgToEndDateAutoMsg"));
			return false;
		}
		if (ABSUtil.compareSQLDates(txtEndDateAutoMsg.getSQLDate(),txtFromDate.getSQLDate())<0) {	
			JOptionPane.showMessageDialog(this, res.getString("msgFromEndDateAutoMsg"));
			return false;
		}
		return super.validateObject();
	}

}
