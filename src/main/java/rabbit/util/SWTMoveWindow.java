/*
 * Positions SWT shells using the primary screen size reported by AWT's Toolkit, which is read
 * again on every call. moveTo turns one of the nine placement constants into an x and y. moveToXY
 * clamps a requested top-left corner so the shell stays on screen. adjustInsets clamps a rectangle
 * into the area left after the screen insets and returns the corner instead of moving anything.
 */
package rabbit.util;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Toolkit;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

public class SWTMoveWindow {

	public static final int NORTH = 0;

	public static final int SOUTH = 1;

	public static final int WEST = 2;

	public static final int EAST = 3;
	
	public static final int NORTHWEST = 4;

	public static final int NORTHEAST = 5;

	public static final int SOUTHWEST = 6;
	
	public static final int SOUTHEAST = 7;
	
	public static final int CENTER = 8;
	
	public static void toCenter(Shell window) {
		moveTo(window, CENTER);
	}
	
	/**
	 * Two independent switches pick x and y. For example, SOUTHWEST gives x = 0 and falls to the
	 * default y, so the bottom edge sits on the screen's bottom edge. On a 1920x1080 screen with a
	 * 400x300 shell, CENTER gives (760, 390).
	 */
	public static void moveTo(Shell window, int position) {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		Point windowSize = window.getSize();
		
		int x;
		
		switch (position) {
		case NORTH:
		case SOUTH:
		case CENTER:
			x = (screenSize.width - windowSize.x)/2;
			break;
		case WEST:
		case NORTHWEST:
		case SOUTHWEST:
			x = 0;
			break;
		// Covers EAST, NORTHEAST, SOUTHEAST and any value outside 0 to 8, so an unknown position
		// lands on the right edge and, through the second default, the bottom edge.
		default:
			x = screenSize.width - windowSize.x;
		}
		
		int y;
		
		switch (position) {
		case NORTH:
		case NORTHWEST:
		case NORTHEAST:
			y = 0;
			break;
		case WEST:
		case EAST:
		case CENTER:
			y = (screenSize.height - windowSize.y)/2;
			break;
		default:
			y = screenSize.height - windowSize.y;
		}
		
		window.setLocation(x, y);
	}
	
	/**
	 * Moves the window to the given position, keeping it on the screen where possible.
	 */
	public static void moveToXY(Shell window, int x, int y) {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		Point windowSize = window.getSize();
		
		// A shell wider than the screen is pinned to 0 so its left edge stays visible. Otherwise
		// an overflow shifts it left; x = 1700 with width 400 on a 1920 screen becomes 1520.
		if (x <= 0) {
			x = 0;
		} else if (windowSize.x > screenSize.width) {
			x = 0;
		} else if (x + windowSize.x > screenSize.width) {
			x = screenSize.width - windowSize.x;
		}
		
		if (y <= 0) {
			y = 0;
		} else if (windowSize.y > screenSize.height) {
			y = 0;
		} else if (y + windowSize.y > screenSize.height) {
			y = screenSize.height - windowSize.y;
		}
		
		window.setLocation(x, y);
	}	
	
	/**
	 * Shifts the given bounds so they lie inside the screen area not covered by the screen insets.
	 */
	public static Point adjustInsets(int x, int y, int width, int height) {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice dgd = ge.getDefaultScreenDevice();
		GraphicsConfiguration dgc = dgd.getDefaultConfiguration();
		Insets ins = toolkit.getScreenInsets(dgc);
		Dimension sysd = toolkit.getScreenSize();
		
		// The right edge is clamped before the left, so a rectangle wider than the usable area
		// ends up at ins.left. The same order applies to the bottom and top edges.
		if (x + width > sysd.width - ins.right) {
			x = sysd.width - ins.right - width;
		}
		if (x < ins.left) {
			x = ins.left;
		}
		if (y + height > sysd.height - ins.bottom) {
			y = sysd.height - ins.bottom - height;
		}
		if (y < ins.top) {
			y = ins.top;
		}
		
		return new Point(x, y);
	}
}
