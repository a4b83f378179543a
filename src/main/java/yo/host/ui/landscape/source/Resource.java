package yo.host.ui.landscape.source;

/**
 * A generic class that describes a data with a status and provides conveniences for different states
 *
 * @param <D> - type of data
 */
public final class Resource<D> {

    /**
     * The state starts at -1 and is set to one of these three values by the factories.
     */
    private final static int SUCCESS = 0;
    private final static int LOADING = 1;
    private final static int ERROR = 2;

    private int state = -1;
    private D value;

    /**
     * The message is accepted but not stored, so an error carries no text.
     */
    private Resource(int st, D data, String message) {
        state = st;
        value = data;
    }

    /**
     * Creates an error Resource object
     *
     * @param msg described the error
     * @return error resource
     */
    public static <D> Resource<D> error(String msg) {
        // Value is always null for error and loading resources.
        return new Resource(ERROR, null, msg);
    }

    /**
     * Creates a loading Resource
     *
     * @return loading resource
     */
    public static <D> Resource<D> loading() {
        return new Resource(LOADING, null, null);
    }

    public boolean isError() {
        return state == ERROR;
    }

    public boolean isSuccess() {
        return state == SUCCESS;
    }

    public boolean isLoading() {
        return state == LOADING;
    }

    /**
     * Creates success Resource with value
     *
     * @param value data
     * @return Resource with status SUCCESS
     */
    public static <D> Resource<D> success(D value) {
        return new Resource(SUCCESS, value, null);
    }

    /**
     * @return value of the Resource or null
     */
    public D getValue() {
        return value;
    }
}
