package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class ScriptRunner {
    public int state;
    private String[] lines; // 脚本指令行

    public static String currentScript = null;

    private int scriptPos; // 当前执行位置
    private String[] keys; // 内建变量名
    private int[] values; // 内建变量值
    private int count; // 内建变量数量

    private static final ScriptRunner instance = new ScriptRunner();
    private CommandHandler handler; // 脚本指令处理器

    private ScriptRunner() {
        load();
    }

    public static ScriptRunner getInstance() {
        return instance;
    }

    public void setHandler(CommandHandler handler) {
        if (this.handler == null) {
            this.handler = handler;
            init();
        }
    }

    private void load() {

        DataInputStream in = null;
        try {
            // 加载内建变量
            in = new DataInputStream(
                    getClass().getResourceAsStream(ResourceConfig.scriptData));
            count = in.readInt();
            keys = new String[count];
            values = new int[count];
            for (int i = 0; i < count; i++) {
                keys[i] = in.readUTF();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                    in = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void reset() {
        if (keys == null || values == null) {
            load();
            clearLines();
        } else {
            for (int i = 0; i < count; i++) {
                values[i] = 0;
            }
        }
    }

    /**
     * 初始化变量并执行脚本直至结束
     */
    private void init() {
        lines = new String[250];
        for (int i = 0; i < values.length; i++) {
            values[i] = 0;
        }
        state = 3;
        while (state != 5) {
            step();
        }
    }

    /**
     * 清空脚本指令表
     */
    private void clearLines() {
        if (lines == null) {
            lines = new String[250];
        }
        for (int i = 0; i < lines.length; i++) {
            lines[i] = null;
        }
    }

    private void addLine(String line) {
        for (int i = 0; i < lines.length; i++) {
            if (lines[i] == null) {
                lines[i] = line;
                break;
            }
        }
    }

    public int getPos() {
        return scriptPos;
    }

    public int countLines() {
        int n = 0;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i] == null) {
                break;
            }
            n++;
        }
        return n;
    }

    /**
     * 加载脚本文件
     * 
     * @param filename 脚本文件名
     */
    public boolean loadScript(String filename) {
        state = 4;
        if (filename == null)
            return false;
        if (filename.trim().length() <= 0)
            return false;
        currentScript = filename;
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream(
                "/script/"
                        + filename));
        System.out.println("加载脚本     /script/" + filename);
        clearLines();
        try {
            while (true) {
                addLine(in.readUTF());
            }
        } catch (EOFException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            in.close();
            in = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        scriptPos = 0;
        state = 3;
        return true;
    }

    /**
     * 执行脚本指令
     */
    public boolean step() {
        if (state == 3) {
            if (scriptPos < countLines()) {
                if (execute(lines[scriptPos])) {
                    scriptPos++;
                }
                return true;
            }
            // 脚本事件结束
            state = 5;
            clearLines();
            GameUtil.reset();
        }
        return false;
    }

    /**
     *
     * @param script 指令
     * @return 是否推进脚本执行指针
     */
    private boolean execute(String script) {
        if (script.charAt(script.length() - 1) == ':') {
            return true;
        }
        switch (script.charAt(0)) {
            case '\u0000':
                executeLabel(script);
                return true;
            case '\u0002': {
                jumpToEnd();
                break;
            }
            case '\u0003': {
                executeAssign(script);
                return true;
            }
            default:
                return handler.accept(script);
        }
        return true;
    }

    /**
     * 处理跳转
     */
    private void executeLabel(String gotoLabel) {
        int label = getIntArg(gotoLabel, 2);
        boolean condition = evalExpression(getArg(gotoLabel, 1));
        if (!condition) {
            for (int i = scriptPos; i < countLines(); i++) {
                String line = lines[i];
                if ((label == 0 && line.compareTo(String.valueOf('\u0001'))
                        == 0) || (label > 0 && line.compareTo(String.valueOf(
                        '\u0001')
                        + label) == 0)) {
                    break;
                } else {
                    scriptPos++;
                }

            }
        }
    }

    private void jumpToEnd() {
        // 跳至脚本结束
        scriptPos = countLines();
    }

    private void executeAssign(String gotoAssign) {
        String[] op = {"+", "-", "*", "/", "%"};
        String s1 = gotoAssign.substring(1, gotoAssign.length()).trim();
        int marker;
        String varName = splitArg(s1, 1, "=");
        marker = indexOfName(varName);

        int a1 = s1.indexOf('=');
        int pos = 0;
        int code = -1;
        for (int j = 0; j < op.length; j++) {
            pos = s1.indexOf(op[j]);
            if (pos >= 0) {
                code = j;
                break;
            }
        }
        if (code >= 0) {
            String op1 = s1.substring(a1 + 1, pos).trim();
            String op2 = s1.substring(pos + 1, s1.length()).trim();
            int leftValue = 0;
            int rightValue = 0;

            leftValue = getValue(op1);
            if (leftValue == 0) {
                leftValue = parseInt(op1);
            }

            rightValue = getValue(op2);
            if (rightValue == 0) {
                rightValue = parseInt(op2);
            }

            int result = 0;
            switch (code) {
                case 0:
                    result = leftValue + rightValue;
                    break;
                case 1:
                    result = leftValue - rightValue;
                    break;
                case 2:
                    result = leftValue * rightValue;
                    break;
                case 3:
                    if (rightValue == 0) {
                        result = 0;
                    } else {
                        result = leftValue / rightValue;
                    }
                    break;
                case 4:
                    result = rightValue == 0 ? 0 : leftValue % rightValue;
                    break;
            }
            setValue(keys[marker], result);
        } else {
            String s2 = s1.substring(a1 + 1, s1.length()).trim();
            int marker2 = indexOfName(s2);
            if (marker2 >= 0) {
                setValue(keys[marker], getValue(s2));
            } else {
                setValue(keys[marker], parseInt(s2));
            }
        }
    }

    private boolean evalCondition(String condition) {
        int v1 = 0;
        int v2 = 0;
        String s1 = "";
        String s2 = "";
        int pos = 0;
        int code = 0;
        String[] logop = {"<", "=", ">", "!", "]", "["};
        for (int j = 0; j < logop.length; j++) {
            pos = condition.indexOf(logop[j]);
            if (pos >= 0) {
                code = j;
                break;
            }
        }
        if (pos < 0) {
            return false;
        }
        v1 = getValue(condition.substring(0, pos));

        s2 = condition.substring(pos + 1, condition.length());
        v2 = getValue(s2);
        if (getValue(s2) == 0) {
            v2 = parseInt(condition.substring(pos + 1, condition.length()));
        }
        if (pos >= 0) {
            switch (code) {
                case 0:
                    return v1 < v2;
                case 1:
                    return v1 == v2;
                case 2:
                    return v1 > v2;
                case 3:
                    return v1 != v2;
                case 4:
                    return v1 >= v2;
                case 5:
                    return v1 <= v2;
            }
        } else {
            return false;
        }
        return true;
    }

    private boolean evalExpression(String expression) {
        int andPos = expression.indexOf("&&");
        int orPos = expression.indexOf("||");
        String left = "";
        String right = "";
        if (andPos > 0) {
            left = expression.substring(0, andPos).trim();
            right = expression.substring(andPos + 2, expression.length()).trim();
        }
        if (orPos > 0) {
            left = expression.substring(0, orPos).trim();
            right = expression.substring(orPos + 2, expression.length()).trim();
        }

        if (andPos > 0 && orPos < 0) {
            return evalExpression(left) && evalExpression(right);
        } else if (orPos > 0) {
            return evalExpression(left) || evalExpression(right);
        } else {
            return evalCondition(expression);
        }

    }

    /**
     * 从指令中获取指定序号的实参
     * 
     * @param num 参数序号
     * @return 对应实参
     */
    public String getArg(String script, int num) {
        try {
            String s = script.substring(1, script.length()).trim();
            if (s.length() <= 0)
                return null;
            return splitArg(s + ",", num, ",");
        } catch (Exception e) {
            return null;
        }
    }

    public boolean getBoolArg(String script, int num) {
        try {
            if (getArg(script,
                    num)
                    .toLowerCase()
                    .compareTo("true") != 0) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public int getIntArg(String script, int num) {
        try {
            String s = getArg(script, num).trim();
            int marker = indexOfName(s);
            if (marker >= 0) {
                return getValue(s);
            }
            return parseInt(getArg(script, num));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 更新执行状态
     *
     * @param mode 执行状态
     */
    public void setMode(int mode) {
        state = mode;
    }

    /**
     * 查找变量名索引
     */
    private int indexOfName(String varName) {
        for (int i = 0; i < count; i++) {
            try {
                if (keys[i].toLowerCase().toString().compareTo(varName.toLowerCase()) != 0) {
                    continue;
                }
                return i;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * 取指定变量的值
     * 
     * @param varName 变量名
     */
    private int getValue(String varName) {
        for (int i = 0; i < count; i++) {
            if (keys[i].toLowerCase().compareTo(varName.toLowerCase()) == 0) {
                return values[i];
            }
        }
        return 0;
    }

    /**
     * 为变量赋值
     */
    public void setValue(String varName, int value) {
        values[indexOfName(varName)] = value;
    }

    /**
     * 按分隔符取出指定序号的片段
     */
    private String splitArg(String args, int idx, String delta) {

        if (idx <= 0)
            return null;
        int start = 0;
        int end = 0;

        for (int n = 0; n < idx; n++) {
            if (n == 0) {
                start = end;
            } else {
                start = end + delta.length();
            }
            if (start >= args.length())
                return null;
            end = args.indexOf(delta, start);
        }

        if (end == -1) {
            return args.substring(start).trim();
        } else {
            return args.substring(start, end).trim();
        }
    }

    private int parseInt(String text) {
        try {
            return Integer.valueOf(text).intValue();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 存档
     */
    public void save(DataOutputStream out) {
        try {
            out.writeInt(count);
            for (int i = 0; i < count; i++) {
                out.writeUTF(keys[i]);
                out.writeInt(values[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读档
     */
    public void restore(DataInputStream in) {
        try {
            int n = in.readInt();
            for (int i = 0; i < n; i++) {
                keys[i] = in.readUTF();
                values[i] = in.readInt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
