/*
 * Runs a blocking modal dialog in which the user decides, for each emblem being detached from a
 * unique item, whether its product goes back on stock and for which reason. The constructor builds
 * one row of controls per emblem, held in parallel arrays indexed by the emblem's position in the
 * list. When the server setting STORENONUNIQUEPERLOCATION is on, each row also gets a stockroom
 * combo and a row/location picker, and the chosen locations are kept in stockRoomLocationsL. OK
 * validates every row, copies stockroom and first location onto the emblems, and sends the whole
 * batch to the scan manager in one call; Cancel only closes.
 */
package obvatia.forms.scan;

import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemEmblem;
import obvatia.forms.MainFrame;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.forms.garment.RowLocationButton;
import obvatia.forms.garment.StockRoomComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

public class DetachUniqueItemEmblem extends JDialog implements ActionListener, PropertyChangeListener
{
    ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainUnique_Res");
    private JABSFaddingLabel titleLabel;
    private JABSCheckBox[] cbPutOnStock;
    private JLabel[] lblReason;
    private ReasonCodeComboBox[] cmbReasonCode;
    private JABSOKButton btnOk;
    private JABSCancelButton btnCancel;
    /**
     * Emblems to detach; their order fixes index i in every per-row array and in the arrays passed
     * to the server.
     */
    private ArrayList uniqueItemEmblems;
    private UniqueItem ui;
    private int action;
    private ReasonCode[] reasonCode;
    private StockRoomComboBox[] cmbStockRoom;
    
    JABSRedisplayField[] txtRow, txtLocation;
    private JLabel[] lblStockRoom, lblRowLocation;
    RowLocationButton[] btnRowLocation;
    /**
     * Per row, the locations chosen for that emblem; null or empty means none chosen, which OK
     * rejects when the row is put on stock.
     */
    ArrayList[] stockRoomLocationsL;
    /**
     * Read once in the constructor and false when the lookup fails; every stockroom-related method
     * returns early when it is false, because those arrays are then never created.
     */
    boolean storeNonUniquePerLocation;

