/*
 * Boots the game as a MIDlet. The first startApp takes the Display, builds a GameLoopCanvas on it,
 * shows it and starts its thread. pauseApp forwards to the canvas's hideNotify. exit stops music,
 * can hand a fixed web address to the platform, then ends the MIDlet and clears the static
 * instance.
 */
package com.selveto;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameController;
import unnamed.GameLoopCanvas;

public class DBAgameMidlet extends MIDlet {
	public static DBAgameMidlet instance;
	public boolean bRunning;//标志是否已开始执行
	GameLoopCanvas canvas;
	public static Display display;
	public DBAgameMidlet() {
		instance = this;
	}
	public static String getProperty(String property) {
		return property;
	}
	protected void startApp() {
		// startApp is called again on every resume, so this guard keeps a second canvas and loop
		// thread from being built.
		if (!bRunning) {
			bRunning = true;
			display = Display.getDisplay(this);
			canvas = new GameLoopCanvas(display);
			display.setCurrent(canvas);
			canvas.startThread();
		}
	}
	protected void pauseApp() {
		canvas.hideNotify();
	}
	protected void destroyApp(boolean unconditional) {
	}
	public void exit(boolean openWapPage) {
		try {
			GameController.getInstance().stopMusic();
			if (openWapPage)
				openWap();
			instance.destroyApp(true);
			instance.notifyDestroyed();
			instance = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void openWap() {
		try {
			String url = "http://g.10086.cn/gamecms/go/jpgd?cpId=YOUR_CP_ID&contentID=YOUR_CONTENT_ID";
			platformRequest(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
