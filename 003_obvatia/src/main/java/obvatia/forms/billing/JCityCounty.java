/*
 * Edits one city or county record belonging to a state: its name, tax authority code, an optional
 * turnover group, and three tax rates (sales, rent, miscellaneous), each with a new rate, an old
 * rate and a start date. mapObjectToScreen copies the record and its three CityCountyTaxRate
 * objects onto the screen. It also remembers each loaded new rate and start date.
 * mapScreenToObject writes the fields back into the same rate objects, or into fresh ones. When a
 * new rate differs from the remembered one, the remembered value becomes the old rate. initialize
 * must run before layout, and the turnover-group setting it reads decides which controls exist.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CityCounty;
import obvatia.bl.billing.CityCountyTaxRate;
import obvatia.bl.billing.States;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JCityCounty extends JABSPresentationObject
{
	/**
	 * Bundle "States_Res", loaded in initialize; every label text and every validation message is
	 * read from it, so it must be set before jbInit builds the controls.
	 */
	ABSResourceBundle res;
	
	private JLabel lblState;
	private JABSRedisplayField txtState;
	private JLabel lblName;
	private JABSStringTextField txtName;

	private JLabel lblSales;
  private JLabel lblRent;
  private JLabel lblMiscellaneous;
  private JLabel lblNewTaxRate;
	private JABSRealTextField txtNewSalesTaxRate;
  private JABSRealTextField txtNewRentTaxRate;
  private JABSRealTextField txtNewMiscTaxRate;

	private JLabel lblOldTaxRate;
	private JABSRealTextField txtOldSalesTaxRate;
  private JABSRealTextField txtOldRentTaxRate;
  private JABSRealTextField txtOldMiscTaxRate;
  
	private JLabel lblStartDateTaxRate;
  private JABSDateField dfStartDateSalesTaxRate;
  private JABSDateField dfStartDateRentTaxRate;
  private JABSDateField dfStartDateMiscTaxRate;

	private JLabel lblTaxAuthorityCode; 
	private JABSStringTextField txtTaxAuthorityCode;
	/**
	 * The new rates as they were when the record was loaded (0.0 when a rate was missing). The
	 * focus listeners and mapScreenToObject compare the typed rate against these to decide that a
	 * rate changed.
	 */
	private double prevSalesTaxRate;
  private double prevRentTaxRate;
  private double prevMiscTaxRate;
  /**
   * Start dates of the loaded rates. A change only moves the previous rate into the old slot when
   * compareSQLDates of this date against currentDate returns zero or less.
   */
  private Date dfPrevStartDateSalesTaxRate;
  private Date dfPrevStartDateRentTaxRate;
  private Date dfPrevStartDateMiscTaxRate;
  
  /**
   * Kept from mapObjectToScreen to mapScreenToObject, so saving updates the same objects that were
   * loaded. They stay null when the record had no rate of that type, and mapScreenToObject then
   * creates them.
   */
  CityCountyTaxRate salesTaxRate;
  CityCountyTaxRate rentTaxRate;
  CityCountyTaxRate miscTaxRate;

  private JLabel lblTurnoverGroup;
  private TurnoverGroupComboBox cmbTurnoverGroup;
  /**
   * Read once in initialize. When false, lblTurnoverGroup and cmbTurnoverGroup are never created,
   * so every use of them below is guarded by this flag.
   */
  boolean useTurnoverGroup;
  
  private String stateCode;
  private ArrayList dateStateCode;
  
  /**
   * Captured once when the form is initialized and not refreshed, so all the "has the start date
   * passed" checks compare against that moment.
   */
  private Date            currentDate;

	/**
	 * Starts with an empty CityCounty as the current object, so the form has something to map
	 * before any record is loaded.
	 */
	public JCityCounty()
	{
		setCurrentObject(new CityCounty());
	}

	/**
	 * Fills the screen from a CityCounty whose parent must be a States object. Tax type 1 is
	 * treated as sales, 2 as rent and 3 as miscellaneous, matching the types mapScreenToObject
	 * sets.
	 */
	@Override
  protected void mapObjectToScreen(PersistentObject po) 
	{
		CityCounty c = (CityCounty)po;
		States states = (States)getParentObject();
		
		// Without a parent state nothing is mapped, and every field keeps whatever it showed
		// before.
		if(states == null)
		  return;
		 
		txtState.setText(states.getCode(), states.getName());
		stateCode = states.getCode();
		
		txtName.setText(c.getName());
		
		// sales Tax Rate
		
		salesTaxRate = c.getTaxRate(1);
		if(salesTaxRate != null)
		{
		  // A rate that came from the record is flagged 'U', while rates created in
		  // mapScreenToObject are flagged 'I'.
		  salesTaxRate.setDbFlag('U');
		  txtNewSalesTaxRate.setValue(salesTaxRate.getNewTaxRate());
		  txtOldSalesTaxRate.setValue(salesTaxRate.getOldTaxRate());
		  dfStartDateSalesTaxRate.setDate(salesTaxRate.getStartDateTaxRate());
		  // Remember the rate and date as loaded; the fields may change later, but these snapshots
		  // stay until the next load.
		  prevSalesTaxRate = salesTaxRate.getNewTaxRate();
		  dfPrevStartDateSalesTaxRate = salesTaxRate.getStartDateTaxRate();
		}
    else
    { 
      // With no stored rate the previous rate is set to 0.0 and the previous
      // start date is today, so any non-zero entry counts as a change and old becomes 0.0.
      txtNewSalesTaxRate.setValue(0.0);
      txtOldSalesTaxRate.setValue(0.0);
      prevSalesTaxRate = 0.0;
      dfStartDateSalesTaxRate.setDate(new java.sql.Date(System.currentTimeMillis()));
      dfPrevStartDateSalesTaxRate = new java.sql.Date(System.currentTimeMillis());
    }
		
		
    //
    //  Rent Tax Rate
    //
    
		rentTaxRate = c.getTaxRate(2);

		if(rentTaxRate != null)
    {
      rentTaxRate.setDbFlag('U');
      txtNewRentTaxRate.setValue(rentTaxRate.getNewTaxRate());
      txtOldRentTaxRate.setValue(rentTaxRate.getOldTaxRate());
      dfStartDateRentTaxRate.setDate(rentTaxRate.getStartDateTaxRate());
      prevRentTaxRate = rentTaxRate.getNewTaxRate();
      dfPrevStartDateRentTaxRate = rentTaxRate.getStartDateTaxRate();
    }
    else
    { 
      txtNewRentTaxRate.setValue(0.0);
      txtOldRentTaxRate.setValue(0.0);
      prevRentTaxRate = 0.0;
      dfStartDateRentTaxRate.setDate(new java.sql.Date(System.currentTimeMillis()));
      dfPrevStartDateRentTaxRate = new java.sql.Date(System.currentTimeMillis());
    }
		
    //
    //  Miscellaneous Tax Rate
    //
    
    miscTaxRate = c.getTaxRate(3);
    if(miscTaxRate != null)
    {
      miscTaxRate.setDbFlag('U');
      txtNewMiscTaxRate.setValue(miscTaxRate.getNewTaxRate());
      txtOldMiscTaxRate.setValue(miscTaxRate.getOldTaxRate());
      dfStartDateMiscTaxRate.setDate(miscTaxRate.getStartDateTaxRate());
      prevMiscTaxRate = miscTaxRate.getNewTaxRate();
      dfPrevStartDateMiscTaxRate = miscTaxRate.getStartDateTaxRate();
    }
    else
    { 
      txtNewMiscTaxRate.setValue(0.0);
      txtOldMiscTaxRate.setValue(0.0);
      prevMiscTaxRate = 0.0;
      dfStartDateMiscTaxRate.setDate(new java.sql.Date(System.currentTimeMillis()));
      dfPrevStartDateMiscTaxRate = new java.sql.Date(System.currentTimeMillis()); 
    }
		
		// The tax authority code is shown as stored; the field uppercases input and allows 12
		// characters.
		txtTaxAuthorityCode.setText(c.getTaxAuthorityCode());
		
		// Old tax rate can not be changed.
		
		txtOldSalesTaxRate.setEnabled(false);
    txtOldRentTaxRate.setEnabled(false);
    txtOldMiscTaxRate.setEnabled(false);
    
    // cmbTurnoverGroup only exists when the setting is on, so this guard prevents a null access.
    if(useTurnoverGroup)
		  cmbTurnoverGroup.setSelectedItem(c.getTurnoverGroup());
	}

	/**
	 * Copies the screen back into the record. The parent form must be a
	 * CityCountyTable.CityCountyDialog, whose typeDialog supplies the record type, and the parent
	 * object must be the owning state.
	 */
	@Override
  protected void mapScreenToObject(PersistentObject po)
	{
		CityCounty c = (CityCounty)po;

		States states = (States)getParentObject();
		c.setStates(states);
		
		c.setType(((CityCountyTable.CityCountyDialog)getParentDataEntryForm()).typeDialog);
		
		c.setName(txtName.getText());
		
		//
		//  Sales tax rate
		//
		
		if(salesTaxRate == null)
		{
		  // A record that had no rate of this type gets a new rate object flagged 'I'; the field
		  // then keeps it, so a second save reuses the same object.
		  salesTaxRate = new CityCountyTaxRate();
		  salesTaxRate.setDbFlag('I');
		}
		
		// Object has been reused. Force to I flag
		if(getMode() == 4)
      salesTaxRate.setDbFlag('I');
    
		// The type number is set on every save, so even a rate object created here lands in the
		// sales slot.
		salesTaxRate.setTaxType(1);
		salesTaxRate.setNewTaxRate(txtNewSalesTaxRate.getValue());
		salesTaxRate.setOldTaxRate(txtOldSalesTaxRate.getValue());
		// Example: loaded sales rate 5.000 with a start date last month, user types 6.000. Since
		// 6.0 != 5.0 and the date check returns zero or less, the old rate below is overwritten
		// with 5.000, whatever the old field holds.
		salesTaxRate.setStartDateTaxRate(dfStartDateSalesTaxRate.getSQLDate());

		// Force the Old Tax Rate if New Tax Rate has just changed.
		
		if((txtNewSalesTaxRate.getValue() != prevSalesTaxRate) && (ABSUtil.compareSQLDates(dfPrevStartDateSalesTaxRate,currentDate) <= 0))
		  salesTaxRate.setOldTaxRate(prevSalesTaxRate);
		
		// Slot 1 receives the object; the rent and miscellaneous blocks below repeat the same
		// steps for slots 2 and 3.
		c.setTaxRate(1, salesTaxRate);
		
    //
    //  Rent Tax Rate
    //
		if(rentTaxRate == null)
    {
      rentTaxRate = new CityCountyTaxRate();
      rentTaxRate.setDbFlag('I');
    }
    
    // Object has been reused. Force to I flag
    if(getMode() == 4)
      rentTaxRate.setDbFlag('I');
    
    rentTaxRate.setTaxType(2);
    rentTaxRate.setNewTaxRate(txtNewRentTaxRate.getValue());
    rentTaxRate.setOldTaxRate(txtOldRentTaxRate.getValue());
    rentTaxRate.setStartDateTaxRate(dfStartDateRentTaxRate.getSQLDate());

    // Force the Old Tax Rate if New Tax Rate has just changed.
    
    if((txtNewRentTaxRate.getValue() != prevRentTaxRate) && (ABSUtil.compareSQLDates(dfPrevStartDateRentTaxRate,currentDate) <= 0))
      rentTaxRate.setOldTaxRate(prevRentTaxRate);
    
    // Same flow as sales, with tax type 2 and the rent fields and snapshots.
    c.setTaxRate(2, rentTaxRate);

    //
    //  Miscellaneous Tax Rate  
    //  
    if(miscTaxRate == null)
    {
      miscTaxRate = new CityCountyTaxRate();
      miscTaxRate.setDbFlag('I');
    }

    // Object has been reused. Force to I flag
    if(getMode() == 4)
      miscTaxRate.setDbFlag('I');
    
    miscTaxRate.setTaxType(3);
    miscTaxRate.setNewTaxRate(txtNewMiscTaxRate.getValue());
    miscTaxRate.setOldTaxRate(txtOldMiscTaxRate.getValue());
    miscTaxRate.setStartDateTaxRate(dfStartDateMiscTaxRate.getSQLDate());
    
    // Force the Old Tax Rate if New Tax Rate has just changed.
    
    if((txtNewMiscTaxRate.getValue() != prevMiscTaxRate) && (ABSUtil.compareSQLDates(dfPrevStartDateMiscTaxRate,currentDate) <= 0))
      miscTaxRate.setOldTaxRate(prevMiscTaxRate);
    
    // Same flow as sales, with tax type 3 and the miscellaneous fields and snapshots.
    c.setTaxRate(3, miscTaxRate);
    
		c.setTaxAuthorityCode(txtTaxAuthorityCode.getText());

		// The turnover group is only written when the combo exists; otherwise the record's group
		// is left as it was.
		if(useTurnoverGroup)
		  c.setTurnoverGroup((TurnoverGroup)cmbTurnoverGroup.getSelectedItem());
	} 

	/**
	 * Loads the CityCounty with this ID through the billing manager's generic load on the
	 * application server proxy.
	 */
	@Override
  public PersistentObject load(long id) throws Exception
	{
		PersistentObject po = ProxyAppServer.getInstance().getBillingMgr().genericLoad(id,CityCounty.class);
		return po;
	}


	/**
	 * Sends the current object, already filled by mapScreenToObject, to the billing manager's
	 * generic update.
	 */
	@Override
  public void store() throws Exception
	{
	  ProxyAppServer.getInstance().getBillingMgr().genericUpdate(getCurrentObject());
	}

  /**
   * Creates the record on the server and stores the returned ID on the current object, so later
   * updates and the ID checks in validateObject use it.
   */
  @Override
  public void create() throws Exception
	{
	  PersistentObject po = getCurrentObject();
	  po.setID(ProxyAppServer.getInstance().getBillingMgr().genericCreate(po));	
	}

  @Override
  public void remove()
	{
		
	}

	/**
	 * Builds every control and reads the turnover-group setting; jbInit calls it first because the
	 * layout needs these fields.
	 */
	protected void initialize()
	{
	  res = ABSResourceBundle.getBundle("States_Res");
    currentDate = new Date(System.currentTimeMillis());
	 
    try
    { 
      // The setting decides whether turnover-group controls exist and whether the tax authority
      // code becomes mandatory.
      useTurnoverGroup = ProxyAppServer.getInstance().getBooleanSettingValue("USETURNOVERGROUP");
    }
    catch(Exception e)
    {
      // If the setting cannot be read, the error is reported and the form runs without turnover
      // groups.
      ExceptionHandler.handle(e);
      useTurnoverGroup = false;
    }
    
	  lblState = new JLabel();
	  lblState.setText(res.getString("lblState_Text"));
		txtState = new JABSRedisplayField();
		txtState.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblState.setLabelFor(txtState);
		
		lblName = new JLabel();
		lblName.setText(res.getString("lblName_Text"));
		txtName = new JABSStringTextField();
		txtName.setNotNull(true);
		// Names are limited to 30 characters and must be filled.
		txtName.setNoOfChars(30);
		txtName.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblName.setLabelFor(txtName);
		
		lblTaxAuthorityCode = new JLabel();
		lblTaxAuthorityCode.setText(res.getString("lblTaxAuthorityCode_Text"));
		txtTaxAuthorityCode = new JABSStringTextField();
		txtTaxAuthorityCode.setNoOfChars(12);
		txtTaxAuthorityCode.setUppercase(true);
		txtTaxAuthorityCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblTaxAuthorityCode.setLabelFor(txtTaxAuthorityCode);
		
		if(useTurnoverGroup)
		{
		  lblTurnoverGroup = new JLabel();
		  lblTurnoverGroup.setText(res.getString("lblTurnoverGroup_Text"));
		  cmbTurnoverGroup = TurnoverGroupComboBox.createComboBox();
		  cmbTurnoverGroup.setNotNull(true);
		  cmbTurnoverGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		  lblTurnoverGroup.setLabelFor(cmbTurnoverGroup);
		  // With turnover groups the tax authority code becomes a required field, in addition to
		  // the explicit check in validateObject.
		  txtTaxAuthorityCode.setNotNull(true);
		}
		
		lblSales = new JLabel();
		lblSales.setText(res.getString("lblSales"));
		
		lblRent = new JLabel();
    lblRent.setText(res.getString("lblRent"));
    
    lblMiscellaneous = new JLabel();
    lblMiscellaneous.setText(res.getString("lblMiscellaneous"));
		
		lblNewTaxRate = new JLabel();
		lblNewTaxRate.setText(res.getString("lblNewTaxRate_Text"));

		//  Sales Tax
		
		txtNewSalesTaxRate = new JABSRealTextField(7,3);
		txtNewSalesTaxRate.setNotNull(true);
		txtNewSalesTaxRate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtNewSalesTaxRate.useFixedFractionDigits(true);
		// On leaving the new sales rate, the old-rate field is updated at once to preview what
		// mapScreenToObject will store.
		txtNewSalesTaxRate.addFocusListener
		(
			new FocusAdapter()
			{
				@Override
			  public void focusGained(FocusEvent e)
				{
				}

			  @Override
        public void focusLost(FocusEvent e)
				{
					// If the tax rate as been changed
					if((txtNewSalesTaxRate.getValue() != prevSalesTaxRate) && (ABSUtil.compareSQLDates(dfPrevStartDateSalesTaxRate,currentDate) <= 0))
					{
					  // Example: loaded 5.000 and typed 6.000 shows 5.000 as the old rate; with no
					  // loaded rate, the snapshot 0.0 is shown.
					  txtOldSalesTaxRate.setValue(prevSalesTaxRate);
					}
				}
			}
		);
		JLabel lbl1 = new JLabel(res.getString("lblSales_Taxe_Rate")); 
		lbl1.setLabelFor(txtNewSalesTaxRate);
		
		//  RentTax
		
		txtNewRentTaxRate = new JABSRealTextField(7,3);
    txtNewRentTaxRate.setNotNull(true);
    txtNewRentTaxRate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    txtNewRentTaxRate.useFixedFractionDigits(true);
    txtNewRentTaxRate.addFocusListener
    (
      new FocusAdapter()
      {
        @Override
        public void focusGained(FocusEvent e)
        {
        }

        @Override
        public void focusLost(FocusEvent e)
        {
          // If the tax rate as been changed
          if((txtNewRentTaxRate.getValue() != prevRentTaxRate) && (ABSUtil.compareSQLDates(dfPrevStartDateRentTaxRate,currentDate) <= 0))
          {
            // Same preview for the rent rate, using its own snapshot and start date.
            txtOldRentTaxRate.setValue(prevRentTaxRate);
          }
        }
      }
    );
    JLabel lbl2 = new JLabel(res.getString("lblRent_Taxe_Rate")); 
    lbl2.setLabelFor(txtNewRentTaxRate);
		
		//  Misc Taxes
		
		txtNewMiscTaxRate = new JABSRealTextField(7,3);
    txtNewMiscTaxRate.setNotNull(true);
    txtNewMiscTaxRate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    txtNewMiscTaxRate.useFixedFractionDigits(true);
    txtNewMiscTaxRate.addFocusListener
    (
      new FocusAdapter()
      {
        @Override
        public void focusGained(FocusEvent e)
        {
        }

        @Override
        public void focusLost(FocusEvent e)
        {
          // If the tax rate as been changed
          if((txtNewMiscTaxRate.getValue() != prevMiscTaxRate) && (ABSUtil.compareSQLDates(dfPrevStartDateMiscTaxRate,currentDate) <= 0))
          {
            // Same preview for the miscellaneous rate, using its own snapshot and start date.
            txtOldMiscTaxRate.setValue(prevMiscTaxRate);
          }
        }
      }
    );
    JLabel lbl3 = new JLabel(res.getString("lblMisc_Taxe_Rate")); 
    lbl3.setLabelFor(txtNewMiscTaxRate);
		
		lblOldTaxRate = new JLabel();
		lblOldTaxRate.setText(res.getString("lblOldTaxRate_Text"));

		// The old-rate fields are disabled in mapObjectToScreen, so they change only through the
		// focus listeners.
		txtOldSalesTaxRate = new JABSRealTextField(7,3);
		txtOldSalesTaxRate.setNotNull(true);
		txtOldSalesTaxRate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtOldSalesTaxRate.useFixedFractionDigits(true);

		txtOldRentTaxRate = new JABSRealTextField(7,3);
    txtOldRentTaxRate.setNotNull(true);
    txtOldRentTaxRate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    txtOldRentTaxRate.useFixedFractionDigits(true);

    txtOldMiscTaxRate = new JABSRealTextField(7,3);
    txtOldMiscTaxRate.setNotNull(true);
    txtOldMiscTaxRate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    txtOldMiscTaxRate.useFixedFractionDigits(true);
    
		lblStartDateTaxRate = new JLabel();
		lblStartDateTaxRate.setText(res.getString("lblStartDateTaxRate_Text"));

		// Each start date field is mandatory; for records without a stored rate, mapObjectToScreen
		// fills in today's date.
		dfStartDateSalesTaxRate = new JABSDateField();
		dfStartDateSalesTaxRate.setNotNull(true);
		JLabel lbl4 = new JLabel(res.getString("lblStartDateSalesTaxRate")); 
		lbl4.setLabelFor(dfStartDateSalesTaxRate);
		
		dfStartDateRentTaxRate = new JABSDateField();
    dfStartDateRentTaxRate.setNotNull(true);
    JLabel lbl5 = new JLabel(res.getString("lblStartDateRentTaxRate")); 
    lbl5.setLabelFor(dfStartDateRentTaxRate);

    dfStartDateMiscTaxRate = new JABSDateField();
    dfStartDateMiscTaxRate.setNotNull(true);
    JLabel lbl6 = new JLabel(res.getString("lblStartDateMiscTaxRate")); 
    lbl6.setLabelFor(dfStartDateMiscTaxRate);
	}

	/**
	 * Lays the controls out on a grid. Sales, rent and miscellaneous values go in columns 2, 4 and
	 * 6, and the "%" labels in columns 3, 5 and 7.
	 */
	@Override
  protected void jbInit()
	{
	  initialize();
	  
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

		JLabel lblPercent1 = new JLabel("%");
		JLabel lblPercent2 = new JLabel("%");
		JLabel lblPercent3 = new JLabel("%");
		JLabel lblPercent4 = new JLabel("%");
		JLabel lblPercent5 = new JLabel("%");
    JLabel lblPercent6 = new JLabel("%");
		gridBagPanel.addComponent(lblState,1,1);
		gridBagPanel.addComponent(txtState,1,2,3,1);
		gridBagPanel.addComponent(lblName,2,1);
		gridBagPanel.addComponent(txtName,2,2,3,1);
		gridBagPanel.addComponent(lblTaxAuthorityCode,3,1);
		gridBagPanel.addComponent(txtTaxAuthorityCode,3,2,3,1);
		
		if(useTurnoverGroup)
		{
		  gridBagPanel.addComponent(lblTurnoverGroup,4,1);
	    gridBagPanel.addFilledComponent(cmbTurnoverGroup,4,2,6,1,2);
		}

		// The tax block starts below the turnover-group row when that row exists. Example: with
		// the setting on, the headers sit on row 5, old rates on 6, new rates on 7 and start dates
		// on 8; without it, everything moves up one row.
		int line = 4;
		if(useTurnoverGroup) line = 5;
		gridBagPanel.addComponent(lblSales,line,2);
		gridBagPanel.addComponent(lblRent,line,4);
		gridBagPanel.addComponent(lblMiscellaneous,line,6);
		
		line++;
		gridBagPanel.addComponent(lblOldTaxRate,line,1); 
		gridBagPanel.addComponent(txtOldSalesTaxRate, line, 2,1,1);
		gridBagPanel.addComponent(txtOldRentTaxRate, line, 4,1,1);
    gridBagPanel.addComponent(txtOldMiscTaxRate, line, 6,1,1);
    
		gridBagPanel.addComponent(lblPercent1,line,3);
		gridBagPanel.addComponent(lblPercent2,line,5);
    gridBagPanel.addComponent(lblPercent3,line,7);

		line++;
		gridBagPanel.addComponent(lblNewTaxRate,line,1);
		gridBagPanel.addComponent(txtNewSalesTaxRate, line, 2,1,1);
    gridBagPanel.addComponent(txtNewRentTaxRate, line, 4,1,1);
    gridBagPanel.addComponent(txtNewMiscTaxRate, line, 6,1,1);
    
		gridBagPanel.addComponent(lblPercent4,line,3);
		gridBagPanel.addComponent(lblPercent5,line,5);
    gridBagPanel.addComponent(lblPercent6,line,7);

		line++;
		gridBagPanel.addComponent(lblStartDateTaxRate,line,1);
		gridBagPanel.addComponent(dfStartDateSalesTaxRate, line, 2, 2, 1);
		gridBagPanel.addComponent(dfStartDateRentTaxRate, line, 4, 2, 1);
		gridBagPanel.addComponent(dfStartDateMiscTaxRate, line, 6, 2, 1);
		
		setLayout(new BorderLayout());
		add(gridBagPanel,BorderLayout.CENTER);
	}

	/**
	 * Runs these checks in order and stops at the first failure with a message dialog. Only when
	 * all of them pass is the inherited validation used.
	 */
	@Override
  protected boolean validateObject()
	{
		// The parent must be a JDataEntryDialog whose table panel is a CityCountyTable, which
		// supplies the parent state codes.
		JDataEntryDialog parent = (JDataEntryDialog)getParentDataEntryForm();

		CityCountyTable cityTable = (CityCountyTable)parent.getTablePanel();
		
		// Tax authority code is required when turnover groups are used.
		if(useTurnoverGroup && !txtTaxAuthorityCode.isFilled())
    {
		  JOptionPane.showMessageDialog(this,res.getString("msgTaxAuthorityCodenotfilled"));
		  return false;
    }
		// Tax authority code must not match one of the parent state codes.
		Iterator t = cityTable.getParentStateCode().iterator();
		// The typed code is compared exactly, case included, against each non-null parent state
		// code.
		while(t.hasNext())
		{
			String code = (String)t.next();
			if(code != null && code.equals(txtTaxAuthorityCode.getText()))
			{
				JOptionPane.showMessageDialog(this,res.getString("msgCheckCodes"));
				return false;
			}
		}
		
		// Control no other Tax Authority Code is the same in the same state!!

		CityCounty cc = (CityCounty)getCurrentObject();
		States states = (States)getParentObject();
				
		//
		// Get all the counties in the current state
		//
		
		ArrayList dataCounties = states.getAllCounties();

		Iterator itCounties = dataCounties.iterator();
		
		while(itCounties.hasNext())
		{
			CityCounty citycounty = (CityCounty)itCounties.next();
	
			if(citycounty == null)
			  continue;

			// Another record clashes only if it has a different ID and a different type or name.
			// Example: ID 7 compared with ID 9 of the same type but named differently is checked,
			// and a matching tax authority code rejects the save; a record with the same ID, or
			// with the same type and name, is skipped.
			if ((citycounty.getID() != cc.getID()) && ((citycounty.getType() != cc.getType()) || !citycounty.getName().equals(cc.getName())))
			{
				// There is another object
			  if(citycounty.getTaxAuthorityCode() != null)
				if (citycounty.getTaxAuthorityCode().equals(txtTaxAuthorityCode.getText()))
				{
					JOptionPane.showMessageDialog(this,res.getString("msgTaxCodes"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		}
					
		//
		//  Get all the cities in the current state
		//
		
		ArrayList dataCities = states.getAllCities();
		
    // Cities of the state are checked with the same rule as the counties above.
    Iterator itCities = dataCities.iterator();

    while(itCities.hasNext())
    {
      CityCounty citycounty = (CityCounty)itCities.next();
      
      if(citycounty == null)
        continue;

      if ((citycounty.getID() != cc.getID()) && ((citycounty.getType() != cc.getType()) || !citycounty.getName().equals(cc.getName())))
      {
    		if(citycounty.getTaxAuthorityCode() != null)
        if (citycounty.getTaxAuthorityCode().equals(txtTaxAuthorityCode.getText()))
        {
          JOptionPane.showMessageDialog(this,res.getString("msgTaxCodes"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
          return false;
        }
      }
    }
    // All custom checks passed, so the result comes from the inherited validation.
    return super.validateObject();
	}

}
