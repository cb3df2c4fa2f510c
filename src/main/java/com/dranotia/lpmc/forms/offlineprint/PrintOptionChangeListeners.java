/*
 * Static factory for a listener that ties a print button's enabled state to a boolean property,
 * such as a checkbox, and to the printer list selection.
 */
package com.dranotia.lpmc.forms.offlineprint;

import com.dranotia.mse.lpm.domain.api.v3.client.Printer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;

public class PrintOptionChangeListeners {

  private PrintOptionChangeListeners() {
    throw new UnsupportedOperationException("Utility class");
  }

  /**
   * Enables printBtn only when the new value is true and a printer is selected. For example, a
   * true value with no selection leaves the button disabled. The selection is read only when the
   * observed value changes.
   */
  public static ChangeListener<Boolean> createCheckBoxListener(Button printBtn, ListView<Printer> printerList) {
    return (observable, oldValue, newValue) -> {
      boolean isEnabled = newValue && printerList.getSelectionModel().getSelectedItem() != null;
      printBtn.setDisable(!isEnabled);
    };
  }
}
