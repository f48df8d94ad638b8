package obvatia.swing;

import obvatia.bl.applicationaccess.MenuGroup;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSStyleProperties;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * Header button of a side bar group. Holds a panel with the
 * JABSSideIconButtons of the group and paints itself in an
 * initial or a pressed and selected state.
 */
public class JABSSideButton extends JButton implements MouseListener {

	private ArrayList IconButtons = new ArrayList();
	private JABSSideBar sideBar;
	private int index;
	private int state;
	private JABSSideBar.MySideBarPanel panel = new JABSSideBar.MySideBarPanel();
	private boolean bigButtons = true;
	private MenuGroup menuGroup;

	static final int UP = 1;
	static final int DOWN = 0;

	/** lays out the menu items vertically */
	private VerticalFlowLayout verticalFlowLayout = new VerticalFlowLayout();

	/**
	 * Side buttons
	 * @param text  name
	 */
	public JABSSideButton(String text) {
		this.setText(text);
		this.setFocusPainted(false);
		this.setMargin(new Insets(0,0,0,0));
		this.setCursor(new Cursor(Cursor.HAND_CURSOR));
		// This runs before setContentAreaFilled(false). paintComponent fills the background
		// itself, so the button look does not cover it.
		this.setInitialState();
		this.setContentAreaFilled(false); 
		// getWidth() is 0 before layout, so the width comes only from addSideIconButton. Only the
		// 30 px height is fixed here.
		this.setPreferredSize(new Dimension(this.getWidth(), 30));
		this.setHorizontalAlignment(SwingConstants.LEFT);
		Font defFont = this.getFont();
		this.setFont(new Font(defFont.getName(),Font.BOLD,(int)defFont.getSize()+1));
		panel.setLayout(verticalFlowLayout);
		verticalFlowLayout.setVgap(10);
		this.addMouseListener(this);
	}
	
	public boolean isFocusTraversable() {
		return false;
	} 
	
	/**
	 * Adds the sideIconButton to the panel of this button. If the
	 * JABSSideIconButton is wider than this JABSSideButton, this button
	 * is broadened to the width of the icon button.
	 * @param sideIconButton  the button to add
	 */
	public void addSideIconButton(JABSSideIconButton sideIconButton) {
		panel.add(sideIconButton,null);
		// The header only grows to the widest item and never shrinks. The height stays as it was,
		// 30 from the constructor.
		if (sideIconButton.getPreferredSize().getWidth() > this.getPreferredSize().getWidth()) {
			double h = this.getPreferredSize().getHeight();
			this.setPreferredSize(new Dimension(
					(int)sideIconButton.getPreferredSize().getWidth(),(int)h));
		}
		// The list backs the icon-size refresh and getMaxWitdhFromIconsButtons. removeAllButtons
		// clears both the panel and the list, so the list holds only the items that are shown.
		IconButtons.add(sideIconButton);
	}
	
	public int getIndex() {return index;}

	public JABSSideBar.MySideBarPanel getPanel() {
		return panel;
	}
	
	public boolean isUp() {
		if (state == UP)
			return true;
		else
			return false;
	}

    /**
     * Method is used to refresh the sidebuttons to use bigIcons instead of smallIcons
     *
     */
    public void setBigIcons(double width) {   // refresh to Big Icon for Each JABSSideIconButton
        int s = IconButtons.size();
        for(int i=0; i < s; i ++) {
        	((JABSSideIconButton)IconButtons.get(i)).setBigIcon(width);
        }
        bigButtons = true;
    }

    /**
     * Method is used to refresh the sidebuttons to use smallIcons instead of bigIcons
     */
    public void setSmallIcons(double width) {  // refresh to Small Icon for Each JABSSideIconButton
        int s = IconButtons.size();
        for(int i=0; i < s; i ++) {
        	((JABSSideIconButton)IconButtons.get(i)).setSmallIcon(width);
        }
        bigButtons = false;
    }
    
	void setState(int state){this.state = state;} 
	
	void setIndex(int index) {this.index = index;} 
	
	void setSideBar(JABSSideBar sideBar) {this.sideBar = sideBar;} 

	public void setMenuGroup(MenuGroup mg) {menuGroup = mg;}
	
	public MenuGroup getMenuGroup() {
		return menuGroup;
	}
	
	public void removeAllButtons() {
		panel.removeAll();
		IconButtons.clear();
	}
	
	/**
	 * Returns the widest unwrapped item text in pixels, or 0 when there are no items.
	 */
	public int getMaxWitdhFromIconsButtons() {
		int max = 0;
		int s = IconButtons.size();
		for(int i=0; i < s; i ++) {
			int w = ((JABSSideIconButton)IconButtons.get(i)).getTextWidth();
			if (w > max)
				max = w;
		}
		return max;
	}
    /**
     * release all resources, including removing side button lists.
     */
	public void actionDestroy(){

		// This empties both the list and the panel. After it, the icon refresh methods do nothing
		// until items are added again.
		if (IconButtons!=null)
			IconButtons.clear();
		if (panel!=null)
			panel.removeAll();
	}

	// background color for JABSSideButton painting
	private boolean gradientRepaint = false;
	public void paintComponent(Graphics gr) {
		Graphics2D g2d = (Graphics2D) gr;
		// color painting
		if(!gradientRepaint){
			int w = getWidth();
			int h = getHeight();
			g2d.setPaint(
					new GradientPaint(0, 0, ABSStyleProperties.tableAlternateColor,
							0, h, ABSStyleProperties.tableAlternateColor));
			g2d.fillRect(0, 0, w, h);
			super.paintComponent(gr);
		}else{
			int w = getWidth();
			int h = getHeight();
			g2d.setPaint(
					new GradientPaint(0, 0, ABSStyleProperties.freshBlue, 
							0, h, ABSStyleProperties.freshBlue));
			g2d.fillRect(0, 0, w, h);
			super.paintComponent(gr);
		}
	}
	
	
	public void mousePressed(MouseEvent e) {
		
	}

	public void mouseClicked(MouseEvent e) {
		
	}

	public void mouseReleased(MouseEvent e) {
		
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}
	
	public ArrayList getIconButtons() {
		return IconButtons;
	}
	
	/**
	 * Initial State
	 *
	 * 1.Set the icon of the initial state
	 * 2.Set the font to black
	 * 3.Repaint the background without highlight color
	 * 4.Reset border
	 */
	public void setInitialState() {
		this.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/forward16_1_black.png"));
		this.setForeground(Color.BLACK);
		gradientRepaint = false;
		repaint();
		this.setBorder(BorderFactory.createMatteBorder(2,0,0,0, Color.WHITE));
	}
	
	/**
	 * Pressed & Selected State
	 *
	 * 1.Set the icon of JButton as the "pressed" state
	 * 2.Repaint the button background, set gradientRepaint to true
	 * 3.Set text color to white
	 * 4.Set border
	 */
	public void setPressedAndSelectedState() {
		this.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/forward16_1.png"));
		// The flag must be set before repaint, because paintComponent reads it to pick the pressed
		// fill.
		gradientRepaint = true;
		repaint();
		this.setForeground(Color.WHITE);
		this.setBorder(BorderFactory.createMatteBorder(2,0,0,0, Color.WHITE));
	}

}
