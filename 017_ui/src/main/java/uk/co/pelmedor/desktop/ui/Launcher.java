package uk.co.pelmedor.desktop.ui;

import java.io.File;
import java.util.UUID;

import javafx.application.Application;

import uk.co.pelmedor.desktop.crmshell.CrmShell;

// Starts UIInstance on the class path, where the java launcher refuses a main class that extends Application.
public class Launcher {

    public static void main(String[] args) {
        // The client's id names its log file, ~/acme-crm/logs/<client.id>-client.log, which the
        // logging (slf4j-simple) writes and the shell's "Show log file" opens.
        if (System.getProperty("client.id") == null) {
            // Without a given id, each start gets a new one and so its own log file.
            System.setProperty("client.id", UUID.randomUUID().toString());
        }
        File logDirectory = new File(System.getProperty("user.home"), CrmShell.CRM_DIRECTORY_NAME + "/logs");
        // The result is ignored; an existing directory is fine.
        logDirectory.mkdirs();
        // Must come before the first slf4j logger is created, because slf4j-simple reads its
        // settings once at start-up.
        System.setProperty("org.slf4j.simpleLogger.logFile", new File(logDirectory, System.getProperty("client.id") + "-client.log").getPath());
        Application.launch(UIInstance.class, args);
    }
}
