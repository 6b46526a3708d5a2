/*
 * Checks that SWParkInfo accepts the bundled San Antonio park settings, and rejects them when a
 * key is renamed, retyped, emptied or out of range, or when the file is absent. Each bad variant
 * comes from a text replace on the bundled plist. The result is written to a temporary file and
 * read with the "en" language.
 */
package com.brirebex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Park settings: every key is required, in the type the code reads it in. */
@RunWith(RobolectricTestRunner.class)
public class SWParkInfoTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The temporary folder rule deletes the file after the test, so each call gets a new file that
	 * no other call sees.
	 */
	private SWParkInfo read(String plist) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), plist.getBytes(StandardCharsets.UTF_8));
		return new SWParkInfo(f.getAbsolutePath(), "en");
	}

	@Test
	public void bundledSettingsAreValidAndAMissingOrMistypedKeyMakesThemInvalid() throws Exception {
		String good = new String(Files.readAllBytes(Paths.get("src/main/data/parks/san_antonio/parkInfo.plist")), StandardCharsets.UTF_8);

		// The name is still read when only the key with the en suffix is present.
		SWParkInfo info = read(good.replace("<key>Name</key>", "<key>Name.en</key>"));
		assertTrue(info.isValid());
		assertEquals("San Antonio Golf Course", info.getName());
		// Zero tolerance: the floats must come back exactly as parsed from the plist text.
		assertEquals(29.52f, info.getGeoTopLeft().getY(), 0f);
		assertEquals(-98.505f, info.getGeoBotRight().getX(), 0f);
		// Index 1 is the second tile layer, whose width is 1024.
		assertEquals(1024, info.getTileLayerSizeArray()[1].getX());
		assertEquals("America/Chicago", info.getTimeZone().getID());

		// String.replace changes every occurrence, so each variant alters all matching elements,
		// not only the first.
		assertFalse("missing key", read(good.replace("<key>TimeZone</key>", "<key>Zone</key>")).isValid());
		assertFalse("missing layer size", read(good.replace("<key>TileLayerHeight1</key>", "<key>Height1</key>")).isValid());
		assertFalse("real given as integer", read(good.replace("<real>29.52</real>", "<integer>29</integer>")).isValid());
		assertFalse("integer given as real", read(good.replace("<integer>256</integer>", "<real>256</real>")).isValid());
		assertFalse("empty string", read(good.replace("<string>1</string>", "<string/>")).isValid());
		// Every integer 2, which the message marks as the layer count, becomes 11, and the reader
		// must refuse that count.
		assertFalse("too many layers", read(good.replace("<integer>2</integer>", "<integer>11</integer>")).isValid());
		assertFalse("no tile width", read(good.replace("<integer>256</integer>", "<integer>0</integer>")).isValid());
		// The path is never created, so reading fails without an exception reaching the test.
		assertFalse("no file", new SWParkInfo(new File(tmp.getRoot(), "none.plist").getPath(), "en").isValid());
	}
}
