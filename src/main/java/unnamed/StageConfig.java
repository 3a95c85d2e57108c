package unnamed;

/**
 * The fixed array sizes match the reads in GameEngine.loadStageConfigs. The step arrays stay null
 * until that loader fills them with a shared length.
 */
public final class StageConfig {
    public short stageId;
    public int timeLimit;
    public int originX, originY, width;
    public short mapIndex;
    public short[] attackValues;
    public short[] defenseValues;
    public byte[] slotTypes;
    public byte[] rewardIds;
    public byte[] rewardCounts;
    public byte kindCode, level;
    public short speed;
    public short scriptId;
    public byte[] stepKinds, stepDurations, stepTargets, stepParams;
    public short dropChance;
    public short dropRange;
    public int goldReward;

    public StageConfig() {
        this.attackValues = new short[3];
        this.defenseValues = new short[3];
        this.slotTypes = new byte[2];
        this.rewardIds = new byte[3];
        this.rewardCounts = new byte[3];
    }
}
