package lib.map.api;

/** A map shown in an activity; made by the Host's ComponentFactory. */
public interface MapController {
}
