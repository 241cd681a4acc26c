/*
 * Passes the shell and the command-line arguments to a new CUDMain.
 */
package rabbit.cudyeing;

import org.eclipse.swt.widgets.Shell;

public class CUDNext {

	public CUDNext(String[] args, Shell shell) {
		new CUDMain(shell, args);
	}

}
