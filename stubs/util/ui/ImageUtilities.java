// Stands in for the TV-Browser host: images from the class path.
package util.ui;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

public class ImageUtilities {

    /** The class-path resource at path, null if missing. */
    public static Image createImageFromJar(String path, Class<?> cls) {
        ImageIcon icon = createImageIconFromJar(path, cls);
        return icon == null ? null : icon.getImage();
    }

    /** The class-path resource at path, null if missing. */
    public static ImageIcon createImageIconFromJar(String path, Class<?> cls) {
        URL url = cls.getClassLoader().getResource(path);
        return url == null ? null : new ImageIcon(url);
    }
}
