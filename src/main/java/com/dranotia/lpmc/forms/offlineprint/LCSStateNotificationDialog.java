/*
 * Abstract base Stage for the offline-print notification dialogs, holding the owner window and the
 * localization helper. initializeStage gives the dialog its owner, modality, style, localized
 * title, icon and always-on-top flag; subclasses call it from their initializeDialogProperties
 * before the stage is shown, since JavaFX rejects initOwner, initModality and initStyle
 * afterwards. createSeparatorBox wraps a Separator in a VBox for reuse between sections.
 */
package com.dranotia.lpmc.forms.offlineprint;

import com.dranotia.lpmc.helpers.LocalizationHelper;
import com.dranotia.lpmc.universal.commons.utility.OSInfo;
import com.dranotia.lpmc.utilities.UIUtility;

import javafx.scene.control.Separator;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public abstract class LCSStateNotificationDialog extends Stage {
    /**
     * A localization key looked up through localizationHelper, not display text.
     */
    protected static final String LPMC_HEADER = "offline_dialog_title";
    protected Stage owner;
    protected LocalizationHelper localizationHelper;

    protected LCSStateNotificationDialog(Stage owner, LocalizationHelper localizationHelper) {
        this.owner = owner;
        this.localizationHelper = localizationHelper;
    }

    protected abstract void initializeDialogProperties();

    protected void initializeStage() {
        if (owner.getStyle() != StageStyle.UTILITY) {
            // the owner's style is set before this dialog is attached to it
            owner.initStyle(StageStyle.UTILITY);
        }
        // With Modality.NONE the owner and other windows stay usable while the dialog is open.
        this.initModality(Modality.NONE);
        this.initOwner(owner);
        this.setResizable(false);
        // The dialog gets the UTILITY style only on macOS; elsewhere it keeps its default style.
        if (OSInfo.isMac() && this.getStyle() != StageStyle.UTILITY) {
            this.initStyle(StageStyle.UTILITY);
        }
        this.setTitle(localizationHelper.getLocalizedString(LPMC_HEADER));

        UIUtility.getInstance().setIconFromStage(this);

        if (!this.isAlwaysOnTop()) {
            // keep the dialog above other windows
            this.setAlwaysOnTop(true);
        }

    }

    /**
     * A new VBox is returned on each call, since a JavaFX node can have only one parent.
     */
    protected VBox createSeparatorBox() {
        VBox separatorVbox = new VBox();
        Separator separator = new Separator();
        separatorVbox.getChildren().add(separator);
        return separatorVbox;
    }
}
