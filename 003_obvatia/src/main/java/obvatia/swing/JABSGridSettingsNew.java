/*
 * Implements a frame for grid column settings, holding a title label, the tabbed panel and button
 * panel from a JABSGridSettingsCommon. Closing or closed events only cancel editing, destroy the
 * helper and hide the frame, and opening forwards to the helper's activation handler. A static
 * list keeps every frame from construction until dispose.
 */
package obvatia.swing;

import obvatia.bl.applicationaccess.GridView;
import obvatia.util.ABSResourceBundle;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.UIManager;

@SuppressWarnings("serial")
public class JABSGridSettingsNew extends JFrame {

	private transient ABSResourceBundle resShowColumns = ABSResourceBundle.getBundle("ShowColumns_Res");
	private transient ABSResourceBundle resSelCriteria = ABSResourceBundle.getBundle("SelectionCriteria_Res");
    private String title;
	private JABSFaddingLabel lblDlgTitle;
	/**
	 * Added to in the constructor and removed from in dispose; hiding alone leaves a frame in this
	 * list.
	 */
	private static ArrayList<JABSGridSettingsNew> instances = new ArrayList<JABSGridSettingsNew>();
	private transient JABSGridSettingsCommon common;

	public JABSGridSettingsNew(IGridSettings parentObject, String title, String className
					, boolean isSelectionCriteriaActive, GridView gridView) {
		super();

		Image img = Toolkit.getDefaultToolkit().createImage(this.getClass().getResource("/obvatia/icons/abslogo.png"));
		this.setIconImage(img);

		common = new JABSGridSettingsCommon(parentObject, className, this, gridView);
		// A null title becomes empty, so the window title is just the localized prefix.
		this.title = (title == null) ? "" : title;
		this.setTitle(resShowColumns.getString("Title")+this.title);
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		this.setLocationRelativeTo(parentObject.getParentWindow());
		instances.add(this);
		
	}

	private void jbInit() throws Exception {
		this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
              this_windowClosing(e);
            }
            public void windowClosed(WindowEvent e) {
              this_windowClosing(e);
            }
            public void windowOpened(WindowEvent e) {
              this_windowActivated(e);
            }
          });
		lblDlgTitle = new JABSFaddingLabel();
    	lblDlgTitle.setText(resSelCriteria.getString("lblDlgTitle_Text2")+" - "+title);
    	lblDlgTitle.setFont(UIManager.getFont("ABSTitleLabel.font"));

		getContentPane().add(lblDlgTitle, BorderLayout.NORTH);
		getContentPane().add(common.getTabbedPanel(), BorderLayout.CENTER);
		getContentPane().add(common.getSouthPanel(), BorderLayout.SOUTH);

		this.pack();
		// The fixed size of 525 x 460 replaces the size pack computed.
		this.setSize(new Dimension(525, 460));
	}


	public void cancelEditing() {
		common.cancelEditing();
	}


	/**
	 * Editing is cancelled before the helper is destroyed, and the frame is only hidden, not
	 * disposed.
	 */
	protected void disposeDlg() {
		cancelEditing();
		common.actionDestroy();
		setVisible(false);

	}

	void this_windowClosing(WindowEvent e) {
		disposeDlg();
	}

	void this_windowActivated(WindowEvent e) {
		common.this_windowActivated(e);
	}

	public void dispose() {
		instances.remove(this);
		// Removes the frame from the static list before the normal disposal.
		removeAll();
		super.dispose();
	}
}
