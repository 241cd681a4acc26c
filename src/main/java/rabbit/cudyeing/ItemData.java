/*
 * Keeps one table item's image path and editors and, once loaded, a 24-bit copy of its image held
 * twice: as ImageData for reading and saving, and as an Image with a GC for drawing. loadImage
 * builds the pair only when absent, so it must run before the getters, the pixel setters or
 * drawImage. After disposeGC, the getters hit a null ImageData until it runs again. setAlpha and
 * setPixel change the ImageData and paint the same pixel through the GC, while fillColor rebuilds
 * both from the file and recolors them with CUDMain.fillColor.
 */
package rabbit.cudyeing;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

public class ItemData {

	String path;
	TableEditor[] editors;
	FillMethod fillMethod;
	private ImageData _data;
	private Image _image;
	private GC _gc;
	
	public ItemData(String path, TableEditor[] editors) {
		this.path = path;
		this.editors = editors;
	}
	
	/**
	 * OS が提供する Image、および GC を破棄する。<BR>
	 * ImageData、Image、GC のフィールドには null が設定される。<BR>
	 */
	public void disposeGC() {
		_data = null;
		if (_gc != null) {
			_gc.dispose();
			_gc = null;
		}
		if (_image != null) {
			_image.dispose();
			_image = null;
		}
	}

	public void setRGB(RGB rgb) {
		fillMethod = new FillMethod(rgb);
	}
	
	public class FillMethod {
		RGB rgb;
		
		public FillMethod(RGB rgb) {
			this.rgb = rgb;
		}
	}
	
	public int getDepth() {
		return _data.depth;
	}
	public int getWidth() {
		return _data.width;
	}
	public int getHeight() {
		return _data.height;
	}
	
	public int getAlpha(int x, int y) {
		return _data.getAlpha(x, y);
	}

	public int getPixel(int x, int y) {
		return _data.getPixel(x, y);
	}

	public PaletteData getPalette() {
		return _data.palette;
	}
	
	/**
	 * Returns false and paints nothing when the alpha already matches; otherwise it stores the
	 * alpha and repaints the pixel with its own color.
	 */
	public boolean setAlpha(int x, int y, int alpha) {
		int balpha = _data.getAlpha(x, y);
		if (alpha == balpha) {
			return false;
		}
		// Shift of the lowest color byte: 0 for 24-bit data, 8 for 32-bit data.
		int sbits = _data.depth - 24;
		
		int rgb = _data.getPixel(x, y);
		int R = rgb >> sbits & 0xff;
		int G = rgb >> (sbits + 8) & 0xff;
		int B = rgb >> (sbits + 16) & 0xff;
		
		_data.setAlpha(x, y, alpha);
		Color color = new Color(null, R, G, B);
		_gc.setBackground(color);
		_gc.fillRectangle(x, y, 1, 1);
		color.dispose();
		
		return true;
	}
	
	public boolean setPixel(int x, int y, int rgb) {
		int sbits = _data.depth - 24;
		int brgb = _data.getPixel(x, y);
		// Returns false when the 24 bits starting at bit sbits already equal rgb.
		if (rgb == (brgb >> sbits & 0xFFFFFF)) {
			return false;
		}

		int alpha = _data.getAlpha(x, y);
		_data.setAlpha(x, y, alpha);
		
		int R = rgb >> sbits & 0xff;
		int G = rgb >> (sbits + 8) & 0xff;
		int B = rgb >> (sbits + 16) & 0xff;

		Color color = new Color(null, R, G, B);
		_gc.setBackground(color);
		_gc.fillRectangle(x, y, 1, 1);
		color.dispose();
		_data.setPixel(x, y, rgb);
		return true;
	}

	/**
	 * Writes only the ImageData, so the file carries the setPixel, setAlpha and fillColor changes;
	 * the stream is closed even when saving throws.
	 */
	public void save(File dfile, int dtype) throws IOException {
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(dfile));
		try {
			ImageLoader loader = new ImageLoader();
			loader.data = new ImageData[]{_data};
			loader.save(bos, dtype);
		} finally {
			bos.close();
		}
	}
	
	/**
	 * 画像を読み直し、指定の色で塗りつぶす。<BR>
	 * @param brgb 塗りつぶす色。
	 * @param isCellophane CUDMain#fillColor に渡す塗り方の指定。
	 */
	public void fillColor(RGB brgb, boolean isCellophane) {
		
		// creates ImageData and GC

		disposeGC();
		// Reloading from the file first makes each fill start from the file's pixels, not from the
		// previous fill.
		loadImage();
		
		CUDMain.fillColor(_data, brgb, isCellophane);

		// recreates Image and GC from ImageData
		_image.dispose();
		_gc.dispose();
		// The Image is rebuilt from _data because the old Image does not show the changes made to
		// _data.
		_image = new Image(null, _data);
		_gc = new GC(_image);
	}

	public void drawImage(GC gc, int sx, int sy, int swidth, int sheight, int dx,
			int dy, int dwidth, int dheight) {
		gc.drawImage(_image, sx, sy, swidth, sheight, dx, dy, dwidth, dheight);
	}

	/**
	 * 描画バッファとなる Image、GC を生成する。<BR>
	 * 既に生成済みの場合は何もしない。<BR>
	 */
	public void loadImage() {
		Image image = _image;
		if (image == null) {
			// とりあえず Image を読み込んで
			Image simage = new Image(null, path);
			ImageData sidata = simage.getImageData();
			// 24 bit のバッファを作成して描き写す
			PaletteData palette = new PaletteData(0xFF0000, 0xFF00, 0xFF);
			sidata = new ImageData(sidata.width, sidata.height, 24, palette);
			image = new Image(null, sidata);
			
			GC gc = new GC(image);
			gc.drawImage(simage, 0, 0);
			simage.dispose();
			
			_image = image;
			// Read back after drawing, so _data holds the converted pixels.
			_data = image.getImageData();
			_gc = gc;
		}
	}

}
