package unnamed;

/**
 * 整数标记序列
 *
 * <p>定长整数数组及一个标志位。</p>
 */
public class Sequence {

    /** 序列长度 (= 数组大小) */
    public int size;
    /** 标记数组 */
    public int[] frameIds;
    /** 标志位, 初始为 false */
    public boolean dirty;

    public Sequence( int size )
    {
        this.size = size;
        // The array length equals size only at construction; reassigning either field breaks that.
        this.frameIds = new int[size];
        this.dirty = false;
    }
}
