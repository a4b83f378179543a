package yo.host.ui.landscape.controller;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

import lib.core.event.ObservableValue;

import rs.lib.mp.locale.LocaleManager;

import yo.host.ui.landscape.organizer2.state.ChoiceState;
import yo.host.ui.landscape.organizer2.state.choice.ChoiceModel;

public final class LandscapeChoiceController {
    static {
        new Companion(null);
    }
    private Function0<Unit> onDone;
    /**
     * 0 selects the title label; any other value selects the second label.
     */
    private int selectedIndex;
    public String title = "";
    public final ObservableValue<ChoiceModel> choiceSignal = new ObservableValue<>(null);
    public final ObservableValue<ChoiceState> stateSignal = new ObservableValue<>(null);
    public boolean enabled;
    /**
     * Set by choose and cleared only by reset; while it is true, showPrompt does nothing.
     */
    public boolean pending;
    /**
     * True when the last choose or confirmSelection moved the selection to a different index.
     */
    public boolean changed;

    /**
     * Built anew on each call, so a title assigned later appears in the next model or picker.
     */
    private final CharSequence[] getLabels() {
        return new CharSequence[]{
                title,
                LocaleManager.translate("Everywhere I go")
        };
    }

    public final void setPendingAction(Function0<Unit> onDone) {
        this.onDone = onDone;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    private final ChoiceModel createModel() {
        ChoiceModel choiceModel = new ChoiceModel();
        // The model's visibility follows enabled, and the text is filled in here only when it is
        // visible.
        if (choiceModel.visible = this.enabled) {
            choiceModel.text = getSelectedLabel();
        }
        return choiceModel;
    }

    private final String getSelectedLabel() {
        CharSequence[] labels = getLabels();
        // Example: index 0 gives the title; 1, 5 or -1 all give the translated second label.
        return (this.selectedIndex == 0 ? labels[0] : labels[1]).toString();
    }

    public final int getChoice() {
        return this.selectedIndex;
    }

    private final void publishModel() {
        ChoiceModel model = createModel();
        // The text is set again here whatever the visibility, so choiceSignal always carries the
        // current label.
        model.text = getSelectedLabel();
        ObservableValue<ChoiceModel> observableValue = this.choiceSignal;
        observableValue.setValue(model);
    }

    /**
     * Publishes the current model and drops the pending action without running it.
     */
    public final void finish() {
        publishModel();
        this.onDone = null;
    }

    public final void confirmSelection() {
        Object value = this.stateSignal.getValue();
        if (value == null) {
            throw new IllegalStateException("Required value was null.".toString());
        }
        ChoiceState choiceState = (ChoiceState) value;
        int index = choiceState.selectedIndex;
        // The same state object is hidden and republished, so observers see the picker close.
        choiceState.visible = false;
        ObservableValue<ChoiceState> observableValue = this.stateSignal;
        ChoiceState stateEvent = choiceState;
        observableValue.setValue(stateEvent);
        // The old index is compared before setSelectedIndex overwrites it; e.g. selected 0 with
        // the picker on 1 gives changed true.
        this.changed = this.selectedIndex != index;
        setSelectedIndex(index);
        // The action is read once and cleared after it runs, so a later close cannot run it a
        // second time.
        Function0<Unit> onDone = this.onDone;
        if (onDone != null) {
            if (onDone != null) {
                onDone.invoke();
            }
            this.onDone = null;
        }
    }

    public final void showChoices() {
        ChoiceState choiceState = new ChoiceState();
        choiceState.visible = true;
        // Without confirmation, choose closes this picker and runs the pending action right away.
        choiceState.needsConfirmation = false;
        choiceState.selectedIndex = this.selectedIndex;
        choiceState.items = getLabels();
        ObservableValue<ChoiceState> observableValue = this.stateSignal;
        ChoiceState stateEvent = choiceState;
        observableValue.setValue(stateEvent);
    }

    public final void refresh() {
        publishModel();
    }

    public final void reset() {
        this.pending = false;
    }

    public final void dispose() {
        this.choiceSignal.dispose();
        this.stateSignal.dispose();
        this.onDone = null;
    }

    public final void setSelectedIndex(int index) {
        this.selectedIndex = index;
        // Every change of index republishes the summary model.
        publishModel();
    }

    public final void choose(int index) {
        Object value = this.stateSignal.getValue();
        if (value == null) {
            throw new IllegalStateException("Required value was null.".toString());
        }
        ChoiceState choiceState = (ChoiceState) value;
        // Here the comparison is against the index the picker shows, not against selectedIndex;
        // e.g. picker on 0, choose(1) gives changed true.
        this.changed = choiceState.selectedIndex != index;
        setSelectedIndex(index);
        this.pending = true;
        // Without confirmation the choice closes right away
        boolean dismiss = !choiceState.needsConfirmation;
        if (dismiss) {
            choiceState.visible = false;
        }
        // With confirmation the picker stays open and its shown index follows the new choice only
        // when that choice differs.
        if (!dismiss && this.changed) {
            choiceState.selectedIndex = index;
        }
        ObservableValue<ChoiceState> observableValue = this.stateSignal;
        ChoiceState stateEvent = choiceState;
        observableValue.setValue(stateEvent);
        // The pending action runs only when the picker closed here; with confirmation it waits for
        // confirmSelection.
        if (dismiss) {
            Function0<Unit> onDone = this.onDone;
            if (onDone != null) {
                if (onDone != null) {
                    onDone.invoke();
                }
                this.onDone = null;
            }
        }
    }

    public final void showPrompt(boolean selectFirst) {
        if (this.pending) {
            return;
        }
        // selectFirst opens the picker on index 0 but leaves selectedIndex itself unchanged.
        int index = this.selectedIndex;
        if (selectFirst) {
            index = 0;
        }
        ChoiceState choiceState = new ChoiceState();
        choiceState.visible = true;
        choiceState.needsConfirmation = true;
        choiceState.selectedIndex = index;
        choiceState.items = getLabels();
        ObservableValue<ChoiceState> observableValue = this.stateSignal;
        ChoiceState stateEvent = choiceState;
        observableValue.setValue(stateEvent);
    }

    // The choice was made by the user in this session: loadItem asks no more.
    public boolean itemChosen;
    // The organizer was opened from the location's menu.
    public boolean menuMode;

    /**
     * Closes an open choice without a selection; the pending action is dropped.
     */
    public final void cancel() {
        ChoiceState choiceState = this.stateSignal.getValue();
        // With no state, or a picker already hidden, nothing is republished, but the pending
        // action is still dropped.
        if (choiceState != null && choiceState.visible) {
            choiceState.visible = false;
            this.stateSignal.setValue(choiceState);
        }
        this.onDone = null;
    }
}
