/*
 * Keeps one shared inventory. It loads the equipment and medicine tables from bundled binary
 * resources, then tracks up to 100 slots, each a {type, table index, count} row, plus a gold
 * balance capped at 999999. Type 0 is medicine, 1 equipment, 2 consumable and 3 material. Items
 * enter through addItem, which tops up matching stacks before addStack opens new slots, and leave
 * through reduceSlot, which compacts the array so later slot indices shift down. The drop methods
 * return rows in the same {type, index, count} form that obtainDrops feeds back into addItem,
 * while save and load write and rebuild gold and the slot rows.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Backpack
{
    /**
     * Created lazily by getInstance and kept even if table loading throws, leaving whatever tables
     * were read before the failure.
     */
    private static Backpack instance;
    private Equipment[] items;
    private ConsumableItem[] consumables;
    private ItemStats[] medicines;
    private MiscItem[] materials;
    // each slot holds {item type, item index, count}
    private short[][] slots;
    /**
     * Static, so it is shared by every instance and reset by resetSlots; rows at or past it hold
     * -1 in every column.
     */
    public static short slotCount;
    public int gold = 0;
    private final int maxGold = 999999;
    /**
     * Pool of medicine table indices that randomMedicineDrop draws from, so only the first eight
     * medicines can drop and the table must hold at least eight entries.
     */
    private byte[] dropTypes = new byte[]{0, 1, 2, 3, 4, 5, 6, 7};
    /**
     * Each equipment id narrowed to a byte, in table order; randomEquipmentDrop uses a drawn id
     * directly as an index into items.
     */
    private byte[] itemIds;
    /**
     * Counts consecutive rejected draws, shared by both drop methods and cleared on any success or
     * when the retry limit is reached.
     */
    private int dropFailures = 0;

    public static Backpack getInstance()
    {
        if (instance == null)
        {
            init();
        }
        return instance;
    }

    private static void init()
    {
        instance = new Backpack();
        try
        {
            instance.resetSlots();
            instance.loadItems();
            instance.loadMedicines();
        }
        catch (Exception ex)
        {
            // Load errors are only printed, so getInstance still returns the instance.
            ex.printStackTrace();
        }
    }

    private void resetSlots()
    {
        instance.slots = new short[100][3];
        for (int i = 0; i < 100; i++)
        {
            for (int j = 0; j < 3; j++)
            {
                // -1 marks an unused row in all three columns.
                instance.slots[i][j] = (short) (-1);
            }
        }
        slotCount = 0;
    }

    private void loadItems() throws IOException
    {
        // The stream starts with an int record count, and each record must be laid out in exactly
        // the order read below.
        DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(ResourceConfig.equipData));
        int count = stream.readInt();
        items = new Equipment[count];
        itemIds = new byte[count];
        for (int i = 0; i < count; i++)
        {
            items[i] = new Equipment();
            items[i].id = stream.readShort();
            // Narrowing keeps only the low 8 bits, so an id of 300 is stored as 44.
            itemIds[i] = (byte) items[i].id;
            items[i].name = stream.readUTF();
            items[i].stackable = stream.readBoolean();
            items[i].description = stream.readUTF();
            items[i].category = stream.readByte();
            items[i].tier = stream.readByte();
            items[i].level = stream.readByte();
            items[i].durability = stream.readByte();
            items[i].attackBonus = stream.readShort();
            items[i].magicBonus = stream.readShort();
            items[i].lifeBonus = stream.readShort();
            items[i].defenseBonus = stream.readShort();
            items[i].powerBonus = stream.readShort();
            items[i].agilityBonus = stream.readShort();
            items[i].wisdomBonus = stream.readShort();
            items[i].moveBonus = stream.readShort();
            items[i].critBonus = stream.readByte();
            items[i].recoverBonus = stream.readByte();
            items[i].expBonus = stream.readByte();
            items[i].hitBonus = stream.readByte();
            items[i].dodgeBonus = stream.readByte();
            items[i].price = stream.readInt();
            items[i].luckBonus = stream.readByte();
        }
        stream.close();
    }

    private void loadMedicines() throws IOException
    {
        // Same scheme as loadItems: an int count, then fixed-order records that must match the
        // reads below.
        DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(ResourceConfig.recoverData));
        int count = stream.readInt();
        medicines = new ItemStats[count];
        for (int i = 0; i < count; i++)
        {
            medicines[i] = new ItemStats();
            medicines[i].id = stream.readShort();
            medicines[i].name = stream.readUTF();
            medicines[i].stackable = stream.readBoolean();
            medicines[i].description = stream.readUTF();
            medicines[i].useLevel = stream.readByte();
            medicines[i].price = stream.readInt();
            medicines[i].hpRecover = stream.readShort();
            medicines[i].mpRecover = stream.readShort();
            medicines[i].maxHpBonus = stream.readShort();
            medicines[i].attackBonus = stream.readShort();
            medicines[i].armorBonus = stream.readShort();
            medicines[i].expBonus = stream.readByte();
            medicines[i].durationBonus = stream.readShort();
        }
        stream.close();
    }

    /**
     * Returns the live row array, so writes through it change the backpack; an index at or past
     * slotCount prints an error and yields null.
     */
    public short[] getSlot(int index)
    {
        if (index < slotCount)
        {
            return slots[index];
        }
        else
        {
            System.out.println("出错、。。。。。");
            return null;
        }
    }

    /**
     * Splits count into full stacks of maxStack in new slots, then puts any remainder in one more
     * slot; count 45 with maxStack 20 writes 20, 20 and 5. It returns false when the 100 slots run
     * out, keeping rows already written, and also when count starts at zero or below, writing
     * nothing.
     */
    private boolean addStack(int type, int index, int count, int maxStack)
    {
        for (; count > maxStack; count -= maxStack)
        {
            if (slotCount < 100)
            {
                slots[slotCount][0] = (short) type;
                slots[slotCount][1] = (short) index;
                slots[slotCount][2] = (short) (maxStack);
                slotCount++;
            }
            else
            {
                return false;
            }
        }
        if (count > 0 && slotCount < 100)
        {
            slots[slotCount][0] = (short) type;
            slots[slotCount][1] = (short) index;
            slots[slotCount][2] = (short) (count);
            count = 0;
            slotCount++;
            return true;
        }
        return false;
    }

    /**
     * The parameter shadows the field, hence Backpack.this.gold; the balance is clamped at
     * maxGold, and only an unclamped gain is announced with its amount.
     */
    public void addGold(int gold)
    {
        Backpack.this.gold += gold;
        if (Backpack.this.gold > maxGold)
        {
            Backpack.this.gold = maxGold;
            GameView.getInstance().addMessage("金钱达到包裹最大值了");
        }
        else
        {
            GameView.getInstance().addMessage("获得金钱 ："+gold);
        }
    }

    /**
     * Adds an amount from GameUtil.randomInRange(10, 100), announces it, then clamps the balance
     * to maxGold.
     */
    public void addRandomGold()
    {
        int amount = 0;
        amount = GameUtil.randomInRange(10, 100);
        gold += amount;
        GameView.getInstance().addMessage("获得金钱："+amount);
        if (gold > maxGold)
        {
            gold = maxGold;
        }
    }

    /**
     * There is no affordability check: spending 50 with 30 held leaves 0 rather than failing.
     */
    public void spendGold(int gold)
    {
        Backpack.this.gold -= gold;
        if (Backpack.this.gold < 0)
        {
            Backpack.this.gold = 0;
        }
    }

    /**
     * Draws a medicine index from dropTypes and accepts it if its useLevel is at most playerLevel
     * + 2, so a level 3 player can get medicines up to use level 5. Rejected draws retry by
     * recursion; starting from a zero counter, the 16th consecutive rejection resets dropFailures
     * and returns null, so one call makes at most 16 draws.
     */
    public int[] randomMedicineDrop(int playerLevel, int maxAmount)
    {
        byte index = dropTypes[GameUtil.randomInRange(0, dropTypes.length)];
        if (medicines[index].useLevel <= playerLevel+2)
        {
            int amount = GameUtil.randomIndex(maxAmount, true);
            System.out.println("掉落 药品 "+medicines[index].name);
            dropFailures = 0;
            // Type 0 marks a medicine, and the count from GameUtil.randomIndex is raised to at
            // least 1.
            return new int[]
            {
                0, index, amount < 1 ? 1 : amount
            };
        }
        else
        {
            dropFailures++;
            if (dropFailures > 15)
            {
                dropFailures = 0;
                return null;
            }
            else
            {
                return randomMedicineDrop(playerLevel, maxAmount);
            }
        }
    }

    /**
     * Uses the same retry scheme as randomMedicineDrop, but accepts only equipment whose level
     * equals level exactly, and returns type 1 with a count of 1.
     */
    public int[] randomEquipmentDrop(int level)
    {
        byte index = itemIds[GameUtil.randomInRange(0, itemIds.length)];
        if (items[index].level == level)
        {
            System.out.println("掉落 装备 "+items[index].name);
            int amount = 1;
            dropFailures = 0;
            return new int[]
            {
                1, index, amount
            };
        }
        else
        {
            dropFailures++;
            if (dropFailures > 15)
            {
                dropFailures = 0;
                return null;
            }
            else
            {
                return randomEquipmentDrop(level);
            }
        }
    }

    /**
     * Looks up the table entry behind a slot by its type code. An index past slotCount only prints
     * a trace and carries on: below 100 it reads a row reset to -1, matches no case and returns
     * null, while an index of 100 or more makes the array access throw.
     */
    public Item getItemByIndex(int index)
    {
        if (slotCount == 0)
        {
            return null;
        }
        if (index >= slotCount)
        {
            try
            {
                throw new Exception("id 越界");
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        switch (slots[index][0])
        {
            case 0:
            {
                return medicines[slots[index][1]];
            }
            case 1:
            {
                return items[slots[index][1]];
            }
            case 2:
            {
                return consumables[slots[index][1]];
            }
            case 3:
            {
                return materials[slots[index][1]];
            }
        }
        return null;
    }

    /**
     * Uses the same type mapping as getItemByIndex, but takes the type and table index directly;
     * an unknown type prints a trace and returns null.
     */
    public Item getItemOfType(int type, int index)
    {
        switch (type)
        {
            case 0:
            {
                return medicines[index];
            }
            case 1:
            {
                return items[index];
            }
            case 2:
            {
                return consumables[index];
            }
            case 3:
            {
                return materials[index];
            }
            default:
            {
                try
                {
                    throw new Exception("得到物品为null");
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    return null;
                }
            }
        }
    }

    /**
     * Takes rows in the {type, index, count} form the drop methods return, and skips null rows,
     * which those methods produce after too many misses.
     */
    public void obtainDrops(int[][] drops)
    {
        if (drops == null)
        {
            return;
        }
        for (int i = 0; i < drops.length; i++)
        {
            if (drops[i] == null)
            {
                continue;
            }
            addItem(drops[i][0], drops[i][1], drops[i][2]);
            // The name is looked up by the row's type and table index, not by slot.
            String msg = getItemOfType(drops[i][0], drops[i][1]).name;
            if (msg != null)
            {
                GameView.getInstance().addMessage("获得 :"+msg);
            }
        }
    }

    /**
     * Stackable entries cap at 20 per slot, others at 1, and an unknown type keeps 20. Matching
     * slots are filled in order: one with room takes the whole amount, while a fuller one is
     * topped up to the cap and the overflow carries on. A slot of 15 plus 12 becomes 20 and the
     * remaining 7 goes to addStack. The result is true only if everything was placed.
     */
    public boolean addItem(int type, int index, int count)
    {
        int amount = count;
        int stackLimit = 20;
        switch (type)
        {
            case 0:
            {
                stackLimit = medicines[index].stackable ? 20 : 1;
                break;
            }
            case 1:
            {
                stackLimit = items[index].stackable ? 20 : 1;
                break;
            }
            case 2:
            {
                stackLimit = consumables[index].stackable ? 20 : 1;
                break;
            }
            case 3:
            {
                stackLimit = materials[index].stackable ? 20 : 1;
                break;
            }
        }
        for (int i = 0; i < slotCount; i++)
        {
            if (slots[i][0] == type && slots[i][1] == index)
            {
                if (slots[i][2] <= stackLimit-amount)
                {
                    // Compound assignment narrows the sum back to short implicitly.
                    slots[i][2] += amount;
                    return true;
                }
                else
                {
                    amount = slots[i][2]+amount-stackLimit;
                    slots[i][2] = (short) stackLimit;
                }
            }
        }
        return addStack(type, index, amount, stackLimit);
    }

    /**
     * Removes each slot whose count is zero or less by shifting every later row down one place and
     * resetting the vacated last row to -1, so used rows stay contiguous from index 0.
     */
    private void removeEmptySlots()
    {
        for (int i = 0; i < slotCount; i++)
        {
            if (slots[i][2] <= 0)
            {
                for (int j = i; j < slotCount-1; j++)
                {
                    slots[j][0] = slots[j+1][0];
                    slots[j][1] = slots[j+1][1];
                    slots[j][2] = slots[j+1][2];
                }
                for (int j = 0; j < 3; j++)
                {
                    slots[slotCount-1][0] = (short) (-1);
                    slots[slotCount-1][1] = (short) (-1);
                    slots[slotCount-1][2] = (short) (-1);
                }
                slotCount--;
                if (slotCount < 0)
                {
                    slotCount = 0;
                }
            }
        }
    }

    /**
     * Subtracts amount from a slot's count, clamping at 0, then always compacts through
     * removeEmptySlots. Emptying slot 2 of 5 moves slots 3 and 4 to 2 and 3, so older slot indices
     * must not be reused. Bad indices and already empty slots only print a message.
     */
    public void reduceSlot(int index, int amount)
    {
        if (index >= slotCount)
        {
            System.out.println("删除出错。。。。");
        }
        else
        {
            if (slots[index][2] > 0)
            {
                if (slots[index][2] < amount)
                {
                    slots[index][2] = 0;
                }
                else
                {
                    slots[index][2] -= amount;
                }
            }
            else
            {
                System.out.println("出错。。。。。");
            }
        }
        removeEmptySlots();
    }

    /**
     * Returns 0 to slotCount - 1 in order, or null when there are no slots, since the loop then
     * never touches the unallocated array.
     */
    public short[] getSlotIndices()
    {
        short[] indices = null;
        if (slotCount > 0)
        {
            indices = new short[slotCount];
        }
        for (int i = 0; i < slotCount; i++)
        {
            indices[i] = (short) (i);
        }
        return indices;
    }

    /**
     * Takes a medicine table index, not a slot index, and removes nothing from the slots, so
     * consuming the item is left to the caller. It returns false when useLevel exceeds the hero's
     * level. Otherwise it applies hpRecover and mpRecover, even when zero, and passes each
     * positive bonus with durationBonus to a hero method.
     */
    public boolean useMedicine(int index)
    {
        ItemStats stats = medicines[index];
        if (stats.useLevel > GameContext.hero.level)
        {
            return false;
        }
        GameContext.hero.changeHp(stats.hpRecover);
        GameContext.hero.changeMp(stats.mpRecover);
        if (stats.maxHpBonus > 0)
        {
            GameContext.hero.applyBuff(stats.durationBonus, stats.maxHpBonus);
        }
        if (stats.attackBonus > 0)
        {
            GameContext.hero.setSkillBoost(stats.durationBonus, stats.attackBonus);
        }
        if (stats.armorBonus > 0)
        {
            GameContext.hero.setDefenseBoost(stats.durationBonus, stats.armorBonus);
        }
        if (stats.expBonus > 0)
        {
            GameContext.hero.setPowerBoost(stats.durationBonus, stats.expBonus);
        }
        return true;
    }

    /**
     * Returns the indices of equipment slots whose item category equals category, in slot order,
     * or null when category is outside 0 to 4 or nothing matches. A first counting pass lets the
     * second fill an exactly sized array, and the indices go stale once reduceSlot compacts the
     * slots.
     */
    public short[] findEquipmentIndices(int category)
    {
        short[] indices = null;
        int cat = -1;
        switch (category)
        {
            case 0:
            {
                cat = 0;
                break;
            }
            case 1:
            {
                cat = 1;
                break;
            }
            case 2:
            {
                cat = 2;
                break;
            }
            case 3:
            {
                cat = 3;
                break;
            }
            case 4:
            {
                cat = 4;
                break;
            }
        }
        if (cat != -1)
        {
            int count = 0;
            for (int i = 0; i < slotCount; i++)
            {
                if (slots[i][0] == 1)
                {
                    if (((Equipment) getItemOfType(1, slots[i][1])).category == category)
                    {
                        count++;
                    }
                }
            }
            if (count != 0)
            {
                int amount = 0;
                indices = new short[count];
                for (int j = 0; j < slotCount; j++)
                {
                    if (slots[j][0] == 1)
                    {
                        if (((Equipment) getItemOfType(1, slots[j][1])).category == category)
                        {
                            indices[amount] = (short) (j);
                            amount++;
                        }
                    }
                }
            }
        }
        return indices;
    }

    /**
     * Builds {type, id} rows: type 1 gives equipment of category 0, type 2 all medicines followed
     * by all equipment, type 0 all medicines, and any other type null. The second column holds
     * record ids, not table positions.
     */
    public short[][] listItems(byte type)
    {
        short[][] result = (short[][]) null;
        switch (type)
        {
            case 1:
            {
                int amount = 0;
                for (int i = 0; i < items.length; i++)
                {
                    if (items[i].category == 0)
                    {
                        amount++;
                    }
                }
                result = new short[amount][2];
                int it = 0;
                for (int j = 0; j < items.length; j++)
                {
                    if (items[j].category == 0)
                    {
                        result[it][0] = 1;
                        result[it][1] = items[j].id;
                        it++;
                    }
                }
                break;
            }
            case 2:
            {
                result = new short[items.length+medicines.length][2];
                for (int i = 0; i < medicines.length; i++)
                {
                    result[i][0] = 0;
                    result[i][1] = medicines[i].id;
                }
                for (int i = 0; i < items.length; i++)
                {
                    result[i+medicines.length][0] = 1;
                    result[i+medicines.length][1] = items[i].id;
                }
                break;
            }
            case 0:
            {
                result = new short[medicines.length][2];
                for (int i = 0; i < medicines.length; i++)
                {
                    result[i][0] = 0;
                    result[i][1] = medicines[i].id;
                }
                break;
            }
        }
        return result;
    }

    /**
     * Writes gold as an int, slotCount as a short, then type, index and count as shorts for each
     * used slot; write errors are only printed.
     */
    public void save(DataOutputStream stream)
    {
        try
        {
            stream.writeInt(gold);
            stream.writeShort(slotCount);
            for (int i = 0; i < slotCount; i++)
            {
                stream.writeShort(slots[i][0]);
                stream.writeShort(slots[i][1]);
                stream.writeShort(slots[i][2]);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Clears the slots but keeps the tables, then re-adds each saved row through addItem, so
     * stacks of one item can be repacked: saved counts 5 then 20 come back as 20 then 5. Java
     * evaluates arguments left to right, which keeps the reads in type, index, count order.
     */
    public void load(DataInputStream stream)
    {
        try
        {
            resetSlots();
            gold = stream.readInt();
            short count = stream.readShort();
            for (int i = 0; i < count; i++)
            {
                addItem(stream.readShort(), stream.readShort(), stream.readShort());
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
