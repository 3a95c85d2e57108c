/*
 * Keeps the player's gold, a 100-row item bag and the medicine and equipment tables, as one shared
 * instance. The first getInstance call resets the bag and then reads equipment and then medicine
 * records from resource files. Each bag row is [type, id, count], with 0 for medicine and 1 for
 * equipment; the static slotCount marks how many leading rows are in use. addItem stacks items
 * into rows and removeOne takes them out and closes gaps. The drop rollers return [type, index,
 * count] triples that use the same type codes, useMedicine applies a medicine to Game.player, and
 * save and load write and rebuild gold and the bag.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 角色背包。
 */
public final class Inventory {

    /** 金币 */
    public int gold;

    /** 药品表 */
    public Medicine[] medicines;
    /** 可产生掉落的药品下标表 */
    private byte[] medicineIndices;

    /** 装备表 */
    public Equipment[] equipments;
    /** 可产生掉落的装备下标表 */
    private byte[] equipmentIndices;

    /** 掉落失败次数累计，超过阈值时放弃本次 */
    private int dropFailCount;

    /** 背包（如果某个地方为-1则代表没有物品）  类型  ID  数量 */
    public short[][] slots;
    /** 有多少个栏位被占用了，也就是个总数 */
    public static short slotCount;

    /**
     * Built and filled lazily by getInstance; initSlots writes through this field.
     */
    private static Inventory instance;

    public Inventory() {
        this.gold = 0;
        // Medicine drops only draw from the first eight medicine entries, whatever the size of the
        // medicine table.
        this.medicineIndices = new byte[]{0, 1, 2, 3, 4, 5, 6, 7};
        this.dropFailCount = 0;
    }

