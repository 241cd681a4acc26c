/*
 * Builds and runs a zoomable, pannable preview of the item selected in the table. A spinner and a
 * slider share one zoom value, and a double-buffered canvas inside a scrolled composite paints a
 * checkerboard with the selected image scaled on top. Zoom changes, resizes and mouse drags all go
 * through drawCanvas, which loads the selected image, grows the canvas to fit it plus a margin,
 * clamps the pan offset with checkOffset and requests a repaint. The paint listener, the
 * coordinate helpers and the cursor choice read the shared _zoomValue and _offsetX/_offsetY state,
 * and they act only when exactly one table row is selected. setManager must be called before the
 * canvas handles events, since the handlers call into TableManager.
 */
package rabbit.cudyeing;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Spinner;

public class CanvasManager {
	
	static final int _IT_PEN = 0;
	static final int _IT_FILL = 1;
	static final int _IT_HAND = 2;
	
	static final int _II_RELEASED = 0;
	static final int _II_PRESSED = 1;
	static final int _II_CURSOR = 2;
	
	static final String _DKEY_TOOL_CURSOR = "TOOL_CURSOR";
	static final String _DKEY_TOOL_PRESSED = "TOOL_PRESSED";
	static final String _DKEY_TOOL_RELEASED = "TOOL_RELEASED";
	
	TableManager _tableManager;
	/**
	 * True between mouseDown and mouseUp on the canvas; while it is true, mouse moves pan the
	 * image.
	 */
	boolean _isMouseDown;
	/**
	 * Pointer position of the previous press or move, so each move adds only the delta since the
	 * last event.
	 */
	int _bx, _by;
	/**
	 * Reused by every paint to hold the image area plus its 2-pixel frame, so no new Rectangle is
	 * made per paint.
	 */
	Rectangle _dr = new Rectangle(-1, -1, -1, -1);

	Canvas _canvas;
	
	static final int _ZOOM_DEFAULT = 5;
	static final int _ZOOM_MIN = 1;
	static final int _ZOOM_MAX = 25;
	/**
	 * Slider thumb width; the slider maximum is raised by this amount so its selection can still
	 * reach _ZOOM_MAX.
	 */
	static final int _ZOOM_THUMB = 5;
	
	/**
	 * Screen pixels per image pixel; it is kept equal to the spinner's selection.
	 */
	int _zoomValue = _ZOOM_DEFAULT;
	
	static final int _CHECK_W = 14;
	/**
	 * 14 * 2 + 4 = 32 pixels: the least amount of scaled image that checkOffset keeps inside the
	 * view, and the base of the margins.
	 */
	static final int _CHECK_MERGIN = _CHECK_W * 2 + 4;
	/**
	 * 4 * 32 = 128 pixels, the smallest extra space drawCanvas adds around the image.
	 */
	static final int _MERGIN_MIN = _CHECK_MERGIN * 4;
	/**
	 * Canvas coordinates of the image's top-left pixel; dragging changes it and checkOffset clamps
	 * it.
	 */
	int _offsetX = _CHECK_MERGIN;
	int _offsetY = _CHECK_MERGIN;
	
