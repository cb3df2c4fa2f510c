/*
 * Holds desktop UI helpers. A lazily created shared instance puts the bundled logo on a JavaFX
 * window, and a static method picks a font family by operating system.
 */
package com.dranotia.lpmc.utilities;

import com.dranotia.lpmc.universal.commons.utility.OSInfo;

import java.awt.Taskbar;
import java.awt.Toolkit;
import java.util.Objects;

import javafx.scene.image.Image;
import javafx.stage.Stage;

public class UIUtility {

    private static UIUtility instance = null;

    private static final String DRANOTIA_LOGO_PATH = "/DranotiaLogo_128.png";

    protected UIUtility() {
    }

    public static UIUtility getInstance() {
        if (instance == null) {
            instance = new UIUtility();
        }
        return instance;
    }

    public void setIconFromStage(Stage stage)
    {
        try
        {
            // A missing logo resource makes requireNonNull throw, and the catch below prints it
            // while the window keeps its default icon. On macOS the same resource is also set as
            // the AWT Taskbar icon.
            Image image = new Image(Objects.requireNonNull(this.getClass().getResource(DRANOTIA_LOGO_PATH)).toExternalForm());
            stage.getIcons().add(image);

            if (OSInfo.isMac()) {
                Toolkit defaultToolkit = Toolkit.getDefaultToolkit();

                final Taskbar taskbar = Taskbar.getTaskbar();

                java.awt.Image macImage = defaultToolkit.getImage(this.getClass().getResource(DRANOTIA_LOGO_PATH));

                taskbar.setIconImage(macImage);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Get proper font family for the system
     * @return the font family name
     */
    public static String getFontFamily(){
        // Windows gets a list with Segoe UI as fallback, and macOS and every other system get
        // Helvetica.
        String fontFamily = OSInfo.isMac()?"Helvetica": OSInfo.isWindows() ? "TP Hero, Segoe UI" : "Helvetica";
        return fontFamily;
    }
}
