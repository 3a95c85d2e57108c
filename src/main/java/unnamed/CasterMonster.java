package unnamed;

import javax.microedition.lcdui.Graphics;

//a monster that casts an effect at the player and jumps between fixed positions
public final class CasterMonster extends Monster {
	/**
	 * The cast state lives in this animator itself: its x and y hold where the effect was placed,
	 * and its frameIndex holds how far it has played.
	 */
	private Animator caijueEffect = null;
	private Animator jiaodiEffect2 = null;
	// fixed positions the monster moves between
	private static final int [][] sizes = {
					{544, 528},
					{544, 528},					
					{832, 768},
					{544, 768},
					{688, 640}
				};
	
	/**
	 * Row into sizes, or -1 before the first move. The first move always picks row 1.
	 */
	private int currentIndex = -1;
	
	/**
	 * True while the cast effect plays. tryCast sets it and the end of the effect animation clears
	 * it.
	 */
	private boolean active = false;
	
	/**
	 * Counts ticks only while actionType is 2. The monster moves once the count passes 20, and the
	 * count restarts from 0.
	 */
	private int timer = 0;
	
	public CasterMonster(int monsterType, MenuEntry monsterData,
			StageConfig stats, int homeX, int homeY) {
		super(monsterType, monsterData, stats, homeX, homeY);
		
		if(caijueEffect == null){
			caijueEffect = new Animator("caijue_effect", new String []{
					"caijue_effect",
			});
		}
		
		if(jiaodiEffect2 == null){
			jiaodiEffect2 = new Animator("jiaodi", new String []{
					"jiaodi",
			});
		}
	
	}
	
	public final void update() {
        // update animation state
		int ret = this.nextFrame();

		switch(actionType)
		{
		case 0:
		// idle: try to cast once the animation has ended
			if (ret == -1) this.tryCast(); 
		break;
		case 6:
			this.tryCast();
		break;
		case 8:
			if (ret == -1)
			{
				//moves to another of the fixed positions
				if(this.currentIndex == -1 ){
					this.currentIndex = 1;
				}
				else{
					// The draw repeats until it differs from the current row, so each move changes
					// row. Rows 0 and 1 hold the same point, though, so some moves leave the
					// position unchanged.
					int nex = GraphicsUtil.randomIndex(sizes.length, true);
					while(true){
						if(this.currentIndex != nex)break;
						nex = GraphicsUtil.randomIndex(sizes.length, true);
					}
					this.currentIndex = nex;
				}
				this.posX = sizes[ currentIndex ][0] ;
				this.posY = sizes[ currentIndex ][1] ;
				
				startStand();
			}
		break;
		case 2:
		{
			this.timer++;
			this.attack(ret);
			
			//after 20 ticks the monster moves to another position
			if(this.timer > 20){
				this.timer = 0;
				//moves to another of the fixed positions
				if(this.currentIndex == -1 ){
					this.currentIndex = 1;
				}
				else{
					int nex = GraphicsUtil.randomIndex(sizes.length, true);
					while(true){
						if(this.currentIndex != nex)break;
						nex = GraphicsUtil.randomIndex(sizes.length, true);
					}
					this.currentIndex = nex;
				}
				this.posX = sizes[ currentIndex ][0] ;
				this.posY = sizes[ currentIndex ][1] ;
				
				startStand();
			}
		}
		break;
	
		case 3:
		{
			//the monster is dead once the dying animation has ended
			if (ret == -1)
			{
				this.dead = true;
			}
		}
		break;
		}
		
		if(this.active ){
			int capath = this.caijueEffect.nextFrame();
			Animator effect = this.caijueEffect;
			GameActor player = Game.player;
			boolean hit = false;
			// the effect only hurts during frames 11 to 14
			if (effect.frameIndex == 11 || effect.frameIndex == 12
					|| effect.frameIndex == 13 || effect.frameIndex == 14)
			{
				hit = GraphicsUtil.intersects(player.posX - Game.cameraX, player.posY - Game.cameraY,
						player.sprite.frames[player.imageIndex].bodyBox,
						effect.x - Game.cameraX, effect.y - Game.cameraY,
						effect.sprite.frames[effect.imageIndex].attackBox);
			}
			if ( hit )
			{
				if (Game.player.rollCrit())
				{
					Game.player.stun();
					// A crit roll stuns the player and returns early, so tickTimers and the
					// end-of-effect check are skipped on this tick.
					return;
				}
				
				int damage = this.hpValue;
				
				if(this.rollDodge()){
					// A successful rollDodge doubles the damage, which is then scaled by the
					// player's decayedScale as a percent, e.g. 40 doubles to 80, and at scale 50
					// that gives 40.
					damage = (damage << 1);
				}
				
				damage = damage *( Game.player.decayedScale)/ 100;
				int angle = -1;

				int distX = this.posX - Game.player.posX;
				int distY = this.posY - Game.player.posY;
				if (Math.abs(distX) >= Math.abs(distY))
				{
					if (distX >= 0)
					{
						// right
						angle = 6;
					}
					else
					{
						// left
						angle = 7;
					}
				}
				else
				{
					if (distY >= 0)
					{
						// down
						angle = 4;
					}
					else
					{
						// up
						angle = 5;
					}
				}
		
				// Damage that rounds down to 0 is sent as 1.
				Game.player.setAnimation( ((damage == 0)?1:damage), angle, 2);
			}
			// The effect is rewound so the next cast plays from frame 0.
			if( capath == -1 ){
				this.active = false;
				this.caijueEffect.frameIndex = 0;
			}
		}
		
		tickTimers();
		
	}

