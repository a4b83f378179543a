/*
 * Builds a dialog that invites the user to unlock a landscape through the store, and reports its
 * dismissal on dismissSignal. createDialog looks the landscape up in LandscapeInfoCollection. For
 * a station landscape whose manifest type is "plugin", it sets the title to the landscape's
 * translated name, puts a trial-over sentence before the summary, and may show a tappable image.
 * Both the image and the unlock button call openFullVersion, which passes the activity to
 * StoreOpener.
 */
package yo.host.ui.landscape.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import engine.core.Config;
import rs.lib.mp.event.Signal;

import rs.lib.mp.locale.LocaleManager;

import yo.app.R;
import yo.host.store.StoreOpener;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeInfoCollection;
import yo.lib.gl.stage.landscape.LandscapeManifest;

public final class UnlockLandscapeDialog {
    private final Activity activity;

    public final Signal<Object> dismissSignal = new Signal<>();

    public UnlockLandscapeDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shared by the image and button click listeners; always passes the fixed argument 1 to
     * StoreOpener.
     */
    private final void openFullVersion() {
        StoreOpener.open(this.activity, 1);
    }

    @SuppressLint("InflateParams")
    public final AlertDialog createDialog(String landscapeId) {
        Drawable drawable;
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        LayoutInflater layoutInflater = LayoutInflater.from(this.activity);
        View view = layoutInflater.inflate(R.layout.unlock_landscape_dialog, null, false);
        Resources resources = this.activity.getResources();
        // Compares the configuration orientation with 1, the Android constant for portrait.
        boolean isPortrait = resources.getConfiguration().orientation == 1;
        boolean showTrialOver = false;
        String title = LocaleManager.translate("Get Full Version");
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        LandscapeInfo landscapeInfo = LandscapeInfoCollection.getInstance().getInfo(landscapeId);
        // imageId stays -1 unless the plugin branch runs, and -1 hides the ImageView further down.
        int imageId = -1;
        if (landscapeInfo != null && landscapeInfo.isStation()) {
            LandscapeManifest manifest = landscapeInfo.getManifest();
            if ("plugin".equals(manifest.getType())) {
                showTrialOver = true;
                LandscapeManifest manifest2 = landscapeInfo.getManifest();
                LandscapeManifest manifest4 = landscapeInfo.getManifest();
                String name = manifest4.getName();
                title = LocaleManager.translate("Landscape") + " - " + LocaleManager.translate(name);
                imageId = manifest2.orientation;
                // A drawable is loaded only when imageId is not -1, and the click listener is
                // attached only when a drawable was returned.
                drawable = imageId == -1 ? null : this.activity.getResources().getDrawable(imageId, null);
                if (drawable != null) {
                    imageView.setImageDrawable(drawable);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            UnlockLandscapeDialog.this.openFullVersion();
                        }
                    });
                }
            }
        }
        // Hides the image when there is no image id, or when the device is not in portrait and
        // Config.isTrial is set. For example, a plugin landscape shown in landscape orientation on
        // a trial build shows no image.
        imageView.setVisibility(imageId == -1 || !isPortrait && Config.isTrial ? View.GONE : View.VISIBLE);
        Button button = (Button) view.findViewById(R.id.install_full_version);
        button.setText(LocaleManager.translate("Unlock landscape"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                UnlockLandscapeDialog.this.openFullVersion();
            }
        });
        String string = LocaleManager.translate("All the landscapes available in Full Version of YoWindow");
        // For plugin landscapes the summary is the trial-over sentence, a space, then the
        // full-version sentence; otherwise it is only the full-version sentence.
        String summary = showTrialOver ? LocaleManager.translate("Time trial is over.") + " " + string : string;
        TextView textView = (TextView) view.findViewById(R.id.title);
        textView.setText(title);
        ((TextView) view.findViewById(R.id.install_full_version_text)).setText(summary);
        builder.setView(view);
        AlertDialog dialog2 = builder.create();
        // Each dismissal dispatches dismissSignal with a null payload.
        dialog2.setOnDismissListener((DialogInterface dialog1) -> {
            this.dismissSignal.dispatch(null);
        });
        return dialog2;
    }
}
