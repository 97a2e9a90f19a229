// Stands in for the TV-Browser host: a window listing the parameters ParamParser knows.
package util.paramhandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class ParamHelpDialog extends JDialog {

    public ParamHelpDialog(JFrame owner) {
        super(owner, "Parameters", true);
        String[][] rows = new String[ParamParser.PARAMS.length + 1][];
        for (int i = 0; i < ParamParser.PARAMS.length; i++)
            rows[i] = new String[] { "{" + ParamParser.PARAMS[i][0] + "}", ParamParser.PARAMS[i][1] };
        rows[rows.length - 1] = new String[] { "\\n", "line break" };
        JTable table = new JTable(rows, new String[] { "parameter", "meaning" });
        table.setEnabled(false);
        add(new JScrollPane(table), BorderLayout.CENTER);
        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel south = new JPanel();
        south.add(ok);
        add(south, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);
    }
}