	private void tryCast()
	{
			if (isPlayerWithin(200 , 200))
			{
				// Within 80 of the player the monster switches to action 8 and jumps away. Casting
				// only happens between 80 and 200.
				if(isPlayerWithin( 80 , 80 ) ){
					this.frameIndex2 = 32;
					this.actionType = 8;
					this.nextActionType = 8;
					playAnimation(this.frameIndex2);
					return;
				}
								
				// Only one cast at a time. The effect is placed at a random offset from where the
				// player stands now, so the player can walk out of it.
				if( !this.active ){
					switch(this.direction){
					case 4:
						this.frameIndex2 = 24;
					break;
					case 5:
						this.frameIndex2 = 25;
					break;
					case 6:
						this.frameIndex2 = 26;
					break;
					case 7:
						this.frameIndex2 = 27;
					break;	
					}
					
					this.actionType = 6;
					this.nextActionType = 5;
					playAnimation( this.frameIndex2) ;
					
					//places the cast effect near the player
					caijueEffect.x = Game.player.posX + GraphicsUtil.randomIndex(16,false);
					caijueEffect.y = Game.player.posY + GraphicsUtil.randomIndex(16,false);
					this.active = true;
				}
				
			}
			else
			{
				startStand();
			}
		
	}
		
	//checks whether the player is within the given distance of the monster
	private boolean isPlayerWithin(int rangeX, int rangeY)
	{
		int dx = Game.player.posX + Game.player.width / 2;
		int dy = Game.player.posY + Game.player.height / 2;
		if (Math.abs((this.posX + this.width / 2) - dx) <= rangeX &&
			Math.abs((this.posY + this.height / 2) - dy) <= rangeY)
		{
			// A player in actionType 3 never counts as in range.
			if (Game.player.actionType != 3)
			{
				return true;
			}
		}
		return false;
	}
	
	// draws the monster and, while casting, its effect
	public final void render(Graphics g)
	{
		super.render(g);
		if (this.active)
		{
			this.caijueEffect.draw(g, this.caijueEffect.x - Game.cameraX
					, this.caijueEffect.y - Game.cameraY);
		}
	}
	
	//resets the caster monster
	public final void reset()
	{
		super.reset();
		
		this.caijueEffect = null;
		this.jiaodiEffect2 = null;
	}
	
}
