/*
 * Implements a title-bar panel: an anti-aliased JLabel in the centre with transparent east and
 * west panels where callers can add components. The font, colour and text setters pass their value
 * on to the inner label and keep a copy in fields; getText returns the kept title, not the label's
 * text. The constructor sets font, colour and text before it builds the layout, and its last step
 * sets the background to freshBlue.
 */
package obvatia.swing;

import obvatia.util.ABSStyleProperties;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The title bar component employed as top button in the GUI
 */
@SuppressWarnings("serial")
public class JABSFaddingLabel extends JPanel{
    /**
     * Turns on antialiasing for the label's painting before the normal paint runs.
     */
    protected JLabel jLabel1 = new JLabel(){

    	/* (non-Javadoc)
    	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
    	 */
    	@Override
    	protected void paintComponent(Graphics g) {
			Graphics2D g2D = (Graphics2D)g;
			g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    		super.paintComponent(g2D);
    	}
    };
    private Color minColor = ABSStyleProperties.getFaddingBaseColor();
    private String title = "Title";
    private Font labelFont = null;
    private Color titleColor = Color.white;
    private JPanel eastPanel = null;
    private JPanel westPanel = null;
    
    public JABSFaddingLabel() {
    	this("Label", UIManager.getFont("FaddingLabel.font"));
    }

    public JABSFaddingLabel(String text, Font f) {
        try {
          // The label's insets are 2 pixels at top and bottom and 5 on the left.
          jLabel1.setBorder(BorderFactory.createEmptyBorder(2,5,2,0));
          this.setFont(f);
          this.setForeground(titleColor);
          this.setText(text);
          this.setLayout(new BorderLayout());
          add(jLabel1, BorderLayout.CENTER);
          eastPanel = new JPanel(new BorderLayout(5,0));
          eastPanel.setOpaque(false);
          eastPanel.setBorder(null);
          add(eastPanel, BorderLayout.EAST);
          westPanel = new JPanel(new BorderLayout(5,0));
          westPanel.setOpaque(false);
          westPanel.setBorder(null);
          add(westPanel, BorderLayout.WEST);
          // Runs last, so freshBlue replaces the look and feel background and also goes to the
          // label through the override.
          setBackground(ABSStyleProperties.freshBlue);
        } catch (Exception e) {
          e.printStackTrace();
        }
    }

    public JPanel getEastPanel() {
		return eastPanel;
	}

    public JPanel getWestPanel() {
		return westPanel;
	}

    public void paintComponent(Graphics gr) {
        super.paintComponent(gr);

    }

    /**
     * Method for setting background shadow colour
     *
     * @param c
     */
    public void setBackground(Color c) {
        super.setBackground(c);
        // This override can run from the JPanel constructor before jLabel1 is assigned; the catch
        // lets construction go on.
        try {
            jLabel1.setBackground(c);
            minColor = c;
        } catch (Exception e) {}
    }

    /**
     * Update the displayed title
     *
     * @param t
     */
    public void setText(String t) {
        // Title and label text are changed together.
        try {
            this.title = t;
            jLabel1.setText(t);
        } catch (Exception e) {}
    }

    public String getText() {
        return this.title;
    }

    /**
     * Set the font in which the title will be displayed.
     *
     * @param f
     */
    public void setFont(Font f) {
        super.setFont(f);
        try {
            labelFont = f;
            jLabel1.setFont(f);

        } catch (Exception e) {}
    }

    /**
     * Set the title colour.
     *
     * @param c
     */

    public void setForeground(Color c) {
        super.setForeground(c);
        // Runs from the constructor before eastPanel and westPanel exist; the label colour is
        // applied first, and the catch absorbs the rest.
        try {
            jLabel1.setForeground(c);
            titleColor = c;
            eastPanel.setForeground(c);
            westPanel.setForeground(c);
        } catch (Exception e) {}

    }

}
