// Stands in for the TV-Browser host: a colour chooser with a button back to the standard colour.
package util.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class AlphaColorChooser {

    /** The chosen colour; when cancelled, the initial one (callers set the result unchecked). */
    public static Color showDialog(Component parent, String title, Color initial, final Color standard) {
        final JColorChooser chooser = new JColorChooser(initial != null ? initial : Color.WHITE);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(chooser, BorderLayout.CENTER);
        if (standard != null) {
            JButton std = new JButton("Standard");
            std.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    chooser.setColor(standard);
                }
            });
            JPanel south = new JPanel();
            south.add(std);
            panel.add(south, BorderLayout.SOUTH);
        }
        int answer = JOptionPane.showConfirmDialog(parent, panel, title, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE);
        return answer == JOptionPane.OK_OPTION ? chooser.getColor() : initial;
    }
}
