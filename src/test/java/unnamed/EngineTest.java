package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.Before;
import org.junit.Test;

/** Issue 3: sprite and map files read from the jar (gzip through Unpacker), text markup, list splitting. */
public class EngineTest extends GameTestSupport {

	@Before
	public void boot() throws Exception {
		startPaused(); // images and fonts need the MIDP runtime
	}

	@Test
	public void heroSpriteFileHoldsGroupsFramesBoxesAndSequences() {
		Sprite2 s = Sprite2.loadFromResource("/action/hero.an", new String[] { "hero" });
		assertNotNull(s);
		assertEquals(1, s.groupCount);
		assertEquals(20, s.groupRects[0][0].width);
		assertEquals(28, s.groupRects[0][0].height);
		assertEquals(2, s.sequenceCount); // frames: 0 still, 1 attack
		assertEquals(20, s.pivotX);
		assertEquals(28, s.pivotY);
		assertEquals(32, s.getSequenceCount());
		assertEquals(4, s.sequences[0].size);
		assertEquals(0, s.sequences[0].array[0]);
		assertEquals(1, s.sequences[20].array[0]); // attack sequences use the attack frame
		SlotTable still = s.frames[0], hit = s.frames[1];
		assertEquals(1, still.size);
		assertEquals(20, still.listB.width); // body box
		assertEquals(28, still.listC.height); // bounds
		assertEquals(-20, hit.listA.x); // attack box reaches 20 px around the body
		assertEquals(60, hit.listA.width);
		assertEquals(20, hit.listB.width);
		assertNotNull(s.images[0]);
		// the logo frames carry no attack box: the optional block is skipped, B and C still line up
		Sprite2 logo = Sprite2.loadFromResource("/action/logo.an", new String[] { "logo_bg", "logo_3", "logo_2", "logo_4" });
		assertEquals(4, logo.groupCount);
		assertEquals(4, logo.frames[3].size);
		assertEquals(0, logo.frames[3].listA.width);
		assertEquals(200, logo.frames[3].listC.width);
		assertEquals(12, logo.sequences[0].size);
		assertNull(Sprite2.loadFromResource("/action/none.an", new String[0]));
	}

	@Test
	public void townMapHoldsSizeWallsAndFloor() {
		TileMap m = new TileMap("/town.m", 320, 240, true);
		assertEquals(16, m.tileWidth);
		assertEquals(30, m.columns);
		assertEquals(20, m.rows);
		assertEquals(480, m.mapPixelWidth);
		assertEquals(320, m.mapPixelHeight);
		assertFalse("border wall", m.isWalkable(0, 0));
		assertFalse("inner wall", m.isWalkable(9, 8));
		assertTrue("floor where the hero starts", m.isWalkable(3, 9));
		assertTrue("gate tile", m.isWalkable(27, 9));
	}

	@Test
	public void markupTagsAndPaging() {
		TextStyle st = TextStyle.parse("fc=s3;bc=default");
		assertEquals(TextStyle.PALETTE[3], st.foreColor);
		assertEquals(-1, st.backColor);
		st = TextStyle.parse("fc=ff0000;bc=s2");
		assertEquals(0xff0000, st.foreColor);
		assertEquals(TextStyle.PALETTE[2], st.backColor);
		assertEquals(-1, TextStyle.parse("default").backColor);
		assertNull("palette has 7 entries", TextStyle.parse("fc=s7"));
		assertNull("no renderer for images", TextStyle.parse("id=0"));

		Font f = Font.getDefaultFont();
		GameData plain = new GameData("abcd", 300, 1, f, 12);
		GameData tagged = new GameData("ab{fc=s1;bc=default}cd{default}", 300, 1, f, 12);
		assertEquals("colour tags take no width", plain.lineWidth, tagged.lineWidth);
		GameData bad = new GameData("ab{fc=s9}cd", 300, 1, f, 12);
		assertTrue("a bad tag stays as text", bad.lineWidth > plain.lineWidth);

		GameData pages = new GameData("1\n2\n3\n4\n5", 300, 2, f, 12);
		assertFalse(pages.atEnd);
		pages.next();
		assertEquals(2, pages.topRow);
		assertFalse(pages.atTop);
		pages.next();
		assertEquals(4, pages.topRow);
		pages.next();
		assertTrue(pages.atEnd);
		assertTrue(pages.wrapped);
		assertTrue(new GameData("one page", 300, 2, f, 12).atEnd);
	}

	@Test
	public void listFormatsOfTheTables() {
		String[] rewards = GameUtil.split("1,2,0,5;3,1,0,0", ';');
		assertEquals(2, rewards.length);
		assertArrayEquals(new String[] { "3", "1", "0", "0" }, GameUtil.split(rewards[1], ','));
		assertArrayEquals(new String[] { "a", "", "b", "" }, GameUtil.split("a;;b;", ';'));
		assertArrayEquals(new byte[] { 10, 15, 20 }, GameUtil.splitToBytes("10;15;20", ';'));
		assertArrayEquals(new byte[] { -1 }, GameUtil.splitToBytes("-1", ';'));
		assertNull(GameUtil.splitToBytes("", ';'));
		// enemy.tbd read through them: the melee enemy's reward list "0,0,0,40" gives reach 40
		StatBlock enemy = null;
		for (int i = 0; i < GameController.frameInfos.length; i++) {
			if (GameController.frameInfos[i].power == 2) {
				enemy = GameController.frameInfos[i];
			}
		}
		assertEquals(40, enemy.data[0]);
	}
}
