package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The JCleanUpScanConfiguration panel allows to
 * specify when to clean up the scans for a plant
 */

public class JCleanUpScanConfiguration extends JABSPresentationObject {
	
	/**
	 * The bundle is loaded here and again in initialize only if still null, so initialize also
	 * works when called before field initialisers run.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("CleanUpScanConfiguration_Res");

	// Form components
	private JLabel lblPlant;
	private JABSRedisplayField txtPlant;

	/**
	 * Set from the current business unit in initialize; every table populate depends on it being
	 * non-null.
	 */
	private Plant plant;

	/** flags used to make sure tables get populated on getting focus */
	protected boolean populategarmentScansTable = false;
	/**
	 * Each flag flips to true on the first population attempt, so later tab switches do not reload
	 * the table.
	 */
	protected boolean populatecontainerScansTable = false;
	protected boolean populateORSScansTable = false;

	/** Main tabbed pannel*/
	protected JTabbedPane mainPanel;
	/** Garment commands table */
	CleanUpScanConfigurationsTable garmentScansTable;
	/** Container comands table */
	CleanUpScanConfigurationsTable containerScansTable;
	/** ORS comands table */
	CleanUpScanConfigurationsTable orsScansTable;

	/** Flags controling the display of the garment and container scan commands
	tabs, according to the existence of the two*/
	private boolean containerModuleActive = false;
	/**
	 * Drives the garment tab; the container tab is driven by containerModuleActive and the ORS tab
	 * by hasORS.
	 */
	private boolean BKLModuleActive = false;
	// indicates whether ORS is in use
	private boolean hasORS = false;
	
	/** Implementation of the abstract methods in JABSPresentationObject*/
	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#load(long)
	 */
	@Override
	public PersistentObject load(long ID)
	{
		return null;
	}
	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#mapObjectToScreen(obvatia.bl.PersistentObject)
	 */
	@Override
	protected void mapObjectToScreen(PersistentObject po) {
		// Without a plant nothing is populated and the mode stays unchanged; tables are null when
		// their module is inactive.
		if (plant != null) {
			if (garmentScansTable != null)
				garmentScansTable.populate();
			if (containerScansTable != null)
				containerScansTable.populate();
			if (orsScansTable != null)
				orsScansTable.populate();
			setMode(2);
		}
	}
	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#getCurrentObject()
	 */
	@Override
	public PersistentObject getCurrentObject() {
		if (plant == null)
			return null;
		return plant;
	}
	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#mapScreenToObject(obvatia.bl.PersistentObject)
	 */
	@Override
	protected void mapScreenToObject(PersistentObject po) {
		
	}
	/**	
	 * The create method is called when a new object is to be created.
	 */
	@Override
	public void create() {

	}

	/**
	 * The remove method is called when an object is to be deleted.
	 */
	@Override
	public void remove() {

	}

	/**
	 * The store method is called when new data is to be committed.
	 */
	@Override
	public void store() {

	}

