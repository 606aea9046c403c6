/*
 * Stand-in for Play Core's SplitInstallRequest (not served by the registry): the feature modules one install
 * asks for.
 */
package com.google.android.play.core.splitinstall;

import java.util.ArrayList;
import java.util.List;

/** The modules to install. */
public class SplitInstallRequest {
    private final List<String> moduleNames;

    private SplitInstallRequest(List<String> moduleNames) {
        this.moduleNames = moduleNames;
    }

    public List<String> getModuleNames() {
        return moduleNames;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** Collects the modules of a request. */
    public static class Builder {
        private final List<String> modules = new ArrayList<>();

        private Builder() {
        }

        public Builder addModule(String name) {
            modules.add(name);
            return this;
        }

        public SplitInstallRequest build() {
            return new SplitInstallRequest(new ArrayList<>(modules));
        }
    }
}
