package com.melrabex.chatroulette.request;

import app.net.upload.UploadVerificationPhotoRequest;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ServiceStub;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;

/**
 * Uploads the two frames of a blink capture as the member's verification photos (types "1" and
 * "2" of the server's verification upload). The reply of the second upload is the result: its "r"
 * code and, once verified, "ut".
 */
public class VerificationUploadRequest extends ApiRequest {
    private final File first;
    private final File second;

    public VerificationUploadRequest(File first, File second) {
        super(true, false);
        this.first = first;
        this.second = second;
    }

    @Override
    protected String getRequestURL() {
        return AppConfig.siteUrl + "uvp";
    }

    @Override
    protected JSONObject sendRequest() {
        try {
            final UploadVerificationPhotoRequest one =
                    new UploadVerificationPhotoRequest(ServiceStub.hiNo, Files.readAllBytes(first.toPath()), "1");
            if (one.execute() != 0) {
                return one.response;
            }
            final UploadVerificationPhotoRequest two =
                    new UploadVerificationPhotoRequest(ServiceStub.hiNo, Files.readAllBytes(second.toPath()), "2");
            two.execute();
            return two.response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