    public DetachUniqueItemEmblem(Frame parent, UniqueItem ui, ArrayList uniqueItemEmblems)
    {
        super(parent);
        this.uniqueItemEmblems = uniqueItemEmblems;
        this.ui = ui;
        titleLabel = new JABSFaddingLabel();
        titleLabel.setText(res.getString("titleDetachEmblem"));
        titleLabel.setFont(UIManager.getFont("ABSTitleLabel.font"));
        
        // Checkbox and reason arrays are always sized to the emblem count; the stockroom arrays
        // below exist only with stock per location.
        cbPutOnStock = new JABSCheckBox[uniqueItemEmblems.size()];
        lblReason = new JLabel[uniqueItemEmblems.size()];
        cmbReasonCode = new ReasonCodeComboBox[uniqueItemEmblems.size()];
        boolean enabled = false;
        
        
        try
        {
            storeNonUniquePerLocation = ProxyAppServer.getInstance().getBooleanSettingValue("STORENONUNIQUEPERLOCATION");
        }
        catch (Exception e)
        {
            // A failed lookup falls back to the layout without stockroom fields, so the dialog
            // still opens.
            storeNonUniquePerLocation = false;
            ExceptionHandler.handle(e);
        }
        
        QualityGrade qualityGradePriority1;
        try{
        	// Looks up the id of the quality grade with PRIORITY 1; this grade is handed to every
        	// row-location button.
        	qualityGradePriority1 = new QualityGrade(ProxyAppServer.getInstance().getHelperMgr().getIDByCode("QUALITYGRADE", "PRIORITY",
        			"QUALITYGRADE_ID", 1 /*Priority 1*/));
        }catch(Exception e){
        	ExceptionHandler.handleWithDialog(e, res.getString("msgErrorQualityGrade"));
			// On failure the error is shown and null is handed to the row-location buttons
			// instead.
			qualityGradePriority1 = null;
        }
        if (storeNonUniquePerLocation)
        {
            lblStockRoom = new JLabel[uniqueItemEmblems.size()];
            lblRowLocation = new JLabel[uniqueItemEmblems.size()];
            cmbStockRoom = new StockRoomComboBox[uniqueItemEmblems.size()];
            btnRowLocation = new RowLocationButton[uniqueItemEmblems.size()];            
            txtRow = new JABSRedisplayField[uniqueItemEmblems.size()];
            txtLocation = new JABSRedisplayField[uniqueItemEmblems.size()];
            stockRoomLocationsL = new ArrayList[uniqueItemEmblems.size()];
        }
        
        for (int i = 0; i < uniqueItemEmblems.size(); i++)
        {
            UniqueItemEmblem uie = (UniqueItemEmblem) uniqueItemEmblems.get(i);
            //putting on stock is offered once an emblem with a product (non-unique item) is found
            enabled = (uie.getProduct() != null);
            
            if (storeNonUniquePerLocation)
            {
                lblStockRoom[i] = new JLabel();
                lblStockRoom[i].setText(res.getString("lblStockroom_Text"));
                lblRowLocation[i] = new JLabel();
                lblRowLocation[i].setText(res.getString("lblRow"));
                
                QualityGrade qualityPriority = qualityGradePriority1;
                
                cmbStockRoom[i] = StockRoomComboBox.createComboBox();
                cmbStockRoom[i].setNotNull(true);
                // Final copies so the anonymous listener below captures this row's index, quantity
                // and emblem rather than the changing loop values.
                final int j = i;
                // The requested quantity is narrowed to int for the row-location button.
                final int quantityTemp = (int)uie.getRequestedQty();
                final UniqueItemEmblem uieTemp = uie;
                // Fills the combo with stockrooms serviced by the current business unit; the
                // default-location step below runs only if this leaves an item selected.
                cmbStockRoom[i].refreshServicedByBU(ABSSettings.getCurrentBusinessUnit(), true);
                
                {
                    cmbStockRoom[i].setEnabled(true);
                    // Changing stockroom blanks the shown location and sets the row's list to
                    // null, so OK refuses this row until a new location is picked with the button;
                    // the button is re-pointed at the new stockroom.
                    cmbStockRoom[i].addActionListener(new ActionListener()
                                            		  {
                                            		      public void actionPerformed(ActionEvent e)
                                            		      {
                                            		          txtRow[j].setText("");
                                            		          txtLocation[j].setText("");
                                            		          stockRoomLocationsL[j] = null;
                                            		          boolean isXL = false;
                                            		          btnRowLocation[j].setFields((StockRoom)cmbStockRoom[j].getSelectedItem(), uieTemp.getProduct(), uieTemp.getSizeDefinition(), null, isXL, qualityPriority, quantityTemp);	
                                            		      }
                                            		  });
                }                
                
                txtRow[i] = new JABSRedisplayField();
                txtRow[i].setPreferredSize(ABSGridBagPanel.TINY_FIELD);
                lblRowLocation[i].setLabelFor(txtRow[i]);
                
                txtLocation[i] = new JABSRedisplayField();
                txtLocation[i].setPreferredSize(ABSGridBagPanel.TINY_FIELD);
                
                btnRowLocation[i] = new RowLocationButton(this, MainFrame.getInstance(), false)
                {
                    // returns all Stockrooms managed or serviced by this BU (filter on Stockroom)
                    public SelectionCriteria getSelectionCriteriaForStockRoomCombo()
                    {
                        SelectionCriteria sc = new SelectionCriteria();
                        sc.addCondition("MANAGEDBYBUorSERVICINGBU", 1,
                                ABSSettings.getCurrentBusinessUnit().getID(), 9);
                        return sc;
                    }
                    
                    protected void actionsBeforeOpenDlg()
                    {
                        // we open the Row Location Dialog so we force to recalculate
                        // the default locations
                        getDefaultLocations();
                    }
                };
                // The property name ends with the row index; propertyChange strips the
                // 11-character prefix "rowLocation" to find the row, e.g. "rowLocation3" gives row
                // 3.
                btnRowLocation[i].setFirePropertyName("rowLocation" + i);
                // Single selection matches OK, which stores only the first entry of the row's
                // list.
                btnRowLocation[i].setTableSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                btnRowLocation[i].setPreferredSize(ABSGridBagPanel.TINY_FIELD);
                btnRowLocation[i].setReceiveItems(false);
                //add default locations of first stockroom
                stockRoomLocationsL[i] = new ArrayList(2);                                                
                if (cmbStockRoom[i].getSelectedItem() != null)
                {
                    btnRowLocation[i].setFields((StockRoom)cmbStockRoom[i].getSelectedItem(), uie.getProduct(), uie.getSizeDefinition(), null, false, qualityPriority, quantityTemp);
                    // The default locations for the preselected stockroom become this row's choice
                    // and are shown at once.
                    stockRoomLocationsL[i] = btnRowLocation[i].getDefaultLocations();
                    displayRowLocationInfo(stockRoomLocationsL[i],i);
                }

            }    
            
            cbPutOnStock[i] = new JABSCheckBox();
            cbPutOnStock[i].setText(res.getString("cbPutOnStock_Text"));
            
            final int k = i;
            // A row whose emblem has no product starts unchecked with its checkbox disabled, so it
            // can never be put on stock.
            cbPutOnStock[i].setSelected(enabled);
            cbPutOnStock[i].setEnabled(enabled);
            cbPutOnStock[i].addActionListener(new ActionListener()
                                    		  {
                                    		      public void actionPerformed(ActionEvent e)
                                    		      {
                                    		          // Toggling affects only this row: its stockroom,
                                    		          // location and reason controls are enabled, or
                                    		          // disabled and cleared.
                                    		          setStockRoomSelectionEnabled(cbPutOnStock[k].isSelected(), k);
                                    		          setReasonSelectionEnabled(cbPutOnStock[k].isSelected(), k);
                                    		      }
                                    		  });
            
            lblReason[i] = new JLabel();
            lblReason[i].setText(res.getString("lblReason_Text"));
            
            cmbReasonCode[i] = ReasonCodeComboBox.createComboBoxEmpty("UniqueItem");
            cmbReasonCode[i].setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            cmbReasonCode[i].setNotNull(true);
            cmbReasonCode[i].refreshGarmentReason("UniqueItem");
            // Applies the initial checkbox state, leaving the reason combo disabled and empty for
            // rows not put on stock.
            setReasonSelectionEnabled(cbPutOnStock[i].isSelected(), i);
        }
        
        btnOk = new JABSOKButton();
        btnCancel = new JABSCancelButton();
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        
        // Grid row counter shared by all emblems: each emblem takes two rows, or four with stock
        // per location, e.g. two emblems with locations use rows 1–4 and 5–8.
        int j = 1;
        // Rows are always laid out; the stockroom and location fields only when stock per
        // location is on.
        {
            for (int i = 0; i < uniqueItemEmblems.size(); i++)
            {
                gridBagPanel.addComponent(cbPutOnStock[i], j++, 1, 2, 1);
                if (storeNonUniquePerLocation && cmbStockRoom[i] != null)
                {
                    gridBagPanel.addComponent(lblStockRoom[i], j, 1);
                    gridBagPanel.addFilledComponent(cmbStockRoom[i], j++, 2, 3, 1, 2);
                    
                    gridBagPanel.addComponent(lblRowLocation[i], j, 1);
                    gridBagPanel.addFilledComponent(txtRow[i], j, 2, 2);
                    gridBagPanel.addComponent(txtLocation[i], j, 3);
                    gridBagPanel.addFilledComponent(btnRowLocation[i], j++, 4, 2);
                }
                
                gridBagPanel.addComponent(lblReason[i], j, 1, 1, 1);
                gridBagPanel.addFilledComponent(cmbReasonCode[i], j++, 2, 3, 1,2);
            }
        }
        
        JPanel panelButton = new JPanel();
        panelButton.add(btnOk);
        panelButton.add(btnCancel);
        
        
        getContentPane().add(titleLabel, BorderLayout.NORTH);
        getContentPane().add(gridBagPanel, BorderLayout.CENTER);
        getContentPane().add(panelButton, BorderLayout.SOUTH);
        btnOk.addActionListener(this);
        btnCancel.addActionListener(this);
        
        setTitle(res.getString("titleDetachEmblem"));
        // The window close button does nothing; only OK and Cancel end the dialog.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        pack();
        setResizable(false);
        setLocationRelativeTo(parent);
        // Modal and made visible last, so the constructor returns only after OK or Cancel has
        // disposed the dialog.
        setModal(true);
        setVisible(true);
    }

