/*
 * Declares a final BasicActor subtype that adds no members of its own.
 */
package unnamed;

public final class SplashScreen extends BasicActor {    
}
