/*
 * Swing screen that edits the invoice settings of one plant: general billing fields, a global
 * invoice remark per translatable language with a validity period, and tabs holding tables for
 * turnover groups, invoice line types, and invoice and statement frequencies. initialize builds
 * the layout once, and server settings and module checks decide which fields and tabs exist.
 * mapObjectToScreen copies a Plant into the fields and mapScreenToObject copies them back. store
 * and create send the plant to the plant manager, save the tables, then reload the plant into the
 * current business unit. The map methods rely on fields that initialize creates, so initialize
 * must run first.
 */
package obvatia.forms.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.PlantInvoiceLineType;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.PaymentTerms;
import obvatia.bl.plant.Plant;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.PaymentTermsComboBox;
import obvatia.forms.garment.JABSPriceField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTextArea;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Some fields exist only when a setting or module is on: cmbTurnoverGroupRoundAmnt,
 * cmbDefaultDownPaymentTerms and txtStmtHandlingPrice stay null otherwise. The code that reaches
 * them here checks for null or checks the matching flag first.
 */
public class JInvoiceSettingsPerPlant extends JABSPresentationObject {
	private transient ABSResourceBundle res;
	protected JLabel lblPlant;
	protected JABSRedisplayField txtPlant;
	protected JABSFaddingLabel lblGeneralSettings;
	protected JABSFaddingLabel lblGlobalInvoiceRemarks;
	/**
	 * Index i in lblRemark and txtDescription matches index i in allLanguages; both arrays stay
	 * null when no language was found.
	 */
	JLabel[] lblRemark;
	JABSTextArea[] txtDescription;
    /**
     * Created only when there is more than one language, because only then does each language get
     * its own tab.
     */
    ABSGridBagPanel[] panelLanguage;
    JTabbedPane centerPanel;
	protected JLabel lblStartDate;
	protected JABSDateField dfStartDate;
	protected JLabel lblEndDate;
	protected JABSDateField dfEndDate;
	protected JLabel lblFinanceCharge;
	protected JABSRealTextField txtFinanceCharge;
	protected JTabbedPane mainPanel;
	protected JLabel lblCreditSqueezeTurnoverGroup;
	protected TurnoverGroupComboBox cmbCreditSqueezeTurnoverGroup;
	protected JLabel lblTurnoverGroupRoundAmnt;
	protected TurnoverGroupComboBox cmbTurnoverGroupRoundAmnt;
	protected PlantTurnoverGroupsTable turnoverGroupsTable;
	protected PlantInvoiceLineTypeTable invoiceLineTypeTable;
	protected PlantInvoiceFrequencyTable invoiceFrequenciesTable;
	protected PlantInvoiceFrequencyTable statementFrequenciesTable;
	/**
	 * Filled in initialize with the languages matching the translatedescription condition, or an
	 * empty list if the lookup failed.
	 */
	ArrayList<Language> allLanguages;
	/**
	 * Set to true by mapObjectToScreen when the plant had no remark start date and today's date
	 * was filled in for it, so the screen holds a value the plant does not yet store.
	 */
	public boolean activateSaveButton = false;	
    protected boolean hasDownPayments;
    protected boolean hasInvoiceCurrency;
    protected JLabel lblDefaultDownPaymentTerms;
    protected PaymentTermsComboBox cmbDefaultDownPaymentTerms;
    protected JLabel lblPriceStatementHandling;
    protected JABSPriceField txtStmtHandlingPrice;
    /**
     * Starts from the server check in initialize and is then reset on every change to the invoice
     * line type table; it decides whether the statement handling price field is enabled.
     */
    protected boolean statementFeeDefined;
    private boolean hasRAS;