    /**
     * Disabling also clears the selection, so a row that is unchecked and checked again starts
     * with no reason and OK asks for one.
     */
    private void setReasonSelectionEnabled(boolean enabled, int k)
    {
        if (!enabled)
        {
            cmbReasonCode[k].clearField();
        }
        cmbReasonCode[k].setEnabled(enabled);
    }

    /**
     * Handles only OK and Cancel; the per-row checkbox and combo listeners are separate anonymous
     * classes.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == btnCancel)
        {
            dispose();
        }
        if (e.getSource() == btnOk)
        {
            ReasonCode[] rc = new ReasonCode[uniqueItemEmblems.size()];
            Boolean[] putOnStock = new Boolean[uniqueItemEmblems.size()];
            int i = 0;
            // Walks the emblems in list order, with i as the shared index into the row arrays and
            // the result arrays.
            for (Iterator it = uniqueItemEmblems.iterator(); it.hasNext();)
            {
                UniqueItemEmblem uie = (UniqueItemEmblem) it.next();
                if ((cbPutOnStock[i].isSelected()) && (cmbReasonCode[i].getSelectedItem()==null))
                {
                    JOptionPane.showMessageDialog(this, res.getString("msgReasonDetach"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    // Returning leaves the dialog open for correction and sends nothing to the
                    // server.
                    return;                    
                }
                if ((cbPutOnStock[i].isSelected()) && (storeNonUniquePerLocation))
                {
                    // A checked row needs a selected stockroom and at least one chosen location.
                    if ((cmbStockRoom[i].getSelectedItem()==null) || (stockRoomLocationsL[i]==null)||(stockRoomLocationsL[i]!=null && stockRoomLocationsL[i].size()==0))
                    {
                        JOptionPane.showMessageDialog(this, res.getString("msgSelectStockRowLocation"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                        return;                    
                    }
                    else
                    {
                        // Emblems handled before a rejected row keep the stockroom and location
                        // set here even though the call is abandoned.
                        uie.setReturnStockroom((StockRoom)cmbStockRoom[i].getSelectedItem());
                        // Only the first chosen location is stored on the emblem.
                        uie.setStockRoomLocation((StockRoomLocation)stockRoomLocationsL[i].get(0));
                    }
                }
                rc[i] = new ReasonCode();
                rc[i] = (ReasonCode) cmbReasonCode[i].getSelectedItem();
                // putOnStock and rc stay aligned with uniqueItemEmblems by index.
                putOnStock[i] = cbPutOnStock[i].isSelected(); 
                i++;
            }
            try
            {
                ProxyAppServer.getInstance().getScanMgr().detachUniqueItemEmblems(ui, uniqueItemEmblems, putOnStock, rc);
            }
            catch (Exception ex)
            {
                // A server error is reported and the dialog still closes below, so no retry is
                // offered here.
                ExceptionHandler.handle(ex);
            }
            dispose();
        }
    }
    
  //----------------------------------------------------------------------       
  public void propertyChange(PropertyChangeEvent evt)
  {
      // Without stock per location the row-location arrays do not exist.
      if (storeNonUniquePerLocation==false)
          return;
      if ((evt!=null) && (evt.getPropertyName().contains("rowLocation")))
      {            
          // Parses the row index after the 11-character prefix; "rowLocation12" gives 12.
          int locationNr = Integer.parseInt(evt.getPropertyName().substring(11));
          // The row's locations are replaced by the button's current selection and shown.
          stockRoomLocationsL[locationNr] = btnRowLocation[locationNr].getSelectedLocations();
          displayRowLocationInfo(stockRoomLocationsL[locationNr], locationNr);
      }
      
  }
  
  
  /**
   * depends on "selected". If false => all fields deactivated
   * + delete all fields + null-values
   * 
   * @param selected
   */
  protected void setStockRoomSelectionEnabled(boolean selected,int k)
  {
      if (storeNonUniquePerLocation==false)
          return;
      // Unchecking clears combo, fields and list; checking again only re-enables them, so OK
      // rejects the row until a location is picked again.
      cmbStockRoom[k].setEnabled(selected);
      btnRowLocation[k].setEnabled(selected);
      
      if (!selected)
      {
          cmbStockRoom[k].clearField();
          txtRow[k].setText("");
          txtLocation[k].setText("");
          stockRoomLocationsL[k] = null;
      }
  }

  //----------------------------------------------------------------------  
  /**
   * displays 1st StockRoomLocation of ArrayList
   * @param stockRoomLocations
   */
  protected void displayRowLocationInfo(ArrayList stockRoomLocations, int locationNr)
  {
      if (storeNonUniquePerLocation==false)
          return;
      txtRow[locationNr].setText("");
      txtLocation[locationNr].setText("");
      // Fields are blanked first, so a null or empty list leaves row and location empty.
      if ((stockRoomLocations !=null)&&(stockRoomLocations.size()>0))
      {
          StockRoomLocation srl = (StockRoomLocation)stockRoomLocations.get(0);
          txtRow[locationNr].setText(srl.getRowCode());
          txtLocation[locationNr].setText(srl.getLocationCode());
      }
  }
}
