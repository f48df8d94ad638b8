/*
 * Stand-in for JBuilder's com.borland.jbcl.layout.VerticalFlowLayout (Borland JBCL), which is not
 * on Maven Central: a small working layout manager written from the project's calls. It lays the
 * visible components out top to bottom, like FlowLayout does left to right.
 */
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;

public class VerticalFlowLayout implements LayoutManager, Serializable {

	/** Components start at the top of the container. */
	public static final int TOP = 0;
	/** Components are centred vertically. */
	public static final int MIDDLE = 1;
	/** Components end at the bottom of the container. */
	public static final int BOTTOM = 2;

	private int alignment;
	private int hgap;
	private int vgap;
	private boolean horizontalFill;
	private boolean verticalFill;

	public VerticalFlowLayout() {
		this(TOP, 5, 5, true, false);
	}

	/**
	 * @param alignment TOP, MIDDLE or BOTTOM
	 * @param hgap gap left and right of the components
	 * @param vgap gap between the components and above and below them
	 * @param horizontalFill components take the full width of the container
	 * @param verticalFill the last component takes the height that is left
	 */
	public VerticalFlowLayout(int alignment, int hgap, int vgap, boolean horizontalFill,
			boolean verticalFill) {
		this.alignment = alignment;
		this.hgap = hgap;
		this.vgap = vgap;
		this.horizontalFill = horizontalFill;
		this.verticalFill = verticalFill;
	}

	public void setHgap(int hgap) {
		this.hgap = hgap;
	}

	public void setVgap(int vgap) {
		this.vgap = vgap;
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	public Dimension preferredLayoutSize(Container target) {
		return layoutSize(target, true);
	}

	public Dimension minimumLayoutSize(Container target) {
		return layoutSize(target, false);
	}

	private Dimension layoutSize(Container target, boolean preferred) {
		synchronized (target.getTreeLock()) {
			Dimension dim = new Dimension(0, 0);
			int visible = 0;
			for (Component c : target.getComponents()) {
				if (c.isVisible()) {
					Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
					dim.width = Math.max(dim.width, d.width);
					dim.height += d.height;
					visible++;
				}
			}
			if (visible > 1) {
				dim.height += (visible - 1) * vgap;
			}
			Insets insets = target.getInsets();
			dim.width += insets.left + insets.right + 2 * hgap;
			dim.height += insets.top + insets.bottom + 2 * vgap;
			return dim;
		}
	}

	public void layoutContainer(Container target) {
		synchronized (target.getTreeLock()) {
			Insets insets = target.getInsets();
			int width = target.getWidth() - insets.left - insets.right - 2 * hgap;
			int height = target.getHeight() - insets.top - insets.bottom - 2 * vgap;
			Component[] comps = target.getComponents();
			int total = 0;
			int last = -1;
			for (int i = 0; i < comps.length; i++) {
				if (comps[i].isVisible()) {
					total += (last >= 0 ? vgap : 0) + comps[i].getPreferredSize().height;
					last = i;
				}
			}
			int y = insets.top + vgap;
			if (!verticalFill) {
				if (alignment == MIDDLE) {
					y += Math.max(0, (height - total) / 2);
				} else if (alignment == BOTTOM) {
					y += Math.max(0, height - total);
				}
			}
			for (int i = 0; i < comps.length; i++) {
				Component c = comps[i];
				if (!c.isVisible()) {
					continue;
				}
				Dimension d = c.getPreferredSize();
				int w = horizontalFill ? width : Math.min(d.width, width);
				int h = d.height;
				if (verticalFill && i == last) {
					h = Math.max(h, insets.top + vgap + height - y);
				}
				c.setBounds(insets.left + hgap, y, Math.max(w, 0), h);
				y += h + vgap;
			}
		}
	}
}
