/*
 * Fixed set of named event kinds in type-safe enum style. Because the constructor is private, the
 * ten public constants are the only instances, so event kinds can be compared by identity with ==.
 * Each constant carries a label, which toString returns.
 */
package unnamed;

public final class EventType {
	public static final EventType ACTION = new EventType("ACTION");
	public static final EventType SELECTION = new EventType("SELECTION");
	public static final EventType VALUE_CHANGED = new EventType("VALUE_CHANGED");
	public static final EventType FOCUS_GAINED = new EventType("FOCUS_GAINED");
	public static final EventType FOCUS_LOST = new EventType("FOCUS_LOST");
	public static final EventType KEY_PRESSED = new EventType("KEY_PRESSED");
	public static final EventType POINTER_DRAGGED = new EventType(
			"POINTER_DRAGGED");
	public static final EventType POINTER_PRESSED = new EventType(
			"POINTER_PRESSED");
	public static final EventType POINTER_RELEASED = new EventType(
			"POINTER_RELEASED");
	public static final EventType VIEW_CLOSING = new EventType("VIEW_CLOSING");
	private String label;

	private EventType(String label) {
		this.label = label;
	}

	public String toString() {
		return this.label;
	}
}
