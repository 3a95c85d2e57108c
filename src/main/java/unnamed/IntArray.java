/*
 * Pairs a zero-filled int array with the length it was built with.
 */
package unnamed;

public final class IntArray {
  
  public IntArray( int size ) {
    length = size;
    data = new int[ length ];
  }
  
  public int length;
  
  public int[] data;
}