	/** Map object on screen.
	 * 
      @param po the plant to display
	*/
	protected void mapObjectToScreen(PersistentObject po) {
		// With no plant there is nothing to show, and the fields keep whatever they held before.
		if (po == null) {
			return;
		}
		Plant plant = (Plant) po;
		txtPlant.setText(plant.getCode(), plant.getName());
		txtFinanceCharge.setValue(plant.getFinanceChargePercentage());
		if (cmbCreditSqueezeTurnoverGroup != null) {
			cmbCreditSqueezeTurnoverGroup.setSelectedItem(plant.getCreditSqueezeTurnoverGroup());
		}
		if (cmbTurnoverGroupRoundAmnt != null) {
			cmbTurnoverGroupRoundAmnt.setSelectedItem(plant.getRoundAmntTurnoverGroup());
		}
		// A plant without a remark start date gets today's date as a default, because the start
		// date is required by validateObject.
		if (plant.getInvoiceRemarkStartDate() == null) {
			dfStartDate.setDate(new Date(System.currentTimeMillis()));
			activateSaveButton = true;
		} else {
			dfStartDate.setDate(plant.getInvoiceRemarkStartDate());
			activateSaveButton = false;
		}
		// An end date equal to the max date is shown as empty. This reverses mapScreenToObject,
		// which stores an empty end date as the max date, so an open-ended period round-trips as
		// an empty field.
		if (plant.getInvoiceRemarkEndDate() != null && ABSUtil.compareSQLDates(plant.getInvoiceRemarkEndDate(), ABSUtil.getABSMaxDate()) != 0) {
			dfEndDate.setDate(plant.getInvoiceRemarkEndDate());
		} else {
			dfEndDate.setDate(null);
		}
	    if (allLanguages != null) {
            for (int i = 0; i < allLanguages.size(); i++) {
    			// Languages without a description clear the field, so text from a previously shown
    			// plant is not carried over; existing descriptions get the flag 'U' on the plant's
    			// own objects.
    			DescriptionObject desc = plant.getDescription(allLanguages.get(i));
    			txtDescription[i].setText(desc == null ? "" : desc.getDescription());
    			if (desc != null) {
    				desc.setDbFlag('U');
    			}
            }
	    }

		// The four tables reload on every mapping so they follow the plant that is now shown.
		turnoverGroupsTable.populate();
		invoiceLineTypeTable.populate();
		invoiceFrequenciesTable.populate();
		statementFrequenciesTable.populate();
		// Cases follow the layout with the turnover group tab. Without that tab, later tabs are
		// moved up by one so they reach their own cases.
		int index = mainPanel.getSelectedIndex();
		// Example without the turnover group tab: invoice line types sit at index 1, which becomes
		// 2 and reaches case 2. Index 0, the general tab, is never shifted.
		if (index > 0 && mainPanel.indexOfComponent(invoiceLineTypeTable) == 1) {
			index++;
		}
		switch (index) {
		case 0:
			MainFrame.getInstance().statusBarPanel.resetCounterLines();
			break;
		case 1:
			turnoverGroupsTable.displayCounter();
			break;		
		case 2:
			invoiceLineTypeTable.displayCounter();
			break;
		case 3:
			invoiceFrequenciesTable.displayCounter();
			break;
		case 4:
			statementFrequenciesTable.displayCounter();
			break;
		}
		// The combo exists only with the down payments module, so the flag guards against a null
		// field.
		if (hasDownPayments) {
			cmbDefaultDownPaymentTerms.setSelectedItem(plant.getDefaultDownPaymentTerms());
		}
		// Re-applies the enabled state of the statement handling price field for the newly shown
		// plant, using the current value of statementFeeDefined.
		if (hasRAS) {
		    refreshStmtHandlingPrice(statementFeeDefined);
		}
	}
	
