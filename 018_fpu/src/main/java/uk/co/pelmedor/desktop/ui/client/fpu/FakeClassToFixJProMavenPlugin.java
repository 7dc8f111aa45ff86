package uk.co.pelmedor.desktop.ui.client.fpu;

// Empty placeholder class for the JPro Maven plugin build.
public class FakeClassToFixJProMavenPlugin {

    /**
     * Explicit public no-arg constructor; instantiation has no side effects.
     */
    public FakeClassToFixJProMavenPlugin() {
    }
}
