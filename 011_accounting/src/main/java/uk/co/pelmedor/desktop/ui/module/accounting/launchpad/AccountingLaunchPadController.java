/*
 * Launch pad controller that runs the same loadData step when FXML initializes it and whenever
 * refresh is called.
 */
package uk.co.pelmedor.desktop.ui.module.accounting.launchpad;

import jakarta.inject.Singleton;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;

@Singleton
public class AccountingLaunchPadController implements Initializable {



    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        loadData();
    }

    /**
     * Reuses loadData, so a reload takes the same path as the first load.
     */
    public void refresh() {
        loadData();
    }



    private void loadData() {


    }

}