	/** Map screen to object.
	 */
	protected void mapScreenToObject(PersistentObject po) {
		// Null input leaves everything untouched, mirroring mapObjectToScreen.
		if (po == null) {
			return;
		}
		Plant plant = (Plant) po;
		plant.setFinanceChargePercentage(txtFinanceCharge.getValue());
		if (cmbCreditSqueezeTurnoverGroup != null) {
			plant.setCreditSqueezeTurnoverGroup((TurnoverGroup) cmbCreditSqueezeTurnoverGroup.getSelectedItem());
		}
		if (cmbTurnoverGroupRoundAmnt != null) {
			plant.setRoundAmntTurnoverGroup((TurnoverGroup) cmbTurnoverGroupRoundAmnt.getSelectedItem());
		}
		// Clearing the start date clears both dates on the plant. An end date alone is never
		// stored.
		if (dfStartDate.getDate() == null) {
			plant.setInvoiceRemarkStartDate(null);
			plant.setInvoiceRemarkEndDate(null);
		} else {
			plant.setInvoiceRemarkStartDate(dfStartDate.getSQLDate());
			// An empty end date is saved as the max date, meaning the remark has no end;
			// mapObjectToScreen turns it back into an empty field.
			if (dfEndDate.getDate() == null) {
				plant.setInvoiceRemarkEndDate(ABSUtil.getABSMaxDate());
			} else {
				plant.setInvoiceRemarkEndDate(dfEndDate.getSQLDate());
			}
		}
		// Set description		
        ArrayList<DescriptionObject> descriptions = new ArrayList<DescriptionObject>();
        if (allLanguages != null) {
            for (int i = 0; i < allLanguages.size(); i++) {
                Language lang = allLanguages.get(i);
                DescriptionObject dobj = new DescriptionObject();
                dobj.setLanguage(lang);
                dobj.setDescription(txtDescription[i].getText());
                DescriptionObject dobjOld = plant.getDescription(lang);
                // Text that is only blanks counts as empty. For example, "   " on a language that
                // had a description gives flag 'D', and on a language that had none the entry is
                // dropped.
                if (txtDescription[i].isFilled() && ! txtDescription[i].getText().trim().equals("")) {
                    if (dobjOld == null) {
                        dobj.setDbFlag('I');
                    } else {
                        dobj.setDbFlag('U');
                    }
                } else {
                    if (dobjOld != null) {
                        dobj.setDbFlag('D');
                    } else {
                        // Object was empty, hence we don't need to store it
                        dobj = null;
                    }
                }
                if (dobj != null) {
                    descriptions.add(dobj);
                }
            }
        }
        // Replaces the plant's description list. A language that had no description and still has
        // no text is absent from the list.
        plant.setAllDescriptions(descriptions);

		if (hasDownPayments) {
			plant.setDefaultDownPaymentTerms((PaymentTerms) cmbDefaultDownPaymentTerms.getSelectedItem());
		}

        if (hasRAS) {
            // Handing over every price, including ones flagged by setDeleteFLagToAllPrices, lets
            // the plant save those flags too.
            plant.setAllStmtHandlingPrices(txtStmtHandlingPrice.getAllPrices());
		}

	}
	
	/** Load the object with the given id. Not used in this screen.
	 */
	@Override
	public PersistentObject load(long oID) {
		// not necessary since there's no load functionality
		return null;
	}

	/** Store the object in this screen.
	 */
	@Override
	public void store() throws Exception {
		// The plant is updated before the tables save, and only afterwards is it reloaded by ID.
		// That way the business unit holds the server's saved version, not the edited screen
		// object.
		Plant plant = (Plant) getCurrentObject();
		ProxyAppServer.getInstance().getPlantMgr().updatePlant(plant);
		invoiceLineTypeTable.actionSave();
		invoiceFrequenciesTable.actionSave();
		turnoverGroupsTable.actionSave();
		plant = (Plant) ProxyAppServer.getInstance().getPlantMgr().genericLoad(plant.getID(), Plant.class);
		ABSSettings.getCurrentBusinessUnit().setPlant(plant);
	}
	
	/** Create the object in this screen.
	 */
	@Override
	public void create() throws Exception {
		// Same sequence as store, but only the invoice line type and turnover group tables are
		// saved here.
		Plant plant = (Plant) getCurrentObject();
		ProxyAppServer.getInstance().getPlantMgr().updatePlant(plant);
		invoiceLineTypeTable.actionSave();
		turnoverGroupsTable.actionSave();
		plant = (Plant) ProxyAppServer.getInstance().getPlantMgr().genericLoad(plant.getID(), Plant.class);
		ABSSettings.getCurrentBusinessUnit().setPlant(plant);
	}
	
	@Override
	public void remove() {
		// not necessary since there's no remove functionality
	}

