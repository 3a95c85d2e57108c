/*
 * Buffers key and touch input and hands it to the game view once per frame. Key and touch
 * callbacks record, under the instance lock, one pending action (a press or release with a mapped
 * key) and a touch state, which flushQueue later forwards to GameView. flushQueue also turns
 * queued slot events into four active slots, where y is 0 for free, 3 for held and 4 for release
 * requested, and it steps each held slot. init must run first to build the slot arrays and capture
 * the controller; getInstance calls it lazily. The static consume helpers test and clear the
 * pending action.
 */
package unnamed;

public class GameInput {
    /**
     * Read once in init, so a later reassignment of GameMain.view is not seen here; its state
     * field decides the extra work in onTouchUp and clearSlot.
     */
    static GameController controller;
    public static GameInput instance;
    public static IntTriple[] pendingSlots; // queued (x=value, y=command)
    /**
     * Count of valid entries at the front of pendingSlots; flushQueue handles entries 0 to
     * pendingCount-1 and then sets it back to 0.
     */
    public static int pendingCount;
    public static IntTriple[] activeSlots;  // 4 slots (x=value, y=state, z=timer/frame)
    /**
     * MODE_PRESS and MODE_RELEASE are the codes shared by pendingAction and touchState, where 0
     * means nothing is waiting.
     */
    private final int MODE_PRESS = 1;
    private final int MODE_RELEASE = 2;
    private int touchState = 0;
    /**
     * -1 marks that no touch is being tracked.
     */
    public static int touchX = -1;
    public static int touchY = -1;
    /**
     * Static so that the static consume helpers can read and clear it without an instance.
     */
    private static int pendingAction = 0;
    private int pendingKey = 0;

    public static void init() {
        instance = new GameInput();
        controller = GameMain.view;
        initSlots();
    }

    public static GameInput getInstance() {
        if (instance == null)
            init();
        return instance;
    }

    public static void initSlots() {
        // Both arrays are fixed at four entries, and every loop in this class runs to exactly 4.
        pendingSlots = new IntTriple[4];
        activeSlots = new IntTriple[4];
        for (int i = 0; i < 4; ++i) {
            activeSlots[i] = new IntTriple();
            pendingSlots[i] = new IntTriple();
        }
    }

    /**
     * Runs once per frame. Queued events are converted and applied under the lock, then the four
     * active slots are stepped outside it, and pending action and touch are dispatched under it
     * again, so an action or touch queued meanwhile is not reset unseen.
     */
    public void flushQueue() {
        int i;
        synchronized (this) {
            for (i = 0; i < pendingCount; ++i) {
                IntTriple slot = pendingSlots[i];
                // The key is converted here, so the active slots store mapped codes.
                slot.x = Converter.mapKey(slot.x);
                // Command 1 places the key in a free active slot, command 2 marks its slot for
                // release, and any other command is dropped.
                switch (slot.y) {
                    case 1:
                        enqueueSlot(slot.x);
                        break;
                    case 2:
                        requestSlotRelease(slot.x);
                        break;
                    default:
                        break;
                }
            }
            pendingCount = 0;
            // i is reset so that the slot loop below can reuse the same counter after the lock is
            // released.
            i = 0;
        }
        while (i < 4) {
            IntTriple slot = activeSlots[i];
            switch (slot.y) {
                case 3:
                    onSlotReady(slot);
                    // z counts the frames a slot has stayed held; a key held for three frames
                    // reaches z = 3.
                    ++slot.z;
                    break;
                // State 4 is cleared here, and compacting runs at once so the array shifts while
                // the loop is still walking it; the slot shifted into this index is stepped next.
                case 4:
                    clearSlot(slot);
                    compactSlots();
                    --i;
                    break;
                default:
                    break;
            }
            ++i;
        }
        dispatchPendingAction();
        dispatchTouch();
    }

    /**
     * Each free slot has x and z zeroed and is swapped one step right, and the loop then visits
     * that same free slot at i+1, so it bubbles to the end in one pass while busy slots keep their
     * order. For states [0,3,3,0]: i=0 gives [3,0,3,0], i=1 gives [3,3,0,0], and i=2 swaps two
     * free slots.
     */
    private void compactSlots() {
        int i = 0;
        while (i < 4) {
            if (activeSlots[i].y == 0) {
                activeSlots[i].x = 0;
                activeSlots[i].z = 0;
                int n = i + 1;
                if (n < 4) {
                    IntTriple slot = activeSlots[i];
                    activeSlots[i] = activeSlots[n];
                    activeSlots[n] = slot;
                }
            }
            ++i;
        }
    }

