package com.velbetro.sayhi.profile;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Shows the front camera in the preview (action 1) with the chosen flash mode: the torch is on
 * while the mode is FLASH_MODE_ON.
 */
final class CameraPreviewObserver implements Observer<Integer> {

    private final DynamicAvatarActivity.CameraPreviewFragment fragment;
    private final PreviewView previewView;

    CameraPreviewObserver(int unused, DynamicAvatarActivity.CameraPreviewFragment fragment, PreviewView previewView) {
        this.fragment = fragment;
        this.previewView = previewView;
    }

    @Override
    public void onChanged(final Integer flashMode) {
        final ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(previewView.getContext());
        future.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    final ProcessCameraProvider provider = future.get();
                    final Preview preview = new Preview.Builder().build();
                    preview.setSurfaceProvider(previewView.getSurfaceProvider());
                    provider.unbindAll();
                    final Camera camera = provider.bindToLifecycle(fragment.getViewLifecycleOwner(),
                            CameraSelector.DEFAULT_FRONT_CAMERA, preview);
                    if (camera.getCameraInfo().hasFlashUnit()) {
                        camera.getCameraControl().enableTorch(flashMode != null && flashMode == ImageCapture.FLASH_MODE_ON);
                    }
                } catch (Exception e) {
                    // no camera: the preview stays empty and a capture reports an invalid frame
                }
            }
        }, ContextCompat.getMainExecutor(previewView.getContext()));
    }
}
