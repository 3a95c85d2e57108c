/*
 * Boots the paused MIDP runtime before every test, then exercises engine pieces one at a time. It
 * covers a gzip round trip through Unpacker, sprite and tile loading, colour markup and paging in
 * TextBox, and spaced digit drawing. It also covers the container hit test, rewinding a closed
 * MusicPlayer, and the ';' and ',' list formats that the game's tables use.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.zip.GZIPOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** Packed files (gzip through Unpacker), the sprite reader, tile blocking, text markup, list splitting;
 * spaced digits, container hit test, rewinding music without a player. */
public class EngineTest extends GameTestSupport {

	@Before
	public void boot() throws Exception {
		startPaused(); // images and fonts need the MIDP runtime
	}

	@Test
	public void packedFilesAreGzipAndTheSpriteBoxIsOptional() throws Exception {
		// Packs three bytes with the JDK's GZIPOutputStream, so Unpacker must return exactly those
		// bytes.
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(packed);
		gz.write(new byte[] { 1, 2, 3 });
		gz.close();
		assertArrayEquals(new byte[] { 1, 2, 3 }, Unpacker.unpack(packed.toByteArray()));
		// the logo frames carry no attack box: its block is skipped and the boxes after it line up
		SpriteSheet logo = SpriteSheet.loadFromResource("/action/logo.an", new String[] { "logo_bg", "logo_3", "logo_2", "logo_4" });
		assertEquals(0, logo.frames[3].listA.width);
		assertTrue(logo.frames[3].listC.width > 0);
		// A resource that does not exist yields null rather than an exception.
		assertNull(SpriteSheet.loadFromResource("/action/none.an", new String[0]));
	}

	@Test
	public void flagBitThreeBlocksATile() throws Exception {
		// The map is built from town.m and then replaced wholesale by the bytes below.
		TileMap m = new TileMap("/town.m", 320, 240, true);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(0); // tile grid
		out.writeByte(1);
		out.writeUTF("/wall.png");
		out.writeShort(16);
		out.writeShort(16);
		out.writeShort(2); // 2 columns, 1 row
		out.writeShort(1);
		out.writeInt(0);
		// Only the second cell carries 8 (flag bit 3), so column 0 stays walkable and column 1
		// blocks.
		out.write(new byte[] { 0, 1, 0, 0, 0, 1, 0, 8 });
		out.writeByte(0);
		m.loadFromBytes(bytes.toByteArray(), false);
		assertTrue(m.isWalkable(0, 0));
		assertFalse(m.isWalkable(1, 0));
	}

	@Test
	public void markupTagsAndPaging() {
		// sN picks entry N of PALETTE, and "default" sets a colour to -1.
		TextStyle st = TextStyle.parse("fc=s3;bc=default");
		assertEquals(TextStyle.PALETTE[3], st.foreColor);
		assertEquals(-1, st.backColor);
		st = TextStyle.parse("fc=ff0000;bc=s2");
		assertEquals(0xff0000, st.foreColor);
		assertEquals(TextStyle.PALETTE[2], st.backColor);
		assertEquals(-1, TextStyle.parse("default").backColor);
		// The palette's entries run from s0 to s6, so s7 fails to parse.
		assertNull("palette has 7 entries", TextStyle.parse("fc=s7"));
		assertNull("no renderer for images", TextStyle.parse("id=0"));

		Font f = Font.getDefaultFont();
		TextBox plain = new TextBox("abcd", 300, 1, f, 12);
		TextBox tagged = new TextBox("ab{fc=s1;bc=default}cd{default}", 300, 1, f, 12);
		assertEquals("colour tags take no width", plain.lineWidth, tagged.lineWidth);
		TextBox bad = new TextBox("ab{fc=s9}cd", 300, 1, f, 12);
		assertTrue("a bad tag stays as text", bad.lineWidth > plain.lineWidth);
		assertTrue("an unclosed brace stays as text", new TextBox("ab{cd", 300, 1, f, 12).lineWidth > plain.lineWidth);

		// Five lines shown two rows at a time: next() moves topRow 0, then 2, then 4, and the
		// third call reports atEnd and wrapped.
		TextBox pages = new TextBox("1\n2\n3\n4\n5", 300, 2, f, 12);
		assertFalse(pages.atEnd);
		pages.next();
		assertEquals(2, pages.topRow);
		assertFalse(pages.atTop);
		pages.next();
		assertEquals(4, pages.topRow);
		pages.next();
		assertTrue(pages.atEnd);
		assertTrue(pages.wrapped);
		assertTrue(new TextBox("one page", 300, 2, f, 12).atEnd);
	}

	@Test
	public void spacedDigitsAndHitTestInAContainer() {
		// A fresh mutable image starts white; this strip is filled red so every glyph draws solid
		// red.
		Image digits = Image.createImage(44, 4); // 11 glyphs, 4 px wide
		Graphics dg = digits.getGraphics();
		dg.setColor(0xff0000);
		dg.fillRect(0, 0, 44, 4);
		Image out = Image.createImage(20, 4);
		// With glyphs 4 px wide and a 3 px gap, the first 0 covers x 0–3 and the gap x 4–6, so x 5
		// stays white; the second 0 starts at x 7, so x 8 is red.
		GameUtil.drawSpacedImageText(out.getGraphics(), digits, "00", 0, 0, 4, 3);
		int[] row = new int[20];
		out.getRGB(row, 0, 20, 0, 0, 20, 1);
		assertEquals("3 px gap after the first digit", 0xffffff, row[5] & 0xffffff);
		assertEquals(0xff0000, row[8] & 0xffffff);

		ItemSlot panel = new ItemSlot();
		panel.x = 10;
		panel.y = 50;
		Component button = new Component() {};
		button.width = 20;
		button.height = 10;
		panel.children[panel.childCount++] = button;
		// The point (15,55) lies 5 px past the panel's origin (10,50), inside the button's 20 x 10
		// box; (15,5) lies above the panel.
		assertSame(button, panel.findChildAt(15, 55));
		assertNull(panel.findChildAt(15, 5));
	}

	@Test
	public void rewindAfterCloseDoesNothing() {
		MusicPlayer tune = new MusicPlayer("main.mid", 1);
		tune.close(); // drops the player, as a failed load leaves it
		// Passes as long as rewinding without a player throws nothing.
		tune.rewind();
	}

	@Test
	public void listFormatsOfTheTables() {
		String[] rewards = GameUtil.split("1,2,0,5;3,1,0,0", ';');
		assertEquals(2, rewards.length);
		assertArrayEquals(new String[] { "3", "1", "0", "0" }, GameUtil.split(rewards[1], ','));
		// Empty fields, including a trailing one, are kept as empty strings.
		assertArrayEquals(new String[] { "a", "", "b", "" }, GameUtil.split("a;;b;", ';'));
		assertArrayEquals(new byte[] { 10, 15, 20 }, GameUtil.splitToBytes("10;15;20", ';'));
		assertArrayEquals(new byte[] { -1 }, GameUtil.splitToBytes("-1", ';'));
		// An empty string gives null, not an empty array.
		assertNull(GameUtil.splitToBytes("", ';'));
	}
}