	Color _canvasXORColor = Display.getDefault().getSystemColor(SWT.COLOR_GRAY);
	Color _canvasColor = new Color(null, 232, 232, 232);
	Color _gridColor = Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY);
	Color _gridDarkColor = Display.getDefault().getSystemColor(SWT.COLOR_DARK_BLUE);
	
	public CanvasManager() {

	}
	
	public void setManager(TableManager tableManager) {
		this._tableManager = tableManager;
	}
	
	public void createEditComposite(Composite parent, ResourceBundle rb) {
	}

	/**
	 * キャンバスを作成する。
	 * @param parent 
	 * @param rb
	 */
	public void createCanvasComposite(final Composite parent, ResourceBundle rb) {
		Display display = Display.getDefault();
		
		final Composite cCanvas = new Composite(parent, SWT.NONE);
		cCanvas.setBackground(CUDMain.getSashColor());
		cCanvas.setBackgroundMode(SWT.INHERIT_FORCE);
		
		GridLayout gl = new GridLayout(1, false);
		gl.marginWidth = 8;
		gl.marginHeight = 8;
		gl.verticalSpacing = 0;
		cCanvas.setLayout(gl);

		Composite cCanvasHead = new Composite(cCanvas, SWT.NONE);
		cCanvasHead.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));
		cCanvasHead.setBackgroundMode(SWT.INHERIT_DEFAULT);
		
		gl = new GridLayout(3, false);
		gl.marginWidth = 2;
		gl.marginHeight = 0;
		gl.horizontalSpacing = 2;
		cCanvasHead.setLayout(gl);
		// A 2 by 2 pixel spacer between the zoom row and the scrolled area.
		Composite cpad = new Composite(cCanvas, SWT.NONE);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_BEGINNING);
		gd.heightHint = 2;
		gd.widthHint = 2;
		cpad.setLayoutData(gd);

		// ズームエリア
		CLabel lZoom = new CLabel(cCanvasHead, SWT.NONE);
		lZoom.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER));
		lZoom.setText(rb.getString("TEXT_ZOOM_VALUE"));
		
		final Spinner spZoom = new Spinner(cCanvasHead, SWT.NONE);
		spZoom.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER));
		spZoom.setSelection(_ZOOM_DEFAULT);
		spZoom.setMinimum(_ZOOM_MIN);
		spZoom.setMaximum(_ZOOM_MAX);
		
		final Slider slZoom = new Slider(cCanvasHead, SWT.HORIZONTAL);
		slZoom.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER));
		slZoom.setSelection(_ZOOM_DEFAULT);
		slZoom.setMinimum(_ZOOM_MIN);
		slZoom.setThumb(_ZOOM_THUMB);
		// An SWT slider can only select up to maximum minus thumb, so 25 + 5 = 30 lets the
		// selection reach 25.
		slZoom.setMaximum(_ZOOM_MAX + slZoom.getThumb());
		_zoomValue = _ZOOM_DEFAULT;

		// Shared by both zoom controls: it copies the changed control's value into the other so
		// they never disagree, then takes the zoom from the spinner and redraws.
		SelectionListener zoomListener = new SelectionListener() {
			public void widgetSelected(SelectionEvent evt) {
				if (evt.widget instanceof Spinner) {
					slZoom.setSelection(spZoom.getSelection());
				} else {
					spZoom.setSelection(slZoom.getSelection());
				}
				_zoomValue = spZoom.getSelection();
				drawCanvas();
			}

			public void widgetDefaultSelected(SelectionEvent evt) {
			}
		};
		spZoom.addSelectionListener(zoomListener);
		slZoom.addSelectionListener(zoomListener);

		
		// キャンバスエリア
		final ScrolledComposite scCanvas = new ScrolledComposite(cCanvas, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		scCanvas.setBackground(display.getSystemColor(SWT.COLOR_GRAY));
		scCanvas.setBackgroundMode(SWT.INHERIT_FORCE);
		scCanvas.setLayoutData(new GridData(GridData.FILL_BOTH));
		gl = new GridLayout(1, false);
		// _CHECK_MERGIN / 4 = 8 pixels of horizontal margin.
		gl.marginWidth = _CHECK_MERGIN / 4;
		gl.marginHeight = 0;
		scCanvas.setLayout(gl);

		// スクロール量を最大値に合わせて調整する
		SelectionListener barSelectionListener = new SelectionListener() {
			public void widgetSelected(SelectionEvent evt) {
				ScrollBar bar = (ScrollBar)evt.widget;
				int max = bar.getMaximum();
				// Example: a maximum of 2000 gives a step of 20 and a page of 200; a maximum below
				// 100 still steps by 1.
				bar.setIncrement(Math.max(1, max/100));
				bar.setPageIncrement(Math.max(1, max/10));
			}

			public void widgetDefaultSelected(SelectionEvent evt) {
			}
		};
		scCanvas.getHorizontalBar().addSelectionListener(barSelectionListener);
		scCanvas.getVerticalBar().addSelectionListener(barSelectionListener);
		
		// With double buffering, each paint builds the checkerboard and the image off screen
		// before showing them.
		final Canvas canvas = _canvas = new Canvas(scCanvas, SWT.DOUBLE_BUFFERED);
		
		canvas.setBackground(_canvasColor);
		canvas.setLayoutData(new GridData(GridData.FILL_BOTH));
		scCanvas.setContent(canvas);
		scCanvas.setShowFocusedControl(true);

		// Cursor picture: every pixel matching the color at (1,1) gets alpha 0, then the hotspot
		// pixel (4,4) gets alpha 240.
		PointValue pv = new PointValue("images/handc.png", 1, 1, 0, 4, 4, 240);
		Image image = CUDMain.loadResourceImage(pv.path);
		Image timage = transparent(image,
			pv._x, pv._y, pv._value, pv.spotX, pv.spotY, pv.svalue);
		// Disposed at once because only the transparent copy is needed; that copy is also disposed
		// once the cursor has taken its image data.
		image.dispose();
		
		final Cursor cursor = new Cursor(null, timage.getImageData(), pv.spotX, pv.spotY);
		timage.dispose();
		// Stored on the canvas so checkEnabled can look it up; the dispose listener frees it
		// together with the canvas.
		canvas.setData(_DKEY_TOOL_CURSOR, cursor);
		canvas.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent evt) {
				cursor.dispose();
			}
		});
		
		// Resizing the view or the canvas recomputes the canvas size and offset, then repaints.
		scCanvas.addControlListener(new ControlListener() {
			public void controlResized(ControlEvent evt) {
				drawCanvas();
			}
			public void controlMoved(ControlEvent evt) {
			}
		});
		
		canvas.addControlListener(new ControlListener() {
			public void controlResized(ControlEvent evt) {
				drawCanvas();
			}
			public void controlMoved(ControlEvent evt) {
			}
		});
		
		canvas.addMouseListener(new MouseListener() {
			public void mouseUp(MouseEvent evt) {
				_isMouseDown = false;
			}
			// Records the press point as the base for the drag deltas in doMouseMove.
			public void mouseDown(MouseEvent evt) {
				_bx = evt.x;
				_by = evt.y;
				_isMouseDown = true;
			}
			public void mouseDoubleClick(MouseEvent evt) {
			}
		});
		
		canvas.addMouseMoveListener(new MouseMoveListener() {
			public void mouseMove(MouseEvent evt) {
				doMouseMove(evt.x, evt.y);
			}
		});

		canvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent evt) {
				// Without exactly one selected row, only the canvas background shows, with no
				// checkerboard or image.
				if (_tableManager.getTableSelectionCount() != 1) {
					return;
				}
				int zoomValue = _zoomValue;
				Rectangle cbounds = canvas.getBounds();
				Rectangle cr = evt.gc.getClipping();
				
				evt.gc.setBackground(_canvasColor);
				// Paints only the clipped region, so partial repaints stay cheap.
				evt.gc.fillRectangle(cr.x, cr.y, cr.width, cr.height);

				evt.gc.setBackground(_canvasXORColor);
				// Square side is 14 image pixels scaled by the zoom, e.g. 70 at zoom 5.
				int cw = _CHECK_W * zoomValue;
				// Starts at the multiple of 2*cw at or before the clip edge, so squares line up
				// across partial repaints; with cw 70 and a clip at 150, the loop starts at 140.
				for (int y = cr.y - cr.y % (cw * 2); y < cr.y + cr.height; y += cw * 2) {
					for (int x = cr.x - cr.x % (cw * 2); x < cr.x + cr.width; x += cw * 2) {
						evt.gc.fillRectangle(x, y, cw, cw);
						// Two gray squares on the diagonal of each 2cw by 2cw tile form the
						// checkerboard over the lighter background.
						evt.gc.fillRectangle(x + cw, y + cw, cw, cw);
					}
				}

				ItemData idata = _tableManager.getSelectionData();
				int dataWidth = idata.getWidth();
				int dataHeight = idata.getHeight();
				// Image area grown by 2 pixels on every side, to take in the frame drawn below.
				Rectangle dr = _dr;
				dr.x = _offsetX - 2;
				dr.y = _offsetY - 2;
				dr.width = dataWidth * zoomValue + 4;
				dr.height = dataHeight * zoomValue + 4;
				
				Rectangle ir = dr.intersection(cr);
				if (ir.width > 0 && ir.height > 0) {
					// First image column inside the clip: a clip at 182 with offset 32 and zoom 5
					// gives (182-32)/5 = 30; points left of the image give 0.
					int dx = Math.max(0, (ir.x - _offsetX) / zoomValue);
					int dy = Math.max(0, (ir.y - _offsetY) / zoomValue);
					// The 2 extra columns cover partly visible pixels at both clip edges, and the
					// min keeps the source inside the image.
					int dw = Math.min(dataWidth - dx, ir.width / zoomValue + 2);
					int dh = Math.min(dataHeight - dy, ir.height / zoomValue + 2);
					if (dw > 0 && dh > 0) {
						idata.drawImage(evt.gc, dx, dy, dw, dh,
								 _offsetX + dx * zoomValue,
								 _offsetY + dy * zoomValue,
								 dw * zoomValue, dh * zoomValue);
					}
					// Full opacity for the two rectangles that follow, drawn 1 and 2 pixels
					// outside the scaled image as a 2-pixel dark frame.
					evt.gc.setAlpha(255);
					evt.gc.setForeground(_gridDarkColor);
					evt.gc.drawRectangle(
						_offsetX - 1, _offsetY - 1,
						dataWidth * zoomValue + 1, dataHeight * zoomValue + 1);
					evt.gc.drawRectangle(
						_offsetX - 2, _offsetY - 2,
						dataWidth * zoomValue + 3, dataHeight * zoomValue + 3);
				}
			}
		});

		// Runs once: on the first activation of the window, both zoom controls jump to 20, and
		// then the listener removes itself.
		CUDMain.findShell(parent).addShellListener(new ShellListener() {
			public void shellIconified(ShellEvent evt) {
			}
			public void shellDeiconified(ShellEvent evt) {
			}
			public void shellDeactivated(ShellEvent evt) {
			}
			public void shellClosed(ShellEvent evt) {
			}
			public void shellActivated(ShellEvent evt) {
				spZoom.setSelection(20);
				slZoom.setSelection(20);
				_zoomValue = spZoom.getSelection();
				((Shell)evt.widget).removeShellListener(this);
			}
		});
	}

	public void checkEnabled() {
		// Hand cursor only when exactly one row is selected; null gives the default cursor.
		_canvas.setCursor(_tableManager.getTableSelectionCount() == 1 ? 
				(Cursor)_canvas.getData(_DKEY_TOOL_CURSOR) : null);
	}
	
	/**
	 * Pans the image by the pointer movement while a button is held; the base point moves even
	 * when panning is off, so a later pan does not jump.
	 */
	void doMouseMove(int x, int y) {
		if (_isMouseDown) {
			if (_tableManager.getTableSelectionCount() == 1) {
				_offsetX += x - _bx;
				_offsetY += y - _by;
			}
			_bx = x;
			_by = y;

			drawCanvas();
		}
	}
	
	// 画像の外側の点では false を返す
	boolean getZoomPoint(Point p, int x, int y) {
		// Snaps a canvas point to the top-left of its zoomed image pixel: with zoom 5 and offset
		// 32, x 50 gives ix 18, which snaps to 15, so p.x is 47.
		int ix = x - _offsetX;
		int iy = y - _offsetY;

		if (ix < 0 || iy < 0) {
			return false;
		}
		ItemData idata = _tableManager.getSelectionData();
		if (ix >= idata.getWidth() * _zoomValue
		|| iy >= idata.getHeight() * _zoomValue) {
			return false;
		}
		p.x = _offsetX + ix - ix % _zoomValue;
		p.y = _offsetY + iy - iy % _zoomValue;
		return true;
	}

	// 画像の外側の点では false を返す
	boolean getRealPoint(Point p, int x, int y) {
		// Converts to image pixel coordinates: with zoom 5 and offset 32, x 50 gives ix 18, so p.x
		// is 18 / 5 = 3.
		int ix = x - _offsetX;
		int iy = y - _offsetY;
		if (ix < 0 || iy < 0) {
			return false;
		}
		ItemData idata = _tableManager.getSelectionData();
		if (ix >= idata.getWidth() * _zoomValue
		|| iy >= idata.getHeight() * _zoomValue) {
			return false;
		}
		p.x = ix / _zoomValue;
		p.y = iy / _zoomValue;
		return true;
	}

	/**
	 * Null unless exactly one row is selected; checkOffset treats that case as having no image.
	 */
	ItemData getSelectionItemData() {
		if (_tableManager.getTableSelectionCount() == 1) {
			return _tableManager.getSelectionData();
		}
		return null;
	}
	
	
	/**
	 * Inputs for transparent plus the image path: the sample pixel and the alpha for its color,
	 * and the hotspot with its own alpha.
	 */
	class PointValue {
		String path;
		int _x;
		int _y;
		int _value;
		int spotX, spotY;
		int svalue;

		PointValue(String path, int x, int y, int value, int spotX, int spotY, int svalue) {
			this.path = path;
			this._x = x;
			this._y = y;
			this._value = value;
			this.spotX = spotX;
			this.spotY = spotY;
			this.svalue = svalue;
		}
	}
	
	/**
	 * Returns a new Image in which each pixel equal to the one at (x, y) gets alpha value; the
	 * (spotX, spotY) pixel then gets svalue when all three are non-negative. The caller owns the
	 * result and disposes it.
	 */
	Image transparent(Image image, int x, int y, int value, int spotX, int spotY, int svalue) {
		boolean isFound = false;
		ImageData idata = image.getImageData();
		int w = idata.width, h = idata.height;
		// Whole pixel values are compared, so only exact matches become transparent.
		int rgb = idata.getPixel(x, y);
		
		for (int sx = 0; sx < w; sx++) {
			for (int sy = 0; sy < h; sy++) {
				int srgb = idata.getPixel(sx, sy);
				if (srgb == rgb) {
					idata.setAlpha(sx, sy, value);
				} else {
					// Records that at least one pixel differs from the sample.
					isFound = true;
				}
			}
		}
		if (spotX >= 0 && spotY >= 0 && svalue >= 0) {
			idata.setAlpha(spotX, spotY, svalue);
		}
		
		if (isFound == false) {
			idata.setAlpha(0, 0, 1);	// アルファ値があった事を強制する
		}
		
		return new Image(null, idata);
	}
	
	/**
	 * Keeps at least _CHECK_MERGIN pixels of the scaled image in view. The right edge stays at 32
	 * or more, and the left edge stays 32 before the view's right edge minus the scroll bar.
	 * Example: a 600-pixel view, a 16-pixel bar, width 100 and zoom 5 keep offsetX within [-468,
	 * 552].
	 */
	void checkOffset() {
		ItemData data = getSelectionItemData();
		if (data != null) {
			ScrolledComposite sc = (ScrolledComposite)_canvas.getParent();
			
			Point p = sc.getSize();
			
			int sw = 0, sh = 0;
			ScrollBar bar;
			bar = sc.getHorizontalBar();
			sh = bar.getSize().y;
			bar = sc.getVerticalBar();
			sw = bar.getSize().x;
			
			// 画像が表示領域から外れすぎないようにオフセットを制限する
			_offsetX = Math.max(_CHECK_MERGIN - data.getWidth() * _zoomValue,
				Math.min(p.x - sw - _CHECK_MERGIN, _offsetX));
			_offsetY = Math.max(_CHECK_MERGIN - data.getHeight() * _zoomValue,
				Math.min(p.y - sh - _CHECK_MERGIN, _offsetY));
		}
	}

	/**
	 * Repaints only, without resizing the canvas or clamping the offset as drawCanvas does.
	 */
	public void redrawCanvas() {
		_canvas.redraw();
	}
	
	/**
	 * Common path after a zoom, resize or drag: it loads the selected image if needed, sizes the
	 * canvas, clamps the offset and repaints.
	 */
	void drawCanvas() {
		int iw = 0;
		int ih = 0;
		if (_tableManager.getTableSelectionCount() == 1) {
			ItemData idata = _tableManager.getSelectionData();
			idata.loadImage();
			iw = idata.getWidth();
			ih = idata.getHeight();
		}

		Canvas canvas = _canvas;
		//
		// 表示サイズ
		//
		ScrolledComposite sc = (ScrolledComposite)canvas.getParent();
		Point pp = sc.getSize();	// ビュー上のサイズ（スクロールバーも含む）
		
		ScrollBar hbar = sc.getHorizontalBar();
		ScrollBar vbar = sc.getVerticalBar();

        int sw = hbar.getSize().y;
        // Subtracting only the visible bars leaves the area the canvas can actually show.
        if (hbar.getVisible()) {
        	pp.y -= sw;
        }
        if (vbar.getVisible()) {
        	pp.x -= sw;
        }

		//
		// キャンバスサイズ
		//
		Point p = canvas.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// The margin is at least 128 and grows with the zoom: at zoom 5 it is 2*32*5 = 320, so a
		// 100x80 image needs a canvas of 820x720.
		int margin = Math.max(_MERGIN_MIN, (_CHECK_MERGIN * 2 * _zoomValue));
		int sx = Math.max(pp.x, iw * _zoomValue + margin);
		int sy = Math.max(pp.y, ih * _zoomValue + margin);
		// The canvas never gets smaller than its preferred size or the visible area, so the view
		// scrolls only when the image plus margin is larger.
		if (p.x < sx) {
			p.x = sx;
		}
		if (p.y < sy) {
			p.y = sy;
		}
		canvas.setSize(p.x, p.y);
		// Clamps after sizing, so the limits use the current zoom and view size.
		checkOffset();
		canvas.redraw();
	}
}
