// Replacement for the image picker library, which no registry serves: the builder the app calls.
// start() opens ImagePickerActivity, which picks through the system's own image picker and
// answers the caller's request code with the "ImagePickerImages" list. The look settings
// (colours, titles) are kept but a system picker has no use for them.
package imagepicker;

import android.app.Activity;
import android.content.Intent;

public class ImagePicker {
    private final Activity activity;
    private int requestCode = 100;
    private boolean multipleMode;
    private int maxSize = 1;
    private String savePath = "ImagePicker";

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static ImagePicker with(Activity activity) {
        return new ImagePicker(activity);
    }

    public ImagePicker setToolbarColor(String color) { return this; }
    public ImagePicker setStatusBarColor(String color) { return this; }
    public ImagePicker setToolbarTextColor(String color) { return this; }
    public ImagePicker setToolbarIconColor(String color) { return this; }
    public ImagePicker setProgressBarColor(String color) { return this; }
    public ImagePicker setBackgroundColor(String color) { return this; }
    public ImagePicker setCameraOnly(boolean cameraOnly) { return this; }
    public ImagePicker setFolderMode(boolean folderMode) { return this; }
    public ImagePicker setShowCamera(boolean showCamera) { return this; }
    public ImagePicker setFolderTitle(String title) { return this; }
    public ImagePicker setImageTitle(String title) { return this; }
    public ImagePicker setDoneTitle(String title) { return this; }
    public ImagePicker setLimitMessage(String message) { return this; }
    public ImagePicker setAlwaysShowDoneButton(boolean always) { return this; }
    public ImagePicker setKeepScreenOn(boolean keepScreenOn) { return this; }

    public ImagePicker setMultipleMode(boolean multipleMode) {
        this.multipleMode = multipleMode;
        return this;
    }

    public ImagePicker setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    public ImagePicker setSavePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    public ImagePicker setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public void start() {
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra(ImagePickerActivity.EXTRA_MULTIPLE, multipleMode && maxSize > 1);
        intent.putExtra(ImagePickerActivity.EXTRA_SAVE_PATH, savePath);
        activity.startActivityForResult(intent, requestCode);
    }
}
