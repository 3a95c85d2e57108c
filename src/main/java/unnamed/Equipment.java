/*
 * Equipment item with a category, a use level and a set of stat bonuses, which it renders as
 * styled text for display. The text is wrapped in brace tags whose inner form, such as
 * fc=s3;bc=default or default, matches what TextStyle.parse reads.
 */
package unnamed;

public class Equipment extends Item {
	public byte category;
	public byte level;
	public byte tier;
	public byte durability;
	public short magicBonus;
	public short lifeBonus;
	public short defenseBonus;
	public short attackBonus;
	public short powerBonus;
	public short agilityBonus;
	public short wisdomBonus;
	public byte critBonus;
	public byte expBonus;
	public short moveBonus;
	public byte recoverBonus;
	public byte dodgeBonus;
	public byte hitBonus;
	public byte luckBonus;
	public byte type = 1;

	/**
	 * Builds the text from top to bottom: the name with a category label, the use level, then one
	 * line per non-zero bonus in a fixed order, and last the description and the price.
	 */
	public String describe() {
		StringBuffer sb = new StringBuffer();
		sb.append("{fc=s3;bc=default}" + name + "{default}");
		// Categories 0 to 4 add a bracketed label and a newline. Any other value adds nothing, so
		// the use-level text then runs straight on from the name.
		switch (category) {
		case 0:
			sb.append("    {fc=s1;bc=default}【武器】{default}\n");
			break;
		case 1:
			sb.append("    {fc=s1;bc=default}【衣服】{default}\n");
			break;
		case 2:
			sb.append("    {fc=s1;bc=default}【首饰】{default}\n");
			break;
		case 3:
			sb.append("    {fc=s1;bc=default}【宝石】{default}\n");
			break;
		case 4:
			sb.append("    {fc=s1;bc=default}【鞋子】{default}\n");
			break;
		default:
			break;
		}
		sb.append("使用等级  " + this.level + "\n");
		// A zero bonus is left out. A negative one still prints after the plus sign, so -5 shows
		// as "+ -5".
		if (lifeBonus != 0)
			sb.append("生命力  + " + lifeBonus + "\n");
		if (magicBonus != 0)
			sb.append("魔力  + " + magicBonus + "\n");
		if (defenseBonus != 0)
			sb.append("防御力  + " + defenseBonus + "\n");
		if (attackBonus != 0)
			sb.append("攻击力  + " + attackBonus + "\n");
		if (powerBonus != 0)
			sb.append("力量  + " + powerBonus + "\n");
		if (agilityBonus != 0)
			sb.append("敏捷  + " + agilityBonus + "\n");
		if (wisdomBonus != 0)
			sb.append("智力  + " + wisdomBonus + "\n");
		if (critBonus != 0)
			sb.append("暴击  + " + critBonus + "\n");
		if (expBonus != 0)
			sb.append("经验加成  + " + expBonus + "\n");
		if (moveBonus != 0)
			sb.append("移动  + " + moveBonus + "\n");
		if (recoverBonus != 0)
			sb.append("恢复  + " + recoverBonus + "\n");
		if (dodgeBonus != 0)
			sb.append("闪避  + " + dodgeBonus + "\n");
		if (hitBonus != 0)
			sb.append("命中  + " + hitBonus + "\n");
		sb.append("介绍 \n{fc=s1;bc=default}" + description + "{default}\n");
		sb.append("购买价格：{fc=s1;bc=default}" + price + "{default}\n");
		return sb.toString();
	}
}
