/*
 * Drives an enemy actor. Each update advances the animation, then branches on actionType: it
 * wanders or chases the player through findTarget and setMoveDelta, strikes the first colliding
 * actor, checks its health through attack, or, at the end of the dying animation, pays gold, rolls
 * drops and returns to its spawn point. setAnimation is the path by which damage comes in: it
 * queues each value into three hurt slots, which render draws as rising numbers and tickTimers
 * counts down. hitCount is current health and missCount is the maximum; updateStats sets both from
 * the stage config in grid, and the health bar and isActive's reset rely on that pair.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Monster extends GameActor {

	public Monster(int monsterType, MenuEntry monsterData,
			StageConfig stats, int homeX, int homeY) {
		super(monsterType, monsterData, homeX, homeY, (byte) 5);
		
		this.homeX = homeX;
		this.homeY = homeY;
		
		this.grid = stats;
		this.spec = monsterData;
		
		// Clears every stat bonus, so updateStats starts from base values alone.
		for (int i = 0; i < this.statValues .length; i++)
		{
			this.statValues[i] = 0;
		}
		
		// elite monsters move faster and show a ground effect
		moveSpeed = 3;
		// isElite reads grid, so this check must come after grid is assigned above.
		if (isElite())
		{
			bodyEffect = jiaodiEffect;
			moveSpeed = 5;
		}
		
	}
	
	// the spawning points
	private int homeX = 0;
	private int homeY = 0;

	/**
	 * One Animator object shared by all Monster instances, so any frame state it keeps is common
	 * to them.
	 */
	private static Animator hitEffect = new Animator("daji_effect",
			new String []{
					"daji_effect"
	});
	
	private static Animator jiaodiEffect = new Animator("jiaodi",
			new String [] {
					"jiaodi"
	});
	
	/**
	 * Elite stages are those with stageId 131 to 152 or 157 to 171.
	 */
	private boolean isElite()
	{
		switch (this.grid.stageId)
		{
		case 133:
		case 134:
		case 135:
		case 136:
		case 137:
		case 138:
		case 139:
		case 140:
		case 141:
		case 142:
		case 143:
		case 144:
		case 145:
		case 146:
		case 147:
		case 148:
		case 149:
		case 150:
		case 151:
		case 152:
		case 132:
		case 131:
		case 160:
		case 159:
		case 158:
		case 157:
		case 163:
		case 162:
		case 161:
		case 166:
		case 165:
		case 164:
		case 169:
		case 168:
		case 167:
		case 171:
		case 170:
		return true;
		default:
		return false;
		}
	}

	// hit effect shown on the monster and its offset
	private Animator effect;
	private int effectX = 0;
	private int effectY = 0;

	//applies a hit: shows the hit effect, pushes the monster back,
	//queues the damage number and subtracts the damage
	@Override
	public final void setAnimation(int damageValue, int direction, int pathId) {
		
		// While actionType is 4 or invincibility ticks remain, a hit is ignored entirely: there is
		// no push, no queued number and no health loss.
		if (this.actionType == 4 || this.invincibleTicks > 0)
		{
			return;
		}

		// The hit effect is attached on the first hit and centred on the body, e.g. width 40 and
		// effect width 20 give effectX 10; tickTimers detaches it when its animation ends, so a
		// later hit attaches it again.
		if (this.effect == null)
		{
			this.effect = hitEffect;
			this.effectX = (this.width - hitEffect.width ) / 2;
			this.effectY = (this.height -hitEffect.height)/2;
		}
		
		this.moveByDirection(direction, pathId);

		// Older entries shift down before slot 0 is written, oldest first, so nothing is
		// overwritten before it is copied; the previous slot 2 entry is dropped.
		if (this.hurtTimers[1] > 0)
		{
			this.hurtTimers[2] = this.hurtTimers[1];
			this.hurtValues[2] = this.hurtValues[1];
		}
		if (this.hurtTimers[0] > 0)
		{
			this.hurtTimers[1] = this.hurtTimers[0];
			this.hurtValues[1] = this.hurtValues[0];
		}
		// render raises a number 5 pixels for each tick elapsed, so timer 5 draws at numberY and
		// timer 1 draws 20 pixels above it.
		this.hurtTimers[0] = 5;
		this.hurtValues[0] = damageValue;

		//moves the value to the top of the monster bounding box
		this.numberY = this.sprite.frames[this.imageIndex].bounds.top - 20;		

		// Health can go below zero here; attack clamps it to 0.
		this.hitCount -= damageValue;
	}
	
	/**
	 * Parallel to hurtValues, with slot 0 the newest; a slot is drawn while its timer is positive.
	 */
	private int [] hurtTimers = new int []{0, 0, 0};
	private int numberY;
	private int [] hurtValues = new int []{0 , 0, 0};
		
	private Animator bodyEffect = null;
	
	//recomputes the monster's stats
	public final void updateStats()
	{
		for (int i = 0; i < level; i++)
		{
			// hitCount and missCount both start at getOriginX plus (base hp + bonus) times
			// slotTypes[0], so the monster begins at full health.
			this.attackFrames[ 0 ] = (short) getMaxHp();
			this.attackFrames[ 1 ] = (short) getMaxMp();
			this.attackFrames[ 2 ] = (short) getMaxSp();

			this.missCount = getOriginX();
			this.missCount += (this.attackFrames[ 0 ] +
								this.statValues[ 0 ]) *
										this.grid.slotTypes[ 0 ];
			
			this.hitCount = this.missCount;

			// Each divisor is checked to be positive first, so a zero config entry contributes 0
			// instead of dividing by zero; e.g. attackFrames[0] 100 with slotTypes[1] 4 gives 25.
			int maxAttack = ((this.grid.slotTypes[ 1 ]>0)? ((this.attackFrames[ 0 ] +
										this.statValues[ 0 ])/this.grid.slotTypes[ 1 ]):0) +
											((this.grid.rewardIds[ 0 ] > 0)?((this.attackFrames[ 1 ] +
											this.statValues[ 1 ])/this.grid.rewardIds[ 0 ]):0);
			
			int maxDefence =(this.grid.rewardIds[ 1 ] > 0)? ((this.attackFrames[ 1 ] +
											this.statValues[ 1 ])/this.grid.rewardIds[ 1 ]):0;
											
			int speed = ((this.grid.rewardIds[ 2 ] > 0)?((this.attackFrames[ 1 ] +
											this.statValues[ 1 ])/this.grid.rewardIds[ 2 ]):0);
											
			int luck  = (this.grid.rewardCounts[ 1 ] > 0)?(this.attackFrames[2]/this.grid.rewardCounts[ 1 ]):0;
			
			this.hpValue = (short) ( maxAttack +  luck +this.grid.goldReward + this.statValues[ 5 ]);
			
			this.mpValue = (short) ( speed + this.grid.speed + this.statValues[ 4 ]);

			this.critChance = (byte)( this.grid.level + this.statValues[ 6 ]);
			this.dodgeChance = (byte)( maxDefence+ this.grid.kindCode + this.statValues[ 3 ]);
			this.setDecayLevel(this.mpValue);
		}
	
	}

	/**
	 * Returns visibility unchanged, but first restores an invisible monster to full health and
	 * alive when it misses a rectangle that starts 25 pixels above and left of the camera and is
	 * 25 pixels larger than the screen; stage 152 is exempt.
	 */
	public final boolean isActive()
	{
		boolean wasVisible = isVisible();
		// resets monsters that have left the visible area
		if (!wasVisible && !intersects(Game.cameraX - 25, Game.cameraY - 25,
				Game.screenWidth + 25, Game.screenHeight + 25))
		{
			if(this.grid.stageId != 152)
			{
				this.effect = null;
				this.hitCount = this.missCount;
				this.dead = false;
				this.nextActionType = 0;
				setQueuedDirection(this.direction);
			}
		}		

		return wasVisible;
	}
	
	public void render(Graphics g) {
		int drawX = this.posX - Game.cameraX;
		int drawY = this.posY - Game.cameraY;		

		if (this.bodyEffect != null && !dead)
		{
			this.bodyEffect.nextFrame();
			this.bodyEffect.draw(g, drawX, drawY - this.height);
		}

		drawAt(g, drawX, drawY);
		
		// health bar centred above the monster
		int barX = drawX + (this.width - 30) / 2;
		int barY = drawY + this.sprite.frames[this.imageIndex].bounds.top - 6;

		if (this.missCount != 0 && !this.dead)
		{
			int localColor = g.getColor();
			g.setColor(0x000000);
			g.drawRect(barX, barY, 30, 6);
			g.setColor(0xff0000);
			// Multiplying before dividing keeps integer precision, e.g. 29 * 50 / 100 = 14; the
			// missCount check above guards the division.
			g.fillRect(barX + 1, barY + 1, 29 * this.hitCount / this.missCount, 5);
			g.setColor(localColor);
		}

		
		// damage values per hit & effects
		if (!this.dead)
		{
			if (this.effect != null && this.actionType != 3)
			{
				this.effect.draw(g, drawX + this.effectX, drawY + this.effectY);
			}
			//hurt timers
			for (int i = this.hurtTimers.length - 1; i >= 0; --i)
			{
				if (this.hurtTimers[i] > 0 && this.hurtValues[i] > 0)
				{
					// The glyph image is split into 11 equal-width characters.
					int charWidth = GameScreen.getInstance().iconImage.getWidth() / 11;
					Image img = GameScreen.getInstance().iconImage;
					
					String text = "/" + hurtValues[i];

					GraphicsUtil.drawImageGlyphs(g, img, text, 
							drawX + (this.width - charWidth * text.length()) / 2,
							drawY + this.numberY - (5 - this.hurtTimers[i]) * 5, charWidth, 0);
				}
			}
			
			//draw stun stars
			if (this.stunTicks > 0)
			{
				// position: -3 to maintain in correct position (image pressed against the head)
				int stunX = drawX + (this.width >> 1) - Game.damageImage.getWidth() / 2;
				// Adding stunTicks lowers the stars one pixel per remaining tick, so they rise as
				// the stun wears off.
				int stunY = drawY + this.sprite.frames[0].bounds.top - Game.damageImage.getHeight() - 3 + this.stunTicks;
				g.drawImage(Game.damageImage, stunX, stunY, 0);
			}

		}
		
	}

	
	public void update() {
		// update animation state

		int ret = this.nextFrame();

		// A ret of -1 marks the end of the current animation, which several cases below test.
		updateState(ret);

		switch (actionType) {
		case 0:
			if (ret == -1)
			{
				 findTarget();
			}			
			break;
		case 1:

			// Directions 4 to 7 step up, down, left and right by moveSpeed; these are the same
			// codes that setMoveDelta and findTarget request.
			switch(this.direction){
			case 4:
				tryMove( 0, -this.moveSpeed);
			break;
			case 5:
				tryMove( 0, this.moveSpeed);
			break;
			case 6:
				tryMove( -this.moveSpeed, 0);
			break;
			case 7:
				tryMove( this.moveSpeed, 0);
			break;
			}
			
			if (ret == -1)
			{
				 findTarget();
			}
			
			break;
		case 5:
			  {
				 // While the player's centre is in range, only the first colliding non-dying actor
				 // of spriteType 0 is handled before the loop breaks; out of range, the monster
				 // picks a new target.
				 if ( isInAttackRange(Game.player.posX + Game.player.width / 2,
							Game.player.posY + Game.player.height / 2) )
				 {						
					 
					 for (int i = 0; i < Game.getInstance().actorCount; i++)
					{
						GameActor a = (GameActor) Game.getInstance().actors[i];
						if (a != this && a.spriteType == 0)
						{
							if( a.actionType == 3 )continue;
							if( !isCollidingWith(a) )continue;
								
								//the first actor hit takes the damage
								if (a.rollCrit())
								{
									a.stun();
									break;
								}
								int damage = this.hpValue;
								damage += this.grid.stepTargets[0];
								
								// rollDodge on the attacker doubles damage, and the result is
								// scaled by the target's decayedScale percent, e.g. 30 doubled to
								// 60 at 50 percent gives 30.
								if(this.rollDodge()){
									damage = (damage << 1);
								}
								
								damage = damage *( a.decayedScale)/ 100;
								// A computed 0 is sent as 1, so every landed hit deals at least 1.
								a.setAnimation( ((damage == 0)?1:damage),
										(this.direction),
										1);
								break;
							}
						}
				 }
				 else
				 {
					 findTarget();
				 }
				 break;
			 }
		case 2:
			
			attack(ret);
			break;

		case 3: // dying
			if (ret == -1) 
			{
				//after animation terminates, drop loot (if any)
				this.dead = true;
				
				Inventory inv = Inventory.getInstance();
				int gained = GraphicsUtil.randomInRange(10, 100);
				inv.gold += gained;
				GameScreen.getInstance().addMessage("获得金钱：" + gained);
				// Gold is capped only after the gain is added.
				if(inv.gold > 999999){
					inv.gold = 999999;
				}
				// Base chance 10 and 2 items, raised for difficulty 1 to 3; elites override both
				// with 100 and 5.
				int drop_chance = 10;
				int drop_count = 2;
				switch(Game.getInstance().difficulty)
				{
				case 1:
					drop_chance += 20;
					drop_count = 3;
				break;
				case 2:
					drop_chance += 30;
					drop_count = 5;
					break;
				case 3:
					drop_chance += 50;
					drop_count = 8;
					break;
				}
				
				if (this.isElite())
				{
					drop_chance = 100;
					drop_count = 5;
				}
				
				int p = GraphicsUtil.randomIndex(100, true);
				if( p <= drop_chance ) {
					// The experience range grows with level, e.g. level 3 gives 55 to 350.
					int monexp = GraphicsUtil.randomInRange(this.level * 10 + 25, this.level * 100 + 50);
					int[] drops = Inventory.getInstance().rollMedicineDrop(this.level, drop_count);
					int[] equip = null;
					if (this.isElite())
					{
						equip = Inventory.getInstance().rollEquipmentDrop(this.level);
					}
					// Slot 0 holds medicine, slot 1 holds equipment for elites or null otherwise,
					// and slots 2 and 3 stay null.
					int[][] ids = new int[4][];
					ids[0] = drops;
					ids[1] = equip;
					
					ids[2] = null;
					ids[3] = null;
					
					Game.getInstance().dropLoot(this.typeId, this.posX, this.posY,
							monexp,
							ids);
					
				}
				
				//returns to the spawn point
				
				this.posX = this.homeX;
				// isActive later clears dead and restores health while the monster is off screen,
				// so it comes back at its spawn point.
				this.posY = this.homeY;
			}
			break;
		}

		this.tickTimers();
	}

	public final void tickTimers()
	{
		int result;
		
		// The hit effect is detached once tick(0) returns -1.
		if (this.effect != null && (result = this.effect.tick(0)) == -1) 
		{
			this.effect = null;
		}
		
		for (int i = 0; i < this.hurtTimers.length; ++i) 
		{
			if (this.hurtTimers[i] > 0) 
			{
				this.hurtTimers[i] -= 1;
			}
		}
		// Decrements every tick and is then clamped, so the counter never goes below 0.
		this.invincibleTicks -= 1;
		if (this.invincibleTicks < 0) 
		{
			this.invincibleTicks = 0;
		}
		
		if (this.stunTicks > 0)
		{
			this.stunTicks -= 1;
		}
	}
	
	public final void attack(int ret)
	{
		// At 0 or less, health is clamped to 0 before startAttack and an effect spawned at the
		// screen position; otherwise stand resumes when the animation ends.
		if ( this.hitCount <= 0 )
		{
				this.hitCount = 0;
				startAttack();
				Game.getInstance().spawnEffectAt(this.posX - Game.cameraX, this.posY - Game.cameraY);
		}
		else
		{
			if (ret == -1) 
			{
				startStand();
			}
		}
	}
	
	public final int calcMaxHp()
	{
		// Compounds 4 percent per level above 1, scales by mapIndex percent, adds 10 and
		// multiplies by 1.5; e.g. level 2 and mapIndex 100 give 108, then 118, then 177.
		int a = 104;
		for (int i = 1; i < level; i++)
		{
			a = a * 104 / 100;
		}
		a = 10 + a * grid.mapIndex / 100;
		return a * 3 / 2;
	}
	
	private boolean isInAttackRange(int x, int y)
	{
		// The range is a square of half-size stepParams[0] around the monster's centre; a player
		// in actionType 3 is never in range.
		if (Math.abs((this.posX + this.width / 2) - x) <= this.grid.stepParams[0] &&
				Math.abs((this.posY + this.height / 2) - y) <= this.grid.stepParams[0])
		{
			if (Game.player.actionType != 3)
			{
				return true;
			}
		}
		
		return false;
	}

	//finds the player on the screen via distance (ignoring obstacles)
	private boolean findTarget() {

		int dx = Game.player.posX + Game.player.width / 2;
		int dy = Game.player.posY + Game.player.height / 2;
		// The monster chases when the player's centre is within dropChance on both axes; inside
		// attack range it also queues state 5.
		boolean stanced = (Math.abs((this.posX + this.width / 2) - dx) <= this.grid.dropChance 
		&& 	Math.abs((this.posY + this.height / 2) - dy) <= this.grid.dropChance);

		if (stanced)
		{
			if (isInAttackRange(Game.player.posX + Game.player.width / 2,
						Game.player.posY + Game.player.height / 2))
			{
				if (Game.player.actionType != 3)
				{
					setMoveDelta(Game.player.posX, Game.player.posY);
					this.nextActionType = 5;
				}
			}
			else
			{
				setMoveDelta(Game.player.posX, Game.player.posY);
			}
			return true;
		}
		
		//using dropRange as a deciding factor for returning to spawn range
		if (Math.abs(posX - this.homeX) <= this.grid.dropRange &&
				Math.abs(posY - this.homeY) <= this.grid.dropRange)
		{
			switch (GraphicsUtil.randomIndex(4, true))
			{
			case 0:
				requestState((byte) 4, (byte) 1);
				break;
			case 1:
				requestState((byte) 5, (byte) 1);
				break;
			case 2:
				requestState((byte) 6, (byte) 1);
				break;
			case 3:
				requestState((byte) 7, (byte) 1);
				break;
			}
		}
		else
		{
			setMoveDelta(this.homeX, this.homeY);
		}

		return false;
	}
	
	// turns toward the target along the axis with the larger distance
	private void setMoveDelta(int targetX, int targetY)
	{
			int dx = this.posX - targetX;
			int dy = this.posY - targetY;
			// Equal distances choose the horizontal axis; e.g. dx -10 and dy 5 request direction
			// 7.
			if (Math.abs(dx) >= Math.abs(dy))
			{
				if (dx >= 0)
				{
					requestState((byte) 6, (byte) 1);
				}
				else 
				{
					requestState((byte) 7, (byte) 1);
				}
			}
			else
			{
				if (dy >= 0)
				{
					requestState((byte) 4, (byte) 1);
				}
				else
				{
					requestState((byte) 5, (byte) 1);
				}
			}
	}

}
