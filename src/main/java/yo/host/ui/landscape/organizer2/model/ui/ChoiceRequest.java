package yo.host.ui.landscape.organizer2.model.ui;

/**
 * A request to ask the user where a landscape is selected.
 */
public class ChoiceRequest {
}
