/*
 * Lets the user pick which distribution points of a stock count schedule's customer belong to that
 * schedule, through an available/selected dialog over the parent table's StockCountScheduleDist
 * rows. The available list starts from the customer's distribution points, fetched from the
 * server. It leaves out any point already held by a parent row not flagged 'D', and wraps each
 * remaining point in a new StockCountScheduleDist. Rows flagged 'D' stay in the parent table, and
 * when their point is offered again the new wrapper takes the deleted row's ID. A department
 * filter in the header reloads the points from the server and repopulates the available list.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.StockCountSchedule;
import obvatia.bl.delivery.StockCountScheduleDist;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JABSTextField;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Dialog per movimentare layer delle delivery point nelle stock count schedule
 */
public class AvailableStockCountScheduleConsumptionPoints  
	extends JABSAvailableOptions 
{
	//<editor-fold>
		private ABSResourceBundle res;
		private JLabel lblCustomer;
	        private JABSRedisplayField txtCustomer;
	        private JLabel lblStockCountRoute;
	        private JABSRedisplayField txtStockCountRoute;
	        private JLabel lblDepartmentContains;
	        /**
	         * Typing here enables or disables btnFilter, and pressing btnFilter reloads the
	         * available points restricted by this text.
	         */
	        private JABSTextField txtDepartmentContains;
	        private JABSButton btnFilter;		
	//</editor-fold>	
	
	// costruttore
	public 	AvailableStockCountScheduleConsumptionPoints(int accessLevel, JABSTablePanel tablePanel) 
	{
		// res is assigned only in createHeaderPanel, so the three lookups below depend on that
		// method having run inside this super call; otherwise res is null and they throw
		// NullPointerException.
		super(accessLevel, tablePanel, true);
		setTitleForm(res.getString("titleSelectConsumptionPoints"));
		setTitleAvailable(res.getString("titleAvailable_CP"));
		setTitleSelected(res.getString("titleSelected_CP"));		
	}
        
        @Override        
        public boolean actionOpen(int mode, JABSTablePanel tablePanel) {
            // The fixed 1000x500 size is set before the inherited open on every call.
            this.setSize(1000, 500);
            return super.actionOpen(mode, tablePanel);
        }
	
	// Overriding
	@Override
	protected IABSTableModel	initTableModel()
	{
		// The model shows department and consumption point columns for StockCountScheduleDist
		// rows.
		return new AvailableStockCountScheduleConsumptionPoints.myTableModel();
	}


	@Override
	public ArrayList<DistributionPoint> getInitialCollectionAvailable()
	{
		// Starting from an empty list means a failed server call yields an empty list rather than
		// null.
		ArrayList<DistributionPoint> allData = new ArrayList<DistributionPoint>();
		try
		{	
			StockCountSchedule scs = (StockCountSchedule) getParentObject();
			// A null filter asks for all points of the schedule's customer; actionFilter passes
			// the department text in this position instead.
			allData = ProxyAppServer.getInstance().getCustomerMgr().
				getAllDistributionPointsForCustomer(scs.getCustomer().getID(), null);
			return allData;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return allData;
		}
	}
	
	/**
	 * Rebuilds the available list from initialCollectionAvailable on each call, leaving out points
	 * held by live rows. Example: initial points {A, B, C}, a live row for A and a deleted row for
	 * C with ID 42 give a fresh wrapper for B with no ID set and a wrapper for C carrying ID 42.
	 */
	@Override
	public ArrayList<StockCountScheduleDist> getCollectionAvailable()
	{
		ArrayList<StockCountScheduleDist> actualCollectionAvailable = new ArrayList<StockCountScheduleDist>();
		
		// Only rows not flagged 'D' count here, so a point whose row was deleted is offered again.
		ArrayList<DistributionPoint> collectionSelected = this.getCollectionSelected2();
		
		
		Iterator<DistributionPoint> it = initialCollectionAvailable.iterator();
		
		PersistentObject po;
		
		while (it.hasNext())
		{
			po = (PersistentObject) it.next();
			
			// ArrayList.contains compares with DistributionPoint.equals, so exclusion depends on
			// how that class defines equality.
			if (collectionSelected.contains(po) == false)
			{
				StockCountScheduleDist scsd = new StockCountScheduleDist();
				
				// Each wrapper points back at the schedule being edited, which is this dialog's
				// parent object.
				scsd.setStockCountSchedule( (StockCountSchedule) getParentObject() );
				scsd.setDistributionPoint( (DistributionPoint) po );
				
				
				// settare ID initial collection available
				// problema quando elimino un oggetto e lo riaggiungo
				// setto, prima di aggiungere all'actual collection available, l'id dalle collection deleted
				if ( this.getCollectionDeleted().contains(po) )
				{
					// ho l'oggetto che mi interessa, devo solo ricercare quello predente e settare lo stesso ID
					ArrayList<StockCountScheduleDist> deleted = this.getCollectionDeleted2();
					// The deleted row's ID is copied onto the new wrapper so a point removed and
					// added back keeps its earlier row's ID; the loop does not stop at the first
					// match, so if several deleted rows hold the point the last one's ID wins.
					Iterator<StockCountScheduleDist> it2 = deleted.iterator();
					StockCountScheduleDist scsd2;
					while (it2.hasNext())
					{
						scsd2 = it2.next();
						if (scsd.getDistributionPoint().getID() == scsd2.getDistributionPoint().getID())
						{
							scsd.setID(scsd2.getID());
						}
					}
				}
				
				actualCollectionAvailable.add( scsd );
			}
		}
		
		return actualCollectionAvailable;
	}
	
	
	/**
	 * The selected side is the parent table's rows not flagged 'D', returned as the
	 * StockCountScheduleDist objects themselves.
	 */
	@Override
	public ArrayList<StockCountScheduleDist> getCollectionSelected()
	{
		ArrayList<StockCountScheduleDist> selectedArray = new ArrayList<StockCountScheduleDist>();
		
		StockCountScheduleDist scsd;
		
		// Every parent table row is cast to StockCountScheduleDist; a row of another type throws
		// ClassCastException here.
		Iterator it = parentTablePanel.getTableModel().getDataArray().iterator();
		while (it.hasNext())
		{
			scsd = (StockCountScheduleDist) it.next();
			if (scsd.getDbFlag() != 'D')
			{
				selectedArray.add(scsd);
			}
		}
		
		return selectedArray;
	}
        
        // restituisce il vettore per il confronto -> serve per eliminare dagli available
        public ArrayList<DistributionPoint> getCollectionSelected2()
	{
		ArrayList<DistributionPoint> selectedArray = new ArrayList<DistributionPoint>();
		
		StockCountScheduleDist scsd;
		
		Iterator it = parentTablePanel.getTableModel().getDataArray().iterator();
		while (it.hasNext())
		{
			scsd = (StockCountScheduleDist) it.next();
			if (scsd.getDbFlag() != 'D')
			{
				selectedArray.add(scsd.getDistributionPoint());
			}
		}
		
		return selectedArray;
	}
        
        /**
         * Distribution points of rows flagged 'D'; getCollectionAvailable checks this list before
         * searching getCollectionDeleted2 for the matching ID, and each call walks the whole
         * parent table again.
         */
        public ArrayList<DistributionPoint> getCollectionDeleted()
	{
		ArrayList<DistributionPoint> selectedArray = new ArrayList<DistributionPoint>();
		
		StockCountScheduleDist scsd;
		
		Iterator it = parentTablePanel.getTableModel().getDataArray().iterator();
		while (it.hasNext())
		{
			scsd = (StockCountScheduleDist) it.next();
			if (scsd.getDbFlag() == 'D')
			{
				selectedArray.add(scsd.getDistributionPoint());
			}
		}
		
		return selectedArray;
	}
        
        /**
         * Same 'D' rows as getCollectionDeleted but as the row objects, whose IDs
         * getCollectionAvailable copies.
         */
        public ArrayList<StockCountScheduleDist> getCollectionDeleted2()
	{
		ArrayList<StockCountScheduleDist> selectedArray = new ArrayList<StockCountScheduleDist>();
		
		StockCountScheduleDist scsd;
		
		Iterator it = parentTablePanel.getTableModel().getDataArray().iterator();
		while (it.hasNext())
		{
			scsd = (StockCountScheduleDist) it.next();
			if (scsd.getDbFlag() == 'D')
			{
				selectedArray.add(scsd);
			}
		}
		
		return selectedArray;
	}
	
	/**
	 * No conversion is needed because getCollectionAvailable already hands out
	 * StockCountScheduleDist wrappers.
	 */
	@Override
	public PersistentObject selectedObject2TableObject(PersistentObject po) 
	{
		return po;
	}
	
	/**
	 * Fills the read-only customer and schedule fields and empties the filter text. Any exception,
	 * such as a schedule without a customer, is printed and leaves the later fields unfilled.
	 */
	@Override
	public void fillHeaderPanelControls() 
	{
		StockCountSchedule scs = (StockCountSchedule) getParentObject();
		try 
		{
			txtCustomer.setText( Long.toString(scs.getCustomer().getNumber()), scs.getCustomer().getName() );
	        txtStockCountRoute.setText(scs.getCode(), scs.getDescription());
                txtDepartmentContains.clearField();
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void createHeaderPanel()
	{ 
		// The bundle is loaded here rather than at declaration, and the constructor's title
		// lookups use this same instance.
		res = ABSResourceBundle.getBundle("StockCountSchedule_Res");
		
		headerPanel			= new ABSGridBagPanel();
		
		lblCustomer 				= new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));
		txtCustomer					= new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblCustomer.setLabelFor(txtCustomer);
                
                txtStockCountRoute 				= new JABSRedisplayField();
		lblStockCountRoute 				= new JLabel();
		lblStockCountRoute.setText(res.getString("lblStockCountRoute_Text"));
		txtStockCountRoute.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblStockCountRoute.setLabelFor(txtStockCountRoute);
		
                txtDepartmentContains				= new JABSTextField();
		lblDepartmentContains 				= new JLabel();
		lblDepartmentContains.setText(res.getString("lblDepartmentContains"));
		txtDepartmentContains.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblDepartmentContains.setLabelFor(txtDepartmentContains);
                // Each key release re-evaluates whether the filter button may be used.
                txtDepartmentContains.addKeyListener(new KeyAdapter()
                    {
                            @Override
                            public void keyReleased(KeyEvent e)
                            {
                                actionStringEntered();
                            }
                    });
                            
                btnFilter = new JABSButton(res.getString("btnFilter_Text"));
                btnFilter.setText(res.getString("btnFilter_Text"));
		btnFilter.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
		btnFilter.setToolTipText(res.getString("btnFilter_ToolTipText"));
		btnFilter.setPreferredSize(new Dimension(100,30));
                // The button starts disabled because the filter text is empty when the header is
                // built.
                btnFilter.setEnabled(false);
		btnFilter.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionFilter();
			}
		});
		
		// This call must come after all three fields are created, since it writes into them.
		fillHeaderPanelControls();
		
		// aggiunge i componenti all' header panel
                ((ABSGridBagPanel)headerPanel).addComponent(lblCustomer, 1, 1); 
		((ABSGridBagPanel)headerPanel).addFilledComponent(txtCustomer, 1, 2, 2, 1,  GridBagConstraints.HORIZONTAL); 
                
                ((ABSGridBagPanel)headerPanel).addFilledComponent(lblStockCountRoute, 2, 1);
                ((ABSGridBagPanel)headerPanel).addFilledComponent(txtStockCountRoute, 2, 2, 2, 1, GridBagConstraints.HORIZONTAL);

                ((ABSGridBagPanel)headerPanel).addFilledComponent(lblDepartmentContains, 3, 1);
		((ABSGridBagPanel)headerPanel).addFilledComponent(txtDepartmentContains, 3, 2, 2, 1, GridBagConstraints.HORIZONTAL);
		((ABSGridBagPanel)headerPanel).addAnchoredComponent(btnFilter, 3,4,GridBagConstraints.WEST);
                
                ((ABSGridBagPanel)headerPanel).addFilledComponent(new JLabel("                   "), 1, 3,1); 
	}
	
        private void actionStringEntered()
        {
            // The button is enabled only for non-null, non-empty text; deleting all characters
            // disables it again on the next key release.
            if (txtDepartmentContains.getText() != null && !txtDepartmentContains.getText().isEmpty())
                btnFilter.setEnabled(true);
            else
                btnFilter.setEnabled(false);
        }
        
        private void actionFilter()
        {
            StockCountSchedule scs = (StockCountSchedule) getParentObject();
            try {
                // The server decides which points match the typed department text. If the call
                // throws ServerArchipelException, initialCollectionAvailable keeps its previous
                // contents and populateAvailable redraws from that list.
                this.initialCollectionAvailable = ProxyAppServer.getInstance().getCustomerMgr().
                            getAllDistributionPointsForCustomer(scs.getCustomer().getID(), txtDepartmentContains.getText());
            } catch (ServerArchipelException ex) {
            }
            super.populateAvailable();
        }
        
	// Classe per il modello della tabella
	private class myTableModel extends ABSPOTableModel
	{
		
		/**
		 * The column headers come from the same StockCountSchedule_Res bundle as the header panel,
		 * loaded again for the model.
		 */
		ABSResourceBundle res = ABSResourceBundle.getBundle("StockCountSchedule_Res");
		
		public myTableModel()
		{	
			super();
		}
		
		private myTableModel(ArrayList objectList)
		{
			super(objectList);
		}	
		
		//<editor-fold defaultstate="collapsed" desc="Get table metadata">
			// Get Table metadata
			public int getColumnCount()
			{
				return 4;
			}

			public String getColumnName(int col)
			{
				// Column order 0 to 3 is department number, department description, point number
				// and point description; getValueAt and initTableColumnModel use the same indices.
				switch (col)
				{
                                       case 0: return res.getString("DepNo");
                                       case 1: return res.getString("DepDesc");
                                       case 2: return res.getString("CPNo");
                                       case 3: return res.getString("CPDesc");
                                       default : return null; 
				}
			}

			public Class getColumnClass(int col)
			{
				switch (col)
				{
					case 0: return String.class;
                                        case 1: return String.class;
                                        case 2: return String.class;
                                        case 3: return String.class;
					default: return null;
				}
			}
		//</editor-fold>

		// Get a value for cell
		@Override
		public Object getValueAt(int row, int col)
		{
			try
			{
				// Rows equal to nullValue show as blank cells. Other rows must be
				// StockCountScheduleDist, and any failure, such as a point without a department,
				// is printed and yields null.
				if ( getObjectAt(row).equals(nullValue) )
					return null;
				else
				{
					StockCountScheduleDist dept = (StockCountScheduleDist) getObjectAt(row); 
					switch (col)
					{
						case 0: return dept.getDistributionPoint().getDepartment().getNumber();
                                                case 1: return dept.getDistributionPoint().getDepartment().getDescription();
                                                case 2: return dept.getDistributionPoint().getDistributionPointNumber();
                                                case 3: return dept.getDistributionPoint().getDescription();
						default: return null;
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}
		
	}
        
        @Override
        public boolean actionSave()
        {
            // The parent presentation is flagged as changed before the inherited save, so the flag
            // is set whether or not saving succeeds.
            parentTablePanel.getParentPresentationObjectGeneric().setSomethingChanged(true);
            boolean saved = super.actionSave();
            return saved;
        }

    @Override 
    protected javax.swing.table.TableColumnModel initTableColumnModel() 
    {
      // The number columns get width 75 and the description columns get width 180.
      TableColumnModel tcm = new DefaultTableColumnModel();
      tcm.addColumn( new TableColumn(0, 75) ); // vuole come parametri l'indice della colonna e la dimensione,
      tcm.addColumn( new TableColumn(1, 180) ); // l'indice è quello della getValueAt e non del modello,
      tcm.addColumn( new TableColumn(2, 75) ); // mentre la posizione (che è l'ordine in cui mette le colonne nella tabella)
      tcm.addColumn( new TableColumn(3, 180) ); // in questo caso è coerente con l'indice perchè scorgo le colonne nell'ordine di visualizzazione
      return tcm;
    } 		
	
}
