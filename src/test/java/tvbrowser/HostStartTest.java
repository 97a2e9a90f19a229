package tvbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Test;

import dalnovan.TestPlugin;
import devplugin.Date;
import devplugin.Plugin;
import devplugin.PluginManager;
import devplugin.Program;
import devplugin.ProgramFieldType;

/** The start command's path: the shipped sample loads, the plug-in starts, stops and keeps its settings. */
public class HostStartTest {

    @Test
    public void sampleLoadsAndPluginStartsAndSavesSettings() throws Exception {
        File dir = Files.createTempDirectory("host").toFile();
        PluginManager pm = TestPlugin.host(dir);
        Date today = Date.getCurrentDate();
        HostStart.loadPrograms(new File("stubs/sample-programs.txt"), today, pm);

        boolean onAir = false, tomorrow = false, episode = false;
        for (Program p : pm.getPrograms()) {
            onAir |= p.isOnAir();
            tomorrow |= p.getDate().equals(today.addDays(1));
            episode |= p.getTextField(ProgramFieldType.EPISODE_TYPE) != null;
            assertSame(p, pm.getProgram(p.getDate(), p.getID()));
        }
        assertTrue(onAir && tomorrow && episode);

        Plugin plugin = HostStart.startPlugin(pm, dir);
        assertSame(plugin, pm.getActivatedPluginForId("dalnovan.DalnoVan"));
        HostStart.stopPlugin(plugin, dir);
        File settings = new File(dir, "settings.properties");
        assertTrue(settings.isFile());
        Files.write(settings.toPath(), "host.check=kept\n".getBytes(), StandardOpenOption.APPEND);
        assertEquals("kept", HostStart.startPlugin(pm, dir).storeSettings().getProperty("host.check"));
    }
}