    public static Inventory getInstance() {
        if (instance == null) {
            // Assigned before loading because initSlots fills instance.slots and would fail on a
            // null instance.
            instance = new Inventory();
            // Any read error is only printed, and the instance is returned anyway, possibly with
            // the equipment or medicine tables left null or partly filled.
            try {
                initSlots();
                DataInputStream dis = new DataInputStream(
                        instance.getClass().getResourceAsStream(ResourcePaths.equipmentFile));
                Inventory inst = instance;
                // The resource starts with an int record count, followed by fixed-order fields per
                // record; each read below must stay in exactly this order, or every later field
                // shifts.
                int count = dis.readInt();
                inst.equipments = new Equipment[count];
                inst.equipmentIndices = new byte[count];
                int i = 0;
                while (i < count) {
                    inst.equipments[i] = new Equipment();
                    inst.equipments[i].id = dis.readShort();
                    // The drop index table holds each equipment's id narrowed to a byte, so
                    // rollEquipmentDrop later uses that id as an index into equipments.
                    inst.equipmentIndices[i] = (byte) inst.equipments[i].id;
                    inst.equipments[i].name = dis.readUTF();
                    inst.equipments[i].usable = dis.readBoolean();
                    inst.equipments[i].iconPath = dis.readUTF();
                    inst.equipments[i].level = dis.readByte();
                    // Each of these two bytes is read and discarded only to keep the stream
                    // aligned with the record layout.
                    dis.readByte();
                    inst.equipments[i].equipPart = dis.readByte();
                    dis.readByte();
                    inst.equipments[i].hpBonus = dis.readShort();
                    inst.equipments[i].defenseBonus = dis.readShort();
                    inst.equipments[i].attackBonus = dis.readShort();
                    inst.equipments[i].speedBonus = dis.readShort();
                    inst.equipments[i].mpBonus = dis.readShort();
                    inst.equipments[i].strengthBonus = dis.readShort();
                    inst.equipments[i].agilityBonus = dis.readShort();
                    inst.equipments[i].price = dis.readShort();
                    inst.equipments[i].rarity = dis.readByte();
                    inst.equipments[i].requiredLevel = dis.readByte();
                    inst.equipments[i].durability = dis.readByte();
                    inst.equipments[i].starRank = dis.readByte();
                    inst.equipments[i].classRestriction = dis.readByte();
                    inst.equipments[i].param = dis.readInt();
                    inst.equipments[i].quality = dis.readByte();
                    i++;
                }
                dis.close();
                // Medicines load only after equipment has been read without error.
                instance.loadMedicines();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return instance;
    }

    private static void initSlots() {
        // 100 rows of three shorts each; every field is set to -1 to mark an empty row, and the
        // static slotCount is reset to 0.
        instance.slots = new short[100][3];
        int i = 0;
        while (i < 100) {
            short[] row = instance.slots[i];
            for (int j = 0; j < 3; j++) {
                row[j] = -1;
            }
            i++;
        }
        slotCount = 0;
    }

    /**
     * 加载药品数据。
     */
    private void loadMedicines() throws IOException {
        DataInputStream dis = new DataInputStream(
                getClass().getResourceAsStream(ResourcePaths.medicineFile));
        // Same layout as the equipment file: an int count, then one fixed-order record per
        // medicine.
        int count = dis.readInt();
        this.medicines = new Medicine[count];
        int i = 0;
        while (i < count) {
            this.medicines[i] = new Medicine();
            this.medicines[i].id = dis.readShort();
            this.medicines[i].name = dis.readUTF();
            this.medicines[i].usable = dis.readBoolean();
            this.medicines[i].iconPath = dis.readUTF();
            this.medicines[i].useLevel = dis.readByte();
            this.medicines[i].param = dis.readInt();
            this.medicines[i].health = dis.readShort();
            this.medicines[i].mana = dis.readShort();
            this.medicines[i].reflect = dis.readShort();
            this.medicines[i].attack = dis.readShort();
            this.medicines[i].defense = dis.readShort();
            this.medicines[i].speed = dis.readByte();
            this.medicines[i].duration = dis.readShort();
            i++;
        }
        dis.close();
    }

    /**
     * 增加金币。
     * @param amount 增加数量
     */
    public final void addGold(int amount) {
        this.gold += amount;
        // Gold is capped at 999999; for example 999990 plus 20 gives 1000010, which is clamped and
        // reported as the bag limit instead of the amount gained.
        if (this.gold > 999999) {
            this.gold = 999999;
            GameScreen.getInstance().addMessage("金钱达到包裹最大值了");
        } else {
            GameScreen.getInstance().addMessage("获得金钱 ：" + amount);
        }
    }

    /**
     * 减少金币。
     * @param amount 减少数量
     */
    public final void removeGold(int amount) {
        this.gold -= amount;
        // Gold is floored at 0, so removing more than is held just empties it.
        if (this.gold < 0) {
            this.gold = 0;
        }
    }

    /**
     * 随机产生一件药品掉落，返回 [0, 药品下标, 数量] 数组。
     * 药品等级不高于 playerLevel + 2。失败15次后返回null。
     *
     * @param playerLevel 玩家等级
     * @param maxCount 最大数量参数
     */
    public final int[] rollMedicineDrop(int playerLevel, int maxCount) {
        int medIdx;
        while (true) {
            // Redraws until the medicine's level (useLevel) is at most playerLevel + 2. dropFailCount
            // is shared with rollEquipmentDrop and is reset on every exit, so one call gives up on
            // its 16th miss.
            medIdx = this.medicineIndices[
                    GraphicsUtil.randomInRange(0, this.medicineIndices.length)];
            if (this.medicines[medIdx].useLevel <= playerLevel + 2) {
                break;
            }
            this.dropFailCount++;
            if (this.dropFailCount > 15) {
                this.dropFailCount = 0;
                return null;
            }
        }
        // A count of 0 or less from randomIndex is raised to 1 in the result, so a drop always has
        // at least one item.
        int count = GraphicsUtil.randomIndex(maxCount, true);
        System.out.println("掉落 药品 " + this.medicines[medIdx].name);
        this.dropFailCount = 0;
        return new int[]{0, medIdx, count <= 0 ? 1 : count};
    }

    /**
     * 随机产生一件装备掉落，返回 [1, 装备下标, 1] 数组。
     * 装备部位必须等于指定部位。失败15次后返回null。
     *
     * @param targetPart 目标装备部位
     */
    public final int[] rollEquipmentDrop(int targetPart) {
        int equipIdx;
        while (true) {
            // Redraws until the equipment's equipPart equals targetPart, sharing dropFailCount
            // with rollMedicineDrop; on the 16th mismatch the counter is reset and null is
            // returned.
            equipIdx = this.equipmentIndices[
                    GraphicsUtil.randomInRange(0, this.equipmentIndices.length)];
            if (this.equipments[equipIdx].equipPart == targetPart) {
                break;
            }
            this.dropFailCount++;
            if (this.dropFailCount > 15) {
                this.dropFailCount = 0;
                return null;
            }
        }
        System.out.println("掉落 装备 " + this.equipments[equipIdx].name);
        this.dropFailCount = 0;
        // Type code 1 and a count of 1 match what addItem expects for equipment.
        return new int[]{1, equipIdx, 1};
    }

    /**
     * 获取背包指定栏位的物品。
     *
     * @param slotIndex 栏位下标
     */
    public final Item getSlotItem(int slotIndex) {
        // An empty bag returns null before any index check.
        if (slotCount == 0) {
            return null;
        }
        // An index at or past slotCount only prints a stack trace; the lookup below still runs.
        if (slotIndex >= slotCount) {
            try {
                throw new Exception("id 越界");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The row's type code picks the table and the row's id is the index into it; types 2 and 3
        // give no item.
        switch (slots[slotIndex][0]) {
            case 0: return medicines[slots[slotIndex][1]];
            case 1: return equipments[slots[slotIndex][1]];
            case 2: return null;
            case 3: return null;
            default: return null;
        }
    }

    /**
     * 根据类型和ID获取物品。
     *
     * @param type 物品类型（0=药品 1=装备）
     * @param id 物品ID
     */
    public final Item getItem(int type, int id) {
        switch (type) {
            case 0: return this.medicines[id];
            case 1: return this.equipments[id];
            case 2: return null;
            case 3: return null;
            // Unknown type codes print a stack trace and return null instead of throwing.
            default:
                try {
                    throw new Exception("得到物品为null");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
        }
    }

    /**
     * 向背包添加物品。
     * 先尝试堆叠到已有栏位，剩余数量创建新栏位。
     *
     * @param type 物品类型（0=药品 1=装备）
     * @param id 物品ID
     * @param count 添加数量
     * @return 添加成功返回true，背包满返回false
     */
    public final boolean addItem(int type, int id, int count) {
        int maxCount;
        int remaining = count;
        boolean stackable;

        // 判断物品是否可堆叠
        switch (type) {
            case 0: stackable = this.medicines[id].usable; break;
            case 1: stackable = this.equipments[id].usable; break;
            case 2: stackable = ((Consumable) null).usable; break;
            case 3: stackable = ((OtherItem) null).usable; break;
            default: stackable = true; break;
        }
        // The item's usable flag sets the stack limit: true allows 20 per row, false allows 1.
        maxCount = stackable ? 20 : 1;

        // 尝试堆叠到已有同类物品栏位
        for (int i = 0; i < slotCount; i++) {
            if (slots[i][0] == type && slots[i][1] == id) {
                // The rest fits when current count plus remaining is at most maxCount; for example
                // 15 held plus 3 gives 18, which fits into a row of 20.
                if (slots[i][2] <= maxCount - remaining) {
                    slots[i][2] += remaining;
                    return true;
                }
                // Otherwise the row is filled and the overflow carries on; 15 held plus 8 leaves 3
                // after the row reaches 20.
                remaining = slots[i][2] + remaining - maxCount;
                slots[i][2] = (short) maxCount;
            }
        }

        // 创建新栏位存放剩余数量
        int slotMax = maxCount;
        // Full rows are added while more than one row's worth remains; with maxCount 1 and 3
        // items, two rows of 1 are added here and the last one below.
        while (remaining > slotMax && slotCount < 100) {
            slots[slotCount][0] = (short) type;
            slots[slotCount][1] = (short) id;
            slots[slotCount][2] = (short) slotMax;
            slotCount++;
            remaining -= slotMax;
        }
        if (remaining > 0 && slotCount < 100) {
            slots[slotCount][0] = (short) type;
            slots[slotCount][1] = (short) id;
            slots[slotCount][2] = (short) remaining;
            slotCount++;
            return true;
        }
        // Returned when the bag has no free row left; rows already changed above stay changed.
        return false;
    }

    /**
     * 从背包删除一件物品。
     *
     * @param slotIndex 栏位下标
     * @param unused 未使用参数
     */
    public final void removeOne(int slotIndex, int unused) {
        // Only one item is taken from the given row; the sweep below runs in every case.
        if (slotIndex >= slotCount) {
            System.out.println("删除出错。。。。");
        } else if (slots[slotIndex][2] > 0) {
            if (slots[slotIndex][2] <= 0) {
                slots[slotIndex][2] = 0;
            } else {
                slots[slotIndex][2]--;
            }
        } else {
            System.out.println("出错。。。。。");
        }
        // 清理数量为0的空栏位
        int i = 0;
        // Any row whose count is 0 or below is removed by moving later rows up one place, clearing
        // the old last row to -1 and shrinking slotCount.
        while (i < slotCount) {
            if (slots[i][2] <= 0) {
                // 将后面的栏位前移填补空位
                int j = i;
                while (j < slotCount - 1) {
                    slots[j][0] = slots[j + 1][0];
                    slots[j][1] = slots[j + 1][1];
                    slots[j][2] = slots[j + 1][2];
                    j++;
                }
                // 清空最后一个栏位
                int k = 0;
                while (k < 3) {
                    slots[slotCount - 1][0] = -1;
                    slots[slotCount - 1][1] = -1;
                    slots[slotCount - 1][2] = -1;
                    k++;
                }
                slotCount--;
                if (slotCount < 0) {
                    slotCount = 0;
                }
            }
            i++;
        }
    }

    /**
     * 使用药品，应用其效果（回血、回蓝、攻击buff、防御buff、速度buff）。
     * 药品useLevel > 玩家等级时无法使用。
     *
     * @param medicineIndex 药品下标
     * @return 使用成功返回true，等级不足返回false
     */
    public final boolean useMedicine(int medicineIndex) {
        Medicine medicine = this.medicines[medicineIndex];
        // A medicine whose useLevel exceeds the player's level is refused, and nothing is applied.
        if (medicine.useLevel > Game.player.level) {
            return false;
        }
        // 回复生命值
        Game.player.changeHealth(medicine.health);
        // 回复魔法值
        Game.player.changeMana(medicine.mana);
        // 生命反弹效果
        if (medicine.reflect > 0) {
            PlayerCharacter player = Game.player;
            short reflectVal = medicine.reflect;
            // A second one while the first runs only restarts the timer, so expiry takes off
            // the amount that was added.
            if (player.reflectAmount == 0) {
                player.maxHealth += reflectVal;
                player.health += reflectVal;
                player.reflectAmount = reflectVal;
            }
            player.reflectTimer = medicine.duration;
        }
        // 攻击力buff
        if (medicine.attack > 0) {
            Game.player.buffAttackBonus = medicine.attack;
            // Attack and defense buff timers run for duration times 12, while the reflect timer
            // uses duration as stored; a duration of 10 gives 120 here.
            Game.player.buffTimer = medicine.duration * 12;
            // Stats are recomputed after the attack and defense buffs, but not after the speed
            // buff below.
            Game.player.recalcStats(false);
        }
        // 防御力buff
        if (medicine.defense > 0) {
            Game.player.buffDefenseBonus = medicine.defense;
            Game.player.buffDefenseTimer = medicine.duration * 12;
            Game.player.recalcStats(false);
        }
        // 速度buff
        if (medicine.speed > 0) {
            Game.player.buffSpeedBonus = medicine.speed;
            Game.player.buffSpeedTimer = medicine.duration * 12;
        }
        return true;
    }

    /**
     * 保存背包数据（金币 + 所有栏位）。
     */
    public final void save(DataOutputStream dos) {
        try {
            // Layout: int gold, short row count, then three shorts per used row (type, id, count),
            // the same order that load reads.
            dos.writeInt(this.gold);
            dos.writeShort(slotCount);
            int i = 0;
            while (i < slotCount) {
                dos.writeShort(slots[i][0]);
                dos.writeShort(slots[i][1]);
                dos.writeShort(slots[i][2]);
                i++;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 加载背包数据，重置并重新填充物品。
     */
    public final void load(DataInputStream dis) {
        try {
            // initSlots clears the shared instance's rows, not necessarily this object's, so load
            // works on the object from getInstance.
            initSlots();
            this.gold = dis.readInt();
            short count = dis.readShort();
            for (int i = 0; i < count; i++) {
                // Rows are replayed through addItem, so saved stacks are merged and split again
                // under the current stacking rules; the arguments are read left to right as type,
                // id, count.
                addItem(dis.readShort(), dis.readShort(), dis.readShort());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
