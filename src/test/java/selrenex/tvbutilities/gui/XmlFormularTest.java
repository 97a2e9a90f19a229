/*
 * Builds a form from the inline XML form set against a map of named properties. It checks that
 * each widget shows its property's value, writes edits back, and follows later changes to the
 * property. build is called by every test: it pairs each property name used in FORM with a
 * property object, asks for form "All" before the import and expects null, then imports FORM and
 * asks for "all", whose id in the XML is 'All'.
 */
package selrenex.tvbutilities.gui;

import static dalnovan.TestPlugin.*;
import static org.junit.Assert.*;

import java.awt.*;
import java.io.ByteArrayInputStream;
import java.util.*;

import javax.swing.*;

import org.junit.Test;

import selrenex.tvbutilities.properties.*;

public class XmlFormularTest {
    /**
     * The radiogroup and the dropdowngroup share the property radio, and both text areas share
     * area. The list takes its options from entries and its selection from sel.
     */
    static final String FORM = "<formset><form id='All'><group id='g' label='group'>"
            + "<textarea id='ta' label='ta' property='area' height='2'/><help id='h' tooltip='some help'/>"
            + "<checkbox id='cb' label='cb' property='bool'/>"
            + "<radiogroup id='rg' property='radio'><radio label='r1' value='ONE'/><radio label='r2' value='TWO'/></radiogroup>"
            + "<colorbutton id='c' property='color'/><line><button label='act' property='action'/><hspacer/></line>"
            + "<textfield label='tf' property='text' defaultButton='tf default'/>"
            + "<textarea label='ta2' property='area' defaultButton='ta default'/>"
            + "<dropdowngroup property='radio'><dropdownitem label='d1' value='ONE'/></dropdowngroup>"
            + "<list label='l' property='sel' sourceproperty='entries'/>"
            + "</group></form></formset>";

    /**
     * The first argument is the value and the second the default, which the default buttons
     * restore: area goes back to "", and text goes from "typed" back to "start".
     */
    final StringProperty area = new StringProperty("x\ny", "");
    final BooleanProperty bool = new BooleanProperty(false, false);
    /**
     * The value 1 maps through m to "ONE", so r1 starts selected.
     */
    final IntProperty radio = new IntProperty(1, 1);
    final ColorProperty color = new ColorProperty(null, "c", Color.RED);
    final StringProperty text = new StringProperty("typed", "start");
    /**
     * "x" is not among the entries "a" and "b", which leaves the list with no selection.
     */
    final StringArrayProperty sel = new StringArrayProperty(new String[] { "x" }, null, null);
    /**
     * Counts presses of the action button.
     */
    int actions;

    JComponent build() throws Exception {
        // Maps the stored ints to the value strings the radio and dropdown items carry.
        HashMap m = new HashMap();
        m.put(1, "ONE");
        m.put(2, "TWO");
        HashMap p = new HashMap();
        // Names and property objects alternate, and the loop below pairs them into p.
        Object[] kv = { "text", text, "sel", sel, "entries", new StringArrayProperty(new String[] { "a", "b" }, null, null),
                "area", area, "bool", bool, "radio", new MappedIntProperty(null, radio, m), "color", color,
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

        // r2 has value "TWO", which m maps back to 2.
        button(c, "r2").doClick();
        assertEquals(2, radio.getInt());
        radio.setInt(1);
        assertTrue(button(c, "r1").isSelected());

        ColorButton cb = find(c, ColorButton.class).get(0);
        assertEquals(Color.RED, cb.getColor());
        color.setColor(Color.BLUE);
        assertEquals(Color.BLUE, cb.getColor());

        button(c, "act").doClick();
        assertEquals(1, actions);
        assertEquals("some help", find(c, JTextArea.class).get(0).getText());
    }

    @Test
    public void defaultButtonsOfTextFieldAndAreaAreShownAndReset() throws Exception {
        JComponent c = build();
        button(c, "tf default").doClick();
        assertEquals("start", text.get());
        button(c, "ta default").doClick();
        assertEquals("", area.get());
    }

    @Test
    public void aValueWithoutDropdownItemSelectsNone() throws Exception {
        JComponent c = build();
        // 2 maps to "TWO", but the dropdown has only an item for "ONE", so nothing is selected.
        radio.setInt(2);
        assertNull(find(c, JComboBox.class).get(0).getSelectedItem());
    }

    @Test
    public void aValueWithoutRadioOptionSelectsNone() throws Exception {
        JComponent c = build();
        // 3 has no entry in m, so neither radio can match it.
        radio.setInt(3);
        assertFalse(button(c, "r1").isSelected() || button(c, "r2").isSelected());
    }

    @Test
    public void aSelectionNotAmongTheEntriesSelectsNoEntry() throws Exception {
        assertTrue(find(build(), JList.class).get(0).isSelectionEmpty());
    }
}
