// Stands in for the TV-Browser host: starts the plug-in on a sample program list and shows one window.
package tvbrowser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import devplugin.Channel;
import devplugin.ChannelGroup;
import devplugin.Date;
import devplugin.Marker;
import devplugin.Plugin;
import devplugin.PluginManager;
import devplugin.PluginTreeNode;
import devplugin.PluginsProgramFilter;
import devplugin.Program;
import devplugin.ProgramFieldType;

public class HostStart {

    /** The data service of the sample channels; its class name is the service id. */
    public static class SampleDataService {
    }

    /** A receive target that prints what it receives. */
    static class PrintTarget extends Plugin {
        public String getName() {
            return "Print receiver";
        }

        public boolean receivePrograms(Program[] programs) {
            for (Program p : programs)
                System.out.println("Print receiver got: " + p);
            return true;
        }
    }

    static final String SETTINGS_FILE = "settings.properties";

    /** Reads the program list (format at the top of stubs/sample-programs.txt) into pm. */
    public static void loadPrograms(File file, Date today, PluginManager pm) throws IOException {
        SampleDataService service = new SampleDataService();
        ChannelGroup group = new ChannelGroup("sample");
        List<Channel> channels = new ArrayList<Channel>();
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        for (int n = 1; n <= lines.size(); n++) {
            String line = lines.get(n - 1).trim();
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            String[] f = line.split("\\|", -1);
            for (int i = 0; i < f.length; i++)
                f[i] = f[i].trim();
            try {
                if (f[0].equals("channel") && f.length == 3) {
                    Channel c = new Channel(service, group, "de", f[1], f[2]);
                    Channel.register(c);
                    channels.add(c);
                } else if (f.length == 8) {
                    Date date = f[0].startsWith("+") ? today.addDays(Integer.parseInt(f[0].substring(1)))
                            : Date.parse(f[0]);
                    String[] hm = f[1].split(":");
                    Channel channel = null;
                    for (Channel c : channels)
                        if (c.getId().equals(f[3])) channel = c;
                    if (date == null || hm.length != 2 || channel == null)
                        throw new IllegalArgumentException("bad date, time or channel");
                    SampleProgram p = new SampleProgram(channel, date,
                            Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]), Integer.parseInt(f[2]), f[4]);
                    set(p, ProgramFieldType.EPISODE_TYPE, f[5]);
                    set(p, ProgramFieldType.SHORT_DESCRIPTION_TYPE, f[6]);
                    set(p, ProgramFieldType.GENRE_TYPE, f[7]);
                    pm.addProgram(p);
                } else {
                    throw new IllegalArgumentException("wrong number of fields");
                }
            } catch (IllegalArgumentException e) {
                throw new IOException(file + " line " + n + ": " + e.getMessage());
            }
        }
    }

    private static void set(SampleProgram p, ProgramFieldType type, String value) {
        if (!value.isEmpty())
            p.setTextField(type, value);
    }

    /** Creates the plug-in, registers it, hands it its saved settings and activates it. */
    public static Plugin startPlugin(PluginManager pm, File settingsDir) throws Exception {
        // Here the one plug-in class is created by its fixed name. TV-Browser instead finds its
        // plug-ins in the jar files of its plug-in folder.
        Plugin plugin = (Plugin) Class.forName("dalnovan.DalnoVan").getDeclaredConstructor().newInstance();
        pm.addPlugin(plugin);
        Properties settings = new Properties();
        File file = new File(settingsDir, SETTINGS_FILE);
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                settings.load(in);
            }
        }
        plugin.loadSettings(settings);
        plugin.onActivation();
        return plugin;
    }

    /** Saves the plug-in's settings and deactivates it. */
    public static void stopPlugin(Plugin plugin, File settingsDir) throws IOException {
        Properties settings = plugin.storeSettings();
        if (settings != null) {
            try (OutputStream out = new FileOutputStream(new File(settingsDir, SETTINGS_FILE))) {
                settings.store(out, "settings of " + plugin.getId());
            }
        }
        plugin.onDeactivation();
    }

    /** args: program list file, settings folder (else system property settings.dir, else ~/.dalnovan-host). */
    public static void main(String[] args) throws Exception {
        File list = new File(args.length > 0 ? args[0] : "stubs/sample-programs.txt");
        String dir = args.length > 1 ? args[1]
                : System.getProperty("settings.dir", new File(System.getProperty("user.home"), ".dalnovan-host").getPath());
        final File settingsDir = new File(dir);
        settingsDir.mkdirs();
        System.out.println("settings folder: " + settingsDir.getAbsolutePath());

        final PluginManager pm = new PluginManager(settingsDir);
        Plugin.setPluginManager(pm);
        loadPrograms(list, Date.getCurrentDate(), pm);
        pm.addPlugin(new PrintTarget());
        final Plugin plugin = startPlugin(pm, settingsDir);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                new HostStart(pm, plugin, settingsDir).frame.setVisible(true);
            }
        });
    }

    private final PluginManager pm;
    private final Plugin plugin;
    private final JFrame frame = new JFrame("Program guide (host stand-in)");
    private final ProgramTableModel model = new ProgramTableModel();
    private final JTable table = new JTable(model);
    private final JTree tree = new JTree();
    private final JCheckBox filterBox = new JCheckBox();
    private PluginsProgramFilter filter;
    private boolean refreshQueued;

    private HostStart(PluginManager pm, final Plugin plugin, final File settingsDir) {
        this.pm = pm;
        this.plugin = plugin;

        JPanel top = new JPanel();
        Action action = plugin.getButtonAction();
        if (action != null) {
            JButton button = new JButton(action);
            if (button.getText() == null || button.getText().isEmpty())
                button.setText(plugin.getName());
            top.add(button);
        }
        PluginsProgramFilter[] filters = plugin.getAvailableFilter();
        if (filters != null && filters.length > 0) {
            filter = filters[0];
            filterBox.setText("Filter: " + filter.getName());
            filterBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    refreshLater();
                }
            });
            top.add(filterBox);
        }

        table.getColumnModel().getColumn(0).setCellRenderer(new MarkRenderer());
        table.getColumnModel().getColumn(0).setPreferredWidth(60);
        table.getColumnModel().getColumn(4).setPreferredWidth(220);
        table.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                popup(e);
            }

            public void mouseReleased(MouseEvent e) {
                popup(e);
            }
        });

        ChangeListener refresher = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                refreshLater();
            }
        };
        SampleProgram.addMarkListener(refresher);
        plugin.getRootNode().addChangeListener(refresher);

        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(table), new JScrollPane(tree));
        split.setResizeWeight(0.7);
        frame.add(top, BorderLayout.NORTH);
        frame.add(split, BorderLayout.CENTER);
        frame.setSize(1000, 600);
        frame.setLocationRelativeTo(null);
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                int status = 0;
                try {
                    stopPlugin(plugin, settingsDir);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    status = 1;
                }
                frame.dispose();
                System.exit(status);
            }
        });
        refresh();
    }

    private void popup(MouseEvent e) {
        if (!e.isPopupTrigger())
            return;
        int row = table.rowAtPoint(e.getPoint());
        if (row < 0)
            return;
        table.setRowSelectionInterval(row, row);
        JPopupMenu menu = new JPopupMenu();
        Action[] actions = plugin.getContextMenuActions(model.rows.get(row));
        if (actions != null) {
            for (Action a : actions) {
                if (a == null) {
                    menu.addSeparator();
                    continue;
                }
                JMenuItem item = new JMenuItem(a);
                item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ev) {
                        refreshLater();
                    }
                });
                menu.add(item);
            }
        }
        if (menu.getComponentCount() == 0) {
            JMenuItem none = new JMenuItem("(no actions)");
            none.setEnabled(false);
            menu.add(none);
        }
        menu.show(table, e.getX(), e.getY());
    }

    /** Refreshes once on the event thread, however often asked. */
    private void refreshLater() {
        synchronized (this) {
            if (refreshQueued) return;
            refreshQueued = true;
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                synchronized (HostStart.this) {
                    refreshQueued = false;
                }
                refresh();
            }
        });
    }

    /** Applies the filter to the programs and rebuilds the plug-in's tree. */
    private void refresh() {
        List<Program> rows = new ArrayList<Program>();
        for (Program p : pm.getPrograms())
            if (!filterBox.isSelected() || filter.accept(p))
                rows.add(p);
        model.setRows(rows);

        DefaultMutableTreeNode root = treeNode(plugin.getRootNode());
        tree.setModel(new DefaultTreeModel(root));
        for (int i = 0; i < tree.getRowCount(); i++)
            tree.expandRow(i);
    }

    private static DefaultMutableTreeNode treeNode(PluginTreeNode node) {
        DefaultMutableTreeNode result = new DefaultMutableTreeNode(node.getTitle());
        for (PluginTreeNode child : node.getChildren())
            result.add(treeNode(child));
        for (Program p : node.getPrograms())
            result.add(new DefaultMutableTreeNode(p));
        return result;
    }

    static class ProgramTableModel extends AbstractTableModel {
        private static final String[] COLUMNS = { "Marks", "Date", "Time", "Channel", "Title", "Episode" };
        List<Program> rows = new ArrayList<Program>();

        void setRows(List<Program> newRows) {
            if (newRows.equals(rows)) {
                if (!rows.isEmpty())
                    fireTableRowsUpdated(0, rows.size() - 1);
            } else {
                rows = newRows;
                fireTableDataChanged();
            }
        }

        public int getRowCount() {
            return rows.size();
        }

        public int getColumnCount() {
            return COLUMNS.length;
        }

        public String getColumnName(int column) {
            return COLUMNS[column];
        }

        public Object getValueAt(int row, int column) {
            Program p = rows.get(row);
            switch (column) {
            case 0: return p.getMarkerArr();
            case 1: return p.getDate();
            case 2: return String.format("%02d:%02d", p.getHours(), p.getMinutes()) + (p.isOnAir() ? " (on air)" : "");
            case 3: return p.getChannel().getName();
            case 4: return p.getTitle();
            default: return p.getTextField(ProgramFieldType.EPISODE_TYPE);
            }
        }
    }

    /** Draws the mark icons of a program side by side. */
    static class MarkRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean selected,
                boolean focus, int row, int column) {
            super.getTableCellRendererComponent(table, null, selected, focus, row, column);
            final List<Icon> icons = new ArrayList<Icon>();
            for (Marker m : (Marker[]) value) {
                Icon icon = m.getMarkIcon();
                if (icon != null)
                    icons.add(icon);
            }
            setText(icons.isEmpty() && ((Marker[]) value).length > 0 ? "marked" : null);
            setIcon(icons.isEmpty() ? null : new Icon() {
                public void paintIcon(Component c, Graphics g, int x, int y) {
                    for (Icon i : icons) {
                        i.paintIcon(c, g, x, y);
                        x += i.getIconWidth() + 2;
                    }
                }

                public int getIconWidth() {
                    int w = 0;
                    for (Icon i : icons)
                        w += i.getIconWidth() + 2;
                    return w;
                }

                public int getIconHeight() {
                    int h = 0;
                    for (Icon i : icons)
                        h = Math.max(h, i.getIconHeight());
                    return h;
                }
            });
            return this;
        }
    }
}
