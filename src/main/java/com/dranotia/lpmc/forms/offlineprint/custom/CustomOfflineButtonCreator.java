/*
 * Static helper that makes buttons which run one Runnable on a mouse click or on an Enter or Space
 * key press, as OnlineNotificationDialog does for its OK button.
 */
package com.dranotia.lpmc.forms.offlineprint.custom;

import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;

public class CustomOfflineButtonCreator {

  private CustomOfflineButtonCreator() {
    throw new UnsupportedOperationException("Utility class");
  }

  public static Button createButton(String label, String id, Runnable action) {
    Button button = new Button(label);
    button.setId(id);
    button.setMinHeight(36);
    // Focus traversal lets the keyboard reach the button, so the Enter and Space handler below can
    // fire.
    button.setFocusTraversable(true);

    addEventHandlers(button, action);
    return button;
  }

  private static void addEventHandlers(Button button, Runnable action) {
    // setOnMouseClicked replaces any earlier handler and runs for any mouse button. Key presses
    // other than Enter and Space are ignored.
    button.setOnMouseClicked((MouseEvent e) -> action.run());
    button.setOnKeyPressed(
        (KeyEvent event) -> {
          if (event.getCode() == KeyCode.ENTER || event.getCode() == KeyCode.SPACE) {
            action.run();
          }
        });
  }
}