	/**
	 * This method initializes this set of elements
	 */
	protected void initialize() {
		// The bundle must load first, because every label text and the error texts in
		// validateObject come from it.
		res = ABSResourceBundle.getBundle("PlantInvoiceSettings_Res");
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		lblPlant = new JLabel();
		lblPlant.setText(res.getString("lblPlant_Text"));
		txtPlant = new JABSRedisplayField();
		txtPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblPlant.setLabelFor(txtPlant);
		final JLabel lblPercentage = new JLabel("%");

		ABSGridBagPanel panel1 = new ABSGridBagPanel();
		panel1.addComponent(lblPlant, 1,1);
		panel1.addComponent(txtPlant, 1,2);

		turnoverGroupsTable = new PlantTurnoverGroupsTable(this);
		invoiceLineTypeTable = new PlantInvoiceLineTypeTable(this);
		// Every change to the line type table model re-checks whether a statement fee line type is
		// present, so the price field follows edits made in the table.
		invoiceLineTypeTable.getTableModel().addTableModelListener(e -> plantInvoiceLineTypesChanged());
		boolean hasInvoicePerActivity = false;
		// A failed module check falls back to false without going through ExceptionHandler, unlike
		// the lookups further down.
		try {
			hasInvoicePerActivity = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"INVOICEPERACTIVITY");
		} catch (Exception ex) {
			hasInvoicePerActivity = false;
		}
		
		// Only the third constructor argument depends on the invoice-per-activity module; the
		// statement frequency table always gets 101.
		invoiceFrequenciesTable = new PlantInvoiceFrequencyInvoicePerActivityTable(this, 1, (hasInvoicePerActivity ? 103 : 101));
		statementFrequenciesTable = new PlantInvoiceFrequencyTable(this, 2, 101);
		
		mainPanel = new JTabbedPane();
		boolean settingUseTurnoverGroup;
		try {
			// If the setting cannot be read, the turnover group fields and tab are shown.
			settingUseTurnoverGroup = ProxyAppServer.getInstance().getBooleanSettingValue("USETURNOVERGROUP");
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			settingUseTurnoverGroup = true;
		}

        int settingRoundTotalAmntInvoice;
        try {
            // A failed read gives 0, which together with no invoice currency module leaves the
            // rounding combo uncreated.
            settingRoundTotalAmntInvoice = ProxyAppServer.getInstance().getIntegerSettingValue("ROUNDTOTALINVOICEAMNT");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            settingRoundTotalAmntInvoice = 0;
        }
        
        int settingNoColumns=0,settingNoRows=0;
        boolean asciiPrintInvoice=false;
        try {
              asciiPrintInvoice=ProxyAppServer.getInstance().getBooleanSettingValue("ASCIIPRINTDIRECTINVOICE");
        }catch(Exception e)
        {
              ExceptionHandler.handle(e);
              asciiPrintInvoice=false;
        }
              
        // Line and character limits are fetched only for ASCII direct invoice printing; otherwise
        // both stay 0 and the remark fields get no such limits.
        if(asciiPrintInvoice)
        {
              try {
                     settingNoColumns=ProxyAppServer.getInstance().getIntegerSettingValue("INVNOCHARPERLINE");
              }catch(Exception e)
              {
                     ExceptionHandler.handle(e);
                     settingNoColumns=0;
              }
              try {
                     settingNoRows=ProxyAppServer.getInstance().getIntegerSettingValue("INVNOOFLINESPERCOMMENT");
              }catch(Exception e)
              {
                     ExceptionHandler.handle(e);
                     settingNoRows=0;
              }
        }
        
