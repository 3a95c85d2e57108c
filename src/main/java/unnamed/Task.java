/*
 * Quest record. update() advances it according to its type, refreshStatus() recomputes status from
 * the counters, and getDisplayText() builds the text shown for it. The value -1 marks a counter or
 * id as unused, and status 2 means complete.
 */
package unnamed;

/**
 * 任务系统
 */

public class Task {
    public String name;
    public short kind;
    public String description;
    public String completedText;
    public byte status;
    public byte type;
    public short startValue;
    public short endValue;
    public short targetValue;
    public short progress;
    public short goal;
    public short eventId;
    public String onCompleteEvent;
    public int rewardExp;
    public int rewardGold;
    public short done;
    public byte flag;
    public byte count;
    public byte level;
    public byte[] stepData;
    public byte[] rewardItemIds;
    public byte[] rewardItemCounts;
    public byte[] rewardEquipIds;
    public byte[] rewardEquipCounts;

    public String getDisplayText() {
        String desc = description;
        if (goal != -1) {
            StringBuffer buf = new StringBuffer();
            buf.append( description );
            buf.append( "\n 完成情况：" );
            // An unset done is shown as 0; with goal 5 and done 3 the text ends with 3\5, using a
            // single backslash.
            buf.append( (done == -1) ? 0 : done );
            buf.append( "\\" );
            buf.append( goal );
            desc = buf.toString();
        }
        if ( isDone() ) {
            // Once the task is complete, the completion text replaces the description and the
            // counter.
            desc = completedText;
        }
        return desc;
    }

    public boolean isDone() {
        return status == 2;
    }

    public void update() {
        switch ( type ) {

            case 1:
                // Type 1 completes on its first update.
                status = 2;
                break;

            case 2:
                // done starts at -1 when unset, so the first update counts 1.
                if ( done == -1 ) {
                    done = 0;
                }
                done++;
                refreshStatus();
                // Once done reaches goal, the event and its script run on every later update, not
                // only the first; a script name equal to the literal string null skips loading.
                if ( done >= goal && eventId != -1 ) {
                    PlayerData.parser.setValue( "event", eventId );
                    if ( !onCompleteEvent.equals( "null" ) ) {
                        PlayerData.parser.loadScript( onCompleteEvent );
                    }
                }
                break;

            case 3:
                progress++;
                refreshStatus();
                break;
        }
    }

    public void refreshStatus() {
        if ( checkComplete() ) {
            status = 2;
        } else {
            // Status is set to 0 whenever neither completion rule holds.
            status = 0;
        }
    }

    private boolean checkComplete() {
        // The progress rule applies only when both startValue and endValue are set, and the count
        // rule only when targetValue and goal are set; either one completes the task.
        if ( startValue != -1 && endValue != -1 ) {
            if ( progress >= endValue ) {
                return true;
            }
        }
        if ( targetValue != -1 ) {
            if ( goal != -1 ) {
                if ( done >= goal ) {
                    return true;
                }
            }
        }
        return false;
    }
}
