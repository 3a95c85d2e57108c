/*
 * Holds four reusable key slots and a single pending key event that is shared between the input
 * callbacks and the update loop. queuePress and queueRelease store a key translated by
 * IconDrawer.mapKey together with type 1 or 2. Once per update, updateKeys ages held slots, resets
 * released ones and passes the pending event to the dialog or menu handler of GameScreen. The
 * consume methods let callers test, and optionally clear, whether an event is pending while their
 * own keyCode argument matches.
 */
package unnamed;

public final class InputManager {
    
    private static GameEngine engine;
    private static InputManager instance;
    private static KeyEvent[] pressedKeys;
    private static int keyCount;
    /**
     * Four slots that updateKeys steps: state 3 gains one duration per update, and state 4 is
     * reset to state 0 with key and duration 0.
     */
    private static KeyEvent[] keys;
    
    private int cursor = 0;
    private static int lastPressed = -1;
    private static int lastReleased = -1;
    /**
     * 0 means no event, 1 a press and 2 a release; it is static, while pendingKey belongs to the
     * instance.
     */
    private static int pendingType = 0;
    private int pendingKey = 0;
    /**
     * Slots are created once, on the first call, and engine is read from GameRegistry.engine at that
     * moment.
     */
    public static InputManager getInstance() {
        if (instance == null) {
            instance = new InputManager();
            engine = GameRegistry.engine;
            pressedKeys = new KeyEvent[4];
            keys = new KeyEvent[4];
            for (int i = 0; i < 4; i++) {
                keys[i] = new KeyEvent();
                pressedKeys[i] = new KeyEvent();
            }
        }
        return instance;
    }
    
    /**
     * keyCount is cleared under the lock first, then each slot is stepped by its state, and then
     * the pending event is dispatched.
     */
    public final void updateKeys() {
        synchronized (this) {
            keyCount = 0;
        }
        for (int i = 0; i < 4; i++) {
            KeyEvent waited = keys[i];
            switch (waited.state) {
            case 3:
                waited.duration++;
                break;
            case 4:
                // In engine state 14 a release also clears both Game.panel flags before the slot
                // is reset.
                switch (engine.state) {
                case 14:
                    if (Game.panel.panelY) {
                        Game.panel.panelY = false;
                    }
                    if (Game.panel.statRects) {
                        Game.panel.statRects = false;
                    }
                    break;
                }
                
                waited.state = 0;
                // The first idle slot found is carried to the last index and the slots after it
                // move one place forward; e.g. states 3, 0, 3, 3 become 3, 3, 3, 0.
                for (int j = 0; j < 4; j++) {
                    if (keys[j].state == 0) {
                        keys[j].key = 0;
                        keys[j].duration = 0;
                        int nextIdx = j + 1;
                        if (nextIdx < 4) {
                            KeyEvent swap = keys[j];
                            keys[j] = keys[nextIdx];
                            keys[nextIdx] = swap;
                        }
                    }
                }
                // The slot swapped into this index is stepped next.
                i--;
                break;
            }
        }
        
        // Only one pending event is dispatched per update. Since queuing overwrites, the last
        // press or release before the update wins. Dispatch holds the lock, so an event queued
        // meanwhile is not cleared unseen.
        synchronized (this) {
            switch (pendingType) {
            case 1:
                GameScreen.getInstance().handleDialogKey(pendingKey);
                pendingType = 0;
                break;
            case 2:
                GameScreen.getInstance().handleMenuKey(pendingKey);
                pendingType = 0;
                break;
            }
        }
    }
    
    /**
     * Overwrites any event not yet dispatched; the key is stored already translated.
     */
    public final void queuePress(int keyCode) {
        synchronized (this) {
            pendingType = 1;
            pendingKey = IconDrawer.mapKey(keyCode);
        }
    }
    
    public final void queueRelease(int keyCode) {
        synchronized (this) {
            pendingType = 2;
            pendingKey = IconDrawer.mapKey(keyCode);
        }
    }
    
    /**
     * Codes 8 and 21 count here. The result is true when any event is pending and keyCode matches,
     * whichever key was queued. With clear false the event stays for the next dispatch in
     * updateKeys.
     */
    public static boolean consumeFireKey(int keyCode, boolean clear) {
        if (pendingType != 0 && (keyCode == 8 || keyCode == 21)) {
            if (clear) {
                pendingType = 0;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Same test for code 1.
     */
    public static boolean consumeKeyOne(int keyCode, boolean clear) {
        if (pendingType != 0 && keyCode == 1) {
            if (clear) {
                pendingType = 0;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Same test for code 3.
     */
    public static boolean consumeKeyThree(int keyCode, boolean clear) {
        if (pendingType != 0 && keyCode == 3) {
            if (clear) {
                pendingType = 0;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Same test for code 7.
     */
    public static boolean consumeKeySeven(int keyCode, boolean clear) {
        if (pendingType != 0 && keyCode == 7) {
            if (clear) {
                pendingType = 0;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Same test for code 9.
     */
    public static boolean consumeKeyNine(int keyCode, boolean clear) {
        if (pendingType != 0 && keyCode == 9) {
            if (clear) {
                pendingType = 0;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Accepts code 2 or its paired code 20.
     */
    public static boolean consumeKeyTwoOrTwenty(int keyCode, boolean clear) {
        if (pendingType != 0 && (keyCode == 2 || keyCode == 20)) {
            if (clear) {
                pendingType = 0;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Accepts code 4 or its paired code 22.
     */
    public static boolean consumeKeyFourOrTwentyTwo(int keyCode, boolean clear) {
        if (pendingType != 0 && (keyCode == 4 || keyCode == 22)) {
            if (clear) {
                pendingType = 0;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Accepts code 6 or its paired code 23.
     */
    public static boolean consumeKeySixOrTwentyThree(int keyCode, boolean clear) {
        if (pendingType != 0 && (keyCode == 6 || keyCode == 23)) {
            if (clear) {
                pendingType = 0;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Accepts 5 or 24, the same mapped codes that resume a paused GameCanvas.
     */
    public static boolean consumeKeyFiveOrTwentyFour(int keyCode, boolean clear) {
        if (pendingType != 0 && (keyCode == 5 || keyCode == 24)) {
            if (clear) {
                pendingType = 0;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Same test for code 25.
     */
    public static boolean consumeKeyTwentyFive(int keyCode, boolean clear) {
        if (pendingType != 0 && keyCode == 25) {
            if (clear) {
                pendingType = 0;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Same test for code 26; like the others, it reads and clears pendingType without taking the
     * lock.
     */
    public static boolean consumeKeyTwentySix(int keyCode, boolean clear) {
        if (pendingType != 0 && keyCode == 26) {
            if (clear) {
                pendingType = 0;
            }
            return true;
        }
        return false;
    }
}
