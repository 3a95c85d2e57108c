package unnamed;

/**
 * Event handed to a Listener. Component.dispatch passes none yet, so it carries no data.
 */
public class GameEvent {
}
