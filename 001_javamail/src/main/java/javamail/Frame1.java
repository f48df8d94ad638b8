package javamail;

import java.awt.Dimension;

import javax.swing.JFrame;

/**
 * The window of the javamail test program.
 */
public class Frame1 extends JFrame {

	private static final long serialVersionUID = 1L;

	public Frame1() {
		setTitle("javamail");
		setSize(new Dimension(400, 300));
		setDefaultCloseOperation(EXIT_ON_CLOSE);
	}
}
