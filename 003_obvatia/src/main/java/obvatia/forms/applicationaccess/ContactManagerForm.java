/*
 * Opens the contact manager window, with a fading title label above a JContactManager panel. The
 * constructor builds the layout in jbInit(), sets the icon, packs, caps the size at 800 by 600,
 * centres the frame and shows it. While building, it checks the CONTACTMANAGER module for the
 * current business unit's plant. If that check throws, a warning is shown, the panel gets access
 * level 1 and its srfCustomer component is enabled. Closing by the window button or Escape goes
 * through actionClose(), which refuses while the panel's child dialogs cannot close.
 */
package obvatia.forms.applicationaccess;

import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSMenuBar;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

public class ContactManagerForm extends JFrame {
	ABSResourceBundle res = ABSResourceBundle.getBundle("ContactManager_Res");

	JABSFaddingLabel titleLabel;


    JPanel centerPanel2;

	JContactManager contactManagerPanel;

    public ContactManagerForm() {
        // Enabling these events makes the frame's own processWindowEvent receive them even with no
        // listener registered.
        this.enableEvents(AWTEvent.WINDOW_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
        jbInit();
        
       
        Image img = (Image)ABSIconProvider.getInstance().getImage("/obvatia/icons/abslogo.png");

	    setIconImage(img);        
	    
	    pack();
        
		// Each side is capped separately: a packed 1000 by 700 frame becomes 800 by 700, then 800
		// by 600.
		if (this.getWidth() > 800) setSize(800, this.getHeight());
		if (this.getHeight() > 600) setSize(this.getWidth(), 600);

		// Centring comes after the size is final, since centerDialog() uses the current size.
		centerDialog();
       
        this.setVisible(true);
        
	    return;

    }

    //Component initialization
    protected void jbInit()
    {
            BorderLayout borderLayout1 = new BorderLayout();
            JPanel lblPanel = new JPanel();

            JPanel centerPanel1 = new JPanel() {
                public boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
                    if (ks == KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_MASK, true)) {
                        JABSMenuBar.getInstance().actionUserInstructions();
                        return true;
                    }
                    else return super.processKeyBinding(ks, e, condition, pressed);
                }
            };
            JPanel centerPanel2 = new JPanel();
            BorderLayout borderLayout2 = new BorderLayout();
            JPanel contentPane;
            contentPane = (JPanel) this.getContentPane();

//FRAME INIT START
            contentPane.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));

            contentPane.setLayout(borderLayout1);
            this.setTitle(res.getString("titleContactManager"));
            this.setResizable(true);
            this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            centerPanel1.setLayout(borderLayout2);

        	titleLabel = new JABSFaddingLabel();
        	titleLabel.setText(res.getString("titleContactManager"));
        	titleLabel.setFont(UIManager.getFont("ABSTitleLabel.font"));
            lblPanel.setLayout(new BorderLayout());
            lblPanel.add(titleLabel, BorderLayout.CENTER);

            contentPane.add(lblPanel,  BorderLayout.NORTH);
            contentPane.add(centerPanel1, BorderLayout.CENTER);
            
            boolean licenseExpired = false;
            
            {
            	try {
		            // The return value is ignored; only an exception sets licenseExpired.
		            ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"CONTACTMANAGER");
            	}
            	catch (Exception e) {
            		licenseExpired = true;	
		            JOptionPane.showMessageDialog(this, res.getString("msgYour_contact_manager"), res.getString("msgWarning"), JOptionPane.ERROR_MESSAGE);            	            	
            	}            	
            }

			centerPanel2.setLayout(new BorderLayout());

			contactManagerPanel = new JContactManager(this);

			contactManagerPanel.setMode(2);
			if (licenseExpired) {
				contactManagerPanel.setAccessLevel(1);
				contactManagerPanel.srfCustomer.setEnabled(true);
			}			
			centerPanel2.add(contactManagerPanel, BorderLayout.CENTER);
			
			centerPanel1.add(centerPanel2, BorderLayout.CENTER);
			
			// Escape goes through the same close check as the window's close button.
			this.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ESCAPE) actionClose();
				}
			});
//FRAME INIT END
    }


    public boolean actionClose() {
		// Closing is refused while the panel reports that its child dialogs cannot close.
		if (!contactManagerPanel.canCloseChildDialogs()) return(false);
        this.dispose();
        return true;
    }


    protected void processWindowEvent(WindowEvent e) {
       if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			// A refused close is not passed on, so the frame stays open; an accepted one has
			// already disposed the frame.
			if (!actionClose()) return;
       }
	   super.processWindowEvent(e);
    }

    public void refresh() {
		contactManagerPanel.reinitialize();
		contactManagerPanel.selectDefaultCustomer();
	}
    
    public void centerDialog() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = this.getSize();
        // The frame size is capped at the screen size first, so the location is never negative;
        // for a 1280 by 720 screen and an 800 by 600 frame, the location is (240, 60).
        if (frameSize.height > screenSize.height) frameSize.height = screenSize.height;
        if (frameSize.width > screenSize.width) frameSize.width = screenSize.width;
        setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
    }    
}
