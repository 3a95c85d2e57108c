/*
 * Holds the task table and the player's accepted tasks. The first getInstance reads every
 * definition from the mission resource into the static tasks array, indexed by id. Accepted ids
 * sit packed at the front of taskIds, and taskCount of them are in use. acceptTask adds an id and
 * writes an actor flag through GameContext. completeTask counts progress, and once a task is done,
 * deleteTask pays its rewards and drops it. save and load carry the accepted ids together with
 * each task's done count.
 */
package unnamed;

import com.selveto.DBAgameMidlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TaskManager {
	public static TaskManager instance;
	public short[] taskIds;// 记录激活的任务
	public short taskCount;
	private static Task[] tasks;

	public static TaskManager getInstance() {
		if (instance == null) {
			createInstance();
		}
		return instance;
	}

	private static void createInstance() {
		instance = new TaskManager();
		instance.loadTaskData();
	}

	public Task findTask(short id) {
		return getTask(id);
	}

	/**
	 * An id at or past the table size prints a trace and returns null.
	 */
	public Task getTask(short id) {
		if (id < tasks.length) {
			return tasks[id];
		} else {
			System.out.println("没有找到  ID 为   " + id + "  任务");
			return null;
		}
	}

	/**
	 * Returns null rather than an empty array when no task has been accepted. Otherwise it returns
	 * one definition per accepted slot, in acceptance order.
	 */
	public Task[] getTasks() {
		if (taskCount == 0) {
			return null;
		}
		Task[] ltask = new Task[taskCount];
		for (int i = 0; i < taskCount; i++) {
			if (taskIds[i] != -1) {
				ltask[i] = findTask(taskIds[i]);
			}
		}
		return ltask;
	}

	/**
	 * Layout: a short count, then for each task its id and a boolean that is true when goal is not
	 * -1, followed in that case by done as a short. Every saved id must be in the table, because a
	 * null from findTask would fail at task.goal.
	 */
	public void save(DataOutputStream stream) {
		try {
			stream.writeShort(taskCount);
			if (taskCount > 0) {
				for (int i = 0; i < taskCount; i++) {
					Task task = findTask(taskIds[i]);
					stream.writeShort(taskIds[i]);
					if (task.goal != -1) {
						stream.writeBoolean(true);
						stream.writeShort(task.done);
					} else {
						stream.writeBoolean(false);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the layout that save writes. It first clears status, done and progress on every
	 * definition so that no earlier game's progress remains. It then restores done for each task
	 * that carried it and recomputes the task's status.
	 */
	public void load(DataInputStream stream) {
		try {
			taskCount = stream.readShort();
			for (int i = 0; i < tasks.length; i++) {
				tasks[i].status = 0;
				tasks[i].done = -1;
				tasks[i].progress = -1;
			}
			if (taskCount > 0) {
				for (int i = 0; i < taskCount; i++) {
					taskIds[i] = stream.readShort();
					if (stream.readBoolean()) {
						Task task = findTask(taskIds[i]);
						task.done = stream.readShort();
						task.refreshStatus();
						// Clearing eventId here gives a finished task the same state that a first
						// completion leaves, so the next completeTask call removes it.
						if ((task.isDone()) && (task.eventId != -1)) {
							task.eventId = -1;
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The new id goes at index taskCount, so capacity equals the number of definitions. The flag
	 * value written is the task's own id.
	 */
	public void acceptTask(short taskId) {// 只记录任务和状态
		for (int i = 0; i < taskCount; i++) {
			if (taskIds[i] == taskId) {
				System.out.println("<<<<<<<<<<接受任务失败！！！任务已被接受");
				return;
			}
		}
		taskIds[taskCount] = taskId;
		taskCount = (short) (taskCount + 1);
		setTaskState(taskId, taskId);
		GameView.getInstance().showWarning("添加了新任务");
	}

	/**
	 * Once a task is done, only state -1 gets through, so refreshTasks cannot overwrite a finished
	 * task's flag.
	 */
	public void setTaskState(short taskId, short state) {
		if (taskId == -1) {
			return;
		}
		Task task = getTask(taskId);
		if ((task.isDone()) && (state != -1)) {
			return;
		}
		applyTaskState(task, state);
	}

	/**
	 * Type 2 writes the flag keyed by targetValue, type 3 the flag keyed by startValue; other types
	 * change nothing.
	 */
	private void applyTaskState(Task task, short state) {
		switch (task.type) {
		case 2:
			GameContext.getInstance().setActorTask(task.targetValue, state);
			break;
		case 3:
			GameContext.getInstance().setActorTask(task.startValue, state);
		}
	}

	public void refreshTasks() {
		for (int i = 0; i < taskCount; i++) {
			setTaskState(taskIds[i], taskIds[i]);
		}
	}

	/**
	 * Counts one kill for an accepted task. On completion a task with a follow-up stays in the
	 * list with eventId cleared; a second completion call then removes it and pays rewards.
	 */
	public void completeTask(short taskId) {
		for (int i = 0; i < taskCount; i++) {
			if (taskIds[i] == taskId) {
				Task task = getTask(taskId);
				task.update();

				if (task.isDone()) {
					GameView.getInstance().showWarning("完成任务            " + task.name);
					setTaskState(taskId, (short) -1);
					if (task.eventId != -1) {
						task.eventId = -1;
						return;
					} else {
						removeTask(taskId);
					}
				} else {
					// With done 2 and goal 3 the message shows 2\3. The literal holds a single
					// backslash.
					GameView.getInstance().addMessage("击杀任务怪            " + task.done + "\\" + task.goal);

					System.out.println(taskId + "号任务  次数累加");
				}
				return;
			}
		}
		// Reached only when taskId is not among the accepted ids.
		System.out.println("<<<<<<跟新任务 可能出错");
	}

	public void removeTask(short taskId) {
		deleteTask(taskId);
	}

	/**
	 * Shifts later ids left: with ids 5, 7, 9 and taskCount 3, removing 7 gives 5, 9, -1 and
	 * taskCount 2. It then pays gold to the backpack, experience to the hero, items as type 0 and
	 * equipment as type 1. Returns false if the id is not accepted.
	 */
	private boolean deleteTask(short taskId) {
		for (int i = 0; i < taskCount; i++) {
			if (taskIds[i] == taskId) {
				Task task = tasks[taskId];
				for (int j = i; j < taskCount - 1; j++) {
					taskIds[j] = taskIds[(j + 1)];
					taskIds[(j + 1)] = -1;
				}
				if (task.rewardGold > 0) {
					Backpack.getInstance().addGold(task.rewardGold);
				}
				if (task.rewardExp > 0) {
					GameContext.hero.addExp(task.rewardExp);
				}
				// itemIds and itemCounts are parallel lists; an id of -1 is skipped and a count of
				// zero or less only prints a trace. An empty list field was split to null and gives
				// nothing.
				for (int k = 0; task.rewardItemIds != null && k < task.rewardItemIds.length; k++) {
					byte itemId = task.rewardItemIds[k];
					if (itemId != -1) {
						byte count = task.rewardItemCounts[k];
						if (count > 0) {
							Backpack.getInstance().addItem(0, itemId, count);
						} else {
							try {
								throw new Exception("表错误  得到药品数量有误，请更改");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				for (int k = 0; task.rewardEquipIds != null && k < task.rewardEquipIds.length; k++) {
					byte equipId = task.rewardEquipIds[k];
					if (equipId != -1) {
						byte count = task.rewardEquipCounts[k];
						if (count > 0) {
							Backpack.getInstance().addItem(1, equipId, count);
						} else {
							try {
								throw new Exception("表错误  得到装备数量有误，请更改");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				taskCount = (short) (taskCount - 1);
				System.out.println("<<<<<成功删除任务     " + taskId);
				return true;
			}
		}
		return false;
	}

	/**
	 * Fields are read in this exact order, so the resource layout must match it. Every taskIds
	 * slot starts at -1. An IOException partway through leaves the remaining tasks entries null.
	 */
	private void loadTaskData() {
		DataInputStream stream = new DataInputStream(DBAgameMidlet.instance.getClass()	// 导入Data
				.getResourceAsStream(ResourceConfig.missionData));
		try {
			int count = stream.readInt();
			tasks = new Task[count];
			taskIds = new short[count];
			for (int i = 0; i < count; i++) {
				taskIds[i] = -1;
				Task task = new Task();
				task.kind = stream.readShort();
				task.name = stream.readUTF();
				task.type = stream.readByte();
				task.flag = stream.readByte();
				// Semicolon-separated lists become byte arrays. deleteTask reads the reward id and
				// count lists as parallel pairs.
				task.stepData = GameUtil.splitToBytes(stream.readUTF(), ';');
				task.level = stream.readByte();
				task.count = stream.readByte();
				task.startValue = stream.readShort();
				task.endValue = stream.readShort();
				task.targetValue = stream.readShort();
				task.goal = stream.readShort();
				task.description = stream.readUTF();
				task.completedText = stream.readUTF();
				task.rewardExp = stream.readInt();
				task.rewardGold = stream.readInt();
				task.rewardItemIds = GameUtil.splitToBytes(stream.readUTF(), ';');
				task.rewardItemCounts = GameUtil.splitToBytes(stream.readUTF(), ';');
				task.rewardEquipIds = GameUtil.splitToBytes(stream.readUTF(), ';');
				task.rewardEquipCounts = GameUtil.splitToBytes(stream.readUTF(), ';');
				task.eventId = stream.readShort();
				task.onCompleteEvent = stream.readUTF();
				tasks[i] = task;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
