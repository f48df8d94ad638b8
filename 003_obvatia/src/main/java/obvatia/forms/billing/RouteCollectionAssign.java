/*
 * A dialog that picks a workstation, optionally narrowed to one district, and assigns the given
 * route controls to it. The region check box and the district combo box each rebuild the
 * workstation list through refreshForCGP when they change. OK is enabled only while a workstation
 * is selected. OK starts an AssignRouteCollection thread with the remembered district id, the
 * chosen workstation id and the route controls, then hides the dialog. Cancel and the window close
 * button only hide it.
 */
package obvatia.forms.billing;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.delivery.District;
import obvatia.forms.MainFrame;
import obvatia.forms.applicationaccess.WorkstationComboBox;
import obvatia.forms.delivery.DistrictComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JLabel;

public class RouteCollectionAssign extends JDialog 
{
    ABSResourceBundle res = ABSResourceBundle.getBundle("RouteStatusControl_Res");
    
    ABSGridBagPanel contentPanel;
    private JABSFaddingLabel titleLabel;
    private JABSCheckBox      cbRegion;
    private DistrictComboBox cmbDistrict;
    private JLabel lblWorkstation;
    private WorkstationComboBox cmbWorkstation;
    
    private JABSButton btnOk;
    private JABSButton btnCancel;
    
    /**
     * Set only when the region box is ticked and a district is selected. Clearing the box keeps
     * the last id, and actionOK passes that id on.
     */
    private long districtID;
    private long workstationID;
    
    /**
     * Passed unchanged to AssignRouteCollection when OK is pressed.
     */
    private ArrayList routeControls;
    
  public RouteCollectionAssign(Frame f, String title, boolean modal, ArrayList routeControls)
  {
      super(f, title, modal);
      this.routeControls = routeControls;
      // DO_NOTHING_ON_CLOSE routes the window's close button through actionCancel, so closing
      // hides the dialog the same way Cancel does.
      setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
      addWindowListener(new WindowAdapter() 
      {
        public void windowClosing(WindowEvent e) 
        {
             actionCancel();
        }
        });
      
      initializeComponents();
      
      addToPanel();
      
      setContentPane(contentPanel);

      setResizable(false);

      pack();
      
      MainFrame.getInstance();
      setLocation(MainFrame.getCenterPoint(this, MainFrame.getInstance()));
  }
  
