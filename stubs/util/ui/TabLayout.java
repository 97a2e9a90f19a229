// Stands in for the TV-Browser host: a grid of equal-width columns whose rows take their preferred height.
package util.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class TabLayout implements LayoutManager {

    private final int columns;

    public TabLayout(int columns) {
        this.columns = Math.max(1, columns);
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    private int rowHeight(Container parent, int row, boolean minimum) {
        int h = 0;
        int n = parent.getComponentCount();
        for (int i = row * columns; i < Math.min(n, (row + 1) * columns); i++) {
            Component c = parent.getComponent(i);
            h = Math.max(h, (minimum ? c.getMinimumSize() : c.getPreferredSize()).height);
        }
        return h;
    }

    private Dimension size(Container parent, boolean minimum) {
        int n = parent.getComponentCount();
        int w = 0, h = 0;
        for (int i = 0; i < n; i++) {
            Component c = parent.getComponent(i);
            w = Math.max(w, (minimum ? c.getMinimumSize() : c.getPreferredSize()).width);
        }
        for (int row = 0; row * columns < n; row++)
            h += rowHeight(parent, row, minimum);
        Insets in = parent.getInsets();
        return new Dimension(w * columns + in.left + in.right, h + in.top + in.bottom);
    }

    public Dimension preferredLayoutSize(Container parent) {
        return size(parent, false);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return size(parent, true);
    }

    public void layoutContainer(Container parent) {
        Insets in = parent.getInsets();
        int colWidth = (parent.getWidth() - in.left - in.right) / columns;
        int y = in.top;
        int n = parent.getComponentCount();
        for (int row = 0; row * columns < n; row++) {
            int h = rowHeight(parent, row, false);
            for (int col = 0; col < columns && row * columns + col < n; col++)
                parent.getComponent(row * columns + col).setBounds(in.left + col * colWidth, y, colWidth, h);
            y += h;
        }
    }
}
