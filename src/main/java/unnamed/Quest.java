/*
 * Holds one quest's texts and counters, where -1 marks a counter as unused. updateStatus derives
 * status from the counters, and displayText shows completedText once that status is completed.
 * Call updateStatus before displayText so the shown text reflects new counts.
 */
package unnamed;

public final class Quest {
	public String title;
	
	public String description;
	
	public String completedText;
	
	public int reward;
	
	public short level;
	
	public short progress;
	
	public int limit;
	
	public short total;
	
	public short done;
	
	public short threshold;
	
	public short progressGoal;
	
	public byte kind;
	
	public byte[] payloadA;
	
	public byte[] payloadB;
	
	public byte[] payloadC;
	
	public byte[] payloadD;
	
	public String name;
	
	public short count;
	
	public byte status; 
	
	/**
	 * Return the dialog that should be displayed with this mission. 
	 * @return dialog.
	 */
	public final String displayText() {
		String text = this.description; 
		if (this.total != -1) {
			StringBuffer sb = new StringBuffer();
			sb.append(this.description);
			// Shows done as 0 while it is unset and joins it to total with a backslash, so done 3
			// and total 5 gives 3\5.
			String progress = "\n \u5b8c\u6210\u60c5\u51b5\uff1a" + (this.done == -1 ? 0 : (int) this.done) + "\\" + this.total;
			sb.append(progress);
			text = sb.toString();
		}
		
		if (this.isCompleted()) {
			text = this.completedText;
		}
		
		return text;
	} 
	
	public final boolean isCompleted() {
		if (this.status == STATUS_COMPLETED_QUEST) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Update quest status. 
	 */
	public final void updateStatus() {
		// progress and threshold only act as on or off flags here; for example, progressGoal 5
		// with count 5 completes the quest.
		boolean completed = (this.progress != -1 && this.progressGoal != -1
				&& this.count >= this.progressGoal)
				|| (this.threshold != -1 && this.total != -1
						&& this.done >= this.total);
		if (completed) {
			this.status = STATUS_COMPLETED_QUEST;
		} else {
			this.status = STATUS_ACTIVE_QUEST;
		}
	}
	
	public static final byte STATUS_COMPLETED_QUEST = 2;
	
	public static final byte STATUS_ACTIVE_QUEST = 0;
}