    public void queueKeyPress(int keyCode) {
        synchronized (this) {
            // This overwrites any action not yet dispatched, and the key is mapped now, so
            // dispatch passes the converted code.
            pendingAction = MODE_PRESS;
            pendingKey = Converter.mapKey(keyCode);
        }
    }

    public void queueKeyRelease(int keyCode) {
        synchronized (this) {
            pendingAction = MODE_RELEASE;
            pendingKey = Converter.mapKey(keyCode);
        }
    }

    public void onTouchDown(int x, int y) {
        synchronized (this) {
            // The press is recorded so that dispatchTouch forwards these coordinates on the next
            // flush.
            touchState = MODE_PRESS;
            touchX = x;
            touchY = y;
            // touches in the bottom-left / bottom-right corners act as soft keys 6 / 7
            if (touchX >= 0 && touchX <= 40 && touchY >= (GameController.screenHeight - 30) && touchY <= GameController.screenHeight) {
                // The lock is already held here, and Java monitors are reentrant, so the nested
                // synchronized block in queueKeyPress does not block. For example, with a screen
                // height of 320, a touch at (10, 300) lands in the left zone.
                queueKeyPress(6);
            } else if (touchX >= (GameController.screenWidth - 40) && touchX <= GameController.screenWidth && touchY >= (GameController.screenHeight - 30) && touchY <= GameController.screenHeight) {
                queueKeyPress(7);
            }
        }
    }

    public void onTouchUp(int x, int y) {
        synchronized (this) {
            touchState = MODE_RELEASE;
            // The zone test uses the position stored at touch-down, not the x and y passed in, and
            // the corner zones here are 30 wide.
            if (touchX >= 0 && touchX <= 30 && touchY >= (GameController.screenHeight - 30) && touchY <= GameController.screenHeight) {
                queueKeyRelease(6);
            } else if (touchX >= (GameController.screenWidth - 30) && touchX <= GameController.screenWidth && touchY >= (GameController.screenHeight - 30) && touchY <= GameController.screenHeight) {
                queueKeyRelease(7);
            } else if (controller.state == 14) { // any release ends the walk a pad touch started
                queueKeyRelease(0);
            }
            // The stored position is reset to the no-touch marker before this frame's
            // dispatchTouch runs.
            touchX = -1;
            touchY = -1;
        }
    }

    /**
     * Only one action is held at a time; a later queueKeyPress or queueKeyRelease before this
     * runs replaces the earlier one.
     */
    private synchronized void dispatchPendingAction() {
        switch (pendingAction) {
            case MODE_PRESS:
                GameView.getInstance().handleKeyPress(pendingKey);
                // Clearing the action after delivery makes each queued press or release reach the
                // view only once.
                pendingAction = 0;
                break;
            case MODE_RELEASE:
                GameView.getInstance().handleKeyRelease(pendingKey);
                pendingAction = 0;
                break;
            default:
                break;
        }
    }

    private synchronized void dispatchTouch() {
        switch (touchState) {
            case MODE_PRESS:
                // A press forwards the stored coordinates once and then returns to the idle state.
                GameView.getInstance().handleTouchDown(touchX, touchY);
                touchState = 0;
                break;
            case MODE_RELEASE:
                if (touchX > 0 && touchX < 30 && touchY > (GameController.screenHeight - 30) && touchY < GameController.screenHeight) {
                    // dispatchPendingAction has already run in this flush, so a press queued here
                    // is delivered on the next frame.
                    queueKeyPress(6);
                } else if (touchX > (GameController.screenWidth - 30) && touchX < GameController.screenWidth && touchY > (GameController.screenHeight - 30) && touchY < GameController.screenHeight) {
                    queueKeyPress(7);
                }
                touchState = 0;
                touchX = -1;
                touchY = -1;
                break;
            default:
                break;
        }
    }

