/*
 * Lets the user edit one rule in place: load() copies the rule's title and mode into the fields,
 * and the listeners write each change straight back to the rule. The three radio buttons and the
 * active box together form one mode value. The title is applied on Enter or when the field loses
 * focus. The episodes button works only for a RuleNode and edits duplicates of its episode
 * descriptions, which replace the originals only when the dialog returns a result.
 */
package dalnovan.editor;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import dalnovan.data.EpisodeDescription;
import dalnovan.data.Rule;
import dalnovan.data.RuleNode;
import dalnovan.data.SeriesDescription;

import util.ui.Localizer;

/**
 * Editing panel of a rule: its title, its mode and, for a node, its episode filter.
 */
public class RuleConfig extends JPanel {

    private static final Localizer mLocalizer = Localizer.getLocalizerFor(RuleConfig.class);

    final Rule rule;
    final JTextField title = new JTextField(20);
    final JRadioButton none = new JRadioButton(mLocalizer.msg("modeNone", "none"));
    final JRadioButton mark = new JRadioButton(mLocalizer.msg("modeMark", "mark"));
    final JRadioButton hide = new JRadioButton(mLocalizer.msg("modeHide", "hide"));
    final JCheckBox activ = new JCheckBox(mLocalizer.msg("modeActiv", "active"));
    final JButton episodes = new JButton(mLocalizer.msg("episodes", "episodes..."));

    public RuleConfig(Rule rule) {
        super(new GridBagLayout());
        this.rule = rule;
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.WEST;
        add(new JLabel(mLocalizer.msg("title", "title")), c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        add(title, c);
        c.gridwidth = 1;
        c.weightx = 0;
        add(new JLabel(mLocalizer.msg("mode", "mode")), c);
        JPanel modes = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
        // The group keeps at most one of none, mark and hide selected at a time.
        ButtonGroup group = new ButtonGroup();
        JRadioButton[] buttons = {none, mark, hide};
        for (int i = 0; i < buttons.length; i++) {
            group.add(buttons[i]);
            modes.add(buttons[i]);
        }
        modes.add(activ);
        c.gridwidth = GridBagConstraints.REMAINDER;
        add(modes, c);
        c.fill = GridBagConstraints.NONE;
        c.weighty = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        add(episodes, c);
        // editEpisodes casts the rule to RuleNode, so the button that calls it stays disabled for
        // any other rule.
        episodes.setEnabled(rule instanceof RuleNode);
        // Loaded before the listeners are attached, so selecting the buttons here does not call
        // setMode on the rule.
        load();

        ActionListener modeListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The whole mode is rebuilt from the controls on each click. Hide selected with
                // active checked gives MODE_HIDE | MODE_ACTIV, and with no radio selected it falls
                // back to MODE_NONE.
                int base = mark.isSelected() ? Rule.MODE_MARK
                    : (hide.isSelected() ? Rule.MODE_HIDE : Rule.MODE_NONE);
                RuleConfig.this.rule.setMode(activ.isSelected() ? base | Rule.MODE_ACTIV : base);
            }
        };
        for (int i = 0; i < buttons.length; i++)
            buttons[i].addActionListener(modeListener);
        activ.addActionListener(modeListener);
        title.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                applyTitle();
            }
        });
        title.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                applyTitle();
            }
        });
        episodes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                editEpisodes();
            }
        });
    }

    /** Shows the rule's current title and mode. */
    void load() {
        title.setText(rule.getTitle());
        int mode = rule.getMode();
        // The mask takes the active flag off before the base is compared; any base other than mark
        // or hide shows as none.
        int base = mode & Rule.MODE_NOTACTIV_MASK;
        (base == Rule.MODE_MARK ? mark : (base == Rule.MODE_HIDE ? hide : none)).setSelected(true);
        activ.setSelected((mode & Rule.MODE_ACTIV) != 0);
    }

    private void applyTitle() {
        // A blank or all-space entry is not stored: the field is reset to the rule's current title
        // instead. Enter followed by a focus change runs this twice, which sets the same title
        // again.
        String t = title.getText().trim();
        if (t.length() == 0)
            title.setText(rule.getTitle());
        else
            rule.setTitle(t);
    }

    /**
     * Opens the episode dialog on copies of the node's episodes. OK puts the edited copies in place
     * and applies their states to the programs; Cancel drops them.
     */
    void editEpisodes() {
        SeriesDescription sd = ((RuleNode) rule).getSeriesDescription();
        Vector before = sd.getSeries();
        // Duplicates let the dialog change episodes freely while the node's own list stays as it
        // was until OK.
        Vector copy = new Vector();
        for (Iterator it = before.iterator(); it.hasNext();)
            copy.add(((EpisodeDescription) it.next()).duplicate());
        SeriesFilterDialog dlg = new SeriesFilterDialog(copy);
        dlg.setTitle(mLocalizer.msg("episodesTitle", "episodes of {0}", rule.getTitle()));
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);
        Vector result = dlg.getResult();
        // A null result means the dialog was cancelled, and the rule is left unchanged.
        if (result == null) return;
        // The new list is stored first, then the series list is updated from it, and only then are
        // the rule's listeners told it changed.
        sd.setSeries(result);
        sd.updateSeriesList();
        rule.fireChangedRule();
    }
}
