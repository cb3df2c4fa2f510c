package com.dranotia.lpmc.forms;

import com.dranotia.lpmc.helpers.LocalizationHelper;
import com.dranotia.lpmc.universal.commons.utility.OSInfo;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;
import com.dranotia.lpmc.utilities.UIUtility;

import java.util.Objects;

import javafx.geometry.Insets;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class AboutBox extends Stage {
    /**
     * Assigned with setId so the nodes can be found by ID lookup or CSS selectors.
     */
    public static final String LOGO_ID = "dranotiaLogo";
    public static final String APP_NAME_ID = "appName";
    public static final String COPYRIGHT_ID = "copyright";
    public static final String TRADEMARK_ID = "trademark";
    public static final String COPYRIGHT_YEAR = "2025";
    private static final String COPYRIGHT_STRING = "Copyright 2025 Example Corp. All rights reserved.";
    private static final String TRADEMARK_STRING = "Example Corp and the Example Corp logo are trademarks or registered trademarks of Example Corp in the United States and/or other countries.";
    private static final String VERSION_LABEL = "label_version";

    /**
     * Keys resolved through the localization helper; the first two are also reused as node IDs of
     * their version texts, so renaming a key changes the ID as well.
     */
    private static final String LPMCVERSION_LABEL = "label_lpmcversion";
    private static final String UPDVERSION_LABEL = "label_updversion";
    private static final String INSTALLERVERSION_LABEL = "label_installerversion";
    private static final String FONT_VERDANA = "verdana";


    private final Stage owner;
    private final LocalizationHelper localizationHelper;
    /**
     * Filled from OSUtility during construction; a null upd or installer version leaves that line
     * out and keeps the window shorter.
     */
    String lpmcVersion;
    String updVersion;
    String installerVersion;

    public AboutBox(Stage owner, LocalizationHelper localizationHelper){
        this.owner = owner;
        this.localizationHelper = localizationHelper;
        initializeDialogProperties();
    }

    private void initializeDialogProperties() {
        // requireNonNull makes a missing logo resource fail at once with a NullPointerException in
        // the constructor.
        Image image = new Image(Objects.requireNonNull(getClass().getResource("/dranotia_logo-about-dialog-96.png")).toExternalForm());
        ImageView imageView = new ImageView(image);

        imageView.setId(LOGO_ID);
        imageView.setPreserveRatio(true);


        Text appName = new Text("Print Management Client"); // Name of Client
        Font fontAppName = Font.font(FONT_VERDANA, FontWeight.NORMAL, FontPosture.REGULAR, 40); // Verdana font with size 40, normal weight, not italic
        appName.setFont(fontAppName);
        appName.setId(APP_NAME_ID);

        // Labels are resolved only once here, so an open dialog keeps the text of the locale
        // active at construction.
        String versionLabel = localizationHelper.getLocalizedString(VERSION_LABEL);
        String lpmcVersionLabel = localizationHelper.getLocalizedString(LPMCVERSION_LABEL);
        String updVersionLabel = localizationHelper.getLocalizedString(UPDVERSION_LABEL);
        String installerVersionLabel = localizationHelper.getLocalizedString(INSTALLERVERSION_LABEL);

        Text lpmcVersionInfo = new Text();
        Text updVersionInfo = new Text();
        Text installerVersionInfo = new Text();

        Font fontVersion = Font.font(FONT_VERDANA, FontWeight.NORMAL, FontPosture.REGULAR, 20);
        lpmcVersionInfo.setFont(fontVersion);
        updVersionInfo.setFont(fontVersion);
        installerVersionInfo.setFont(fontVersion);

        lpmcVersionInfo.setId(LPMCVERSION_LABEL);
        updVersionInfo.setId(UPDVERSION_LABEL);

        Text copyright = new Text(COPYRIGHT_STRING);
        Font fontFooter = Font.font(FONT_VERDANA, FontWeight.NORMAL, FontPosture.REGULAR, 15); // Verdana font with size 15, set to Normal, not italic
        copyright.setFont(fontFooter);
        copyright.setId(COPYRIGHT_ID);

        Label trademark = new Label(TRADEMARK_STRING);
        trademark.setMaxWidth(570); // wrap the trademark text within the dialog width
        trademark.setWrapText(true);
        trademark.setFont(fontFooter);
        trademark.setId(TRADEMARK_ID);

        // These values only decide which lines appear; the displayed text below calls OSUtility
        // again for each version.
        lpmcVersion =  OSUtility.getInstance().getLPMCVersion();
        updVersion = OSUtility.getInstance().getUPDVersion();
        installerVersion =  OSUtility.getInstance().getInstallerVersion();

        VBox pane = new VBox();
        pane.setPadding(new Insets(20, 20, 20, 20));

        Rectangle spacerBetweenLogoAndTitle = new Rectangle( 10, 10 ); // need to add buffer between text and logo
        spacerBetweenLogoAndTitle.setFill( Color.TRANSPARENT);

        Rectangle spacerBetweenTitleAndVersion = new Rectangle( 10, 20 ); // add buffer between version number and title
        spacerBetweenTitleAndVersion.setFill( Color.TRANSPARENT);

        Rectangle spacerBetweenVersionAndCopyright = new Rectangle( 10, 30 ); // adding buffer between copyright and version number
        spacerBetweenVersionAndCopyright.setFill( Color.TRANSPARENT);

        Rectangle spacerBetweenCopyrightAndTrademark = new Rectangle( 10, 10 ); // adding buffer between copyright and trademark
        spacerBetweenCopyrightAndTrademark.setFill( Color.TRANSPARENT);

        // Base height for the fixed content; each optional version line adds 22, giving 275, 297
        // or 319 pixels.
        int paneHeight = 275;

        // When neither extra version is known, the single line uses the generic version key; if
        // either extra line will be shown, the specific key is used so the lines can be told
        // apart.
        if(updVersion == null && installerVersion == null) {
            lpmcVersionInfo.setText(versionLabel + ": " + OSUtility.getInstance().getLPMCVersion());
        }
        else{ lpmcVersionInfo.setText(lpmcVersionLabel + ":" + OSUtility.getInstance().getLPMCVersion()); }

        // Unix layouts put the logo and its spacer above the title; other systems start with the
        // title.
        if(OSInfo.isUnix()){
            pane.getChildren().addAll(imageView, spacerBetweenLogoAndTitle, appName, spacerBetweenTitleAndVersion, lpmcVersionInfo);
        } else {
            pane.getChildren().addAll(appName, spacerBetweenTitleAndVersion, lpmcVersionInfo);
        }

        // The installer line is added before the upd line, so swapping these blocks changes their
        // display order.
        if(installerVersion != null) {
            installerVersionInfo.setText(installerVersionLabel + ":" + OSUtility.getInstance().getInstallerVersion());
            pane.getChildren().add(installerVersionInfo);
            paneHeight += 22;
        }
        if(updVersion != null) {
            updVersionInfo.setText(updVersionLabel + ":" + OSUtility.getInstance().getUPDVersion());
            pane.getChildren().add(updVersionInfo);
            paneHeight += 22;
        }

        // Footer nodes are added after the optional version lines so they always end up at the
        // bottom.
        pane.getChildren().addAll(spacerBetweenVersionAndCopyright, copyright,	spacerBetweenCopyrightAndTrademark, trademark);



        VBox separatorVbox = new VBox();


        Separator separator = new Separator();
        separatorVbox.getChildren().add(separator);

        VBox dialogMessageBox = new VBox(0);
        dialogMessageBox.getChildren().add(separatorVbox) ;
        // Wrapping the pane in a Group, which does not resize its children, keeps the pane at its
        // preferred size instead of being stretched by the outer box.
        dialogMessageBox.getChildren().add(new Group(                                 pane
        )) ;

        // The scene size is fixed to the computed height; with setResizable(false) the window
        // cannot grow to fit longer text.
        Scene scene = new Scene(dialogMessageBox, 595, paneHeight, Color.WHITE);
        scene.setFill(Color.TRANSPARENT);

        // initStyle throws IllegalStateException on a stage that has already been shown, so this
        // owner must still be unshown unless it is already a utility stage.
        if(owner.getStyle() != StageStyle.UTILITY) { owner.initStyle(StageStyle.UTILITY); }

        // Modality and owner can only be set before the first show; NONE leaves the owner window
        // usable while the dialog is open.
        initModality(Modality.NONE);
        initOwner(owner);
        // Only on macOS does this dialog itself become a utility stage; on other systems it keeps
        // its default style.
        if(OSInfo.isMac() && getStyle() != StageStyle.UTILITY) { initStyle(StageStyle.UTILITY); }
        setResizable(false);

        // Title and icon are only set on non-Unix systems
        if (!OSInfo.isUnix()) {
            setTitle("Example Corp");
            UIUtility.getInstance().setIconFromStage(this);
        }

        if(!isAlwaysOnTop()) { setAlwaysOnTop(true); }

        setScene(scene);
    }

    /**
     * toFront after show brings the dialog forward even when it was already open behind other
     * windows.
     */
    public void showDialog(){
        show();
        toFront();
    }
}
