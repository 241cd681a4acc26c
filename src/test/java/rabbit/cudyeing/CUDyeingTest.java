/*
 * Tests that build the app's shell, CUDMain and TableManager, feed them one-row images written to
 * temporary folders, and check listing, selection status, saving, filling and the wrote mark. Each
 * test gets a fresh Shell and CUDMain from start, which close disposes again. After each action,
 * pump runs the SWT event loop for a while so queued events settle before the asserts. Images are
 * written from the colours in _PIXELS and read back as 0xRRGGBB values.
 */
package rabbit.cudyeing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives CUDyeing's own classes as CUDyeing.main joins them: a Display, a Shell, CUDMain and its TableManager.
 * The progress dialogs of addRows and doSave run their own event loop and close themselves when done.
 */
public class CUDyeingTest {
	/**
	 * Source colours of the test image, one pixel each, packed as 0xRRGGBB.
	 */
	static final int[] _PIXELS = {0xFF0000, 0x0000FF, 0xC86432, 0x808080};
	// CUD red (255,40,0) filled on _PIXELS
	static final int[] _MONOCHROME = {0xFF2800, 0xFF2800, 0xC84A32, 0x808080};
	/**
	 * Expected pixels after a cellophane fill of _PIXELS; unlike the monochrome fill, the grey
	 * pixel changes here too.
	 */
	static final int[] _CELLOPHANE = {0xFF2800, 0xFF2800, 0xC81F00, 0x801400};

	/**
	 * Gives each test its own folder, removed after the test.
	 */
	@Rule public TemporaryFolder _tmp = new TemporaryFolder();
	Display _display;
	Shell _shell;
	CUDMain _main;
	TableManager _tm;

	@Before
	public void start() throws Exception {
		// The display is shared by all tests on this thread; only the shell is disposed in close.
		_display = Display.getDefault();
		_shell = new Shell(_display);
		// The English locale fixes the texts asserted later, such as the title and the status
		// lines.
		_main = new CUDMain(_shell, new String[]{"-locale=en"});
		_tm = _main._tableManager;
		_shell.open();
		pump();
	}

	@After
	public void close() throws Exception {
		_shell.dispose();
		pump();
	}

	/**
	 * Waits a fixed 300 ms rather than until idle, sleeping 10 ms whenever no event is waiting, so
	 * the self-closing progress dialogs get time to finish.
	 */
	void pump() throws Exception {
		for (long end = System.currentTimeMillis() + 300; System.currentTimeMillis() < end;) {
			if (!_display.readAndDispatch()) Thread.sleep(10);
		}
	}

	void list(File... files) throws Exception {
		String[] paths = new String[files.length];
		// Canonical paths match the ones png returns, so the row paths compare equal in the
		// asserts.
		for (int i = 0; i < files.length; i++) paths[i] = files[i].getCanonicalPath();
		_tm.addRows(paths);
		pump();
	}

	void save(String dir, String suffix) throws Exception {
		// With no folder chosen, the individual option writes into cud_dest beside each source, as
		// the tests below expect.
		_main._cbIndividual.setSelection(dir == null);
		if (dir != null) _main._tDest.setText(dir);
		// A null suffix keeps each source's own image type.
		_tm.doSave(_main.getSavePath(), suffix);
		pump();
	}

