/*
 * Holds shared resource settings as static fields: path prefixes, file extensions, data table
 * names, the background music list, image names and a table pairing display strings with resource
 * keys. The cache field is a shared Hashtable, and clearCache empties it.
 */
package unnamed;

import java.util.Hashtable;

public class ResourceConfig {
    /**
     * Raw Hashtable, so entries are untyped and callers must cast them.
     */
    public static Hashtable cache = new Hashtable();
    /**
     * actionPath and pngPath end with a slash, but mapPath and scriptPath do not, so a name added
     * to those two needs its own separator.
     */
    public static String actionPath = "/action/";
    public static String pngPath = "/png/";
    public static String mapPath = "/map";
    public static String scriptPath = "/script";
    public static String pFileExt = ".p";
    public static String pngExt = ".png";
    public static String mapExt = ".m";
    public static String actionExt = ".a";
    public static String animExt = ".an";
    /**
     * All data tables sit at the root path and use the .tbd extension.
     */
    public static String npcData = "/npc.tbd";
    public static String enemyData = "/enemy.tbd";
    public static String scriptData = "/script.tbd";
    public static String missionData = "/mission.tbd";
    public static String recoverData = "/recover.tbd";
    public static String equipData = "/equip.tbd";
    public static String skillData = "/skill.tbd";
    /**
     * The final modifier fixes only the array reference; its elements can still be changed.
     */
    public static final String[] bgmFiles = new String[]{"main.mid", "fyl.mid", "mj.mid", "ml3.mid", "mld3.mid", "omecd.mid", "omecd2.mid", "omecdn.mid", "sj.mid", "xd.mid", "xs.mid", "mapmove.mid"};
    /**
     * Image names are given without an extension, and their order sets the index each name has.
     */
    public static String[] imageNames = new String[]{"loading", "handle", "handleBack", "act", "head", "next1", "uikuang", "dropHp", "number1", "zi",
            "hp", "mp", "menu_01", "menu_02", "menu_03", "menu_04", "menu_05", "recover_icon", "weapon_icon", "clothes_icon", "headgear_icon", "gem_icon",
            "shoes_icon", "menubg", "menu_3", "menu_1", "menu_2", "blackScreen", "chooseOK", "musicSet", "helpnext", "hand", "save", "start", "logo",
            "menu_set_kuang", "menu_06", "skip", "skillicon", "skill_icon", "miss", "exp", "ui", "h_red", "h_bule", "h_greed", "arrow_up", "xuanxiang",
            "logo_2"};
    public static String heroFace = "hero_face";
    /**
     * Each row holds an escaped display string in column 0 and a key ending in "_name" in column
     * 1.
     */
    public static String[][] nameTable = new String[][]{{"\u827e\u4f26\u6751\u957f", "ailun_name"}, {"\u7231\u4e3d\u4e1d", "alisi_name"}, {"\u6b66\u5668\u5546", "armsman_name"}, {"\u795e\u738b", "godking_name"}, {"\u6742\u8d27\u5546", "itemman_name"}, {"\u51ef\u529b", "kaili_name"}, {"\u79d1\u70c8", "kelie_name"}, {"\u5c0f\u5b69", "kid_name"}, {"\u56fd\u738b", "king_name"}, {"\u9732\u897f\u83f2\u5c14", "luxifa_name"}, {"\u9ed1\u8863\u4eba", "maninblack_name"}, {"\u58eb\u5175", "soldier_name"}, {"\u6cbb\u7597\u5e08", "treatman_name"}, {"\u667a\u6167\u4e4b\u6811", "tree_name"}, {"\u9b54\u65cf\u5929\u4f7f", "darkangle_name"}, {"\u796d\u7940", "jisi_name"}, {"\u9732\u897f", "luxi_name"}, {"\u8001\u5934", "oldman_name"}, {"\u4fee\u5973", "sister_name"}};

    public static void clearCache() {
        cache.clear();
    }
}
