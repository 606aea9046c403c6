/*
 * Fetches binding data for the current user number with a GetBindRequest of the given type. It
 * passes the result to the callback as item code 0, or code 155 with null on a failed request or
 * an exception.
 */
package com.velbetro.sayhi;

import app.ui.widget.ObjectCallback;

import b.d.a.c.request.GetBindRequest;

class FetchDataTask implements Runnable {
    final int type;
    final ObjectCallback callback;

    FetchDataTask(IMWrap imWrap, int type, ObjectCallback callback) {
        this.type = type;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            GetBindRequest request = new GetBindRequest(ServiceStub.hiNo, this.type);
            if (request.execute() == 0) {
                // Type 1 hands over the request's email. Other types read field "d" from the
                // response and fall back to an empty string if that read throws.
                if (this.type == 1) {
                    this.callback.onItem(0, request.getEmail());
                } else {
                    String data = "";
                    try {
                        data = request.response.getString("d");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    this.callback.onItem(0, data);
                }
            } else {
                this.callback.onItem(155, null);
            }
        } catch (Exception e2) {
            // An exception here is reported to the callback as a failure.
            e2.printStackTrace();
            this.callback.onItem(155, null);
        }
    }
}
