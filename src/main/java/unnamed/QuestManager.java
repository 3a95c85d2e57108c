/*
 * Keeps the static table of quest definitions read from Assets.questDataPath and the list of quest
 * ids the player has accepted, and drives quest progress and rewards. The first getInstance call
 * builds the singleton and runs loadQuests, so every other method expects quests and questIds to
 * be filled. questIds is a packed list: its first questCount entries are accepted ids and the rest
 * are -1; acceptQuest appends, and removeQuest shifts entries left and pays out rewards. save and
 * load write and read per-quest progress counters in matching order, and updateQuestState pushes a
 * quest's state onto an actor in SceneMap.
 */
package unnamed;

import com.selveto.DBAgameMidlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class QuestManager {
	
	public static QuestManager instance;
	/**
	 * Indexed directly by quest id, so a quest's id is the position of its record in the data read
	 * by loadQuests.
	 */
	private static Task []quests;
	/**
	 * Sized to the number of quests so every quest could be accepted at once; entries from
	 * questCount onward hold -1 until used.
	 */
	public short []questIds;
	public short questCount;
	
	public static QuestManager getInstance(){
		if(instance == null)
			createInstance();
		return instance;
	}
	
	private static void createInstance(){
		instance = new QuestManager();
		instance.loadQuests();
	}
	
	public Task getQuest(short id){
		return findQuest(id);
	}
	
	public Task findQuest(short id){
		// An id at or past the table size logs a message and returns null instead of throwing.
		if(id < quests.length){
			return quests[id];
		}
		System.out.println("没有找到  ID 为   "+id+"  任务");
		return null;
	}
	
	/**
	 * Returns a new array of exactly questCount entries in accept order, or null when nothing is
	 * accepted; a slot whose id is -1 stays null.
	 */
	public Task[] getAcceptedQuests(){
		if(questCount == 0)
			return null;
		
		Task acceptQuests[] = new Task[questCount];
		for(int i = 0 ; i < questCount ; i++){
			if(questIds[i] != -1){
				acceptQuests[i] = getQuest(questIds[i]);
			}
		}
		return acceptQuests;
	}
	
	
	/**
	 * Writes a short count, then for each accepted quest its id, a flag, and the done counter only
	 * when the quest has a goal (goal != -1). load reads exactly this layout, so the two must
	 * change together.
	 */
	public void save(DataOutputStream dos){
		try{
			dos.writeShort(questCount);
			if(questCount > 0){
				for(int i = 0 ; i < questCount ; i++){
					Task quest = getQuest(questIds[i]);
					dos.writeShort(questIds[i]);
					if(quest.goal != -1){
						dos.writeBoolean(true);
						dos.writeShort(quest.done);
					}
					else{
						dos.writeBoolean(false);
					}
				}
			}
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	public void load(DataInputStream dis){
		try{
			questCount = dis.readShort();
			// Every quest's status, done and progress are reset first, so quests missing from the
			// saved list start fresh instead of keeping values from the current session.
			for(int i = 0 ; i < quests.length ; i++){  //清零
				quests[i].status=0;
				quests[i].done = -1;
				quests[i].progress=-1;
			}			
			if(questCount  > 0){
				for(int i = 0;i < questCount ;i++){
					questIds[i] = dis.readShort();
					// The flag mirrors save's goal check: only quests with a counter have a done
					// value to read back, and refreshStatus then recomputes their state from it.
					if(dis.readBoolean()){
						Task quest = getQuest(questIds[i]);
						quest.done = dis.readShort();
						quest.refreshStatus();
						// A quest already complete when loaded has its eventId cleared, as
						// onMonsterKilled does on completion.
						if(quest.isDone()){
							if(quest.eventId != -1){
								quest.eventId = -1;
							}
						}
					}					
				}
			}
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	public void acceptQuest(short id){
		// Refuses a duplicate id so one quest never occupies two slots.
		for(int i = 0 ; i < questCount ; i++){
			if(questIds[i] == id){
				System.out.println("<<<<<<<<<<接受任务失败！！！任务已被接受");
				return;
			}
		}
		// Appends at the end of the packed list; the id itself is also passed as the state to
		// updateQuestState.
		questIds[questCount] = id;
		questCount++;
		
		updateQuestState(id, id);
		
		MainGameUi.getInstance().showMessage("添加了新任务");		
	}
	
	 /**
	  * An id of -1 marks an empty slot and is skipped. Type 2 quests act on the accepting NPC and
	  * type 3 on the submitting NPC; other types do nothing. Completed quests are left alone
	  * unless state is -1.
	  */
	 public void updateQuestState(short questId, short state)
	    {
	        if (questId == -1)
	            return;
	        Task quest = findQuest(questId);
	        // A state of -1 gets through even for a finished quest, which is how onMonsterKilled
	        // pushes its completion state.
	        if (!quest.isDone() || state == -1)
	        {
	            switch (quest.type)
	            {
	            case 2:
	                SceneMap.getInstance().setActorQuest(quest.targetValue, state);
	                break;

	            case 3:
	                SceneMap.getInstance().setActorQuest(quest.startValue, state);
	                break;
	            }
	        }
	    }
	    
	    /**
	     * Reapplies the actor state of every accepted quest, passing each id as its own state as
	     * acceptQuest does.
	     */
	    public void refreshAllQuests()
	    {
	        for (int i = 0; i < questCount; i++)
	            updateQuestState(questIds[i], questIds[i]);
		}

	    /**
	     * Matches the monster class against accepted quest ids, so a kill quest has the id of its
	     * monster class. Only the first match is updated before returning; with no match the
	     * method only logs.
	     */
	    public void onMonsterKilled(short monsterClass)
	    {
	        for(int i = 0 ; i < questCount;i++){
	        if(questIds[i] == monsterClass){
	            Task quest = findQuest(monsterClass);
	            quest.update();
	            if(quest.isDone()){
	            	MainGameUi.getInstance().showMessage("完成任务            "+quest.name);
	                updateQuestState(monsterClass, (short) -1);
	                // A quest with a pending event stays in the list with its event cleared; one
	                // without is removed at once, which also pays its rewards.
	                if(quest.eventId != -1){
	                	quest.eventId=-1;
	                }else{
	                	abandonQuest(monsterClass);
	                }
	            } else{
	            	// Shows progress as the done counter over the goal.
	            	MainGameUi.getInstance().queueFloatText("击杀任务怪            "+quest.done+"\\"+quest.goal);
	            
	                System.out.println(monsterClass+"号任务  次数累加");
	            }            
	            return ;
	        }
	        }
          System.out.println("<<<<<<跟新任务 可能出错");
	    }
	    
	    /**
	     * Goes through removeQuest, so abandoning a quest pays out its rewards just as completing
	     * one does.
	     */
	    public void abandonQuest(short questId)
	    {
	        removeQuest(questId);
	    }
	    
	    /**
	     * Returns false and changes nothing if the id is not among the accepted ones.
	     */
	    private boolean removeQuest(short questId)
	    {
	    	for(int i=0;i<questCount;i++ ){
	    	if(questIds[i]==questId){
	            Task quest = quests[questId];
	            
	            // Shifts later ids one slot left, writing -1 behind each; e.g. ids [4,7,9] with 4
	            // removed become [7,9,-1] before questCount drops from 3 to 2.
	            for (int index = i; index < questCount-1; index++)
	            {
	                questIds[index] = questIds[index + 1];
	                questIds[index + 1] = -1;
	            }

	            if (quest.rewardGold > 0)
	                Inventory.getInstance().addMoney(quest.rewardGold);
	            if (quest.rewardExp > 0)
	                SceneMap.hero.addExp(quest.rewardExp);
	            // Item and equipment rewards are parallel id and count arrays from loadQuests; a
	            // null array means that data field was empty, and an id of -1 is skipped.
	            for (int j = 0; quest.rewardItemIds != null && j < quest.rewardItemIds.length; j++)
	            {
	                byte itemIdentifier = quest.rewardItemIds[j];
	                if (itemIdentifier != -1)
	                {
	                    byte itemCount = quest.rewardItemCounts[j];
	                    if (itemCount > 0)
	                    {
	                        // The first argument is 0 for items here and 1 for equipment in the
	                        // loop below.
	                        Inventory.getInstance().addItem(0, itemIdentifier, itemCount);
	                    }
	                    else
	                    {
	                        // A non-positive count is treated as a data error: it is logged with a
	                        // stack trace and that reward skipped, while the remaining rewards are
	                        // still granted.
	                        try
	                        {
	                            throw new Exception("表错误  得到药品数量有误，请更改");
	                            
	                        }
	                        catch (Exception exception)
	                        {
	                            exception.printStackTrace();
	                        }

	                    }
	                }
	            }

	            for (int j = 0; quest.rewardEquipIds != null && j < quest.rewardEquipIds.length; j++)
	            {
	                byte itemIdentifier = quest.rewardEquipIds[j];
	                if (itemIdentifier != -1)
	                {
	                    byte itemCount = quest.rewardEquipCounts[j];
	                    if (itemCount > 0)
	                    {
	                         Inventory.getInstance().addItem(1, itemIdentifier, itemCount);
	                    }
	                    else
	                    {
	                        try
	                        {
	                            throw new Exception("表错误  得到装备数量有误，请更改");
	                           
	                        }
	                        catch (Exception exception)
	                        {
                              exception.printStackTrace();
	                        }

	                    }
	                }
	            }

	            questCount--;
	            
	            System.out.println("<<<<<成功删除任务     "+questId);
	            return true;
	    	}	   
	    }
	    return false;

	}

	/**
	 * Reads an int record count, then each record's fields in a fixed order that must match the
	 * data exactly, since the stream is read sequentially. List fields are ';'-separated strings
	 * turned into byte arrays by Utils.splitBytes, null when empty. On an IOException the records
	 * read so far stay and later slots remain null.
	 */
	private void loadQuests(){
		DataInputStream dis  = new DataInputStream(DBAgameMidlet.instance.getClass().getResourceAsStream(Assets.questDataPath));
		try{
			int count = dis.readInt();
			quests = new Task[count];
			questIds = new short[count];
			for(int i = 0 ; i < quests.length ; i++){			
				questIds[i] = -1;
				Task quest = new Task();
					
				quest.kind = dis.readShort();
				quest.name = dis.readUTF();
				quest.type = dis.readByte();
				quest.flag = dis.readByte();
								
				quest.stepData = Utils.splitBytes(dis.readUTF(),';');
				quest.level = dis.readByte();

				quest.count = dis.readByte();
				quest.startValue = dis.readShort();
				quest.endValue = dis.readShort();
				quest.targetValue = dis.readShort();
				quest.goal = dis.readShort();
				quest.description = dis.readUTF();
				quest.completedText= dis.readUTF();


				quest.rewardExp = dis.readInt();
				quest.rewardGold= dis.readInt();

				quest.rewardItemIds= Utils.splitBytes(dis.readUTF(),';');
				quest.rewardItemCounts= Utils.splitBytes(dis.readUTF(),';');

				quest.rewardEquipIds= Utils.splitBytes(dis.readUTF(),';');
				quest.rewardEquipCounts= Utils.splitBytes(dis.readUTF(),';');
				quest.eventId=dis.readShort();  

				quest.onCompleteEvent=dis.readUTF();
				quests[i] = quest;
			}
		}catch(IOException e){
			e.printStackTrace();
		}
	}
}
