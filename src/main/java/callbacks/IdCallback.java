package callbacks;

/** The outcome of a background save: code 0 and the saved item's address, else an error code. */
public interface IdCallback {
    void onResult(int code, String location);
}