        try {
            hasDownPayments = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                    "DOWNPAYMENTS");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            hasDownPayments = false;
        }
        

        try {
            hasInvoiceCurrency = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                    "INVOICECURRENCY");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            hasInvoiceCurrency = false;
        }

        try {
            hasRAS = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                    "RAS");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            hasRAS = false;
        }

        try {
            // Initial state only; plantInvoiceLineTypesChanged replaces it once the line type
            // table changes.
            statementFeeDefined = ProxyAppServer.getInstance().getBillingMgr().isInvoiceLineTypeDefinedPerPlant(33);
        } catch (ServerArchipelException ex) {
            ExceptionHandler.handleWithLogOnly(ex, res.getString("Error"));
            statementFeeDefined = false;
        }

	    
		// General Group		
		final ABSGridBagPanel generalGroupPanel = new ABSGridBagPanel();

        lblCreditSqueezeTurnoverGroup = new JLabel();
        lblCreditSqueezeTurnoverGroup.setText(res.getString("lblCreditSqueeze"));
        // This combo is always created, even when the turnover group setting hides it, so the map
        // methods read and write it in every case.
        cmbCreditSqueezeTurnoverGroup = TurnoverGroupComboBox.createComboBox();
        cmbCreditSqueezeTurnoverGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblCreditSqueezeTurnoverGroup.setLabelFor(cmbCreditSqueezeTurnoverGroup);
        // One listener instance serves both turnover group combos and tells them apart by event
        // source.
        final TurnoverGroupPropertyChangeListener changeListener2 = new TurnoverGroupPropertyChangeListener();
        cmbCreditSqueezeTurnoverGroup.addPropertyChangeListener(changeListener2);

		// Same condition as the layout check further down, so the rounding label and combo are
		// only placed when they were created.
		if (settingRoundTotalAmntInvoice > 0 || hasInvoiceCurrency) {
		    lblTurnoverGroupRoundAmnt = new JLabel();
		    lblTurnoverGroupRoundAmnt.setText(res.getString("lblRoundAmnt"));
		    cmbTurnoverGroupRoundAmnt = TurnoverGroupComboBox.createComboBox();
		    cmbTurnoverGroupRoundAmnt.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	        lblTurnoverGroupRoundAmnt.setLabelFor(cmbTurnoverGroupRoundAmnt);
	        cmbTurnoverGroupRoundAmnt.addPropertyChangeListener(changeListener2);
		}
		
		lblFinanceCharge = new JLabel();
		lblFinanceCharge.setText(res.getString("lblFinanceCharge_Text"));
		txtFinanceCharge = new JABSRealTextField(6, 2);
        txtFinanceCharge.setNotNull(true);
        txtFinanceCharge.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblFinanceCharge.setLabelFor(txtFinanceCharge);
        
        if (hasDownPayments) {
            lblDefaultDownPaymentTerms = new JLabel();
            lblDefaultDownPaymentTerms.setText(res.getString("lblDefaultDownPaymentTerms_Text"));
            cmbDefaultDownPaymentTerms = PaymentTermsComboBox.createComboBoxActiveOnly();
            cmbDefaultDownPaymentTerms.setNotNull(true);
            cmbDefaultDownPaymentTerms.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            lblDefaultDownPaymentTerms.setLabelFor(cmbDefaultDownPaymentTerms);
        }
        if (hasRAS) {
            lblPriceStatementHandling = new JLabel();
            lblPriceStatementHandling.setText(res.getString("lblPriceStatementHandling"));
            txtStmtHandlingPrice = new JABSPriceField(this);
            txtStmtHandlingPrice.setName("txtStmtHandlingPrice");
            txtStmtHandlingPrice.setOptimizePriceField(true);
            txtStmtHandlingPrice.setPriceType("PLANTSTMTHANDLINGPRICE");
        }

		// Row counter for generalGroupPanel; each row increments it after use. Example with
		// turnover groups and rounding on: header row 1, credit squeeze row 2, rounding row 3,
		// finance charge row 4, and the remarks header follows the optional rows.
		int idx = 1;
		
		lblGeneralSettings = new JABSFaddingLabel();
		lblGeneralSettings.setText(res.getString("lblGeneralSettings_Text"));
		
        lblGlobalInvoiceRemarks = new JABSFaddingLabel();
        lblGlobalInvoiceRemarks.setText(res.getString("lblGlobalInvoiceRemarks_Text"));
        
        lblStartDate = new JLabel();
        lblStartDate.setText(res.getString("lblStartDate_Text"));
        dfStartDate = new JABSDateField();
        dfStartDate.setNotNull(true);
        lblStartDate.setLabelFor(dfStartDate);
        
        lblEndDate = new JLabel();
        lblEndDate.setText(res.getString("lblEndDate_Text"));
        dfEndDate = new JABSDateField();
        lblEndDate.setLabelFor(dfEndDate);
        
		generalGroupPanel.addFilledComponent(lblGeneralSettings,idx++,1,6,1,2);

		if (settingUseTurnoverGroup) {
			generalGroupPanel.addComponent(lblCreditSqueezeTurnoverGroup,idx,1);
			generalGroupPanel.addComponent(cmbCreditSqueezeTurnoverGroup,idx++,2,2,1);
			if (settingRoundTotalAmntInvoice > 0 || hasInvoiceCurrency) {
	            generalGroupPanel.addComponent(lblTurnoverGroupRoundAmnt,idx,1);
	            generalGroupPanel.addComponent(cmbTurnoverGroupRoundAmnt,idx++,2,2,1);
			}
		}
		generalGroupPanel.addComponent(lblFinanceCharge,idx,1);
		generalGroupPanel.addComponent(txtFinanceCharge,idx,2,1,1);
		// The percent sign goes in column 3, next to the finance charge field, on the same row.
		generalGroupPanel.addComponent(lblPercentage,idx++,3);
        
        if (hasDownPayments) {
            generalGroupPanel.addComponent(lblDefaultDownPaymentTerms,idx,1);
            generalGroupPanel.addComponent(cmbDefaultDownPaymentTerms,idx++,2,2,1);
        }
        if (hasRAS) {
            generalGroupPanel.addComponent(lblPriceStatementHandling,idx,1);
            generalGroupPanel.addComponent(txtStmtHandlingPrice,idx++,2,2,1);
        }
        generalGroupPanel.addFilledComponent(lblGlobalInvoiceRemarks,idx++,1,6,1,2);
        
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("translatedescription", 1, "Y", 9);

		try {
			allLanguages = ProxyAppServer.getInstance()
					.getCustomerMgr().genericGetAll(sc, Language.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			// An empty list keeps the code below running; the screen then shows no remark field.
			allLanguages = new ArrayList<Language>();
		}
		
		// If the language lookup failed, allLanguages is an empty list at this point. More than one
		// language gets a tab per language; exactly one gets a single inline field.
		if (allLanguages.size() > 1) {
		    panelLanguage = new ABSGridBagPanel[allLanguages.size()];
		}

        if (!allLanguages.isEmpty()) {
            lblRemark = new JLabel[allLanguages.size()];
            txtDescription = new JABSTextArea[allLanguages.size()];

			for (int i = 0; i < allLanguages.size(); i++) {
	            lblRemark[i] = new JLabel();
	            lblRemark[i].setText(res.getString("lblRemark_Text"));
	            txtDescription[i] = new JABSTextArea();
	            txtDescription[i].setPreferredSize(new Dimension(500, 150));
	            txtDescription[i].setNoOfChars(300);
	            // The per-line and line-count limits are only set when ASCII printing is on;
	            // setNoOfChars(300) applies in every case.
	            if(asciiPrintInvoice)
	            {
	                   txtDescription[i].setMaxCharsPerLine(settingNoColumns);
	                   txtDescription[i].setMaxLines(settingNoRows);
	            }

				if (allLanguages.size() > 1) {
				    panelLanguage[i] = new ABSGridBagPanel();
				    panelLanguage[i].addComponent(lblRemark[i], 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE);
				    JScrollPane scrollPane = new JScrollPane(txtDescription[i]);
				    panelLanguage[i].addFilledComponent(scrollPane, 2, 2, 1, 4, GridBagConstraints.BOTH);
				}
			}
        }

        ABSGridBagPanel gridBagPanelDesc = new ABSGridBagPanel();
        centerPanel = null;

        // With several languages, each gets a tab titled with the language description, and
        // panelLanguage[i] is placed in tab i.
        if (allLanguages.size() > 1) {
            centerPanel = new JTabbedPane();
            for (int i = 0; i < allLanguages.size(); i++) {
                JPanel panelLang = new JPanel(new BorderLayout());
                panelLang.add(panelLanguage[i], BorderLayout.WEST);
                centerPanel.addTab(allLanguages.get(i).getDescription(),panelLang);
            }
            gridBagPanelDesc.addComponent(centerPanel,2,1,5,6,GridBagConstraints.NORTH,GridBagConstraints.BOTH);
        } else if (!allLanguages.isEmpty()) {
            // Reached with exactly one language. With none, no remark field is shown.
            gridBagPanelDesc.addComponent(lblRemark[0],2,1);
            gridBagPanelDesc.addFilledComponent(txtDescription[0],2,2,4,1,GridBagConstraints.BOTH);
        }


		// from date till date
		ABSGridBagPanel panDate = new ABSGridBagPanel();
		panDate.addComponent(lblStartDate, 1, 1);
		panDate.addComponent(dfStartDate, 1, 2, 2, 1);
		panDate.addComponent(lblEndDate, 2, 1);
		panDate.addComponent(dfEndDate, 2, 2, 2, 1);	
		
		JPanel panel3 = new JPanel();
		panel3.setLayout(new BorderLayout());
		panel3.add(generalGroupPanel, BorderLayout.NORTH);
		panel3.add(gridBagPanelDesc,BorderLayout.CENTER);	
		
		final JPanel panelDate1 = new JPanel();
		panelDate1.setLayout(new BorderLayout());
		panelDate1.add(panDate, BorderLayout.WEST);

		panel3.add(panelDate1, BorderLayout.SOUTH);

		
		JPanel panel4 = new JPanel();
		panel4.setLayout(new BorderLayout());
		panel4.add(panel3, BorderLayout.NORTH);
		
		// The tabs are added in a fixed order: general at 0, the optional turnover groups tab at
		// 1, then line types, invoice frequencies and statement frequencies. The switch statements
		// rely on this order.
		mainPanel.addTab(res.getString("titleGeneralSettings"), panel4);
		if (settingUseTurnoverGroup) {
			final ABSGridBagPanel turnoverGroupPanel = new ABSGridBagPanel();
			turnoverGroupPanel.addFilledComponent(turnoverGroupsTable,1,1,6,7,GridBagConstraints.BOTH);
			mainPanel.addTab(res.getString("tabTurnover_Groups"), turnoverGroupPanel);
		}
		mainPanel.addTab(res.getString("tabInvoice_Line_Types"), invoiceLineTypeTable);
		mainPanel.addTab(res.getString("tabInvoice_Frequencies"), invoiceFrequenciesTable);
		mainPanel.addTab(res.getString("tabStatement_Frequencies"),statementFrequenciesTable);

		// Shows the line counter of the table on the selected tab
		final ChangeListener changeListener = new javax.swing.event.ChangeListener() {
			@Override
            public void stateChanged(final ChangeEvent e) {
		    	int index = ((JTabbedPane)e.getSource()).getSelectedIndex();
		    	// Cases follow the layout with the turnover group tab. Without that tab, later
		    	// tabs are moved up by one so they reach their own cases.
		    	if (index > 0 && mainPanel.indexOfComponent(invoiceLineTypeTable) == 1) {
		    		index++;
		    	}
		    	switch (index) {
		    	case 0:
		    		MainFrame.getInstance().statusBarPanel.resetCounterLines();
		    		break;
		    	case 1:
					// turnoverGroupsTable
					turnoverGroupsTable.displayCounter();
		    		break;		
		    	case 2:
					// invoiceLineTypeTable
					invoiceLineTypeTable.displayCounter();
		    		break;
		    	case 3:
					// InvoiceFrequenciesTable
					invoiceFrequenciesTable.displayCounter();
		    		break;
		    	case 4:
					// StatementFrequenciesTable
					statementFrequenciesTable.displayCounter();
		    		break;
		    	}
			}
		};

		// Registered after all tabs are added, so adding them does not run the listener.
		mainPanel.addChangeListener(changeListener);

		JPanel panel2 = new JPanel();
		panel2.setLayout(new BorderLayout());
		panel2.add(panel1, BorderLayout.WEST);
		panel.add(panel2, BorderLayout.NORTH);
		panel.add(mainPanel, BorderLayout.CENTER);

		this.setLayout(new BorderLayout());
		this.add(panel, BorderLayout.CENTER);
	}

	/**
	 * This method initializes this
	 */
	@Override
	protected void jbInit() {
		initialize();
	}

	/**
	 * Marks the screen as changed when a turnover group combo's selection changes; other property
	 * changes on the combos are ignored.
	 */
	private class TurnoverGroupPropertyChangeListener implements PropertyChangeListener {
		@Override
		public void propertyChange(final PropertyChangeEvent evt) {
			if (!evt.getPropertyName().equals("selectedItem")) {
				return;
			}
			// The null checks matter because the rounding combo may never have been created.
			if (cmbCreditSqueezeTurnoverGroup != null && evt.getSource() == cmbCreditSqueezeTurnoverGroup) {
				setSomethingChanged(true);
				return;
			}
			if (cmbTurnoverGroupRoundAmnt != null && evt.getSource() == cmbTurnoverGroupRoundAmnt) {
				setSomethingChanged(true);
				return;
			}
		}
	}
	
	/** Validate the object in this screen.
	 * 
      @return true when the entire object is valid, false otherwise.
	 */	
	@Override
	protected boolean validateObject() {
		boolean retValue = true;
		
		// From Date is always required
		if (dfStartDate.getDate() == null) {
			JOptionPane.showMessageDialog(this,
					res.getString("MinDate"),
					res.getString("Error"),
					JOptionPane.ERROR_MESSAGE);
			
			return false;
		} else if (dfEndDate.getDate() != null) {
			// A start date later than the end date is rejected; equal dates pass, because
			// compareTo returns 0.
			if (dfStartDate.getSQLDate().compareTo(dfEndDate.getSQLDate()) > 0) {
				JOptionPane.showMessageDialog(this,
						res.getString("MaxDate1"),
						res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				
				retValue = false;		
			}
		}
		
		// Base validation runs only when the date checks passed, so at most one date error dialog
		// appears per attempt.
		if(retValue)
			retValue = super.validateObject();

		return retValue;
	}

	@Override
	public void setAccessLevel(final int accessLevel) {
	    // After the base class applies the access level, the statement handling price field gets
	    // back the enabled state that follows the statement fee line type.
	    super.setAccessLevel(accessLevel);
        if (hasRAS) {
            refreshStmtHandlingPrice(statementFeeDefined);
        }
	}
	
	/**
	 * Called on every change to the line type table model. It does nothing without the RAS module,
	 * since the price field then does not exist.
	 */
	private void plantInvoiceLineTypesChanged() {
        if (!hasRAS) {
            return;
        }
	    boolean statementFeeLineTypeDefined = false;
	    List<PlantInvoiceLineType> invoiceLineTypes = invoiceLineTypeTable.getTableModel().getDataArray();
	    for (PlantInvoiceLineType ilt: invoiceLineTypes) {
	        // Rows flagged 'D' are skipped. If the only line type 33 row carries that flag, the
	        // result is false and the price field is disabled.
	        if (ilt.getInvoiceLineType().getType() == 33 && ilt.getDbFlag() != 'D') {
	            statementFeeLineTypeDefined = true;
	            break;
	        }
	    }
	    // Stored so later calls from mapObjectToScreen and setAccessLevel use the table's current
	    // state, not the value read at startup.
	    statementFeeDefined = statementFeeLineTypeDefined;
	    refreshStmtHandlingPrice(statementFeeLineTypeDefined);
	}

    /**
     * Callers must only use this when the RAS module is present, because txtStmtHandlingPrice is
     * null otherwise. It does nothing while no plant is loaded.
     */
    public void refreshStmtHandlingPrice(boolean statementFeeLineTypeDefined) {
        Plant plant = (Plant) currentObject;
        if (plant == null) {
            return;
        }
        if (statementFeeLineTypeDefined) {
            txtStmtHandlingPrice.setEnabled(true);
            txtStmtHandlingPrice.refresh();
            // Decimal places come from the default currency of the plant's country, so prices are
            // entered with that currency's precision.
            txtStmtHandlingPrice.setFractionDigits(plant.getCountry().getDefaultCurrency().getDecimals());
        } else {
            // Flags every price before disabling the field, so removing the statement fee line
            // type also marks its handling prices for the next save.
            txtStmtHandlingPrice.setDeleteFLagToAllPrices();
            txtStmtHandlingPrice.setEnabled(false);
            txtStmtHandlingPrice.refresh();
        }
    }

    public JABSPriceField getTxtStmtHandlingPrice() {
        return txtStmtHandlingPrice;
    }

    public void setTxtStmtHandlingPrice(JABSPriceField txtStmtHandlingPrice) {
        this.txtStmtHandlingPrice = txtStmtHandlingPrice;
    }
}
