package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Every static member forwards to the engine field, which only the constructor sets, so a Camera
 * must be built before any of them is called.
 */
public final class Camera {

	public static int tileSize = 80;

	// engine instance that all calls are forwarded to
	public static GameController engine;
	
	public Camera(int screenWidth, int screenHeight){
		
		engine = GameController.getInstance();
		engine.initialize( screenWidth, screenHeight );
	}
	
	public static void setPosition( int x, int y ){
		engine.onPointerPressed( x, y );
	}

	public static void moveBy( int x, int y ){
		engine.onPointerReleased( x, y );
	}

	public static void setScale( int keyCode ){
		engine.onKeyPressed(keyCode);
	}

	public static void setAlpha( int keyCode ){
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
