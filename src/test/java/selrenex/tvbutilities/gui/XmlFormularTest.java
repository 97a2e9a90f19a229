package selrenex.tvbutilities.gui;

import static dalnovan.TestPlugin.*;
import static org.junit.Assert.*;

import java.awt.*;
import java.io.ByteArrayInputStream;
import java.util.*;
import java.util.List;

import javax.swing.*;

import org.junit.Test;

import selrenex.tvbutilities.properties.*;

public class XmlFormularTest {
    static final String FORM = "<formset><form id='All'><group id='g' label='group'>"
            + "<textfield id='tf' label='tf' property='str' defaultButton='default'/>"
            + "<textarea id='ta' label='ta' property='area' height='2'/><help id='h' tooltip='some help'/>"
            + "<checkbox id='cb' label='cb' property='bool'><text id='tx' property='str'/></checkbox>"
            + "<radiogroup id='rg' property='radio'><radio label='r1' value='ONE'/><radio label='r2' value='TWO'/></radiogroup>"
            + "<dropdown id='dd' property='drop'/><dropdowngroup id='dg' property='dgroup'>"
            + "<dropdownitem label='g1' value='ONE'/><dropdownitem label='g2' value='TWO'>"
            + "<button label='act' property='action'/></dropdownitem></dropdowngroup>"
            + "<colorbutton id='c' property='color'/><link label='link' href='http://example.invalid/'/>"
            + "<text id='t2' label='plain'/><timespinner id='ts' property='time' format='HH:mm'/>"
            + "<list id='li' property='sel' sourceproperty='entries'/>"
            + "<line><hspacer/><textfield id='m' property='nothere'/></line><vspacer/>"
            + "</group><helpgroup id='hg'><help id='h2' tooltip='more help'/></helpgroup></form></formset>";

    final StringProperty str = new StringProperty("a", "dflt"), area = new StringProperty("x\ny", "");
    final BooleanProperty bool = new BooleanProperty(false, false);
    final IntProperty radio = new IntProperty(1, 1), drop = new IntProperty(1, 1), dgroup = new IntProperty(1, 1);
    final ColorProperty color = new ColorProperty(null, "c", Color.RED);
    final CalendarProperty time = new CalendarProperty(Calendar.getInstance(), Calendar.getInstance());
    final StringArrayProperty sel = new StringArrayProperty(new String[0], null, null);
    int actions;

    static MappedIntProperty mapped(IntProperty p) {
        HashMap m = new HashMap();
        m.put(1, "ONE");
        m.put(2, "TWO");
        return new MappedIntProperty(null, p, m);
    }

    JComponent build() throws Exception {
        HashMap p = new HashMap();
        Object[] kv = { "str", str, "area", area, "bool", bool, "radio", mapped(radio), "drop", mapped(drop),
                "dgroup", mapped(dgroup), "color", color, "time", time, "sel", sel,
                "entries", new StringArrayProperty(new String[] { "e1", "e2", "e3" }, null, null),
                "action", new ActionProperty() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        actions++;
                    }
                } };
        for (int i = 0; i < kv.length; i += 2)
            p.put(kv[i], kv[i + 1]);
        XmlFormular form = new XmlFormular(XmlFormularTest.class, "none");
        assertNull(form.createInstance(new XmlFormular.SimpleOwner(p, null), "All", false, true));
        form.xmlImportStream(new ByteArrayInputStream(FORM.getBytes("UTF-8")));
        return form.createInstance(new XmlFormular.SimpleOwner(p, null), "all", false, true);
    }

    @Test
    public void eachElementBuildsAndEditsItsPropertyBothWays() throws Exception {
        JComponent c = build();
        JTextField tf = find(c, JTextField.class).get(0);
        assertEquals("a", tf.getText());
        tf.setText("typed");
        assertEquals("typed", str.get());
        str.set("set");
        assertEquals("set", tf.getText());
        boolean text = false;
        for (JLabel l : find(c, JLabel.class))
            text |= "set".equals(l.getText());
        assertTrue(text);
        assertFalse(find(c, JTextField.class).get(1).isEnabled());

        JEditorPane ta = find(c, JEditorPane.class).get(0);
        assertEquals("x\ny", ta.getText());
        ta.setText("p\nq");
        assertEquals("p\nq", area.get());
        area.set("r");
        assertEquals("r", ta.getText());

        button(c, "cb").doClick();
        assertTrue(bool.get());
        bool.set(false);
        assertFalse(button(c, "cb").isSelected());

        button(c, "r2").doClick();
        assertEquals(2, radio.getInt());
        radio.setInt(1);
        assertTrue(button(c, "r1").isSelected());

        List<JComboBox> boxes = find(c, JComboBox.class);
        boxes.get(0).setSelectedItem("TWO");
        assertEquals(2, drop.getInt());
        drop.setInt(1);
        assertEquals("ONE", boxes.get(0).getSelectedItem());
        assertNull(button(c, "act"));
        boxes.get(1).setSelectedIndex(1);
        assertEquals(2, dgroup.getInt());
        button(c, "act").doClick();
        assertEquals(1, actions);
        dgroup.setInt(1);
        assertEquals("g1", boxes.get(1).getSelectedItem().toString());

        ColorButton cb = find(c, ColorButton.class).get(0);
        assertEquals(Color.RED, cb.getColor());
        color.setColor(Color.BLUE);
        assertEquals(Color.BLUE, cb.getColor());

        JSpinner sp = find(c, JSpinner.class).get(0);
        sp.setValue(new Date(86400000L));
        assertEquals(86400000L, time.get().getTimeInMillis());
        Calendar later = Calendar.getInstance();
        time.set(later);
        assertEquals(later.getTime(), sp.getValue());

        JList li = find(c, JList.class).get(0);
        li.setSelectedIndices(new int[] { 0, 2 });
        assertArrayEquals(new String[] { "e1", "e3" }, sel.get());
        sel.set(new String[] { "e2" });
        assertArrayEquals(new int[] { 1 }, li.getSelectedIndices());

        assertEquals(1, find(c, util.ui.LinkButton.class).size());
        List<String> help = new ArrayList<String>();
        for (JTextArea a : find(c, JTextArea.class))
            help.add(a.getText());
        assertEquals(Arrays.asList("some help", "more help"), help);
    }

    @Test
    public void defaultButtonIsShownAndResetsTheField() throws Exception {
        JComponent c = build();
        button(c, "default").doClick();
        assertEquals("dflt", find(c, JTextField.class).get(0).getText());
    }
}
