package unnamed;

/**
 * 事件监听器接口
 */
public interface Listener {

    /**
     * 事件回调
     *
     * @param event 游戏事件对象
     */
    void onEvent( GameEvent event );
}