	/*  Overriden form utility methods */
	/*
	 * Method initialize.  This method instantiates all the components for the form.
	 */
	protected void initialize() {
		if (res == null) res=ABSResourceBundle.getBundle("CleanUpScanConfiguration_Res");

		plant = ABSSettings.getCurrentBusinessUnit().getPlant();
		// get flags controling cleanup commands for garment and containers scans
		try {
			// Both module lookups share one try, so a failure in either leaves both garment and
			// container tabs hidden.
			containerModuleActive = ProxyAppServer.getInstance().
				hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
						"KNT");
			BKLModuleActive = ProxyAppServer.getInstance().
			hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"BKLBASIS");			
		} catch (Exception ex) {
			containerModuleActive = false;
			BKLModuleActive = false;
		}
		
		try {
			// ORS is checked separately so a failure here does not hide the garment or container
			// tabs.
			hasORS = ProxyAppServer.getInstance().
				hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
						"ORS");
		} catch (Exception ex) {
			hasORS = false;
		}

		// Form components
		lblPlant = new JLabel();
		lblPlant.setText(res.getString("lblPlant"));
		txtPlant = new JABSRedisplayField();
		txtPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblPlant.setLabelFor(txtPlant);

		// Must follow the plant lookup; a null plant fails here, before any table is built.
		txtPlant.setText(plant.getCode(), plant.getName());
		// Registering the plant as current object lets garmentScansTableFocusGained pass its null
		// check.
		setCurrentObject(plant);

		if (BKLModuleActive) {
			garmentScansTable = new CleanUpScanConfigurationsTable(this);
			garmentScansTable.setPreferredSize(new Dimension(350, 300));
			// Scan types 0, 1 and 2 (garment, container, ORS) match the branches
			// JCleanUpTransaction uses to filter transaction types.
			garmentScansTable.setScanType(0);
		}

		if (containerModuleActive) {
			containerScansTable = new CleanUpScanConfigurationsTable(this);
			containerScansTable.setPreferredSize(new Dimension(350, 300));
			containerScansTable.setScanType(1);
		}

		if (hasORS) {
			orsScansTable = new CleanUpScanConfigurationsTable(this);
			orsScansTable.setPreferredSize(new Dimension(350, 300));
			orsScansTable.setScanType(2);
		}
	}

	/* (non-Javadoc)
	 * Lays out the plant header and the scan clean-up tables
	 * within tabs of the panel
	 */
	@Override
	protected void jbInit() {

		// Builds the components and module flags that the tab layout below depends on.
		initialize();

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

		ABSGridBagPanel northPanel = new ABSGridBagPanel();

		northPanel.addComponent(lblPlant,1,1);
		northPanel.addComponent(txtPlant,1,2);

		mainPanel = new JTabbedPane();

		if (BKLModuleActive) {
			JPanel garmentPanel = new JPanel();
			garmentPanel.setLayout(new BorderLayout());
			garmentPanel.add(garmentScansTable, BorderLayout.CENTER);
			mainPanel.addTab(res.getString("tabGarmentScans"), garmentPanel);
		}

		if (containerModuleActive) {
			JPanel containerPanel = new JPanel();
			containerPanel.setLayout(new BorderLayout());
			containerPanel.add(containerScansTable, BorderLayout.CENTER);
			mainPanel.addTab(res.getString("tabContainerScans"), containerPanel);
		}

		if (hasORS) {
			JPanel containerPanel = new JPanel();
			containerPanel.setLayout(new BorderLayout());
			containerPanel.add(orsScansTable, BorderLayout.CENTER);
			mainPanel.addTab(res.getString("tabORSScans"), containerPanel);
		}
		
		mainPanel.addChangeListener(new ChangeListener(){

			@Override
			public void stateChanged(ChangeEvent e) {

				// Tabs are added only for active modules, so the index is mapped to the tab
				// positions of the active modules.
				if(BKLModuleActive && mainPanel.getSelectedIndex()==0){
				  if (BKLModuleActive) {
					  garmentScansTable.requestFocus();				  
					  garmentScansTableFocusGained();
					  garmentScansTable.displayCounter();

				  }
				}else if(containerModuleActive && mainPanel.getSelectedIndex()==(BKLModuleActive ? 1 : 0)){
					if (containerModuleActive) {
						containerScansTableFocusGained();
						containerScansTable.displayCounter();

						}
				}else if (hasORS) {
					orsScansTableFocusGained();
					orsScansTable.displayCounter();
				}
			}

		});

		JPanel northPanel2 = new JPanel(new BorderLayout());
		northPanel2.add(northPanel, BorderLayout.WEST);

		//Panel holding tables etc.
		panel.add(northPanel2, BorderLayout.NORTH);
		panel.add(mainPanel, BorderLayout.CENTER);

		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);

		//Populate tables on focus gains. Trigger focus requests
		garmentScansTableFocusGained();
		containerScansTableFocusGained();
		orsScansTableFocusGained();
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#setFocusFields()
	 */
	public void setFocusFields() {
		txtPlant.requestFocus();

	}

	/** Get focus gained methods for the detail tables */

	protected void garmentScansTableFocusGained() {
		// The flag is set before populate, so a failing populate is not retried on the next tab
		// switch.
		if (!populategarmentScansTable) {
			this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			populategarmentScansTable = true;
			if (getCurrentObject() != null && garmentScansTable != null)
				garmentScansTable.populate();
			this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Unlike the garment method, this does not check for a current object before populating.
	 */
	protected void containerScansTableFocusGained() {
		if (!populatecontainerScansTable) {
			this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			populatecontainerScansTable = true;
			if (containerScansTable != null)
				containerScansTable.populate();
			this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	protected void orsScansTableFocusGained() {
		if (!populateORSScansTable) {
			this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			populateORSScansTable = true;
			if (orsScansTable != null)
				orsScansTable.populate();
			this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}


}
