/*
 * Holds two CLabel widgets and a path string for one row, all set once at construction.
 */
package rabbit.cudyeing;

import org.eclipse.swt.custom.CLabel;

public class CUDRow {
	CLabel _lColor;
	CLabel _lIcon;
	String _path;
	
	CUDRow(CLabel lColor, CLabel lIcon, String path) {
		this._lColor = lColor;
		this._lIcon = lIcon;
		this._path = path;
	}
}
