package unnamed;

/**
 * Runs one script command; accept returns whether the script moves on to the next command.
 */
public interface CommandHandler
{
    boolean accept(String command);
}