    /**
     * The first free slot takes the key in state 3 with its frame count at 0, and any busy slot
     * after it holding the same key is freed. For [5 held, free, 5 held, free], queuing 5 fills
     * index 1 and frees index 2, while index 0 stays. With no free slot, nothing changes.
     */
    private void enqueueSlot(int key) {
        int placed = 0;
        for (int i = 0; i < 4; ++i) {
            IntTriple slot = activeSlots[i];
            if (slot.y == 0 && placed == 0) {
                slot.x = key;
                slot.y = 3;
                slot.z = 0;
                placed = 1;
                continue;
            }
            if (placed == 0 || slot.x != key || slot.y == 0) continue;
            slot.y = 0;
            slot.x = 0;
            slot.z = 0;
        }
    }

    /**
     * Only the first busy slot with this key is marked as state 4, and flushQueue clears it on the
     * same pass. If no slot matches, nothing happens.
     */
    private void requestSlotRelease(int key) {
        for (int i = 0; i < 4; ++i) {
            IntTriple slot = activeSlots[i];
            if (slot.y == 0 || slot.x != key) continue;
            slot.y = 4;
            break;
        }
    }

    /**
     * Each consume helper returns true when any action is pending and the given key is in its set.
     * It checks only that something is pending, not which key was queued, and it clears the
     * pending action when consume is true.
     */
    public static boolean consumeKeys8And21(int key, boolean consume) {
        if (pendingAction != 0 && (key == 8 || key == 21)) {
            if (consume) {
                pendingAction = 0;
            }
            return true;
        }
        return false;
    }

    public static boolean consumeKey1(int key, boolean consume) {
        if (pendingAction != 0 && key == 1) {
            if (consume) {
                pendingAction = 0;
            }
            return true;
        }
        return false;
    }

    public static boolean consumeKey3(int key, boolean consume) {
        if (pendingAction != 0 && key == 3) {
            if (consume) {
                pendingAction = 0;
            }
            return true;
        }
        return false;
    }

    public static boolean consumeKey7(int key, boolean consume) {
        if (pendingAction != 0 && key == 7) {
            if (consume) {
                pendingAction = 0;
            }
            return true;
        }
        return false;
    }

    public static boolean consumeKey9(int key, boolean consume) {
        if (pendingAction != 0 && key == 9) {
            if (consume) {
                pendingAction = 0;
            }
            return true;
        }
        return false;
    }

    public static boolean consumeKeys2And20(int key, boolean consume) {
        if (pendingAction != 0 && (key == 2 || key == 20)) {
            if (consume) {
                pendingAction = 0;
            }
            return true;
        }
        return false;
    }

    public static boolean consumeKeys4And22(int key, boolean consume) {
        if (pendingAction != 0 && (key == 4 || key == 22)) {
            if (consume) {
                pendingAction = 0;
            }
            return true;
        }
        return false;
    }

    public static boolean consumeKeys6And23(int key, boolean consume) {
        if (pendingAction != 0 && (key == 6 || key == 23)) {
            if (consume) {
                pendingAction = 0;
            }
            return true;
        }
        return false;
    }

    public static boolean consumeKeys5And24(int key, boolean consume) {
        if (pendingAction != 0 && (key == 5 || key == 24)) {
            if (consume) {
                pendingAction = 0;
            }
            return true;
        }
        return false;
    }

    public static boolean consumeKey25(int key, boolean consume) {
        if (pendingAction != 0 && key == 25) {
            if (consume) {
                pendingAction = 0;
            }
            return true;
        }
        return false;
    }

    public static boolean consumeKey26(int key, boolean consume) {
        if (pendingAction != 0 && key == 26) {
            if (consume) {
                pendingAction = 0;
            }
            return true;
        }
        return false;
    }

    /**
     * Called once per frame for each held slot, before its frame count is raised.
     */
    private void onSlotReady(IntTriple slot) {
    }

    /**
     * In controller state 14, the hero's keepWalking and autoSkill are cleared along with the slot.
     * In every state, the slot ends up free with y set to 0.
     */
    private void clearSlot(IntTriple slot) {
        switch (controller.state) {
            case 14:
                if (GameContext.hero.keepWalking) {
                    GameContext.hero.keepWalking = false;
                }
                if (GameContext.hero.autoSkill) {
                    GameContext.hero.autoSkill = false;
                }
                break;
            default:
                break;
        }
        slot.y = 0;
    }
}
