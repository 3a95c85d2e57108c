/*
 * Translates platform key codes into game key codes through a fixed table. The sign is dropped
 * first, so -5 and 5 both give 24, and codes not in the table give 0.
 */
package unnamed;

/**
 * 按键映射转换器
 * <p>将 J2ME 平台按键映射为游戏逻辑按键</p>
 */
public class Converter {

    static Converter instance;

    /**
     * 映射物理按键码为游戏逻辑键
     *
     * @param keyCode 平台按键码（负数按绝对值处理）
     * @return 游戏逻辑键码，无映射返回 0
     */
    public static int mapKey( int keyCode )
    {
        // mapCode is static, so this call does not use the instance and still works when instance
        // is null.
        return instance.mapCode( keyCode );
    }

    /**
     * 映射物理按键码为游戏逻辑键
     *
     * @param keyCode 平台按键码（负数按绝对值处理）
     * @return 游戏逻辑键码，无映射返回 0
     */
    protected static int mapCode( int keyCode )
    {
        keyCode = Math.abs( keyCode );
        // 映射表
        switch ( keyCode ){
            case 1:   return 20;
            case 2:   return 21;
            case 3:   return 22;
            case 4:   return 23;
            case 5:   return 24;
            case 6:   return 25;
            case 7:   return 26;
            case 35:  return 12;
            case 42:  return 11;
            case 98:  return 8;
            case 102: return 4;
            case 103: return 5;
            case 104: return 6;
            case 109: return 10;
            case 110: return 9;
            case 114: return 1;
            case 116: return 2;
            case 118: return 7;
            case 121: return 3;
            default:  return 0;
        }
    }
}
