package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 游戏入口和视图容器
 * <p>
 * 模块交互: view=GameController单例（所有操作委托给GameController）
 * </p>
 */
public class GameMain {

    /** 游戏视图单例 */
    public static GameController view;

    /** 运行标志 */
    public static boolean active;
    public static int frame;
    public static int interval = 80;

    public GameMain(int screenWidth, int screenHeight) {
        active = true;
        init(screenWidth, screenHeight);
    }

    /**
     * onPointerPressed, onPointerReleased and onPointerDragged forward to the pointer press,
     * release and drag handlers respectively.
     */
    public void onPointerPressed(int x, int y) {
        view.onPointerPressed(x, y);
    }

    public void onPointerReleased(int x, int y) {
        view.onPointerReleased(x, y);
    }

    public void onPointerDragged(int x, int y) {
        view.onPointerDragged(x, y);
    }

    public void onKeyPressed(int key) {
        view.onKeyPressed(key);
    }

    public void onKeyReleased(int key) {
        view.onKeyReleased(key);
    }

    /**
     * 设置游戏屏幕尺寸并初始化视图
     *
     * @param screenWidth  宽
     * @param screenHeight 高
     */
    public void init(int screenWidth, int screenHeight) {
        // The controller is a singleton, so every GameMain shares it and each init()
        // re-initializes it.
        view = GameController.getInstance();
        view.initialize(screenWidth, screenHeight);
    }

    /** 更新一帧, 返回控制器的结果 */
    public boolean update() {
        // Each call advances one frame, so calling it twice per loop runs two updates.
        return view.update();
    }

    public void pause() {
        view.pause();
    }

    public void render(Graphics g) {
        view.render(g);
    }
}