	List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < _tm._table.getItemCount(); i++)
			rows.add(_tm._table.getItem(i).getText(TableManager._COL_PATH));
		return rows;
	}

	static BufferedImage image(int... rgbs) {
		// One row whose width is the number of colours; TYPE_INT_RGB carries no alpha.
		BufferedImage bi = new BufferedImage(rgbs.length, 1, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < rgbs.length; x++) bi.setRGB(x, 0, rgbs[x]);
		return bi;
	}

	File png(File dir, String name) throws Exception {
		dir.mkdirs();
		File file = new File(dir, name);
		ImageIO.write(image(_PIXELS), "png", file);
		return file.getCanonicalFile();
	}

	static int[] pixels(File file) throws Exception {
		BufferedImage bi = ImageIO.read(file);
		int[] rgbs = new int[bi.getWidth()];
		// getRGB sets the alpha byte, so masking leaves 0xRRGGBB for comparison with the
		// constants.
		for (int x = 0; x < rgbs.length; x++) rgbs[x] = bi.getRGB(x, 0) & 0xFFFFFF;
		return rgbs;
	}

	@Test
	public void startsWithTheBundleTitleAndJapaneseOnRequest() {
		assertEquals("CUDyeing", _shell.getText());
		Shell shell = new Shell(_display);
		// Built on its own shell, so the Japanese title does not touch the English main shell.
		new CUDNext(new String[]{"-locale=ja"}, shell);
		assertEquals("CUDyeing - カラーユニバーサルデザイン染色", shell.getText());
		shell.dispose();
	}

	@Test
	public void addsAFoldersImagesRecursivelyAndSkipsTheRest() throws Exception {
		File root = _tmp.newFolder("src");
		File a = png(root, "a.png");
		File b = png(new File(root, "sub"), "b.png");
		// An image inside cud_dest is expected to stay out of the list.
		png(new File(root, "cud_dest"), "written.png");
		Files.write(new File(root, "notes.txt").toPath(), "not an image".getBytes());
		File still = new File(root, "still.gif");
		ImageIO.write(image(0xFF0000), "gif", still);
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		// A two-frame animated GIF is expected to be skipped, while the single-frame still.gif is
		// listed.
		try (ImageOutputStream out = ImageIO.createImageOutputStream(new File(root, "anim.gif"))) {
			writer.setOutput(out);
			writer.prepareWriteSequence(null);
			writer.writeToSequence(new IIOImage(image(0xFF0000), null, null), null);
			writer.writeToSequence(new IIOImage(image(0x0000FF), null, null), null);
			writer.endWriteSequence();
		}
		// Listing a first and then its folder checks that a is not added twice.
		list(a);
		list(root);
		// Expected order: a from the first call, then the root's remaining image, then the one in
		// sub.
		assertEquals(List.of(a.getPath(), still.getPath(), b.getPath()), rows());
		assertEquals(3, _tm._hItemData.size());
	}

	@Test
	public void selectAllShowsTheSelectedRowRanges() throws Exception {
		File dir = _tmp.newFolder("src");
		for (String name : new String[]{"a.png", "b.png", "c.png", "d.png"}) png(dir, name);
		list(dir);
		_tm._table.deselectAll();
		_tm.selectAllRow();
		// Row numbers are shown from 1, so indices 0 to 3 read as rows 1-4.
		assertEquals("Selected: 4 of 4 (rows 1-4)", _tm._lTableStatus.getText());
		assertTrue(_tm._bSave.getEnabled());
		_tm._table.deselect(2);
		_tm.setStatus();
		// Deselecting index 2, the third row, splits the range into 1-2 and 4.
		assertEquals("Selected: 3 of 4 (rows 1-2, 4)", _tm._lTableStatus.getText());
	}

	@Test
	public void writesEachSelectedImageIntoCudDestBesideItsSource() throws Exception {
		File a = png(_tmp.newFolder("one"), "a.png");
		File b = png(_tmp.newFolder("two"), "b.png");
		list(a, b);
		save(null, null);
		// Nothing was filled, so the written pixels equal the source.
		assertArrayEquals(_PIXELS, pixels(new File(a.getParentFile(), "cud_dest/a.png")));
		assertArrayEquals(_PIXELS, pixels(new File(b.getParentFile(), "cud_dest/b.png")));
		assertEquals("Images written: 2", _tm._lTableStatus.getText());
	}

	@Test
	public void writesAnUnfilledImageAsTheChosenTypeIntoTheChosenFolder() throws Exception {
		File a = png(_tmp.newFolder("src"), "a.png");
		File out = new File(_tmp.getRoot(), "out/new");
		list(a);
		save(out.getPath(), "bmp");
		assertArrayEquals(_PIXELS, pixels(new File(out, "a.bmp")));
	}

	@Test
	public void aChosenTypeReplacesOnlyTheLastDottedPart() throws Exception {
		File dir = _tmp.newFolder("src");
		list(png(dir, "photo.v1.png"), png(dir, "photo.v2.png"));
		File out = _tmp.newFolder("out");
		save(out.getPath(), "gif");
		// photo.v1.png becomes photo.v1.gif: only .png is replaced.
		assertEquals(List.of("photo.v1.gif", "photo.v2.gif"), List.of(out.list()).stream().sorted().toList());
	}

	@Test
	public void deleteKeyRemovesTheSelectedRows() throws Exception {
		File dir = _tmp.newFolder("src");
		File a = png(dir, "a.png"), b = png(dir, "b.png"), c = png(dir, "c.png");
		list(dir);
		_tm._table.setSelection(1);
		Event key = new Event();
		key.keyCode = SWT.DEL;
		// notifyListeners hands the synthetic KeyDown straight to the table's listeners.
		_tm._table.notifyListeners(SWT.KeyDown, key);
		assertEquals(List.of(a.getPath(), c.getPath()), rows());
		assertFalse(_tm._hItemData.containsKey(b.getPath()));
		// After b is removed, c moves up to index 1 in _lRows.
		assertEquals(c.getPath(), _tm._lRows.get(1)._path);
	}

	static int rgb(RGB rgb) {
		return rgb.red << 16 | rgb.green << 8 | rgb.blue;
	}

	static int rgb(ImageData data, int x, int y) {
		// The palette maps the raw pixel value to RGB, for direct and indexed palettes alike.
		return rgb(data.palette.getRGB(data.getPixel(x, y)));
	}

	@Test
	public void fillGivesTheCudColourInBothFillTypes() throws Exception {
		File a = png(_tmp.newFolder("src"), "a.png");
		list(a);
		ItemData idata = _tm._hItemData.get(a.getPath());
		for (boolean isCellophane : new boolean[]{false, true}) {
			// The second pass is expected to match _CELLOPHANE, which is computed from _PIXELS,
			// not from the first fill's output.
			_tm._isCellophane = isCellophane;
			_tm.doFill();
			int[] filled = new int[_PIXELS.length];
			for (int x = 0; x < filled.length; x++)
				filled[x] = rgb(idata.getPalette().getRGB(idata.getPixel(x, 0)));
			assertArrayEquals(isCellophane ? _CELLOPHANE : _MONOCHROME, filled);
		}
		// The colour column's label carries a swatch of the fill colour.
		CLabel lColor = (CLabel)idata.editors[TableManager._COL_COLOR].getEditor();
		assertEquals(0xFF2800, rgb(lColor.getImage().getImageData(), 0, 0));
	}

	@Test
	public void filledImagesAreWrittenWithTheirColoursAsPngAndGif() throws Exception {
		File a = png(_tmp.newFolder("src"), "a.png");
		list(a);
		_tm.doFill();
		File out = _tmp.newFolder("out");
		// Saving twice checks both the kept png type and gif, whose palette must still hold the
		// four colours exactly.
		save(out.getPath(), null);
		save(out.getPath(), "gif");
		assertArrayEquals(_MONOCHROME, pixels(new File(out, "a.png")));
		assertArrayEquals(_MONOCHROME, pixels(new File(out, "a.gif")));
	}

	@Test
	public void wroteMarkIsTheInverseOfTheSwatchColour() {
		// A direct 24-bit palette with these masks lets setPixel take 0xRRGGBB values as they are.
		ImageData data = new ImageData(20, 20, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		for (int y = 0; y < 20; y++)
			for (int x = 0; x < 20; x++) data.setPixel(x, y, 0xFF2800);
		Image swatch = new Image(_display, data);
		ImageData marked = TableManager.getWroteImage(swatch).getImageData();
		assertEquals(0xFF2800, rgb(marked, 0, 0));
		// The centre holds the inverse: 0xFF-0xFF=0x00, 0xFF-0x28=0xD7, 0xFF-0x00=0xFF, while the
		// corner keeps the swatch colour.
		assertEquals(0x00D7FF, rgb(marked, 10, 10));
		swatch.dispose();
	}
}
