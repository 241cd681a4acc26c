/*
 * Creates an SWT shell, hands it and the arguments to CUDNext, then opens it and runs the event
 * loop.
 */
package rabbit.cudyeing;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class CUDyeing {

	public static void main(String[] args) {
		Display display = new Display();
		Shell shell = new Shell(display);
		new CUDNext(args, shell);
		shell.open();
		// Sleeps whenever no event is pending, so the loop waits instead of spinning until the
		// shell is disposed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}

}
