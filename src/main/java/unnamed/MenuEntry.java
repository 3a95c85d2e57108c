/*
 * Plain holder for one menu row's text, mode, choices and index.
 */
package unnamed;

public final class MenuEntry {
	
	public String label;
	
	public String hint;
	
	public byte mode;
	
	public String[] choices;
	
	public short index;

}
