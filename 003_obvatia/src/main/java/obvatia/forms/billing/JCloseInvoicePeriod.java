/*
 * Dialog that sets the invoice period close date of the current business unit. initialize loads
 * the resource bundle and builds a disabled date field that proposes the end of the next month
 * after the current close date, plus Save and Cancel buttons. The user cannot edit the date, only
 * accept it or cancel. On save, the server is asked whether any customer activities up to that
 * date are not yet invoiced; if so, the user must confirm before the new date is stored. The
 * dialog closes after save or cancel.
 */
package obvatia.forms.billing;

import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.sql.Date;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

public class JCloseInvoicePeriod extends JDialog
{

   ABSResourceBundle       res;

   private JLabel          lblInvoicePeriodCloseDate;
   private JABSDateField dfInvoicePeriodCloseDate;

   private JABSButton      btnCancel;
   private JABSButton      btnSave;

   public JCloseInvoicePeriod()
   {
      super();
      // jbInit must run first because initialize assigns res, which setTitle reads below; without
      // it res is null. setSize then replaces the size computed by pack.
      jbInit();
      pack();
      this.setSize(400, 200);
      this.setResizable(false);
      this.setLocationRelativeTo(null);
      this.setAlwaysOnTop(true);
      this.setTitle(res.getString("titleCloseInvoicePeriod"));
      Image img = ABSIconProvider.getInstance().getImage("/obvatia/icons/abslogo.png");
      this.setIconImage(img);
   }

   protected void jbInit()
   {
      initialize();

      ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
      gridBagPanel.setBorder(new EmptyBorder(30, 5, 5, 5));
      gridBagPanel.addComponent(lblInvoicePeriodCloseDate, 1, 1);
      gridBagPanel.addComponent(dfInvoicePeriodCloseDate, 1, 2);

      ABSGridBagPanel gridBagPanelButtons = new ABSGridBagPanel();
      gridBagPanelButtons.setBorder(new EmptyBorder(5, 35, 5, 35));
      gridBagPanelButtons.addComponent(btnSave, 1, 1);
      gridBagPanelButtons.addComponent(btnCancel, 1, 2);

      this.setLayout(new BorderLayout());
      this.add(gridBagPanel, BorderLayout.NORTH);
      this.add(gridBagPanelButtons, BorderLayout.CENTER);
   }

   protected void initialize()
   {
      this.res = ABSResourceBundle.getBundle("MaintainInvoices_Res");

      lblInvoicePeriodCloseDate = new JLabel();
      lblInvoicePeriodCloseDate.setText(res.getString("lblInvoicePeriodCloseDate"));
      dfInvoicePeriodCloseDate = new JABSDateField();
      dfInvoicePeriodCloseDate.setPreferredSize(ABSGridBagPanel.DATE_FIELD);
      lblInvoicePeriodCloseDate.setLabelFor(dfInvoicePeriodCloseDate);
      // Disabled, so the proposed date is the only value that can be saved.
      dfInvoicePeriodCloseDate.setEnabled(false);
      if (ABSSettings.getCurrentBusinessUnit().getInvoicePeriodCloseDate() != null )
      {
         // Moves the current close date one month on, then to that month's last day: 30 April
         // gives 30 May, then 31 May; 31 January is clamped by plusMonths to the end of February
         // and stays there.
         dfInvoicePeriodCloseDate.setDate(Date.valueOf(ABSSettings.getCurrentBusinessUnit().getInvoicePeriodCloseDate().
               toLocalDate().plusMonths(1).with(TemporalAdjusters.lastDayOfMonth())));
      }
      else
      {
         // Without a stored close date, the last day of the current month is proposed.
         dfInvoicePeriodCloseDate.setDate(Date.valueOf(LocalDate.now().withDayOfMonth(LocalDate.now().lengthOfMonth())));
      }

      btnSave = new JABSSaveButton(false);
      btnSave.setTABTraverseable(false);
      // Maps the release of F10 to the action name "save" whenever the dialog window has focus;
      // whatever the button's action map holds under that name runs.
      btnSave.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true), "save");
      btnSave.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            actionSave();
         }
      });
      btnCancel = new JABSCancelButton(false);
      btnCancel.setTABTraverseable(false);
      btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "cancel");
      btnCancel.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            actionCancel();
         }
      });
   }

   protected void actionCancel()
   {
      this.setVisible(false);
      this.dispose();
   }

   protected void actionSave()
   {
      try
      {
         // The close date goes to the server as a long, via ABSUtil.fromDateToLong, along with the
         // business unit id.
         boolean custActiv =  ProxyAppServer.getInstance().getBillingMgr().areThereCustomerActivitiesNotInvoced(Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()),
                  ABSUtil.fromDateToLong(dfInvoicePeriodCloseDate.getSQLDate()));
         if (custActiv)
         {
            // Always-on-top is lifted so the confirmation dialog is not hidden behind this one.
            this.setAlwaysOnTop(false);
            int ret = JOptionPane.showConfirmDialog(this.getParent(), res.getString("customersNotInvoicedUntilClosingPeriod"),
                     res.getString("msgWarning"), JOptionPane.YES_NO_OPTION);
            if (ret == JOptionPane.YES_OPTION)
            {
               ProxyAppServer.getInstance().getBillingMgr().updateBusinessUnitInvoicePeriodCloseDate(ABSSettings.getCurrentBusinessUnit().getID(),
                        ABSUtil.fromDateToLong(dfInvoicePeriodCloseDate.getSQLDate()));
               this.setAlwaysOnTop(true);
            }
         }
         else
         {
            ProxyAppServer.getInstance().getBillingMgr().updateBusinessUnitInvoicePeriodCloseDate(ABSSettings.getCurrentBusinessUnit().getID(),
                     ABSUtil.fromDateToLong(dfInvoicePeriodCloseDate.getSQLDate()));
         }
      }
      catch (Exception e)
      {
         ExceptionHandler.handle(e);
      }
      // Reached after No, after a save and after a handled exception, so the dialog closes in
      // every case.
      this.setVisible(false);
      this.dispose();
   }
}
