/*
 * Wraps a bare ButtonView in a StateWrapper and configures it in onInit, once the stage's UI
 * manager is available: default font style, translated label, not focusable.
 */
package app.forecast.ui;

import rs.lib.gl.view.ButtonView;
import rs.lib.gl.view.StateWrapper;
import rs.lib.mp.display.font.FontStyle;
import rs.lib.mp.locale.LocaleManager;

public class WeatherForecastPage extends StateWrapper {

    public WeatherForecastPage () {
        // The button must come from a static method because it is an argument to super(), before
        // any instance method can be called.
        super(updateFocus());
    }

    @Override
    protected void onInit () {
        FontStyle stage = getStageRef().getUiManager().getFontManager().getDefaultStyle();
        ButtonView buttonView = (ButtonView) getWrapped();
        buttonView.atlas = stage;
        buttonView.getOrCreateLabel().setText(LocaleManager.translate("Weather forecast"));
        buttonView.setFocusable(false);
        buttonView.update();
    }

    private static ButtonView updateFocus () {
        ButtonView buttonView = new ButtonView();

        return buttonView;
    }
}
