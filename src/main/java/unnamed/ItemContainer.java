package unnamed;

public abstract class ItemContainer extends Component {
    public Component[] children;
    public int childCount = 0;
    /** Horizontal scroll of the children inside this container. */
    public int offsetX;

    public ItemContainer() {
        // The capacity is fixed, so childCount must stay at or below 10.
        children = new Component[10];
    }

    /* 按坐标查找可见子组件，遇到容器则递归查找 */
    public Component findChildAt(int x, int y) {

        int count = childCount;
        // x is shifted into child space by getX() and getOffsetX(), y by getY().
        int newx = x - getX() - getOffsetX();
        int newy = y - getY();

        for (int i = 0; i < count; i++) {
            Component child = children[i];
            if (!child.isVisible()) {
                continue;
            }
            if (child.contains(newx, newy)) {
                if (child instanceof ItemContainer) {
                    return ((ItemContainer) child).findChildAt(newx, newy);
                }
                return child;
            }
        }
        return null;
    }

    public int getOffsetX() {
        return offsetX;
    }

}
