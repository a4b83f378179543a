/*
 * Builds a single-choice AlertDialog from the public fields items, selectedIndex, title and
 * showOkButton, which callers set before calling createDialog. Each entry becomes a ChoiceItem
 * row, drawn by ChoiceAdapter. A row tap dispatches its index on choiceSignal, the optional OK
 * button dispatches on okSignal, and cancelling dispatches on cancelSignal. Dismissing the dialog
 * calls clearSignals, so listeners must be added again before each new dialog from the same
 * builder.
 */
package yo.host.ui.landscape.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import rs.lib.mp.event.Signal;
import lib.android.ui.ChoiceItem;

import rs.lib.mp.locale.LocaleManager;

import yo.app.R;

public final class ChoiceDialogBuilder {
    public final Signal<Object> okSignal = new Signal<>();

    public final Signal<Object> cancelSignal = new Signal<>();

    public final Signal<Integer> choiceSignal = new Signal<>();

    public int selectedIndex;

    public boolean showOkButton;

    public String title = "[Title]";

    public CharSequence[] items = new CharSequence[0];

    /**
     * Turns items into ChoiceItem rows whose id is the index as a string. For items {"A","B","C"}
     * and selectedIndex 1, the ids are "0","1","2" and only "1" is checked. The row at index 1
     * also gets a fixed translated subtitle, whatever its text.
     */
    private final List<ChoiceItem> buildItems() {
        ArrayList<ChoiceItem> items = new ArrayList<>();
        int selection = this.selectedIndex;
        int n = this.items.length;
        for (int i = 0; i < n; i++) {
            ChoiceItem item = new ChoiceItem(String.valueOf(i), this.items[i].toString());
            items.add(item);
            if (i == 1) {
                item.subtitle = LocaleManager.translate("Keep the landscape while moving between cities");
            }
            item.checked = i == selection;
        }
        return items;
    }

    public final AlertDialog createDialog(Activity activity) {
        // createDialog needs a non-empty items array; with zero items it throws
        // IllegalStateException instead of building a dialog.
        if (!(this.items.length == 0)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(this.title);
            List<ChoiceItem> items = buildItems();
            ChoiceAdapter choiceAdapter = new ChoiceAdapter(activity, R.layout.checked_property_view_layout, items);
            if (this.showOkButton) {
                LayoutInflater inflater = activity.getLayoutInflater();
                // The OK button sits in a custom layout that is inflated and set as the dialog
                // view only in this branch, so without showOkButton there is no OK button.
                View layout = inflater.inflate(R.layout.bind_landscape_dialog_layout, null);
                builder.setView(layout);
                Button okButton = (Button) layout.findViewById(R.id.ok);
                okButton.setText(LocaleManager.translate("OK"));
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        ChoiceDialogBuilder.this.okSignal.dispatch(null);
                    }
                });
            }
            // selectedIndex is the position checked when the dialog opens; which is the tapped
            // row's position in the adapter.
            builder.setSingleChoiceItems(choiceAdapter, this.selectedIndex, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    ChoiceDialogBuilder.this.choiceSignal.dispatch(Integer.valueOf(which));
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialogInterface) {
                    ChoiceDialogBuilder.this.cancelSignal.dispatch(null);
                }
            });
            // On dismiss, removeAll runs on every signal, so no listener outlives the dialog.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialogInterface) {
                    ChoiceDialogBuilder.this.clearSignals();
                }
            });
            return dialog;
        }
        throw new IllegalStateException("Check failed.".toString());
    }

    public final void clearSignals() {
        this.okSignal.removeAll();
        this.cancelSignal.removeAll();
        this.choiceSignal.removeAll();
    }
}
