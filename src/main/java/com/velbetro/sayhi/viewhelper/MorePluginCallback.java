package com.velbetro.sayhi.viewhelper;

import app.ui.widget.ObjectCallback;

/**
 * Told when a list of plug-ins has loaded: fills the More page's boxes again on the UI thread.
 */
class MorePluginCallback implements ObjectCallback {

    private final MoreFragment fragment;

    MorePluginCallback(MoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItem(int action, Object item) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(() -> {
                if (fragment.isAdded()) {
                    fragment.populateCommon();
                }
            });
        }
    }
}
