/*
 * A Swing form for viewing and editing one label layout record and its print engines and prices.
 * It copies the layout's fields into widgets and back, and it loads, creates and updates the
 * record through the application server's garment manager. initialize asks the server which plant
 * modules are present (PWBBASIS, BKLBASIS, SPARK, ORS), finds the currency decimals and builds the
 * widgets. jbInit then lays out only the sections for modules that were found. mapObjectToScreen
 * depends on the module flags and sparkEngine that initialize sets, so initialize must run first.
 * A listener on the type radio group enables, disables and clears the dependent checkboxes each
 * time the selected type changes.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LabelPrintEngine;
import obvatia.bl.customer.Country;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.LabelLayoutEngine;
import obvatia.bl.garment.LabelLayoutPrice;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JLabelLayout extends JABSPresentationObject {

	ABSResourceBundle res;

	JLabel lblCode;
	JLabel lblDescription;
	JLabel lblType;
	JLabel lblDefaultPrice;
	JLabel lblInterfaceCode;

	JABSStringTextField txtCode;
	JABSStringTextField txtDescription;
	ABSRBBtnGroup rbType;
	JABSPriceField txtPrice;
	JABSCheckBox cbDefault;
	JABSCheckBox cbLayoutReceiveOnStock;
	JABSCheckBox cbUsedForPool;
	JABSCheckBox cbSterile;
	
	protected LabelLayoutEngineTable enginesTable;
	/**
	 * Fraction digits for the price field. It is 2 unless the plant country's default currency
	 * loads in initialize.
	 */
	int decimals;
	/**
	 * The layout last mapped to the screen. The engine table's refresh reads its ID, so it must be
	 * set before a refresh.
	 */
	LabelLayout ll;
	boolean hasModuleSpark;
	boolean hasModuleORS;
	/**
	 * The first print engine whose description equals SPARK, ignoring case. It stays null when the
	 * SPARK module is absent, the lookup fails or nothing matches.
	 */
	LabelPrintEngine sparkEngine;
	boolean useBKL;
	boolean usePWB;
	
	public JLabelLayout() {
		super();
		setCurrentObject(new LabelLayout());
		MyPropertyChangeListener myPropertyChangeListener = new MyPropertyChangeListener();
		// rbType must already exist when this runs, because the listener is attached to it
		// directly.
		rbType.addPropertyChangeListener(myPropertyChangeListener);
	}

	@Override
	protected void mapObjectToScreen(PersistentObject po) {

		ll = (LabelLayout) po;

		txtCode.setText(ll.getCode());
		txtDescription.setText(ll.getDescription());

		// A stored type of 0 is rewritten as 1 on the object itself, so the first option is
		// selected and the object is changed before any save.
		if (ll.getLabelType() == 0) {
			ll.setLabelType(1);
		}
		rbType.setSelectedValue(ll.getLabelType());

		cbDefault.setSelected(ll.isDefaultLayout());
		// Outside mode 4, a layout already marked default cannot be unmarked. When the access
		// level is 1, the box keeps whatever enabled state it already had.
		if (ll.isDefaultLayout() && getMode() != 4) {
			cbDefault.setEnabled(false);
		} else {
			if (getAccessLevel() != 1) {
				cbDefault.setEnabled(true);
			}
		}

		// The ID stays -1 except in mode 2, where the layout's own ID is excluded so its own flag
		// is not counted as another layout holding receive-on-stock or pool.
		long exceptedID = -1;
		if (getMode() == 2) {
			exceptedID = ll.getID();
		}
		// In mode 4 the receive-on-stock flag is cleared on the object before the checkbox reads
		// it.
		if (getMode() == 4) {
			ll.setLayoutReceiveOnStock(false);
		}
		cbLayoutReceiveOnStock.setEnabled(enableCbLayoutReceiveOnStock(ll.getLabelType(), exceptedID));
		cbLayoutReceiveOnStock.setSelected(ll.isLayoutReceiveOnStock());

		cbUsedForPool.setEnabled(enableCbUsedForPool(ll.getLabelType(), exceptedID));
		cbUsedForPool.setSelected(ll.isUsedForPool());
		
		if( hasModuleORS ){
			cbSterile.setSelected( ll.isSterile() );
		}
		
		if (getMode() == 4) {
			txtPrice.setOptimizePriceField(true);
		}

		txtPrice.refresh();
		
		try {
			ArrayList engines = ProxyAppServer.getInstance().getGarmentMgr().getAllLabelLayoutEngines(ll.getID());
			
			// if the module is spark present set defaults if not set already
			if( hasModuleSpark && getMode() == 1 &&
				(engines == null || engines.size() == 0) && (ll.getAllEngines() == null || ll.getAllEngines().size() == 0 ) ){
				// Builds one engine row for the current plant, marked default with flag 'I' and
				// pointing at sparkEngine, which may be null. It is added both to the layout's
				// engine list and to the list handed to the table.
				ll.setAllEngines(new ArrayList(1));
				LabelLayoutEngine lle = new LabelLayoutEngine();
				lle.setPlant( ABSSettings.getCurrentBusinessUnit().getPlant() );
				lle.setLabelLayout( ll );
				lle.setInterfaceCode( null );
				lle.setDefaultLabelLayoutEngine( true );
				lle.setDbFlag( 'I' );
				//default should be spark
				lle.setLabelPrintEngine( sparkEngine );
				
				ll.getAllEngines().add( lle );
				engines = new ArrayList<>(1);
				engines.add( lle );
			}
			
			enginesTable.populate(engines);
			
			// In mode 4 every loaded engine and every price is re-pointed at ll and given flag
			// 'I', the same flag set on the fresh default engine above.
			if (getMode() == 4) {
				Iterator it = engines.iterator();
				LabelLayoutEngine lle = null;
				while(it.hasNext()){
					lle = (LabelLayoutEngine)it.next();
					lle.setLabelLayout(ll);
					lle.setDbFlag( 'I' );
				} 				
				
				
				Iterator it2 = txtPrice.getAllPrices().iterator();
				LabelLayoutPrice llp = null;
				while(it2.hasNext()){
					llp = (LabelLayoutPrice)it2.next();
					llp.setLabelLayout(ll);
					llp.setDbFlag( 'I' );
				} 				
			} 
			
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		
		
		// Buttons 1 and 2 sit in the BKL section and button 3 in the PWB section. Each is disabled
		// when its module is missing.
		if( !useBKL ){
			rbType.getRBButton(1).setEnabled( false );
			rbType.getRBButton(2).setEnabled( false );
		}
		
		if( !usePWB ){
			rbType.getRBButton(3).setEnabled( false );
		}
		
		// With PWB but no BKL, button 3 is forced on, overriding the selection made from the
		// object's type above. The object itself keeps its type until mapScreenToObject reads the
		// group back.
		if( !useBKL && usePWB ){
			rbType.getRBButton(3).setSelected( true );
		}
		
		
		// This tests the object's stored type, not the radio selection. It gives type 3 the same
		// locked, cleared checkboxes that the listener applies.
		if(3 == ll.getLabelType()){
			cbDefault.setEnabled( false );
			cbDefault.setSelected( false );
			cbLayoutReceiveOnStock.setEnabled( false );
			cbLayoutReceiveOnStock.setSelected( false );
		}
	}
	
	/**
	 * Returns true only for type 1 when the server reports no other layout holding the flag. A
	 * failed lookup counts as none, so the box is then enabled.
	 */
	protected boolean enableCbLayoutReceiveOnStock(int labelType, long exceptedID){
		// receive on stock can only be selected for label type 1
		if (labelType != 1) return false;
		// check if another label layout is already marked for receive on stock
		return ! isAnotherLLForReceiveOnStock(exceptedID);
	}
	
	/**
	 * Same rule as the receive-on-stock check, but for the pool flag with its own server lookup. A
	 * failed lookup also enables the box.
	 */
	protected boolean enableCbUsedForPool(int labelType, long exceptedID){
		// pool can only be selected for label type 1
		if (labelType != 1) return false;
		// check if another label layout is already marked as used for pool
		return ! isAnotherLLForUsedForPool(exceptedID);
	}

	@Override
	protected void mapScreenToObject(PersistentObject po) {

		// The engine list is replaced wholesale by the table's current rows. The actual price
		// comes from the price field's persistent object.
		LabelLayout layout = (LabelLayout) po;

		layout.setCode(txtCode.getText());
		layout.setDescription(txtDescription.getText());
		layout.setLabelType(rbType.getSelectedValue());

		layout.setAllPrices(txtPrice.getAllPrices());
		layout.setDefaultLayout(cbDefault.isSelected());
		layout.setLayoutReceiveOnStock(cbLayoutReceiveOnStock.isSelected());
		layout.setUsedForPool(cbUsedForPool.isSelected());
		
		layout.setAllEngines(enginesTable.getTableModel().getDataArray());
		
		layout.setActualPrice(txtPrice.getPersistentObject());
		// Without ORS the object's sterile value is left as it was.
		if( hasModuleORS ) {
			layout.setSterile( cbSterile.isSelected() );
		}
	}

	@Override
	public PersistentObject load(long oID) throws Exception {
		return ProxyAppServer.getInstance().getGarmentMgr().genericLoad(oID, LabelLayout.class);
	}

	@Override
	public void store() throws Exception {
		ProxyAppServer.getInstance().getGarmentMgr().genericUpdate(getCurrentObject());
	}

	@Override
	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// The server returns the new ID, which is written back so later updates and engine
		// refreshes address the created record.
		po.setID(ProxyAppServer.getInstance().getGarmentMgr().genericCreate(po));
	}

	@Override
	public void remove() throws Exception {
	}

	protected void initialize() {

		try {
			// Each module lookup has its own try block, so a failure leaves only that flag false
			// and the others are still queried.
			usePWB = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PWBBASIS");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		try {
			useBKL = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BKLBASIS");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		
		try {
			hasModuleSpark =ProxyAppServer.getInstance().hasModule( ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SPARK" );
			if( hasModuleSpark ){
				this.sparkEngine = null;
				ArrayList values = null;
				try {
					// If this call fails, values stays null and sparkEngine stays null.
					values = ProxyAppServer.getInstance().getApplicationAccessMgr().getLabelPrinterEngines(null, true);
				} catch (Exception e) {
					ExceptionHandler.handle( e );
				}
				
				if( values != null && values.size() > 0 ){
					
					// Walks the list until a SPARK match is found. Every non-matching entry before
					// the match is removed from the returned list, entries after it are left
					// alone, and only the first match is kept.
					Iterator it = values.iterator();
					LabelPrintEngine lpe = null;
					boolean found = false;
					while( !found && it.hasNext() ){
						lpe = (LabelPrintEngine)it.next();
						if( lpe != null && lpe.getDescription() != null && lpe.getDescription().equalsIgnoreCase("SPARK") ){
							found = true;
							this.sparkEngine = lpe;
						}
						else 
							it.remove();
					}
					
				}
				
			}
		}
		catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	

		// resource bundle
		res = ABSResourceBundle.getBundle("LabelLayout_Res");

		// Any failure below, such as a missing country or currency, is silently ignored and leaves
		// this default of 2.
		decimals = 2; // default

		// Get default currency
		try {
			Country country = ABSSettings.getCurrentBusinessUnit().getPlant().getCountry();

			country = (Country) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(country.getID(), Country.class);

			decimals = country.getDefaultCurrency().getDecimals();
		} catch (Exception err) {

		}

		hasModuleORS = false;
		try {
			hasModuleORS =ProxyAppServer.getInstance().hasModule( ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ORS" );
		} catch (Exception e) {
			// An ORS lookup failure is only logged, not shown, and the flag stays false.
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
			
		// code
		lblCode = new JLabel();
		lblCode.setText(res.getString("lblCode_Text"));
		txtCode = new JABSStringTextField();
		txtCode.setNotNull(true);
		// The code is required, limited to 6 characters and forced to uppercase.
		txtCode.setNoOfChars(6);
		txtCode.setUppercase(true);
		txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblCode.setLabelFor(txtCode);

		// description
		lblDescription = new JLabel();
		lblDescription.setText(res.getString("lblDescription_Text"));
		txtDescription = new JABSStringTextField();
		txtDescription.setNotNull(true);
		txtDescription.setNoOfChars(30);
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblDescription.setLabelFor(txtDescription);

		// type
		lblType = new JLabel();
		lblType.setText(res.getString("lblType_Text"));
		// The button model reads res in its constructor, so the bundle must be loaded before this
		// line.
		rbType = new TypeRBBtnGroup().createABSRBBtnGroup();

		// default price
		lblDefaultPrice = new JLabel();
		lblDefaultPrice.setText(res.getString("lblDefaultPrice_Text"));
		// Must come after decimals is computed, since the price field takes its fraction digits
		// from it.
		txtPrice = new JABSPriceField(this);
		txtPrice.setPriceType("LABELLAYOUTPRICE");
		txtPrice.setNotNull(true);
		txtPrice.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtPrice.setFractionDigits(decimals);
		txtPrice.getAccessibleContext().setAccessibleName(res.getString("lblDefaultPrice_Text"));
		lblDefaultPrice.setLabelFor(txtPrice);

		// default
		cbDefault = new JABSCheckBox();
		cbDefault.setText(res.getString("cbDefault_Text"));

		// layoutReceiveOnStock
		cbLayoutReceiveOnStock = new JABSCheckBox();
		cbLayoutReceiveOnStock.setText(res.getString("cbLayoutReceiveOnStock"));

				
		// usedForPool
		cbUsedForPool = new JABSCheckBox();
		cbUsedForPool.setText(res.getString("cbUsedForPool"));

		//sterile
		cbSterile = new JABSCheckBox();
		cbSterile.setText( res.getString("lblSterile") );
		
		// engines
		enginesTable = new LabelLayoutEngineTable(this) {

			@Override
			public void actionRefreshGrid() {
				// Refresh stops early when the pre-refresh hook returns false. A failed load is
				// reported, and the post-refresh hook still runs.
				if (!actionsBeforeRefresh())
					return;

				try {
					ArrayList engines = ProxyAppServer.getInstance().getGarmentMgr().getAllLabelLayoutEngines(JLabelLayout.this.ll.getID());
					populate(engines);
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}

				actionsAfterRefresh();
			}
		};
		enginesTable.setPreferredSize(new Dimension(600, 200));
	}

	@Override
	protected void jbInit() {

		// Layout reads the module flags and the widgets built in initialize, so it cannot run
		// first.
		initialize();

		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

		ABSGridBagPanel codeDescGrid = new ABSGridBagPanel();
		codeDescGrid.addComponent(lblCode, 1, 1);
		codeDescGrid.addComponent(txtCode, 1, 2);
		codeDescGrid.addComponent(lblDescription, 2, 1);
		codeDescGrid.addComponent(txtDescription, 2, 2);

		gridBagPanel.addFilledComponent(codeDescGrid, 1, 1, 1, 1, 13);

		ABSGridBagPanel labelTypesGrid = new ABSGridBagPanel();
		
		JABSFaddingLabel titleType = new JABSFaddingLabel();
		titleType.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
		titleType.setText(res.getString("lblType_Text"));
		
		labelTypesGrid.addFilledComponent(titleType, 1, 1, 1, 1, 2);
		
		// col starts at 2 and each present module section advances it, while row resets to 1 per
		// section, so the sections sit side by side. For example, with all modules BKL takes
		// column 2, PWB column 3 and ORS column 4. Without BKL, PWB takes column 2 and ORS column
		// 3.
		int row = 1;
		int col = 2;
		labelTypesGrid.addComponent(lblType, 2, 1);

		if( useBKL ){
			JABSFaddingLabel titleGarments = new JABSFaddingLabel();
			titleGarments.setPreferredSize(ABSGridBagPanel.SHORT_5_FIELD);
			titleGarments.setText(res.getString("lblTypeGarments"));
			labelTypesGrid.addFilledComponent(titleGarments, row++, col, 1, 1, 2);
			labelTypesGrid.addComponent(rbType.getRBButton(1), row++, col);
			labelTypesGrid.addComponent(cbLayoutReceiveOnStock, row++, col);
			labelTypesGrid.addComponent(cbUsedForPool, row++, col);
			labelTypesGrid.addComponent(rbType.getRBButton(2), row++, col++);
		}

		row = 1;
		if( usePWB ){
			JABSFaddingLabel titleResidential = new JABSFaddingLabel();
			titleResidential.setPreferredSize(ABSGridBagPanel.SHORT_5_FIELD);
			titleResidential.setText(res.getString("lblTypeResidential"));
			labelTypesGrid.addFilledComponent(titleResidential, row++, col, 1, 1, 2);
			labelTypesGrid.addComponent(rbType.getRBButton(3), row++, col++);	
		}
		
		row = 1;
		if( hasModuleORS ){
			JABSFaddingLabel titleORS = new JABSFaddingLabel();
			titleORS.setPreferredSize(ABSGridBagPanel.SHORT_5_FIELD);
			titleORS.setText(res.getString("lblORServices"));
			labelTypesGrid.addFilledComponent(titleORS, row++, col);
			labelTypesGrid.addComponent(rbType.getRBButton(4), row++, col);
			labelTypesGrid.addComponent(rbType.getRBButton(5), row++, col);
			labelTypesGrid.addComponent(rbType.getRBButton(6), row++, col);
			labelTypesGrid.addComponent(rbType.getRBButton(7), row++, col);
			labelTypesGrid.addComponent(cbSterile, row++, col++);
		}

		gridBagPanel.addFilledComponent(labelTypesGrid, 2, 1, 1, 1, 11);

		ABSGridBagPanel labelSettingsGrid = new ABSGridBagPanel();
		JABSFaddingLabel titleGeneralSettings = new JABSFaddingLabel();
		titleGeneralSettings.setText(res.getString("lblGeneralSettings"));
		gridBagPanel.addFilledComponent(titleGeneralSettings, 3, 1, 1, 1, 1);
		labelSettingsGrid.addComponent(lblDefaultPrice, 1, 1);
		labelSettingsGrid.addComponent(txtPrice, 1, 2);
		labelSettingsGrid.addComponent(cbDefault, 2, 2);
		gridBagPanel.addFilledComponent(labelSettingsGrid, 4, 1, 1, 1, 13);

		// The engines table spans four columns and two rows beneath the settings.
		gridBagPanel.addFilledComponent(enginesTable, 5, 1, 4, 2, 1);

		setLayout(new BorderLayout());
		add(gridBagPanel, BorderLayout.CENTER);
	}

	/**
	 * Seven options with values 1 to 7. These are the values getSelectedValue returns and that
	 * labelType stores. Building it reads res, so it must follow the bundle load.
	 */
	private class TypeRBBtnGroup extends ABSRBBtnGroupModel {
		TypeRBBtnGroup() {
			optionValues = new int[7];
			optionText = new String[7];

			optionValues[0] = 1;
			optionText[0] = res.getString("lblCode_Label");

			optionValues[1] = 2;
			optionText[1] = res.getString("lblName_Label");

			optionValues[2] = 3;
			optionText[2] = res.getString("lblClient_Label");

			// ORS types
			optionValues[3] = 4;
			optionText[3] = res.getString("lblOrAssembly_Label");

			optionValues[4] = 5;
			optionText[4] = res.getString("lblOrDelivery_Label");

			optionValues[5] = 6;
			optionText[5] = res.getString("lblORProductionLabel");

			optionValues[6] = 7;
			optionText[6] = res.getString("lblORCleanroomLabel");
		}
	}

	/**
	 * Asks the server for a layout holding receive-on-stock other than exceptedID and reports
	 * whether one exists. Errors are shown and treated as none found.
	 */
	protected boolean isAnotherLLForReceiveOnStock(long exceptedID) {
		try {
			LabelLayout llForReceiveOnStock = ProxyAppServer.getInstance().getGarmentMgr().getLabelLayoutForReceiveOnStock(exceptedID);
			return llForReceiveOnStock != null;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
	}
	
	/**
	 * Same lookup pattern for the pool flag. Errors are shown and treated as none found.
	 */
	protected boolean isAnotherLLForUsedForPool(long exceptedID) {
		try {
			LabelLayout llForUsedForPool = ProxyAppServer.getInstance().getGarmentMgr().getLabelLayoutForUsedForPool(exceptedID);
			return llForUsedForPool != null;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
	}
	
	
	/** Checks that at least one engine exists and that spark engines have a valid interface code
	 * 
	 */
	 @Override
	 protected boolean validateObject() {
		 // An empty engine table is rejected first, then each engine is checked in table order
		 // until the first failure.
		 boolean bRet;
		 bRet = super.validateObject();
		 
		 if( !bRet )
			return false;
		 
		 //at least one engine must be delivered
		 if( enginesTable.getTableModel().getRowCount() == 0 ){
			 JOptionPane.showMessageDialog( this, res.getString("msgError2"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE );
			 return false;
		 }
		 
		 ArrayList engines = enginesTable.getTableModel().getDataArray();
		 Iterator it = engines.iterator(); 
		 int pos = 0;
		 while( it.hasNext() ){
			 pos++;
			 LabelLayoutEngine engine = (LabelLayoutEngine)it.next();
			 //spark engines need an interface code between 1 and 99
			 if( engine.getLabelPrintEngine().getID() == 3 ){
				 // A null or non-numeric interface code parses to 0 and is rejected. For example,
				 // "7" passes, while "0" and "100" both fail the range check.
				 int valueNum = 0;
				 try{
					 valueNum = Integer.parseInt( engine.getInterfaceCode() );
				 }catch( NumberFormatException nfe ){
					 valueNum = 0;
				 }
				 
				 if( valueNum <= 0 || valueNum >= 100 ){
					 JOptionPane.showMessageDialog( this, res.getString("msgError3"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE );
					 // The form is flagged as changed before the rejection is returned.
					 setSomethingChanged( true );
				 	 return false;
				 }
			 }
		 }

		 // bRet is necessarily true here, since a false value returned earlier.
		 return bRet;
	 }

	private class MyPropertyChangeListener implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {

			// This reads the ID through getObject() rather than ll, and only in mode 2.
			long exceptedID = -1;
			if (getMode() == 2) {
				exceptedID = getObject().getID();
			}

			int labelType = rbType.getSelectedValue();
			cbLayoutReceiveOnStock.setEnabled(enableCbLayoutReceiveOnStock(labelType, exceptedID));
			// Leaving type 1 clears the checkbox as well as disabling it, so returning to type 1
			// does not restore the earlier tick.
			if (labelType != 1) {
				cbLayoutReceiveOnStock.setSelected(false);
			}
			
			cbUsedForPool.setEnabled(enableCbUsedForPool(labelType, exceptedID));
			if (labelType != 1) {
				cbUsedForPool.setSelected(false);
			}
			
			// Any type other than 3 re-enables default regardless of access level, unlike
			// mapObjectToScreen, which honours access level 1.
			if (labelType == 3) {
				cbDefault.setSelected(false);
				cbDefault.setEnabled(false);
			} else {
				cbDefault.setEnabled(true);
			}
			
			// Choosing any of types 4 to 7 ticks sterile, even over a stored false. Other types
			// clear and disable it. Without ORS the checkbox is never touched.
			if( hasModuleORS ){
				if( labelType == 4 ||
					labelType == 5 ||	
					labelType == 6 ||
					labelType == 7 ){
					cbSterile.setEnabled( true );
					cbSterile.setSelected( true );
				}else{
					cbSterile.setEnabled( false );
					cbSterile.setSelected(false );
				}
			}
		}
	}

}
