/*
 * IPlugInService receiver that answers each plug-in request by passing it, with the
 * RouletteService, to PluginBridge.handleRequest.
 */
package com.melrabex.chatroulette.plugin;

import android.os.Bundle;

import com.velbetro.sayhi.RouletteService;

public class PlugInStub extends IPlugInService.Stub {

    private final RouletteService service;

    public PlugInStub(RouletteService rouletteService) {
        this.service = rouletteService;
    }

    public Bundle dispatchRequest(Bundle bundle) {
        return PluginBridge.handleRequest(service, bundle);
    }

}
