/*
 * Builds a dialog that collects the parameters for the ItemsOnStockPerLastUser report, then prints
 * it or opens a preview. initializeMainPanel creates the customer field, the stockroom and product
 * from/to combos with their "all" checkboxes, a two-option radio group and the print options, then
 * calls fillDefaults. Listeners on the customer field and on both "all" checkboxes keep the
 * dependent controls in step: product lists are loaded for the chosen customer, and the second
 * radio option is enabled only for customers flagged as related. actionOk checks the input, turns
 * "all" into a wide code range, looks up a language code and hands everything to a daemon thread
 * that sets the report parameters and prints.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.Product;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JOptionPane;

//------------------------------------------------------------------------------
// Classe ReportItemsOnStockPerLastUserForm																																									
// Estende ABSReportFormSelectionDialog												
// Form per la parametrizzazione della stampa della giacenza di confezioni																									
//------------------------------------------------------------------------------

public class ReportItemsOnStockPerLastUserForm extends ABSReportFormSelectionDialog {

	/**
	 * Assigned in initializeMainPanel, not at declaration; the constructor reads it right after
	 * super(f), so that method must already have run by then. An initializer here would run after
	 * the superclass constructor and overwrite what initializeMainPanel set.
	 */
	ABSResourceBundle res;
	JABSFaddingLabel lblMiscellaneousSelection;

	// Componenti della search form
	private javax.swing.JLabel lblCustomer;
	private JABSCustomerSearchField srfCustomer;
	private javax.swing.JLabel lblFromStockroom;
	private javax.swing.JLabel lblToStockroom;
	private StockRoomComboBox cmbFromStockroom;
	private StockRoomComboBox cmbToStockroom;
	private JABSCheckBox cbAllStockrooms;
	private javax.swing.JLabel lblFromProduct;
	private javax.swing.JLabel lblToProduct;
	private obvatia.forms.product.ProductComboBox cmbFromProduct;
	private obvatia.forms.product.ProductComboBox cmbToProduct;
	private JABSCheckBox cbAllProducts;
	private javax.swing.JLabel lblChoiceSelection;
	private ABSRBBtnGroup btnGroupChoiceSelection;
	private JABSCheckBox cbSelections;
	private JABSCheckBox cbPreview;

	//Attributi dati di navigazione
	private ArrayList allowedTypesOfMerchandise;

	//Attributi dati template report
	private final static String reportName="ItemsOnStockPerLastUser.rpt";

	public ReportItemsOnStockPerLastUserForm(Frame f) throws Exception{
		super(f);	
		// Depends on res already being set by initializeMainPanel; if it were still null, this
		// would throw before the dialog gets a title.
		this.setTitle(res.getString("titleItemsOnStockPerLastUserReport"));
	}

	// Metodi privati											
	private void fillDefaults() {

		// Both combos are loaded from the current business unit first, because the stockroom range
		// code later selects by index and needs a filled model.
		cmbFromStockroom.refreshServicedByBU(ABSSettings.getCurrentBusinessUnit());
		cmbToStockroom.refreshServicedByBU(ABSSettings.getCurrentBusinessUnit());

		cbAllStockrooms.setSelected(true);
		// Leaves the stockroom range cleared and disabled, which matches the checked "all" box.
		setStockroomSelectionEnabled(false);

		cbAllProducts.setSelected(true);
		setProductSelectionEnabled(false);

		srfCustomer.setEnabled(true);

		//seleziona i articoli di magazzino indipendentemente dalla commessa
		btnGroupChoiceSelection.setSelectedValue(0);
		cbSelections.setSelected(true);

		//recupero info sulla preview
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportItemsOnStockPerLastUser", reportName, ABSSettings.getWorkstationSettings());		
		// With no saved print configuration for this form and report, preview defaults to on.
		cbPreview.setSelected((fpc != null) ? fpc.isPreview() : true);


	}

	/**
	 * Clears both combos before disabling them, so actionOk never sees a stale range while "all"
	 * is checked. On enabling, it preselects the first and last entries, so the default range
	 * spans the whole list.
	 */
	private void setStockroomSelectionEnabled(boolean enabled) {

		if (!enabled){
			cmbFromStockroom.clearField();
			cmbToStockroom.clearField();
		}

		cmbFromStockroom.setEnabled(enabled);
		cmbToStockroom.setEnabled(enabled);

		if (enabled){
			cmbFromStockroom.setSelectedIndex(0);
			cmbToStockroom.setSelectedIndex(cmbToStockroom.getModel().getSize()-1);
		}
	}

	/**
	 * Products depend on the customer. The combos are loaded only when enabling with a customer
	 * already chosen; with no customer they become enabled but stay empty until
	 * checkCustomerSelection loads them.
	 */
	private void setProductSelectionEnabled(boolean enabled) {

		if (!enabled){
			cmbFromProduct.clearField();
			cmbToProduct.clearField();
		}
		else if (srfCustomer.getPersistentObject() != null){
			// Only the from-combo is queried; its data array is then shared with the to-combo, so
			// both list the same products in the same order.
			cmbFromProduct.refresh(ABSSettings.getCurrentBusinessUnit().getID(),srfCustomer.getPersistentObject().getID(), false, allowedTypesOfMerchandise);
			((ABSPOTableModel)cmbToProduct.getModel()).setDataArray(((ABSPOTableModel)cmbFromProduct.getModel()).getDataArray());
			cmbFromProduct.setSelectedIndex(0);
			cmbToProduct.setSelectedIndex(cmbToProduct.getModel().getSize()-1);
		}

		cmbFromProduct.setEnabled(enabled);
		cmbToProduct.setEnabled(enabled);
	}

	//Classe innestata per i radio buttons									

	private class ChoiceSelectionRBBtnGroup extends ABSRBBtnGroupModel {

		/**
		 * A separate lookup of the same bundle that the form uses, so that the option labels can
		 * be read while this model is built in initializeMainPanel.
		 */
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportItemsOnStockPerLastUserForm_Res");

		ChoiceSelectionRBBtnGroup(){

			// Option value 0 lists all garments and value 1 only those related to the customer;
			// fillDefaults, checkCustomerSelection and actionOk all use these values.
			optionValues = new int[2];
			optionText = new String[2];

			optionValues[0] = 0;
			optionText[0] = res.getString("rbAllGarments_Text");

			optionValues[1] = 1;
			optionText[1] = res.getString("rbCustomerRelated_Text");

		}				
	}

	/**
	 * Runs each time the customer field fires an action. Nothing happens until a customer is
	 * chosen. It then updates the radio options and reloads or clears the product range for that
	 * customer.
	 */
	public void checkCustomerSelection(){

		if (srfCustomer.getSelectedCustomer() == null) return;

		//leggi customer related 
		if (srfCustomer.getSelectedCustomer().getCustomerRelated() != ((short)1)){

			//commessa non relativa al cliente selezionato
			btnGroupChoiceSelection.setSelectedValue(0);
			// A customer whose related flag is not 1 is first forced back to option 0 and then has
			// option 1 disabled, so actionOk can never pass 1 for such a customer.
			btnGroupChoiceSelection.getRBButton(1).setEnabled(false);
		}
		else
			btnGroupChoiceSelection.getRBButton(1).setEnabled(true);

		//se non tutti gli articoli devono essere stampati allora
		//aggiorna anche il campo prodotto in base al cliente selezionato 
		if (!cbAllProducts.isSelected()){
			// Same loading as setProductSelectionEnabled: the to-combo shares the from-combo's
			// data, and the selection is reset to the first and last product of the new customer's
			// list.
			cmbFromProduct.refresh(ABSSettings.getCurrentBusinessUnit().getID(),srfCustomer.getPersistentObject().getID(), false, allowedTypesOfMerchandise);
			((ABSPOTableModel)cmbToProduct.getModel()).setDataArray(((ABSPOTableModel)cmbFromProduct.getModel()).getDataArray());
			cmbFromProduct.setSelectedIndex(0);
			cmbToProduct.setSelectedIndex(cmbToProduct.getModel().getSize()-1);
		}
		else{
			// With "all" checked, any products shown for an earlier customer are cleared.
			cmbFromProduct.clearField();
			cmbToProduct.clearField();
		}

	}


	// >>> Metodi richiesti nelle classi estese >>>

	// Creazione della search form
	public void initializeMainPanel() throws Exception{

		//risorsa per il form e componenti a livello di ABSForm
		res = ABSResourceBundle.getBundle("ReportItemsOnStockPerLastUserForm_Res");

		//ArrayList dei tipi di merce ammessi
		allowedTypesOfMerchandise = new ArrayList(); 
		// The list is passed as the last argument of every product refresh call in this form.
		allowedTypesOfMerchandise.add(Integer.valueOf(2));

		//------------COMPONENTI GRAFICHE-------------------------

		// Campo commessa
		lblCustomer = new javax.swing.JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));

		srfCustomer = new JABSCustomerSearchField();
		srfCustomer.setNotNull(true);
		srfCustomer.setFilterForBusinessUnit(true);
		srfCustomer.setPreferredSize(obvatia.swing.ABSGridBagPanel.LONG_FIELD);
		// Wires checkCustomerSelection to the field, so radio options and product lists follow
		// each change of customer.
		srfCustomer.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				checkCustomerSelection();
			}
		});

		// Reparto da cui iniziare la stampa
		lblFromStockroom = new javax.swing.JLabel();
		lblFromStockroom.setText(res.getString("lblFromStockroom_Text"));

		cmbFromStockroom= StockRoomComboBox.createComboBox();
		cmbFromStockroom.setNotNull(true);
		cmbFromStockroom.setPreferredSize(obvatia.swing.ABSGridBagPanel.LONG_FIELD);

		lblToStockroom = new javax.swing.JLabel();
		lblToStockroom.setText(res.getString("lblTo"));

		cmbToStockroom= StockRoomComboBox.createComboBox();
		cmbToStockroom.setNotNull(true);
		cmbToStockroom.setPreferredSize(obvatia.swing.ABSGridBagPanel.LONG_FIELD);

		linkFromToField(cmbFromStockroom,cmbToStockroom);

		// checkbox di tutti i reparti
		cbAllStockrooms = new JABSCheckBox();
		cbAllStockrooms.setText(res.getString("cbAll_Text"));
		// The checkbox state is inverted: checking "all" disables the range and unchecking it
		// enables the range.
		cbAllStockrooms.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				setStockroomSelectionEnabled(!cbAllStockrooms.isSelected());
			}
		});

		// Articolo in commessa da cui iniziare la stampa
		lblFromProduct = new javax.swing.JLabel();
		lblFromProduct.setText(res.getString("lblFromProduct_Text"));

		cmbFromProduct= obvatia.forms.product.ProductComboBox.createComboBox();
		cmbFromProduct.setPreferredSize(obvatia.swing.ABSGridBagPanel.LONG_FIELD);		
		cmbFromProduct.setNotNull(true);

		// Articolo in commessa a cui terminare la stampa
		lblToProduct = new javax.swing.JLabel();
		lblToProduct.setText(res.getString("lblTo"));

		cmbToProduct= obvatia.forms.product.ProductComboBox.createComboBox();
		cmbToProduct.setPreferredSize(obvatia.swing.ABSGridBagPanel.LONG_FIELD);		
		cmbToProduct.setNotNull(true);	

		// checkbox di tutti i prodotti in commessa
		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("cbAll_Text"));
		cbAllProducts.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				setProductSelectionEnabled(!cbAllProducts.isSelected());
			}
		});

		// etichetta per la descrizione delle selezioni varie
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));			

		// etichetta per la descrizione della scelta delle confezioni da stampare
		lblChoiceSelection = new javax.swing.JLabel();
		lblChoiceSelection.setText(res.getString("lblChoiceSelection_Text"));			

		//radio buttons	che consentono di scegliere se selezionare articoli valevoli per tutte le commesse oppure solo quelli collegati
		//al cliente (commessa) selezionato
		btnGroupChoiceSelection = new ChoiceSelectionRBBtnGroup().createABSRBBtnGroup();

		// checkbox per la stampa delle selezioni
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text"));

		// checkbox per preview
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));		

		//pannello
		mainPanel = new ABSGridBagPanel();

		mainPanel.addComponent(lblCustomer, 1, 1);
		mainPanel.addComponent(srfCustomer, 1, 2,3,1);

		mainPanel.addComponent(lblFromStockroom, 2, 1); 
		mainPanel.addComponent(cmbFromStockroom, 2, 2, 3, 1);
		mainPanel.addComponent(lblToStockroom, 2, 5);
		mainPanel.addComponent(cmbToStockroom, 2, 6, 3, 1);
		mainPanel.addComponent(cbAllStockrooms, 2, 9, 1, 1);

		mainPanel.addComponent(lblFromProduct, 3, 1);
		mainPanel.addComponent(cmbFromProduct, 3, 2, 3, 1);
		mainPanel.addComponent(lblToProduct, 3, 5 );
		mainPanel.addComponent(cmbToProduct, 3, 6, 3, 1);
		mainPanel.addComponent(cbAllProducts, 3, 9, 1, 1);

		mainPanel.addFilledComponent(lblMiscellaneousSelection, 4, 1, 9, 1, 2);

		mainPanel.addComponent(lblChoiceSelection , 5 , 1 );
		mainPanel.addComponent(btnGroupChoiceSelection.getRBButton(0) , 5 , 2 , 3 ,1 );
		mainPanel.addComponent(btnGroupChoiceSelection.getRBButton(1) , 6 , 2 , 3 ,1 );				
		mainPanel.addComponent(cbSelections, 5, 6, 3, 1);
		mainPanel.addComponent(cbPreview, 6, 6, 3, 1);		

		// Defaults are applied last, once every component they touch exists.
		fillDefaults();
	}


	/**
	 * Checks the selections in order: customer, stockroom range, product range. The first failure
	 * shows an error message and returns false without starting the report. On success it starts
	 * the report thread and returns true at once; errors during printing are passed to
	 * ExceptionHandler inside the thread and do not affect this result.
	 */
	public boolean actionOk() {			

		// Commessa
		if (srfCustomer.getSelectedCustomer() == null ){
			JOptionPane.showMessageDialog(this,res.getString("msgCustomer") ,res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// Read once here; the thread gets a copy of the id, not the Swing component.
		long customerId = srfCustomer.getSelectedCustomer().getID();

		// Reparti 
		String minStockroom;
		String maxStockroom;

		if (!cbAllStockrooms.isSelected()) {

			if (cmbFromStockroom.getSelectedItem() == null ){
				JOptionPane.showMessageDialog(this,res.getString("msgMinStockroom") ,res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}

			minStockroom = ((StockRoom)cmbFromStockroom.getSelectedItem()).getCode();

			if (cmbToStockroom.getSelectedItem() == null ){
				JOptionPane.showMessageDialog(this,res.getString("msgMaxStockroom") ,res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}

			maxStockroom = ((StockRoom)cmbToStockroom.getSelectedItem()).getCode();

			// Codes are compared as strings, lexicographically, not as numbers. For example "B" to
			// "A" is rejected, but "10" to "9" is accepted, because "1" sorts before "9".
			if (minStockroom.compareTo(maxStockroom) > 0) {
				JOptionPane.showMessageDialog(this,res.getString("msgMaxStockroom1") ,res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else {
			// When "all" is checked, the report still receives a range: a single space up to
			// twelve Z characters. The same fallback is used for products below, so the report
			// always gets both bounds.
			minStockroom= " ";
			maxStockroom= "ZZZZZZZZZZZZ";
		}

		// Articoli
		String minProduct;
		String maxProduct;

		if (!cbAllProducts.isSelected()) {

			if (cmbFromProduct.getSelectedItem() == null ){
				JOptionPane.showMessageDialog(this,res.getString("msgMinProduct") ,res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}

			minProduct = ((Product)cmbFromProduct.getSelectedItem()).getCode();

			if (cmbToProduct.getSelectedItem() == null ){
				JOptionPane.showMessageDialog(this,res.getString("msgMaxProduct") ,res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}

			maxProduct = ((Product)cmbToProduct.getSelectedItem()).getCode();

			if (minProduct.compareTo(maxProduct) > 0) {
				JOptionPane.showMessageDialog(this,res.getString("msgMaxProduct1") ,res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else {
			minProduct= " ";
			maxProduct= "ZZZZZZZZZZZZ";
		}

		// stampo: tutte le confezioni oppure solo quelle collegate al cliente indicato?
		int showGarments = btnGroupChoiceSelection.getSelectedValue();

		//stampa selezioni righe di stampa?
		boolean selections = cbSelections.isSelected();

		//preview ?
		boolean preview = cbPreview.isSelected();	

		//recupero languageId		
		Language language = null;

		// Uses the terminal's language when its translate-description flag is set, otherwise the
		// language of the current business unit's plant.
		if (ABSSettings.getCurrentLanguage().isTranslateDescription())
			//utilizza il codice lingua del terminale
			language = ABSSettings.getCurrentLanguage();	
		else			
			//utilizza il codice lingua dello stabilimento 
			language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();

		//recupero codice lingua
		try {
			// The language is reloaded by id from the application server to read its code. If
			// loading fails, the error is handled and the object chosen above is kept, so its code
			// is read in the next step.
			language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
		}
		catch(Exception ex) {
			ExceptionHandler.handle(ex);
		}

		String languageCode = language.getCode();		

		//genera il report	

		try {					
			// All values are collected on the calling thread and passed to the worker, so the
			// worker does not read the form's components.
			new MyThread(customerId, minStockroom,maxStockroom,
					minProduct, maxProduct,														
					showGarments,
					selections,
					preview,
					languageCode).start();			
			return true;
		}
		catch(Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
	}


	/**
	 * Holds the values taken from the form and runs the report off the calling thread. The thread
	 * is a daemon, so a report still running does not keep the JVM alive on its own.
	 */
	private class MyThread extends Thread {

		long customerId;
		String minStockroom;
		String maxStockroom;
		String minProduct;
		String maxProduct;
		int showGarments;
		boolean selections;
		boolean preview;
		String languageCode; 

		MyThread(long customerId,String minStockroom,
				String maxStockroom, String minProduct,String maxProduct, 
				int showGarments, 
				boolean selections,
				boolean preview,
				String languageCode) throws RemoteException {			
			setDaemon(true);
			this.customerId=customerId;
			this.minStockroom=minStockroom;
			this.maxStockroom=maxStockroom;
			this.minProduct=minProduct;
			this.maxProduct=maxProduct;
			this.showGarments=showGarments;
			this.selections=selections;
			this.preview=preview;
			this.languageCode=languageCode;
		}

		public void run() {

			try{
				// Every value is sent to the report as a string; the booleans become "true" or
				// "false" and showGarments becomes "0" or "1".
				ReportEngineNew ren = new ReportEngineNew(reportName);
				ren.setParameter("{?PARAM_CUSTOMER_ID}",String.valueOf(customerId));
				ren.setParameter("{?PARAM_MIN_STOCKROOM}",String.valueOf(minStockroom));
				ren.setParameter("{?PARAM_MAX_STOCKROOM}",String.valueOf(maxStockroom));
				ren.setParameter("{?PARAM_MIN_PRODUCTCODE}",String.valueOf(minProduct));
				ren.setParameter("{?PARAM_MAX_PRODUCTCODE}",String.valueOf(maxProduct)); 
				ren.setParameter("{?PARAM_SHOWGARMENTS}",String.valueOf(showGarments));
				ren.setParameter("{?PARAM_PRINT_SELECTIONS}",String.valueOf(selections));
				ren.setParameter("{?PARAM_LANGUAGECODE}",String.valueOf(languageCode));
                                // Unlike the other parameters, the business unit id is read when
                                // the thread runs, not when the OK button is pressed. Afterwards
                                // the preview flag decides between sending the report to the
                                // printer and opening a preview.
                                ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(obvatia.swing.ABSSettings.getCurrentBusinessUnit().getID()));                                         
				//stampa o anteprima
				if(!preview)							
					PrintingEngineManager.getInstance().print(ren);			
				else
					PrintingEngineManager.getInstance().printPreview(ren);						
			}
			catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
	}
}
