package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The shopkeeper's shop.s opens the shop (op '+2'), which buys with gold; the menu sells for half. */
public class ShopTest extends UiTestSupport {

	@Test
	public void buyRefuseAndSell() throws Exception {
		newGame();
		Backpack bag = Backpack.getInstance();
		int medicine = bag.getItemOfType(0, 0).price;
		int helmet = bag.getItemOfType(1, 0).price;
		assertTrue(medicine > 0 && helmet > 1);
		hold(-1, 5); // up to the row of the NPCs' feet, where they are touched but do not block
		walkUntilTalk(-4, "shop.s");
		press(-5);
		framesUntil(16);
		press(-5);
		framesUntil(17);
		frame(); // the rest of shop.s runs; input waits while a script runs
		// too little gold: refused, nothing added
		bag.gold = medicine - 1;
		press(-5);
		press(-5);
		assertEquals(medicine - 1, bag.gold);
		assertEquals(null, bag.getSlotIndices());
		// a medicine (entry 0), then the first equipment (entry 8, after the 8 medicines)
		bag.gold = medicine + helmet;
		press(-5);
		press(-5);
		assertEquals(helmet, bag.gold);
		assertArrayEquals(new short[] { 0, 0, 1 }, bag.getSlot(0));
		press(-2);
		for (int i = 0; i < 3; i++) {
			press(-4);
		}
		press(-5);
		press(-5);
		assertEquals(0, bag.gold);
		assertArrayEquals(new short[] { 1, 0, 1 }, bag.getSlot(1));
		press(-7);
		assertEquals(14, gc().state);
		// sell the equipment from the bag: menu, items tab, second entry, option "sell"
		press(-6);
		press(-7);
		press(-4);
		press(-5);
		press(-4);
		press(-5);
		press(-2);
		press(-5);
		assertEquals(helmet / 2, bag.gold);
		assertEquals(1, bag.getSlotIndices().length);
	}
}
