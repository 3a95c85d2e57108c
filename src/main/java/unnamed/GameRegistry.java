package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Every static member forwards to the engine field, which only the constructor sets, so a GameRegistry
 * must be built before any of them is called.
 */
public final class GameRegistry {

	public static int frameTime = 80;

	// engine instance that all calls are forwarded to
	public static GameController engine;
	
	public GameRegistry(int screenWidth, int screenHeight){
		
		engine = GameController.getInstance();
		engine.initialize( screenWidth, screenHeight );
	}
	
	public static void pointerPressed( int x, int y ){
		engine.onPointerPressed( x, y );
	}

	public static void pointerReleased( int x, int y ){
		engine.onPointerReleased( x, y );
	}

	public static void keyPressed( int keyCode ){
		engine.onKeyPressed(keyCode);
	}

	public static void keyReleased( int keyCode ){
		engine.onKeyReleased(keyCode);
	}

	public static boolean isRunning(){
		
	    // Passes through the engine's update result unchanged.
	    return engine.update();
	}
	
	public static void draw( Graphics g )
	{
		engine.render(g);
	}
}
