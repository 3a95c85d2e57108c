/*
 * Plain record of an actor template's id, texts, options and kind.
 */
package unnamed;

public class ActorTemplate {
    public short id;
    public String title;
    public String body;
    public String[] options;
    public byte kind;
}