  /**
   * Creation order matters: the region listener uses cmbDistrict and the district listener uses
   * cmbWorkstation, but neither can fire before those combo boxes exist.
   */
  protected void initializeComponents()
  {
      contentPanel = new ABSGridBagPanel();
      
      titleLabel = new JABSFaddingLabel();
      titleLabel.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
      titleLabel.setText(res.getString("titleRouteCollectionAssign"));
      
      cbRegion = new JABSCheckBox();
      cbRegion.setText(res.getString("cbRegion"));
      cbRegion.addActionListener(new ActionListener()
      {
              public void actionPerformed(ActionEvent e)
              {
                  // Ticking the box enables the district choice. Both ways, the workstation list
                  // is rebuilt with the two fixed conditions, plus the district condition when the
                  // box is ticked and a district is selected.
                  cmbDistrict.setEnabled(cbRegion.isSelected());
                                        
                  //refresh
                  SelectionCriteria sc = new SelectionCriteria();
                  sc.addCondition("cgptablenumber", 2, Integer.valueOf(0), 9);
                  sc.addCondition("cgpboxvolume", 3, Integer.valueOf(0), 9);
                  
                  if (cbRegion.isSelected() && cmbDistrict.getSelectedItem() != null)
                  {
                      districtID = ((District)cmbDistrict.getSelectedItem()).getID();
                      sc.addCondition("cgpdistrict_id", 1, new Long(districtID) , 9);
                  }
                  cmbWorkstation.refreshForCGP(sc);
              }
      });
      
      // Swing toggle buttons fire no action event from setSelected, so the listener above does not
      // run here while cmbDistrict is still null.
      cbRegion.setSelected(true);
      
      cmbDistrict = DistrictComboBox.createComboBox();
      cmbDistrict.refresh();
      cmbDistrict.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      cmbDistrict.setEnabled(cbRegion.isSelected());
      
      ArrayList d = new ArrayList();
      try
      {
          d = ProxyAppServer.getInstance().getDeliveryMgr().genericGetAll(null, District.class);
      }
      catch (Exception ex) 
      {
          ExceptionHandler.handle(ex);
      }
      if (d != null && !d.isEmpty())
      {
          // The first district from the server is preselected. If the load fails or returns
          // nothing, the combo box keeps its own default.
          cmbDistrict.setSelectedItem((District)d.get(0));
      }
      
      // Added only after the initial selection, so that selection does not trigger a refresh while
      // cmbWorkstation is still null.
      cmbDistrict.addActionListener(new ActionListener()
       {
           public void actionPerformed(ActionEvent e)
           {
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("cgptablenumber", 2, Integer.valueOf(0), 9);
                sc.addCondition("cgpboxvolume", 3, Integer.valueOf(0), 9);
                 
                 if (cbRegion.isSelected())
                 {
                     if (cmbDistrict.getSelectedItem() != null) 
                     {
                        districtID = ((District)cmbDistrict.getSelectedItem()).getID();
                        sc.addCondition("cgpdistrict_id", 1, new Long(districtID) , 9);
                     }
                 }
                 cmbWorkstation.refreshForCGP(sc);
           }
       });
      
      lblWorkstation = new JLabel();
      lblWorkstation.setText(res.getString("lblWorkstation"));
      
      // refresh workstation combobox
      SelectionCriteria sc = new SelectionCriteria();
      sc.addCondition("cgptablenumber", 2, Integer.valueOf(0), 9);
      sc.addCondition("cgpboxvolume", 3, Integer.valueOf(0), 9);
      
      if (cbRegion.isSelected())
      {
          if (cmbDistrict.getSelectedItem() != null) 
          {
             districtID = ((District)cmbDistrict.getSelectedItem()).getID();
             sc.addCondition("cgpdistrict_id", 1, new Long(districtID) , 9);
          }
      }
     
      cmbWorkstation = WorkstationComboBox.createComboBox();
      cmbWorkstation.refreshForCGP(sc);
      
      cmbWorkstation.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      cmbWorkstation.setEnabled(true);
      
      
      // OK follows the workstation selection, so actionOK can rely on a selected workstation.
      cmbWorkstation.addItemListener(new ItemListener()
      {
        public void itemStateChanged(ItemEvent e)
        {
            btnOk.setEnabled(false);
            if (cmbWorkstation.getSelectedItem() != null)
            {
                btnOk.setEnabled(true);
            }
        }
      });
      
      btnOk = new JABSButton(false);
      btnOk.setText(res.getString("btnOK_Text"));
      btnOk.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
      btnOk.addActionListener(new ActionListener()
      {
              public void actionPerformed(ActionEvent e)
              {
                actionOK();
              }
      });
      // Covers the start: if refreshForCGP leaves nothing selected, OK begins disabled.
      if (cmbWorkstation.getSelectedItem() == null)
      {
          btnOk.setEnabled(false);
      }
      
      btnCancel = new JABSButton(false);
      btnCancel.setText(res.getString("btnCancel_Text"));
      btnCancel.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif"));
      btnCancel.setEnabled(true);
      btnCancel.addActionListener(new ActionListener()
      {
              public void actionPerformed(ActionEvent e)
              {
                actionCancel();
              }
      });     
  }
  
  
  /**
   * Lays out the grid as rows: a title spanning three columns, then region and district, then the
   * workstation label and combo box, then a centered row with OK and Cancel.
   */
  protected void addToPanel()
  {
      int lineNo = 1;
      contentPanel.addFilledComponent(titleLabel, lineNo++, 1, 3, 1, GridBagConstraints.HORIZONTAL);  
      contentPanel.addComponent(cbRegion, lineNo, 1, 1, 1);
      contentPanel.addComponent(cmbDistrict, lineNo++, 2, 1, 1);
      contentPanel.addComponent(lblWorkstation, lineNo, 1, 1, 1);
      contentPanel.addComponent(cmbWorkstation, lineNo++, 2, 1, 1);
             
      ABSGridBagPanel localPanel = new ABSGridBagPanel();
      localPanel.addAnchoredComponent(btnOk, 1, 1, 1, 1, GridBagConstraints.EAST);
      localPanel.addAnchoredComponent(btnCancel, 1, 2, 1, 1, GridBagConstraints.WEST);
      
      contentPanel.addAnchoredComponent(localPanel, lineNo, 1, 3, 1, GridBagConstraints.CENTER);  
  }

  private void actionCancel()
  {
      setVisible(false);
  }
  
  /**
   * The cast assumes a selected workstation, which the OK enable rules ensure. The dialog is
   * hidden even when starting the assignment thread throws.
   */
  private void actionOK()
  {
      workstationID = ((Workstation)cmbWorkstation.getSelectedItem()).getID();  
      
      try
      {
          new AssignRouteCollection(districtID, workstationID, routeControls).start();
      }
      catch (Exception e)
      {
          ExceptionHandler.handle(e);
      }
      setVisible(false);
  }


  /**
   * Ticks the region box and reloads the district list; the action listener is not triggered, so
   * the district enabled state and the workstation list stay as they were.
   */
  public void fillValues(long districtID, long workstationID)
  {
          cbRegion.setSelected(true);
          cmbDistrict.refresh();
  }
 }
